package com.norribex.bluetooth;

/**
 * Which element of the device picker (BluetoothView) raised OnBluetoothUICallback.onUIView.
 */
public enum BluetoothUI {
    searchbutton,
    listviewitem
}
