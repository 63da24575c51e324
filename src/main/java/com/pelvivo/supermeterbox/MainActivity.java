/*
 * Hosts the main screen's four bottom tabs, which are home, projects, files and settings, in one
 * container. FragmentTabAdapter swaps the fragments as the RadioGroup changes, and onClick
 * recolours the tab backgrounds through MainBase.settingSelectBottombg. onCreate sets up the
 * preference singleton and a default multimeter sampling rate, calls the permission checks, builds
 * the fragments in tab order and then wires the listeners in initUI. The project and file
 * fragments are linked so that project changes, or an AddFileEvent, mark the file list for
 * refresh. onDestroy releases the network receiver and any open permission dialogs.
 */
package com.pelvivo.supermeterbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.norribex.adapter.FragmentTabAdapter;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.norribex.permission.MeterBoxProPrefsClass;
import com.norribex.setting.SettingsActivity;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.pelvivo.supermeterbox.obj.AddProjectEvent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MainActivity extends MainBase implements View.OnClickListener{

	private String tag = getClass().getSimpleName();
	/**
	 * Filled in onCreate in tab order (home, project, files, settings) and handed to
	 * FragmentTabAdapter together with the RadioGroup.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private HomeActivity homeFragment;
	private ProjectActivity projectFragment;
	private FilesActivity fileFragment;
	private SettingsActivity setFragment;
	private NetworkReceiver netRece;// 网络监控的类
	private List<String> ipaddress;
	private RadioGroup radioGroup;
	/**
	 * Time in ms of the last Back press that showed the exit toast. It stays 0 until the first
	 * press, and onKeyDown uses it for the two-second double-press exit.
	 */
	private long exitclicktime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
		// proPrefsClass is inherited. It is given the application context rather than the
		// activity, so it does not hold this screen.
		proPrefsClass = MeterBoxProPrefsClass.getInstance();
		proPrefsClass.Init(getApplicationContext());
		// A stored rate of 0 is replaced by 1000, and any nonzero rate already configured is kept
		// as is.
		if (MeterBoxPorConfig.getInstance().getMultimeterSamplingRate()==0){
			MeterBoxPorConfig.getInstance().setMultimeterSamplingRate(1000);
		}

		//检测权限判断是否需要弹权限框
		initPermission();
		checkPermission();
		setTopTootl();
		getPhoneIp();
		
		// Each fragment is created once here. initUI and the event handlers below refresh these
		// same instances.
		homeFragment = new HomeActivity();
		projectFragment = new ProjectActivity();
		fileFragment = new FilesActivity();
		setFragment = new SettingsActivity();

		fragments.add(homeFragment);
		fragments.add(projectFragment);
		fragments.add(fileFragment);
		fragments.add(setFragment);
		radioGroup = (RadioGroup) findViewById(R.id.tabs_group);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, radioGroup);
		// The extra checked-change callback does nothing; the background highlight is applied
		// separately in onClick.
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(
							RadioGroup radioGroup, int checkedId, int index) {
					}
				});
		// Must run after the fragments exist, because it attaches the update listener to
		// projectFragment.
		initUI();
	}

	@Override
	protected void onDestroy() {

		// netRece is only set by loadNetReceiver. unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered, so the null check is
		// needed.
		if (netRece!=null) {
			unregisterReceiver(netRece);
		}

		// Dialogs from the base class are dismissed before super.onDestroy so they do not outlive
		// the activity window.
		if (permissionChooseDialog!=null){
			permissionChooseDialog.dismiss();
			permissionChooseDialog = null;
		}

		if (permissionRequestDialog!=null){
			permissionRequestDialog.dismiss();
			permissionRequestDialog = null;
		}

		if (permissionOpenDialog!=null){
			permissionOpenDialog.dismiss();
			permissionOpenDialog = null;
		}

		super.onDestroy();
	}

	private void initUI() {
		if(projectFragment!=null){
			// Whenever the project fragment reports a change, the files tab is flagged to reload
			// its data.
			projectFragment.setOnUpdateFileListener(new ProjectActivity.UpdateFileListener() {
				
				@Override
				public void update() {
					if (fileFragment!=null) {
						fileFragment.setUpdate(true);
					}					
				}
			});
		}
		
		// These are MainBase fields. They must be assigned before any onClick reaches
		// settingSelectBottombg, which dereferences all four.
		homeButton = (RadioButton) findViewById(R.id.home_Radio);
		projectButton=(RadioButton) findViewById(R.id.project_Radio);
		filesButton =(RadioButton) findViewById(R.id.files_Radio);
		settingButton = (RadioButton) findViewById(R.id.setting_Radio);
		homeButton.setOnClickListener(this);
		projectButton.setOnClickListener(this);
		filesButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}

	private void setBottomDrawable(int dra,RadioButton radio){
	}
	
	/**
	 * Registers netRece for CONNECTIVITY_ACTION broadcasts; onDestroy is the matching unregister.
	 */
	private void loadNetReceiver() {
		// 设置接收网络变化的监听
		netRece = new NetworkReceiver();
		IntentFilter filternet = new IntentFilter();
		filternet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRece, filternet);
	}

	/**
	 * Walks every network interface and returns the first non-loopback IPv4 address in dotted text
	 * form, skipping IPv6 and loopback addresses. It returns an empty string if none is found or
	 * if the enumeration throws.
	 */
	private String getPhoneIp() {
		String ip = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						ip = inetAddress.getHostAddress();
						return ip;
					}
				}
			}
		} catch (Exception ex) {

		}
		return ip;
	}

	/**
	 * Reads the airplane-mode setting (1 means on) and writes the opposite value. It then
	 * broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new state in the "state" extra.
	 */
	private void toggleAirplaneMode() {
		boolean isAirplaneModeOn = Settings.System.getInt(getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		// 切换飞行模式
		Settings.System.putInt(getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, (isAirplaneModeOn ? 0 : 1));
		Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// 发送广播
		i.putExtra("state", !isAirplaneModeOn);
		sendBroadcast(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings menu item is consumed without further action; every other item goes to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores the auto-repeat events sent while Back is held down.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long time = System.currentTimeMillis() - exitclicktime;
			// The first press, or one more than 2000 ms after the last, only shows the toast and
			// consumes the key. For example, presses at t=0 and t=1500 ms give an elapsed time of
			// 1500, so the second press falls through to the default Back handling.
			if (exitclicktime == 0 || time > 2000) {
				Toast.makeText(getApplicationContext(),
						R.string.app_exit, Toast.LENGTH_SHORT).show();
				exitclicktime = System.currentTimeMillis();
				
				return true;
			} else {
				exitclicktime = System.currentTimeMillis();
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* 接受网络变化的广播接收者 */
	public class NetworkReceiver extends BroadcastReceiver {
		/**
		 * Acts only when the active network is mobile data. It then toggles airplane mode if the
		 * current IPv4 address is listed in ipaddress.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = connectivityManager.getActiveNetworkInfo();
			if (net != null && net.getType() == ConnectivityManager.TYPE_MOBILE) {
				
				final String ipadd = getPhoneIp();
				if (ipaddress.contains(ipadd)) {
					toggleAirplaneMode();
				}	
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tab ids map to settingSelectBottombg's codes 1 to 4, in the same order as the
		// fragments list.
		switch (v.getId()) {
		case R.id.home_Radio:
			settingSelectBottombg(1);
			break;
		case R.id.project_Radio:
			settingSelectBottombg(2);
			break;
		case R.id.files_Radio:
			settingSelectBottombg(3);
			break;
		case R.id.setting_Radio:
			settingSelectBottombg(4);
			break;
		default:
			break;
		}
	}
		
	
	/**
	 * Handles an AddProjectEvent on the main thread. Only the type "updateProjects" makes the
	 * project fragment reload its data.
	 */
	public void onEventMainThread(AddProjectEvent event) {
		if (event!=null) {
			if (event.getType().equals("updateProjects")) {
				if (projectFragment!=null) {
					projectFragment.updateProjectData();
				}
			}
		}
	}
	
	/**
	 * Only the type "updateFiles" sets the file fragment's update flag, which is the same flag the
	 * project listener in initUI sets.
	 */
	public void onEventMainThread(AddFileEvent event) {
		if (event!=null) {
			if (event.getType().equals("updateFiles")) {
				if (fileFragment!=null) {
					fileFragment.setUpdate(true);
				}
			}
		}
	}

}
