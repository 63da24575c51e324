package com.norribex.protocol;

/**
 * What a parser is waiting for: live readings (None) or one of the download replies.
 */
public enum MeterLogType {
	None, Measure_Length, Measure, Log_Info, Log_Start, Log_Value
}
