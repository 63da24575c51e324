/*
 * Connects the app to a BLE device through the BleSDK singleton and a BluetoothView dialog. The
 * constructor configures and initializes the SDK. ShowBleDialog builds the dialog on first use,
 * shows it and registers the SDK listeners; showing the dialog reports a search-button event,
 * which starts a scan. Each discovered device goes through showBlueDevice, which drops MACs
 * already listed in lstDevicesMAC and hands a row map to the dialog. A row click comes back
 * through onBlueAddress and calls Connect, and device-state events report connect and disconnect
 * to the OnBleUICallback.
 */
package com.norribex.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.Toast;

import com.bluetooth.ble.jni.BLEDiscoveryCallback;
import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.ble.jni.BlueToothState;
import com.bluetooth.ble.jni.BlueToothStateCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BLEConnectUI2 {

    private boolean autoSelectMeter; // 是否启用选择同时选中仪器

    protected String blueName = null;
    protected String blueMac = null;
    /**
     * MACs already shown in the dialog, used to drop repeated discovery events for the same
     * device; its size after each add becomes the new row's alias, and it is emptied on dismiss
     * and whenever the dialog clears its rows.
     */
    protected List<String> lstDevicesMAC = new ArrayList<String>();
    protected BluetoothView bluetoothview;
    private Context context;
    private BleSDK blesdk;

    protected OnBleUICallback uilistener;
    protected int blueColor = Color.rgb(2, 211, 249);//color#02d3f9

    /**
     * Auto-connect to the last device is switched off before InitBLE, so connections in this class
     * start through Connect, from a row click or connectBlueDevice.
     */
    public BLEConnectUI2(Context context) {
        this.context = context;
        blesdk = BleSDK.getInstance();
        blesdk.setAutoConnectLastDevice(false);
        blesdk.InitBLE(context);
        blesdk.setDeubginfo(false);
    }

    public BluetoothView getBluetoothView() {
        return bluetoothview;
    }

    public boolean isShowing() {
        if (bluetoothview == null)
            return false;
         else
            return bluetoothview.isShowing();
    }

    public void shutdown() {
        if (blesdk != null) {
            blesdk.shutdown();
        }
    }

    /**
     * Only the SDK's last device is checked: it counts as connected in CONNECTED or INITIALIZED,
     * while any other state, or no last device at all, gives false.
     */
    public boolean isConnect() {
        if (blesdk.getLastBleDevice() == null) {
            return false;
        }
        BleDeviceState state = blesdk.getDeviceState(blesdk.getLastBleDevice());
        if (state == BleDeviceState.INITIALIZED || state == BleDeviceState.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    public void setAutoMeter(boolean auto) {
        autoSelectMeter = auto;
    }

    public void connectBlueDevice(BleDevice device) {
        if (blesdk != null) {
            blesdk.Connect(device);
        }
    }

    public BleSDK getBleSdk() {
        return blesdk;
    }

    public String getSelectBleName() {
        return blueName;
    }

    // 初始化
    private void initBle() {
        if (blesdk != null) {
            blesdk.InitBLE(context);
        }
    }

    /**
     * Show Bluetooth View
     **/
    public void ShowBleDialog() {
        // The dialog is built once and reused; show(true) clears old rows and reports a
        // search-button event, whose handler in initBlueView calls startScan.
        if (bluetoothview == null)
            initBlueView();

        bluetoothview.show(true);

        if (blesdk != null) {
            // 添加扫描监听回调（扫描设备返回的数据），返回设备名称等
            blesdk.setListenerDiscovery(new BLEDiscoveryCallback() {

                @Override
                public void onEvent(BleDevice device) {
                    // Devices without a native name are skipped; the rest go to showBlueDevice,
                    // which filters out MACs it has already listed.
                    if (device != null && device.getName_native() != null) {
                        showBlueDevice(device, device.getNative().getName(), device.getMacAddress());
                    }
                }
            });

            // 蓝牙设备状态回调
            blesdk.setListener_BlueToothState(new BlueToothStateCallback() {

                @Override
                public void onEvent(BlueToothState state) {
                }

            });

            // 添加蓝牙设备状态回调
            blesdk.setListenerDeviceState(new DeviceStateCallback() {

                @Override
                public void onEvent(BleDevice device, BleDeviceState state) {
                    // INITIALIZED, not CONNECTED, counts as ready. The owner gets both the dismiss
                    // and connect signals, and the dialog is hidden rather than dismissed, so the
                    // dismiss listener and its clearing of the MAC list do not run here.
                    switch (state) {
                        case INITIALIZED:
                            if (uilistener != null) {
                                uilistener.onBluesDissView(true);
                                uilistener.onBlueConn(true);
                            }
                            hideBleDialog();
                            break;
                        case DISCONNECTED:
                            if (uilistener != null) {
                                uilistener.onBlueConn(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void hideBleDialog() {
        if (bluetoothview != null)
            bluetoothview.hide();
    }

    public void dimissBleDialog() {
        if (bluetoothview != null)
            bluetoothview.dismiss();
    }

    /**
     * Routes the dialog's events back to this class: dismissal empties the MAC list, the search
     * button starts a scan, and a row click stores the chosen name and MAC and connects.
     */
    private void initBlueView() {
        bluetoothview = new BluetoothView(context, R.style.blue_Dialog_styless);
        bluetoothview.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (lstDevicesMAC != null) {
                    lstDevicesMAC.clear();
                }
                if (uilistener != null) {
                    uilistener.onBluesDissView(true);
                }
            }
        });
        bluetoothview.setOnBluetoothUICallback(new BluetoothView.OnBluetoothUICallback() {

            @Override
            public void onUIView(BluetoothUI sender, Rect viewrect) {
                switch (sender) {
                    case searchbutton:
                        blesdk.startScan();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBlueAddress(BleDevice device, String name, String address) {
                // A row needs a name and a non-empty address. An exception from Connect is printed
                // and swallowed, leaving blueName and blueMac set to the chosen device.
                if (name != null && address != null && address.length() > 0) {
                    try {
                        blueName = name;
                        blueMac = address;
                        blesdk.Connect(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBlueDissView(boolean bo) {
            }

            @Override
            public void clearLstDevicesMAC() {
                if (lstDevicesMAC != null) {
                    lstDevicesMAC.clear();
                }
            }
        });
    }

    /**
     * BLE Data Send
     **/
    public void bleSendData(byte[] bytes) {
        if (blesdk != null) {
            blesdk.write(bytes);
        }
    }

    /**
     * A row is added only for a MAC not yet listed and a non-empty name. The alias is the list
     * size after adding, so the first device shows "1" and the second "2". When no dialog exists,
     * collected MACs are discarded instead.
     */
    protected void showBlueDevice(BleDevice device, String name, String address) {
        if (bluetoothview != null) {
            if (!lstDevicesMAC.contains(address) && name != null && !name.equals("")) {
                lstDevicesMAC.add(address);
                Map<String, Object> map = buildDeviceRow(device, name, address, lstDevicesMAC.size());
                bluetoothview.addBleDevice(map);
            }
        } else {
            if (lstDevicesMAC != null && lstDevicesMAC.size() > 0) { // 软件没有调用展示窗口时清空数据
                lstDevicesMAC.clear();
            }
        }
    }

    public void showToast(CharSequence str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    public void showToast(int resID) {
        Toast.makeText(context, resID, Toast.LENGTH_LONG).show();
    }

    public void setOnBleUICallback(OnBleUICallback listener) {
        uilistener = listener;
    }

    public void setTitleState(int state) {
        if (bluetoothview != null) bluetoothview.setTitleState(state);
    }

    // 新增设备
    private Map<String, Object> buildDeviceRow(BleDevice device, String name,
                                              String mac, int alias) {
        // Builds the row the dialog reads. SimpleAdapter shows alias and content, a row click
        // reads name, mac and device, and addBleDevice orders rows by state; state is always "1"
        // here, so rows are appended in discovery order.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("device", device);
        map.put("alias", "" + alias);//alias
        map.put("content", " " + name);
        map.put("state", "1");
        map.put("mac", mac);//备用搜索MAC
        return map;
    }

    /**
     * onBluesDissView(true) is sent both when the dialog is dismissed and when a device reaches
     * INITIALIZED.
     */
    public interface OnBleUICallback {
        void onBlueConn(boolean connected);//true 连接成功，Fasle 连接断开
        void onBluesDissView(boolean dismissed);//when on Dismiss
    }
}
