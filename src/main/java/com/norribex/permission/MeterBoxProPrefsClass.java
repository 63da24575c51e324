package com.norribex.permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored flags of the permission flow (SharedPreferences). isReadPermission is true at first start
 * (so the request dialog can ask) and once storage access was granted; false after the user chose
 * "don't ask again".
 */
public class MeterBoxProPrefsClass {

    private static final String PREFS = "meterbox_pro_prefs";
    private static final String KEY_READ = "readPermission";
    private static MeterBoxProPrefsClass instance;
    private SharedPreferences prefs;

    private MeterBoxProPrefsClass() {
    }

    public static synchronized MeterBoxProPrefsClass getInstance() {
        if (instance == null) {
            instance = new MeterBoxProPrefsClass();
        }
        return instance;
    }

    public void Init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isReadPermission() {
        return prefs.getBoolean(KEY_READ, true);
    }

    public void saveReadPermission(boolean granted) {
        prefs.edit().putBoolean(KEY_READ, granted).apply();
    }
}
