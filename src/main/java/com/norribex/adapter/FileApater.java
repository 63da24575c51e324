/*
 * Binds a list of FileDataBean rows to file_list_item views for a ListView. Each row compares its
 * group key (a day prefix of the create time, or the family label) with the row above, and shows
 * the header only when the key changes. The list must therefore already be ordered by the key that
 * the current SortType uses. Check state lives in the selected id set, not in the views, so
 * recycled rows and replaced lists keep their checks. Listener calls come only from taps on a box.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.database.FileDataBean;
import com.norribex.ildm.ui.LoadLocalImageUtil;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists stored files: name, time, meter family and the file's picture if it has one. A header
 * starts each day (SortType DataTime) or each meter family (DataType). With setShowSelect(true)
 * every row has a check box; checks are kept by file id and reported to the OnCheckFileListener.
 */
public class FileApater extends BaseAdapter {

    public enum SortType {
        DataTime, DataType
    }

    public interface OnCheckFileListener {
        void onCheck(FileDataBean fileDataBean);

        void onRemove(FileDataBean fileDataBean);
    }

    private Context context;
    private LayoutInflater inflater;
    private List<FileDataBean> files;
    private int thumbWidth;
    private boolean showSelect;
    private SortType sortType = SortType.DataTime;
    /**
     * Holds file ids rather than positions, so checks survive reordering and updateData. Ids of
     * files no longer in the list stay here until setIsSelected clears them.
     */
    private final Set<Long> selected = new HashSet<Long>();
    private OnCheckFileListener onCheckFileListener;

    public FileApater(Context context, ArrayList<FileDataBean> files, int screenWidth) {
        this.context = context;
        this.files = files;
        // Thumbnails are a sixth of the screen width; for example, a 1080 px screen gives 180 px.
        this.thumbWidth = screenWidth / 6;
        this.inflater = LayoutInflater.from(context);
    }

    /** The label of a meter family, by the file's data type (41 is an environment meter too). */
    public static String typeName(Context context, int dataType) {
        // Any other data type gives an empty label, which then also serves as the group key when
        // sorting by DataType.
        switch (dataType) {
            case 1:
                return context.getString(R.string.laserdistancemeters2);
            case 2:
                return context.getString(R.string.multimetersclamp);
            case 3:
                return context.getString(R.string.imitmeters2);
            case 4:
            case 41:
                return context.getString(R.string.iemmeters);
            default:
                return "";
        }
    }

    public void updateData(ArrayList<FileDataBean> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the rows; headers follow the new key only after the next
     * notifyDataSetChanged or updateData.
     */
    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        notifyDataSetChanged();
    }

    public void setOnCheckFileListener(OnCheckFileListener listener) {
        this.onCheckFileListener = listener;
    }

    /** Checks or unchecks every file shown, without calling the listener. */
    public void setIsSelected(boolean all) {
        selected.clear();
        if (all) {
            for (FileDataBean f : files) {
                selected.add(f.getId());
            }
        }
        notifyDataSetChanged();
    }

    public void selectFileDataBean(FileDataBean bean) {
        selected.add(bean.getId());
        notifyDataSetChanged();
    }

    public void unSelectFileDataBean(FileDataBean bean) {
        selected.remove(bean.getId());
        notifyDataSetChanged();
    }

    public boolean isSelected(FileDataBean bean) {
        return selected.contains(bean.getId());
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String groupOf(FileDataBean f) {
        if (sortType == SortType.DataType) {
            return typeName(context, f.getDataType());
        }
        String t = f.getCreateTime();
        // The key is the first ten characters of the create time, or the whole string when it is
        // shorter. A null time falls into a group with an empty header.
        return t == null ? "" : t.substring(0, Math.min(10, t.length()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are reused, so every step below sets each text and visibility again instead of
            // relying on the layout's defaults.
            convertView = inflater.inflate(R.layout.file_list_item, null);
        }
        final FileDataBean file = files.get(position);
        TextView header = (TextView) convertView.findViewById(R.id.file_header_tv);
        String group = groupOf(file);
        // Row 0 always opens a group; a later row opens one only when its key differs from the
        // previous row's key.
        if (position == 0 || !group.equals(groupOf(files.get(position - 1)))) {
            header.setText(group);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.file_name_tv)).setText(file.getFileName());
        ((TextView) convertView.findViewById(R.id.file_info_tv)).setText(
                (file.getCreateTime() == null ? "" : file.getCreateTime()) + "   "
                        + typeName(context, file.getDataType()));
        ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon_iv);
        String image = file.getImagePath();
        // A null or empty path hides the icon, so a reused view never shows another file's
        // picture.
        if (image == null || image.equals("")) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.getLayoutParams().width = thumbWidth;
            LoadLocalImageUtil.getInstance().displayImage(LoadLocalImageUtil.TYPE_FILE, image, icon);
        }
        CheckBox check = (CheckBox) convertView.findViewById(R.id.file_check_cb);
        check.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        // This runs before the click listener is attached, and setChecked does not fire a click
        // listener, so restoring the state never reaches onCheck or onRemove.
        check.setChecked(isSelected(file));
        // Each bind creates a new listener that captures this row's file, replacing the listener
        // left from the view's earlier position.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                if (((CheckBox) v).isChecked()) {
                    selected.add(file.getId());
                    if (onCheckFileListener != null) {
                        onCheckFileListener.onCheck(file);
                    }
                } else {
                    selected.remove(file.getId());
                    if (onCheckFileListener != null) {
                        onCheckFileListener.onRemove(file);
                    }
                }
            }
        });
        return convertView;
    }
}
