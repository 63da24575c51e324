package com.norribex.imit;

/**
 * Insulation tester models. getMeterName() holds the comma-separated fragments a BLE name must
 * contain (HomeActivity and ProjectConnectActiity test the upper-cased name, MeterIMitActivity
 * the name as scanned). None stands for "no model" and is skipped by every check.
 */
public enum IMitType {
    None(""),
    MT6650("MT-6650,MIT");

    private final String meterName;

    IMitType(String meterName) {
        this.meterName = meterName;
    }

    public String getMeterName() {
        return meterName;
    }
}
