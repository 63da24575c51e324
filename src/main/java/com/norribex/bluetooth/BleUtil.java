package com.norribex.bluetooth;

/**
 * Byte helpers for Bluetooth payloads.
 */
public class BleUtil {

    /**
     * Upper-case hex of the bytes, two digits each ({0x0A, (byte) 0xFF} gives "0AFF"); null for
     * null or empty input.
     */
    public static String dec_hex(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
