package com.norribex.multimeter;

/** Header of one record (reply to B0 96 nn B1). */
public class Meter9989LogStartObj extends MultimeterBaseObj {
	private final int totleLength;
	private final int functionType;
	private final String dateTime;

	public Meter9989LogStartObj(int totleLength, int functionType, String dateTime) {
		this.totleLength = totleLength;
		this.functionType = functionType;
		this.dateTime = dateTime;
	}

	/** Bytes of value data the record's pages carry (5 per value). */
	public int getLogLength() {
		return totleLength * MultimeterUserClass.VALUE_BYTES;
	}

	/** Number of values in the record. */
	public int getTotleLength() {
		return totleLength;
	}

	/** Mode code of the record (see MultimeterUserClass). */
	public int getFunctionType() {
		return functionType;
	}

	/** Start of the record, "yyyy-MM-dd HH:mm:ss". */
	public String getDateTime() {
		return dateTime;
	}
}
