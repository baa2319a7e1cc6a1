/*
 * Robolectric tests that drive the three device screens the way a user does and check what the
 * connected device answered. Each test opens DeviceInfoActivity, DeviceTestActivity or
 * DeviceZKXWActivity for the power supply or welder address. It then lets the main looper run for
 * a given time with idle, so that connecting, polling and replies can happen. After that it acts
 * through fields, buttons and picker dialogs and reads back labels, toasts, shared preferences or
 * an exported workbook. The helpers enter, type and pick do keyboard and dialog input, and sendRaw
 * sends a hand-built frame, with CRC16 adding the checksum, through the screen's raw send field.
 */
package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.nordanix.link.mybledemo.common.CRC16;
import com.nordanix.link.mybledemo.ui.DeviceInfoActivity;
import com.nordanix.link.mybledemo.ui.DeviceTestActivity;
import com.nordanix.link.mybledemo.ui.DeviceZKXWActivity;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The device screens against the stand-in devices, through the BLE stand-in. Polls reach the
 * stand-in's registers; a value written by a screen shows again only after it was read back.
 */
public class DeviceScreensTest extends AppTestSupport {

    /**
     * Bluetooth addresses the screens connect to, passed in the "device" extra: POWER is the unit
     * whose screens show the ZK6522 model, WELDER the one DeviceZKXWActivity is tested against.
     */
    private static final String POWER = "02:4E:44:50:53:01";
    private static final String WELDER = "02:4E:44:58:57:01";

    @Before
    public void bluetoothOn() {
        hostReady();
    }

