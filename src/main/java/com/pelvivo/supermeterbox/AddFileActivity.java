/*
 * Lets the user pick stored measurement files and copy them into a project. onCreate reads the
 * target project id from the intent and builds two views over one shared file list: a flat swipe
 * list (FileApater) and an expandable list grouped by meter type (MyAdapter). It then starts
 * ReadDBAsync to load every file from the database. Both adapters report checks into the shared
 * selectFiles list, and each change is mirrored into the other adapter, so a file checked in one
 * view also shows as checked in the other. The add button saves a copy of each selected file and
 * its rows under a new file id, posts an AddFileEvent and finishes.
 */
package com.pelvivo.supermeterbox;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.adapter.FileApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.IemValueBear;
import com.norribex.database.IldmDataBean;
import com.norribex.database.ImitDataBean;
import com.norribex.database.ImmImageBear;
import com.norribex.database.ImmValueBear;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuCreator;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuListView;
import com.norribex.meter.tools.SortListUtil;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.pelvivo.supermeterbox.ui.swipeitemlayout.MyAdapter;
import com.pelvivo.supermeterbox.ui.swipeitemlayout.SwipeExpandableListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择文件加入项目activity
 */

public class AddFileActivity extends BaseActivity implements View.OnClickListener {
    // 可删除listView
    private SwipeMenuListView mListView;
    // 可展开可删除listview
    private SwipeExpandableListView mExpandableListView;
    /**
     * Expandable adapter that groups fileDataBeans under the labels in meterTypes.
     */
    private MyAdapter myAdapter;
    /**
     * Group labels for the expandable list, added in onPostExecute in the order each label first
     * appears and never twice.
     */
    private List<String> meterTypes;
    /**
     * Flat-list adapter; it and myAdapter are given the same fileDataBeans list at creation, and
     * the new list after each load.
     */
    private FileApater adapter;
    /**
     * Files shown by both views; each finished ReadDBAsync replaces this list with the one it
     * read.
     */
    private ArrayList<FileDataBean> fileDataBeans;
    // 选中的文件
    private ArrayList<FileDataBean> selectFiles;
    // 是否显示多种测量
    private boolean moreMeasure = true;
    /**
     * Colored bars under the two tab buttons; whichever is blue marks the visible view (left is
     * the flat list, right is the grouped list).
     */
    private ImageView leftImageView;
    private ImageView rightImageView;
    private Handler mHandler;

