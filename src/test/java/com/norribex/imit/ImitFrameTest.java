/*
 * Checks the insulation tester's decoding. Bytes go into the data handle, which passes each
 * complete, checked frame to the meter-data decoder, whose callback adds the decoded object to
 * got. setUp calls initData on the analysis class, whose static data3 and data4 the RCD test
 * reads, and points both singleton callbacks at this test instance. frame() builds frames in the
 * tester's layout so that tests can vary the function, sub-modes, flags, readings and RCD times.
 */
package com.norribex.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Frame cutting and decoding of the insulation tester protocol. */
@RunWith(RobolectricTestRunner.class)
public class ImitFrameTest {

    /** Builds a frame: start, length, payload, XOR. Readings are {value, decimals, unit}. */
    public static byte[] frame(int func, int sub1, int sub2, int flags, int[] r1, int[] r2, int... rcd) {
        // The payload is 16 bytes without RCD times and 28 with them; adding the start, length and
        // checksum bytes gives 19 or 31 bytes in all.
        int n = rcd.length == 0 ? 16 : 28;
        byte[] b = new byte[n + 3];
        b[0] = (byte) 0xAA;
        b[1] = (byte) n;
        b[2] = (byte) func;
        b[3] = (byte) sub1;
        b[4] = (byte) sub2;
        b[5] = (byte) flags;
        // The two readings start at bytes 6 and 12, each a big-endian 32-bit value followed by a
        // decimals byte and a unit byte.
        for (int k = 0; k < 2; k++) {
            int[] r = k == 0 ? r1 : r2;
            int p = 6 + 6 * k;
            for (int i = 0; i < 4; i++) {
                b[p + i] = (byte) (r[0] >> (24 - 8 * i));
            }
            b[p + 4] = (byte) r[1];
            b[p + 5] = (byte) r[2];
        }
        // Up to six RCD times follow from byte 18 as big-endian 16-bit values.
        for (int i = 0; i < rcd.length; i++) {
            b[18 + 2 * i] = (byte) (rcd[i] >> 8);
            b[19 + 2 * i] = (byte) rcd[i];
        }
        int x = 0;
        // The checksum covers only the payload, bytes 2 to n + 1, not the start and length bytes.
        for (int i = 2; i < n + 2; i++) {
            x ^= b[i];
        }
        b[n + 2] = (byte) x;
        return b;
    }

