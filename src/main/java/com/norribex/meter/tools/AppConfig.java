package com.norribex.meter.tools;

import android.content.Context;

import com.pelvivo.supermeterbox.R;

/**
 * App-wide settings.
 */
public class AppConfig {

	/** The app's folder name on the storage (its name). */
	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}
}