    /**
     * Tab buttons: datebtn shows the flat list and typebtn shows the grouped list.
     */
    private Button datebtn;
    private Button typebtn;
    /**
     * Select-all toggle; its text flips between select_all and cancel_all.
     */
    private TextView top_right_title;
    private TextView add_to_project;
    // 是否全选
    private boolean selectAll;
    private DataBaseManger dbManager;
    // 是否需要重新读取数据
    private boolean update = false;
    /**
     * Sort order for every reload; nothing in this class changes it, so files always load with the
     * newest createTime first.
     */
    private FileApater.SortType sortType = FileApater.SortType.DataTime;
    /**
     * Stays 0 unless the intent sets it; written as text into each copied file.
     */
    private long projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_files_layout);
        // Only an intent whose type is exactly "ProjectAddFile" and whose projectId extra is not
        // -1 sets projectId.
        if(getIntent() != null && getIntent().getType() != null && getIntent().getType().equals("ProjectAddFile")) {
            if(getIntent().getLongExtra("projectId", -1) != -1) {
                projectId = getIntent().getLongExtra("projectId", -1);
            }
        }
        dbManager = DataBaseManger.getInstance();
        // initView must run first: it creates fileDataBeans, selectFiles and meterTypes, which the
        // adapters below hold by reference.
        initView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels is passed to FileApater for its row layout.
        int widowsscreenWidth = dm.widthPixels;
        mExpandableListView = (SwipeExpandableListView) findViewById(R.id.expandable_listview);
        myAdapter = new MyAdapter(this, meterTypes, fileDataBeans);
        myAdapter.setShowSelect(true);
        mExpandableListView.setAdapter(myAdapter);
        // A check in the grouped view is added to selectFiles only if it is absent, and the flat
        // adapter is then told to mark the same file; the contains guards stop duplicates and stop
        // the two adapters from echoing each other.
        myAdapter.setOnChildCheckFileListener(new MyAdapter.OnChildCheckFileListener() {
            @Override
            public void onCheck(FileDataBean fileDataBean) {
                if(selectFiles != null && !selectFiles.contains(fileDataBean)) {
                    selectFiles.add(fileDataBean);
                    if(adapter != null) {
                        adapter.selectFileDataBean(fileDataBean);
                    }
                }
            }

            @Override
            public void onRemove(FileDataBean fileDataBean) {
                if(selectFiles != null && selectFiles.contains(fileDataBean)) {
                    selectFiles.remove(fileDataBean);
                    if(adapter != null) {
                        adapter.unSelectFileDataBean(fileDataBean);
                    }
                }
            }
        });
        myAdapter.setOnDeleteListener(new MyAdapter.OnDeleteListener() {
            @Override
            public void delete(FileDataBean bean) {
                // Removes from the shared list and the selection, then deletes the stored file;
                // the flat list shows the same list, so it is told too.
                fileDataBeans.remove(bean);
                selectFiles.remove(bean);
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // 删除文件
                if(dbManager != null) {
                    dbManager.deleteFile(bean);
                }
            }
        });

        mListView = (SwipeMenuListView) findViewById(R.id.flieListView);
        // Same list object as myAdapter, so a removal made through either view shows in both once
        // the adapters are notified.
        adapter = new FileApater(this, fileDataBeans,widowsscreenWidth);
        adapter.setShowSelect(true);
        // Mirror of the grouped listener: flat-list checks update selectFiles and then the grouped
        // adapter.
        adapter.setOnCheckFileListener(new FileApater.OnCheckFileListener() {
            @Override
            public void onCheck(FileDataBean fileDataBean) {
                if(selectFiles != null && !selectFiles.contains(fileDataBean)) {
                    selectFiles.add(fileDataBean);
                    if(myAdapter != null) {
                        myAdapter.selectFileDataBean(fileDataBean);
                    }
                }
            }

            @Override
            public void onRemove(FileDataBean fileDataBean) {
                if(selectFiles != null && selectFiles.contains(fileDataBean)) {
                    selectFiles.remove(fileDataBean);
                    if(myAdapter != null) {
                        myAdapter.unSelectFileDataBean(fileDataBean);
                    }
                }
            }
        });
        mListView.setAdapter(adapter);
        mHandler = new Handler();
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                                0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes fileDataBeans directly, which depends on the flat adapter
                // showing that list in the same order.
                FileDataBean bean = fileDataBeans.get(position);
                switch (index) {
                    case 0:
                        // The file is removed from the list by position and from the selection by
                        // object; both adapters are notified because they share the list.
                        fileDataBeans.remove(position);
                        selectFiles.remove(bean);
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if(myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        // 删除文件
                        if(dbManager != null) {
                            dbManager.deleteFile(bean);
                        }
                        // Closes the open swipe menu so the row that moves into this slot is not
                        // left showing the delete button.
                        mListView.closeMenu();
                        break;
                }
                return false;
            }
        });

