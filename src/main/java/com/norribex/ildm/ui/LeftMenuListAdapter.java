package com.norribex.ildm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivo.supermeterbox.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the page list: the page's thumbnail ("IMAGE") and number. The selected page is
 * highlighted; in delete mode (delfalg) every row shows a delete mark.
 */
public class LeftMenuListAdapter extends BaseAdapter {
	public int selectIndex = 0;
	public boolean delfalg = false;
	private final Context context;
	private final List<Map<String, Object>> items;

	public LeftMenuListAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ildm_left_menu_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ildm_left_item_image);
		Bitmap bmp = (Bitmap) items.get(position).get("IMAGE");
		if (bmp != null && !bmp.isRecycled()) {
			image.setImageBitmap(bmp);
		} else {
			image.setImageResource(R.drawable.ildm_page_empty);
		}
		((TextView) convertView.findViewById(R.id.ildm_left_item_text))
				.setText(context.getString(R.string.ildm_page, position + 1));
		convertView.findViewById(R.id.ildm_left_item_delete).setVisibility(delfalg ? View.VISIBLE : View.GONE);
		convertView.setBackgroundResource(position == selectIndex ? R.color.ildm_menu_selected : R.color.ildm_menu_bg);
		return convertView;
	}
}
