// Stands in for com.bluetooth.ble.jni.BleSDK, the facade of the meter Bluetooth SDK (not on Maven
// Central). A plain version over android.bluetooth: LE scan, one GATT link to the last device,
// notifications of the characteristic that notifies, writes to the one that is written.
package com.bluetooth.ble.jni;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.bluetooth.blueble.ReadWriteListener;

import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

/**
 * One shared instance. Each kind of listener has one slot; every setListener... replaces the last.
 * Every event is posted once to the main thread and goes to the listener set when it runs.
 */
public class BleSDK {
    private static final String TAG = "BleSDK";
    private static final long SCAN_MS = 10000;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleSDK instance;

    private Context app;
    private Handler main;
    private boolean autoConnect;
    private boolean debug;
    private BroadcastReceiver adapterReceiver;

    private BLEDiscoveryCallback discovery;
    private BlueToothStateCallback adapterState;
    private DeviceStateCallback deviceState;
    private BleNotificationCallback notification;
    private ReadWriteListener readWrite;

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private volatile BleDevice last;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic writeChar;
    private volatile BleDeviceState state = BleDeviceState.DISCONNECTED;
    private final ArrayDeque<byte[]> writes = new ArrayDeque<byte[]>();
    private boolean writing;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public static synchronized BleSDK getInstance() {
        if (instance == null) {
            instance = new BleSDK();
        }
        return instance;
    }

    public void setAutoConnectLastDevice(boolean auto) {
        autoConnect = auto;
    }

    public void setDeubginfo(boolean on) {
        debug = on;
    }

