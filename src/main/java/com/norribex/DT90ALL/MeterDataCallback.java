package com.norribex.DT90ALL;

/**
 * Replies decoded by MeterDataClass: the meter's name, or one sample.
 */
public interface MeterDataCallback {
    void onMeterName(String meterName);

    void onMeterData(BaseData meterobj);
}
