/*
 * Drives the laser meter's decoding path with frames built by frame(). Byte notifications go into
 * the data handle, which passes each complete frame to the meter-data decoder, and the decoder's
 * callback collects the decoded objects. A second test feeds decoded frames to the shared
 * received-values list, and a third writes shapes and buttons to the saved text form and reads
 * them back. The frame helper is public so that the screen test can use it to simulate the meter.
 */
package com.norribex.ildm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.norribex.client.Meterbox.iLDM.EditImage.DrawAreaObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawLineObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawVolumeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Frame cutting and decoding of the laser meter, the received-values list, and the saved text form. */
@RunWith(RobolectricTestRunner.class)
public class IldmFramesTest {

    /** A meter frame: lines are value x 1000, or null for no value (FFFFFFFF). */
    public static byte[] frame(int seq, int mode, int unit, Integer... lines) {
        // The 23 bytes are laid out as follows: 0xD5 start, length 19, sequence, mode, unit, then
        // four big-endian 32-bit lines at bytes 5 to 20, the XOR of bytes 1 to 20 at byte 21, and
        // 0x0D at the end.
        byte[] b = new byte[23];
        b[0] = (byte) 0xD5;
        b[1] = 19;
        b[2] = (byte) seq;
        b[3] = (byte) mode;
        b[4] = (byte) unit;
        for (int i = 0; i < 4; i++) {
            // For example, 1234 is written as 00 00 04 D2, and a null line as FF FF FF FF.
            int v = lines[i] == null ? 0xFFFFFFFF : lines[i];
            for (int k = 0; k < 4; k++) {
                b[5 + 4 * i + k] = (byte) (v >> (24 - 8 * k));
            }
        }
        // b[21] starts at zero, so after the loop it holds the XOR of bytes 1 to 20.
        for (int i = 1; i < 21; i++) {
            b[21] ^= b[i];
        }
        b[22] = 0x0D;
        return b;
    }

