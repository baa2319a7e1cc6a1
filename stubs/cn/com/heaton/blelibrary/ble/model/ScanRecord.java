/*
 * Stand-in for the Android-BLE library's ScanRecord: the advertising data split into its AD
 * structures (length, type, data); flags, local name and manufacturer data are kept.
 */
package cn.com.heaton.blelibrary.ble.model;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ScanRecord {

    private int advertiseFlags = -1;
    private String deviceName;
    private byte[] manufacturerData;

    private ScanRecord() {
    }

    public static ScanRecord parseFromBytes(byte[] bytes) {
        ScanRecord record = new ScanRecord();
        int i = 0;
        // each structure: length (type + data), type, data; a zero length ends the record
        while (i < bytes.length) {
            int length = bytes[i] & 0xff;
            if (length == 0 || i + 1 + length > bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xff;
            byte[] data = Arrays.copyOfRange(bytes, i + 2, i + 1 + length);
            if (type == 0x01 && data.length > 0) {
                record.advertiseFlags = data[0] & 0xff;
            } else if (type == 0x08 || type == 0x09) {        // shortened / complete local name
                record.deviceName = new String(data, StandardCharsets.UTF_8);
            } else if (type == 0xFF) {                        // company id (little endian) + data
                record.manufacturerData = data;
            }
            i += 1 + length;
        }
        return record;
    }

    /** The flags byte, or -1 when there was none. */
    public int getAdvertiseFlags() {
        return advertiseFlags;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }
}
