/*
 * Stand-in for the Android-BLE library's BleScanCallback. All calls come on the main looper.
 */
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {

    /** One advertisement of device, with its signal strength and raw advertising bytes. */
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    public void onStop() {
    }

    public void onScanFailed(int errorCode) {
    }
}