    @Test
    public void framesAreCutFromNotificationsAndDecoded() {
        final List<IldmDataObj> got = new ArrayList<>();
        // Both callbacks are set on singletons, so they replace any callbacks left by another
        // test.
        IldmMeterData.getInstance().setOnDataCallback(new IldmMeterData.IldmMeterDataCallback() {
            @Override
            public void onMeterData(IldmDataObj dataObj) {
                got.add(dataObj);
            }
        });
        IldmDataHandle.getInstance().setOnIldmDataCallback(new IldmDataHandle.IldmDataCallback() {
            @Override
            public void onCompleteBytes(byte[] bytes) {
                IldmMeterData.getInstance().loadData(bytes);
            }
        });
        byte[] dist = frame(1, 1, 0, null, null, null, 1234);
        byte[] area = frame(2, 2, 1, 2500, 4000, null, 10000);
        byte[] bad = frame(3, 1, 0, null, null, null, 5);
        // Flipping one bit of the checksum makes this frame fail the check; the two asserted
        // results show that it is dropped while the frames around it still decode.
        bad[21] ^= 1;
        // The buffer is 71 bytes: one noise byte, three frames starting at 1, 24 and 47, and one
        // trailing zero.
        byte[] all = new byte[2 + 23 * 3];
        all[0] = 0x11; // noise before a frame
        System.arraycopy(dist, 0, all, 1, 23);
        System.arraycopy(bad, 0, all, 24, 23);
        System.arraycopy(area, 0, all, 47, 23);
        // Notifications of 20 bytes, as BLE delivers them.
        for (int i = 0; i < all.length; i += 20) {
            // The chunks cover bytes 0 to 19, 20 to 39, 40 to 59 and the last 11 bytes, so every
            // frame is split across two notifications and has to be reassembled.
            IldmDataHandle.getInstance().AddBytes(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
        }
        assertEquals(2, got.size());
        // Values are the line divided by 1000, shown with three decimals and the unit; unit 0
        // prints as m.
        assertEquals("1.234m", got.get(0).getStrDataline4());
        assertEquals("----", got.get(0).getStrDataline(1));
        // A FFFFFFFF line shows as ---- and has no numeric value.
        assertNull(got.get(0).getValue(1));
        assertEquals("2.500ft", got.get(1).getStrDataline(1));
        // In mode 2 the fourth line carries a squared unit, so 10000 prints as 10.000ft².
        assertEquals("10.000ft\u00B2", got.get(1).getStrDataline4());
        assertEquals(4.0, got.get(1).getValue(2), 1e-9);
    }

    @Test
    public void readingsAreTakenOnceAndOnlyWithAMainValue() {
        // This is the shared static list: clearing it isolates the test, and the later checks read
        // the same object.
        List<String> list = GetCorrectRecData.Gettotaldatalist();
        list.clear();
        GetCorrectRecData.GetRecData(IldmMeterData.decode(frame(9, 1, 0, null, null, null, 1500)), true);
        // The same frame again, sequence 9 and value 1500, adds nothing.
        GetCorrectRecData.GetRecData(IldmMeterData.decode(frame(9, 1, 0, null, null, null, 1500)), false);
        // A frame without a fourth line has no main value, so nothing is added.
        GetCorrectRecData.GetRecData(IldmMeterData.decode(frame(10, 1, 0, null, null, null, null)), false);
        // Mode 3 joins all four lines with semicolons, and only the last one carries the cubed
        // unit.
        GetCorrectRecData.GetRecData(IldmMeterData.decode(frame(11, 3, 0, 1000, 2000, 3000, 6000)), false);
        assertEquals(Arrays.asList("1.500m", "1.000m;2.000m;3.000m;6.000m\u00B3"), list);
        for (int i = 0; i < GetCorrectRecData.MaxRecData + 5; i++) {
            // MaxRecData + 5 readings, with sequences wrapping at 200, overfill the list; its size
            // stays at MaxRecData.
            GetCorrectRecData.GetRecData(IldmMeterData.decode(frame(i % 200, 1, 0, null, null, null, i)), i == 0);
        }
        assertEquals(GetCorrectRecData.MaxRecData, list.size());
        list.clear();
    }

    @Test
    public void shapesAndButtonsReadBackAsWritten() {
        DrawLineObject line = new DrawLineObject();
        line.setStartPoint(new Point(10, 20));
        line.setEndPoint(new Point(300, 40));
        // A label containing a comma, pipe, hash, percent sign and newline checks that the text
        // form escapes these characters and survives the round trip.
        line.setLabel(0, "1,5 m|#%\n2");
        line.setLock(true);
        DrawAreaObject area = new DrawAreaObject();
        area.setPointC(new Point(-5, 7));
        area.setAreaWidth("W");
        DrawVolumeObject vol = new DrawVolumeObject();
        // A volume value is a single string with one line per part.
        vol.setValue(0, "1.000m\n2.000m\n3.000m\n6.000m\u00B3");
        List<DrawObject> objs = Arrays.asList(line, area, vol);
        String text = IldmObjToString.ObjectToStr(objs);
        List<DrawObject> back = IldmObjToString.StrToObject(text);
        // Writing the parsed objects again gives the same text, so nothing is lost or reordered.
        assertEquals(text, IldmObjToString.ObjectToStr(back));
        assertTrue(back.get(0).getLock());
        assertEquals("1,5 m|#%\n2", back.get(0).getLabels()[0]);
        assertEquals(new Point(300, 40), back.get(0).getPoints()[1]);
        // The volume's labels come back with the total first, then the three sides.
        assertEquals("[6.000m\u00B3, 1.000m, 2.000m, 3.000m]", Arrays.toString(back.get(2).getLabels()));
        assertEquals(0, IldmObjToString.StrToObject(null).size());
        assertEquals(0, IldmObjToString.StingToButton("").length);
        // Items are comma-separated and percent-escaped, with %3B for a semicolon and %2C for a
        // comma; an empty item stays as an empty string.
        assertEquals("[a;b, , x,y]", Arrays.toString(IldmObjToString.StingToButton(
                "a%3Bb,,x%2Cy")));
    }
}
