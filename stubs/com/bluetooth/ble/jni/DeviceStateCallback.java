// Stands in for com.bluetooth.ble.jni.DeviceStateCallback of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;

/** The link to a meter changed state; state is never null. */
public interface DeviceStateCallback {
    void onEvent(BleDevice device, BleDeviceState state);
}
