/*
 * Builds a four-row settings list and handles taps on it. Rows 0 and 1 start AlarmActivity, and
 * the tapped position is passed as the alarm type. Rows 2 and 3 open a number dialog that edits
 * the sampling rate or the recording duration in the shared MeterBoxPorConfig. The field number
 * holds the dialog's text: it is seeded from the stored value, updated by a text watcher and
 * parsed when Save is pressed. After a save, the labels are rebuilt from the config so the row
 * shows the new value.
 */
package com.norribex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.adapter.SettingApater;
import com.norribex.imit.CustomAlertDialog;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.pelvivo.supermeterbox.R;

/**
 * Settings tab: the two alarm screens, and the sampling rate and recording duration (in ms) that
 * the multimeter and environment screens read when they record.
 */
public class SettingsActivity extends Fragment {

	private SettingApater adapter;
	private MeterBoxPorConfig config;
	/**
	 * Holds the text of the open dialog's field. The text watcher rewrites it on every edit, so
	 * Save parses what is typed at that moment, not the starting value.
	 */
	private String number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_setting, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must be set before names() runs, because the rate and duration labels read it.
		config = MeterBoxPorConfig.getInstance();
		((TextView) getView().findViewById(R.id.top_title)).setText(R.string.settings);
		ListView list = (ListView) getView().findViewById(R.id.setting_list);
		// The row order from names() is multimeter alarm, environment alarm, rate, duration, and
		// the click switch relies on that order.
		adapter = new SettingApater(getActivity(), names());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
				case 1:
					// 0 opens the multimeter alarm limits, 1 the environment ones.
					Intent intent = new Intent(getActivity(), AlarmActivity.class);
					intent.putExtra("alarmtype", position);
					startActivity(intent);
					break;
				case 2:
				case 3:
					// Position 2 edits the sampling rate and position 3 the duration; the flag
					// picks the getter, the title string and the setter.
					showNumberDialog(position == 2);
					break;
				}
			}
		});
	}

	/** The item labels; the last two show the stored values. */
	private String[] names() {
		// The last two labels format the stored ints into their string resources, so they must be
		// rebuilt after each save to show the new value.
		return new String[] { getString(R.string.setting_multi_alarm), getString(R.string.setting_enviro_alarm),
				getString(R.string.setting_rate, config.getMultimeterSamplingRate()),
				getString(R.string.setting_duration, config.getMultimeterDurationTime()) };
	}

	private void showNumberDialog(final boolean rate) {
		// The stored int becomes text, for example 500 becomes "500". The title then parses it
		// back with Integer.valueOf to fill the same format argument the list label uses.
		number = "" + (rate ? config.getMultimeterSamplingRate() : config.getMultimeterDurationTime());
		new CustomAlertDialog(getActivity()).builder()
				.setTitle(getString(rate ? R.string.setting_rate : R.string.setting_duration, Integer.valueOf(number)))
				.setEditText(number).setInputType(InputType.TYPE_CLASS_NUMBER)
				.setBackground(getResources().getDrawable(R.drawable.toast_actionsheet_single_normal))
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty field or a number too big for an int stores nothing.
						try {
							// Any text that parses as an int is stored as it is, 0 included.
							int value = Integer.parseInt(number);
							if (rate) {
								config.setMultimeterSamplingRate(value);
							} else {
								config.setMultimeterDurationTime(value);
							}
							// Rebuilt from the config after the setter, so the row shows the value
							// just saved.
							adapter.updateData(names(), true);
						} catch (NumberFormatException e) {
						}
					}
				}).addEditTextWatcher(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						number = s.toString();
					}
				}).show();
	}
}
