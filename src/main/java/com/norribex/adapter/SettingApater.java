/*
 * Feeds a list view with one text row per string in a settings name array. getView fills the row's
 * single text view, reusing the Viewholder stored as the tag of recycled rows. updateData replaces
 * the array and refreshes the list.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvivo.supermeterbox.R;

public class SettingApater extends BaseAdapter {

    private Context context;
    private String[] nameArray;
    private LayoutInflater mylayoutInflater;

    public SettingApater(Context content, String[] array) {

        this.context = content;

        this.nameArray = array;

        this.mylayoutInflater = LayoutInflater.from(content);
    }

    public void updateData(String[] names, boolean bo) {


        this.nameArray = names;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is the array length and position indexes the array directly, so names
        // appear in array order.
        return nameArray.length;
    }

    @Override
    public Object getItem(int position) {
        return nameArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Viewholder viewholder;
        if (convertView == null) {

            convertView = mylayoutInflater.inflate(R.layout.setting_list_item, null);

            viewholder = new Viewholder();
            viewholder.nameTV = convertView.findViewById(R.id.nametv);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        viewholder.nameTV.setText(nameArray[position]);

        return convertView;
    }


    public class Viewholder {
        TextView nameTV;
    }

}
