/*
 * Builds one fixed-height, centred, black text row for each entry of the list it was given,
 * reusing a passed-in TextView when there is one.
 */
package com.pelvivo.supermeterbox.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.setting.TextInfo;

import java.util.ArrayList;

/**
 * Items of a WheelView: one centred text row per TextInfo.
 */
public class WheelAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TextInfo> mData = new ArrayList<TextInfo>();
	/**
	 * Row height of 40 dp in pixels; TosGallery measures a positive layout height exactly, so
	 * every row, and the gallery's item size, takes this value.
	 */
	private int mHeight;

	public WheelAdapter(Context context) {
		mContext = context;
		mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Replaces the items (the list is kept, not copied) and redraws the wheel.
	 */
	public void setData(ArrayList<TextInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the gallery builds no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The gallery passes back the child it had at the same index, so the row is reused and
		// only its text is reset.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(Color.BLACK);
		}
		tv.setText(mData.get(position).getmText());
		return tv;
	}
}
