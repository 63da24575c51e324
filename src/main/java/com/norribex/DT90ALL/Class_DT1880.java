/*
 * Adds getters for channel slots 2 and 3, which LoadData fills only for a CMD 18 frame; LoadData
 * then sets meterDataSize to 4.
 */
package com.norribex.DT90ALL;

import com.norribex.protocol.Enum_OLType;

/**
 * One DT-1880 sample: channel 1 wind speed, 2 temperature, 3 humidity, 4 air flow.
 */
public class Class_DT1880 extends BaseData {

    public float getMeterData3() {
        return value[2];
    }

    public float getMeterData4() {
        return value[3];
    }

    public String getMeterData3_show() {
        return show[2];
    }

    public String getMeterData4_show() {
        return show[3];
    }

    public String getMeterData3_unit() {
        return unit[2];
    }

    public String getMeterData4_unit() {
        return unit[3];
    }

    /**
     * High_loW when the channel's status byte was non-zero; that channel's value is then 0.
     */
    public Enum_OLType getMeterData3_OL() {
        return ol[2];
    }

    public Enum_OLType getMeterData4_OL() {
        return ol[3];
    }
}
