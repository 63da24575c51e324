/*
 * Drives the insulation tester screen as a user would, under Robolectric. Each test opens the
 * activity with the "newImit" intent and hands a fake LE scan result to every registered scan
 * callback. It then taps the first row of the device picker, plays the tester's GATT side through
 * the shadows and pushes frames built by ImitFrameTest.frame. Assertions read tile backgrounds,
 * texts and visibilities. One test follows recorded rows into the database and back to the main
 * screen's Files tab, and another opens the detail screen over rows saved directly. The helpers
 * share the fields a, gatt and chr, so connect must run before sends, text, shown, tile or record.
 */
package com.norribex.meter.activity;

import static com.norribex.imit.ImitFrameTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.bluetooth.BluetoothView;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImitDataBean;
import com.norribex.imit.ImitDetailActivity;
import com.pelvivo.supermeterbox.MainActivity;
import com.pelvivo.supermeterbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The insulation tester screen driven as a user would, with a tester played by the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-mdpi")
public class MeterIMitActivityTest {
    /**
     * An all-zero reading triple, passed where a frame's main or sub reading plays no part in what
     * the test checks.
     */
    private static final int[] NONE = {0, 0, 0};
    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Kept after openAndPick so a test can later drive the screen through pause, stop and destroy.
     */
    private ActivityController<MeterIMitActivity> ctl;
    private MeterIMitActivity a;
    /**
     * Set by connect and read by sends; sends fails with a null gatt if connect has not run.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic chr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is switched on before any screen is built, so every test starts with
        // Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
    }

    /** Opens the screen as the home tab does; the tester named name advertises and is tapped in the picker. */
    private BluetoothDevice openAndPick(String name) {
        // setup() runs create, start and resume, so the picker dialog and the scan callbacks exist
        // when the next lines look for them.
        ctl = Robolectric.buildActivity(MeterIMitActivity.class, new Intent(app, MeterIMitActivity.class)
                .setType("newImit").putExtra("MeterName", name)).setup();
        a = ctl.get();
        BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(dev).setName(name);
        // The callback list is copied before the loop, because a callback that stops or restarts
        // scanning would otherwise change the shadow's list while it is iterated.
        for (ScanCallback cb : new ArrayList<ScanCallback>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            // Each result carries the named device, no scan record, RSSI -60 and timestamp 0.
            cb.onScanResult(1, new ScanResult(dev, null, -60, 0L));
        }
        // Runs the work the callbacks posted to the main thread, so the picker's list holds the
        // device before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) picker().findViewById(R.id.dialog_listview);
        // Position 0 is the one device advertised above; the click goes through the list's
        // item-click path, as a real tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return dev;
    }

