/*
 * Tests for MeterEnviActivity on a shadow Bluetooth link opened through BleSDK. The test acts as
 * the meter: it feeds frames into the GATT callback as notifications and reads the screen's polls
 * from the last bytes written. frame and sample build those frames. open must run before notify
 * and sent, because it sets gatt and ch. Recording tests let the screen's sampling thread run in
 * real time while the main looper is idled, then poll the stored FileDataBean and IemValueBear
 * rows. Settings such as sampling rate and alarm limits go through the shared MeterBoxPorConfig
 * instance, and tearDown destroys the screen so its timers stop.
 */
package com.norribex.meter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleDevice;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.norribex.DT90ALL.DT1880CMD_Type;
import com.norribex.DT90ALL.Enum_MeterType;
import com.norribex.DT90ALL.MeterDataClass;
import com.norribex.database.FileDataBean;
import com.norribex.database.IemValueBear;
import com.norribex.database.ImmImageBear;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.pelvivo.supermeterbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The environment screen with a simulated meter: frames are AA LEN CMD DATA SUM (see MeterDataClass). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterEnviActivityTest {
    /**
     * Set by open(); notify() and sent() use these, so they are only valid after open.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ch;
    private ActivityController<MeterEnviActivity> controller;
    private MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();

    @Before
    public void setUp() {
        // Resets the shared meter type before each test, so detection starts from None rather than
        // from the previous test's meter.
        MeterDataClass.getInstance().setMetertype(Enum_MeterType.None);
        // Every media source gets a 500 ms duration with no preparation delay, so the alarm player
        // can be prepared and started under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Leaves the screen, which stops its polling and sampling, so nothing runs into the next test. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds AA, LEN, body, SUM, where LEN is the body length and SUM is the low byte of LEN plus
     * every body value. For example, frame(0x01) gives AA 01 01 02.
     */
    static byte[] frame(int... body) {
        byte[] f = new byte[body.length + 3];
        f[0] = (byte) 0xAA;
        f[1] = (byte) body.length;
        int sum = body.length;
        for (int i = 0; i < body.length; i++) {
            f[i + 2] = (byte) body[i];
            sum += body[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** CMD, then channels of (unit code, value*10) with one decimal. */
    static byte[] sample(int cmd, int... unitAndTenths) {
        // Each channel takes 7 body bytes: unit code, 0, 1, then the value as four big-endian
        // bytes. An odd trailing argument is dropped by the integer division. For example,
        // sample(0x41, 0, 235, 2, 450) has a 15-byte body, and its first channel is 00 00 01 00 00
        // 00 EB.
        int[] body = new int[1 + unitAndTenths.length / 2 * 7];
        body[0] = cmd;
        for (int i = 0; i < unitAndTenths.length / 2; i++) {
            int v = unitAndTenths[i * 2 + 1];
            int[] c = {unitAndTenths[i * 2], 0, 1, v >>> 24, (v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF};
            System.arraycopy(c, 0, body, 1 + i * 7, 7);
        }
        return frame(body);
    }

    private MeterEnviActivity open(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // The device name set here is what the screen uses to pick the meter kind; an unrecognised
        // name closes the screen.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // The link is connected and its service discovered before the activity starts, so the
        // screen opens on a live connection.
        BleSDK.getInstance().InitBLE(app);
        BleSDK.getInstance().Connect(new BleDevice(device, name));
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // A random-UUID characteristic that can both notify and be written carries the whole
        // exchange.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(ch);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
        // Type "newIem" with the meter name is the intent the screen is launched with here.
        Intent intent = new Intent(app, MeterEnviActivity.class).setType("newIem").putExtra("MeterName", name);
        controller = Robolectric.buildActivity(MeterEnviActivity.class, intent).setup();
        return controller.get();
    }

    private void notify(byte[] bytes) {
        // Calls the GATT callback directly as if the device had notified, then runs what that
        // posted on the main looper.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, bytes);
        idle(0);
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by the given seconds and runs every task due by
        // then; 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private byte[] sent() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private static String text(MeterEnviActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static LineData chart(MeterEnviActivity a) {
        return ((LineChart) a.findViewById(R.id.charline)).getData();
    }

    /** Runs the main looper for ms while the sampling timer thread works. */
    private static void run(long ms) throws InterruptedException {
        // Real sleeps let the sampling thread work, and each idle(0) then handles what it posted.
        // The loop runs in 50 ms steps, so ms is rounded up to a multiple of 50.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /** Runs the main looper until the file named name holds n rows (at most 4 s); returns the file. */
    private static FileDataBean recordUntil(String name, int n) throws InterruptedException {
        // 80 rounds of 50 ms give the 4 s limit. The file is looked up by name, and its rows are
        // counted by its id as a string.
        for (int t = 0; t < 80; t++) {
            run(50);
            List<FileDataBean> f = DataSupport.where("fileName=?", name).find(FileDataBean.class);
            if (f.size() > 0 && DataSupport.where("fileId=?", f.get(0).getId() + "").find(IemValueBear.class).size() >= n) {
                break;
            }
        }
        // Returns the file even if n rows never arrived, so the caller's assertions report the
        // shortfall; get(0) throws if no file was created.
        return DataSupport.where("fileName=?", name).find(FileDataBean.class).get(0);
    }

    /** A DT-91 polled up to its data request, then one temperature + humidity sample. */
    private MeterEnviActivity openDt91(int tenthsC) {
        MeterEnviActivity a = open("DT-91");
        // Opening writes the identify poll frame(0x01) first; 5 s later the latest write is the
        // data request frame(0x41).
        assertArrayEquals(frame(0x01), sent());
        idle(5);
        assertArrayEquals(frame(0x41), sent());
        // Channel unit 0 carries tenthsC and unit 2 carries 450, which the screen shows as 45.0
        // %RH.
        notify(sample(0x41, 0, tenthsC, 2, 450));
        return a;
    }

    private void startRecording(MeterEnviActivity a, String name) {
        a.findViewById(R.id.recbtn).performClick();
        // The record button's dialog has an EditText as its view; the name is typed there before
        // the positive button starts recording.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unknownMeterNameClosesScreen() {
        MeterEnviActivity a = open("XYZ-4321");
        // An unknown name makes the screen finish and toast "Unknown device".
        assertTrue(a.isFinishing());
        assertEquals("Unknown device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoChannelMeterIsPolledAndShown() {
        MeterEnviActivity a = openDt91(235);
        assertEquals("23.5(\u00b0C)", text(a, R.id.envi_value));
        assertEquals("45.0(%RH)", text(a, R.id.envi_value2));
        assertEquals(2, chart(a).getDataSetCount());
        // With two channels the sector menu stays invisible; the DT-1880 test expects it visible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.sector_menu).getVisibility());
    }

    @Test
    public void dt1880IsPolledShownAndOneChannelCharted() {
        MeterEnviActivity a = open("DT-1880");
        // The meter answers the identify poll with command 0x01 followed by its name in ASCII,
        // after which the screen writes Transfer_Data.
        notify(frame(0x01, 'D', 'T', '-', '1', '8', '8', '0'));
        assertArrayEquals(DT1880CMD_Type.Transfer_Data, sent());
        // Four channels: unit 3 at 32 gives 3.2 m/s, unit 0 at 210 gives 21.0 °C, unit 2 at 405
        // gives 40.5 %RH, and unit 14 at 1200 gives 120.0 CFM.
        byte[] s = sample(0x18, 3, 32, 0, 210, 2, 405, 14, 1200);
        notify(s);
        assertEquals("3.2(m/s)", text(a, R.id.ms_tv));
        assertEquals("21.0(\u00b0C)", text(a, R.id.f_tv));
        assertEquals("40.5(%RH)", text(a, R.id.rh_tv));
        assertEquals("120.0(CFM)", text(a, R.id.cfm_tv));
        assertEquals(4, chart(a).getDataSetCount());
        ViewGroup menu = a.findViewById(R.id.sector_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // After taps on tags 0 and 2 and one more sample, the chart keeps a single data set whose
        // first point is 40.5, the humidity value.
        menu.findViewWithTag(0).performClick();
        menu.findViewWithTag(2).performClick();
        notify(s);
        assertEquals(1, chart(a).getDataSetCount());
        assertEquals(40.5f, chart(a).getDataSets().get(0).getValues().get(0).getY(), 0.001f);
    }

    @Test
    public void resumeWhileConnectedKeepsOnePollChain() {
        open("DT-91");
        // After a pause and resume, the latest writes still step from the identify poll to the
        // data request at 2 s intervals, as after the first open.
        controller.pause().resume();
        idle(2);
        assertArrayEquals(frame(0x01), sent());
        idle(2);
        assertArrayEquals(frame(0x41), sent());
    }

    @Test
    public void modeChangeRebuildsChart() {
        MeterEnviActivity a = openDt91(235);
        // A sample with unit codes different from the first one leaves the chart with one data
        // set.
        notify(sample(0x41, 10, 1234, 11, 114));
        assertEquals(1, chart(a).getDataSetCount());
    }

    @Test
    public void dt1880RecordingStoresRowsUnderOneFile() throws Exception {
        // Set before open so the screen samples at this rate once recording starts.
        config.setMultimeterSamplingRate(200);
        MeterEnviActivity a = open("DT-1880");
        notify(frame(0x01, 'D', 'T', '-', '1', '8', '8', '0'));
        notify(sample(0x18, 3, 32, 0, 210, 2, 405, 14, 1200));
        // Slows each time stamp the sampling thread takes, so the main looper handles each
        // sample's messages between stamps.
        MeterIMMActivityTest.slowStamps(a);
        startRecording(a, "walk");
        FileDataBean file = recordUntil("walk", 3);
        // The second click stops recording; run(300) drains pending work before the files are
        // counted.
        a.findViewById(R.id.recbtn).performClick();
        run(300);
        assertEquals(1, DataSupport.where("fileName=?", "walk").find(FileDataBean.class).size());
        // A DT-1880 record is a fileType 1 file with dataType 41, and each row keeps the four
        // channels with type "IEM1880".
        assertEquals(41, file.getDataType());
        assertEquals(1, file.getFileType());
        List<IemValueBear> rows = DataSupport.where("fileId=?", file.getId() + "").find(IemValueBear.class);
        assertTrue(rows.size() >= 3);
        IemValueBear row = rows.get(0);
        assertEquals("IEM1880", row.getValueType());
        assertEquals(3.2f, row.getDataValue1(), 0.001f);
        assertEquals(120f, row.getDataValue4(), 0.001f);
        assertEquals("CFM", row.getDataUnit4());
        assertFalse(row.isOL3());
    }

    /** Samples come faster than the screen counts them; the recording still goes to one file. */
    @Test
    public void fastRecordingKeepsOneFile() throws Exception {
        // A rate of 10 makes samples arrive faster than the screen handles them; the recording
        // must still create one file.
        config.setMultimeterSamplingRate(10);
        MeterEnviActivity a = openDt91(235);
        startRecording(a, "fast");
        recordUntil("fast", 20);
        a.findViewById(R.id.recbtn).performClick();
        run(300);
        assertEquals(1, DataSupport.where("fileName=?", "fast").find(FileDataBean.class).size());
    }

    @Test
    public void screenshotIsStoredAndRecordingKeepsItsFile() throws Exception {
        config.setMultimeterSamplingRate(200);
        MeterEnviActivity a = openDt91(235);
        MeterIMMActivityTest.slowStamps(a);
        startRecording(a, "room");
        recordUntil("room", 2);
        // The screenshot is taken mid-recording; waiting for 6 rows shows that recording goes on
        // into the same file afterwards.
        a.findViewById(R.id.top_shotbtn).performClick();
        FileDataBean rec = recordUntil("room", 6);
        a.findViewById(R.id.recbtn).performClick();
        run(300);
        // A DT-91 record has dataType 4. The screenshot gets its own fileType 2 file with one
        // non-empty image and no value rows.
        assertEquals(4, rec.getDataType());
        List<FileDataBean> shots = DataSupport.where("fileType=?", "2").find(FileDataBean.class);
        assertEquals(1, shots.size());
        List<ImmImageBear> images = DataSupport.where("fileId=?", shots.get(0).getId() + "").find(ImmImageBear.class);
        assertEquals(1, images.size());
        assertTrue(new File(images.get(0).getImagePath()).length() > 0);
        assertEquals(0, DataSupport.where("fileId=?", shots.get(0).getId() + "").find(IemValueBear.class).size());
        List<IemValueBear> rows = DataSupport.where("fileId=?", rec.getId() + "").find(IemValueBear.class);
        assertTrue(rows.size() >= 6);
        assertEquals(23.5f, rows.get(rows.size() - 1).getDataValue1(), 0.001f);
        assertEquals("%RH", rows.get(0).getDataUnit2());
    }

    @Test
    public void alarmPlaysPastLimitOnly() {
        // With a high limit of 30 °C, the first sample (23.5) creates no player, and 35.0 starts
        // one.
        config.setEnvironment_Alarm_ON(true);
        config.setEnvironment_Temperature_C_ON(true);
        config.setEnvironment_Temperature_C_High(30f);
        MeterEnviActivity a = openDt91(235);
        assertNull(a.player);
        notify(sample(0x41, 0, 350, 2, 450));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.player).getState());
    }

    @Test
    public void dt1880WindAlarmUsesItsOwnUnitLimits() {
        // Limits are 5 for unit code 3 and 500 for the second wind setting. A unit 4 sample at
        // 300.0 leaves the player null, while a unit 3 sample at 8.0 passes 5 and creates it.
        config.setEnvironment_Alarm_ON(true);
        config.setEnvironment_WindSpeed_s_ON(true);
        config.setEnvironment_WindSpeed_s_High(5f);
        config.setEnvironment_WindSpeed_min_ON(true);
        config.setEnvironment_WindSpeed_min_High(500f);
        MeterEnviActivity a = open("DT-1880");
        notify(frame(0x01, 'D', 'T', '-', '1', '8', '8', '0'));
        notify(sample(0x18, 4, 3000, 0, 210, 2, 405, 14, 1200));
        assertNull(a.player);
        notify(sample(0x18, 3, 80, 0, 210, 2, 405, 14, 1200));
        assertNotNull(a.player);
    }
}
