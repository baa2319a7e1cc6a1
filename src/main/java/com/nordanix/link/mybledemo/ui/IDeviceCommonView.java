package com.nordanix.link.mybledemo.ui;

/**
 * @description 设备公用 View Interface
 */
public interface IDeviceCommonView {

    /**
     * Sets the title shown for the current device screen.
     */
    void updateTitle(String title);
}
