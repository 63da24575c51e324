package com.norribex.setting;

/**
 * One wheel item: its position in the wheel's list and the text shown for it.
 */
public class TextInfo {

	private int mIndex;
	private String mText;

	public TextInfo(int index, String text) {
		mIndex = index;
		mText = text;
	}

	public int getmIndex() {
		return mIndex;
	}

	public String getmText() {
		return mText;
	}
}
