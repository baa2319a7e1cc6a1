package com.nordanix.link.mybledemo.tool.bean;

import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存设备列表，以 JSON 形式存入 SharedPreferences（"history_ble_device"）。
 */
public class HistoryBtDeviceList {

    private List<HistoryBluetoothDevice> list;

    public HistoryBtDeviceList() {
    }

    public List<HistoryBluetoothDevice> getList() {
        return list;
    }

    public void setList(List<HistoryBluetoothDevice> list) {
        this.list = list;
    }

    public void addAll(List<HistoryBluetoothDevice> devices) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(devices);
    }
}
