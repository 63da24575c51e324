/*
 * Holds one reading, built by the frame parser, that never changes after construction. It turns an
 * integer count and a number of decimal places into both a float value and its display text.
 */
package com.norribex.protocol;

import java.math.BigDecimal;

/**
 * One reading of a frame: value, its shown text, function, unit and overload state.
 */
public class MeterAllDataShow {
	private final FunMark funMark;
	private final UnitMark unitMark;
	private final Enum_OLType olMark;
	private final float value;
	private final String showValue;

	public MeterAllDataShow(FunMark fun, UnitMark unit, boolean ol, int counts, int decimals) {
		funMark = fun;
		unitMark = unit;
		olMark = ol ? Enum_OLType.High_loW : Enum_OLType.None;
		// The count is scaled by 10^-decimals, so 1234 with 2 gives 12.34, and 1230 with 2 is
		// shown as "12.30".
		BigDecimal v = BigDecimal.valueOf(counts, decimals);
		value = v.floatValue();
		// On overload the text is "OL", while value still holds the scaled count.
		showValue = ol ? "OL" : v.toPlainString();
	}

	public float getValue() {
		return value;
	}

	public String getShowValue() {
		return showValue;
	}

	public Enum_OLType getOLMark() {
		return olMark;
	}

	public UnitMark getUnitMark() {
		return unitMark;
	}

	public FunMark getFunMark() {
		return funMark;
	}
}