    /** May be called again from every screen: keeps the link; a new application starts afresh. */
    public void InitBLE(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != app) {
            app = appContext;
            main = new Handler(Looper.getMainLooper());
            last = null;
            gatt = null;
            writeChar = null;
            state = BleDeviceState.DISCONNECTED;
            scanner = null;
            scanCallback = null;
            adapterReceiver = null;
        }
        if (adapterReceiver == null) {
            adapterReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    int s = i.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (s == BluetoothAdapter.STATE_ON || s == BluetoothAdapter.STATE_OFF) {
                        final BlueToothState bs = s == BluetoothAdapter.STATE_ON ? BlueToothState.ON : BlueToothState.OFF;
                        if (bs == BlueToothState.OFF) {
                            dropLink();
                        }
                        main.post(() -> {
                            if (adapterState != null) adapterState.onEvent(bs);
                        });
                    }
                }
            };
            app.registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /** Stops scanning, drops the link and the adapter watch; InitBLE works again afterwards. */
    public void shutdown() {
        stopScan();
        dropLink();
        if (adapterReceiver != null) {
            app.unregisterReceiver(adapterReceiver);
            adapterReceiver = null;
        }
    }

    public void setListenerDiscovery(BLEDiscoveryCallback cb) {
        discovery = cb;
    }

    public void setListener_BlueToothState(BlueToothStateCallback cb) {
        adapterState = cb;
    }

    public void setListenerDeviceState(DeviceStateCallback cb) {
        deviceState = cb;
    }

    public void setListener_Notification(BleNotificationCallback cb) {
        notification = cb;
    }

    public void setListenerReadWriteCallback(ReadWriteListener cb) {
        readWrite = cb;
    }

    /** The device last handed to Connect; stays after a disconnect. */
    public BleDevice getLastBleDevice() {
        return last;
    }

    public BleDeviceState getDeviceState(BleDevice device) {
        if (device == null || last == null || !device.getMacAddress().equals(last.getMacAddress())) {
            return BleDeviceState.DISCONNECTED;
        }
        return state;
    }

    /** Scans for SCAN_MS (a new call starts over); every result is reported, seen or not. */
    public void startScan() {
        BluetoothManager m = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter a = m == null ? null : m.getAdapter();
        BluetoothLeScanner s = a == null ? null : a.getBluetoothLeScanner();
        if (s == null) {
            return;
        }
        stopScan();
        scanner = s;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                found(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult r : results) {
                    found(r);
                }
            }
        };
        s.startScan(scanCallback);
        main.postDelayed(scanTimeout, SCAN_MS);
    }

    private void stopScan() {
        if (main != null) {
            main.removeCallbacks(scanTimeout);
        }
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
        scanCallback = null;
    }

    private void found(ScanResult r) {
        BluetoothDevice d = r.getDevice();
        String name = r.getScanRecord() != null ? r.getScanRecord().getDeviceName() : null;
        final BleDevice device = new BleDevice(d, name != null ? name : d.getName());
        main.post(() -> {
            if (discovery != null) discovery.onEvent(device);
        });
    }

    /** Connects to device (which becomes the last device); any other link is dropped first. */
    public void Connect(BleDevice device) {
        if (device == null || app == null) {
            return;
        }
        stopScan();
        BluetoothGatt old = gatt;
        gatt = null;
        if (old != null) {
            old.disconnect();
            old.close();
        }
        last = device;
        state = BleDeviceState.DISCONNECTED;
        setState(BleDeviceState.CONNECTING);
        gatt = device.getNative().connectGatt(app, autoConnect, new Link());
    }

    /** Drops the link to device; nothing happens when it is already down or not the last device. */
    public void disconnect(BleDevice device) {
        if (device != null && last != null && device.getMacAddress().equals(last.getMacAddress())) {
            dropLink();
        }
    }

    public void disconnectAll() {
        dropLink();
    }

    private void dropLink() {
        BluetoothGatt g = gatt;
        gatt = null;
        writeChar = null;
        synchronized (writes) {
            writes.clear();
            writing = false;
        }
        if (g != null) {
            g.disconnect();
            g.close();
        }
        if (last != null) {
            setState(BleDeviceState.DISCONNECTED);
        }
    }

    /** Queues bytes for the write characteristic of the connected meter; ignored without a link. */
    public void write(byte[] bytes) {
        if (bytes == null || gatt == null || writeChar == null || state != BleDeviceState.INITIALIZED) {
            return;
        }
        synchronized (writes) {
            writes.add(bytes.clone());
        }
        writeNext();
    }

    private void writeNext() {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = writeChar;
        byte[] b;
        synchronized (writes) {
            if (writing || g == null || c == null || writes.isEmpty()) {
                return;
            }
            b = writes.poll();
            writing = true;
        }
        c.setValue(b);
        c.setWriteType((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (!g.writeCharacteristic(c)) {
            synchronized (writes) {
                writing = false;
            }
        }
    }

    private void setState(final BleDeviceState s) {
        if (state == s) {
            return;
        }
        state = s;
        final BleDevice d = last;
        if (debug) {
            Log.d(TAG, d.getMacAddress() + " " + s);
        }
        main.post(() -> {
            if (deviceState != null) deviceState.onEvent(d, s);
        });
    }

    /** GATT events of one connection; events of an older connection are dropped. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setState(BleDeviceState.CONNECTED);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                dropLink();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) {
                return;
            }
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService s : g.getServices()) {
                // Generic Access (0x1800) and Generic Attribute (0x1801) are not the meter's.
                long id = s.getUuid().getMostSignificantBits() >>> 32;
                if (id == 0x1800 || id == 0x1801) {
                    continue;
                }
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    int p = c.getProperties();
                    if (notify == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notify = c;
                    }
                    if (writeChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeChar = c;
                    }
                }
            }
            BluetoothGattDescriptor ccc = null;
            if (notify != null) {
                g.setCharacteristicNotification(notify, true);
                ccc = notify.getDescriptor(CCC);
            }
            if (ccc == null) {
                setState(BleDeviceState.INITIALIZED);
                return;
            }
            ccc.setValue((notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if (!g.writeDescriptor(ccc)) {
                setState(BleDeviceState.INITIALIZED);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && CCC.equals(d.getUuid())) {
                setState(BleDeviceState.INITIALIZED);
            }
        }

        // Android 13+ calls this form; older systems call the two-argument one.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            notified(g, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            notified(g, c.getValue());
        }

        private void notified(BluetoothGatt g, byte[] value) {
            if (g != gatt) {
                return;
            }
            final byte[] v = value == null ? new byte[0] : value.clone();
            final BleDevice d = last;
            main.post(() -> {
                if (notification != null) notification.onEvent(d, v);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (g != gatt) {
                return;
            }
            final BleDevice.ReadWriteListener.ReadWriteEvent e = new BleDevice.ReadWriteListener.ReadWriteEvent(
                    c.getValue(), status == BluetoothGatt.GATT_SUCCESS);
            main.post(() -> {
                if (readWrite != null) readWrite.onEvent(e);
            });
            synchronized (writes) {
                writing = false;
            }
            writeNext();
        }
    }
}
