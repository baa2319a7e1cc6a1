/*
 * Plain stand-in for the radio's peripherals (there is no BLE device here): each one is listed in
 * standin-devices.properties and is only a Modbus RTU register bank behind the write
 * characteristic. It answers 0x03 (read holding registers), 0x06 (write single register) and
 * 0x10 (write multiple registers) addressed to its slave address with a good CRC-16/MODBUS;
 * anything else gets no reply. No device logic beyond the registers.
 */
package cn.com.heaton.blelibrary.ble;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class StandinPeripheral {

    final String name;
    final String address;
    final int slave;
    final int rssi;
    private final int[] registers = new int[256];

    private StandinPeripheral(String name, String address, int slave, int rssi) {
        this.name = name;
        this.address = address;
        this.slave = slave;
        this.rssi = rssi;
    }

    /** Reads the peripherals from standin-devices.properties (next to this class). */
    static List<StandinPeripheral> load() {
        Properties p = new Properties();
        try (InputStream in = StandinPeripheral.class.getResourceAsStream("standin-devices.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("standin-devices.properties", e);
        }
        List<StandinPeripheral> list = new ArrayList<>();
        for (String id : p.getProperty("devices").split(",")) {
            id = id.trim();
            StandinPeripheral d = new StandinPeripheral(p.getProperty(id + ".name"),
                    p.getProperty(id + ".address"),
                    Integer.decode(p.getProperty(id + ".slave")),
                    Integer.decode(p.getProperty(id + ".rssi")));
            // <id>.registers.<start>=v0,v1,... fills registers from start on
            String prefix = id + ".registers.";
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    int start = Integer.decode(key.substring(prefix.length()));
                    String[] values = p.getProperty(key).split(",");
                    for (int i = 0; i < values.length; i++) {
                        d.registers[start + i] = Integer.decode(values[i].trim()) & 0xffff;
                    }
                }
            }
            list.add(d);
        }
        return list;
    }

    /** Handles one request frame; returns the reply frame, or null for no reply. */
    byte[] handle(byte[] frame) {
        int n = frame.length;
        if (n < 8 || (frame[0] & 0xff) != slave) {
            return null;
        }
        int crc = crc16(frame, n - 2);
        if ((frame[n - 2] & 0xff) != (crc & 0xff) || (frame[n - 1] & 0xff) != (crc >> 8)) {
            return null;
        }
        int function = frame[1] & 0xff;
        int start = word(frame, 2);
        int count = word(frame, 4);
        if (function == 0x03 && n == 8) {
            if (count < 1 || count > 125 || start + count > registers.length) {
                return null;
            }
            byte[] reply = new byte[5 + 2 * count];
            reply[0] = (byte) slave;
            reply[1] = 0x03;
            reply[2] = (byte) (2 * count);
            for (int i = 0; i < count; i++) {
                reply[3 + 2 * i] = (byte) (registers[start + i] >> 8);
                reply[4 + 2 * i] = (byte) registers[start + i];
            }
            return withCrc(reply);
        }
        if (function == 0x06 && n == 8) {
            if (start >= registers.length) {
                return null;
            }
            registers[start] = count;       // bytes 4-5 are the value here
            return frame.clone();
        }
        if (function == 0x10 && n >= 9) {
            int byteCount = frame[6] & 0xff;
            if (count < 1 || byteCount != 2 * count || n != 9 + byteCount
                    || start + count > registers.length) {
                return null;
            }
            for (int i = 0; i < count; i++) {
                registers[start + i] = word(frame, 7 + 2 * i);
            }
            byte[] reply = new byte[8];
            System.arraycopy(frame, 0, reply, 0, 6);
            return withCrc(reply);
        }
        return null;
    }

    private static int word(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    /** Fills the last two bytes with the CRC of the rest, low byte first. */
    private static byte[] withCrc(byte[] frame) {
        int crc = crc16(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16/MODBUS of the first len bytes: init 0xFFFF, reflected polynomial 0xA001. */
    private static int crc16(byte[] data, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xa001 : crc >> 1;
            }
        }
        return crc;
    }
}
