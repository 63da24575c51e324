/*
 * Adapts a list of MultimeterCMDObj to imm_cmd_item cells, each showing its command's name.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.multimeter.MultimeterCMDObj;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the meter's remote keys (MultimeterCMDObj), one labelled cell each.
 */
public class FilePopuApater extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<?> dataList = new ArrayList<Object>();

	public FilePopuApater(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the list by reference and refreshes nothing; call notifyDataSetChanged after setting
	 * or changing it.
	 */
	public void setDataList(List<?> list) {
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the grid applies the item layout's
			// parameters.
			convertView = inflater.inflate(R.layout.imm_cmd_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.cmd_name_tv)).setText(((MultimeterCMDObj) dataList.get(position)).getCmdName());
		return convertView;
	}
}
