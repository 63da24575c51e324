package com.norribex.multimeter;

import java.util.ArrayList;
import java.util.List;

/** One page of a record's values (reply to F3 00 nn F4). */
public class Meter9989LogValueObj extends MultimeterBaseObj {
	private final List<Meter9989LogSingleValueObj> valueObjs = new ArrayList<Meter9989LogSingleValueObj>();

	public List<Meter9989LogSingleValueObj> getValueObjs() {
		return valueObjs;
	}
}
