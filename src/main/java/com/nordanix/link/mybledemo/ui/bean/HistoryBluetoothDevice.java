package com.nordanix.link.mybledemo.ui.bean;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.nordanix.link.mybledemo.BleRssiDevice;

/**
 * 已保存的蓝牙设备。名称、地址与别名用 Gson 保存；在线状态与本次扫描到的设备只在内存中。
 */
public class HistoryBluetoothDevice {

    private String mBleName;
    private String mBleAddress;
    private String mBleAlias;
    /**
     * 1 when the current scan sees this address, else 0.
     */
    private transient int mState;
    private transient BleRssiDevice mBleDevice;

    public HistoryBluetoothDevice(BleDevice device) {
        mBleName = device.getBleName();
        mBleAddress = device.getBleAddress();
    }

    public String getmBleName() {
        return mBleName;
    }

    public String getmBleAddress() {
        return mBleAddress;
    }

    public String getmBleAlias() {
        return mBleAlias;
    }

    public void setBleAlias(String alias) {
        mBleAlias = alias;
    }

    public int getmState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public BleRssiDevice getmBleDevice() {
        return mBleDevice;
    }

    public void setbleDevice(BleRssiDevice device) {
        mBleDevice = device;
    }
}
