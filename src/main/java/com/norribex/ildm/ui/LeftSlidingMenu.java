package com.norribex.ildm.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivo.supermeterbox.R;

/**
 * The page list drawer: a close arrow, title, an add button and the pages. It places itself over the left part
 * of the activity's content and is hidden until toggled.
 */
public class LeftSlidingMenu extends LinearLayout {
	private final TextView title;
	private final ListView list;

	public LeftSlidingMenu(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setClickable(true);
		setBackgroundResource(R.color.ildm_menu_bg);
		inflate(activity, R.layout.ildm_left_menu, this);
		title = (TextView) findViewById(R.id.ildm_left_title);
		list = (ListView) findViewById(R.id.ildm_left_list);
		int width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
				new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		setVisibility(GONE);
		findViewById(R.id.ildm_left_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	public void setOnAddClickCallBack(View.OnClickListener listener) {
		findViewById(R.id.ildm_left_add).setOnClickListener(listener);
	}

	public void setOnItemClickCallBack(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickCallBack(AdapterView.OnItemLongClickListener listener) {
		list.setOnItemLongClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setSelection(int position) {
		list.setSelection(position);
	}
}
