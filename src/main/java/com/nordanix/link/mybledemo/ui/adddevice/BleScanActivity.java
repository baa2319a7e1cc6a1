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
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.nordanix.link.mybledemo.BleRssiDevice;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.adapter.ScanbleAdapter;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.BaseActivity;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;
import com.nordanix.link.mybledemo.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描添加数控电源页面：只列出名称为 "Nordanix Power"、且不在已保存列表中的设备，每个地址一次。
 */
public class BleScanActivity extends BaseActivity {

    private Ble<BleRssiDevice> ble = Ble.getInstance();
    private List<BleRssiDevice> bleRssiDevices;
    private ScanbleAdapter adapter;

    private ImageView statusImageview;
    private RecyclerView bleDeviceListContainer;
    private TextView blescan_prompt2;

    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            if (!TextUtils.equals(device.getBleName(), "Nordanix Power")) {
                return;
            }
            // 已保存的设备不再列出
            List<HistoryBluetoothDevice> list = BluetoothHelper.getInstance().getHistoryBtDeviceList();
            if (list != null) {
                for (HistoryBluetoothDevice b : list) {
                    if (TextUtils.equals(device.getBleAddress(), b.getmBleAddress())) {
                        return;
                    }
                }
            }
            synchronized (ble.getLocker()) {
                for (int i = 0; i < bleRssiDevices.size(); i++) {
                    BleRssiDevice d = bleRssiDevices.get(i);
                    if (TextUtils.equals(d.getBleAddress(), device.getBleAddress())) {
                        // 同一设备的信号强度最多每秒刷新一次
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_ble_scan);
        ActivityUtils.setImmersiveStateBar(getWindow(), true);
        initToolbar();
        setDisplayHomeAsUpEnabled();
        setTitle(getString(R.string.home_add_device));
        initView();
    }

    private void initView() {
        statusImageview = (ImageView) findViewById(R.id.status_light_imageview);
        blescan_prompt2 = (TextView) findViewById(R.id.blescan_prompt2);
        bleRssiDevices = new ArrayList<>();
        adapter = new ScanbleAdapter(this, bleRssiDevices);
        bleDeviceListContainer = (RecyclerView) findViewById(R.id.rl_scanble_device_list_container);
        bleDeviceListContainer.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        bleDeviceListContainer.setAdapter(adapter);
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
