package com.norribex.DT90ALL;

/**
 * Environment meter models. getMeterName() lists the Bluetooth names of a model, comma-separated,
 * in upper case: the home screens look for the whole name, the meter screen for its digits.
 */
public enum EnvironmentType {
    None(""),
    DT851("DT-851"),
    DT90("DT-90,13410,10176567-EM"),
    DT91("DT-91,13415,7740,10176565-EM"),
    DT92("DT-92,7710,10176593-EM"),
    DT93("DT-93"),
    DT94("DT-94"),
    DT95("DT-95,13420,10176592-EM"),
    DT96("DT-96"),
    DT1880("DT-1880");

    private final String meterName;

    EnvironmentType(String meterName) {
        this.meterName = meterName;
    }

    public String getMeterName() {
        return meterName;
    }
}
