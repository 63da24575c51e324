package com.norribex.imit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvivo.supermeterbox.R;

import java.math.BigDecimal;

/**
 * Decodes the insulation tester's frames into ImitProtocol6650 objects, delivered on the main
 * thread.
 *
 * Frame (meter to app; ImitDataHandle cuts it out of the notification stream):
 *   0       0xAA   start
 *   1       N      payload length: 16, or 28 with the RCD block
 *   2..N+1         payload
 *   N+2            checksum: XOR of the N payload bytes
 * Payload:
 *   0       function, ASCII '1'..'6' = F1..F6 (another code: no function, name null)
 *   1       channel 1 sub-function, 0xFF = none (F3: 0 L-PE, 1 L-N;
 *           F6: 0 RCD_D, 1 x1/2, 2 x1, 3 x5, 4 ramp)
 *   2       channel 2 setting, 0xFF = none (F1 test voltage: 0 250V, 1 500V, 2 1000V;
 *           F6 rated current: 0 10mA, 1 30mA, 2 100mA, 3 300mA, 4 500mA)
 *   3       flags: bit 0 alarm, bit 1 test key pressed (a new test starts)
 *   4..9    reading 1: signed 32-bit value (big-endian), decimal places, unit code;
 *           value 0x7FFFFFFF = "OL"; unit code 0 = no reading (shown empty)
 *   10..15  reading 2, as reading 1
 *   16..27  F6 only: six RCD trip times in ms, unsigned 16-bit big-endian, 0xFFFF = not measured:
 *           x1/2 0 deg, x1/2 180 deg, x1 0 deg, x1 180 deg, x5 0 deg, x5 180 deg
 * Unit codes: 1 V, 2 Ω, 3 kΩ, 4 MΩ, 5 GΩ, 6 mA, 7 A, 8 kA, 9 ms, 10 Hz.
 * Example (F1, 500 V, 125.3 MΩ at 512 V):
 *   AA 10 31 FF 01 00 00 00 04 E5 01 04 00 00 02 00 00 01 28
 */
public class ImitMeterData {

    private static final int[] FUNCTIONS = {R.string.imit_f1, R.string.imit_f2, R.string.imit_f3,
            R.string.imit_f4, R.string.imit_f5, R.string.imit_f6};
    private static final String[][] SUB1 = {{}, {}, {"L-PE", "L-N"}, {}, {},
            {"RCD_D", "x1/2", "x1", "x5", "Ramp"}};
    private static final String[][] SUB2 = {{"250V", "500V", "1000V"}, {}, {}, {}, {},
            {"10mA", "30mA", "100mA", "300mA", "500mA"}};
    private static final String[] UNITS = {"", "V", "Ω", "kΩ", "MΩ", "GΩ", "mA", "A", "kA", "ms", "Hz"};

    private static ImitMeterData instance;
    private ImitDataObjCallback callback;

    public static synchronized ImitMeterData getInstance() {
        if (instance == null) {
            instance = new ImitMeterData();
        }
        return instance;
    }

    public void setOnDataCallback(ImitDataObjCallback callback) {
        this.callback = callback;
    }

    /** Decodes one whole frame; a frame with a payload under 16 bytes is dropped. */
    public void loadData(Context ctx, byte[] frame) {
        if (frame == null || frame.length < 19 || (frame[1] & 0xFF) < 16) {
            return;
        }
        final ImitProtocol6650 obj = decode(ctx, frame);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(obj);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(obj);
                }
            });
        }
    }

    private void deliver(ImitProtocol6650 obj) {
        if (callback != null) {
            callback.onMeterData(obj);
        }
    }

    private ImitProtocol6650 decode(Context ctx, byte[] b) {
        ImitProtocol6650 obj = new ImitProtocol6650();
        int n = b[1] & 0xFF;
        obj.iFunction = b[2] & 0xFF;
        int f = obj.iFunction - 0x31;
        boolean known = f >= 0 && f < 6;
        obj.strfunction = known ? ctx.getString(FUNCTIONS[f]) : null;
        obj.iSubFunc = (b[3] & 0xFF) == 0xFF ? -1 : b[3] & 0xFF;
        obj.iSubFuncF2 = (b[4] & 0xFF) == 0xFF ? -1 : b[4] & 0xFF;
        obj.bAlarmFlag = (b[5] & 1) != 0;
        obj.test = (b[5] & 2) != 0;
        String[] r1 = reading(b, 6);
        String[] r2 = reading(b, 12);
        obj.strValue1 = r1[0];
        obj.strUnit1 = r1[1];
        obj.strValue2 = r2[0];
        obj.strUnit2 = r2[1];
        String sub = known ? name(SUB1[f], obj.iSubFunc) : "";
        obj.strF2Value = known ? name(SUB2[f], obj.iSubFuncF2) : "";
        obj.strparameters = (sub + " " + obj.strF2Value).trim();

        String result = join(obj.strValue1 + " " + obj.strUnit1, "");
        if (obj.iFunction == 0x36 && n >= 28) {
            for (int i = 0; i < 6; i++) {
                int ms = ((b[18 + 2 * i] & 0xFF) << 8) | (b[19 + 2 * i] & 0xFF);
                obj.strRCD[i] = ms == 0xFFFF ? "---" : String.valueOf(ms);
                if (ms != 0xFFFF) {
                    ImitDataAnalyze_SDCard.keep(i + 1, obj.strRCD[i]);
                }
            }
            if (obj.iSubFunc == 0) {
                String[] v = new String[6];
                for (int i = 0; i < 6; i++) {
                    String held = ImitDataAnalyze_SDCard.held(i + 1);
                    v[i] = held.equals("") ? obj.strRCD[i] : held;
                }
                result = "x1/2 " + v[0] + "/" + v[1] + ", x1 " + v[2] + "/" + v[3]
                        + ", x5 " + v[4] + "/" + v[5] + " ms";
            }
        } else if (obj.iFunction != 0x36) {
            result = join(result, obj.strValue2 + " " + obj.strUnit2);
        }
        obj.strresults = result;
        return obj;
    }

    private static String join(String a, String b) {
        a = a.trim();
        b = b.trim();
        return a.length() == 0 || b.length() == 0 ? a + b : a + ", " + b;
    }

    private static String name(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : "";
    }

    /** Reading at offset p: {value text, unit}; unit code 0 gives {"", ""}. */
    private static String[] reading(byte[] b, int p) {
        int unit = b[p + 5] & 0xFF;
        if (unit == 0) {
            return new String[]{"", ""};
        }
        int raw = ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
        String value = raw == 0x7FFFFFFF ? "OL" : BigDecimal.valueOf(raw, b[p + 4] & 0xFF).toPlainString();
        return new String[]{value, unit < UNITS.length ? UNITS[unit] : ""};
    }

    public interface ImitDataObjCallback {
        void onMeterData(ImitProtocol6650 dataObj);
    }
}
