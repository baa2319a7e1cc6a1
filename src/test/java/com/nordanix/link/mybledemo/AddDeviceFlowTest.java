package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.nordanix.link.mybledemo.ui.HomeActivity;
import com.nordanix.link.mybledemo.ui.ScrollGridActivity;
import com.nordanix.link.mybledemo.ui.adddevice.BleAddActivity;
import com.nordanix.link.mybledemo.ui.adddevice.BleScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddDeviceFlowTest extends AppTestSupport {

    @Test
    public void addsAPowerSupplyAndListsItOnline() {
        hostReady();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar_top_view);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_device, 0);

        ScrollGridActivity grid = openStarted(home, ScrollGridActivity.class);
        idle(100);
        GridView products = grid.findViewById(R.id.listView);
        products.performItemClick(products.getChildAt(0), 0, 0);

        BleScanActivity scan = openStarted(grid, BleScanActivity.class);
        idle(1000);
        RecyclerView found = scan.findViewById(R.id.rl_scanble_device_list_container);
        View item = row(found, 0);
        assertEquals("Nordanix Power", ((TextView) item.findViewById(R.id.tv_device_name)).getText().toString());
        item.findViewById(R.id.iv_device_image).performClick();

        BleAddActivity add = openStarted(scan, BleAddActivity.class);
        idle(500);
        View done = add.findViewById(R.id.tv_finish_button);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        openStarted(add, HomeActivity.class);

        idle(4100);
        RecyclerView saved = home.findViewById(R.id.rl_device_list_container);
        View savedRow = row(saved, 0);
        assertEquals("Nordanix Power", ((TextView) savedRow.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("在线", ((TextView) savedRow.findViewById(R.id.tv_device_state)).getText().toString());
        assertTrue(home.findViewById(R.id.swipeLayout).isShown());
    }
}
