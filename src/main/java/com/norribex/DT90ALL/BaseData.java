/*
 * Holds one decoded sample: MeterDataClass.LoadData writes the package-private fields directly,
 * passes the object to onMeterData, and screens read it back through the getters. Each per-channel
 * array has four slots indexed by channel. A plain sample fills slots 0 and 1 at most, so unused
 * slots keep 0, "" and None.
 */
package com.norribex.DT90ALL;

import com.norribex.protocol.Enum_OLType;

/**
 * One sample of a one or two channel environment meter, decoded by MeterDataClass.
 */
public class BaseData {
    /**
     * Copied from MeterDataClass when the frame is decoded, so it stays null until a name reply
     * arrives or setMeterName is called.
     */
    String meterName;
    String mode = "";
    int meterDataSize;
    final float[] value = new float[4];
    final String[] show = {"", "", "", ""};
    final String[] unit = {"", "", "", ""};
    final Enum_OLType[] ol = {Enum_OLType.None, Enum_OLType.None, Enum_OLType.None, Enum_OLType.None};

    public String getMeterName() {
        return meterName;
    }

    public String getMode() {
        return mode;
    }

    /** Number of channels in the frame. */
    public int getMeterDataSize() {
        return meterDataSize;
    }

    /** The value plotted for channel 1. */
    public float getActualValue() {
        return value[0];
    }

    public float getMeterData1() {
        return value[0];
    }

    public float getMeterData2() {
        return value[1];
    }

    public String getMeterData1_show() {
        return show[0];
    }

    public String getMeterData2_show() {
        return show[1];
    }

    public String getMeterData1_unit() {
        return unit[0];
    }

    public String getMeterData2_unit() {
        return unit[1];
    }

    public Enum_OLType getMeterData1_OL() {
        return ol[0];
    }

    public Enum_OLType getMeterData2_OL() {
        return ol[1];
    }
}
