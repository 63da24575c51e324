package com.norribex.meter.tools;

/**
 * Meter helpers shared by the screens that route a connected meter.
 */
public class MeterToos {

    /**
     * True when the (upper-case) Bluetooth name carries a model number, so the family can be
     * picked from the name. A name without any digit (a bare module or brand name) says nothing of
     * the family, and the user is asked for the instrument type instead.
     */
    public static boolean isAutoMeter(String name) {
        return name != null && name.matches(".*\\d.*");
    }
}
