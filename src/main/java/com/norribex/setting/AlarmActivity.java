/*
 * Edits the alarm settings kept in the MeterBoxPorConfig singleton for one of two alarm groups,
 * chosen by the "alarmtype" intent extra. A global toggle turns the group's alarm on or off. Two
 * wheels pick a function and a unit, and for that pair a second toggle sets its open flag while
 * two text fields set its high and low limits. Text watchers and toggle listeners write to the
 * config as soon as their input changes, keyed by the current wheel indices, so those indices must
 * be set before any code fills a field or toggle. OK advances a confirmed pair in the wheel panel
 * and Cancel restores it, while four switch-based methods map each group, function and unit triple
 * to its config getter or setter.
 */
package com.norribex.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norribex.imit.CustomAlertDialog;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.ui.TosGallery;
import com.pelvivo.supermeterbox.ui.WheelAdapter;
import com.pelvivo.supermeterbox.ui.WheelView;

import java.util.ArrayList;

/**
 * Also serves as the click listener for the back and right top buttons and for the wheel panel's
 * open, Cancel and OK buttons, which onClick tells apart by view id.
 */
@SuppressLint("NewApi")
public class AlarmActivity extends SettingBase implements View.OnClickListener {
	private ImageView backbtn;
	private ImageView rightbtn;
	private TextView titleView;

	/**
	 * Labels for the picked function and unit names; they follow the wheels on each fling and are
	 * reset to the confirmed pair by Cancel and OK.
	 */
	private TextView selName;
	private TextView selUnit;
	/**
	 * wheelbtn opens the wheel panel wheeLayout; cancelbtn and okbtn close it after rolling back
	 * or confirming the pick.
	 */
	private Button wheelbtn;
	private Button cancelbtn;
	private Button okbtn;
	private RelativeLayout wheeLayout;

	/**
	 * toggleButton is the group-wide alarm switch; toggleButton2 is the open flag of the current
	 * function and unit pair.
	 */
	private ToggleButton toggleButton;
	private ToggleButton toggleButton2;

	private WheelView wheelLeft;
	private WheelView wheelRight;

	/**
	 * Typing in these fields writes straight to the config for the current pair whenever the two
	 * values stay in order.
	 */
	private EditText hiEdit, lowEdit;
	/**
	 * These hold the text of the limit fields, where empty means not entered or not yet a number.
	 * The watchers and the back and picker checks compare these strings, not hiValue or lowValue.
	 */
	private String strHi = "", strLow = "";
	/**
	 * Limits last read from the config for a loaded pair; getConfigValue gives 0 for an unmapped
	 * entry, and a 0 is shown as an empty field.
	 */
	private float hiValue, lowValue;
	
	/**
	 * Holds the settings under the global switch; setOnStatus shows it while the switch is on and
	 * hides it while it is off.
	 */
	private RelativeLayout alarm_content_rl;

	/**
	 * functionNames fills the left wheel from a string resource; unitNames is the unit array of
	 * the function at the current left position.
	 */
	private String[] functionNames;
	private String[] unitNames;
	/**
	 * mFunctions holds the left wheel items and mUnits the right wheel items. Each TextInfo carries
	 * its list position.
	 */
	private ArrayList<TextInfo> mFunctions = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mUnits = new ArrayList<TextInfo>();
	/**
	 * Positions being picked. The text watchers and toggleButton2 write to the config entry at
	 * these indices, so each code path that fills the fields or toggles sets these first.
	 */
	private int mCurLeftIndex = 0;
	private int mCurRightIndex = 0;

	/**
	 * Unit lists for alarmtype 0, one for each left wheel position from 0 to 4. The order inside
	 * each array is the right index the config switches below use, so reordering an array changes
	 * which config entry a unit reaches.
	 */
	private String[] arrayUnit1 = new String[] { "V", "mV" };
	private String[] arrayUnit2 = new String[] { "\u03bcA", "mA", "A" };
	private String[] arrayUnit3 = new String[] { "\u2126", "M\u2126", "K\u2126" };
	private String[] arrayUnit4 = new String[] { "nF", "\u03bcF" };
	private String[] arrayUnit5 = new String[] { "\u00b0C", "\u00b0F" };

	/**
	 * Unit lists for alarmtype 1, one for each left wheel position from 0 to 8, with the same
	 * index contract as the arrays above.
	 */
	private String[] array2Unit1 = new String[] { "\u00b0C", "\u00b0F" };
	private String[] array2Unit2 = new String[] { "%RH" };
	private String[] array2Unit3 = new String[] { "m/s", "ft/min", "Km/h", "MPH", "Knots" };
	private String[] array2Unit4 = new String[] { "dBA", "dBC" };
	private String[] array2Unit5 = new String[] { "\u03bcg/m\u00b3" };
	private String[] array2Unit6 = new String[] { "\u03bcg/m\u00b3" };
	private String[] array2Unit7 = new String[] { "Lux", "Fc" };
	private String[] array2Unit8 = new String[] { "\u03bcg/m\u00b3", "PPM" };
	private String[] array2Unit9 = new String[] { "\u03bcg/m\u00b3", "PPM" };

