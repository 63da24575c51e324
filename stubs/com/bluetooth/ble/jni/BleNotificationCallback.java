// Stands in for com.bluetooth.ble.jni.BleNotificationCallback of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;

/** Bytes notified by the meter, as received (never null). */
public interface BleNotificationCallback {
    void onEvent(BleDevice device, byte[] value);
}
