/*
 * Stand-in for the Android-BLE library's BleConnectCallback. All calls come on the main looper;
 * the device is the object given to connect, and its state is already updated.
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

public abstract class BleConnectCallback<T> {

    public abstract void onConnectionChanged(T device);

    public void onConnectFailed(T device, int errorCode) {
    }

    public void onConnectCancel(T device) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }

    /** Connected and services discovered: writes and notifications can be used. */
    public void onReady(T device) {
    }
}
