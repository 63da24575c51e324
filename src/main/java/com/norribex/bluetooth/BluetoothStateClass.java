package com.norribex.bluetooth;

/**
 * Link state handed to HomeActivity.bleState.
 */
public enum BluetoothStateClass {
    Disconnect,
    Connected
}
