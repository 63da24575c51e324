package com.norribex.protocol;

/**
 * Measuring function of a reading; the frame carries the ordinal.
 */
public enum FunMark {
	NONE(""), DC("DC"), AC("AC"), RES("RES"), CAP("CAP"), TEMP("TEMP"), FREQ("FREQ"), DIODE("DIODE"), CONT("CONT"), DUTY("DUTY");

	private final String str;

	FunMark(String str) {
		this.str = str;
	}

	public String ValueStr() {
		return str;
	}
}
