package com.norribex.protocol;

/**
 * Overload state of one reading: None is a valid value, High_loW means the meter shows OL
 * (over or under its range).
 */
public enum Enum_OLType {
	None, High_loW
}
