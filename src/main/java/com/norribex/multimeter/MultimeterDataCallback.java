package com.norribex.multimeter;

public interface MultimeterDataCallback {
	void onChangeMeterData(MultimeterBaseObj meterobj);
}
