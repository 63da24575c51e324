/*
 * Tests for the multimeter screen and its clamp and thermometer subclasses on a shadow Bluetooth
 * link. connect() puts a write listener on BleSDK. The listener logs each command the screen
 * writes as hex in writes and, if replies holds a queued answer for that command, sends it back as
 * a notification. This makes the download flows a scripted exchange whose command order can be
 * asserted. Frames come from the live, newer, old and cat helpers. Recording tests idle the main
 * looper while the sampling timer writes ImmValueBear rows, and AddFileEvent posts are caught by
 * an Events object registered on EventBus. tearDown destroys every opened screen so no timer runs
 * into the next test.
 */
package com.norribex.meter.activity;

import static com.norribex.multimeter.MultimeterFrameTest.cat;
import static com.norribex.multimeter.MultimeterFrameTest.live;
import static com.norribex.multimeter.MultimeterFrameTest.newer;
import static com.norribex.multimeter.MultimeterFrameTest.old;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleDevice;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImmImageBear;
import com.norribex.database.ImmValueBear;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.pelvivo.supermeterbox.ui.MainAlgorith;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

/** The multimeter screen with a simulated meter: a notify+write characteristic that answers commands. */
@RunWith(RobolectricTestRunner.class)
public class MeterIMMActivityTest {
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ch;
    /**
     * Synchronized because the write listener appends to it while the test reads it.
     */
    private final List<String> writes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Answers keyed by command hex; each write of a command takes the next queued answer, and a
     * command with no queued answer gets none.
     */
    private final Map<String, ArrayDeque<byte[]>> replies = new HashMap<>();
    private final MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();
    /**
     * Every controller opened by open(), so tearDown can destroy all of them, including both
     * screens of the clamp test.
     */
    private final List<ActivityController<? extends meterIMMActivity>> screens = new ArrayList<>();

    /**
     * Registered on EventBus, which calls onEvent for each posted AddFileEvent; the recording test
     * expects exactly one "updateFiles".
     */
    public static class Events {
        public final List<String> got = Collections.synchronizedList(new ArrayList<>());

        public void onEvent(AddFileEvent e) {
            got.add(e.getType());
        }
    }

    @Before
    public void setUp() {
        // AsyncTask work then runs at once on the calling thread, so its results exist when the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants the Bluetooth connect and scan permissions the app needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Leaves each screen, which stops its sampling timer, so no recording runs into the next test. */
    @After
    public void tearDown() {
        for (ActivityController<? extends meterIMMActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Two uppercase hex digits per byte, with negative bytes shown unsigned, so {0xB0, 0x83, 0x00,
     * 0xB1} gives "B08300B1", the form writes and replies use.
     */
    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    /**
     * cat joins the frames into one notification. Two calls for the same command queue two
     * answers, used in the order written, as with F30001F4 in the download test.
     */
    private void reply(String cmd, byte[]... frames) {
        replies.computeIfAbsent(cmd, k -> new ArrayDeque<>()).add(cat(frames));
    }

    private void connect(String name) {
        BleSDK sdk = BleSDK.getInstance();
        sdk.InitBLE(RuntimeEnvironment.getApplication());
        // The address depends on the name's length, so the two meters in the clamp test, whose
        // names differ in length, get distinct devices.
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + (10 + name.length()));
        shadowOf(dev).setName(name);
        sdk.Connect(new BleDevice(dev, name));
        // Takes the most recent GATT, the one this connect opened.
        gatt = shadowOf(dev).getBluetoothGatts().get(shadowOf(dev).getBluetoothGatts().size() - 1);
        BluetoothGattService s = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        s.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).allowCharacteristicNotification(ch);
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Logs each write, then answers it from the queue, so a reply arrives only after the
        // command that asks for it.
        sdk.setListenerReadWriteCallback(e -> {
            writes.add(hex(e.data()));
            ArrayDeque<byte[]> q = replies.get(hex(e.data()));
            if (q != null && !q.isEmpty()) {
                meter(q.poll());
            }
        });
        idle();
    }

    private void meter(byte[] bytes) {
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, bytes);
        idle();
    }

