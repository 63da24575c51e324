package com.norribex.ildm.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.EditImage.DrawImageView;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawObject;
import com.pelvivo.supermeterbox.R;

/** Edits the value labels of a tapped shape: one field per part (width, length, ...). */
public class DrawobjDialog extends android.app.Dialog {
	private final LinearLayout fields;
	private final TextView title;
	private DrawObject obj;
	private DrawImageView view;

	public DrawobjDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.ildm_drawobj_dialog);
		title = (TextView) findViewById(R.id.ildm_drawobj_title);
		fields = (LinearLayout) findViewById(R.id.ildm_drawobj_fields);
		((Button) findViewById(R.id.ildm_drawobj_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((Button) findViewById(R.id.ildm_drawobj_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] labels = new String[fields.getChildCount()];
				for (int i = 0; i < labels.length; i++) {
					labels[i] = ((EditText) ((LinearLayout) fields.getChildAt(i)).getChildAt(1)).getText().toString();
				}
				view.setObjLabels(obj, labels);
				dismiss();
			}
		});
	}

	public void show(DrawObject obj, DrawImageView view) {
		this.obj = obj;
		this.view = view;
		title.setText(obj.getType());
		fields.removeAllViews();
		String[] names = obj.getPartNames();
		for (int i = 0; i < names.length; i++) {
			LinearLayout row = new LinearLayout(getContext());
			TextView name = new TextView(getContext());
			name.setText(names[i]);
			name.setMinEms(2);
			EditText edit = new EditText(getContext());
			edit.setText(obj.getLabels()[i].trim());
			row.addView(name);
			row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			fields.addView(row);
		}
		show();
	}
}
