package com.norribex.DT90ALL;

import com.norribex.protocol.Enum_OLType;

import java.nio.charset.Charset;
import java.util.Locale;

/*
 * Frames of the environment meters (DT-851, DT-90 to DT-96, DT-1880), the same in both directions:
 *
 *   AA LEN CMD DATA... SUM
 *   AA  start byte
 *   LEN number of bytes of CMD and DATA (1 to 64)
 *   SUM (LEN + CMD + DATA...) & 0xFF
 *
 * App to meter:
 *   01           name request (getMeterName_CMD)
 *   0F,10,11,41  data request; the code is chosen per model by the screen: DT-851 0F, DT-92/93 10,
 *                DT-90/95 11, DT-91 41 (getMeterCMDBytes)
 *   18 S         DT-1880 control: S = 1 send data (DT1880CMD_Type.Transfer_Data),
 *                2 leaving the screen (getMeterCMDBytes2), 0 stop data (DT1880CMD_Type.Stop_Data)
 * Meter to app:
 *   01 NAME...            name reply in ASCII -> onMeterName
 *   0F,10,11,41 CH [CH]   sample of a one or two channel meter -> onMeterData(BaseData)
 *   18 CH CH CH CH        DT-1880 sample: wind, temperature, humidity, flow -> onMeterData(Class_DT1880)
 *   CH = 7 bytes: UNIT ST DP V3 V2 V1 V0
 *     UNIT index into UNITS below; ST 0 valid, anything else overload (shown "OL");
 *     DP decimal places; V signed 32-bit big-endian; value = V / 10^DP.
 *   The mode of a sample is the unit of channel 1 in upper case (e.g. "LUX", "FC").
 */
public class MeterDataClass {

    static final String[] UNITS = {"\u00b0C", "\u00b0F", "%RH", "m/s", "ft/min", "Km/h", "MPH", "Knots",
            "dBA", "dBC", "Lux", "Fc", "Mg/m3", "PPM", "CFM", "CMM", "km/h"};

    private static MeterDataClass instance;
    private Enum_MeterType metertype = Enum_MeterType.None;
    private String deviceName;
    private String meterName;
    private MeterDataCallback callback;

    public static synchronized MeterDataClass getInstance() {
        if (instance == null) {
            instance = new MeterDataClass();
        }
        return instance;
    }

    /** Builds AA LEN CMD DATA... SUM from CMD and DATA. */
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

    public byte[] getMeterName_CMD() {
        return frame(0x01);
    }

    public byte[] getMeterCMDBytes(byte cmd) {
        return frame(cmd & 0xFF);
    }

    public byte[] getMeterCMDBytes2(byte cmd) {
        return frame(0x18, cmd & 0xFF);
    }

    /** Decodes one whole frame (as DT90AllBLE_Unit hands it on) and reports it to the callback. */
    public void LoadData(byte[] b) {
        if (b == null || b.length < 4 || (b[0] & 0xFF) != 0xAA || b.length != (b[1] & 0xFF) + 3) {
            return;
        }
        int cmd = b[2] & 0xFF;
        if (cmd == 0x01) {
            meterName = new String(b, 3, b.length - 4, Charset.forName("US-ASCII")).trim();
            if (callback != null) {
                callback.onMeterName(meterName);
            }
            return;
        }
        int n = (b.length - 4) / 7;
        BaseData data;
        if (cmd == 0x18) {
            if (n < 4) {
                return;
            }
            data = new Class_DT1880();
            n = 4;
        } else {
            if (n < 1) {
                return;
            }
            data = new BaseData();
            n = Math.min(n, 2);
        }
        for (int i = 0; i < n; i++) {
            int p = 3 + i * 7;
            int code = b[p] & 0xFF;
            int dp = b[p + 2] & 0xFF;
            int raw = ((b[p + 3] & 0xFF) << 24) | ((b[p + 4] & 0xFF) << 16) | ((b[p + 5] & 0xFF) << 8) | (b[p + 6] & 0xFF);
            boolean ol = b[p + 1] != 0;
            data.unit[i] = code < UNITS.length ? UNITS[code] : "";
            data.ol[i] = ol ? Enum_OLType.High_loW : Enum_OLType.None;
            data.value[i] = ol ? 0 : (float) (raw / Math.pow(10, dp));
            data.show[i] = ol ? "OL" : String.format(Locale.US, "%." + dp + "f", raw / Math.pow(10, dp));
        }
        data.meterDataSize = n;
        data.meterName = meterName;
        data.mode = data.unit[0].toUpperCase(Locale.US);
        if (callback != null) {
            callback.onMeterData(data);
        }
    }

    public void setOnDataCallback(MeterDataCallback callback) {
        this.callback = callback;
    }

    public Enum_MeterType getMetertype() {
        return metertype;
    }

    public void setMetertype(Enum_MeterType metertype) {
        this.metertype = metertype;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }
}
