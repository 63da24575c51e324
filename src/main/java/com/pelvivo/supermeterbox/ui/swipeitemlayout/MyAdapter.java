/*
 * Keeps the caller's type labels and file list by reference and derives the per-group child lists
 * from them in regroup. The data-changing methods and the delete action end in
 * notifyDataSetChanged, which is overridden to regroup before the list redraws, so group counts
 * follow the current lists. Check state lives in a set of file ids, so it survives regrouping and
 * row reuse. Deleting through a row's swipe menu removes the file from the shared list and from
 * the id set, tells the OnDeleteListener, then regroups.
 */
package com.pelvivo.supermeterbox.ui.swipeitemlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norribex.adapter.FileApater;
import com.norribex.database.FileDataBean;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuLayout;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Files grouped by meter family: one group per label of {@code meterTypes}, holding the files
 * whose family label ({@link FileApater#typeName}) it is. A child row swiped left shows a delete
 * button. With setShowSelect(true) children have check boxes, kept by file id.
 */
public class MyAdapter extends BaseExpandableListAdapter {

    public interface OnChildCheckFileListener {
        void onCheck(FileDataBean fileDataBean);

        void onRemove(FileDataBean fileDataBean);
    }

    public interface OnDeleteListener {
        void delete(FileDataBean bean);
    }

    private Context context;
    private LayoutInflater inflater;
    private List<String> meterTypes;
    private List<FileDataBean> files;
    /**
     * Parallel to meterTypes: entry i holds the files of group i, rebuilt by regroup.
     */
    private final List<List<FileDataBean>> children = new ArrayList<List<FileDataBean>>();
    /**
     * Ids of checked files; they carry over through updateDatas and setShowSelect, and are dropped
     * only by setIsSelected, an uncheck or a delete.
     */
    private final Set<Long> selected = new HashSet<Long>();
    private boolean showSelect;
    private OnChildCheckFileListener onChildCheckFileListener;
    private OnDeleteListener onDeleteListener;

    public MyAdapter(Context context, List<String> meterTypes, ArrayList<FileDataBean> files) {
        this.context = context;
        this.meterTypes = meterTypes;
        this.files = files;
        this.inflater = LayoutInflater.from(context);
        regroup();
    }

    public void updateDatas(List<String> meterTypes, ArrayList<FileDataBean> files) {
        this.meterTypes = meterTypes;
        this.files = files;
        // The lists are kept, not copied; notifyDataSetChanged regroups them, and checked ids
        // carry over to the new list.
        notifyDataSetChanged();
    }

    private void regroup() {
        children.clear();
        // A file joins every group whose label equals its family label: a file matching no label
        // is in no group, and a label listed twice gets the same files twice. Each regroup costs
        // labels times files.
        for (String type : meterTypes) {
            List<FileDataBean> group = new ArrayList<FileDataBean>();
            for (FileDataBean f : files) {
                if (type.equals(FileApater.typeName(context, f.getDataType()))) {
                    group.add(f);
                }
            }
            children.add(group);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping first keeps getGroupCount and getChildrenCount in step with the lists when
        // the list view reads them after this call.
        regroup();
        super.notifyDataSetChanged();
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        notifyDataSetChanged();
    }

    public void setOnChildCheckFileListener(OnChildCheckFileListener listener) {
        this.onChildCheckFileListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    /** Checks or unchecks every file, without calling the listener. */
    public void setIsSelected(boolean all) {
        selected.clear();
        if (all) {
            // Takes every file in the list, including any that sits in no group.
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

    @Override
    public int getGroupCount() {
        return children.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return meterTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are file ids, not positions.
        return children.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1,
                    parent, false);
        }
        ((TextView) convertView).setText(meterTypes.get(groupPosition) + " ("
                + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        SwipeMenuLayout row = (SwipeMenuLayout) convertView;
        // The delete menu and its handler are built once per row; the handler reads the file from
        // the row's tag, so a reused row deletes the file it shows now.
        if (row == null) {
            SwipeMenu menu = new SwipeMenu(context);
            SwipeMenuItem delete = new SwipeMenuItem(context);
            delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            delete.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                    context.getResources().getDisplayMetrics()));
            delete.setTitle(R.string.delete);
            delete.setTitleColor(Color.WHITE);
            menu.addMenuItem(delete);
            row = new SwipeMenuLayout(inflater.inflate(R.layout.file_list_item, null), menu,
                    new SwipeMenuLayout.OnItemClick() {
                        @Override
                        public void onItemClick(SwipeMenuLayout row, int index) {
                            FileDataBean bean = (FileDataBean) row.getTag();
                            row.close();
                            // Removes the file from the caller's own list, then drops its id,
                            // tells the listener and regroups so the row disappears.
                            files.remove(bean);
                            selected.remove(bean.getId());
                            if (onDeleteListener != null) {
                                onDeleteListener.delete(bean);
                            }
                            notifyDataSetChanged();
                        }
                    });
        }
        // A reused row may still be swiped open from its previous file, so it is closed before
        // rebinding.
        row.close();
        final FileDataBean file = children.get(groupPosition).get(childPosition);
        row.setTag(file);
        View v = row.getContentView();
        v.findViewById(R.id.file_header_tv).setVisibility(View.GONE);
        v.findViewById(R.id.file_icon_iv).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.file_name_tv)).setText(file.getFileName());
        ((TextView) v.findViewById(R.id.file_info_tv)).setText(file.getCreateTime());
        CheckBox check = (CheckBox) v.findViewById(R.id.file_check_cb);
        check.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        // Checked state comes from the id set, not the row, so it follows the file when rows are
        // recycled or groups change.
        check.setChecked(selected.contains(file.getId()));
        // A click listener, not a checked-change listener, so setChecked above does not call back
        // while binding. A click updates the set and the listener without notifyDataSetChanged,
        // since the box already shows its new state.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    selected.add(file.getId());
                    if (onChildCheckFileListener != null) {
                        onChildCheckFileListener.onCheck(file);
                    }
                } else {
                    selected.remove(file.getId());
                    if (onChildCheckFileListener != null) {
                        onChildCheckFileListener.onRemove(file);
                    }
                }
            }
        });
        return row;
    }
}
