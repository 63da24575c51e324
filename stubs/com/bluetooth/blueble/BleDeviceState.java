// Stands in for com.bluetooth.blueble.BleDeviceState of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.blueble;

/**
 * CONNECTING: link requested; CONNECTED: link up; INITIALIZED: services found and notifications
 * switched on, ready for data; DISCONNECTED: no link.
 */
public enum BleDeviceState {
    CONNECTING, CONNECTED, INITIALIZED, DISCONNECTED
}
