package com.norribex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleDevice;

/**
 * Connects a meter known only by its MAC address through the shared BleSDK.
 */
public class BleLibClass {

    public void connectDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            BleSDK.getInstance().Connect(new BleDevice(device, device.getName()));
        }
    }
}
