/*
 * Stand-in for the Android-BLE library's BleStatusCallback: Bluetooth turned on or off.
 */
package cn.com.heaton.blelibrary.ble.callback;

public interface BleStatusCallback {

    void onBluetoothStatusChanged(boolean isOn);
}