    /**
     * Puts a new BleRssiDevice under the "device" extra and runs the activity through
     * Robolectric's setup (create, start, postCreate, resume, visible), so the screen comes back
     * resumed while whatever it posted on the way still waits for the next idle; the welder test
     * that exports at once relies on that.
     */
    private static <A extends Activity> A open(Class<A> screen, String name, String address) {
        Intent intent = new Intent().putExtra("device", new BleRssiDevice(name, address));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Sets the text and then fires the Done editor action, since the screens are expected to react
     * to Done (an empty value gives the input-error toast there); unlike type, setText passes no
     * key events through the field.
     */
    private static void enter(Activity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Picks an item of the picker dialog that is showing and confirms it. */
    private static void pick(int index) {
        // getLatestDialog returns the most recently shown dialog, so the picker must have been
        // shown by then; performItemClick with a null view checks the row at index, and the
        // positive button confirms it.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, index, index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void powerSupplyShowsItsRegistersServicesAndChart() {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        // Three seconds leave time for the connect, the first polls and their replies; the
        // readings are then 11.98 V and 0.52 A, and the power label 06.2W agrees with their
        // product, 11.98 × 0.52 = 6.23, to one decimal.
        idle(3000);

        assertEquals("11.98V", text(screen, R.id.textViewUdata));
        assertEquals("00.52A", text(screen, R.id.textViewIdata));
        assertEquals("06.2W", text(screen, R.id.textViewWdata));
        assertEquals("ZK6522", text(screen, R.id.productMode));
        assertEquals("00:12:34", text(screen, R.id.on_Time));
        RecyclerView services = screen.findViewById(R.id.recyclerView);
        assertEquals(1, services.getAdapter().getItemCount());
        // Exactly one service is listed, and its UUID appears in the lower-case form UUID.toString
        // gives.
        assertEquals("0000fff0-0000-1000-8000-00805f9b34fb",
                ((TextView) row(services, 0).findViewById(R.id.tv_service_uuid)).getText().toString());
        LineChart chart = screen.findViewById(R.id.lineChart);
        // The first chart point is the first voltage sample, 11.98.
        assertEquals(11.98f, chart.getData().getDataSets().get(0).getEntries().get(0).getY(), 0.001f);
    }

    @Test
    public void settingVoltageWritesOnlyValidEntries() {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(1000);

        // An empty entry is refused at once with the input-error toast, without waiting for the
        // device.
        enter(screen, R.id.voltageSet, "");
        assertEquals(app.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());
        // 70 is not applied: after the following refresh the field shows the device's set value
        // again, 12.00V.
        enter(screen, R.id.voltageSet, "70");
        idle(1000);
        assertEquals("12.00V", text(screen, R.id.voltageSet));

        // A valid entry is written and read back, and the field shows it in the device's format,
        // two integer and two decimal digits plus the unit: 5.5 becomes 05.50V.
        enter(screen, R.id.voltageSet, "5.5");
        idle(1500);
        assertEquals("05.50V", text(screen, R.id.voltageSet));

        // an edit that keeps the unit the refresh put there
        enter(screen, R.id.voltageSet, "6.5V");
        idle(1500);
        assertEquals("06.50V", text(screen, R.id.voltageSet));
    }

    @Test
    public void outputSwitchAndPickersReachTheDevice() {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(1000);
        View key = screen.findViewById(R.id.buttonKey);
        // getCreatedFromResId tells which drawable the key's background was loaded from; before
        // any click the output shows as off.
        assertEquals(R.drawable.wz_key_off, shadowOf(key.getBackground()).getCreatedFromResId());

        key.performClick();
        // Each picker is opened by calling the screen's handler directly with a null view, then
        // confirmed through pick once its dialog has had 600 ms to show.
        screen.onSinglePicker(null);
        idle(600);
        pick(2);
        screen.onDelayTimerPicker(null);
        idle(600);
        pick(1);
        idle(1500);

        // the realtime read would restore the old image had the device kept its output on
        assertEquals(R.drawable.wz_key_on, shadowOf(key.getBackground()).getCreatedFromResId());
        // Index 2 of the first picker shows as 2 in systemLight, index 1 of the delay picker as 5
        // in shutdownTimeText.
        assertEquals("2", text(screen, R.id.systemLight));
        assertEquals("5", text(screen, R.id.shutdownTimeText));
    }

    @Test
    public void memoryGroupReadWriteAndRecall() {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(3000);
        // 62.00V is the protection value the status read brings for group 0.
        assertEquals("62.00V", text(screen, R.id.over_voltage_protection));

        // onArrayPicker opens the group list; pick(1) chooses group 1, whose fields come up in a
        // further dialog read after 600 ms.
        screen.onArrayPicker(null);
        pick(1);
        idle(600);
        // The group dialog is reached through one of its own views: getRootView gives its whole
        // layout, so every later lookup finds the group's fields rather than the screen's.
        View group = ShadowDialog.getLatestDialog().findViewById(R.id.arr_VoltageRead).getRootView();
        assertEquals("05.00V", ((TextView) group.findViewById(R.id.arr_VoltageRead)).getText().toString());

        EditText power = group.findViewById(R.id.arr_OPPWrite);
        // Only power is cleared, so the toast comes from it; it then gets a valid 500.0 so the
        // next refused write can only be due to the over-voltage value 200.
        power.setText("");
        group.findViewById(R.id.Write_Commend_Button).performClick();
        assertEquals(app.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());
        power.setText("500.0");

        ((EditText) group.findViewById(R.id.arr_OVPWrite)).setText("200");
        group.findViewById(R.id.Write_Commend_Button).performClick();
        assertEquals(app.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());

        ((EditText) group.findViewById(R.id.arr_OVPWrite)).setText("30");
        ((EditText) group.findViewById(R.id.arr_VoltageWrite)).setText("7.5");
        // With OVP 30, voltage 7.5 and power 500.0 the write is accepted, and after 1100 ms the
        // group's read field shows the value read back, 07.50V.
        group.findViewById(R.id.Write_Commend_Button).performClick();
        idle(1100);
        assertEquals("07.50V", ((TextView) group.findViewById(R.id.arr_VoltageRead)).getText().toString());

        // Recalling group 1 makes its values the active ones, so the screen's over-voltage
        // protection changes from 62.00V to the 30.00V just written.
        group.findViewById(R.id.CallOut_Commend_Button).performClick();
        idle(2000);
        assertEquals("30.00V", text(screen, R.id.over_voltage_protection));
    }

    @Test
    public void resetRestartAndSlaveAddress() {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(1000);
        screen.findViewById(R.id.ReStartButton).performClick();
        // The restart confirmation is checked by its message and confirmed; reset is then
        // cancelled with the negative button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Restart), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.ResetButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The slave address is stored as text under NordanixPowerSlaveAddress in the "setting"
        // preferences at once, before any idle.
        enter(screen, R.id.device_address, "2");
        assertEquals("2", app.getSharedPreferences("setting", 0).getString("NordanixPowerSlaveAddress", null));
        // with the new address no frame is answered, so the raw read below gets no reply
        sendRaw(screen, "020300000001");
        idle(100);
        // 020302 would begin a reply from slave 2 to a one-register read (address 02, function 03,
        // two data bytes); after 100 ms, twice the 50 ms reply delay in Ble, nothing of that kind
        // has been shown.
        assertFalse(text(screen, R.id.displayDate).contains("020302"));
    }

    /**
     * getSendBuf turns the hex into bytes and appends the two CRC bytes, low byte first, and
     * bytes2HexStr turns them back into hex, so the send field holds a whole frame that goes out
     * through the send button.
     */
    private static void sendRaw(Activity screen, String frameWithoutCrc) {
        ((EditText) screen.findViewById(R.id.sendMessage)).setText(ByteUtils.bytes2HexStr(CRC16.getSendBuf(frameWithoutCrc)));
        screen.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void rawHexShowsTheReply() {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(400); // connected and notifying, before the first poll
        // Reads one register, 0x0016, from slave 1; the expected reply is slave 1, function 03,
        // two data bytes holding 0x197A (6522 in decimal), then its CRC.
        sendRaw(screen, "010300160001");
        idle(100);
        String reply = ByteUtils.bytes2HexStr(CRC16.getSendBuf("010302197A"));
        // displayDate keeps earlier lines, so only its end is compared.
        assertTrue(text(screen, R.id.displayDate).endsWith(reply));
    }

    @Test
    public void powerSupplyKeepsRunningWhenADayOfSamplesIsRecorded() throws Exception {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(1000);
        // countDataRecord is private, so reflection sets it; 24 × 60 × 60 = 86,400 samples at one
        // a second, and starting from 86,399 the samples of the next three seconds reach and pass
        // that count, after which the chart must hold exactly 86,400 entries.
        Field samples = DeviceInfoActivity.class.getDeclaredField("countDataRecord");
        samples.setAccessible(true);
        samples.setInt(screen, 24 * 60 * 60 - 1); // a day at one sample a second
        idle(3000);
        LineChart chart = screen.findViewById(R.id.lineChart);
        assertEquals(24 * 60 * 60, chart.getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void exportWritesTheSamplesAndOffersTheFile() throws Exception {
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(400);
        sendRaw(screen, "010600020000"); // the output reads 0 V for the first samples
        idle(2000);
        // 0x04AE is 1198, the 11.98 the workbook's last row expects; two seconds of samples follow
        // each write.
        sendRaw(screen, "0106000204AE");
        idle(2000);
        screen.findViewById(R.id.export_button).performClick();

        // The workbook is named after the model and written to the app's files directory; jxl's
        // getCell takes column then row, so column 1 holds volts, column 2 amps, and row 2 is the
        // earliest sample checked.
        File file = new File(screen.getFilesDir(), "ZK6522.xls");
        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(0);
        assertEquals("0", sheet.getCell(1, 2).getContents());
        assertEquals("11.98", sheet.getCell(1, sheet.getRows() - 1).getContents());
        assertEquals("0.52", sheet.getCell(2, sheet.getRows() - 1).getContents());
        book.close();
        // The export then starts a chooser whose EXTRA_INTENT is the view intent carrying the
        // file's FileProvider content URI.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.nordanix.link.mybledemo.fileprovider/export/ZK6522.xls", view.getData().toString());
    }

    @Test
    public void testScreenShowsPolledValuesOnItsRings() {
        DeviceTestActivity screen = open(DeviceTestActivity.class, "Nordanix Power", POWER);
        idle(3000);
        assertEquals("11.98V", text(screen, R.id.textViewUdata));
        // The voltage ring is filled by the reading over 6500: 1198 × 100 / 6500 ≈ 18.43 percent.
        assertEquals(1198 * 100 / 6500f, ((ColorfulRingProgressView) screen.findViewById(R.id.U_crpv)).getPercent(), 0.01f);
        // the status block names group 0, whose protection values follow the status read
        assertEquals("62.00V", text(screen, R.id.over_voltage_protection));
    }

    @Test
    public void testScreenSetsSuffixedFieldsAndChecksGroupFields() {
        DeviceTestActivity screen = open(DeviceTestActivity.class, "Nordanix Power", POWER);
        idle(3000);
        assertEquals("01.50A", text(screen, R.id.currentSet));
        // Entries with their unit suffix, 6.5V and 1.25A, are accepted on this screen too; the
        // writes are a second apart so both have been read back when the fields are compared.
        enter(screen, R.id.voltageSet, "6.5V");
        idle(1000);
        enter(screen, R.id.currentSet, "1.25A");
        idle(1500);
        assertEquals("06.50V", text(screen, R.id.voltageSet));
        assertEquals("01.25A", text(screen, R.id.currentSet));

        screen.onArrayPicker(null);
        pick(1);
        idle(600);
        View group = ShadowDialog.getLatestDialog().findViewById(R.id.arr_VoltageRead).getRootView();
        ((EditText) group.findViewById(R.id.arr_OPPWrite)).setText("");
        group.findViewById(R.id.Write_Commend_Button).performClick();
        assertEquals(app.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testScreenExportsItsSamples() throws Exception {
        DeviceTestActivity screen = open(DeviceTestActivity.class, "Nordanix Power", POWER);
        idle(3000);
        screen.findViewById(R.id.export_button).performClick();

        Workbook book = Workbook.getWorkbook(new File(screen.getFilesDir(), "ZK6522.xls"));
        // After three seconds of polling, with nothing written, the earliest row checked already
        // holds 11.98 and 0.52.
        assertEquals("11.98", book.getSheet(0).getCell(1, 2).getContents());
        assertEquals("0.52", book.getSheet(0).getCell(2, 2).getContents());
        book.close();
    }

    @Test
    public void welderShowsItsRegistersAndWritesEntries() {
        DeviceZKXWActivity screen = open(DeviceZKXWActivity.class, "NordanixXW", WELDER);
        // Export is pressed before the connection can exist (it takes CONNECT_DELAY, 300 ms, in
        // Ble), so with no time let pass the screen answers with the disconnected toast.
        screen.findViewById(R.id.export_button).performClick();
        idle(0);
        assertEquals(app.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        idle(1000);
        // The welder's formats differ from the power supply's: one decimal for volts and for the
        // delay, a plain count, and degrees Celsius with the ℃ sign.
        assertEquals("12.4V", text(screen, R.id.VoltageInput));
        assertEquals("128", text(screen, R.id.swCountText));
        assertEquals("26.5℃", text(screen, R.id.intTemperatureText));
        assertEquals("1.0", text(screen, R.id.delayTimeData));

        enter(screen, R.id.delayTimeData, "1.2");
        idle(1000);
        enter(screen, R.id.weld_frequence, "7");
        idle(1000);
        assertEquals("1.2", text(screen, R.id.delayTimeData));
        assertEquals("7", text(screen, R.id.weld_frequence));
        // The welder screen's writes leave the power supply's slave-address key unset.
        assertNull(app.getSharedPreferences("setting", 0).getString("NordanixPowerSlaveAddress", null));

        type(screen, R.id.pulse1TimeData, "1.5"); // a whole-number field
        idle(1000);
        // The field's keyboard drops the dot, so the keys 1.5 arrive as 15, and 15 is written and
        // read back.
        assertEquals("15", text(screen, R.id.pulse1TimeData));
        // Tapping image_beef makes the internal over-temperature value read 70.
        screen.findViewById(R.id.image_beef).performClick();
        idle(1000);
        assertEquals("70", text(screen, R.id.IntTempOTPText));
    }

    /** Types on the keyboard that the field asks for, then presses Done. */
    private static void type(Activity screen, int id, String keys) {
        EditText field = screen.findViewById(id);
        field.setText("");
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void welderResetAndRestartSendTheirOwnFrames() {
        DeviceZKXWActivity screen = open(DeviceZKXWActivity.class, "NordanixXW", WELDER);
        idle(1000);
        // The language is switched before the two commands, so the later check shows that reset
        // and restart left it at English.
        screen.ZKLanguage(null);
        idle(1000);
        // Each command asks for confirmation; the positive button is pressed and a second allowed
        // for the write.
        for (int button : new int[] {R.id.ResetButton, R.id.ReStartButton}) {
            screen.findViewById(button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(1000);
        }
        assertEquals("English", text(screen, R.id.zkLanguageText));
        assertEquals("5", text(screen, R.id.weld_frequence));

        // Reads 0x10 = 16 registers starting at 0x20; the reply carries 0x20 = 32 data bytes, two
        // per register.
        sendRaw(screen, "010300200010");
        idle(50); // the reply lands before any later poll's
        // registers 0x20 (reset) to 0x2F (restart): each 1, the 14 between untouched
        String registers = "0001" + String.join("", Collections.nCopies(14, "0000")) + "0001";
        assertTrue(text(screen, R.id.displayDate).endsWith(
                ByteUtils.bytes2HexStr(CRC16.getSendBuf("010320" + registers))));
    }

    @Test
    @Config(qualifiers = "de")
    public void fieldsRefreshedWithADecimalCommaAreInputErrors() {
        DeviceInfoActivity power = open(DeviceInfoActivity.class, "Nordanix Power", POWER);
        idle(1000);
        // With the German locale the screen formats its refreshed value with a decimal comma,
        // 12,00V.
        assertEquals("12,00V", text(power, R.id.voltageSet));
        ((EditText) power.findViewById(R.id.voltageSet)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());

        DeviceZKXWActivity welder = open(DeviceZKXWActivity.class, "NordanixXW", WELDER);
        idle(1000);
        assertEquals("1,0", text(welder, R.id.delayTimeData));
        // The power screen's toast had the same text, so the toasts are cleared to make the next
        // assertion see only the welder's.
        ShadowToast.reset();
        ((EditText) welder.findViewById(R.id.delayTimeData)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void welderTableFitsANarrowScreen() {
        DeviceZKXWActivity screen = open(DeviceZKXWActivity.class, "NordanixXW", WELDER);
        idle(100);
        // The table is WeldKey's grandparent and its last child the row of buttons; at
        // Robolectric's default mdpi density one dp is one pixel, so 360 is the right edge the
        // WeldKey and the fourth button must stay within.
        ViewGroup table = (ViewGroup) screen.findViewById(R.id.WeldKey).getParent().getParent();
        ViewGroup buttons = (ViewGroup) table.getChildAt(table.getChildCount() - 1);
        for (View control : new View[] {screen.findViewById(R.id.WeldKey), buttons.getChildAt(3)}) {
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            assertTrue(at[0] + control.getWidth() <= 360);
        }
    }

    @Test
    public void welderModeAndLanguageSwitch() {
        DeviceZKXWActivity screen = open(DeviceZKXWActivity.class, "NordanixXW", WELDER);
        idle(1000);
        // At first the device reports the Chinese language and the weld key is enabled.
        assertEquals("中文", text(screen, R.id.zkLanguageText));
        assertTrue(screen.findViewById(R.id.WeldKey).isEnabled());

        // Tapping the mode switch disables WeldKey and, after the read-back, sets the delay field
        // to 0.5; ZKLanguage switches to English.
        screen.findViewById(R.id.WeldModeSwitch).performClick();
        idle(1000);
        screen.ZKLanguage(null);
        idle(1000);
        assertFalse(screen.findViewById(R.id.WeldKey).isEnabled());
        assertEquals("0.5", text(screen, R.id.delayTimeData));
        assertEquals("English", text(screen, R.id.zkLanguageText));

        // the welder's own keys switch both back; the next taps start from what it shows
        sendRaw(screen, "010600010001");
        idle(100);
        // Function 06 writes register 0x0001 with 1 and register 0x0010 with 0, changing mode and
        // language on the device; after the reads the screen shows 中文 again.
        sendRaw(screen, "010600100000");
        idle(1000);
        assertEquals("中文", text(screen, R.id.zkLanguageText));
        // These taps toggle from the state the device reported, not from the screen's earlier
        // taps, so they again disable WeldKey and select English.
        screen.findViewById(R.id.WeldModeSwitch).performClick();
        idle(1000);
        screen.ZKLanguage(null);
        idle(1000);
        assertFalse(screen.findViewById(R.id.WeldKey).isEnabled());
        assertEquals("English", text(screen, R.id.zkLanguageText));
    }
}
