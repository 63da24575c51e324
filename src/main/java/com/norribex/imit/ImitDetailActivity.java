/*
 * Screen showing one stored file: the id from the intent selects the file record, which fills the
 * title and time, and the file's rows fill a list through ImitDataApater.
 */
package com.norribex.imit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImitDataBean;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;

import java.util.List;

/**
 * A stored insulation tester file (type "FileHistory", long extra "fileId", as
 * ProjectCellActivity sends it): its name in the title, its creation time and its rows.
 */
public class ImitDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imit_detail);
        ImageView back = (ImageView) findViewById(R.id.top_leftbtn);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to -1 when the intent carries no such extra.
        long fileId = getIntent().getLongExtra("fileId", -1);
        DataBaseManger dbManager = DataBaseManger.getInstance();
        FileDataBean file = dbManager.getFileDataBean(fileId);
        // When no file record is found, the title and time keep their layout text, but the rows
        // are still queried.
        if (file != null) {
            ((TextView) findViewById(R.id.top_title)).setText(file.getFileName());
            ((TextView) findViewById(R.id.imit_detail_time)).setText(file.getCreateTime());
        }
        // The rows are looked up by the file id in string form.
        List<ImitDataBean> rows = dbManager.getAllImitDataBeans("" + fileId);
        ((ListView) findViewById(R.id.imit_detail_list)).setAdapter(new ImitDataApater(this, rows));
    }
}
