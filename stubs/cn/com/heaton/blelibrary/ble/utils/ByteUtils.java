/*
 * Stand-in for the Android-BLE library's ByteUtils: hex text to bytes and back.
 */
package cn.com.heaton.blelibrary.ble.utils;

public class ByteUtils {

    /** "01 03 0a" or "01030A" -> {0x01, 0x03, 0x0A}; spaces are skipped, a last odd digit is dropped. */
    public static byte[] hexStr2Bytes(String hex) {
        String s = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** {0x01, 0xAB} -> "01AB" (upper case, no separators). */
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
