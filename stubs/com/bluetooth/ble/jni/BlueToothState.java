// Stands in for com.bluetooth.ble.jni.BlueToothState of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.ble.jni;

/** State of the phone's Bluetooth adapter. */
public enum BlueToothState {
    ON, OFF
}
