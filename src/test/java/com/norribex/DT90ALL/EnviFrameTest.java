/*
 * Drives the shared MeterDataClass and DT90AllBLE_Unit singletons with hand-built frames and
 * checks what comes out: command byte arrays, the frames the assembler passes on, and the BaseData
 * objects reported to the data callback. Each test runs on a new instance, whose initializer
 * registers a callback that appends names and data to that instance's own list, so got.get(0) is
 * the first object reported during the test.
 */
package com.norribex.DT90ALL;

import static org.junit.Assert.*;

import com.norribex.ble.DT90AllBLE_Unit;
import com.norribex.protocol.Enum_OLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnviFrameTest {
    private final List<Object> got = new ArrayList<Object>();
    private final MeterDataClass meter = MeterDataClass.getInstance();

    {
        meter.setOnDataCallback(new MeterDataCallback() {
            public void onMeterName(String name) {
                got.add(name);
            }

            public void onMeterData(BaseData data) {
                got.add(data);
            }
        });
    }

    /**
     * Joins byte arrays in order, growing a copy by each part.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int n = all.length;
            all = Arrays.copyOf(all, n + p.length);
            System.arraycopy(p, 0, all, n, p.length);
        }
        return all;
    }

    @Test
    public void commandFramesCarryLengthAndSum() {
        // Each command is 0xAA, a length, the payload, then a last byte equal to length plus
        // payload; for example, 1 + 0x41 = 0x42 and 2 + 0x18 + 2 = 0x1C.
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, 0x41, 0x42}, meter.getMeterCMDBytes((byte) 65));
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, 1, 2}, meter.getMeterName_CMD());
        assertArrayEquals(new byte[]{(byte) 0xAA, 2, 0x18, 1, 0x1B}, DT1880CMD_Type.Transfer_Data);
        assertArrayEquals(new byte[]{(byte) 0xAA, 2, 0x18, 2, 0x1C}, meter.getMeterCMDBytes2((byte) 2));
    }

    @Test
    public void assemblerJoinsChunksAndSkipsNoiseAndBadSums() {
        final List<byte[]> frames = new ArrayList<byte[]>();
        DT90AllBLE_Unit unit = DT90AllBLE_Unit.getInstance();
        unit.setBluetoothDataCallback(new DT90AllBLE_Unit.BluetoothDataCallback() {
            public void onChangeBytes(byte[] bytes) {
                frames.add(bytes);
            }
        });
        byte[] good = MeterDataClass.frame(0x11, 8, 0, 1, 0, 0, 2, 0x9A);
        byte[] bad = MeterDataClass.frame(0x01, 'X');
        // Raising the last byte by one spoils the checksum, so this frame must be dropped.
        bad[bad.length - 1]++;
        byte[] name = MeterDataClass.frame(0x01, 'D', 'T');
        // Two stray bytes, the second equal to the 0xAA that starts commands, come before the
        // frames, so the assembler has to find the real frame starts.
        byte[] stream = concat(new byte[]{0x11, (byte) 0xAA}, bad, good, name);
        // The first 9 bytes must not yield a frame; the rest must yield exactly the good and name
        // frames, in order, so chunks are joined across calls.
        unit.AddBytes(Arrays.copyOfRange(stream, 0, 9));
        assertEquals(0, frames.size());
        unit.AddBytes(Arrays.copyOfRange(stream, 9, stream.length));
        assertEquals(2, frames.size());
        assertArrayEquals(good, frames.get(0));
        assertArrayEquals(name, frames.get(1));
    }

    @Test
    public void samplesDecodeSignedScaledValuesOverloadAndMode() {
        // One frame carries two readings: the first must come back as -12.34 with its unit, the
        // second as an overload shown as OL.
        meter.LoadData(MeterDataClass.frame(0x10, 1, 0, 2, 0xFF, 0xFF, 0xFB, 0x2E, 10, 1, 0, 0, 0, 0, 0, 99, 0, 0, 0, 0, 0, 0));
        BaseData d = (BaseData) got.get(0);
        assertEquals(2, d.getMeterDataSize());
        assertEquals(-12.34f, d.getMeterData1(), 0.0001f);
        assertEquals("-12.34", d.getMeterData1_show());
        assertEquals("\u00b0F", d.getMeterData1_unit());
        assertEquals(Enum_OLType.None, d.getMeterData1_OL());
        assertEquals("OL", d.getMeterData2_show());
        assertEquals(Enum_OLType.High_loW, d.getMeterData2_OL());
        assertEquals("Lux", d.getMeterData2_unit());
        // A one-reading frame also sets the mode text.
        meter.LoadData(MeterDataClass.frame(0x11, 10, 0, 0, 0, 0, 1, 0));
        assertEquals("LUX", ((BaseData) got.get(1)).getMode());
        assertEquals(1, ((BaseData) got.get(1)).getMeterDataSize());
    }

    @Test
    public void dt1880NeedsFourChannelsAndOthersKeepTwo() {
        int[] ch = {16, 0, 0, 0, 0, 0, 7};
        // A 0x18 frame with three channels reports nothing; adding a fourth reports a
        // Class_DT1880, while a 0x41 frame with three channels is reported as a plain two-reading
        // BaseData.
        meter.LoadData(MeterDataClass.frame(concatInts(new int[]{0x18}, ch, ch, ch)));
        assertTrue(got.isEmpty());
        meter.LoadData(MeterDataClass.frame(concatInts(new int[]{0x18}, ch, ch, ch, new int[]{14, 0, 1, 0, 0, 4, 0xB0})));
        Class_DT1880 d = (Class_DT1880) got.get(0);
        assertEquals("km/h", d.getMeterData1_unit());
        assertEquals(120f, d.getMeterData4(), 0.001f);
        assertEquals("CFM", d.getMeterData4_unit());
        meter.LoadData(MeterDataClass.frame(concatInts(new int[]{0x41}, ch, ch, ch)));
        assertFalse(got.get(1) instanceof Class_DT1880);
        assertEquals(2, ((BaseData) got.get(1)).getMeterDataSize());
    }

    private static int[] concatInts(int[]... parts) {
        int[] all = new int[0];
        for (int[] p : parts) {
            int n = all.length;
            all = Arrays.copyOf(all, n + p.length);
            System.arraycopy(p, 0, all, n, p.length);
        }
        return all;
    }
}
