package com.norribex.protocol;

public interface MeterDataCallback {
	/** Bytes that are not a frame of this parser's version, handed on unchanged. */
	void onChangeOtherVersionData(int ver, int newVer, byte[] bytes);

	void onChangeMeterData(MeterBaseObj meterobj);
}
