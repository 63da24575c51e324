/*
 * Feeds a list view with saved projects, one row per ProjectDataBean showing its name, creation
 * time and a thumbnail. getView fills a recycled or newly inflated row through its Viewholder tag.
 * The thumbnail is either a bundled placeholder or the project's image file, which resultImage
 * loads through LoadLocalImageUtil and makes clickable so it opens at full size through
 * BitmapUtil. updateData swaps the list and refreshes the view.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.database.ProjectDataBean;
import com.norribex.ildm.ui.LoadLocalImageUtil;
import com.norribex.meter.tools.BitmapUtil;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;

public class ProjectApater extends BaseAdapter {

    private String tag = getClass().getSimpleName();

    private Context context;
    private LayoutInflater mylayoutInflater;
    private ArrayList<ProjectDataBean> pObjects;

    public ProjectApater(Context content, ArrayList<ProjectDataBean> array) {

        this.context = content;
        this.pObjects = array;
        this.mylayoutInflater = LayoutInflater.from(content);
    }

    public void updateData(ArrayList<ProjectDataBean> pObject) {

        this.pObjects = pObject;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return pObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return pObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Viewholder viewholder;
        if (convertView == null) {
            convertView = mylayoutInflater.inflate(R.layout.project_list_item, null);

            viewholder = new Viewholder();
            viewholder.projectTV = convertView.findViewById(R.id.project_name_tv);
            viewholder.dateTV = convertView.findViewById(R.id.project_time_tv);
            viewholder.imageView = convertView.findViewById(R.id.project_icon_iv);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        viewholder.projectTV.setText(pObjects.get(position).getProjectName());
        String dateTime = pObjects.get(position).getCreateTime();
        // A null creation time is written as empty text, so a recycled row does not keep the
        // previous project's time.
        if (dateTime != null) {
            viewholder.dateTV.setText(dateTime);
        } else {
            viewholder.dateTV.setText("");
        }

        // A null or empty path shows the bundled placeholder, fitted whole, and drops the preview
        // click a recycled row may carry. Any other path is loaded by resultImage, cropped to fill.
        final String imagePath = pObjects.get(position).getImagePath();
        if (imagePath == null || imagePath.equals("")) {
            LoadLocalImageUtil.getInstance().displayImage(R.drawable.project_photo, viewholder.imageView);
            viewholder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewholder.imageView.setOnClickListener(null);
            viewholder.imageView.setClickable(false);

        } else {
            resultImage(viewholder.imageView, context, imagePath, viewholder.imageView.getWidth());
        }


        return convertView;
    }


    /**
     * Sets crop scaling before loading the file and attaches a new listener on each call. Because
     * of that, a recycled row always opens the image of the project it now shows.
     */
    protected void resultImage(final ImageView view, final Context context, final String sourcePath, int width) {

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LoadLocalImageUtil.getInstance().displayImage(LoadLocalImageUtil.TYPE_FILE, sourcePath, view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapUtil.showBigImg(context, LoadLocalImageUtil.TYPE_FILE, sourcePath);
            }
        });
    }


    /**
     * Stored as the row's tag, so findViewById runs only when a row is first inflated.
     */
    public class Viewholder {
        TextView projectTV;
        ImageView imageView;
        TextView dateTV;
    }

}
