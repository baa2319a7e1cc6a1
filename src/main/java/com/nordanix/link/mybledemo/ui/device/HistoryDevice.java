/*
 * Extends the library's BleDevice so a name-and-address entry can also carry a
 * HistoryBluetoothDevice record, left null until setDevice runs.
 */
package com.nordanix.link.mybledemo.ui.device;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;

public class HistoryDevice extends BleDevice {

    private HistoryBluetoothDevice mDevice;

    public HistoryDevice(String name, String address) {
        super(name, address);
    }

    public HistoryBluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Returns this, so it can be chained straight onto the constructor.
     */
    public HistoryDevice setDevice(HistoryBluetoothDevice device) {
        mDevice = device;
        return this;
    }

}
