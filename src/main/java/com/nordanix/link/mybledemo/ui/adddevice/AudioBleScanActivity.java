/*
 * Scans for BLE adapters as soon as the views are set up and lists them in a RecyclerView backed
 * by bleRssiDevices. Every scan result passes through scanCallback, which keeps only devices with
 * the fixed adapter name and, when the history is non-empty, only those whose address is not in
 * BluetoothHelper's history list. A new address is appended with its RSSI and parsed scan record,
 * and the empty-state image and prompt are hidden; a listed address only has its RSSI refreshed.
 * The scan is stopped in onDestroy.
 */
package com.nordanix.link.mybledemo.ui.adddevice;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.nordanix.link.mybledemo.BleRssiDevice;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.adapter.ScanAudiobleAdapter;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.BaseActivity;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;
import com.nordanix.link.mybledemo.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描添加适配器设备页面
 */
public class AudioBleScanActivity extends BaseActivity {

    /**
     * Library instance fetched at field initialisation; its getLocker object guards the
     * find-or-add steps on the device list.
     */
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    /**
     * The same list object the adapter renders, so it is changed in place and the adapter is then
     * notified, never replaced.
     */
    private List<BleRssiDevice> bleRssiDevices;
    private ScanAudiobleAdapter adapter;

    private ImageView statusImageview;
    private RecyclerView bleDeviceListContainer;
    private TextView blescan_prompt2;

    /**
     * Lists only devices named NordanixXW whose address is not in the history, each address at most
     * once.
     */
    private BleScanCallback<BleRssiDevice> scanCallback=new BleScanCallback<BleRssiDevice>() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // The history is fetched anew for every scan result, so an address that enters the
            // history is hidden from results received after that.
            List<HistoryBluetoothDevice> list = BluetoothHelper.getInstance().getHistoryBtDeviceList();
            //过滤掉非蓝牙适配器名称，名称为 NordanixXW 的才为适配器
            if (TextUtils.equals(device.getBleName(), "NordanixXW")) {
                // A null history and an empty one both reach branches that list every device with
                // the name, with no address check.
                if (list != null) {
                    BleLog.e("蓝牙适配器同步设备获取的设备名称",""+list.size());
                    /**
                     * 过滤出历史设备列表外的新设备
                     */
                    boolean flag = true;
                    if (list.size() > 0) {
                        for (HistoryBluetoothDevice b : list) {
                            // The match is by address, not by name, because every adapter shares
                            // the name NordanixXW.
                            if (TextUtils.equals(device.getBleAddress(), b.getmBleAddress())) {
                                flag = false;
                            }
                        }
                        if (flag == true) {
                            // Holding the library locker keeps the search and the append below
                            // together, so two results for one address cannot both be appended
                            // while both hold it.
                            synchronized (ble.getLocker()) {
                                for (int i = 0; i < bleRssiDevices.size(); i++) {
                                    BleRssiDevice d = bleRssiDevices.get(i);
                                    if (TextUtils.equals(d.getBleAddress(), device.getBleAddress())) {
                                        // RSSI refreshes are throttled: a changed reading is
                                        // stored only when more than 1000 ms have passed since the
                                        // last stored one, e.g. with the last update at t=0 a
                                        // reading at t=600 ms is dropped and one at t=1200 ms
                                        // replaces it.
                                        if (d.getRssi() != rssi && System.currentTimeMillis() - d.getRssiUpdateTime() > 1000) {
                                            d.setRssiUpdateTime(System.currentTimeMillis());
                                            d.setRssi(rssi);
                                            adapter.notifyItemChanged(i);
                                        }
                                        // Returning leaves onLeScan entirely, so an address
                                        // already listed is never appended a second time.
                                        return;
                                    }
                                }
                                // ScanRecord.parseFromBytes is used only on API 21 (Lollipop) or
                                // later; on older versions the device keeps no parsed scan record.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                                }
                                device.setRssi(rssi);
                                bleRssiDevices.add(device);
                                // A full refresh follows the append, then the list is shown and
                                // the empty-state image and prompt are hidden.
                                adapter.notifyDataSetChanged();
                                bleDeviceListContainer.setVisibility(View.VISIBLE);
                                statusImageview.setVisibility(View.GONE);
                                blescan_prompt2.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        /**
                         * 历史记录为空，名称为 NordanixXW 的设备直接加入列表，已在列表中的只更新信号强度
                         */
                        synchronized (ble.getLocker()) {
                            // Same search, throttled RSSI refresh and append as the filtered
                            // branch above, without any history check.
                            for (int i = 0; i < bleRssiDevices.size(); i++) {
                                BleRssiDevice d = bleRssiDevices.get(i);
                                if (TextUtils.equals(d.getBleAddress(), device.getBleAddress())) {
                                    if (d.getRssi() != rssi && System.currentTimeMillis() - d.getRssiUpdateTime() > 1000) {
                                        d.setRssiUpdateTime(System.currentTimeMillis());
                                        d.setRssi(rssi);
                                        adapter.notifyItemChanged(i);
                                    }
                                    return;
                                }
                            }
                            // Scan record and RSSI are set on the incoming object before it is
                            // stored, so its row shows them as soon as it is drawn.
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

                } else {
                    /**
                     * 历史记录为空，名称为 NordanixXW 的设备直接加入列表，已在列表中的只更新信号强度
                     */
                    synchronized (ble.getLocker()) {
                        // Null-history path, handled exactly like the empty-history branch.
                        for (int i = 0; i < bleRssiDevices.size(); i++) {
                            BleRssiDevice d = bleRssiDevices.get(i);
                            if (TextUtils.equals(d.getBleAddress(), device.getBleAddress())) {
                                if (d.getRssi() != rssi && System.currentTimeMillis() - d.getRssiUpdateTime() > 1000) {
                                    d.setRssiUpdateTime(System.currentTimeMillis());
                                    d.setRssi(rssi);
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

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_ble_scan);
        // The status bar is made immersive before the toolbar, back arrow and title are set up.
        ActivityUtils.setImmersiveStateBar(getWindow(), true);
        initToolbar();
        setDisplayHomeAsUpEnabled();
        setTitle(getString(R.string.home_add_device));
        initView();
    }

    private void initView() {
        statusImageview= (ImageView) findViewById(R.id.status_light_imageview);
        blescan_prompt2= (TextView) findViewById(R.id.blescan_prompt2);
        // The list and adapter must exist before startScan at the end of this method, since
        // results may arrive at once and use both.
        bleRssiDevices=new ArrayList<>();
        adapter=new ScanAudiobleAdapter(this,bleRssiDevices);
        bleDeviceListContainer= (RecyclerView) findViewById(R.id.rl_scanble_device_list_container);
        bleDeviceListContainer.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // Changes and moves animate over 300 ms, so each notifyItemChanged from an RSSI refresh
        // animates briefly.
        bleDeviceListContainer.getItemAnimator().setChangeDuration(300);
        bleDeviceListContainer.getItemAnimator().setMoveDuration(300);
        bleDeviceListContainer.setAdapter(adapter);
        // Stays hidden until onLeScan appends the first matching device.
        bleDeviceListContainer.setVisibility(View.GONE);
        ble.startScan(scanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan left running would keep feeding this finished screen's list and views.
        if (ble.isScanning()) {
            ble.stopScan();
        }
    }
}
