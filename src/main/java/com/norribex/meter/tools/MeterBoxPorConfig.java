/*
 * Keeps the meter settings in one private SharedPreferences file named meterbox_config, reached
 * through a single lazily created instance. Init must run with a Context before any getter or
 * setter, since every accessor goes through the prefs field it sets. The two int settings are read
 * and written directly. Every switch goes through the boolean helpers and every limit through the
 * float helpers, so unset switches read false and unset limits read 0. Each setter commits with
 * apply, one edit per call, and no setter checks ranges or the order of High and Low.
 */
package com.norribex.meter.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings (SharedPreferences): the multimeter sampling rate and recording duration (ms;
 * a duration of 0 means no limit), the master alarm switches of the multimeter and the
 * environment meters, and per function and unit an alarm switch with a high and a low limit
 * (0 means no limit). Set by the settings screens, read by the meter screens.
 */
public class MeterBoxPorConfig {

    /**
     * Created on the first getInstance call and kept for the life of the process; it holds no
     * state other than prefs.
     */
    private static MeterBoxPorConfig instance;
    /**
     * This field is null until Init runs, so any accessor called before that throws
     * NullPointerException. Calling Init again opens the same named file.
     */
    private SharedPreferences prefs;

    /**
     * Private, so all callers share the one object from getInstance.
     */
    private MeterBoxPorConfig() {
    }

    /**
     * Synchronized so that two first calls from different threads still build only one instance,
     * keeping a single Init effective for both.
     */
    public static synchronized MeterBoxPorConfig getInstance() {
        if (instance == null) {
            instance = new MeterBoxPorConfig();
        }
        return instance;
    }

    /**
     * MODE_PRIVATE keeps the file to this app. Any Context of the app opens the same named file,
     * so which one is passed does not change what is read.
     */
    public void Init(Context context) {
        prefs = context.getSharedPreferences("meterbox_config", Context.MODE_PRIVATE);
    }

