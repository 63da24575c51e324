/*
 * Checks both multimeter frame formats. The old format, AB LEN payload CHK, is decoded by
 * MultimeterUserClass, and the newer AA 01 01 format by MeterProtocol1. setUp chains them: bytes
 * the protocol passes to onChangeOtherVersionData are fed into the old-format meter. Results land
 * in olds and news, so one stream of notifications can be checked in both lists. The static
 * builders make frames with a correct checksum.
 */
package com.norribex.multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norribex.protocol.MeterAllDataShow;
import com.norribex.protocol.MeterBaseObj;
import com.norribex.protocol.MeterDataCallback;
import com.norribex.protocol.MeterProtocol1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Decoding of both multimeter frame formats, as the screen chains the two parsers. */
@RunWith(RobolectricTestRunner.class)
public class MultimeterFrameTest {

    /** AB LEN payload CHK */
    public static byte[] old(int... payload) {
        // The length byte counts the whole frame, header, length and checksum included: a two-byte
        // payload gives 5.
        byte[] b = new byte[payload.length + 3];
        b[0] = (byte) 0xAB;
        b[1] = (byte) b.length;
        for (int i = 0; i < payload.length; i++) {
            b[2 + i] = (byte) payload[i];
        }
        return sum(b);
    }

    /** Live reading or stored measurement: flags, then {mode, count, dp} of main and sub display. */
    public static byte[] live(int flags, int mode1, int v1, int dp1, int mode2, int v2, int dp2) {
        // Each 32-bit value goes big-endian in four bytes; the byte casts keep the low 8 bits, so
        // -5 is sent as FF FF FF FB.
        return old(flags, mode1, v1 >> 24, v1 >> 16, v1 >> 8, v1, dp1, mode2, v2 >> 24, v2 >> 16, v2 >> 8, v2, dp2);
    }

    /** AA 01 01 FUN UNIT FLAG V[4] DP CHK */
    public static byte[] newer(int fun, int unit, int ol, int v, int dp) {
        // The trailing 0 is a slot that sum overwrites with the checksum.
        return sum(new byte[] { (byte) 0xAA, 1, 1, (byte) fun, (byte) unit, (byte) ol, (byte) (v >> 24), (byte) (v >> 16),
                (byte) (v >> 8), (byte) v, (byte) dp, 0 });
    }

    /**
     * The checksum is the low 8 bits of the sum of every byte but the last: for AB 05 01 02 that
     * is 171 + 8 = 179, or B3. Signed bytes give the same low 8 bits.
     */
    private static byte[] sum(byte[] b) {
        int s = 0;
        for (int i = 0; i < b.length - 1; i++) {
            s += b[i];
        }
        b[b.length - 1] = (byte) s;
        return b;
    }

    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private final List<MultimeterBaseObj> olds = new ArrayList<>();
    private final List<MeterBaseObj> news = new ArrayList<>();
    private MultimeterUserClass meter;
    private MeterProtocol1 proto;

    @Before
    public void setUp() {
        meter = new MultimeterUserClass(MultimeterType.M9989);
        // Every old-format object decoded by the meter lands in olds, whether it came through the
        // chain or straight from meter.AddMeterBuffer.
        meter.setMultimeterDataCallback(olds::add);
        proto = new MeterProtocol1(MultimeterType.CEMALL);
        proto.setMultimeterDataCallback(new MeterDataCallback() {
            public void onChangeOtherVersionData(int ver, int newVer, byte[] bytes) {
                // Bytes the protocol hands back as another frame version go on to the old-format
                // parser.
                meter.AddMeterBuffer(bytes);
            }

            public void onChangeMeterData(MeterBaseObj obj) {
                news.add(obj);
            }
        });
    }

    @Test
    public void wholeFrames() {
        // DC 12.34 V, sub display AC in overload, hold
        proto.AddMeterBuffer(live(1 | 4, 1, 1234, 2, 3, 0, 0));
        MultimeterBaseObj o = olds.get(0);
        assertEquals(12.34f, o.getMeterData1(), 1e-5);
        assertEquals("12.34 V DC", o.getMeterData1_show() + " " + o.getMeterData1_unit() + " " + o.getMeterData1_fun());
        assertEquals("OL", o.getMeterData2_show());
        assertTrue(o.isHold());
        // AC -0.5 mA (fun 2, unit 4)
        proto.AddMeterBuffer(newer(2, 4, 0, -5, 1));
        MeterAllDataShow d = news.get(0).getMeterDatalist().get(0);
        assertEquals(-0.5f, d.getValue(), 1e-6);
        assertEquals("-0.5 mA AC", d.getShowValue() + " " + d.getUnitMark().ValueStr() + " " + d.getFunMark().ValueStr());
        assertEquals(2, proto.getFunctionType());
    }

