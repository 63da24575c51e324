package com.norribex.multimeter;

import com.norribex.protocol.Enum_OLType;
import com.norribex.protocol.MeterAllDataShow;

/**
 * A reading of the multimeter: main display (1) and sub display (2). Download replies are
 * subclasses.
 */
public class MultimeterBaseObj {
	protected boolean hold;
	protected MeterAllDataShow data1;
	protected MeterAllDataShow data2;

	public MultimeterBaseObj() {
	}

	public MultimeterBaseObj(boolean hold, MeterAllDataShow data1, MeterAllDataShow data2) {
		this.hold = hold;
		this.data1 = data1;
		this.data2 = data2;
	}

	public boolean isHold() {
		return hold;
	}

	public float getMeterData1() {
		return data1 == null ? 0 : data1.getValue();
	}

	public float getMeterData2() {
		return data2 == null ? 0 : data2.getValue();
	}

	public String getMeterData1_show() {
		return data1 == null ? "" : data1.getShowValue();
	}

	public String getMeterData2_show() {
		return data2 == null ? "" : data2.getShowValue();
	}

	public String getMeterData1_unit() {
		return data1 == null ? "" : data1.getUnitMark().ValueStr();
	}

	public String getMeterData2_unit() {
		return data2 == null ? "" : data2.getUnitMark().ValueStr();
	}

	public String getMeterData1_fun() {
		return data1 == null ? "" : data1.getFunMark().ValueStr();
	}

	public String getMeterData2_fun() {
		return data2 == null ? "" : data2.getFunMark().ValueStr();
	}

	public Enum_OLType getMeterData1_OL() {
		return data1 == null ? Enum_OLType.None : data1.getOLMark();
	}

	public Enum_OLType getMeterData2_OL() {
		return data2 == null ? Enum_OLType.None : data2.getOLMark();
	}
}
