/*
 * Feeds a Gallery an endless strip of ImageViews that cycle through the given drawable resource
 * ids.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery pictures of one meter family. The count is endless and positions wrap, so position
 * i shows picture i % pictures.length.
 */
public class FocusAdapter extends BaseAdapter {

    private final Context context;
    private final int[] pictures;

    public FocusAdapter(Context context, int[] pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // Reporting Integer.MAX_VALUE lets the gallery keep scrolling. Positions go through the
        // modulo, so with 3 pictures position 7 shows picture 1.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // The array must not be empty, because a length of zero makes the modulo throw
        // ArithmeticException.
        return pictures[position % pictures.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; its layout parameters are set
        // again either way.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        image.setImageResource(pictures[position % pictures.length]);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }
}
