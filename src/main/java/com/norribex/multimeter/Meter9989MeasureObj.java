package com.norribex.multimeter;

import com.norribex.protocol.MeterAllDataShow;

/** One measurement stored in the meter, sent after B0 9C 00 B1. */
public class Meter9989MeasureObj extends MultimeterBaseObj {
	public Meter9989MeasureObj(MeterAllDataShow data1, MeterAllDataShow data2) {
		super(false, data1, data2);
	}
}
