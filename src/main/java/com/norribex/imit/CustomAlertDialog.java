/*
 * Wraps a framework Dialog around an inflated layout and configures it through chained calls.
 * builder() must run before any setter, because it inflates the layout, looks up the views and
 * creates the dialog. The setters only change those views, and show() displays the result. The
 * background panel is sized to 85% of the screen width, and the window background is made
 * transparent so only the panel's own background shows. The title, message, input field and each
 * button are made visible by their own setter.
 */
package com.norribex.imit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivo.supermeterbox.R;

/**
 * A small alert: optional title, message and input field, and up to two buttons. Call builder()
 * first; every setter returns this dialog so calls can be chained, then show(). Each button closes
 * the dialog before its listener runs.
 */
public class CustomAlertDialog {

	/**
	 * Every view field stays null until builder() runs, so any setter called earlier throws a
	 * NullPointerException.
	 */
	private Context context;
	private Dialog dialog;
	private LinearLayout layoutBg;
	private TextView txtTitle, txtMsg;
	private EditText editMsg;
	private Button btnNeg, btnPos;

	public CustomAlertDialog(Context context) {
		this.context = context;
	}

	public CustomAlertDialog builder() {
		// Inflated without a parent, because the dialog becomes its parent through setContentView.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
		layoutBg = (LinearLayout) view.findViewById(R.id.alert_bg);
		txtTitle = (TextView) view.findViewById(R.id.alert_title);
		txtMsg = (TextView) view.findViewById(R.id.alert_msg);
		editMsg = (EditText) view.findViewById(R.id.alert_edit);
		btnNeg = (Button) view.findViewById(R.id.alert_neg);
		btnPos = (Button) view.findViewById(R.id.alert_pos);
		dialog = new Dialog(context);
		// This has to come before setContentView, since the framework refuses window feature
		// requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		if (win != null) {
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// On a 1080 px wide screen the panel is 918 px wide, and its height follows its content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		layoutBg.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CustomAlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomAlertDialog setMsg(int resId) {
		txtMsg.setText(resId);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/** Colour of the title and the message. */
	public CustomAlertDialog setMsgColor(int color) {
		txtTitle.setTextColor(color);
		txtMsg.setTextColor(color);
		return this;
	}

	/** Colour of the input field's text. */
	public CustomAlertDialog setEditTextColor(int color) {
		editMsg.setTextColor(color);
		return this;
	}

	/**
	 * Applies the same sp size to both the message and the input field.
	 */
	public CustomAlertDialog setMsgSize(int sp) {
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		editMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return this;
	}

	/**
	 * When false, the back key does not dismiss the dialog.
	 */
	public CustomAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/** Shows the input field holding the given text. */
	public CustomAlertDialog setEditText(String text) {
		editMsg.setText(text);
		// Puts the cursor after the last character, so typing adds to the given text.
		editMsg.setSelection(editMsg.getText().length());
		editMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomAlertDialog setInputType(int type) {
		editMsg.setInputType(type);
		return this;
	}

	public CustomAlertDialog setBackground(Drawable background) {
		layoutBg.setBackground(background);
		return this;
	}

	public CustomAlertDialog setButtonColor(int color) {
		btnPos.setTextColor(color);
		btnNeg.setTextColor(color);
		return this;
	}

	public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	/**
	 * Both buttons go through here, and each call replaces the button's earlier listener.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first. A listener can still read the input field's
				// views, but it would have to call show() again to keep the dialog on screen.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/** Passes each change of the input field to the watcher. */
	public CustomAlertDialog addEditTextWatcher(TextWatcher watcher) {
		editMsg.addTextChangedListener(watcher);
		return this;
	}

	/**
	 * Uses the dialog created in builder(), so builder() must have run first.
	 */
	public void show() {
		dialog.show();
	}
}
