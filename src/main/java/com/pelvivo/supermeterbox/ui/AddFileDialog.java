package com.pelvivo.supermeterbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvivo.supermeterbox.R;

/**
 * Asks how to add a file to a project: choose stored files (choose_existed) or take a new
 * measurement (new_measurement). The listeners get the tapped view, so its id tells them apart.
 */
public class AddFileDialog extends Dialog {

    public AddFileDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.add_file_dialog);
        setCanceledOnTouchOutside(true);
    }

    public void setOnChooseListener(View.OnClickListener listener) {
        findViewById(R.id.choose_existed).setOnClickListener(listener);
    }

    public void setOnNewMeasureListener(View.OnClickListener listener) {
        findViewById(R.id.new_measurement).setOnClickListener(listener);
    }
}
