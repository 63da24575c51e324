// Stands in for com.bluetooth.blueble.BleDevice of the meter Bluetooth SDK (not on Maven Central):
// a scanned LE device, wrapping android.bluetooth.BluetoothDevice.
package com.bluetooth.blueble;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final String name;

    /** name: the advertised name (may be null). */
    public BleDevice(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    public String getName_native() {
        return name;
    }

    public BluetoothDevice getNative() {
        return device;
    }

    /** "AA:BB:CC:DD:EE:FF" */
    public String getMacAddress() {
        return device.getAddress();
    }

    public interface ReadWriteListener {
        void onEvent(ReadWriteEvent event);

        /** One finished write: the bytes and whether the meter took them. */
        class ReadWriteEvent {
            private final byte[] data;
            private final boolean success;

            public ReadWriteEvent(byte[] data, boolean success) {
                this.data = data;
                this.success = success;
            }

            public byte[] data() {
                return data;
            }

            public boolean wasSuccess() {
                return success;
            }
        }
    }
}
