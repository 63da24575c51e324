/*
 * Lists the stored files of one meter family, read once in onCreate from the "historyType" extra
 * and sorted newest first. Swiping a row left and tapping delete removes the file from the list
 * and the database and posts AddFileEvent. A tap opens the file through viewerIntent, which
 * FilesActivity also uses to pick the viewer screen for a file.
 */
package com.pelvivo.supermeterbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.adapter.FileApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.environment.IemHistoryFile;
import com.norribex.environment.IemHistoryImage;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuCreator;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuListView;
import com.norribex.imit.ImitDetailActivity;
import com.norribex.imm.ImmHistoryFile;
import com.norribex.imm.ImmHistoryImage;
import com.norribex.imm.ImmMeasureFile;
import com.norribex.meter.activity.MeterILDMActivity;
import com.norribex.meter.tools.SortListUtil;
import com.pelvivo.supermeterbox.obj.AddFileEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Stored files of one meter family (type "DeviceHistory", int extra "historyType", a DataBeanType
 * value), newest first. A tap opens the file in its viewer as ProjectCellActivity does; a row
 * swiped left offers delete.
 */
public class HistoryActivity extends BaseActivity {

    /**
     * Loaded once in onCreate; after that only swipe deletes change it, keeping it in step with
     * the adapter.
     */
    private ArrayList<FileDataBean> files;
    private FileApater adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_history);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.history);
        ImageView back = (ImageView) findViewById(R.id.top_leftbtn);
        back.setBackground(getResources().getDrawable(R.drawable.button_back));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra gives type 0 for the database query.
        files = new ArrayList<FileDataBean>(DataBaseManger.getInstance()
                .getAllFileDataBeans(getIntent().getIntExtra("historyType", 0)));
        SortListUtil.sort(files, "createTime", "desc");
        final SwipeMenuListView list = (SwipeMenuListView) findViewById(R.id.history_list);
        // The empty view shows when no files match, and again after the last one is deleted.
        list.setEmptyView(findViewById(R.id.history_empty));
        adapter = new FileApater(this, files, getResources().getDisplayMetrics().widthPixels);
        list.setAdapter(adapter);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(HistoryActivity.this);
                delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 90 dp in pixels; at density 2 this is 180 px.
                delete.setWidth((int) (90 * getResources().getDisplayMetrics().density));
                delete.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(delete);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // remove(position) returns the removed bean, which is then deleted from the
                // database, so the list and the database drop the same file.
                DataBaseManger.getInstance().deleteFile(files.remove(position));
                adapter.notifyDataSetChanged();
                // Posted after the database delete, so screens that reload on "updateFiles" no
                // longer see the file.
                EventBus.getDefault().post(new AddFileEvent("updateFiles"));
                return false;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(files.get(position));
            }
        });
    }

    private void openFile(FileDataBean file) {
        Intent intent = viewerIntent(this, file);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The intent that opens a file as ProjectCellActivity opens it: dataType picks the viewer; for
     * 2, 4 and 41 the fileType picks the screen within it. Null when no viewer shows that file.
     */
    static Intent viewerIntent(Context context, FileDataBean file) {
        // Stays null when the data type is none of the listed cases, or when the file type has no
        // screen for that data type.
        Class<?> viewer = null;
        int fileType = file.getFileType();
        switch (file.getDataType()) {
            case 1:
                viewer = MeterILDMActivity.class;
                break;
            case 2:
                // For data type 2, file type 2 opens the image screen, 1 the history file and 3
                // the measure file. For example, data type 2 with file type 3 gives
                // ImmMeasureFile.
                viewer = fileType == 2 ? ImmHistoryImage.class : fileType == 1 ? ImmHistoryFile.class
                        : fileType == 3 ? ImmMeasureFile.class : null;
                break;
            case 3:
                viewer = ImitDetailActivity.class;
                break;
            case 4:
            case 41:
                // Data types 4 and 41 share the same screens: file type 1 opens the history file
                // and 2 the image.
                viewer = fileType == 1 ? IemHistoryFile.class : fileType == 2 ? IemHistoryImage.class : null;
                break;
        }
        if (viewer == null) {
            return null;
        }
        Intent intent = new Intent(context, viewer);
        // Every viewer gets the type "FileHistory" together with the file id and data type as
        // extras.
        intent.setType("FileHistory");
        intent.putExtra("fileId", file.getId());
        intent.putExtra("datatype", file.getDataType());
        return intent;
    }
}
