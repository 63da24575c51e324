package com.norribex.ildm;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the received readings as button texts (display lines with a value, joined by ";",
 * main result last). A reading is taken once: the meter may send its display again, so a
 * frame with the same SEQ as the last one is skipped, except for the first one after a connect.
 * Readings without a main value ("----") are skipped. The list holds at most MaxRecData entries;
 * the oldest is dropped when it is full.
 */
public class GetCorrectRecData {
	public static final int MaxRecData = 100;
	private static final List<String> totaldatalist = new ArrayList<>();
	private static int lastSeq = -1;

	public static void GetRecData(IldmDataObj obj, boolean firstAfterConnect) {
		if (obj == null) {
			return;
		}
		if (!firstAfterConnect && obj.getSeq() == lastSeq) {
			return;
		}
		lastSeq = obj.getSeq();
		if (obj.getStrDataline4().contains("-")) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			if (obj.getValue(i) != null) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(obj.getStrDataline(i));
			}
		}
		totaldatalist.add(sb.toString());
		if (totaldatalist.size() > MaxRecData) {
			totaldatalist.remove(0);
		}
	}

	/** The live shared list (the screen clears it when it closes). */
	public static List<String> Gettotaldatalist() {
		return totaldatalist;
	}
}
