package com.norribex.multimeter;

import com.norribex.protocol.MeterAllDataShow;

/** One value of a record, in the record's unit. */
public class Meter9989LogSingleValueObj {
	private final MeterAllDataShow data;

	public Meter9989LogSingleValueObj(MeterAllDataShow data) {
		this.data = data;
	}

	public float getValue() {
		return data.getValue();
	}

	public String getValueString() {
		return data.getShowValue();
	}

	public String getUnitString() {
		return data.getUnitMark().ValueStr();
	}
}
