package com.norribex.imm;

import com.norribex.database.ImmValueBear;

/**
 * Measurements downloaded from the meter (file type 3): each with its function, both displays
 * and OL marks.
 */
public class ImmMeasureFile extends ImmHistoryFile {

	@Override
	protected String row(ImmValueBear v) {
		String row = text(v.getDataFun1()) + " " + value(v.isOL1(), v.getDataValue1_show(), v.getDataUnit1());
		String sub = value(v.isOL2(), v.getDataValue2_show(), v.getDataUnit2());
		return sub.length() > 0 ? row + "  |  " + text(v.getDataFun2()) + " " + sub : row;
	}
}
