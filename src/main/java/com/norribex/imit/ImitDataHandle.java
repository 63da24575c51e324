package com.norribex.imit;

import java.util.Arrays;

/**
 * Cuts whole frames out of the notification stream (frame format: see ImitMeterData). A
 * notification may hold part of a frame or several frames. Bytes before a start byte, and a
 * start byte whose frame fails the checksum, are dropped.
 */
public class ImitDataHandle {

    private static final int START = 0xAA;

    private static ImitDataHandle instance;

    private byte[] buffer = new byte[0];
    private ImitDataCallback callback;

    public static synchronized ImitDataHandle getInstance() {
        if (instance == null) {
            instance = new ImitDataHandle();
        }
        return instance;
    }

    public void setOnBluetoothDataCallback(ImitDataCallback callback) {
        this.callback = callback;
    }

    public synchronized void AddBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        byte[] joined = Arrays.copyOf(buffer, buffer.length + bytes.length);
        System.arraycopy(bytes, 0, joined, buffer.length, bytes.length);
        buffer = joined;
        int pos = 0;
        while (true) {
            while (pos < buffer.length && (buffer[pos] & 0xFF) != START) {
                pos++;
            }
            if (buffer.length - pos < 2) {
                break;
            }
            int n = buffer[pos + 1] & 0xFF;
            if (buffer.length - pos < n + 3) {
                break;
            }
            int xor = 0;
            for (int i = 0; i < n; i++) {
                xor ^= buffer[pos + 2 + i];
            }
            if ((xor & 0xFF) != (buffer[pos + 2 + n] & 0xFF)) {
                pos++;
                continue;
            }
            byte[] frame = Arrays.copyOfRange(buffer, pos, pos + n + 3);
            pos += n + 3;
            if (callback != null) {
                callback.onCompleteBytes(frame);
            }
        }
        buffer = Arrays.copyOfRange(buffer, pos, buffer.length);
    }

    public interface ImitDataCallback {
        void onCompleteBytes(byte[] datas);
    }
}
