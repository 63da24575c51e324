// Stands in for com.bluetooth.ble.jni.BlueToothStateCallback of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.ble.jni;

/** The phone's Bluetooth adapter was switched on or off. */
public interface BlueToothStateCallback {
    void onEvent(BlueToothState state);
}
