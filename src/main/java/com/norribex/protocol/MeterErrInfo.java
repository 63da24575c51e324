/*
 * Receives parser faults, such as a frame dropped for a bad checksum.
 */
package com.norribex.protocol;

public interface MeterErrInfo {
	void onMeterErrInfo(MeterErrEnum err, String msg);
}