	/**
	 * Pair last confirmed with OK, or loaded at start; Cancel returns the wheels here.
	 */
	private int mLastLeftIndex = 0;
	private int mLastRightIndex = 0;

	/**
	 * isOpen mirrors toggleButton2 for the current pair; mLastOpen keeps the flag last loaded for
	 * the confirmed pair.
	 */
	private boolean isOpen, mLastOpen;
	/**
	 * Mirrors toggleButton; together with isOpen it decides whether the back button checks the
	 * limits before leaving.
	 */
	private boolean isOn;

	/**
	 * 0 selects the wheel_multi list and the Multi config entries, 1 selects the wheel_enviro list
	 * and the Environment entries.
	 */
	private int alarmtype = 0;

	private MeterBoxPorConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);
		// The config must be fetched before any listener below can fire and before getDefaultAlarm
		// reads from it.
		config = MeterBoxPorConfig.getInstance();
		setTopTootl();
		// Falls back to group 0 when the extra is missing.
		alarmtype = getIntent().getIntExtra("alarmtype", 0);
		titleView = (TextView) findViewById(R.id.top_title);
		backbtn = (ImageView) findViewById(R.id.top_leftbtn);
		rightbtn = (ImageView) findViewById(R.id.top_rightbtn);
		selName = (TextView) findViewById(R.id.sel_name);
		selUnit = (TextView) findViewById(R.id.sel_unit);
		wheelbtn = (Button) findViewById(R.id.wheelbtn);
		cancelbtn = (Button) findViewById(R.id.cancelbtn);
		okbtn = (Button) findViewById(R.id.okbtn);
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton);
		toggleButton2 = (ToggleButton) findViewById(R.id.togglebutton2);
		wheeLayout = (RelativeLayout) findViewById(R.id.wheellayout);
		alarm_content_rl=(RelativeLayout) findViewById(R.id.alarm_content_rl);
		
		hiEdit = (EditText) findViewById(R.id.hied);
		lowEdit = (EditText) findViewById(R.id.lowed);
		// Stores the high limit of the current pair when the text parses and is at least the low
		// text, or when the low field is empty. Example: with low "10", typing "12" stores nothing
		// at "1" because 1 is below 10, then stores 12.0 at "12".
		hiEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				strHi = s.toString();
				// A lone "." or "-" is no number yet and counts as no limit typed.
				try {
					// The parsed value only serves as a check and is parsed again below; an empty
					// string also throws here, so clearing the field leaves strHi empty.
					Float.valueOf(strHi);
				} catch (NumberFormatException e) {
					strHi = "";
				}
				// Empty text never reaches the config, so clearing a field leaves the limit
				// already stored for that pair unchanged.
				if ((strHi != null && strHi.length() > 0)
						&& (((strLow != null && strLow.length() > 0) && Float.valueOf(strHi) >= Float.valueOf(strLow))
								|| (strLow.length() == 0))) {
					setConfigValue(alarmtype, mCurLeftIndex, mCurRightIndex, true, Float.valueOf(strHi));
				}

			}
		});
		// Mirrors the high watcher: the low limit is stored when it is no greater than the high
		// text or when the high field is empty. Equal values pass both checks, so high 5 and low 5
		// are both stored.
		lowEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				strLow = s.toString();
				// A lone "." or "-" is no number yet and counts as no limit typed.
				try {
					Float.valueOf(strLow);
				} catch (NumberFormatException e) {
					strLow = "";
				}
				if ((strLow != null && strLow.length() > 0)
						&& (((strHi != null && strHi.length() > 0) && Float.valueOf(strLow) <= Float.valueOf(strHi))
								|| (strHi.length() == 0))) {
					setConfigValue(alarmtype, mCurLeftIndex, mCurRightIndex, false, Float.valueOf(strLow));
				}
			}
		});

		titleView.setText(R.string.Alarm);
		backbtn.setBackground(getResources().getDrawable(R.drawable.button_back));
		backbtn.setVisibility(View.VISIBLE);
		// All five buttons share onClick, which tells them apart by view id.
		rightbtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		wheelbtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		// Runs on the user's taps and also when setChecked in getDefaultAlarm changes the state,
		// so loading the stored switch writes it back to the config and sets the content
		// visibility.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOn = isChecked;
				setOnStatus(alarmtype, isChecked);
			}
		});

		// Writes the open flag for the pair at the current indices; setChecked in
		// getFunctionSetting also triggers it when the loaded flag differs from the shown one,
		// writing back the same value.
		toggleButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOpen = isChecked;
				setOpenStatus(alarmtype, mCurLeftIndex, mCurRightIndex, isChecked);
			}
		});

		wheelLeft = (WheelView) findViewById(R.id.wheel_left);
		wheelRight = (WheelView) findViewById(R.id.wheel_right);

		// One listener serves both wheels and tells them apart by reference.
		wheelRight.setOnEndFlingListener(mListener);
		wheelLeft.setOnEndFlingListener(mListener);

		wheelLeft.setSoundEffectsEnabled(true);
		wheelRight.setSoundEffectsEnabled(true);

		// The adapters must be in place before getDefaultAlarm casts them and hands them data.
		wheelLeft.setAdapter(new WheelAdapter(this));
		wheelRight.setAdapter(new WheelAdapter(this));

		// Runs last, after every listener is attached, so filling the fields and toggles writes
		// the loaded values back through those listeners to the pair at indices 0, which both the
		// current and the last indices still hold.
		getDefaultAlarm(alarmtype);
	}

	/**
	 * Loads both wheel lists for the group and shows the confirmed pair. It is called only from
	 * onCreate, when mLastLeftIndex is still 0, so loading the unit array of position 0 matches
	 * the selected function.
	 */
	private void getDefaultAlarm(int alarmType) {
		switch (alarmType) {
		case 0:
			functionNames = getResources().getStringArray(R.array.wheel_multi);
			unitNames = getMulitUnits(0);
			break;
		case 1:
			functionNames = getResources().getStringArray(R.array.wheel_enviro);
			unitNames = getEnvioUnits(0);
			break;
		}

		// Clearing first stops a repeat call from appending a second copy; each TextInfo index
		// equals its array position.
		if (mFunctions.size() > 0) {
			mFunctions.clear();
		}
		for (int i = 0; i < functionNames.length; i++) {
			mFunctions.add(new TextInfo(i, functionNames[i]));
		}
		((WheelAdapter) wheelLeft.getAdapter()).setData(mFunctions);

		if (mUnits.size() > 0) {
			mUnits.clear();
		}
		for (int i = 0; i < unitNames.length; i++) {
			mUnits.add(new TextInfo(i, unitNames[i]));
		}
		((WheelAdapter) wheelRight.getAdapter()).setData(mUnits);

		wheelLeft.setSelection(mLastLeftIndex);
		wheelRight.setSelection(mLastRightIndex);
		selName.setText(functionNames[mLastLeftIndex]);
		selUnit.setText(unitNames[mLastRightIndex]);

		isOpen = getOpenStatus(alarmType, mLastLeftIndex, mLastRightIndex);
		// The pair shown at start counts as confirmed, so Cancel before any OK keeps its flag.
		mLastOpen = isOpen;
		// The limits are read before either field is filled. hiEdit is set first, so its watcher
		// sees an empty low text and stores the high value, and then lowEdit's watcher compares
		// against it. Example: a stored high of 5.0 and low of 2.0 write back 5.0 and then 2.0.
		hiValue = getConfigValue(alarmType, mLastLeftIndex, mLastRightIndex, true);
		lowValue = getConfigValue(alarmType, mLastLeftIndex, mLastRightIndex, false);

		// A stored 0 is shown as an empty field, the same as no limit; "" + hiValue gives float
		// text such as "5.0".
		if (hiValue != 0)
			hiEdit.setText("" + hiValue);
		else
			hiEdit.setText("");
		if (lowValue != 0)
			lowEdit.setText("" + lowValue);
		else
			lowEdit.setText("");

		// When the stored switch is false and the button is already unchecked, setChecked runs no
		// listener and alarm_content_rl keeps the visibility set in R.layout.alarm.
		isOn = getOnStatus(alarmType);

		toggleButton.setChecked(isOn);
		toggleButton2.setChecked(isOpen);
	}

	// Left wheel picks the function and reloads the unit list of the right wheel
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// Each list is rebuilt in order, so a position and its TextInfo index are equal.
			int pos = v.getSelectedItemPosition();
			if (v == wheelRight) {
				TextInfo info = mUnits.get(pos);
				mCurRightIndex = info.getmIndex();
				setUnit(info);
				// A new unit clears both fields. Their watchers then see empty text and write
				// nothing, so the stored limits of the new pair stay as they were but are not
				// shown.
				strHi = "";
				strLow = "";
				hiEdit.setText("");
				lowEdit.setText("");
			} else if (v == wheelLeft) {
				TextInfo info = mFunctions.get(pos);
				mCurLeftIndex = info.getmIndex();
				switch (alarmtype) {
				case 0:
					// pos picks the unit array; a position with no case in the lookup yields an
					// empty array.
					unitNames = getMulitUnits(pos);
					break;
				case 1:
					unitNames = getEnvioUnits(pos);
					break;
				}
				if (mUnits.size() > 0) {
					mUnits.clear();
				}
				for (int i = 0; i < unitNames.length; i++) {
					mUnits.add(new TextInfo(i, unitNames[i]));
				}
				((WheelAdapter) wheelRight.getAdapter()).setData(mUnits);
				setFunction(info);
				// Keeps the right index inside the new unit list. Example: in group 0 with unit A
				// at right index 2, a fling of the left wheel to position 0, whose list is {V,
				// mV}, clamps the index to 1, which is mV.
				if (mCurRightIndex >= mUnits.size()) {
					mCurRightIndex = mUnits.size() - 1;
					wheelRight.setSelection(mCurRightIndex);
					setUnit(mUnits.get(mCurRightIndex));
				} else {
					wheelRight.setSelection(mCurRightIndex);
					setUnit(mUnits.get(mCurRightIndex));
				}
				strHi = "";
				strLow = "";
				hiEdit.setText("");
				lowEdit.setText("");
			}
		}
	};

	protected void setFunction(TextInfo info) {
		selName.setText(info.getmText());
	}

	protected void setUnit(TextInfo info) {
		selUnit.setText(info.getmText());
	}

	/**
	 * Returns the shared unit array itself for left positions 0 to 4; any other position gets a
	 * new empty array.
	 */
	private String[] getMulitUnits(int pos) {
		String[] tempArr = new String[] {};
		switch (pos) {
		case 0:
			tempArr = arrayUnit1;
			break;
		case 1:
			tempArr = arrayUnit2;
			break;
		case 2:
			tempArr = arrayUnit3;
			break;
		case 3:
			tempArr = arrayUnit4;
			break;
		case 4:
			tempArr = arrayUnit5;
			break;
		}
		return tempArr;
	}

	/**
	 * Same lookup for alarmtype 1 over left positions 0 to 8.
	 */
	private String[] getEnvioUnits(int pos) {
		String[] tempArr = new String[] {};
		switch (pos) {
		case 0:
			tempArr = array2Unit1;
			break;
		case 1:
			tempArr = array2Unit2;
			break;
		case 2:
			tempArr = array2Unit3;
			break;
		case 3:
			tempArr = array2Unit4;
			break;
		case 4:
			tempArr = array2Unit5;
			break;
		case 5:
			tempArr = array2Unit6;
			break;
		case 6:
			tempArr = array2Unit7;
			break;
		case 7:
			tempArr = array2Unit8;
			break;
		case 8:
			tempArr = array2Unit9;
			break;
		}
		return tempArr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving is checked only while the alarm is on and the pair is open. Both limits must be
		// filled and low may not exceed high, otherwise an alert shows and the screen stays.
		// Example: low 10 with high 8 shows alarm_alert2, and a missing field shows alarm_alert.
		case R.id.top_leftbtn:
			if (isOn && isOpen) {
				if (strHi != null && strHi.length() > 0 && strLow != null && strLow.length() > 0) {
					// Only a low value strictly above the high one is refused, so equal limits let
					// the screen close.
					if (Float.valueOf(strLow) > Float.valueOf(strHi)) {
						new CustomAlertDialog(AlarmActivity.this).builder().setMsg(R.string.alarm_alert2)
								.setBackground(getResources().getDrawable(R.drawable.toast_actionsheet_single_normal))
								.setButtonColor(getResources().getColor(R.color.blue_ziti))
								.setPositiveButton("OK", new View.OnClickListener() {
									// The empty handler leaves the screen state untouched.
									@Override
									public void onClick(View v) {
									}
								}).show();
					} else {
						onBackPressed();
					}
				} else {
					new CustomAlertDialog(AlarmActivity.this).builder().setMsg(R.string.alarm_alert)
							.setBackground(getResources().getDrawable(R.drawable.toast_actionsheet_single_normal))
							.setPositiveButton("OK", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			} else {
				onBackPressed();
			}
			break;
		// Opening the picker needs the same valid limits while the pair is open, but here the
		// global switch isOn is not checked.
		case R.id.wheelbtn:
			if (isOpen) {
				if (strHi != null && strHi.length() > 0 && strLow != null && strLow.length() > 0) {
					if (Float.valueOf(strLow) > Float.valueOf(strHi)) {
						new CustomAlertDialog(AlarmActivity.this).builder().setMsg(R.string.alarm_alert2)
								.setBackground(getResources().getDrawable(R.drawable.toast_actionsheet_single_normal))
								.setButtonColor(getResources().getColor(R.color.blue_ziti))
								.setPositiveButton("OK", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					} else {
						wheeLayout.setVisibility(View.VISIBLE);
					}
				} else {
					new CustomAlertDialog(AlarmActivity.this).builder().setMsg(R.string.alarm_alert)
							.setBackground(getResources().getDrawable(R.drawable.toast_actionsheet_single_normal))
							.setPositiveButton("OK", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			} else {
				wheeLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.cancelbtn:
			// Cancel rolls the wheels, the unit list and labels back to the pair last confirmed
			// with OK (or shown at start), then reloads that pair's flag and limits into the fields
			// a fling had cleared.
			isOpen = mLastOpen;
			mCurLeftIndex = mLastLeftIndex;
			mCurRightIndex = mLastRightIndex;
			// The unit list must be rebuilt for the confirmed function, because a fling of the
			// left wheel may have loaded the units of another function.
			unitNames = alarmtype == 0 ? getMulitUnits(mCurLeftIndex) : getEnvioUnits(mCurLeftIndex);
			mUnits.clear();
			for (int i = 0; i < unitNames.length; i++) {
				mUnits.add(new TextInfo(i, unitNames[i]));
			}
			((WheelAdapter) wheelRight.getAdapter()).setData(mUnits);
			wheelLeft.setSelection(mCurLeftIndex);
			wheelRight.setSelection(mCurRightIndex);
			setFunction(mFunctions.get(mCurLeftIndex));
			setUnit(mUnits.get(mCurRightIndex));
			// The current indices already equal the last ones here, so the toggle and field writes
			// set off by getFunctionSetting land on the confirmed pair.
			getFunctionSetting(alarmtype, mLastLeftIndex, mLastRightIndex);
			wheeLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.okbtn:
			// OK adopts the picked pair as confirmed before loading it, so the watchers and the
			// open toggle set off by getFunctionSetting write to that same pair.
			mLastLeftIndex = mCurLeftIndex;
			mLastRightIndex = mCurRightIndex;
			wheelLeft.setSelection(mLastLeftIndex);
			wheelRight.setSelection(mLastRightIndex);
			setFunction(mFunctions.get(mCurLeftIndex));
			setUnit(mUnits.get(mCurRightIndex));
			getFunctionSetting(alarmtype, mLastLeftIndex, mLastRightIndex);
			wheeLayout.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Reads the open flag and both limits of the given pair and pushes them into toggleButton2 and
	 * the fields. Their listeners write to the pair at the current indices, so both callers pass
	 * indices equal to those.
	 */
	private void getFunctionSetting(int alarmtype, int left, int right) {
		isOpen = getOpenStatus(alarmtype, left, right);
		hiValue = getConfigValue(alarmtype, left, right, true);
		lowValue = getConfigValue(alarmtype, left, right, false);
		mLastOpen = isOpen;
		toggleButton2.setChecked(isOpen);
		if (hiValue != 0)
			hiEdit.setText("" + hiValue);
		else
			hiEdit.setText("");
		if (lowValue != 0)
			lowEdit.setText("" + lowValue);
		else
			lowEdit.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press without repeat is consumed and does nothing, leaving the top-left
		// button with its limit check as the way out; repeats and other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stores the group's global switch and shows or hides the alarm settings; turning it off also
	 * closes the wheel panel so the picker is not left open over hidden content.
	 */
	protected void setOnStatus(int alarmtype, boolean isChecked) {
		switch (alarmtype) {
		case 0:
			config.setMultimeter_Alarm_ON(isChecked);
			break;
		case 1:
			config.setEnvironment_Alarm_ON(isChecked);
			break;
		}
		if (isChecked == true) {
			alarm_content_rl.setVisibility(View.VISIBLE);
		} else {
			alarm_content_rl.setVisibility(View.INVISIBLE);
			if(wheeLayout.getVisibility()==View.VISIBLE)
				wheeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the global switch of the group; an alarmtype with no case returns false.
	 */
	protected boolean getOnStatus(int alarmtype) {
		boolean isOn = false;
		switch (alarmtype) {
		case 0:
			isOn = config.isMultimeter_Alarm_ON();
			break;
		case 1:
			isOn = config.isEnvironment_Alarm_ON();
			break;
		}
		return isOn;
	}
	
	/**
	 * Maps group, left index and right index to one config flag setter, with the right index
	 * following the unit array order. Example: group 0, left 2, right 1 is the second entry of
	 * arrayUnit3 and calls setMulti_Resistance_MΩ_ON. Combinations without a case write nothing.
	 */
	protected void setOpenStatus(int alarmtype, int left, int right,boolean isOpen) {
		switch (alarmtype) {
		case 0:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					config.setMulti_Voltage_V_ON(isOpen);
					break;
				case 1:
					config.setMulti_Voltage_mV_ON(isOpen);
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					config.setMulti_Current_uA_ON(isOpen);
					break;
				case 1:
					config.setMulti_Current_mA_ON(isOpen);
					break;
				case 2:
					config.setMulti_Current_A_ON(isOpen);
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					config.setMulti_Resistance_Ω_ON(isOpen);
					break;
				case 1:
					config.setMulti_Resistance_MΩ_ON(isOpen);
					break;
				case 2:
					config.setMulti_Resistance_KΩ_ON(isOpen);
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					config.setMulti_Capacitance_nf_ON(isOpen);
					break;
				case 1:
					config.setMulti_Capacitance_uf_ON(isOpen);
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					config.setMulti_Temperature_C_ON(isOpen);
					break;
				case 1:
					config.setMulti_Temperature_F_ON(isOpen);
					break;
				}
				break;
			}
			break;
		case 1:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					config.setEnvironment_Temperature_C_ON(isOpen);
					break;
				case 1:
					config.setEnvironment_Temperature_F_ON(isOpen);
					break;
				}
				break;
			// This function has a single unit, so only right index 0 is mapped.
			case 1:
				switch (right) {
				case 0:
					config.setEnvironment_RH_ON(isOpen);
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					config.setEnvironment_WindSpeed_s_ON(isOpen);
					break;
				case 1:
					config.setEnvironment_WindSpeed_min_ON(isOpen);
					break;
				case 2:
					config.setEnvironment_WindSpeed_h_ON(isOpen);
					break;
				case 3:
					config.setEnvironment_WindSpeed_MPH_ON(isOpen);
					break;
				case 4:
					config.setEnvironment_WindSpeed_Knots_ON(isOpen);
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					config.setEnvironment_Noise_dBA_ON(isOpen);
					break;
				case 1:
					config.setEnvironment_Noise_dBC_ON(isOpen);
					break;
				}
				break;
			// Positions 4 and 5 each have a single unit in their arrays, so only right index 0 is
			// mapped.
			case 4:
				switch (right) {
				case 0:
					config.setEnvironment_PM25_ON(isOpen);
					break;
				}
				break;
			case 5:
				switch (right) {
				case 0:
					config.setEnvironment_PM10_ON(isOpen);
					break;
				}
				break;
			case 6:
				switch (right) {
				case 0:
					config.setEnvironment_Light_Lux_ON(isOpen);
					break;
				case 1:
					config.setEnvironment_Light_Fc_ON(isOpen);
					break;
				}
				break;
			// Right 0 here is the μg/m³ entry of array2Unit8 and right 1 is PPM; position 8
			// follows array2Unit9 in the same way.
			case 7:
				switch (right) {
				case 0:
					config.setEnvironment_HCHO_μg_ON(isOpen);
					break;
				case 1:
					config.setEnvironment_HCHO_PPM_ON(isOpen);
					break;
				}
				break;
			case 8:
				switch (right) {
				case 0:
					config.setEnvironment_TVOC_μg_ON(isOpen);
					break;
				case 1:
					config.setEnvironment_TVOC_PPM_ON(isOpen);
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Reverse of setOpenStatus over the same index table; combinations without a case return
	 * false, so the pair shows as closed.
	 */
	protected boolean getOpenStatus(int alarmtype, int left, int right) {
		boolean isOpen = false;
		switch (alarmtype) {
		case 0:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					isOpen = config.isMulti_Voltage_V_ON();
					break;
				case 1:
					isOpen = config.isMulti_Voltage_mV_ON();
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					isOpen = config.isMulti_Current_uA_ON();
					break;
				case 1:
					isOpen = config.isMulti_Current_mA_ON();
					break;
				case 2:
					isOpen = config.isMulti_Current_A_ON();
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					isOpen = config.isMulti_Resistance_Ω_ON();
					break;
				case 1:
					isOpen = config.isMulti_Resistance_MΩ_ON();
					break;
				case 2:
					isOpen = config.isMulti_Resistance_KΩ_ON();
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					isOpen = config.isMulti_Capacitance_nf_ON();
					break;
				case 1:
					isOpen = config.isMulti_Capacitance_uf_ON();
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					isOpen = config.isMulti_Temperature_C_ON();
					break;
				case 1:
					isOpen = config.isMulti_Temperature_F_ON();
					break;
				}
				break;
			}
			break;
		case 1:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_Temperature_C_ON();
					break;
				case 1:
					isOpen = config.isEnvironment_Temperature_F_ON();
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_RH_ON();
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_WindSpeed_s_ON();
					break;
				case 1:
					isOpen = config.isEnvironment_WindSpeed_min_ON();
					break;
				case 2:
					isOpen = config.isEnvironment_WindSpeed_h_ON();
					break;
				case 3:
					isOpen = config.isEnvironment_WindSpeed_MPH_ON();
					break;
				case 4:
					isOpen = config.isEnvironment_WindSpeed_Knots_ON();
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_Noise_dBA_ON();
					break;
				case 1:
					isOpen = config.isEnvironment_Noise_dBC_ON();
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_PM25_ON();
					break;
				}
				break;
			case 5:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_PM10_ON();
					break;
				}
				break;
			case 6:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_Light_Lux_ON();
					break;
				case 1:
					isOpen = config.isEnvironment_Light_Fc_ON();
					break;
				}
				break;
			case 7:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_HCHO_μg_ON();
					break;
				case 1:
					isOpen = config.isEnvironment_HCHO_PPM_ON();
					break;
				}
				break;
			case 8:
				switch (right) {
				case 0:
					isOpen = config.isEnvironment_TVOC_μg_ON();
					break;
				case 1:
					isOpen = config.isEnvironment_TVOC_PPM_ON();
					break;
				}
				break;
			}
			break;
		}
		return isOpen;
	}
	
	/**
	 * Same table as setOpenStatus, choosing the high or low setter by isHigh. The two text
	 * watchers are the callers, and they pass values already parsed and checked against the other
	 * field's text.
	 */
	protected void setConfigValue(int alarmtype, int left, int right,boolean isHigh,float configValue) {
		switch (alarmtype) {
		case 0:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					if(isHigh)
						config.setMulti_Voltage_V_High(configValue);
					else
						config.setMulti_Voltage_V_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setMulti_Voltage_mV_High(configValue);
					else
						config.setMulti_Voltage_mV_Low(configValue);
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					if(isHigh)
						config.setMulti_Current_uA_High(configValue);
					else
						config.setMulti_Current_uA_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setMulti_Current_mA_High(configValue);
					else
						config.setMulti_Current_mA_Low(configValue);
					break;
				case 2:
					if(isHigh)
						config.setMulti_Current_A_High(configValue);
					else
						config.setMulti_Current_A_Low(configValue);
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					if(isHigh)
						config.setMulti_Resistance_Ω_High(configValue);
					else
						config.setMulti_Resistance_Ω_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setMulti_Resistance_MΩ_High(configValue);
					else
						config.setMulti_Resistance_MΩ_Low(configValue);
					break;
				case 2:
					if(isHigh)
						config.setMulti_Resistance_KΩ_High(configValue);
					else
						config.setMulti_Resistance_KΩ_Low(configValue);
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					if(isHigh)
						config.setMulti_Capacitance_nf_High(configValue);
					else
						config.setMulti_Capacitance_nf_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setMulti_Capacitance_uf_High(configValue);
					else
						config.setMulti_Capacitance_uf_Low(configValue);
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					if(isHigh)
						config.setMulti_Temperature_C_High(configValue);
					else
						config.setMulti_Temperature_C_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setMulti_Temperature_F_High(configValue);
					else
						config.setMulti_Temperature_F_Low(configValue);
					break;
				}
				break;
			}
			break;
		case 1:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_Temperature_C_High(configValue);
					else
						config.setEnvironment_Temperature_C_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setEnvironment_Temperature_F_High(configValue);
					else
						config.setEnvironment_Temperature_F_Low(configValue);
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_RH_High(configValue);
					else
						config.setEnvironment_RH_Low(configValue);
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_WindSpeed_s_High(configValue);
					else
						config.setEnvironment_WindSpeed_s_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setEnvironment_WindSpeed_min_High(configValue);
					else
						config.setEnvironment_WindSpeed_min_Low(configValue);
					break;
				case 2:
					if(isHigh)
						config.setEnvironment_WindSpeed_h_High(configValue);
					else
						config.setEnvironment_WindSpeed_h_Low(configValue);
					break;
				case 3:
					if(isHigh)
						config.setEnvironment_WindSpeed_MPH_High(configValue);
					else
						config.setEnvironment_WindSpeed_MPH_Low(configValue);
					break;
				case 4:
					if(isHigh)
						config.setEnvironment_WindSpeed_Knots_High(configValue);
					else
						config.setEnvironment_WindSpeed_Knots_Low(configValue);
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_Noise_dBA_High(configValue);
					else
						config.setEnvironment_Noise_dBA_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setEnvironment_Noise_dBC_High(configValue);
					else
						config.setEnvironment_Noise_dBC_Low(configValue);
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_PM25_High(configValue);
					else
						config.setEnvironment_PM25_Low(configValue);
					break;
				}
				break;
			case 5:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_PM10_High(configValue);
					else
						config.setEnvironment_PM10_Low(configValue);
					break;
				}
				break;
			case 6:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_Light_Lux_High(configValue);
					else
						config.setEnvironment_Light_Lux_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setEnvironment_Light_Fc_High(configValue);
					else
						config.setEnvironment_Light_Fc_Low(configValue);
					break;
				}
				break;
			case 7:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_HCHO_μg_High(configValue);
					else
						config.setEnvironment_HCHO_μg_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setEnvironment_HCHO_PPM_High(configValue);
					else
						config.setEnvironment_HCHO_PPM_Low(configValue);
					break;
				}
				break;
			case 8:
				switch (right) {
				case 0:
					if(isHigh)
						config.setEnvironment_TVOC_μg_High(configValue);
					else
						config.setEnvironment_TVOC_μg_Low(configValue);
					break;
				case 1:
					if(isHigh)
						config.setEnvironment_TVOC_PPM_High(configValue);
					else
						config.setEnvironment_TVOC_PPM_Low(configValue);
					break;
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * Same table once more; combinations without a case return 0, which the callers show as an
	 * empty field.
	 */
	protected float getConfigValue(int alarmtype, int left, int right,boolean isHigh) {
		float configValue=0;
		switch (alarmtype) {
		case 0:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getMulti_Voltage_V_High();
					else
						configValue=config.getMulti_Voltage_V_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getMulti_Voltage_mV_High();
					else
						configValue=config.getMulti_Voltage_mV_Low();
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getMulti_Current_uA_High();
					else
						configValue=config.getMulti_Current_uA_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getMulti_Current_mA_High();
					else
						configValue=config.getMulti_Current_mA_Low();
					break;
				case 2:
					if(isHigh)
						configValue=config.getMulti_Current_A_High();
					else
						configValue=config.getMulti_Current_A_Low();
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getMulti_Resistance_Ω_High();
					else
						configValue=config.getMulti_Resistance_Ω_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getMulti_Resistance_MΩ_High();
					else
						configValue=config.getMulti_Resistance_MΩ_Low();
					break;
				case 2:
					if(isHigh)
						configValue=config.getMulti_Resistance_KΩ_High();
					else
						configValue=config.getMulti_Resistance_KΩ_Low();
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getMulti_Capacitance_nf_High();
					else
						configValue=config.getMulti_Capacitance_nf_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getMulti_Capacitance_uf_High();
					else
						configValue=config.getMulti_Capacitance_uf_Low();
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getMulti_Temperature_C_High();
					else
						configValue=config.getMulti_Temperature_C_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getMulti_Temperature_F_High();
					else
						configValue=config.getMulti_Temperature_F_Low();
					break;
				}
				break;
			}
			break;
		case 1:
			switch (left) {
			case 0:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_Temperature_C_High();
					else
						configValue=config.getEnvironment_Temperature_C_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getEnvironment_Temperature_F_High();
					else
						configValue=config.getEnvironment_Temperature_F_Low();
					break;
				}
				break;
			case 1:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_RH_High();
					else
						configValue=config.getEnvironment_RH_Low();
					break;
				}
				break;
			case 2:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_WindSpeed_s_High();
					else
						configValue=config.getEnvironment_WindSpeed_s_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getEnvironment_WindSpeed_min_High();
					else
						configValue=config.getEnvironment_WindSpeed_min_Low();
					break;
				case 2:
					if(isHigh)
						configValue=config.getEnvironment_WindSpeed_h_High();
					else
						configValue=config.getEnvironment_WindSpeed_h_Low();
					break;
				case 3:
					if(isHigh)
						configValue=config.getEnvironment_WindSpeed_MPH_High();
					else
						configValue=config.getEnvironment_WindSpeed_MPH_Low();
					break;
				case 4:
					if(isHigh)
						configValue=config.getEnvironment_WindSpeed_Knots_High();
					else
						configValue=config.getEnvironment_WindSpeed_Knots_Low();
					break;
				}
				break;
			case 3:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_Noise_dBA_High();
					else
						configValue=config.getEnvironment_Noise_dBA_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getEnvironment_Noise_dBC_High();
					else
						configValue=config.getEnvironment_Noise_dBC_Low();
					break;
				}
				break;
			case 4:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_PM25_High();
					else
						configValue=config.getEnvironment_PM25_Low();
					break;
				}
				break;
			case 5:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_PM10_High();
					else
						configValue=config.getEnvironment_PM10_Low();
					break;
				}
				break;
			case 6:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_Light_Lux_High();
					else
						configValue=config.getEnvironment_Light_Lux_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getEnvironment_Light_Fc_High();
					else
						configValue=config.getEnvironment_Light_Fc_Low();
					break;
				}
				break;
			case 7:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_HCHO_μg_High();
					else
						configValue=config.getEnvironment_HCHO_μg_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getEnvironment_HCHO_PPM_High();
					else
						configValue=config.getEnvironment_HCHO_PPM_Low();
					break;
				}
				break;
			// Position 8 ends the environment table, matching the last case of getEnvioUnits.
			case 8:
				switch (right) {
				case 0:
					if(isHigh)
						configValue=config.getEnvironment_TVOC_μg_High();
					else
						configValue=config.getEnvironment_TVOC_μg_Low();
					break;
				case 1:
					if(isHigh)
						configValue=config.getEnvironment_TVOC_PPM_High();
					else
						configValue=config.getEnvironment_TVOC_PPM_Low();
					break;
				}
				break;
			}
			break;
		}
		return configValue;
	}
}
