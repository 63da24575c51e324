/*
 * Drives the Home tab's Bluetooth connect flow end to end with Robolectric's Bluetooth shadows and
 * checks which meter screen each advertised name leads to. start enables the shadow adapter and
 * keeps the HomeActivity fragment. connect taps the connect button and hands a scan result with a
 * fresh address to every registered LE scan callback. It then taps that device's row in the
 * BluetoothView picker and plays the GATT side by offering one service and reporting a connection.
 * The tests read the BleSDK singleton's state and the started intent through assertOpened, and
 * call drop to disconnect before the next device.
 */
package com.pelvivo.supermeterbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleDeviceState;
import com.norribex.DT90ALL.EnvironmentType;
import com.norribex.bluetooth.BluetoothView;
import com.norribex.ildm.ILdmType;
import com.norribex.imit.IMitType;
import com.norribex.meter.activity.MeterEnviActivity;
import com.norribex.meter.activity.MeterILDMActivity;
import com.norribex.meter.activity.MeterIMitActivity;
import com.norribex.meter.activity.MetericttActivity;
import com.norribex.meter.activity.MeterithermoActivity;
import com.norribex.meter.activity.meterIMMActivity;
import com.norribex.multimeter.MultimeterType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Home tab → connect → a meter played by Robolectric's Bluetooth shadows → its screen. */
@RunWith(RobolectricTestRunner.class)
public class BleRoutingTest {
    /**
     * Descriptor UUID added, with write permission, to the notifying characteristic of the service
     * the fake meter offers.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private MainActivity main;
    private HomeActivity home;
    private BluetoothAdapter adapter;
    /**
     * Last octet of the next fake device address; connect pre-increments it, so the first device
     * of a test ends in 01 and each later one gets a new address.
     */
    private int mac;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before MainActivity starts, so its start-up permission
        // dialogs stay hidden and do not cover the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The Home tab is a fragment of MainActivity, and its view holds the connect button that
        // connect(String) taps.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeActivity) home = (HomeActivity) f;
        }
    }

    /** Taps connect, lets the meter advertise, taps its row and plays the GATT side up to notifications. */
    private BluetoothDevice connect(String name) {
        return connect(home.getView(), name);
    }

    private BluetoothDevice connect(View screen, String name) {
        screen.findViewById(R.id.connect_deviec_btn).performClick();
        // The address comes from the counter as two upper-case hex digits, so with mac at 0 the
        // device becomes 00:11:22:33:44:01.
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", ++mac));
        shadowOf(dev).setName(name);
        // Copies the callback list first, so the loop is not disturbed if a callback stops or
        // restarts the scan and changes the shadow's list.
        for (ScanCallback cb : new ArrayList<ScanCallback>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            // Reports the device with RSSI -60 and timestamp 0; callback type 1 is
            // ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
            cb.onScanResult(1, new ScanResult(dev, null, -60, 0L));
        }
        // Lets the posted scan result reach the picker's list before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) picker().findViewById(R.id.dialog_listview);
        // Takes the last row, where the device just reported is looked for.
        int row = list.getCount() - 1;
        View rowView = list.getAdapter().getView(row, null, list);
        // The row shows the name after one leading space; matching it proves the row belongs to
        // this device before it is tapped.
        assertEquals(" " + name, ((TextView) rowView.findViewById(R.id.dialogMac)).getText().toString());
        list.performItemClick(rowView, row, row);

        // Tapping the row opens a GATT on the shadow device, and the last one recorded is the
        // connection just made.
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // One primary service with random UUIDs, holding a notifying characteristic and a writable
        // one, is what the app can discover.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow GATT accept a request to enable notifications on that characteristic.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // After this connection report and the idle that follows, the tests expect the SDK state
        // INITIALIZED for any known name.
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        return dev;
    }

    /**
     * Searches every dialog shown so far for the BluetoothView picker and fails the test if none
     * was shown.
     */
    private BluetoothView picker() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BluetoothView) return (BluetoothView) d;
        }
        throw new AssertionError("no device picker");
    }

    /**
     * State of the device the BleSDK singleton dealt with last, which is the one connect just
     * played.
     */
    private BleDeviceState state() {
        BleSDK sdk = BleSDK.getInstance();
        return sdk.getDeviceState(sdk.getLastBleDevice());
    }

    /**
     * Disconnects the last device and idles, so the app has handled the loss before the next
     * connect in a loop.
     */
    private void drop() {
        BleSDK.getInstance().disconnect(BleSDK.getInstance().getLastBleDevice());
        ShadowLooper.idleMainLooper();
    }

    private void assertOpened(Class<?> screen, String type, String name) {
        assertOpened(main, screen, type, name);
    }

    /**
     * Checks the single activity started from the given activity: its class, its type and the
     * MeterName extra. It then checks that nothing else was started, so a screen opened twice
     * fails, and returns the intent so callers can check further extras.
     */
    private Intent assertOpened(Activity from, Class<?> screen, String type, String name) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getType());
        assertEquals(name, i.getStringExtra("MeterName"));
        assertNull("opened once", shadowOf(from).getNextStartedActivity());
        return i;
    }

    /** Each numbered name of the four families' lists, with its family's screen and type. */
    private static List<Object[]> listedMeters() {
        // Joins each family enum's meter names into one comma-separated string and splits it
        // again, keeping only names that contain a digit; index 0 to 3 pairs a family with its
        // screen class and intent type.
        List<Object[]> meters = new ArrayList<>();
        String[] names = {"", "", "", ""};
        for (ILdmType t : ILdmType.values()) names[0] += "," + t.getMeterName();
        for (MultimeterType t : MultimeterType.values()) names[1] += "," + t.getMeterName();
        for (IMitType t : IMitType.values()) names[2] += "," + t.getMeterName();
        for (EnvironmentType t : EnvironmentType.values()) names[3] += "," + t.getMeterName();
        Class<?>[] screens = {MeterILDMActivity.class, meterIMMActivity.class, MeterIMitActivity.class, MeterEnviActivity.class};
        String[] types = {"newIldm", "newImm", "newImit", "newIem"};
        for (int i = 0; i < 4; i++) {
            // Each string starts with a comma, so the split yields an empty first element, and the
            // digit test drops it along with model-less names.
            for (String name : names[i].split(",")) {
                if (name.matches(".*\\d.*")) meters.add(new Object[] {name, screens[i], types[i]});
            }
        }
        return meters;
    }

    @Test
    public void connectedMeterOpensTheScreenOfItsFamily() {
        // Connects each listed meter in turn within the same MainActivity; the drop at the end of
        // the loop frees the link for the next name.
        for (Object[] m : listedMeters()) {
            connect((String) m[0]);
            assertEquals(BleDeviceState.INITIALIZED, state());
            // The picker must have closed once the device was connected.
            assertTrue(!picker().isShowing());
            assertOpened((Class<?>) m[1], (String) m[2], (String) m[0]);
            drop();
        }
    }

    @Test
    public void nameWithoutModelAsksForTheInstrumentType() {
        // A name with no model number opens a sheet of instrument types instead of a meter screen.
        connect("Meter Box");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Cancelling the sheet must leave the device disconnected.
        sheet.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(BleDeviceState.DISCONNECTED, state());

        connect("Meter Box");
        sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Picking a label opens that instrument's screen with its own type, and the advertised
        // name is kept as MeterName.
        click((ViewGroup) sheet.getWindow().getDecorView(), "Insulation tester");
        assertOpened(MeterIMitActivity.class, "newImit", "Meter Box");
        assertTrue(!sheet.isShowing());

        String[] labels = {"Clamp meter", "Thermometer"};
        Class<?>[] screens = {MetericttActivity.class, MeterithermoActivity.class};
        String[] types = {"newIctt", "newIthermo"};
        for (int i = 0; i < 2; i++) {
            drop();
            connect("Meter Box");
            // The sheet found earlier is searched again, so this click works only if the later
            // connect shows that same dialog again.
            click((ViewGroup) sheet.getWindow().getDecorView(), labels[i]);
            assertOpened(screens[i], types[i], "Meter Box");
        }
    }

    @Test
    public void newMeasurementOfAProjectHandsOnItsId() {
        // As ProjectCellActivity's "new measurement" sends it.
        Intent sent = new Intent(main, ProjectConnectActiity.class).setType("ProjectNewFile")
                .putExtra("projectId", 42L).putExtra("projectName", "Site A");
        // Starts the project connect screen as a project's new-measurement action would, with
        // project id 42 and the ProjectNewFile type.
        ProjectConnectActiity pca = Robolectric.buildActivity(ProjectConnectActiity.class, sent)
                .setup().visible().get();

        // A page of the pager (entry 1 = multimeters) opens its screen with no Bluetooth at all.
        ViewPager pager = (ViewPager) pca.findViewById(R.id.viewPager);
        // The multimeter page is found by its label, the second entry of device_types, rather than
        // by its position in the pager.
        String imm = pca.getResources().getStringArray(R.array.device_types)[1];
        View page = null;
        for (int c = 0; c < pager.getChildCount(); c++) {
            TextView label = (TextView) pager.getChildAt(c).findViewById(R.id.laser_distancetv);
            if (imm.contentEquals(label.getText())) page = pager.getChildAt(c);
        }
        page.performClick();
        // A page opens its screen with no MeterName, hence the null, but it must still pass
        // projectId on.
        Intent i = assertOpened(pca, meterIMMActivity.class, "ProjectNewFile", null);
        assertEquals(42L, i.getLongExtra("projectId", -1));
        // No device was touched and no dialog shown, so this route does not depend on Bluetooth.
        assertNull(BleSDK.getInstance().getLastBleDevice());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The picker: a multimeter found, tapped and connected opens its screen with the same id.
        connect(pca.getWindow().getDecorView(), "DT-9989");
        // Connecting from this screen goes through its window's decor view, where its own connect
        // button is found.
        assertEquals(BleDeviceState.INITIALIZED, state());
        assertTrue(!picker().isShowing());
        i = assertOpened(pca, meterIMMActivity.class, "ProjectNewFile", "DT-9989");
        assertEquals(42L, i.getLongExtra("projectId", -1));
        // Every listed family then opens with the ProjectNewFile type in place of its own type.
        for (Object[] m : listedMeters()) {
            drop();
            connect(pca.getWindow().getDecorView(), (String) m[0]);
            assertOpened(pca, (Class<?>) m[1], "ProjectNewFile", (String) m[0]);
        }
        drop();
        connect(pca.getWindow().getDecorView(), "Meter Box");
        // The model-less name brings the sheet back, and its clamp entry routes through this
        // screen too.
        click((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clamp meter");
        assertOpened(pca, MetericttActivity.class, "ProjectNewFile", "Meter Box");
    }

    /**
     * Walks the view tree depth first and clicks a TextView whose text equals the label, searching
     * nested groups through recursion.
     */
    private static void click(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            } else if (v instanceof ViewGroup) {
                click((ViewGroup) v, text);
            }
        }
    }

    @Test
    public void unknownNameIsToldAndDropped() {
        // A name that contains digits but is listed by no family must show the unknown-meter
        // toast, end disconnected and open nothing.
        connect("XYZ-4242");
        assertEquals(main.getString(R.string.unknowMeter), ShadowToast.getTextOfLatestToast());
        assertEquals(BleDeviceState.DISCONNECTED, state());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
