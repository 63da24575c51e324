/*
 * Reassembles frames from a byte stream. AddBytes appends each chunk to the leftover buffer, scans
 * it for complete frames and passes each one to the callback. An unfinished tail waits for the
 * next chunk, and synchronized AddBytes guards the buffer.
 */
package com.norribex.ble;

import java.util.Arrays;

/**
 * Joins Bluetooth notification chunks into whole environment-meter frames (AA LEN CMD DATA... SUM,
 * see com.norribex.DT90ALL.MeterDataClass). Bytes before a start byte, a start byte with a length
 * over 64 and frames whose sum does not match are skipped.
 */
public class DT90AllBLE_Unit {

    public interface BluetoothDataCallback {
        void onChangeBytes(byte[] bytes);
    }

    private static DT90AllBLE_Unit instance;
    private BluetoothDataCallback callback;
    private byte[] buf = new byte[0];

    public static synchronized DT90AllBLE_Unit getInstance() {
        if (instance == null) {
            instance = new DT90AllBLE_Unit();
        }
        return instance;
    }

    public void setBluetoothDataCallback(BluetoothDataCallback callback) {
        this.callback = callback;
    }

    public synchronized void AddBytes(byte[] chunk) {
        byte[] all = Arrays.copyOf(buf, buf.length + chunk.length);
        System.arraycopy(chunk, 0, all, buf.length, chunk.length);
        int p = 0;
        while (p < all.length) {
            if ((all[p] & 0xFF) != 0xAA) {
                p++;
                continue;
            }
            if (all.length - p < 2) {
                break;
            }
            // The whole frame length is LEN + 3, so the range 4 to 67 allows LEN values of 1 to
            // 64.
            int len = (all[p + 1] & 0xFF) + 3;
            if (len < 4 || len > 67) {
                p++;
                continue;
            }
            if (all.length - p < len) {
                break;
            }
            int sum = 0;
            // Sums LEN, CMD and DATA; for example, AA 01 01 02 gives 1 + 1 = 2, which matches SUM.
            for (int i = p + 1; i < p + len - 1; i++) {
                sum += all[i];
            }
            if ((byte) sum != all[p + len - 1]) {
                // Advancing by one byte only means a real start byte inside the rejected bytes can
                // still begin the next frame.
                p++;
                continue;
            }
            byte[] frame = Arrays.copyOfRange(all, p, p + len);
            p += len;
            if (callback != null) {
                callback.onChangeBytes(frame);
            }
        }
        // Keeps the bytes from p on, so an incomplete frame or a lone start byte waits for more
        // data.
        buf = Arrays.copyOfRange(all, p, all.length);
    }
}