    @Test
    public void frameSplitOverTwoNotifications() {
        // a is split after 7 bytes and b after 5, so neither half alone is a whole frame.
        byte[] a = live(0, 11, 4700, 1, 0, 0, 0), b = newer(5, 11, 0, 235, 1);
        proto.AddMeterBuffer(Arrays.copyOfRange(a, 0, 7));
        proto.AddMeterBuffer(Arrays.copyOfRange(a, 7, a.length));
        proto.AddMeterBuffer(Arrays.copyOfRange(b, 0, 5));
        // With b's tail still missing, nothing has reached news.
        assertTrue(news.isEmpty());
        proto.AddMeterBuffer(Arrays.copyOfRange(b, 5, b.length));
        // 4700 with one decimal gives 470.0 and 235 gives 23.5; the last check says exactly two
        // objects came out, one per frame.
        assertEquals("470.0 \u2126", olds.get(0).getMeterData1_show() + " " + olds.get(0).getMeterData1_unit());
        assertEquals("23.5", news.get(0).getMeterDatalist().get(0).getShowValue());
        assertEquals(1, olds.size() + news.size() - 1);
    }

    @Test
    public void twoFramesInOneAndBadChecksumDropped() {
        byte[] bad = live(0, 1, 99, 0, 0, 0, 0);
        // Byte 5 is the second-highest byte of the main value, so changing it breaks the checksum
        // and the first frame is dropped.
        bad[5]++;
        proto.AddMeterBuffer(cat(bad, live(0, 1, 1, 0, 0, 0, 0), live(0, 2, 2, 0, 0, 0, 0)));
        proto.AddMeterBuffer(cat(newer(1, 1, 0, 3, 0), newer(1, 2, 1, 4, 0)));
        assertEquals(2, olds.size());
        // The second good old frame has mode 2, shown in mV; the second newer frame sets its
        // overload byte and reads "OL".
        assertEquals("mV", olds.get(1).getMeterData1_unit());
        assertEquals(2, news.size());
        assertEquals("OL", news.get(1).getMeterDatalist().get(0).getShowValue());
    }

    @Test
    public void downloadReplies() {
        // The log type chosen before each reply decides how the next old-format payload is parsed.
        meter.setMeterLogType(MultimeterLogType.Measure_Length);
        meter.AddMeterBuffer(old(0x01, 0x02));
        // Bytes 01 02 read big-endian give 258.
        assertEquals(258, ((Meter9989MeasureLenghObj) olds.get(0)).getRecordSize());
        meter.setMeterLogType(MultimeterLogType.Log_Info);
        meter.AddMeterBuffer(old(2, 1, 0, 3, 2, 0, 5));
        Meter9989LogInfoObj info = (Meter9989LogInfoObj) olds.get(2);
        assertEquals("2 5 2", info.getLogDataIndex() + " " + info.getTotleLength() + " " + info.getLogInfoSize());
        meter.setMeterLogType(MultimeterLogType.Log_Start);
        meter.AddMeterBuffer(old(1, 0, 3, 16, 26, 12, 17, 9, 30, 5));
        Meter9989LogStartObj start = (Meter9989LogStartObj) olds.get(3);
        assertEquals("3 16 2026-12-17 09:30:05", start.getTotleLength() + " " + start.getFunctionType() + " " + start.getDateTime());
        // The function type is set before Log_Value so the values below read in °C.
        meter.setFunctionType(16);
        meter.setMeterLogType(MultimeterLogType.Log_Value);
        // Each value is four big-endian bytes and a decimal count: 0, 0, 0, 215 with 1 gives 21.5,
        // and FF FF FF FB gives -5.
        meter.AddMeterBuffer(old(1, 2, 0, 0, 0, 215, 1, 0xff, 0xff, 0xff, 0xfb, 0));
        List<Meter9989LogSingleValueObj> vals = ((Meter9989LogValueObj) olds.get(4)).getValueObjs();
        assertEquals("21.5 \u00b0C", vals.get(0).getValueString() + " " + vals.get(0).getUnitString());
        assertEquals(-5f, vals.get(1).getValue(), 0);
        meter.setMeterLogType(MultimeterLogType.Measure);
        // In Measure mode a live frame decodes as a stored measurement: mode 15, count 47 with one
        // decimal, reads "4.7 uF".
        meter.AddMeterBuffer(live(0, 15, 47, 1, 0, 0, 0));
        assertEquals("4.7 uF", ((Meter9989MeasureObj) olds.get(5)).getMeterData1_show() + " " + olds.get(5).getMeterData1_unit());
    }
}
