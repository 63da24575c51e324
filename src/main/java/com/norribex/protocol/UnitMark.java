package com.norribex.protocol;

/**
 * Unit of a reading; the frame carries the ordinal. The strings are the ones the alarm settings
 * are keyed on (Ω is U+2126).
 */
public enum UnitMark {
	NONE(""), V("V"), mV("mV"), uA("uA"), mA("mA"), A("A"), OHM("\u2126"), KOHM("K\u2126"), MOHM("M\u2126"), nF("nF"), uF("uF"), DEG_C(
			"\u00b0C"), DEG_F("\u00b0F"), Hz("Hz"), PERCENT("%");

	private final String str;

	UnitMark(String str) {
		this.str = str;
	}

	public String ValueStr() {
		return str;
	}
}