    private static void idle() {
        // Each idle advances the main looper by 1100 ms of clock time and runs all tasks due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Idles the main thread while the sampling timer runs, until there are n value rows handled (and ms more). */
    private static void run(int n, long ms) throws InterruptedException {
        // Counts ImmValueBear rows across the whole table, not per file, and gives up after 20 s
        // of real time.
        long end = System.currentTimeMillis() + 20000;
        while (DataSupport.findAll(ImmValueBear.class).size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // the last sample's chart message is handled, so the screen counts it before the test acts
        shadowOf(Looper.getMainLooper()).idle();
        // Idles for ms more of real time, so late samples or their absence can be observed.
        for (end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends meterIMMActivity> T open(Class<T> cls, String type, String name) {
        connect(name);
        // projectId 5 is passed with the meter name; the type string selects the mode, such as
        // "newImm".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).setType(type).putExtra("MeterName", name)
                .putExtra("projectId", 5L);
        ActivityController<T> screen = Robolectric.buildActivity(cls, i).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /**
     * Joins the text of each TextView under v in tree order, each followed by "|"; other leaf
     * views add nothing. For example: "Connected|...DC|12.34 V|".
     */
    static String shown(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static <T extends DataSupport> List<T> rows(Class<T> c, String where, String arg) {
        return DataSupport.where(where, arg).find(c);
    }

    /** The sampling thread takes 50 ms over each time stamp, time in which the main thread handles what it was sent. */
    static void slowStamps(Activity a) {
        // Replaces the private field "algorith" by reflection with a MainAlgorith whose
        // getDateTime parks 50 ms before answering.
        ReflectionHelpers.setField(a, "algorith", new MainAlgorith() {
            @Override
            public String getDateTime(int mode) {
                LockSupport.parkNanos(50_000_000L);
                return super.getDateTime(mode);
            }
        });
    }

    private void record(Activity a) {
        a.findViewById(R.id.recbtn).performClick();
        // Confirms the record dialog with its default name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void liveReadingsOfBothProtocolsShownAndCharted() {
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        // A live frame the screen shows as DC 12.34 V; a newer-protocol frame then shows AC -230.5
        // mV.
        meter(live(0, 1, 1234, 2, 0, 0, 0));
        assertTrue(shown(a.multimeterView), shown(a.multimeterView).contains("DC|12.34 V|"));
        assertTrue(shown(a.multimeterView).startsWith("Connected|"));
        meter(newer(2, 2, 0, -2305, 1));
        assertTrue(shown(a.multimeterView).contains("AC|-230.5 mV|"));
        // Chartmap is keyed by sample index as a double: 0.0 for the first reading, 1.0 for the
        // second.
        assertEquals(12.34, a.Chartmap.get(0.0), 1e-5);
        assertEquals(-230.5, a.Chartmap.get(1.0), 1e-4);
    }

    @Test
    public void valuePastLimitPlaysAlarm() {
        config.setMultimeter_Alarm_ON(true);
        config.setMulti_Voltage_V_ON(true);
        config.setMulti_Voltage_V_High(10f);
        // Gives the ngmusic alarm a 300 ms duration, shorter than one idle, so the player reaches
        // END within the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ngmusic), new ShadowMediaPlayer.MediaInfo(300, 0));
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        // 9.99 V stays under the 10 V limit, so no player exists; 12.34 V passes it.
        meter(live(0, 1, 999, 2, 0, 0, 0));
        assertEquals(null, a.player);
        meter(live(0, 1, 1234, 2, 0, 0, 0));
        // played to its end (and released) while idling
        assertEquals(R.raw.ngmusic, shadowOf(a.player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
    }

    @Test
    public void recordOfNewerMeterStoresOneRowPerSample() throws Exception {
        // With a rate of 500 and a duration of 1500, exactly 3 rows are expected, and none are
        // added during the further 1000 ms of idling.
        config.setMultimeterSamplingRate(500);
        config.setMultimeterDurationTime(1500);
        Events events = new Events();
        EventBus.getDefault().register(events);
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "AM-01");
        slowStamps(a);
        meter(newer(2, 1, 0, 2305, 1));
        record(a);
        run(3, 1000);
        EventBus.getDefault().unregister(events);
        List<FileDataBean> files = DataSupport.findAll(FileDataBean.class);
        assertEquals(1, files.size());
        // A recording is a fileType 1 file with dataType 2.
        assertEquals("1 2", files.get(0).getFileType() + " " + files.get(0).getDataType());
        List<ImmValueBear> values = rows(ImmValueBear.class, "fileId=?", files.get(0).getId() + "");
        assertEquals(3, values.size());
        assertEquals("230.5 V AC", values.get(2).getDataValue1_show() + " " + values.get(2).getDataUnit1() + " "
                + values.get(2).getDataFun1());
        assertEquals("[updateFiles]", events.got.toString());
    }

    /** Samples come faster than the screen counts them; the recording still goes to one file. */
    @Test
    public void fastRecordingKeepsOneFile() throws Exception {
        // At a rate of 10, samples outpace the screen; after 20 rows and a stop, there must still
        // be one fileType 1 file.
        config.setMultimeterSamplingRate(10);
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        meter(live(0, 1, 1234, 2, 0, 0, 0));
        record(a);
        run(20, 0);
        a.findViewById(R.id.recbtn).performClick();
        assertEquals(1, rows(FileDataBean.class, "fileType=?", "1").size());
    }

    @Test
    public void screenshotDuringRecordingStoresImageFileApart() throws Exception {
        config.setMultimeterSamplingRate(500);
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        slowStamps(a);
        meter(live(0, 12, 47, 1, 0, 0, 0));
        record(a);
        // Waits for one recorded row before the screenshot, then for 3, so the shot lands inside
        // the recording.
        run(1, 0);
        a.findViewById(R.id.top_shotbtn).performClick();
        idle();
        run(3, 0);
        a.findViewById(R.id.recbtn).performClick();
        FileDataBean image = rows(FileDataBean.class, "fileType=?", "2").get(0);
        ImmImageBear shot = DataSupport.findAll(ImmImageBear.class).get(0);
        // The image row points to the fileType 2 file by id, and every value row belongs to the
        // recording file, each 4.7 KΩ.
        assertEquals(image.getId() + "", shot.getFildId());
        assertTrue(new File(shot.getImagePath()).length() > 0);
        long rec = rows(FileDataBean.class, "fileType=?", "1").get(0).getId();
        List<ImmValueBear> values = DataSupport.findAll(ImmValueBear.class);
        assertTrue(values.size() >= 3);
        for (ImmValueBear v : values) {
            assertEquals(rec + "", v.getFileId());
            assertEquals("4.7 K\u2126", v.getDataValue1_show() + " " + v.getDataUnit1());
        }
    }

    @Test
    public void commandGridWritesTheTappedCommand() {
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        a.findViewById(R.id.listbtn).performClick();
        GridView grid = a.findViewById(R.id.immListView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The cell at position 2 reads HOLD; tapping it must make B08300B1 the last command
        // written.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("HOLD", ((TextView) cell).getText().toString());
        grid.performItemClick(cell, 2, 2);
        idle();
        assertEquals("B08300B1", writes.get(writes.size() - 1));
    }

    @Test
    public void downloadStoresMeasurementsAndRecords() {
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        // Scripted answers for the download. F30001F4 is queued twice: its first answer serves the
        // first record and its second answer serves the second.
        reply("B09D00B1", old(0, 2));
        reply("B09C00B1", live(0, 1, 1234, 2, 0, 0, 0), live(2, 12, 47, 1, 3, 2305, 1));
        reply("B09500B1", old(2, 1, 0, 3, 2, 0, 1));
        reply("B09601B1", old(1, 0, 3, 2, 26, 12, 17, 9, 30, 5));
        reply("F30001F4", old(1, 2, 0, 0, 0, 100, 1, 0, 0, 0, 200, 1));
        reply("F30001F4", old(1, 1, 0, 0, 1, 144, 1));
        reply("F30002F4", old(2, 1, 0, 0, 1, 44, 1));
        // the last of the two records; the meter answers no request past it
        reply("B09602B1", old(2, 0, 1, 2, 26, 12, 17, 9, 31, 0));
        a.findViewById(R.id.top_downloadbtn).performClick();
        // Importing measurements creates a fileType 3 file whose second row is an overload with a
        // second AC channel.
        dialogClick(R.id.import_measure_btn);
        FileDataBean measure = rows(FileDataBean.class, "fileType=?", "3").get(0);
        List<ImmValueBear> m = rows(ImmValueBear.class, "fileId=?", measure.getId() + "");
        assertEquals("12.34 V DC", m.get(0).getDataValue1_show() + " " + m.get(0).getDataUnit1() + " " + m.get(0).getDataFun1());
        assertEquals("OL K\u2126 RES 230.5 V AC", m.get(1).getDataValue1_show() + " " + m.get(1).getDataUnit1() + " "
                + m.get(1).getDataFun1() + " " + m.get(1).getDataValue2_show() + " " + m.get(1).getDataUnit2() + " "
                + m.get(1).getDataFun2());
        assertTrue(m.get(1).isOL1());
        a.findViewById(R.id.top_downloadbtn).performClick();
        dialogClick(R.id.import_record_btn);
        // Importing records creates two fileType 1 files: the first holds 10.0, 20.0 and 30.0 mV,
        // and the second starts at 40.0.
        FileDataBean log = rows(FileDataBean.class, "fileType=?", "1").get(0);
        List<ImmValueBear> r = rows(ImmValueBear.class, "fileId=?", log.getId() + "");
        assertEquals(3, r.size());
        assertEquals("10.0 20.0 30.0 mV", r.get(0).getDataValue1_show() + " " + r.get(1).getDataValue1_show() + " "
                + r.get(2).getDataValue1_show() + " " + r.get(2).getDataUnit1());
        long last = rows(FileDataBean.class, "fileType=?", "1").get(1).getId();
        assertEquals("40.0", rows(ImmValueBear.class, "fileId=?", last + "").get(0).getDataValue1_show());
        // The full command order of both imports, including the B09A00B1 and B09A01B1 writes
        // around them and the second F30001F4.
        assertEquals("[B09A00B1, B09D00B1, B09C00B1, B0A000B1, B09A00B1, B09500B1, B09601B1, F30001F4, F30002F4, "
                + "B09602B1, F30001F4, B09A01B1, B0A000B1]", writes.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadDialogBackKeepsItOpenUntilCloseUnlocks() {
        meterIMMActivity a = open(meterIMMActivity.class, "newImm", "XY-9989");
        a.findViewById(R.id.top_downloadbtn).performClick();
        // Back does not close the download dialog; the close button closes it, and the only writes
        // are B09A00B1 and B09A01B1.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialogClick(R.id.import_close_btn);
        assertEquals("[B09A00B1, B09A01B1]", writes.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks a button of the download dialog and lets the transfer run. */
    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Eight idles give the exchange 8.8 s of looper time to finish.
        for (int i = 0; i < 8; i++) {
            idle();
        }
    }

    @Test
    public void clampAndThermometerScreensOpenOnTheirMeters() {
        // Both screens stay open on separate connections; each shows its own title and reading.
        MetericttActivity c = open(MetericttActivity.class, "newIctt", "ICTT-2");
        meter(live(0, 10, 1520, 2, 0, 0, 0));
        assertEquals("Clamp meter", c.titleView.getText().toString());
        assertTrue(shown(c.multimeterView).contains("15.20 A"));
        MeterithermoActivity t = open(MeterithermoActivity.class, "ProjectNewFile", "ITHERMO-1");
        meter(live(0, 16, 215, 1, 0, 0, 0));
        assertEquals("Thermometer", t.titleView.getText().toString());
        assertTrue(shown(t.multimeterView).contains("21.5 \u00b0C"));
        assertFalse(c.isFinishing() || t.isFinishing());
    }
}
