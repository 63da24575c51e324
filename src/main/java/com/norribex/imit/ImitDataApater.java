/*
 * Binds each ImitDataBean of the held list to one inflated row of five text fields. Recycled rows
 * are reused through a ViewHolder kept in the row's tag.
 */
package com.norribex.imit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.database.ImitDataBean;
import com.pelvivo.supermeterbox.R;

import java.util.List;

/**
 * Rows of an insulation tester file: name (S_n), function, parameters, result and time. It shows
 * the caller's own list, so the caller changes that list and calls notifyDataSetChanged.
 */
public class ImitDataApater extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * A null list shows as empty, because getCount then returns 0.
     */
    private List<ImitDataBean> dataBeans;

    public ImitDataApater(Context context, List<ImitDataBean> dataBeans) {
        this.inflater = LayoutInflater.from(context);
        this.dataBeans = dataBeans;
    }

    @Override
    public int getCount() {
        return dataBeans == null ? 0 : dataBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return dataBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the row's layout params suit
            // the list.
            convertView = inflater.inflate(R.layout.imit_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.imit_item_name);
            holder.function = (TextView) convertView.findViewById(R.id.imit_item_function);
            holder.parameters = (TextView) convertView.findViewById(R.id.imit_item_parameters);
            holder.result = (TextView) convertView.findViewById(R.id.imit_item_result);
            holder.time = (TextView) convertView.findViewById(R.id.imit_item_time);
            // The holder saves the five findViewById lookups each time this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so all five fields are overwritten on every
        // call.
        ImitDataBean bean = dataBeans.get(position);
        holder.name.setText(bean.getData_Name());
        holder.function.setText(bean.getFunction());
        holder.parameters.setText(bean.getParameters());
        holder.result.setText(bean.getResult());
        holder.time.setText(bean.getDateTime());
        return convertView;
    }

    private static class ViewHolder {
        TextView name, function, parameters, result, time;
    }
}
