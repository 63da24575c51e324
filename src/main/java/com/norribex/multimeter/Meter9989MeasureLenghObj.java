package com.norribex.multimeter;

/** Reply to B0 9D 00 B1: how many measurements the meter holds. */
public class Meter9989MeasureLenghObj extends MultimeterBaseObj {
	private final int recordSize;

	public Meter9989MeasureLenghObj(int recordSize) {
		this.recordSize = recordSize;
	}

	public int getRecordSize() {
		return recordSize;
	}
}
