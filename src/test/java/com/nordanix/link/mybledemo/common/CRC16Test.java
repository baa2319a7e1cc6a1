/*
 * Unit tests of CRC16 on Modbus-style frames: getSendBuf turns a hex string into bytes and appends
 * the checksum low byte first, and getCRCBuf gives two checksum bytes that match a reply's last
 * two only while the rest of the reply is unchanged.
 */
package com.nordanix.link.mybledemo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CRC16Test {

    /**
     * Casts each int to byte so values written as 0x80 to 0xFF, such as 0xC5, fit.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void getSendBufAppendsCrcLowByteFirst() {
        assertArrayEquals(bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x1E, 0xC5, 0xC2),
                CRC16.getSendBuf("01030000001E"));
        // lower-case hex, as the slave address field produces it
        assertArrayEquals(bytes(0x01, 0x06, 0x00, 0x12, 0x00, 0x01, 0xE8, 0x0F),
                CRC16.getSendBuf("010600120001"));
        // Hex digits are read without regard to case.
        assertArrayEquals(CRC16.getSendBuf("0103000a0001"), CRC16.getSendBuf("0103000A0001"));
    }

    @Test
    public void getCRCBufChecksReplyFrames() {
        CRC16 crc = new CRC16();
        byte[] reply = CRC16.getSendBuf("010302" + "04D2");
        byte[] buf = crc.getCRCBuf(reply);
        assertEquals(reply[reply.length - 2], buf[0]);
        assertEquals(reply[reply.length - 1], buf[1]);

        byte[] corrupted = reply.clone();
        // Flipping the lowest bit of byte 4, the data byte 0xD2, must change the computed CRC.
        corrupted[4] ^= 0x01;
        assertFalse(Arrays.equals(Arrays.copyOfRange(corrupted, corrupted.length - 2, corrupted.length),
                crc.getCRCBuf(corrupted)));
    }

    @Test
    public void getCRCBufOnOneByteFrameDoesNotThrow() {
        // A frame too short to hold a CRC still gives two bytes.
        assertEquals(2, new CRC16().getCRCBuf(bytes(0x01)).length);
    }
}
