package com.norribex.ildm;

/**
 * Laser distance meter family. getMeterName() holds comma-separated fragments of the
 * Bluetooth names of the model; a device belongs to the family when its name contains one.
 */
public enum ILdmType {
	None(""),
	ILDM150("ILDM-150,iLDM-150"),
	LDM("LDM");

	private final String meterName;

	ILdmType(String meterName) {
		this.meterName = meterName;
	}

	public String getMeterName() {
		return meterName;
	}
}
