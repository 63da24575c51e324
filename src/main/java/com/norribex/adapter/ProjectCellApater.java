/*
 * Feeds a list view with the files of a project, one row per FileDataBean showing its file name
 * and creation time. getView fills a recycled or newly inflated row through the ViewHolder tag and
 * reformats the stored time with the two SimpleDateFormat fields. updateData swaps the list and
 * refreshes the view, while setDataList swaps it without a refresh.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.database.FileDataBean;
import com.pelvivo.supermeterbox.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectCellApater extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<FileDataBean> fileDataBeans;

    /**
     * Both formats are created once and reused for every row. sdfTime2 reads the stored text and
     * sdfTime writes the shown text, day before month.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private SimpleDateFormat sdfTime2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ProjectCellApater(Context content, List<FileDataBean> listdata) {

        this.context = content;

        this.fileDataBeans = listdata;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<FileDataBean> listdata) {
        this.fileDataBeans = listdata;
    }

    public void updateData(ArrayList<FileDataBean> array) {

        this.fileDataBeans = array;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fileDataBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return fileDataBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;

        if (convertView == null) {

            // Inflated with a null parent, so the root layout parameters of project_list_cell_item
            // are not applied.
            convertView = inflater.inflate(R.layout.project_list_cell_item, null);

            viewholder = new ViewHolder();

            viewholder.fileTV = convertView.findViewById(R.id.cell_name_tv);

            viewholder.dateTV = convertView.findViewById(R.id.cell_time_tv);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.fileTV.setText(fileDataBeans.get(position).getFileName());

        // Stored as yyyy-MM-dd HH:mm:ss (or HH_mm_ss, as the multimeter and environment screens
        // store it) and shown as dd/MM/yyyy HH:mm, so seconds are dropped. If the time is null or
        // fails to parse, the date text is left empty.
        String dateTime = fileDataBeans.get(position).getCreateTime();
        // Cleared first, so a recycled row whose new time is null or unparseable shows nothing
        // rather than the previous file's time.
        viewholder.dateTV.setText("");

        if (dateTime != null) {
            try {
                viewholder.dateTV.setText(sdfTime.format(sdfTime2.parse(dateTime.replace('_', ':'))));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return convertView;
    }


    public class ViewHolder {
        public TextView fileTV;
        public TextView dateTV;
    }
}
