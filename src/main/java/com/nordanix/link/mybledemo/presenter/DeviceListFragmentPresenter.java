package com.nordanix.link.mybledemo.presenter;

/**
 * 设备列表页面的 Presenter（DeviceListFragment 中预留的字段）。
 */
public class DeviceListFragmentPresenter {
}
