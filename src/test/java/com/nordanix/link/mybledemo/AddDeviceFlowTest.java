/*
 * Robolectric scenarios for adding a device. Each test readies the host, then moves from screen to
 * screen by checking and opening the intent the previous activity started. It advances the main
 * looper clock with idle so that scans, connects and delayed UI work can finish. Assertions read
 * names, states and visibility from laid-out rows and views, and from the shared BluetoothHelper
 * and Ble singletons.
 */
package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.HomeActivity;
import com.nordanix.link.mybledemo.ui.ScrollGridActivity;
import com.nordanix.link.mybledemo.ui.adddevice.AudioBleAddActivity;
import com.nordanix.link.mybledemo.ui.adddevice.AudioBleScanActivity;
import com.nordanix.link.mybledemo.ui.adddevice.BleAddActivity;
import com.nordanix.link.mybledemo.ui.adddevice.BleScanActivity;
import com.nordanix.link.mybledemo.widget.circleprogress.CircleProgressView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddDeviceFlowTest extends AppTestSupport {

    @Test
    public void addsAPowerSupplyAndListsItOnline() {
        hostReady();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar_top_view);
        // Fires the toolbar's add-device item the way a tap would; it has to start the product
        // grid that is checked below.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_device, 0);

        ScrollGridActivity grid = openStarted(home, ScrollGridActivity.class);
        idle(100);
        GridView products = grid.findViewById(R.id.listView);
        // Tapping the first product is expected to open the power-supply scan screen.
        products.performItemClick(products.getChildAt(0), 0, 0);

        BleScanActivity scan = openStarted(grid, BleScanActivity.class);
        // Gives the scan one second of simulated time to report devices.
        idle(1000);
        RecyclerView found = scan.findViewById(R.id.rl_scanble_device_list_container);
        // row lays the list out first; without a layout there is no view holder for position 0.
        View item = row(found, 0);
        assertEquals("Nordanix Power", ((TextView) item.findViewById(R.id.tv_device_name)).getText().toString());
        // The test taps the image, not the whole row, to start adding the device.
        item.findViewById(R.id.iv_device_image).performClick();

        BleAddActivity add = openStarted(scan, BleAddActivity.class);
        idle(500);
        View done = add.findViewById(R.id.tv_finish_button);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Finishing is expected to start HomeActivity. That new instance is only checked; the rows
        // are read from the original home.
        openStarted(add, HomeActivity.class);

        // Lets the original home screen run for just over four seconds before its saved row is
        // read.
        idle(4100);
        RecyclerView saved = home.findViewById(R.id.rl_device_list_container);
        View savedRow = row(saved, 0);
        assertEquals("Nordanix Power", ((TextView) savedRow.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("在线", ((TextView) savedRow.findViewById(R.id.tv_device_state)).getText().toString());
        assertTrue(home.findViewById(R.id.swipeLayout).isShown());
    }

    /**
     * Timeline: home's scan starts at 0 and ends at 3000 ms, the grid opens at 2500 ms, and the
     * grid is checked at 4000 ms. Both devices must still be listed, so the grid needs a full scan
     * of its own and cannot end along with home's.
     */
    @Test
    public void aScreenThatJoinsHomesScanLateStillGetsAFullScan() {
        hostReady();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(2500); // Home's scan ends 3 s after it began
        Toolbar toolbar = home.findViewById(R.id.toolbar_top_view);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_device, 0);
        ScrollGridActivity grid = openStarted(home, ScrollGridActivity.class);
        idle(1500);
        assertEquals(2, ((RecyclerView) grid.findViewById(R.id.rl_scanble_device_list_container)).getAdapter().getItemCount());
    }

    /**
     * With the power supply already saved, each scan list is expected to show only unsaved
     * devices: one on the grid, one on the adapter scan and none on the power-supply scan.
     */
    @Test
    public void scanListsLeaveSavedDevicesOut() {
        hostReady();
        BluetoothHelper.getInstance().updateHistoryBtDeviceInfo(new BleDevice("Nordanix Power", "02:4E:44:50:53:01"));
        ScrollGridActivity grid = Robolectric.buildActivity(ScrollGridActivity.class).setup().get();
        idle(200);
        RecyclerView found = grid.findViewById(R.id.rl_scanble_device_list_container);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("NordanixXW", ((TextView) row(found, 0).findViewById(R.id.tv_device_name)).getText().toString());

        // the second category's only product scans for the adapter
        ((LinearLayout) grid.findViewById(R.id.tools)).getChildAt(1).performClick();
        idle(100);
        GridView products = (GridView) ((ViewPager) grid.findViewById(R.id.goods_pager))
                .getChildAt(1).findViewById(R.id.listView);
        products.performItemClick(products.getChildAt(0), 0, 0);
        AudioBleScanActivity adapters = openStarted(grid, AudioBleScanActivity.class);
        idle(1000);
        assertEquals(1, ((RecyclerView) adapters.findViewById(R.id.rl_scanble_device_list_container)).getAdapter().getItemCount());

        BleScanActivity supplies = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        idle(1000);
        assertEquals(0, ((RecyclerView) supplies.findViewById(R.id.rl_scanble_device_list_container)).getAdapter().getItemCount());
    }

    /**
     * A device that connects is saved, the ring reaches 100 and the finish button shows. A device
     * the test expects not to connect shows retry, hides finish and is not saved.
     */
    @Test
    public void addScreensSaveOnConnectAndOfferRetryOtherwise() {
        hostReady();
        Intent welder = new Intent().putExtra("device", new BleRssiDevice("NordanixXW", "02:4E:44:58:57:01"));
        AudioBleAddActivity add = Robolectric.buildActivity(AudioBleAddActivity.class, welder).setup().get();
        idle(1500);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_finish_button).getVisibility());
        // A delta of 0 demands exactly 100, the ring's clamped maximum.
        assertEquals(100f, ((CircleProgressView) add.findViewById(R.id.circleView)).getValue(), 0f);
        assertEquals("NordanixXW", BluetoothHelper.getInstance().findHistoryBluetoothDevice("02:4E:44:58:57:01").getmBleName());

        Intent away = new Intent().putExtra("device", new BleRssiDevice("Nordanix Power", "02:4E:44:50:53:99"));
        BleAddActivity retry = Robolectric.buildActivity(BleAddActivity.class, away).setup().get();
        idle(1500);
        assertEquals(View.VISIBLE, retry.findViewById(R.id.tv_retry_button).getVisibility());
        assertEquals(View.GONE, retry.findViewById(R.id.tv_finish_button).getVisibility());
        assertEquals(null, BluetoothHelper.getInstance().findHistoryBluetoothDevice("02:4E:44:50:53:99"));
    }

    /**
     * Ble is one shared instance, so scanning is checked after each screen is destroyed rather
     * than once at the end.
     */
    @Test
    public void leavingAScanScreenStopsItsScan() {
        hostReady();
        Robolectric.buildActivity(AudioBleScanActivity.class).setup().pause().stop().destroy();
        assertFalse(Ble.getInstance().isScanning());
        Robolectric.buildActivity(BleScanActivity.class).setup().pause().stop().destroy();
        assertFalse(Ble.getInstance().isScanning());
    }
}