    /**
     * Decoded frames in arrival order; each test gets a fresh list because JUnit creates a new
     * instance per test.
     */
    private final List<ImitProtocol6650> got = new ArrayList<>();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ImitDataAnalyze_SDCard.initData();
        // The handle and the decoder are singletons, so each test sets callbacks that point at its
        // own list.
        ImitDataHandle.getInstance().setOnBluetoothDataCallback(new ImitDataHandle.ImitDataCallback() {
            @Override
            public void onCompleteBytes(byte[] datas) {
                ImitMeterData.getInstance().loadData(ctx, datas);
            }
        });
        ImitMeterData.getInstance().setOnDataCallback(new ImitMeterData.ImitDataObjCallback() {
            @Override
            public void onMeterData(ImitProtocol6650 dataObj) {
                got.add(dataObj);
            }
        });
    }

    private void feed(byte[]... parts) {
        for (byte[] p : parts) {
            ImitDataHandle.getInstance().AddBytes(p);
        }
    }

    @Test
    public void streamIsCutIntoCheckedFrames() {
        // Frame a holds 1253 with one decimal and unit 4, and 512 with unit 1.
        byte[] a = frame(0x31, 0xFF, 1, 0, new int[]{1253, 1, 4}, new int[]{512, 0, 1});
        byte[] bad = frame(0x35, 0xFF, 0xFF, 0, new int[]{230, 0, 1}, new int[]{500, 1, 10});
        // Byte 10 is the first reading's decimals byte; flipping it breaks the checksum, so the
        // frame is dropped.
        bad[10] ^= 1;
        // c holds 2301 with one decimal, which prints as 230.1; bad's value 230 cannot print as
        // 230.1, so the second result can only come from c.
        byte[] c = frame(0x35, 0xFF, 0xFF, 0, new int[]{2301, 1, 1}, new int[]{0, 0, 0});
        // Garbage, a frame split over two notifications, a corrupted frame and a good one glued.
        feed(new byte[]{0x01, 0x55}, Arrays.copyOf(a, 7), Arrays.copyOfRange(a, 7, a.length));
        byte[] glued = Arrays.copyOf(bad, bad.length + c.length);
        System.arraycopy(c, 0, glued, bad.length, c.length);
        feed(glued);
        // Only a and c decode; the leading garbage and the corrupted frame yield nothing.
        assertEquals(2, got.size());
        assertEquals("125.3", got.get(0).getStrValue1());
        assertEquals("230.1", got.get(1).getStrValue1());
    }

    @Test
    public void readingsFunctionAndFlagsAreDecoded() {
        // The example frame of the format description.
        feed(new byte[]{(byte) 0xAA, 0x10, 0x31, (byte) 0xFF, 0x01, 0x00, 0x00, 0x00, 0x04, (byte) 0xE5,
                0x01, 0x04, 0x00, 0x00, 0x02, 0x00, 0x00, 0x01, 0x28});
        ImitProtocol6650 f1 = got.get(0);
        assertEquals(0x31, f1.getiFunction());
        assertEquals("Insulation", f1.getStrfunction());
        assertEquals("MΩ", f1.getStrUnit1());
        assertEquals("512", f1.getStrValue2());
        // With sub-mode bytes FF and 01, the parameter reads 500V.
        assertEquals("500V", f1.getStrparameters());
        // The results string joins both readings, each with its unit.
        assertEquals("125.3 MΩ, 512 V", f1.getStrresults());
        assertFalse(f1.isbAlarmFlag());

        // Overload, negative value with decimals, no second reading, alarm and test flags.
        feed(frame(0x33, 1, 0xFF, 3, new int[]{0x7FFFFFFF, 2, 2}, new int[]{0, 0, 0}),
                frame(0x34, 0xFF, 0xFF, 0, new int[]{-5, 2, 1}, new int[]{7, 0, 0}),
                frame(0x39, 0xFF, 0xFF, 0, new int[]{1, 0, 1}, new int[]{0, 0, 0}));
        // 0x7FFFFFFF in the first reading shows as OL, and a second reading of zeros with unit 0
        // shows as an empty string.
        ImitProtocol6650 loop = got.get(1);
        assertEquals("OL", loop.getStrValue1());
        assertEquals("", loop.getStrValue2());
        assertEquals("L-N", loop.getStrparameters());
        assertEquals("OL Ω", loop.getStrresults());
        // Flags value 3 sets both the alarm flag and the test flag.
        assertTrue(loop.isbAlarmFlag());
        assertTrue(loop.isTest());
        // -5 with two decimals prints as -0.05; unit 0 leaves the second unit empty.
        assertEquals("-0.05", got.get(2).getStrValue1());
        assertEquals("", got.get(2).getStrUnit2());
        // Function 0x39 has no name, so getStrfunction returns null.
        assertNull(got.get(3).getStrfunction());
    }

    @Test
    public void rcdTimesAreHeldAcrossFrames() {
        int[] none = {0, 0, 0};
        // 0xFFFF marks an RCD time as absent.
        int no = 0xFFFF;
        feed(frame(0x36, 0, 1, 0, none, none, 0, 0, 25, no, no, no),
                frame(0x36, 0, 1, 0, none, none, no, no, no, 31, no, no));
        ImitProtocol6650 second = got.get(1);
        // Sub-mode bytes 0 and 1 show as a 30 mA RCD test.
        assertEquals("30mA", second.getStrF2Value());
        assertEquals("RCD_D 30mA", second.getStrparameters());
        // The second frame has no third time, so its own field reads ---, while the static data3
        // keeps the 25 from the first frame.
        assertEquals("---", second.getStrRCD3());
        assertEquals("31", second.getStrRCD4());
        assertEquals("25", ImitDataAnalyze_SDCard.data3);
        assertEquals("31", ImitDataAnalyze_SDCard.data4);
        // The results pair times 1 and 2, 3 and 4, and 5 and 6: 0/0 and 25 are held from the first
        // frame, 31 comes from the second, and --- stands where no frame gave a time.
        assertEquals("x1/2 0/0, x1 25/31, x5 ---/--- ms", second.getStrresults());
    }
}