// set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
        // update is false on a first create, so the first load always starts here; later loads
        // come from onResume after setUpdate(true).
        if(!update) {
            new ReadDBAsync(sortType).execute();
        }
    }

    /**
     * Converts dp to pixels with the current density and truncates; for example, 90 dp at density
     * 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void initView() {
        fileDataBeans = new ArrayList<FileDataBean>();
        selectFiles = new ArrayList<FileDataBean>();
        meterTypes = new ArrayList<String>();
        top_right_title = (TextView) findViewById(R.id.top_right_title);
        top_right_title.setOnClickListener(this);
        leftImageView = (ImageView) findViewById(R.id.top_twoleft_bootm);
        rightImageView = (ImageView) findViewById(R.id.top_tworight_bootm);
        add_to_project = (TextView) findViewById(R.id.add_to_project);
        add_to_project.setOnClickListener(this);
        datebtn = (Button) findViewById(R.id.top_twoleftbtn);
        datebtn.setOnClickListener(this);
        typebtn = (Button) findViewById(R.id.top_tworightbtn);
        typebtn.setOnClickListener(this);
        // The build's moremeasure string must be exactly "true" to keep the tab bar and color
        // strip; any other value hides them and leaves only the flat list.
        moreMeasure = getString(R.string.moremeasure).equals("true") ? true : false;
        if(!moreMeasure) {
            findViewById(R.id.top_relative).setVisibility(View.GONE);
            findViewById(R.id.ling_colors).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a 500 ms delay, reloads only if setUpdate(true) was called, then clears the flag
        // so the next resume does not reload again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(update) {
                    updateFilesData();
                    update = false;
                }
            }
        }, 500);
    }

    /**
     * 获取文件数据
     */
    private void updateFilesData() {
        new ReadDBAsync(sortType).execute();
    }

    /**
     * Public hook for marking the data as stale; the reload happens on the next onResume.
     */
    public void setUpdate(boolean up) {
        update = up;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For each selected file, a new FileDataBean is saved whose name and create time are
            // both the current timestamp text, with type, note and image fields copied and the
            // project id as text.
            case R.id.add_to_project:
                // 加入项目
                // 复制当前选择的文件添加到项目中
                for(FileDataBean file : selectFiles) {
                    FileDataBean data = new FileDataBean();
                    String create = sdfTime.format(new Date());
                    data.setFileName(create);
                    data.setCreateTime(create);
                    data.setDataType(file.getDataType());
                    data.setFileType(file.getFileType());
                    data.setNote(file.getNote());
                    data.setImagePath(file.getImagePath());
                    data.setImageUrl(file.getImageUrl());
                    data.setProjectId(projectId + "");
                    // data must be saved before its rows are copied, because data.getId() becomes
                    // their file id.
                    data.save();
                    // IemValueBear rows are rebuilt field by field, with a fresh dateTime and the
                    // copy's id as their file id.
                    List<IemValueBear> beasr = dbManager.getIemValueBeans(file.getId() + "");
                    for(IemValueBear value : beasr) {
                        IemValueBear bear = new IemValueBear();
                        bear.setValueType(value.getValueType());
                        bear.setDateTime(sdfTime.format(new Date()));
                        bear.setAlarmHigh(value.getAlarmHigh());
                        bear.setAlarmLow(value.getAlarmLow());
                        bear.setDataFun1(value.getDataFun1());
                        bear.setDataFun2(value.getDataFun2());
                        bear.setDataFun3(value.getDataFun3());
                        bear.setDataFun4(value.getDataFun4());
                        bear.setDataUnit1(value.getDataUnit1());
                        bear.setDataUnit2(value.getDataUnit2());
                        bear.setDataUnit3(value.getDataUnit3());
                        bear.setDataUnit4(value.getDataUnit4());
                        bear.setDataValue1(value.getDataValue1());
                        bear.setDataValue2(value.getDataValue2());
                        bear.setDataValue3(value.getDataValue3());
                        bear.setDataValue4(value.getDataValue4());
                        bear.setDataValue1_show(value.getDataValue1_show());
                        bear.setDataValue2_show(value.getDataValue2_show());
                        bear.setDataValue3_show(value.getDataValue3_show());
                        bear.setDataValue4_show(value.getDataValue4_show());
                        bear.setEnableAlarm(value.isEnableAlarm());
                        bear.setOL1(value.isOL1());
                        bear.setOL2(value.isOL2());
                        bear.setOL3(value.isOL3());
                        bear.setOL4(value.isOL4());
                        bear.setReserve1(value.getReserve1());
                        bear.setReserve2(value.getReserve2());
                        bear.setReserve3(value.getReserve3());
                        bear.setReserve4(value.getReserve4());
                        bear.setFileId(data.getId() + "");
                        bear.save();
                    }
                    // The other families' rows are copied as they are, under the copy's id.
                    String copyId = data.getId() + "";
                    for (IldmDataBean row : dbManager.getAllIldmDataBeans(file.getId() + "")) {
                        // Clearing the saved state makes save() store the loaded row as a new
                        // record rather than update the source file's row.
                        row.clearSavedState();
                        row.setFileId(copyId);
                        row.save();
                    }
                    for (ImmValueBear row : dbManager.getldImmValueBeans(file.getId() + "")) {
                        row.clearSavedState();
                        row.setFileId(copyId);
                        row.save();
                    }
                    for (ImmImageBear row : dbManager.getldImmImageBeans(file.getId() + "")) {
                        row.clearSavedState();
                        row.setFildId(copyId);
                        row.save();
                    }
                    for (ImitDataBean row : dbManager.getAllImitDataBeans(file.getId() + "")) {
                        row.clearSavedState();
                        row.setFileId(copyId);
                        row.save();
                    }
                }
                // 更新项目文件
                EventBus.getDefault().post(new AddFileEvent("updateFiles"));
                finish();
                break;
            case R.id.top_right_title:
                // Select all copies the whole list into selectFiles; cancel empties it; both
                // adapters are told, so both views stay in step.
                selectAll = selectAll ? false : true;
                if(selectAll) {
                    top_right_title.setText(R.string.cancel_all);
                    selectFiles.clear();
                    selectFiles.addAll(fileDataBeans);
                } else {
                    top_right_title.setText(R.string.select_all);
                    selectFiles.clear();
                }
                adapter.setIsSelected(selectAll);
                myAdapter.setIsSelected(selectAll);
                break;
            case R.id.top_twoleftbtn:
                if (mListView != null) {
                    // The hidden view is set INVISIBLE rather than GONE, so it keeps its layout
                    // space.
                    if (mListView.getVisibility() != View.VISIBLE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                if (mExpandableListView != null) {
                    if (mExpandableListView.getVisibility() != View.INVISIBLE) {
                        mExpandableListView.setVisibility(View.INVISIBLE);
                    }
                }
                leftImageView.setBackgroundColor(getResources().getColor(R.color.blue_ziti));
                rightImageView.setBackgroundColor(getResources().getColor(R.color.taoming));
                break;
            case R.id.top_tworightbtn:
                if (mListView != null) {
                    if (mListView.getVisibility() != View.INVISIBLE) {
                        mListView.setVisibility(View.INVISIBLE);
                    }
                }
                if (mExpandableListView != null) {
                    if (mExpandableListView.getVisibility() != View.VISIBLE) {
                        mExpandableListView.setVisibility(View.VISIBLE);
                    }
                }
                leftImageView.setBackgroundColor(getResources().getColor(R.color.taoming));
                rightImageView.setBackgroundColor(getResources().getColor(R.color.blue_ziti));
                break;
        }
    }

    /**
     * Reads all files off the UI thread, then sorts them, builds the group labels and pushes both
     * into the adapters on the UI thread.
     */
    class ReadDBAsync extends AsyncTask<Void, Void, List<FileDataBean>> {

        private FileApater.SortType type = FileApater.SortType.DataTime;

        public ReadDBAsync(FileApater.SortType sortype) {
            type = sortype;
        }

        @Override
        protected List<FileDataBean> doInBackground(Void... params) {
            // 读取数据库中所有文件
            if(dbManager == null) {
                dbManager = DataBaseManger.getInstance();
            }
            // Returns every stored file, not only those of one project.
            return dbManager.getAllFileDataBeans();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<FileDataBean> result) {
            if(result != null && result.size() >= 0) {
                // The cast requires the database to return an ArrayList; the sorted list then
                // replaces the shared one.
                fileDataBeans = (ArrayList<FileDataBean>) result;
                switch (type) {
                    case DataTime:
                        SortListUtil.sort(fileDataBeans, "createTime", "desc");
                        break;
                    case DataType:
                        SortListUtil.sort(fileDataBeans, "dataType", "asc");
                        break;
                }
                if (adapter != null) {
                    // The flat adapter gets the sort type before the data, so it shows the new
                    // rows in that order.
                    adapter.setSortType(type);
                    adapter.updateData(fileDataBeans);
                }
                // Data type codes 1 to 4 (and 41, an environment meter too) map to a label; any
                // other code keeps the previous file's label, or "" for the first file.
                String label = "";
                for (int i = 0; i < fileDataBeans.size(); i++) {
                    switch (fileDataBeans.get(i).getDataType()) {
                        case 4:
                        case 41:
                            label = getString(R.string.iemmeters);
                            break;
                        case 3:
                            label = getString(R.string.imitmeters2);
                            break;
                        case 2:
                            label = getString(R.string.multimetersclamp);
                            break;
                        case 1:
                            label = getString(R.string.laserdistancemeters2);
                            break;
                    }
                    if (!meterTypes.contains(label)) {
                        meterTypes.add(label);
                    }
                }
                // The grouped adapter gets the labels and files together, so groups and children
                // stay in step.
                if (myAdapter != null) {
                    myAdapter.updateDatas(meterTypes, fileDataBeans);
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Shared format for the timestamp text used as the name and create time of copies, and as the
     * dateTime of copied rows.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
