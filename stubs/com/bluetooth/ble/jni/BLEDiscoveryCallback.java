// Stands in for com.bluetooth.ble.jni.BLEDiscoveryCallback of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;

/** One device seen by a scan (the same device may be reported many times). */
public interface BLEDiscoveryCallback {
    void onEvent(BleDevice device);
}
