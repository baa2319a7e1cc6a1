/*
 * Robolectric checks of the home screen's saved-device list and of the saved-device rules in
 * BluetoothHelper. Screen tests ready the host, store devices with save, launch HomeActivity and
 * advance simulated time before reading rows through savedRow. Some tests first break one host
 * condition (Bluetooth off, location permissions denied, GPS off) and then check how home
 * recovers. The later tests call BluetoothHelper directly without any screen, relying on
 * AppTestSupport to clear its singleton before each test.
 */
package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.superLei.aoparms.aspect.PermissionRequestActivity;

import com.nordanix.link.mybledemo.fragment.DeviceListFragment;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.DeviceInfoActivity;
import com.nordanix.link.mybledemo.ui.DeviceZKXWActivity;
import com.nordanix.link.mybledemo.ui.HomeActivity;
import com.nordanix.link.mybledemo.ui.ScrollGridActivity;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;
import com.nordanix.link.mybledemo.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class DeviceListTest extends AppTestSupport {

    /**
     * Three test addresses: POWER and WELDER are expected to be found online, while AWAY is
     * expected to stay offline and never connect.
     */
    private static final String POWER = "02:4E:44:50:53:01";
    private static final String WELDER = "02:4E:44:58:57:01";
    private static final String AWAY = "02:4E:44:50:53:99";

    /**
     * Stores a device in the saved history through the same helper call the scan tests use.
     */
    private static void save(String name, String address) {
        BluetoothHelper.getInstance().updateHistoryBtDeviceInfo(new BleDevice(name, address));
    }

    private static HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The row of the saved-device list that shows this name. */
    private static View savedRow(HomeActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.rl_device_list_container);
        // Searches by name, not position, because list order is checked in a separate test; each
        // index is laid out through row before its text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
                return row;
            }
        }
        // Fails the test with the name when no row matches, rather than returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void onlineDevicesOpenTheirScreens() {
        hostReady();
        save("Nordanix Power", POWER);
        save("NordanixXW", WELDER);
        HomeActivity home = launch();
        idle(200);

        savedRow(home, "Nordanix Power").performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // sees only that click's intent.
        Intent power = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), power.getComponent().getClassName());
        // The started screen gets the device as a parcelable extra under the key "device".
        assertEquals(POWER, ((BleDevice) power.getParcelableExtra("device")).getBleAddress());
        savedRow(home, "NordanixXW").performClick();
        assertEquals(DeviceZKXWActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOfflineDeviceOnlyToasts() {
        hostReady();
        save("Nordanix Power", AWAY);
        HomeActivity home = launch();
        // Gives the home scan time to finish. This address is expected not to be found, so its row
        // should read offline.
        idle(4500);
        View row = savedRow(home, "Nordanix Power");
        assertEquals("离线", ((TextView) row.findViewById(R.id.tv_device_state)).getText().toString());
        row.performClick();
        assertEquals(app.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        // An offline row must not open any screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void longPressTogglesRemoveModeAndRemoveDeletes() {
        hostReady();
        save("Nordanix Power", POWER);
        save("NordanixXW", WELDER);
        HomeActivity home = launch();
        idle(200);

        // A long press on one row turns on remove mode for the list. A normal tap on another row
        // is then expected to show a toast and open nothing.
        savedRow(home, "NordanixXW").performLongClick();
        savedRow(home, "Nordanix Power").performClick();
        assertEquals(app.getString(R.string.Long_press_to_cancel_the_operation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        View remove = savedRow(home, "NordanixXW").findViewById(R.id.btn_remove_device);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Removing is expected to leave one row, end remove mode, and drop the address from the
        // JSON stored under history_ble_device.
        remove.performClick();
        RecyclerView list = home.findViewById(R.id.rl_device_list_container);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, savedRow(home, "Nordanix Power").findViewById(R.id.btn_remove_device).getVisibility());
        assertFalse(PreferencesHelper.getSharedPreferences(app).getString("history_ble_device", "").contains(WELDER));
    }

    @Test
    public void bluetoothOffShowsTheTipUntilItIsTurnedOn() {
        hostReady();
        // Switched off after hostReady so that home starts with Bluetooth disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        save("Nordanix Power", POWER);
        HomeActivity home = launch();
        View tip = home.findViewById(R.id.ll_adapter_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());

        home.findViewById(R.id.tv_adapter_states).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
        // The shadow adapter is switched on before the broadcast, so code that queries the adapter
        // when the broadcast arrives sees it as enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // After the state change, home is expected within 4200 ms to hide the tip and mark the
        // saved device online.
        idle(4200);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals("在线", ((TextView) savedRow(home, "Nordanix Power").findViewById(R.id.tv_device_state)).getText().toString());
    }

    @Test
    public void aFirstLaunchScansOnceThePermissionsAreGranted() {
        hostReady();
        // Only the two location permissions are denied; hostReady has already granted the
        // Bluetooth ones.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).denyPermissions(location);
        HomeActivity home = launch();
        // Home is expected to start the permission screen instead of scanning.
        PermissionRequestActivity ask = openStarted(home, PermissionRequestActivity.class);
        idle(200);
        assertFalse(Ble.getInstance().isScanning());

        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The comparison is order-sensitive: the request must list coarse before fine.
        assertEquals(Arrays.asList(location), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow makes later permission checks pass; the callback below only
        // reports the result to the requesting screen.
        shadowOf(app).grantPermissions(location);
        ask.onRequestPermissionsResult(request.requestCode, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ask.isFinishing());
        idle(200);
        // Once the request screen finishes, home is expected to start its scan.
        assertTrue(Ble.getInstance().isScanning());
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        hostReady();
        LocationManager location = (LocationManager) app.getSystemService(LocationManager.class);
        // With the GPS provider off, launch is expected to show an AlertDialog that asks for
        // location.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks already posted to the main looper without moving the clock
        // forward.
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void theSavedListKeepsItsOrderFromRescanToRescan() {
        hostReady();
        save("Nordanix Power", POWER);
        save("NordanixXW", WELDER);
        RecyclerView list = launch().findViewById(R.id.rl_device_list_container);
        // The first row is read straight after launch, before any rescan.
        String first = ((TextView) row(list, 0).findViewById(R.id.tv_device_name)).getText().toString();
        // Waits just over four seconds, past the next rescan; the first row must still show the
        // same name.
        idle(4100);
        assertEquals(first, ((TextView) row(list, 0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void returningFromTheLocationSettingsWithGpsOnScans() {
        hostReady();
        LocationManager location = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen returns a cancelled result. Home is expected to go by the GPS state,
        // which is now on, and start scanning.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle(200);
        assertTrue(Ble.getInstance().isScanning());
    }

    @Test
    public void leavingHomeEndsItsRescanLoop() {
        hostReady();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(200);
        // After destroy, neither a Bluetooth-on broadcast nor four seconds of time may start a
        // scan.
        home.pause().stop().destroy();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(4000);
        assertFalse(Ble.getInstance().isScanning());
    }

    @Test
    public void aRecreatedHomeLetsGoOfItsOldDeviceList() {
        hostReady();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // newInstance returns a fragment kept in a static field, which the base class clears
        // between tests; recreating home must make it return a new one.
        Fragment old = DeviceListFragment.newInstance();
        home.recreate();
        assertNotSame(old, DeviceListFragment.newInstance());
    }

    @Test
    public void theEmptyListOffersToAddADevice() {
        hostReady();
        HomeActivity home = launch();
        // With no saved devices, the empty-list tip shows and its button opens the product grid.
        assertEquals(View.VISIBLE, home.findViewById(R.id.list_background_tip).getVisibility());
        home.findViewById(R.id.tv_empty_func).performClick();
        openStarted(home, ScrollGridActivity.class);
    }

    @Test
    public void savedDeviceRules() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        // With no history yet the result is null, not an empty list.
        assertNull(helper.getHistoryBtDeviceList());
        save("Nordanix Power", POWER);
        save("NordanixXW", WELDER);
        List<HistoryBluetoothDevice> saved = helper.getHistoryBtDeviceList();
        // Newest first: WELDER, saved second, sits at index 0.
        assertEquals(WELDER, saved.get(0).getmBleAddress());
        assertEquals(POWER, saved.get(1).getmBleAddress());

        HistoryBluetoothDevice renamed = new HistoryBluetoothDevice(new BleDevice("Nordanix Power", POWER));
        renamed.setBleAlias("Bench supply");
        helper.UpdateNameHistoryListRecord(renamed);
        // A rename is read back only after updateBtDeviceList reloads the stored list.
        helper.updateBtDeviceList();
        assertEquals("Bench supply", helper.findHistoryBluetoothDevice(POWER).getmBleAlias());

        // an address stored against another one matches it either way round
        PreferencesHelper.putStringValue(app, AWAY, POWER);
        assertTrue(helper.isMatchDevice(AWAY, POWER));
        assertTrue(helper.isMatchDevice(POWER, AWAY));
        assertFalse(helper.isMatchDevice(WELDER, POWER));
        // Identical strings alone do not match, since neither one is a stored address.
        assertFalse(helper.isMatchDevice("not an address", "not an address"));
        // AWAY reaches POWER's entry only through that pairing; saved still holds WELDER at 0 and
        // POWER at 1.
        assertEquals(1, helper.isContains(saved, AWAY));

        helper.deleteHistoryListRecord(helper.findHistoryBluetoothDevice(WELDER));
        helper.updateBtDeviceList();
        assertEquals(1, helper.getHistoryBtDeviceList().size());
        assertNull(helper.findHistoryBluetoothDevice(WELDER));

        // Corrupt JSON under the history key makes the reload give null instead of throwing.
        PreferencesHelper.putStringValue(app, "history_ble_device", "{not json");
        helper.updateBtDeviceList();
        assertNull(helper.getHistoryBtDeviceList());
    }

    @Test
    public void aFullHistoryDropsItsOldestDevice() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        // Eleven saves, with suffixes 00 to 0A (%02X turns 10 into 0A), against a limit of ten.
        for (int i = 0; i <= 10; i++) {
            helper.saveHistoryListRecord(new HistoryBluetoothDevice(new BleDevice("Nordanix Power", String.format("02:4E:44:50:53:%02X", i))));
        }
        List<HistoryBluetoothDevice> saved = helper.getHistoryBtDeviceList();
        assertEquals(10, saved.size());
        // The first save, suffix 00, is dropped. This path keeps the oldest first, so 01 comes
        // first and 0A last.
        assertEquals("02:4E:44:50:53:01", saved.get(0).getmBleAddress());
        assertEquals("02:4E:44:50:53:0A", saved.get(9).getmBleAddress());
    }

    @Test
    public void savingADeviceAgainKeepsOneEntry() {
        save("Nordanix Power", POWER);
        // Saving the same address twice is expected to update the entry, not add a second one.
        save("Nordanix Power", POWER);
        assertEquals(1, BluetoothHelper.getInstance().getHistoryBtDeviceList().size());
    }

    @Test
    public void deletingRemovesEveryEntryOfTheAddress() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        HistoryBluetoothDevice power = new HistoryBluetoothDevice(new BleDevice("Nordanix Power", POWER));
        // Writes two entries with the same address straight into the history.
        helper.syncHistoryBluetoothDeviceRecord(Arrays.asList(power, power));
        // One delete has to remove both entries; removing just one would leave the other findable.
        helper.deleteHistoryListRecord(power);
        helper.updateBtDeviceList();
        assertNull(helper.findHistoryBluetoothDevice(POWER));
    }

    @Test
    public void disconnectEndsAnOpenConnection() {
        hostReady();
        BleDevice power = new BleDevice("Nordanix Power", POWER);
        // The callback is null because the test only checks the device's own connection state.
        BluetoothHelper.getInstance().connectToDevice(power, null);
        idle(500);
        assertTrue(power.isConnected());
        BluetoothHelper.getInstance().disconnectToDevice(power, null);
        // Checked without idling, so disconnect is expected to update the state at once.
        assertTrue(power.isDisconnected());
    }
}
