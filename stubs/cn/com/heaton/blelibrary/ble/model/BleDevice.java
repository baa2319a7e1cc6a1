/*
 * Stand-in for the Android-BLE library's BleDevice: a device's name and address, plus the
 * connection state the library keeps in the object given to Ble.connect.
 */
package cn.com.heaton.blelibrary.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private String bleName;
    private String bleAddress;
    // transient: a saved or parcelled copy is not connected
    private transient int connectionState = DISCONNECTED;
    private ScanRecord scanRecord;

    public BleDevice(String name, String address) {
        bleName = name;
        bleAddress = address;
    }

    /** Reads what writeToParcel wrote: name and address. */
    protected BleDevice(Parcel in) {
        bleName = in.readString();
        bleAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bleName);
        dest.writeString(bleAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    public String getBleName() {
        return bleName;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /** Set by the library only. */
    public void setConnectionState(int state) {
        connectionState = state;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public boolean isConnecting() {
        return connectionState == CONNECTING;
    }

    public boolean isDisconnected() {
        return connectionState == DISCONNECTED;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
