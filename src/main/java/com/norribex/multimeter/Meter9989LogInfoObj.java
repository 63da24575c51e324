package com.norribex.multimeter;

/** One entry of the record directory (reply to B0 95 00 B1). */
public class Meter9989LogInfoObj extends MultimeterBaseObj {
	private final int logDataIndex;
	private final int totleLength;
	private final int logInfoSize;

	public Meter9989LogInfoObj(int logDataIndex, int totleLength, int logInfoSize) {
		this.logDataIndex = logDataIndex;
		this.totleLength = totleLength;
		this.logInfoSize = logInfoSize;
	}

	/** Record number, from 1. */
	public int getLogDataIndex() {
		return logDataIndex;
	}

	/** Number of values in this record. */
	public int getTotleLength() {
		return totleLength;
	}

	/** Number of records in the meter. */
	public int getLogInfoSize() {
		return logInfoSize;
	}
}
