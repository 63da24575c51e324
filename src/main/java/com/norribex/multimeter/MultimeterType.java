package com.norribex.multimeter;

/**
 * Multimeter families. getMeterName() lists the comma-separated model names (or parts of BLE
 * names) that route to the family; the screen picks the family whose name is most like the
 * connected device's name. hasKeys: the meter takes the remote key commands.
 */
public enum MultimeterType {
	None("", false),
	/** Newer meters speaking the protocol of MeterProtocol1. */
	CEMALL("MM,AM,HS-608", false),
	/** Meters with stored measurements and records (download button). */
	M9989("9989,9987,9969,15190T,15190,3440", true),
	M988("987,988,989,965,960,951,931,375,388", true),
	M3368("3368,3369,3374,3383,3386,6800,1149,1670,9660,9662,82003,13090,14090,16040", false),
	/** Clamp meters. */
	ICTT("ICTT,CTT", false),
	/** Thermometers. */
	ITHERMO("ITHERMO,THERMO", false);

	private final String meterName;
	private final boolean hasKeys;

	MultimeterType(String meterName, boolean hasKeys) {
		this.meterName = meterName;
		this.hasKeys = hasKeys;
	}

	public String getMeterName() {
		return meterName;
	}

	public boolean hasKeys() {
		return hasKeys;
	}
}
