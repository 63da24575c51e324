/*
 * Looks up its five views once in the constructor and then only toggles their visibility: setmode
 * swaps the two choice buttons for the progress bar and its text, and setProgress updates both
 * progress views from one number. Callers attach their own click handlers to the three buttons and
 * drive the progress while a download runs.
 */
package com.norribex.multimeter.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivo.supermeterbox.R;

/**
 * Download dialog: choose stored measurements or records (mode 2), then a progress bar while
 * they are read (mode 1). The close button stays available in both modes.
 */
public class ImportDialog extends Dialog {
	private final Button measureBtn;
	private final Button recordBtn;
	private final Button closeBtn;
	private final ProgressBar progressBar;
	private final TextView progressText;

	public ImportDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.imm_import_dialog);
		// Back and outside taps are ignored, so only the close button's handler, set by the
		// caller, can end the dialog.
		setCancelable(false);
		measureBtn = (Button) findViewById(R.id.import_measure_btn);
		recordBtn = (Button) findViewById(R.id.import_record_btn);
		closeBtn = (Button) findViewById(R.id.import_close_btn);
		progressBar = (ProgressBar) findViewById(R.id.import_progress);
		progressText = (TextView) findViewById(R.id.import_progress_tv);
		// A new dialog therefore opens showing the two choice buttons, with the progress views
		// hidden.
		setmode(2);
	}

	public void setmode(int mode) {
		// Only 1 selects progress mode; any other value, such as 0 or 2, shows the buttons.
		int choice = mode == 1 ? View.GONE : View.VISIBLE;
		measureBtn.setVisibility(choice);
		recordBtn.setVisibility(choice);
		progressBar.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		progressText.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		// Each switch resets the progress to 0%, so a second download starts from zero.
		setProgress(0);
	}

	public void setProgress(int percent) {
		progressBar.setProgress(percent);
		progressText.setText(percent + "%");
	}

	public void setOnImportMeasureListener(View.OnClickListener l) {
		measureBtn.setOnClickListener(l);
	}

	public void setOnImportRecordListener(View.OnClickListener l) {
		recordBtn.setOnClickListener(l);
	}

	public void setOnImportCloseListener(View.OnClickListener l) {
		closeBtn.setOnClickListener(l);
	}
}
