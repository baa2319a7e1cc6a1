/*
 * Stand-in for the Android-BLE library's device factory: makes the device objects a scan hands
 * out, so the app gets its own BleDevice subclass.
 */
package cn.com.heaton.blelibrary.ble;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public interface BleFactory<T extends BleDevice> {

    T create(String name, String address);
}