    private Dialog picker() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches on type rather than on show order, so other dialogs shown on the way are
            // skipped.
            if (d instanceof BluetoothView) return d;
        }
        // Fails the test with a clear message instead of a null pointer further on.
        throw new AssertionError("no device picker");
    }

    /** Plays the tester's GATT side until it notifies. */
    private void connect(String name) {
        BluetoothDevice dev = openAndPick(name);
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        // The latest GATT object for the device is taken, which is the one from the screen's most
        // recent connect call.
        gatt = gatts.get(gatts.size() - 1);
        // The service and characteristic get random UUIDs and one notify characteristic.
        BluetoothGattService svc = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        chr = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        svc.addCharacteristic(chr);
        shadowOf(gatt).addDiscoverableService(svc);
        // Lets the screen's request to enable notifications on chr succeed on the shadow.
        shadowOf(gatt).allowCharacteristicNotification(chr);
        // Reports a successful connection to the screen's GATT callback; the idle that follows
        // runs whatever that callback posted to the main thread.
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
    }

    /** The tester sends a frame in notifications of up to 20 bytes. */
    private void sends(byte[] f) {
        // A 45-byte frame, for example, goes out as chunks of 20, 20 and 5 bytes, so the screen
        // has to join notifications back into one frame.
        for (int i = 0; i < f.length; i += 20) {
            byte[] part = java.util.Arrays.copyOfRange(f, i, Math.min(f.length, i + 20));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, part);
        }
        // One idle after the last chunk applies the UI updates for the whole frame before any
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int tile(int id) {
        // Compares the drawable resource the background was inflated from, which tells
        // function_selected from function_select.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void record() {
        a.findViewById(R.id.main_recordBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends down at fromX, a first 20 px step leftwards, a move to the midpoint and an up at toX,
     * 20 ms apart; with fromX = width - 10 and toX = 10 this crosses almost the full row.
     */
    private void swipe(View list, float y, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {fromX, fromX - 20, (fromX + toX) / 2, toX};
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, acts[i], xs[i], y, 0);
            list.dispatchTouchEvent(e);
            // Each obtained event goes back to the pool once it has been dispatched.
            e.recycle();
        }
    }

    @Test
    public void unknownTesterClosesTheScreen() {
        openAndPick("XYZ-100");
        // Closing the picker with back, after a device whose name the screen does not accept, is
        // what leads to the toast and finish checked below.
        picker().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.unknown_device), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void framesShowTileReadingsAlarmAndRcdRows() {
        connect("MT-6650");
        // Once connected, the Bluetooth status icon is hidden.
        assertEquals(View.INVISIBLE, shown(R.id.imit_blue_status));
        // F1 insulation at 500 V: 125.3 MΩ, 512 V, alarm on.
        sends(frame(0x31, 0xFF, 1, 1, new int[]{1253, 1, 4}, new int[]{512, 0, 1}));
        // The second element of a reading triple is the number of decimal places: 1253 with 1
        // shows "125.3", and later 45 with 2 shows "0.45".
        assertEquals(R.drawable.function_selected, tile(R.id.function1));
        assertEquals(R.drawable.function_select, tile(R.id.function2));
        assertEquals("125.3", text(R.id.main_recive_firstdata_tv));
        assertEquals("MΩ", text(R.id.main_firstunit_tv));
        assertEquals("512", text(R.id.main_recive_seconddata_tv));
        assertEquals(View.VISIBLE, shown(R.id.main_alarm_img));
        assertEquals(View.INVISIBLE, shown(R.id.rcdvalue_linearlayout1));

        // F6 RCD_D at 30 mA: x1/2 steps done, then the x1 steps arrive while x1/2 reads "---".
        int no = 0xFFFF;
        // 0xFFFF stands for a step with no value yet and shows as "---", while 0 shows as "0"; the
        // third frame fills the two x1 values 28 and 35.
        sends(frame(0x36, 0, 1, 0, NONE, NONE, 0, 0, no, no, no, no));
        sends(frame(0x36, 0, 1, 0, NONE, NONE, 0, 0, no, no, no, no));
        sends(frame(0x36, 0, 1, 0, NONE, NONE, no, no, 28, 35, no, no));
        assertEquals(R.drawable.function_selected, tile(R.id.function6));
        assertEquals(R.drawable.function_select, tile(R.id.function1));
        assertEquals(View.INVISIBLE, shown(R.id.main_alarm_img));
        // In the RCD view the main reading is hidden, and the RCD rows and their extra column are
        // shown.
        assertEquals(View.INVISIBLE, shown(R.id.main_recive_firstdata_tv));
        assertEquals(View.VISIBLE, shown(R.id.rcdvalue_linearlayout4));
        assertEquals(View.VISIBLE, shown(R.id.rcd_lay1_tx5));
        assertEquals("0", text(R.id.rcdvalue_tv1));
        assertEquals("28", text(R.id.rcdvalue_tv3));
        assertEquals("35", text(R.id.rcdvalue_tv4));
        assertEquals("---", text(R.id.rcdvalue_tv5));

        // A frame with no known function leaves the next frame working.
        sends(frame(0x30, 0xFF, 0xFF, 0, NONE, NONE));
        sends(frame(0x32, 0xFF, 0xFF, 0, new int[]{45, 2, 2}, new int[]{200, 0, 6}));
        assertEquals(R.drawable.function_selected, tile(R.id.function2));
        assertEquals("0.45", text(R.id.main_recive_firstdata_tv));
        assertEquals(View.INVISIBLE, shown(R.id.rcdvalue_linearlayout1));
    }

    @Test
    public void recordedRowsAreStoredOnLeaving() {
        // The Files tab is shown before the tester's screen opens over the main screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.files_Radio).performClick();
        // The main screen is left stopped, as it is when another screen covers it, so restart and
        // resume below replay a return to it.
        main.pause().stop();
        connect("MT-6650");
        sends(frame(0x31, 0xFF, 1, 0, new int[]{1253, 1, 4}, new int[]{512, 0, 1}));
        record();
        // Only the first record is answered with a name dialog here; its text becomes the stored
        // file name.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.alert_edit)).setText("Board 1");
        ask.findViewById(R.id.alert_pos).performClick();
        // Each frame is recorded right after it arrives, giving three rows: insulation, function 5
        // and RCD.
        sends(frame(0x35, 0xFF, 0xFF, 0, new int[]{2301, 1, 1}, new int[]{500, 1, 10}));
        record();
        sends(frame(0x36, 3, 1, 0, new int[]{18, 0, 9}, NONE, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 18, 0xFFFF));
        record();
        ListView list = (ListView) a.findViewById(R.id.imitListView);
        // Runs main-thread work posted up to 100 ms ahead, so the list shows all three recorded
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getCount());

        // Swipe the second row left and tap its delete item.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        swipe(list, y, list.getWidth() - 10, 10);
        // The delete item is the first child of the row's second child, reached once the swipe has
        // revealed it.
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getCount());

        // The rows are written to the database when the screen is destroyed, not when they are
        // recorded.
        ctl.pause().stop().destroy();
        List<FileDataBean> files = DataSupport.findAll(FileDataBean.class);
        assertEquals(1, files.size());
        assertEquals("Board 1", files.get(0).getFileName());
        assertEquals(3, files.get(0).getDataType());
        // Rows are looked up by the file id as a string; the deleted second row leaves S_1 and
        // S_3, so names are not renumbered.
        List<ImitDataBean> rows = DataBaseManger.getInstance().getAllImitDataBeans("" + files.get(0).getId());
        assertEquals(2, rows.size());
        assertEquals("S_1", rows.get(0).getData_Name());
        assertEquals("Insulation", rows.get(0).getFunction());
        assertEquals("500V", rows.get(0).getParameters());
        assertEquals("125.3 MΩ, 512 V", rows.get(0).getResult());
        assertEquals("S_3", rows.get(1).getData_Name());
        assertEquals("RCD", rows.get(1).getFunction());
        assertEquals("x5 30mA", rows.get(1).getParameters());
        assertEquals("18 ms", rows.get(1).getResult());

        // Back on the main screen, the Files tab lists the new file.
        main.restart().resume();
        // Resuming the main screen reloads the Files tab; the new file is its first item.
        ShadowLooper.idleMainLooper();
        ListView shown = (ListView) main.get().findViewById(R.id.flieListView);
        assertEquals("Board 1", ((FileDataBean) shown.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void detailScreenListsTheStoredRows() {
        FileDataBean file = new FileDataBean();
        file.setFileName("Board 2");
        file.setCreateTime("2026-12-17 10:00:00");
        file.setDataType(3);
        // The file is saved first so getId returns the id that the rows store as their fileId.
        file.save();
        List<ImitDataBean> rows = new ArrayList<ImitDataBean>();
        for (String[] r : new String[][]{{"S_1", "Loop", "L-PE", "0.45 Ω"}, {"S_2", "RCD", "x1 30mA", "25 ms"}}) {
            ImitDataBean b = new ImitDataBean();
            b.setData_Name(r[0]);
            b.setFunction(r[1]);
            b.setParameters(r[2]);
            b.setResult(r[3]);
            b.setFileId("" + file.getId());
            rows.add(b);
        }
        DataBaseManger.getInstance().saveImitDataBeans(rows);

        // As ProjectCellActivity opens a stored insulation tester file.
        ImitDetailActivity d = Robolectric.buildActivity(ImitDetailActivity.class, new Intent(app, ImitDetailActivity.class)
                .setType("FileHistory").putExtra("fileId", file.getId()).putExtra("datatype", 3)).setup().get();
        assertEquals("Board 2", ((TextView) d.findViewById(R.id.top_title)).getText().toString());
        ListView list = (ListView) d.findViewById(R.id.imit_detail_list);
        assertEquals(2, list.getCount());
        // The row view is built straight from the adapter, so its fields can be read without
        // laying out the list.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("S_2", ((TextView) second.findViewById(R.id.imit_item_name)).getText().toString());
        assertEquals("x1 30mA", ((TextView) second.findViewById(R.id.imit_item_parameters)).getText().toString());
        assertEquals("25 ms", ((TextView) second.findViewById(R.id.imit_item_result)).getText().toString());
    }
}
