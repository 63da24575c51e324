/*
 * Builds its rows in code rather than from a layout: a top row with the Bluetooth state and device
 * name, then the function, a large main value and the sub value. Both loadData forms reduce a
 * meter object to three strings and pass them to show. The Bluetooth setters and show post their
 * work to the view, so they may be called off the UI thread.
 */
package com.pelvivo.supermeterbox.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.multimeter.MultimeterBaseObj;
import com.norribex.protocol.MeterAllDataShow;
import com.norribex.protocol.MeterBaseObj;
import com.pelvivo.supermeterbox.R;

/**
 * The meter's display: Bluetooth state and device name, function, main value with unit and the
 * sub value. loadData may be called from the Bluetooth thread; the text is set on the UI thread.
 */
public class MultimeterView extends LinearLayout {
	private final TextView blueTv, nameTv, funTv, valueTv, subTv;

	public MultimeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout top = new LinearLayout(context);
		// Bluetooth state and name share the horizontal top row; the other three lines stack below
		// it in this view.
		blueTv = text(top, 14);
		nameTv = text(top, 14);
		addView(top);
		funTv = text(this, 20);
		valueTv = text(this, 48);
		subTv = text(this, 20);
	}

	private TextView text(LinearLayout parent, int sp) {
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.WHITE);
		// Padding is in pixels, unlike the text size, which is in scaled points.
		tv.setPadding(8, 4, 8, 4);
		parent.addView(tv);
		return tv;
	}

	/**
	 * Unlike the other setters this one is not posted, so it must be called on the UI thread.
	 */
	public void setBlueNameShow(boolean show) {
		nameTv.setVisibility(show ? VISIBLE : GONE);
	}

	public void setBlueShow(final boolean conn) {
		post(new Runnable() {
			public void run() {
				blueTv.setText(conn ? R.string.connected : R.string.disconnect);
				blueTv.setTextColor(conn ? Color.rgb(50, 210, 201) : Color.GRAY);
			}
		});
	}

	public void showBlueName(final String name) {
		post(new Runnable() {
			public void run() {
				nameTv.setText(name);
			}
		});
	}

	public void loadData(MeterBaseObj obj) {
		java.util.List<MeterAllDataShow> list = obj.getMeterDatalist();
		// A missing first or second entry gives empty strings, so a one-entry list leaves the sub
		// line blank.
		MeterAllDataShow d1 = list.size() > 0 ? list.get(0) : null;
		MeterAllDataShow d2 = list.size() > 1 ? list.get(1) : null;
		show(d1 == null ? "" : d1.getFunMark().ValueStr(), d1 == null ? "" : d1.getShowValue() + " " + d1.getUnitMark().ValueStr(),
				d2 == null ? "" : d2.getShowValue() + " " + d2.getUnitMark().ValueStr());
	}

	public void loadData(MultimeterBaseObj obj) {
		// Trimming turns an empty sub value and unit into an empty string rather than a lone
		// space.
		show(obj.getMeterData1_fun(), obj.getMeterData1_show() + " " + obj.getMeterData1_unit(),
				(obj.getMeterData2_show() + " " + obj.getMeterData2_unit()).trim());
	}

	private void show(final String fun, final String value, final String sub) {
		post(new Runnable() {
			public void run() {
				funTv.setText(fun);
				valueTv.setText(value);
				subTv.setText(sub);
			}
		});
	}
}
