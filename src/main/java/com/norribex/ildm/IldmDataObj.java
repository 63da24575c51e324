package com.norribex.ildm;

/**
 * One reading decoded by IldmMeterData: the four display lines as text ("----" when a line
 * carries no value) and the numbers behind them (null for no value).
 */
public class IldmDataObj {
	private final int seq, mode, unit;
	private final Double[] values;
	private final String[] lines;

	public IldmDataObj(int seq, int mode, int unit, Double[] values, String[] lines) {
		this.seq = seq;
		this.mode = mode;
		this.unit = unit;
		this.values = values;
		this.lines = lines;
	}

	public int getSeq() {
		return seq;
	}

	public int getMode() {
		return mode;
	}

	public int getUnit() {
		return unit;
	}

	/** Value of display line 1..4, or null. */
	public Double getValue(int line) {
		return values[line - 1];
	}

	/** Text of display line 1..4. */
	public String getStrDataline(int line) {
		return lines[line - 1];
	}

	public String getStrDataline4() {
		return lines[3];
	}
}
