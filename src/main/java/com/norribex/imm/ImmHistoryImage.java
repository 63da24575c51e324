/*
 * Replaces the parent's text list with a list of the file's saved images, each row half the screen
 * width high. Tapping a row opens that image full screen. The header and buttons come from
 * ImmHistoryFile.
 */
package com.norribex.imm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.ImmImageBear;
import com.norribex.meter.tools.BitmapUtil;

import java.util.List;

/**
 * Screenshots of the multimeter screen (file type 2); a tap shows one large.
 */
public class ImmHistoryImage extends ImmHistoryFile {

	@Override
	protected void loadList() {
		final List<ImmImageBear> images = DataBaseManger.getInstance().getldImmImageBeans(fileId + "");
		// Half of this width is both the row height and the decode width passed to getBitpMap.
		// Example: on a 1080 px screen each row is 540 px high.
		final int width = getResources().getDisplayMetrics().widthPixels;
		listView.setAdapter(new ArrayAdapter<ImmImageBear>(this, 0, images) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the row view the list passes back, so scrolling does not create a new
				// ImageView for every row. The layout id 0 is never inflated because getView
				// builds each row itself.
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				image.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, width / 2));
				image.setImageBitmap(BitmapUtil.getBitpMap(getContext(), getItem(position).getImagePath(), width / 2));
				return image;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BitmapUtil.showBigImg(ImmHistoryImage.this, 2, images.get(position).getImagePath());
			}
		});
	}
}
