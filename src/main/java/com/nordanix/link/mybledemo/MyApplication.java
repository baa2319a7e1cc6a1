package com.nordanix.link.mybledemo;

import android.app.Application;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleFactory;

import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;

/**
 * 应用入口：在任何页面打开之前初始化蓝牙库、已保存设备帮助类与 Toast 工具。
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothHelper.init(this);
        Utils.init(this);
        // 扫描到的设备以 BleRssiDevice 交给页面，便于记录信号强度
        Ble.create(this, new BleFactory<BleRssiDevice>() {
            @Override
            public BleRssiDevice create(String name, String address) {
                return new BleRssiDevice(name, address);
            }
        });
    }
}