    /**
     * Shared reader for every alarm switch. A key that was never written reads false, so all
     * switches read off until they are set.
     */
    private boolean on(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Overloads the reader by argument count. apply updates the in-memory copy at once and writes
     * to disk in the background, so a read straight after sees the new value.
     */
    private void on(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Shared reader for every limit. An unwritten key reads 0, so a fresh install has no limits
     * set.
     */
    private float num(String key) {
        return prefs.getFloat(key, 0f);
    }

    /**
     * Stores the float as given, so precision is that of a float: 123456789 is kept as 123456792,
     * while 0.5 or 250 are exact.
     */
    private void num(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    /**
     * Read with getInt, so this key must only ever be written as an int. A float or boolean stored
     * under this name would make getInt throw ClassCastException.
     */
    public int getMultimeterSamplingRate() {
        return prefs.getInt("MultimeterSamplingRate", 0);
    }

    /**
     * The value in milliseconds is stored as passed; no bound is applied, so 0 or a negative
     * number is kept unchanged.
     */
    public void setMultimeterSamplingRate(int ms) {
        prefs.edit().putInt("MultimeterSamplingRate", ms).apply();
    }

    /**
     * The same int rule holds as for the rate. For example, 60000 stored here is a one-minute
     * recording, and the default 0 leaves recording unlimited.
     */
    public int getMultimeterDurationTime() {
        return prefs.getInt("MultimeterDurationTime", 0);
    }

    public void setMultimeterDurationTime(int ms) {
        prefs.edit().putInt("MultimeterDurationTime", ms).apply();
    }

    /**
     * Master switches: one for the Multi-prefixed blocks below and one for the
     * Environment-prefixed blocks. Both default to off.
     */
    public boolean isMultimeter_Alarm_ON() { return on("Multimeter_Alarm_ON"); }
    public void setMultimeter_Alarm_ON(boolean b) { on("Multimeter_Alarm_ON", b); }
    public boolean isEnvironment_Alarm_ON() { return on("Environment_Alarm_ON"); }
    public void setEnvironment_Alarm_ON(boolean b) { on("Environment_Alarm_ON", b); }

    /**
     * Each block of six holds one function and unit. Its key is the method name without is, get or
     * set, so renaming a key here leaves values saved under the old name unread.
     */
    public boolean isMulti_Voltage_V_ON() { return on("Multi_Voltage_V_ON"); }
    public void setMulti_Voltage_V_ON(boolean b) { on("Multi_Voltage_V_ON", b); }
    public float getMulti_Voltage_V_High() { return num("Multi_Voltage_V_High"); }
    public void setMulti_Voltage_V_High(float f) { num("Multi_Voltage_V_High", f); }
    public float getMulti_Voltage_V_Low() { return num("Multi_Voltage_V_Low"); }
    public void setMulti_Voltage_V_Low(float f) { num("Multi_Voltage_V_Low", f); }

    /**
     * Millivolt limits use separate keys from the volt ones, so nothing is shared or converted
     * between V and mV.
     */
    public boolean isMulti_Voltage_mV_ON() { return on("Multi_Voltage_mV_ON"); }
    public void setMulti_Voltage_mV_ON(boolean b) { on("Multi_Voltage_mV_ON", b); }
    public float getMulti_Voltage_mV_High() { return num("Multi_Voltage_mV_High"); }
    public void setMulti_Voltage_mV_High(float f) { num("Multi_Voltage_mV_High", f); }
    public float getMulti_Voltage_mV_Low() { return num("Multi_Voltage_mV_Low"); }
    public void setMulti_Voltage_mV_Low(float f) { num("Multi_Voltage_mV_Low", f); }

    /**
     * Current has three blocks, uA, mA and A, each with its own switch and limits.
     */
    public boolean isMulti_Current_uA_ON() { return on("Multi_Current_uA_ON"); }
    public void setMulti_Current_uA_ON(boolean b) { on("Multi_Current_uA_ON", b); }
    public float getMulti_Current_uA_High() { return num("Multi_Current_uA_High"); }
    public void setMulti_Current_uA_High(float f) { num("Multi_Current_uA_High", f); }
    public float getMulti_Current_uA_Low() { return num("Multi_Current_uA_Low"); }
    public void setMulti_Current_uA_Low(float f) { num("Multi_Current_uA_Low", f); }

    /**
     * Setting mA High to 200 leaves uA and A High at 0, since no setter touches another block.
     */
    public boolean isMulti_Current_mA_ON() { return on("Multi_Current_mA_ON"); }
    public void setMulti_Current_mA_ON(boolean b) { on("Multi_Current_mA_ON", b); }
    public float getMulti_Current_mA_High() { return num("Multi_Current_mA_High"); }
    public void setMulti_Current_mA_High(float f) { num("Multi_Current_mA_High", f); }
    public float getMulti_Current_mA_Low() { return num("Multi_Current_mA_Low"); }
    public void setMulti_Current_mA_Low(float f) { num("Multi_Current_mA_Low", f); }

    /**
     * Each setter opens its own edit, so setting the switch, High and Low of this block makes
     * three separate apply calls.
     */
    public boolean isMulti_Current_A_ON() { return on("Multi_Current_A_ON"); }
    public void setMulti_Current_A_ON(boolean b) { on("Multi_Current_A_ON", b); }
    public float getMulti_Current_A_High() { return num("Multi_Current_A_High"); }
    public void setMulti_Current_A_High(float f) { num("Multi_Current_A_High", f); }
    public float getMulti_Current_A_Low() { return num("Multi_Current_A_Low"); }
    public void setMulti_Current_A_Low(float f) { num("Multi_Current_A_Low", f); }

    /**
     * The key contains the Ω character itself. SharedPreferences matches keys exactly, so the same
     * character must be used in every place the key is written.
     */
    public boolean isMulti_Resistance_Ω_ON() { return on("Multi_Resistance_Ω_ON"); }
    public void setMulti_Resistance_Ω_ON(boolean b) { on("Multi_Resistance_Ω_ON", b); }
    public float getMulti_Resistance_Ω_High() { return num("Multi_Resistance_Ω_High"); }
    public void setMulti_Resistance_Ω_High(float f) { num("Multi_Resistance_Ω_High", f); }
    public float getMulti_Resistance_Ω_Low() { return num("Multi_Resistance_Ω_Low"); }
    public void setMulti_Resistance_Ω_Low(float f) { num("Multi_Resistance_Ω_Low", f); }

    /**
     * The MΩ and KΩ keys differ from the Ω ones only by the prefix letter, with K in upper case.
     */
    public boolean isMulti_Resistance_MΩ_ON() { return on("Multi_Resistance_MΩ_ON"); }
    public void setMulti_Resistance_MΩ_ON(boolean b) { on("Multi_Resistance_MΩ_ON", b); }
    public float getMulti_Resistance_MΩ_High() { return num("Multi_Resistance_MΩ_High"); }
    public void setMulti_Resistance_MΩ_High(float f) { num("Multi_Resistance_MΩ_High", f); }
    public float getMulti_Resistance_MΩ_Low() { return num("Multi_Resistance_MΩ_Low"); }
    public void setMulti_Resistance_MΩ_Low(float f) { num("Multi_Resistance_MΩ_Low", f); }

    /**
     * Nothing keeps High above Low: setting High 5 and Low 10 stores both exactly as given.
     */
    public boolean isMulti_Resistance_KΩ_ON() { return on("Multi_Resistance_KΩ_ON"); }
    public void setMulti_Resistance_KΩ_ON(boolean b) { on("Multi_Resistance_KΩ_ON", b); }
    public float getMulti_Resistance_KΩ_High() { return num("Multi_Resistance_KΩ_High"); }
    public void setMulti_Resistance_KΩ_High(float f) { num("Multi_Resistance_KΩ_High", f); }
    public float getMulti_Resistance_KΩ_Low() { return num("Multi_Resistance_KΩ_Low"); }
    public void setMulti_Resistance_KΩ_Low(float f) { num("Multi_Resistance_KΩ_Low", f); }

    /**
     * Capacitance keys use lower-case nf and uf. Keys are case-sensitive, so nF would be a
     * different, unwritten key that reads 0.
     */
    public boolean isMulti_Capacitance_nf_ON() { return on("Multi_Capacitance_nf_ON"); }
    public void setMulti_Capacitance_nf_ON(boolean b) { on("Multi_Capacitance_nf_ON", b); }
    public float getMulti_Capacitance_nf_High() { return num("Multi_Capacitance_nf_High"); }
    public void setMulti_Capacitance_nf_High(float f) { num("Multi_Capacitance_nf_High", f); }
    public float getMulti_Capacitance_nf_Low() { return num("Multi_Capacitance_nf_Low"); }
    public void setMulti_Capacitance_nf_Low(float f) { num("Multi_Capacitance_nf_Low", f); }

    public boolean isMulti_Capacitance_uf_ON() { return on("Multi_Capacitance_uf_ON"); }
    public void setMulti_Capacitance_uf_ON(boolean b) { on("Multi_Capacitance_uf_ON", b); }
    public float getMulti_Capacitance_uf_High() { return num("Multi_Capacitance_uf_High"); }
    public void setMulti_Capacitance_uf_High(float f) { num("Multi_Capacitance_uf_High", f); }
    public float getMulti_Capacitance_uf_Low() { return num("Multi_Capacitance_uf_Low"); }
    public void setMulti_Capacitance_uf_Low(float f) { num("Multi_Capacitance_uf_Low", f); }

    /**
     * Celsius and Fahrenheit limits use separate keys with no conversion: a C High of 100 does not
     * set the F High to 212.
     */
    public boolean isMulti_Temperature_C_ON() { return on("Multi_Temperature_C_ON"); }
    public void setMulti_Temperature_C_ON(boolean b) { on("Multi_Temperature_C_ON", b); }
    public float getMulti_Temperature_C_High() { return num("Multi_Temperature_C_High"); }
    public void setMulti_Temperature_C_High(float f) { num("Multi_Temperature_C_High", f); }
    public float getMulti_Temperature_C_Low() { return num("Multi_Temperature_C_Low"); }
    public void setMulti_Temperature_C_Low(float f) { num("Multi_Temperature_C_Low", f); }

    /**
     * A below-zero limit such as -20 is stored as -20.0 by putFloat, like any other float.
     */
    public boolean isMulti_Temperature_F_ON() { return on("Multi_Temperature_F_ON"); }
    public void setMulti_Temperature_F_ON(boolean b) { on("Multi_Temperature_F_ON", b); }
    public float getMulti_Temperature_F_High() { return num("Multi_Temperature_F_High"); }
    public void setMulti_Temperature_F_High(float f) { num("Multi_Temperature_F_High", f); }
    public float getMulti_Temperature_F_Low() { return num("Multi_Temperature_F_Low"); }
    public void setMulti_Temperature_F_Low(float f) { num("Multi_Temperature_F_Low", f); }

    /**
     * Environment blocks use the same on and num helpers and the same file as the multimeter
     * blocks. They are told apart only by the Environment prefix in the key.
     */
    public boolean isEnvironment_Temperature_C_ON() { return on("Environment_Temperature_C_ON"); }
    public void setEnvironment_Temperature_C_ON(boolean b) { on("Environment_Temperature_C_ON", b); }
    public float getEnvironment_Temperature_C_High() { return num("Environment_Temperature_C_High"); }
    public void setEnvironment_Temperature_C_High(float f) { num("Environment_Temperature_C_High", f); }
    public float getEnvironment_Temperature_C_Low() { return num("Environment_Temperature_C_Low"); }
    public void setEnvironment_Temperature_C_Low(float f) { num("Environment_Temperature_C_Low", f); }

    /**
     * These temperature keys differ from the multimeter ones only in prefix, so the two meters'
     * Celsius and Fahrenheit limits never overwrite each other.
     */
    public boolean isEnvironment_Temperature_F_ON() { return on("Environment_Temperature_F_ON"); }
    public void setEnvironment_Temperature_F_ON(boolean b) { on("Environment_Temperature_F_ON", b); }
    public float getEnvironment_Temperature_F_High() { return num("Environment_Temperature_F_High"); }
    public void setEnvironment_Temperature_F_High(float f) { num("Environment_Temperature_F_High", f); }
    public float getEnvironment_Temperature_F_Low() { return num("Environment_Temperature_F_Low"); }
    public void setEnvironment_Temperature_F_Low(float f) { num("Environment_Temperature_F_Low", f); }

    /**
     * Relative humidity has a single block. A High of 80 with Low 0 leaves only the upper limit
     * set.
     */
    public boolean isEnvironment_RH_ON() { return on("Environment_RH_ON"); }
    public void setEnvironment_RH_ON(boolean b) { on("Environment_RH_ON", b); }
    public float getEnvironment_RH_High() { return num("Environment_RH_High"); }
    public void setEnvironment_RH_High(float f) { num("Environment_RH_High", f); }
    public float getEnvironment_RH_Low() { return num("Environment_RH_Low"); }
    public void setEnvironment_RH_Low(float f) { num("Environment_RH_Low", f); }

    /**
     * Wind speed has five blocks, one for each unit suffix s, min, h, MPH and Knots. Each is
     * stored separately, and nothing converts between them.
     */
    public boolean isEnvironment_WindSpeed_s_ON() { return on("Environment_WindSpeed_s_ON"); }
    public void setEnvironment_WindSpeed_s_ON(boolean b) { on("Environment_WindSpeed_s_ON", b); }
    public float getEnvironment_WindSpeed_s_High() { return num("Environment_WindSpeed_s_High"); }
    public void setEnvironment_WindSpeed_s_High(float f) { num("Environment_WindSpeed_s_High", f); }
    public float getEnvironment_WindSpeed_s_Low() { return num("Environment_WindSpeed_s_Low"); }
    public void setEnvironment_WindSpeed_s_Low(float f) { num("Environment_WindSpeed_s_Low", f); }

    public boolean isEnvironment_WindSpeed_min_ON() { return on("Environment_WindSpeed_min_ON"); }
    public void setEnvironment_WindSpeed_min_ON(boolean b) { on("Environment_WindSpeed_min_ON", b); }
    public float getEnvironment_WindSpeed_min_High() { return num("Environment_WindSpeed_min_High"); }
    public void setEnvironment_WindSpeed_min_High(float f) { num("Environment_WindSpeed_min_High", f); }
    public float getEnvironment_WindSpeed_min_Low() { return num("Environment_WindSpeed_min_Low"); }
    public void setEnvironment_WindSpeed_min_Low(float f) { num("Environment_WindSpeed_min_Low", f); }

    public boolean isEnvironment_WindSpeed_h_ON() { return on("Environment_WindSpeed_h_ON"); }
    public void setEnvironment_WindSpeed_h_ON(boolean b) { on("Environment_WindSpeed_h_ON", b); }
    public float getEnvironment_WindSpeed_h_High() { return num("Environment_WindSpeed_h_High"); }
    public void setEnvironment_WindSpeed_h_High(float f) { num("Environment_WindSpeed_h_High", f); }
    public float getEnvironment_WindSpeed_h_Low() { return num("Environment_WindSpeed_h_Low"); }
    public void setEnvironment_WindSpeed_h_Low(float f) { num("Environment_WindSpeed_h_Low", f); }

    /**
     * Setting a limit in one wind speed unit leaves the other four at their stored values, or 0 if
     * never set.
     */
    public boolean isEnvironment_WindSpeed_MPH_ON() { return on("Environment_WindSpeed_MPH_ON"); }
    public void setEnvironment_WindSpeed_MPH_ON(boolean b) { on("Environment_WindSpeed_MPH_ON", b); }
    public float getEnvironment_WindSpeed_MPH_High() { return num("Environment_WindSpeed_MPH_High"); }
    public void setEnvironment_WindSpeed_MPH_High(float f) { num("Environment_WindSpeed_MPH_High", f); }
    public float getEnvironment_WindSpeed_MPH_Low() { return num("Environment_WindSpeed_MPH_Low"); }
    public void setEnvironment_WindSpeed_MPH_Low(float f) { num("Environment_WindSpeed_MPH_Low", f); }

    public boolean isEnvironment_WindSpeed_Knots_ON() { return on("Environment_WindSpeed_Knots_ON"); }
    public void setEnvironment_WindSpeed_Knots_ON(boolean b) { on("Environment_WindSpeed_Knots_ON", b); }
    public float getEnvironment_WindSpeed_Knots_High() { return num("Environment_WindSpeed_Knots_High"); }
    public void setEnvironment_WindSpeed_Knots_High(float f) { num("Environment_WindSpeed_Knots_High", f); }
    public float getEnvironment_WindSpeed_Knots_Low() { return num("Environment_WindSpeed_Knots_Low"); }
    public void setEnvironment_WindSpeed_Knots_Low(float f) { num("Environment_WindSpeed_Knots_Low", f); }

    /**
     * dBA and dBC are two blocks, so a noise limit set under one suffix is never read under the
     * other.
     */
    public boolean isEnvironment_Noise_dBA_ON() { return on("Environment_Noise_dBA_ON"); }
    public void setEnvironment_Noise_dBA_ON(boolean b) { on("Environment_Noise_dBA_ON", b); }
    public float getEnvironment_Noise_dBA_High() { return num("Environment_Noise_dBA_High"); }
    public void setEnvironment_Noise_dBA_High(float f) { num("Environment_Noise_dBA_High", f); }
    public float getEnvironment_Noise_dBA_Low() { return num("Environment_Noise_dBA_Low"); }
    public void setEnvironment_Noise_dBA_Low(float f) { num("Environment_Noise_dBA_Low", f); }

    public boolean isEnvironment_Noise_dBC_ON() { return on("Environment_Noise_dBC_ON"); }
    public void setEnvironment_Noise_dBC_ON(boolean b) { on("Environment_Noise_dBC_ON", b); }
    public float getEnvironment_Noise_dBC_High() { return num("Environment_Noise_dBC_High"); }
    public void setEnvironment_Noise_dBC_High(float f) { num("Environment_Noise_dBC_High", f); }
    public float getEnvironment_Noise_dBC_Low() { return num("Environment_Noise_dBC_Low"); }
    public void setEnvironment_Noise_dBC_Low(float f) { num("Environment_Noise_dBC_Low", f); }

    /**
     * The key is spelled PM25 with no dot; a key written as PM2.5 would be a different, empty
     * entry.
     */
    public boolean isEnvironment_PM25_ON() { return on("Environment_PM25_ON"); }
    public void setEnvironment_PM25_ON(boolean b) { on("Environment_PM25_ON", b); }
    public float getEnvironment_PM25_High() { return num("Environment_PM25_High"); }
    public void setEnvironment_PM25_High(float f) { num("Environment_PM25_High", f); }
    public float getEnvironment_PM25_Low() { return num("Environment_PM25_Low"); }
    public void setEnvironment_PM25_Low(float f) { num("Environment_PM25_Low", f); }

    /**
     * PM10 is its own block: setting PM25 High to 75 leaves PM10 High at whatever it held, or 0 if
     * never set.
     */
    public boolean isEnvironment_PM10_ON() { return on("Environment_PM10_ON"); }
    public void setEnvironment_PM10_ON(boolean b) { on("Environment_PM10_ON", b); }
    public float getEnvironment_PM10_High() { return num("Environment_PM10_High"); }
    public void setEnvironment_PM10_High(float f) { num("Environment_PM10_High", f); }
    public float getEnvironment_PM10_Low() { return num("Environment_PM10_Low"); }
    public void setEnvironment_PM10_Low(float f) { num("Environment_PM10_Low", f); }

    /**
     * Lux and Fc are separate blocks with no conversion; for example, a Lux High of 500 leaves the
     * Fc High unchanged.
     */
    public boolean isEnvironment_Light_Lux_ON() { return on("Environment_Light_Lux_ON"); }
    public void setEnvironment_Light_Lux_ON(boolean b) { on("Environment_Light_Lux_ON", b); }
    public float getEnvironment_Light_Lux_High() { return num("Environment_Light_Lux_High"); }
    public void setEnvironment_Light_Lux_High(float f) { num("Environment_Light_Lux_High", f); }
    public float getEnvironment_Light_Lux_Low() { return num("Environment_Light_Lux_Low"); }
    public void setEnvironment_Light_Lux_Low(float f) { num("Environment_Light_Lux_Low", f); }

    public boolean isEnvironment_Light_Fc_ON() { return on("Environment_Light_Fc_ON"); }
    public void setEnvironment_Light_Fc_ON(boolean b) { on("Environment_Light_Fc_ON", b); }
    public float getEnvironment_Light_Fc_High() { return num("Environment_Light_Fc_High"); }
    public void setEnvironment_Light_Fc_High(float f) { num("Environment_Light_Fc_High", f); }
    public float getEnvironment_Light_Fc_Low() { return num("Environment_Light_Fc_Low"); }
    public void setEnvironment_Light_Fc_Low(float f) { num("Environment_Light_Fc_Low", f); }

    /**
     * Like the Ω keys, the HCHO and TVOC keys contain the non-ASCII μ character. It must match
     * exactly for a read to find the stored value.
     */
    public boolean isEnvironment_HCHO_μg_ON() { return on("Environment_HCHO_μg_ON"); }
    public void setEnvironment_HCHO_μg_ON(boolean b) { on("Environment_HCHO_μg_ON", b); }
    public float getEnvironment_HCHO_μg_High() { return num("Environment_HCHO_μg_High"); }
    public void setEnvironment_HCHO_μg_High(float f) { num("Environment_HCHO_μg_High", f); }
    public float getEnvironment_HCHO_μg_Low() { return num("Environment_HCHO_μg_Low"); }
    public void setEnvironment_HCHO_μg_Low(float f) { num("Environment_HCHO_μg_Low", f); }

    /**
     * The PPM and μg blocks of each gas are unrelated keys, so storing one never changes the
     * other.
     */
    public boolean isEnvironment_HCHO_PPM_ON() { return on("Environment_HCHO_PPM_ON"); }
    public void setEnvironment_HCHO_PPM_ON(boolean b) { on("Environment_HCHO_PPM_ON", b); }
    public float getEnvironment_HCHO_PPM_High() { return num("Environment_HCHO_PPM_High"); }
    public void setEnvironment_HCHO_PPM_High(float f) { num("Environment_HCHO_PPM_High", f); }
    public float getEnvironment_HCHO_PPM_Low() { return num("Environment_HCHO_PPM_Low"); }
    public void setEnvironment_HCHO_PPM_Low(float f) { num("Environment_HCHO_PPM_Low", f); }

    public boolean isEnvironment_TVOC_μg_ON() { return on("Environment_TVOC_μg_ON"); }
    public void setEnvironment_TVOC_μg_ON(boolean b) { on("Environment_TVOC_μg_ON", b); }
    public float getEnvironment_TVOC_μg_High() { return num("Environment_TVOC_μg_High"); }
    public void setEnvironment_TVOC_μg_High(float f) { num("Environment_TVOC_μg_High", f); }
    public float getEnvironment_TVOC_μg_Low() { return num("Environment_TVOC_μg_Low"); }
    public void setEnvironment_TVOC_μg_Low(float f) { num("Environment_TVOC_μg_Low", f); }

    /**
     * This is the last block. A new unit would need its own six methods and a new key prefix,
     * since the helpers take the full key string.
     */
    public boolean isEnvironment_TVOC_PPM_ON() { return on("Environment_TVOC_PPM_ON"); }
    public void setEnvironment_TVOC_PPM_ON(boolean b) { on("Environment_TVOC_PPM_ON", b); }
    public float getEnvironment_TVOC_PPM_High() { return num("Environment_TVOC_PPM_High"); }
    /**
     * The getter and setter of a block repeat the same key literal. The two must stay identical,
     * or reads return 0.
     */
    public void setEnvironment_TVOC_PPM_High(float f) { num("Environment_TVOC_PPM_High", f); }
    public float getEnvironment_TVOC_PPM_Low() { return num("Environment_TVOC_PPM_Low"); }
    public void setEnvironment_TVOC_PPM_Low(float f) { num("Environment_TVOC_PPM_Low", f); }
}
