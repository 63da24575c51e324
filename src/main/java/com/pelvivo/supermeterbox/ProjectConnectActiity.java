/*
 * Lets the user start a new measurement for a project, either by tapping a meter type in a paged
 * carousel or by connecting a Bluetooth meter through BLEConnectUI2. onCreate reads the project
 * id, builds the views, and registers a UI callback that runs LoadBleCallback. That method sends
 * the selected device name to a meter screen and then installs the device-state listener, so later
 * connection changes reach bleState only after it has run once. Each route starts a meter activity
 * carrying the project id and the type "ProjectNewFile". The bluestate flag, kept by bleState,
 * decides what the connect button does.
 */
package com.pelvivo.supermeterbox;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.ble.jni.BLEDiscoveryCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.norribex.DT90ALL.EnvironmentType;
import com.norribex.bluetooth.BLEConnectUI2;
import com.norribex.ildm.ILdmType;
import com.norribex.ildm.ui.ActionSheetDialog;
import com.norribex.imit.IMitType;
import com.norribex.meter.activity.MeterEnviActivity;
import com.norribex.meter.activity.MeterILDMActivity;
import com.norribex.meter.activity.MeterIMitActivity;
import com.norribex.meter.activity.MetericttActivity;
import com.norribex.meter.activity.MeterithermoActivity;
import com.norribex.meter.activity.meterIMMActivity;
import com.norribex.meter.tools.MeterToos;
import com.norribex.multimeter.MultimeterType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectConnectActiity extends BaseActivity {
	private ArrayList<View> pageview;
	private String []device_list;
	private int[] device_res;
	private ViewPager viewPager;
	private ImageView top_leftbtn;
	private TextView titView;
	private BLEConnectUI2 bleUI;
	private int pageindex = 0;
	private float pageWidth = 0.5f;
	private Button connectBlutButton;
	protected boolean bluestate;
	private long projectId;
    private String projectName;
	/**
	 * Turns a typed-array resource into a plain array of resource ids, using 0 for any entry that
	 * is not a resource reference.
	 */
	private int[] getResIds(Context context, int res) {
		TypedArray ar = context.getResources().obtainTypedArray(res);
		int len = ar.length();
		int[] resIds = new int[len];
		for (int i = 0; i < len; i++) {
			resIds[i] = ar.getResourceId(i, 0);
		}
		// The TypedArray must be recycled after reading; the ids were already copied into resIds.
		ar.recycle();
		return resIds;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		if (getIntent() != null) {
            if (getIntent().getType() != null) {

                if (getIntent().getType().equals("ProjectNewFile")) {
                    // The id is taken only when the extra is present and not -1; otherwise
                    // projectId keeps its field default of 0, which is what every started meter
                    // screen then receives.
                    if (getIntent().getLongExtra("projectId",-1)!=-1){
                        projectId = getIntent().getLongExtra("projectId",-1);
                    }
                    projectName = getIntent().getStringExtra("projectName");

                }
            }
        }
		initView();
		bleUI.setOnBleUICallback(new BLEConnectUI2.OnBleUICallback() {
			
			@Override
			public void onBluesDissView(boolean value) {
				// Only a true value triggers routing of the currently selected device.
				if(value)	LoadBleCallback();
			}

            @Override
            public void onBlueConn(boolean value) {

            }
        });
	}
    /**
     * True when any comma-separated name of a non-None LDM type occurs as a substring of the given
     * name; contains is case-sensitive, so with the upper-cased name from LoadBleCallback only
     * upper-case catalog names can match. Null or empty input gives false.
     */
    private boolean isLDMMeter(String bleMeterName) {
		boolean isMeter = false;
		if (bleMeterName != null&&!bleMeterName.equals("")) {
			for (ILdmType meter : ILdmType.values()) {
				if (meter != ILdmType.None) {
					String[] meterName = meter.getMeterName().split(",");
					for (String string : meterName) {
						if (bleMeterName.contains(string)) {
							isMeter = true;
							break;
						}
					}
					if (isMeter)
						break;
				}
			}
		}
		return isMeter;
	}
	
	/**
	 * Compares digit runs rather than substrings, so "AB-1234" matches a catalog name "XY1234"
	 * because both reduce to "1234".
	 */
	private boolean isIEMMeter(String bleMeterName) {
		boolean isMeter = false;
		if (bleMeterName != null&&!bleMeterName.equals("")) {
			for (EnvironmentType meter : EnvironmentType.values()) {
				if (meter != EnvironmentType.None) {
					String[] meterName = meter.getMeterName().split(",");
					String bleMeterNum = getNumbers(bleMeterName);
					for (String string : meterName) {
						// As in isIMMMeter, the name's longest digit run must be the catalog
						// name's number.
						if (getNumbers(string).equals(bleMeterNum)) {
							isMeter = true;
							break;
						}
					}
					if (isMeter)
						break;
				}
			}
		}
		return isMeter;
	}
	
	private boolean isIMMMeter(String bleMeterName) {
		boolean isMeter = false;
		if (bleMeterName != null&&!bleMeterName.equals("")) {
			for (MultimeterType meter : MultimeterType.values()) {
				if (meter != MultimeterType.None) {
					String[] meterName = meter.getMeterName().split(",");
					// The name is cut down to its longest digit run, and the catalog entry's own
					// digit run must equal it; for example "DT-9989 V2" becomes "9989".
					bleMeterName = getNumbers(bleMeterName);
					for (String string : meterName) {
						if (getNumbers(string).equals(bleMeterName)) {
							isMeter = true;
							break;
						}
					}
					if (isMeter)
						break;
				}
			}
		}
		return isMeter;
	}
	
	/**
	 * Same substring test as isLDMMeter, run against the IMitType catalog.
	 */
	private boolean isIMITMeter(String bleMeterName) {
		boolean isMeter = false;
		if (bleMeterName != null&&!bleMeterName.equals("")) {
			for (IMitType meter : IMitType.values()) {
				if (meter != IMitType.None) {
					String[] meterName = meter.getMeterName().split(",");
					for (String string : meterName) {
						if (bleMeterName.contains(string)) {
							isMeter = true;
							break;
						}
					}
					if (isMeter)
						break;
				}
			}
		}
		return isMeter;
	}
	
	/**
	 * Returns the longest run of decimal digits in content, or an empty string if it has none; for
	 * "AB12CD345" the runs are "12" and "345", giving "345".
	 */
	private String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		String nameNum = "";
		while (matcher.find()) {
			String num = matcher.group(0);
			// The strict comparison keeps the first of equally long runs, so "12-34" gives "12".
			if(num.length() > nameNum.length()) {
				nameNum = num;
			}
		}
		return nameNum;
	}
	/**
	 * Sets the title to connected and, if a device is both selected and connected, either opens a
	 * meter screen for it or offers a manual choice; it then always registers the BLE listeners.
	 */
	protected void LoadBleCallback() {
		bleUI.setTitleState(R.string.connected);
		if (bleUI.getSelectBleName() != null) {
			String mererName = bleUI.getSelectBleName().toUpperCase();
			if (bleUI.isConnect()) {
				// A name that MeterToos does not accept goes to the sheet dialog, where the user
				// picks the instrument type by hand.
				if (!MeterToos.isAutoMeter(mererName)) {
					showFailDialog();
				} else {

					Intent intent = new Intent();
					boolean select = false;

					// The checks run in this order and the first match wins, so a name that fits
					// both the LDM and IMM catalogs opens the LDM screen.
					if (isLDMMeter(mererName)) {
						intent.setType("newIldm");
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								MeterILDMActivity.class);
					} else if(isIMMMeter(mererName)){
						intent.setType("newImm");
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								meterIMMActivity.class);
					}else if(isIMITMeter(mererName)){
						intent.setType("newImit");
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								MeterIMitActivity.class);
					}else if(isIEMMeter(mererName)){
						intent.setType("newIem");
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								MeterEnviActivity.class);
					}
					intent.putExtra("projectId",projectId);
					// setType replaces any type set in the branches above, so the screen always
					// receives "ProjectNewFile" together with the project id.
					intent.setType("ProjectNewFile");

					intent.putExtra("MeterName", bleUI.getSelectBleName());

					if (select) {
						startActivity(intent);
					} else {
						bleUI.showToast(R.string.unknowMeter);
						// An unrecognised meter is disconnected so it does not stay attached to
						// this screen.
						if (bleUI != null && bleUI.getBleSdk() != null
								&& bleUI.getBleSdk().getLastBleDevice() != null) {
							bleUI.getBleSdk().disconnect(
									bleUI.getBleSdk().getLastBleDevice());
						}
					}

				}

			}
		}
		
		// Discovery events are ignored; only state changes are forwarded, which is how INITIALIZED
		// and DISCONNECTED reach bleState.
		bleUI.getBleSdk().setListenerDiscovery(new BLEDiscoveryCallback() {
			@Override
			public void onEvent(BleDevice device) {

			}
		});
		bleUI.getBleSdk().setListenerDeviceState(new DeviceStateCallback() {
			@Override
			public void onEvent(BleDevice device, BleDeviceState deviceState) {
				bleState(deviceState);
			}
		});		
	}
	private ActionSheetDialog mSheetDialog;
	/**
	 * Builds the instrument-type sheet once and reuses it on later calls, so the item listeners
	 * and cancel handling are set up only on first use.
	 */
	protected void showFailDialog() {
		if (mSheetDialog == null) {
			String []item_res = getResources().getStringArray(R.array.faildialog_item);
			String []type_res = getResources().getStringArray(R.array.faildialog_type);
			mSheetDialog = new ActionSheetDialog(ProjectConnectActiity.this)
					.builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle("Choose Instrument Type");
			// item_res and type_res are parallel arrays: type_res must have at least as many
			// entries as item_res, and entry i of type_res is what intentActivity matches when
			// item i is tapped.
			for (int i = 0; i <item_res.length; i++) {
				final String type = type_res[i];
				mSheetDialog.addSheetItem(item_res[i],
						R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								 intentActivity(type);
							}
						});
			}
			mSheetDialog.setOnCancleListener(new ActionSheetDialog.OnCancelListener() {

				@Override
				public void onCancel(boolean value) {
					// A true cancel value disconnects the last device so the meter is not left
					// connected without a screen.
					if (value) {
						if (bleUI.isConnect() && bleUI != null
								&& bleUI.getBleSdk() != null
								&& bleUI.getBleSdk().getLastBleDevice() != null) {
							bleUI.getBleSdk().disconnect(
									bleUI.getBleSdk().getLastBleDevice());
						}
					}

				}
			});
			mSheetDialog.showSheet(1);
		} else {
			mSheetDialog.showSheet(0);
		}

	}

	/**
	 * Picks a meter screen from keywords in the chosen type string, checked in order, so a string
	 * containing both "EM" and "MIT" opens the environment screen. A null or unmatched string only
	 * shows a toast. On success this activity finishes, unlike the automatic routes.
	 */
	private void intentActivity(String meterName) {
		Intent intent = new Intent();

		boolean select = false;
		if (meterName != null) {
			String s = meterName.toUpperCase();
			if (s.contains("LDM")) {
				select = true;
				intent.setType("newIldm");
				intent.setClass(ProjectConnectActiity.this,
						MeterILDMActivity.class);
			} else if (s.contains("MM") || s.contains("AM") || s.contains("HS-608") ) {
				select = true;
				intent.setType("newImm");
				intent.setClass(ProjectConnectActiity.this,
						meterIMMActivity.class);
			} else if (s.contains("EM")) {
				select = true;
				intent.setType("newIem");
				intent.setClass(ProjectConnectActiity.this,
						MeterEnviActivity.class);
			} else if (s.contains("MIT") || s.contains("MT-6650")) {
				select = true;
				intent.setType("newImit");
				intent.setClass(ProjectConnectActiity.this,
						MeterIMitActivity.class);
			}else if (s.contains("CTT")) {
				select = true;
				intent.setType("newIctt");
				intent.setClass(ProjectConnectActiity.this,
						MetericttActivity.class);
			}else if (s.contains("THERMO")) {
				select = true;
				intent.setType("newIthermo");
				intent.setClass(ProjectConnectActiity.this,
						MeterithermoActivity.class);
			}
			intent.putExtra("MeterName", bleUI.getSelectBleName());
			intent.putExtra("projectId",projectId);
			intent.setType("ProjectNewFile");
		}
		if (select) {
			startActivity(intent);
			finish();
		} else {
			bleUI.showToast(R.string.unknowMeter);
		}
	}
	/**
	 * Reacts to BLE state changes: INITIALIZED routes the device by name, DISCONNECTED releases it
	 * and reopens the device dialog, and CONNECTING only updates the title.
	 */
	private void bleState(BleDeviceState deviceState) {
		switch (deviceState) {
		case INITIALIZED:
			bluestate = true;
			if (bleUI != null) {
				bleUI.hideBleDialog();
				bleUI.setTitleState(R.string.connected);
			}

			Intent intent = new Intent();
			boolean select = false;
			// This route uses a fixed list of name fragments instead of the type catalogs, and
			// only the LDM, multimeter, CTT and THERMO screens are reachable from it.
			if (bleUI.getSelectBleName() != null) {
				String mererName = bleUI.getSelectBleName().toUpperCase();
				if (mererName != null) {
					if (mererName.contains("LDM")) {
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								MeterILDMActivity.class);
					} else if (mererName.contains("3368")
							|| mererName.contains("3369")
							|| mererName.contains("987")
							|| mererName.contains("9989")
							|| mererName.contains("6800")
							|| mererName.contains("15190")
							|| mererName.contains("989")
							|| mererName.contains("1149")
							|| mererName.contains("988")
							|| mererName.contains("3374")
							|| mererName.contains("3386")
							|| mererName.contains("AM")
							|| mererName.contains("9660")
							|| mererName.contains("82003")
							|| mererName.contains("9662")
							|| mererName.contains("388")
							|| mererName.contains("3383")
							|| mererName.contains("1670")
							|| mererName.contains("MM")
							|| mererName.contains("9969")
							|| mererName.contains("951")
							|| mererName.contains("931")
							|| mererName.contains("13090")
							|| mererName.contains("375")
							|| mererName.contains("960")
							|| mererName.contains("16040")
							|| mererName.contains("14090")
							|| mererName.contains("965")
							|| mererName.contains("9987")
							|| mererName.contains("3440")
							|| mererName.contains("mm")) {
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								meterIMMActivity.class);
					} else if (mererName.contains("CTT")) {
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								MetericttActivity.class);
					} else if (mererName.contains("THERMO")) {
						select = true;
						intent.setClass(ProjectConnectActiity.this,
								MeterithermoActivity.class);
					}
					intent.setType("ProjectNewFile");
					intent.putExtra("projectId",projectId);
					intent.putExtra("MeterName", bleUI.getSelectBleName());
				}
				if (select) {
					startActivity(intent);
				} else {
					bleUI.showToast(R.string.unknowMeter);
				}
			}
			break;
		case DISCONNECTED:
			bluestate = false;
			// The disconnect, dialog and toast happen only when the SDK still holds a last device;
			// bluestate is cleared either way.
			if (bleUI.getBleSdk().getLastBleDevice() != null) {
				bleUI.getBleSdk().disconnect(
						bleUI.getBleSdk().getLastBleDevice());
				ShowBleDialog();
				bleUI.setTitleState(R.string.disconnect);
				bleUI.showToast(R.string.disconnect);
			}
			break;
		case CONNECTING:
			if (bleUI != null) {
				bleUI.setTitleState(R.string.connectingDevice);
			}

			break;
		default:
			break;
		}
	}
	/**
	 * The dialog is shown only while no device is connected and the activity is not finishing.
	 */
	protected void ShowBleDialog() {
		if (bleUI!=null&&!bleUI.isConnect()&&!isFinishing()) {
			bleUI.ShowBleDialog();
		}
	}
	/**
	 * Wires the title, the meter-type pager, the back button and the connect button; bleUI is
	 * created first because later handlers use it.
	 */
	private void initView() {
		bleUI = new BLEConnectUI2(this);
		titView = (TextView) findViewById(R.id.top_title);
		titView.setText(R.string.new_measure);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		device_list = getResources().getStringArray(R.array.device_types);
		device_res = getResIds(this, R.array.device_res);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin));
		viewPager.setOffscreenPageLimit(3);
		final PagerAdapter adapter = new PagerAdapter() {
			@Override
			public float getPageWidth(int position) {
				// With a single entry the page fills the pager width; otherwise each page takes
				// half, so two types show side by side.
				if (device_list.length == 1) {
					pageWidth = 1f;
				} else {
					pageWidth = 0.5f;
				}
				return pageWidth;
			}

			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public int getCount() {
				// The count comes from device_res while positions are mapped against device_list,
				// so both arrays must be the same length or the lookups below go out of bounds.
				return device_res.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View pageview = LayoutInflater.from(ProjectConnectActiity.this)
						.inflate(R.layout.home_viewpage, null);
				ImageView laser_view = (ImageView) pageview
						.findViewById(R.id.laser_distancebtn);
				TextView laser_text = (TextView) pageview
						.findViewById(R.id.laser_distancetv);
				// Positions wrap modulo the number of types; with 4 types, position 5 maps to
				// entry 1.
				final int realPosition = getRealPosition(position);
				laser_view.setImageResource(device_res[realPosition]);
				laser_text.setText(device_list[realPosition]);
				container.addView(pageview);
				pageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A single entry always opens page 2 (the multimeter screen); otherwise
						// entry N opens page N+1, so the order of R.array.device_types must match
						// the cases in startMeterScreen.
						int page = 0;
						if (device_list.length == 1) {
							page = 1;
						} else {
							page = realPosition;
						}
						startMeterScreen(page + 1);
					}
				});

				return pageview;
			}
			private int getRealCount() {
				return device_list.length;
			}
			private int getRealPosition(int position) {
				return position % getRealCount();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
				// data change.
				return POSITION_NONE;
			}

			@Override
			public void startUpdate(ViewGroup container) {
				super.startUpdate(container);
			}

			private int getFirstItemPosition() {
				return Integer.MAX_VALUE / getRealCount() / 2 * getRealCount();
			}

			private int getLastItemPosition() {
				return Integer.MAX_VALUE / getRealCount() / 2 * getRealCount()
						- 1;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		top_leftbtn = (ImageView) findViewById(R.id.top_leftbtn);
		top_leftbtn.setVisibility(View.VISIBLE);
		top_leftbtn.setBackground(getResources().getDrawable(
				R.drawable.button_back));
		top_leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		connectBlutButton = (Button) findViewById(R.id.connect_deviec_btn);
		// Opens the device dialog while no device is initialized; once bluestate is true it only
		// shows a toast.
		connectBlutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!bluestate){
					ShowBleDialog();
				}else{
					bleUI.showToast(R.string.blueconnectivity);
				}
			}
		});

	}
	
	protected void onResume() {
		super.onResume();
		
	}
	/**
	 * The BLE dialog is hidden so it does not stay over another screen after this one is paused.
	 */
	protected void onPause() {
		super.onPause();
		bleUI.hideBleDialog();
	}
	/**
	 * Opens the meter screen for pos 1 to 4 (LDM, multimeter, IMIT, environment) with the project
	 * id and the type "ProjectNewFile".
	 */
	private void startMeterScreen(int pos) {
			Intent intent = new Intent();
			intent.putExtra("projectId",projectId);
			intent.setType("ProjectNewFile");
			switch (pos) {
			case 1:
				intent.setClass(ProjectConnectActiity.this, MeterILDMActivity.class);
		
				break;	
				case 2:
					intent.setClass(ProjectConnectActiity.this, meterIMMActivity.class);
		
				break;	
				case 3:
					intent.setClass(ProjectConnectActiity.this, MeterIMitActivity.class);
		
				break;	
				case 4:
					intent.setClass(ProjectConnectActiity.this, MeterEnviActivity.class);
		
				break;
		
				default:
				break;
			}
			startActivity(intent);
	}


}
