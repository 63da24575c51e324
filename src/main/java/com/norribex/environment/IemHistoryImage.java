/*
 * Shows one stored file's screenshots: it reads the long extra "fileId", titles the screen with
 * the file's name when a record is found, then decodes every screenshot row stored under that id
 * and stacks the pictures in a vertical list. The back button only finishes the activity.
 */
package com.norribex.environment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImmImageBear;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;

/**
 * Shows the screenshots of one stored environment image file (file type 2), given as the long
 * extra "fileId", one below the other.
 */
public class IemHistoryImage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iem_history_image);
        findViewById(R.id.iem_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives -1.
        long fileId = getIntent().getLongExtra("fileId", -1);
        DataBaseManger db = DataBaseManger.getInstance();
        FileDataBean file = db.getFileDataBean(fileId);
        if (file != null) {
            ((TextView) findViewById(R.id.top_title)).setText(file.getFileName());
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.iem_image_list);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at half width and height (a quarter of the pixels) saves memory when many
        // screenshots are stacked.
        options.inSampleSize = 2;
        // Rows keep fileId as text, so the long becomes a string for the query, e.g. 42 gives
        // "42".
        for (ImmImageBear image : db.getldImmImageBeans(fileId + "")) {
            Bitmap bitmap = BitmapFactory.decodeFile(image.getImagePath(), options);
            // decodeFile returns null for a missing or unreadable file, and such rows get no view.
            if (bitmap != null) {
                ImageView view = new ImageView(this);
                view.setAdjustViewBounds(true);
                view.setPadding(0, 0, 0, 16);
                view.setImageBitmap(bitmap);
                list.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
