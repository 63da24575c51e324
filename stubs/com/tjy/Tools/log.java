// Stands in for com.tjy.Tools.log (a small logging helper that is not served): hands on to android.util.Log.
package com.tjy.Tools;

import android.util.Log;

public class log {

    private static final String TAG = "log";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
