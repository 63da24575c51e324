/*
 * Reads the file id from the launching intent and loads that file's header and all its samples
 * through DataBaseManger. It sets up four column headings from the first sample, then hands the
 * rows to IemHistoryFileApater together with the two-column flag.
 */
package com.norribex.environment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.adapter.IemHistoryFileApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.IemValueBear;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;

import java.util.List;

/**
 * Shows the rows of one stored environment recording (file type 1), given as the long extra
 * "fileId": two values per row, or four for the 1880, with the units of the first row as headers.
 */
public class IemHistoryFile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iem_history_file);
        findViewById(R.id.iem_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The id is -1 when the extra is absent; if no file is then found, the title and time are
        // left as they are, and samples are queried with "-1".
        long fileId = getIntent().getLongExtra("fileId", -1);
        DataBaseManger db = DataBaseManger.getInstance();
        FileDataBean file = db.getFileDataBean(fileId);
        if (file != null) {
            ((TextView) findViewById(R.id.top_title)).setText(file.getFileName());
            ((TextView) findViewById(R.id.iem_file_time)).setText(file.getCreateTime());
        }
        // Samples are keyed by the id as text, so the long is turned into a string here; for
        // example, 12 becomes "12".
        List<IemValueBear> rows = db.getIemValueBeans(fileId + "");
        TextView[] heads = {(TextView) findViewById(R.id.iem_head1), (TextView) findViewById(R.id.iem_head2),
                (TextView) findViewById(R.id.iem_head3), (TextView) findViewById(R.id.iem_head4)};
        boolean four = false;
        boolean two = false;
        // With no rows, both flags stay false, so only the first heading is visible and it keeps
        // its layout text.
        if (rows.size() > 0) {
            IemValueBear first = rows.get(0);
            four = "IEM1880".equals(first.getValueType());
            // An IEM1880 row always counts as two-column as well, so heading 2 shows whenever
            // headings 3 and 4 do.
            two = four || (first.getDataUnit2() != null && !first.getDataUnit2().equals(""));
            String[] units = {first.getDataUnit1(), first.getDataUnit2(), first.getDataUnit3(), first.getDataUnit4()};
            for (int i = 0; i < 4; i++) {
                heads[i].setText(units[i]);
            }
        }
        // INVISIBLE keeps heading 2's space in the layout, while GONE removes headings 3 and 4
        // together with their space.
        heads[1].setVisibility(two ? View.VISIBLE : View.INVISIBLE);
        heads[2].setVisibility(four ? View.VISIBLE : View.GONE);
        heads[3].setVisibility(four ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.iem_history_list)).setAdapter(new IemHistoryFileApater(this, rows, two));
    }
}
