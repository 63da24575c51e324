// Stands in for com.bluetooth.blueble.ReadWriteListener of the meter Bluetooth SDK (not on Maven Central).
package com.bluetooth.blueble;

/** Told of each write to the meter once the write has gone out. */
public interface ReadWriteListener extends BleDevice.ReadWriteListener {
}
