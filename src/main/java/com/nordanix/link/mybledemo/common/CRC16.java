package com.nordanix.link.mybledemo.common;

/**
 * Modbus RTU 校验：CRC-16/MODBUS（初值 0xFFFF，反射多项式 0xA001），帧尾先低字节后高字节。
 * 例：01 03 00 00 00 1E 的 CRC 为 C5 C2。
 */
public class CRC16 {

    public CRC16() {
    }

    /** 十六进制字符串（大小写均可，两位一字节）转成字节并在末尾加上 CRC 低、高字节。 */
    public static byte[] getSendBuf(String hex) {
        int n = hex.length() / 2;
        byte[] buf = new byte[n + 2];
        for (int i = 0; i < n; i++) {
            buf[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        int crc = crc16(buf, n);
        buf[n] = (byte) crc;
        buf[n + 1] = (byte) (crc >> 8);
        return buf;
    }

    /** 除最后两个字节外的 CRC，{低字节, 高字节}；不足两个字节的帧按空数据计算。 */
    public byte[] getCRCBuf(byte[] frame) {
        int crc = crc16(frame, Math.max(frame.length - 2, 0));
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
