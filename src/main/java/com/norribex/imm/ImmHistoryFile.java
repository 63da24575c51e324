/*
 * Shows one stored file's values as a numbered text list, with the file's name, creation time and
 * note in the header. onCreate reads the file id from the intent and fills the list once through
 * loadList. onResume fetches the header again each time the screen returns, for example back from
 * the edit screen. Subclasses change the list by overriding loadList or row.
 */
package com.norribex.imm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImmValueBear;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded multimeter file (file type 1): its values with unit, function, time and OL marks.
 * Started with type "FileHistory" and the long "fileId"; the edit button opens ImmFileEdit.
 */
public class ImmHistoryFile extends Activity implements View.OnClickListener {
	protected long fileId;
	protected ListView listView;
	private TextView titleView;
	private TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_history);
		titleView = (TextView) findViewById(R.id.imm_history_title);
		infoView = (TextView) findViewById(R.id.imm_history_info);
		listView = (ListView) findViewById(R.id.imm_history_list);
		findViewById(R.id.imm_history_back).setOnClickListener(this);
		findViewById(R.id.imm_history_edit).setOnClickListener(this);
		// A missing extra gives 0, and both the list and the header are then looked up for id 0.
		fileId = getIntent().getLongExtra("fileId", 0);
		loadList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FileDataBean file = DataBaseManger.getInstance().getFileDataBean(fileId);
		if (file != null) {
			titleView.setText(file.getFileName());
			infoView.setText(file.getCreateTime() + "  " + file.getNote());
		}
	}

	protected void loadList() {
		List<ImmValueBear> values = DataBaseManger.getInstance().getldImmValueBeans(fileId + "");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < values.size(); i++) {
			// Rows are numbered from 1, so the third value starts with "3.  " followed by its
			// text.
			rows.add((i + 1) + ".  " + row(values.get(i)));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.imm_history_item, rows));
	}

	protected String row(ImmValueBear v) {
		return value(v.isOL1(), v.getDataValue1_show(), v.getDataUnit1()) + "  " + text(v.getDataFun1()) + "  " + text(v.getDateTime());
	}

	protected static String value(boolean ol, String show, String unit) {
		// trim drops the joining space when either part is empty: OL with no unit gives "OL", and
		// a null value with a null unit gives "".
		return ((ol ? "OL" : text(show)) + " " + text(unit)).trim();
	}

	protected static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		// The edit button opens the edit screen for this file. The back button is the only other
		// view registered here, and it closes this screen.
		if (v.getId() == R.id.imm_history_edit) {
			Intent intent = new Intent(this, ImmFileEdit.class);
			intent.putExtra("fileId", fileId);
			startActivity(intent);
		} else {
			finish();
		}
	}
}
