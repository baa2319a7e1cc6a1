package com.nordanix.link.mybledemo;

import android.os.Parcel;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * 扫描到的设备：在 BleDevice 之外记录信号强度及其最近一次刷新时间。
 * 作为 "device" extra 在页面间传递，parcel 中带名称、地址和 rssi。
 */
public class BleRssiDevice extends BleDevice {

    private int rssi;
    private long rssiUpdateTime;

    public BleRssiDevice(String name, String address) {
        super(name, address);
    }

    protected BleRssiDevice(Parcel in) {
        super(in);
        rssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rssi);
    }

    public static final Creator<BleRssiDevice> CREATOR = new Creator<BleRssiDevice>() {
        @Override
        public BleRssiDevice createFromParcel(Parcel in) {
            return new BleRssiDevice(in);
        }

        @Override
        public BleRssiDevice[] newArray(int size) {
            return new BleRssiDevice[size];
        }
    };

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getRssiUpdateTime() {
        return rssiUpdateTime;
    }

    public void setRssiUpdateTime(long rssiUpdateTime) {
        this.rssiUpdateTime = rssiUpdateTime;
    }
}
