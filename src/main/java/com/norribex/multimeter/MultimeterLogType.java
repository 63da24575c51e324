package com.norribex.multimeter;

/**
 * What the multimeter parser decodes the next frames as: live readings (None) or the reply to
 * a download request.
 */
public enum MultimeterLogType {
	None, Measure_Length, Measure, Log_Info, Log_Start, Log_Value
}
