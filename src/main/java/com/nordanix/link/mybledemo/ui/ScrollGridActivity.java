/*
 * Shows the add-device screen: a column of labels from Model.toolsList steers a ViewPager of
 * ProTypeFragment pages, each told its index. Picking a page in either place highlights its label
 * and scrolls the column to it. On create it also plays a looping two-frame status light and
 * starts a scan through the shared Ble instance. The scan callback lists matching devices whose
 * address is not in the Bluetooth history and refreshes the signal strength of ones already
 * listed. The first device added swaps the light and prompt for the list.
 */
package com.nordanix.link.mybledemo.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.nordanix.link.mybledemo.BleRssiDevice;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.Utils;
import com.nordanix.link.mybledemo.adapter.ScanbleAdapter;
import com.nordanix.link.mybledemo.device.Model;
import com.nordanix.link.mybledemo.fragment.ProTypeFragment;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;
import com.nordanix.link.mybledemo.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollGridActivity extends BaseActivity {
    /**
     * Index of the highlighted label, so onPageSelected skips recoloring when the same page comes
     * back. It starts at 0 to match changeTextColor(0) in showToolsView.
     */
    private int currentItem = 0;
    private ScrollView scrollView;
    private ShopAdapter shopAdapter;
    private LayoutInflater inflater;
    /**
     * Its length sets both the number of labels and the pager's page count.
     */
    private String[] list;
    private ViewPager viewpager;
    /**
     * tvList and views run parallel to list: entry i is the label and the row for page i, used for
     * coloring and for the scroll offset.
     */
    private TextView[] tvList;
    private View[] views;
    private Toolbar mToobar;
    private ImageView mStatusLightImageView;
    private AnimationDrawable mStatusLightAnimation;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollgrid);
        ActivityUtils.setImmersiveStateBar(getWindow(), true);
        scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);

        // The steps must run in this order. The adapter and inflater must exist before
        // showToolsView and initPager. showToolsView must fill list before initPager sets the
        // adapter, because getCount reads list.length. initView runs last so the scan starts only
        // after the list, adapter and views its callback touches are in place.
        shopAdapter = new ShopAdapter(getSupportFragmentManager());
        inflater = LayoutInflater.from(this);
        showToolsView();
        initToolbar();
        setDisplayHomeAsUpEnabled();
        setTitle(getString(R.string.home_add_device));

        initPager();
        initTipImageview();
        initView();
    }



    private RecyclerView bleDeviceListContainer;
    /**
     * Backing list shared with ScanbleAdapter; the scan callback reads and adds to it only while
     * holding ble.getLocker().
     */
    private List<BleRssiDevice> bleRssiDevices;
    private ScanbleAdapter adapter;
    private TextView blescan_prompt2;



    /**
     * Same view id as mStatusLightImageView; the callback hides it once the first device is
     * listed.
     */
    private ImageView statusImageview;

    private void initView() {
        statusImageview=findViewById(R.id.status_light_imageview);

        blescan_prompt2 = (TextView) findViewById(R.id.blescan_prompt2);
        bleRssiDevices = new ArrayList<>();
        adapter = new ScanbleAdapter(this, bleRssiDevices);
        bleDeviceListContainer = (RecyclerView) findViewById(R.id.rl_scanble_device_list_container);
        bleDeviceListContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // Sets 300 ms change and move animations for the per-row redraws that signal-strength
        // updates trigger.
        bleDeviceListContainer.getItemAnimator().setChangeDuration(300);
        bleDeviceListContainer.getItemAnimator().setMoveDuration(300);
        bleDeviceListContainer.setAdapter(adapter);
        // Stays hidden until the scan callback adds its first device.
        bleDeviceListContainer.setVisibility(View.GONE);


        ble.startScan(scanCallback);
        Utils.showToast("开始搜索蓝牙");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan left running would keep feeding this finished screen's list and views.
        if (ble.isScanning()) {
            ble.stopScan();
        }
    }

    /**
     * The field initializer runs at construction, so ble is ready before onCreate reaches
     * initView.
     */
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    //搜索回调
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onLeScan(final BleRssiDevice device, int rssi, byte[] scanRecord) {
            List<HistoryBluetoothDevice> historyBtDeviceList = BluetoothHelper.getInstance().getHistoryBtDeviceList();

			// Only adverts named exactly "Nordanix Power" or "NordanixXW" reach the list; all others are
			// dropped here.
			if(TextUtils.equals(device.getBleName(),"Nordanix Power")||TextUtils.equals(device.getBleName(),"NordanixXW")){
                // Three cases lead to the same add-or-update block: no history list, an empty one,
                // or an address that matches no history entry. A device already in history is
                // neither added nor updated.
                if (historyBtDeviceList!=null){
                    if(historyBtDeviceList.size()>0){
                        // 已在历史记录中的设备不再列出
                        boolean isfalg=true;

                        for (HistoryBluetoothDevice deviceHistory:historyBtDeviceList ) {
                            if ( TextUtils.equals(device.getBleAddress(), deviceHistory.getmBleAddress())) {
                               isfalg=false;

                            }
                        }
                        if (isfalg){
                            synchronized (ble.getLocker()) {
                                // A linear search by address keeps each device listed once. A
                                // listed device gets a new signal strength only when the value
                                // differs and more than 1000 ms have passed since its last update.
                                // For example, if the last update was at 5000 ms, a new reading at
                                // 5800 ms is dropped and one at 6200 ms is applied and its row
                                // redrawn. Either way the method returns without adding.
                                int i, size = bleRssiDevices.size();
                                for (i = 0; i < size; i++) {
                                    BleRssiDevice dev = bleRssiDevices.get(i);
                                    if (TextUtils.equals(dev.getBleAddress(), device.getBleAddress())) {
                                        if (dev.getRssi() != rssi && System.currentTimeMillis() - dev.getRssiUpdateTime() > 1000) {
                                            dev.setRssiUpdateTime(System.currentTimeMillis());
                                            dev.setRssi(rssi);
                                            adapter.notifyItemChanged(i);
                                        }
                                        return;
                                    }
                                }

                                // For a new device, the raw advert is parsed into a ScanRecord
                                // only on API 21 and later. The device is then added, the whole
                                // list is refreshed, and the list replaces the light and prompt.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                                }
                                device.setRssi(rssi);
                                bleRssiDevices.add(device);
                                adapter.notifyDataSetChanged();
                                bleDeviceListContainer.setVisibility(View.VISIBLE);
                                statusImageview.setVisibility(View.GONE);
                                blescan_prompt2.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // Same add-or-update steps for an empty history.
                        synchronized (ble.getLocker()) {
                            int i, size = bleRssiDevices.size();
                            for (i = 0; i < size; i++) {
                                BleRssiDevice dev = bleRssiDevices.get(i);
                                if (TextUtils.equals(dev.getBleAddress(), device.getBleAddress())) {
                                    if (dev.getRssi() != rssi && System.currentTimeMillis() - dev.getRssiUpdateTime() > 1000) {
                                        dev.setRssiUpdateTime(System.currentTimeMillis());
                                        dev.setRssi(rssi);
                                        adapter.notifyItemChanged(i);
                                    }
                                    return;
                                }
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                            }
                            device.setRssi(rssi);
                            bleRssiDevices.add(device);
                            adapter.notifyDataSetChanged();
                            bleDeviceListContainer.setVisibility(View.VISIBLE);
                            statusImageview.setVisibility(View.GONE);
                            blescan_prompt2.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Same add-or-update steps when there is no history list at all.
                    synchronized (ble.getLocker()) {
                        int i, size = bleRssiDevices.size();
                        for (i = 0; i < size; i++) {
                            BleRssiDevice dev = bleRssiDevices.get(i);
                            if (TextUtils.equals(dev.getBleAddress(), device.getBleAddress())) {
                                if (dev.getRssi() != rssi && System.currentTimeMillis() - dev.getRssiUpdateTime() > 1000) {
                                    dev.setRssiUpdateTime(System.currentTimeMillis());
                                    dev.setRssi(rssi);
                                    adapter.notifyItemChanged(i);
                                }
                                return;
                            }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                        }
                        device.setRssi(rssi);
                        bleRssiDevices.add(device);
                        adapter.notifyDataSetChanged();
                        bleDeviceListContainer.setVisibility(View.VISIBLE);
                        statusImageview.setVisibility(View.GONE);
                        blescan_prompt2.setVisibility(View.GONE);
                    }

                }


			}
        }

        // onStart, onStop and onScanFailed only call the base class.
        @Override
        public void onStart() {
            super.onStart();
        }



        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private void initTipImageview() {
        mStatusLightImageView = (ImageView) findViewById(R.id.status_light_imageview);
        mStatusLightAnimation = new AnimationDrawable();
        // Loops two frames of 1500 ms each, so the light toggles every 1.5 s over a 3 s cycle.
        mStatusLightAnimation.addFrame(ContextCompat.getDrawable(this,
                R.drawable.ty_addbledevice_light), 1500);
        mStatusLightAnimation.addFrame(ContextCompat.getDrawable(this,
                R.drawable.ty_addbledevice_lighting), 1500);

        mStatusLightAnimation.setOneShot(false);

        mStatusLightImageView.setImageDrawable(mStatusLightAnimation);

        mStatusLightAnimation.start();
    }

    /**
     * getItem makes a fresh ProTypeFragment that carries its position under "index".
     * FragmentPagerAdapter calls it only when its manager holds no fragment for that position yet.
     */
    private class ShopAdapter extends FragmentPagerAdapter {

        public ShopAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ProTypeFragment fragment = new ProTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.length;
        }
    }


    private void showToolsView() {
        list = Model.toolsList;
        LinearLayout container = (LinearLayout) findViewById(R.id.tools);
        tvList = new TextView[list.length];
        views = new View[list.length];
        for (int i = 0; i < list.length; i++) {
            View view = inflater.inflate(R.layout.item_list_layout, null);
            // Each row's view id is its index, so the click listener passes v.getId() straight to
            // the pager as the page number.
            view.setId(i);
            view.setOnClickListener(toolsItemListener);
            TextView v = (TextView) view.findViewById(R.id.text);
            v.setText(list[i]);
            container.addView(view);
            tvList[i] = v;
            views[i] = view;
        }
        // Highlights the first label to match the pager's starting page.
        changeTextColor(0);
    }

    private void initPager() {
        viewpager = (ViewPager) findViewById(R.id.goods_pager);
        viewpager.setAdapter(shopAdapter);
        viewpager.setOnPageChangeListener(onPageChangeListener);
    }


    private View.OnClickListener toolsItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(v.getId());
        }
    };

    @Override
    protected void setDisplayHomeAsUpEnabled() {
        setDisplayHomeAsUpEnabled(R.drawable.tysmart_back, null);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            // Moves the pager only if it is not already on the index, so the call does not repeat
            // itself.
            if (viewpager.getCurrentItem() != index)
                viewpager.setCurrentItem(index);
            if (currentItem != index) {
                changeTextColor(index);
                changeTextLocation(index);
            }
            currentItem = index;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Sets every other label to a transparent background (0 alpha) and black text, then gives the
     * chosen one a white background and the highlight text color. The position must lie within
     * tvList.
     */
    private void changeTextColor(int position) {
        for (int i = 0; i < tvList.length; i++) {
            if (i != position) {
                tvList[i].setBackgroundColor(0x0000000);
                tvList[i].setTextColor(0xff000000);
            }
        }
        tvList[position].setBackgroundColor(0xffffffff);
        tvList[position].setTextColor(0xffff5d5e);
    }

    /**
     * Scrolls to the row's top offset inside its parent; for example, if every row is 120 px tall,
     * index 3 has top 360 and the column scrolls to y = 360.
     */
    private void changeTextLocation(int index) {
        int top = views[index].getTop();
        scrollView.smoothScrollTo(0, top);
    }

}
