package com.pelvivo.supermeterbox.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for stored values.
 */
public class MainAlgorith {

	/** The current time; mode 3 is "MM-dd-yyyy HH:mm:ss" (what the history lists parse). */
	public String getDateTime(int mode) {
		String pattern = mode == 3 ? "MM-dd-yyyy HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
