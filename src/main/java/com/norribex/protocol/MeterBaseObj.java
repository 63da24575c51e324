package com.norribex.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings of one frame, first reading first.
 */
public class MeterBaseObj {
	private final List<MeterAllDataShow> list = new ArrayList<MeterAllDataShow>();

	public List<MeterAllDataShow> getMeterDatalist() {
		return list;
	}

	public int getDataCount() {
		return list.size();
	}
}
