package com.norribex.protocol;

/**
 * Faults a parser reports through {@link MeterErrInfo}.
 */
public enum MeterErrEnum {
	/** A frame whose checksum byte does not match its bytes; the frame is dropped. */
	CheckSum
}
