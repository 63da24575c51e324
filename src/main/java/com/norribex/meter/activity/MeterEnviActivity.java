/*
 * Drives a live environment-meter screen: it connects to a Bluetooth LE meter, polls it once a
 * second, charts its readings, sounds alarms, and can record samples and screenshots as database
 * rows. Notification bytes go to DT90AllBLE_Unit, then to MeterDataClass.LoadData. Its callback
 * hands each parsed BaseData to the view and, while not recording, to showMeterData or
 * show1880MeterData; these post to m_Handler, which charts the sample, checks alarms and counts it
 * in dataIndex on the main thread. While recording, a scheduled task replays lastMulDataObj every
 * sampleNuber milliseconds through the same path and saves each sample first. Readings whose name
 * contains "1880" take a four-channel path with its own file type, chart and alarms; all others
 * take the one- or two-channel path.
 */
package com.norribex.meter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.ble.jni.BleNotificationCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.bluetooth.blueble.ReadWriteListener;
import com.norribex.DT90ALL.BaseData;
import com.norribex.DT90ALL.Class_DT1880;
import com.norribex.DT90ALL.DT1880CMD_Type;
import com.norribex.DT90ALL.Enum_MeterType;
import com.norribex.DT90ALL.EnvironmentType;
import com.norribex.DT90ALL.MeterDataCallback;
import com.norribex.DT90ALL.MeterDataClass;
import com.norribex.animation.mesh.MyMeshAnimation;
import com.norribex.ble.DT90AllBLE_Unit;
import com.norribex.bluetooth.BLEConnectUI2;
import com.norribex.bluetooth.BleUtil;
import com.norribex.database.DataBeanType;
import com.norribex.database.FileDataBean;
import com.norribex.database.IemValueBear;
import com.norribex.database.ImmImageBear;
import com.norribex.environment.ButtonData;
import com.norribex.environment.ButtonEventListener;
import com.norribex.environment.EnvironmentView;
import com.norribex.environment.SectorMenuButton;
import com.norribex.meter.tools.AppConfig;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.norribex.protocol.Enum_OLType;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.pelvivo.supermeterbox.ui.MainAlgorith;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.tjy.Tools.log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeterEnviActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only get1880FileId and getFileId read this: with 2 they also store projectId on the new file
	 * row.
	 */
	private int fileTypes = 1;// 1; 直接新建FILE 2.项目下 新建FILE
	/**
	 * Database id of the file row that recorded samples are attached to; 0 means none yet, so the
	 * next saved sample creates one.
	 */
	private long fileId;
	/**
	 * Shared by every screenshot while this activity lives; unlike fileId, startRecord does not
	 * reset it.
	 */
	private long fileImageId = 0;// 第一次截屏时获取文件ID，存到这里
	/**
	 * Stays 0 unless the Intent type is ProjectNewFile, where the extra is read with -1 as its
	 * default; it is written into every value and image row either way.
	 */
	private long projectId = 0;
	/**
	 * Formats creation times and default names; callers replace ':' with '_' for file rows or with
	 * '-' for the name dialog.
	 */
	private SimpleDateFormat sdfTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SectorMenuButton sectorMenuButton;// 环境中1880，菜单切换，展示（更多，速度，湿度，温度，风力 五个）
	private FileDataBean fileDataBean;
	/**
	 * Samples charted since recording started or since the last unit or mode change; m_Handler
	 * increments it on the main thread and the sampling task compares it with durationNuber /
	 * sampleNuber.
	 */
	private int dataIndex = 0;
	private int MaxrecordLoopCount = 20;
	/**
	 * what codes for m_Handler: chart a one- or two-channel reading, chart a four-channel reading,
	 * or stop recording.
	 */
	private final int UpdataDataView = 1;
	private final int Updata1880DataView = 3;
	private final int StopRecData = 2;// 停止录制
	protected LinearLayout backbtn, shotbtn;
	protected Button recbtn;
	protected RelativeLayout mainRelative;
	/**
	 * Last screenshot; onClick writes it on the main thread and SaveScreenAsyncTask reads it on a
	 * background thread.
	 */
	protected Bitmap screenBitmap = null;
	private BLEConnectUI2 bleUI;
	private MeterDataClass meterdata;
	private DT90AllBLE_Unit dtAllBLE_Unit;
	private MainAlgorith algorith;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Latest parsed reading; the sampling task replays it, and the unit and mode change checks
	 * compare new readings against it.
	 */
	private BaseData lastMulDataObj;
	/**
	 * Device name as passed to chikcMeter; getDeviceName and onMeterData choose the meter type
	 * from substrings of it.
	 */
	private String ConnectBLEName;
	/**
	 * Tracks whether mWakeLock is held, so LEDOpen and LEDClose acquire and release it once each.
	 */
	private boolean isOpenLED;
	private boolean isGetName;
	private MyMeshAnimation mymesh;
	protected TextView titleView;
	protected EnvironmentView enviroView;
	private MeterBoxPorConfig config;
	private int sampleNuber;// 采样率
	private int durationNuber;// 记录总时间
	private boolean alarmOn;
	private boolean alarmOpen;
	private float alarmDataHigh, alarmDataLow;
	/**
	 * True when the user typed a name in the record dialog; new file rows then use newFileName
	 * instead of the time-stamped default.
	 */
	private boolean beName;
	/**
	 * True while the four-channel path is active; it picks the sampling task's branch, the back
	 * button's extra command and the stop command sent on exit.
	 */
	private boolean view1880;
	/**
	 * Single-thread scheduler for the recording task; StartTimer only makes a new one when this is
	 * null or shut down, so repeated starts do not stack tasks.
	 */
	private ScheduledExecutorService samplingExecutor;
	private FileTool tools;
	/**
	 * Base folder for images when external storage is mounted and not removable; see
	 * getRealFilePath.
	 */
	private static String SAVE_SDCARD = "/sdcard/";
    /**
     * Relative image folder, set in onCreate from the app name and a string resource; static, so
     * the static getRealFilePath callers share it.
     */
    protected static String SAVE_ENVI_IMAGE_PATH = ""; //环境
    private String newFileName;
	
	
	
	/**
	 * Builds the five-icon sector menu, hidden until a four-channel reading arrives. Buttons 1 to
	 * 4 each select one channel for the chart and clear deviceRefresh so addChart rebuilds its
	 * lines for the new count; index 0 has no case in the switch and changes no flag. The expand
	 * and collapse callbacks keep menuExpanded in step so the back button can collapse the menu.
	 */
	private void  initSectorMenuButton(){//five buttons menu
		sectorMenuButton = (SectorMenuButton) this.findViewById(R.id.sector_menu);
		sectorMenuButton.setVisibility(View.INVISIBLE);
		final List<ButtonData> buttonDatas = new ArrayList<ButtonData>();
		int[] drawable = {R.drawable.iem_icon_more,R.drawable.iem_icon_flow, R.drawable.iem_icon_hum,
				R.drawable.iem_icon_temp , R.drawable.iem_icon_wind};
		for(int i = 0 ; i <5;i++){   
			
			ButtonData buttonData = ButtonData.buildIconButton(this,  drawable[i],0);
			// Only the four child buttons get the black background; index 0 keeps its default.
			if(i>0){
				buttonData.setBackgroundColorId(this, R.color.black);//子控件的背景色
			}
			buttonDatas.add(buttonData);
		}
		sectorMenuButton.setButtonDatas(buttonDatas);
		sectorMenuButton.setButtonEventListener(new ButtonEventListener() {
			public void onButtonClicked(int index) {
				switch(index){
				case 1:
					deviceRefresh = false;
					show1 = true;
					show2 = false;
					show3 = false;
					show4 = false;
					break;
				case 2:
					deviceRefresh = false;
					show2 = true;
					show1 = false;
					show3 = false;
					show4 = false;
					break;
				case 3:
					deviceRefresh = false;
					show3 = true;
					show2 = false;
					show1 = false;
					show4 = false;
					break;
				case 4:
					deviceRefresh = false;
					show4 = true;
					show3 = false;
					show2 = false;
					show1 = false;
					break;
				}
				
			} 
			@Override
			public void onExpand() {
				menuExpanded = true;
			}
	
			@Override
			public void onCollapse() {
				menuExpanded = false;
			}
	
		});
	}
	/**
	 * The menu sets at most one of show1 to show4, and show1880ChartView then plots only that
	 * channel, or all four when none is set; show1 picks channel 4, show2 channel 3, show3 channel
	 * 2 and show4 channel 1.
	 */
	private boolean show1;
	private boolean show2;
	private boolean show3;
	private boolean show4;
	private boolean show5;
	/**
	 * Mirrors the menu's expanded state so onClick can collapse it before leaving.
	 */
	private boolean menuExpanded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enviroment_layout);
		SAVE_ENVI_IMAGE_PATH = AppConfig.getAppName(this)+"/"+getString(R.string.iempath)+"/image";
		tools = new FileTool(this);
		config = MeterBoxPorConfig.getInstance();
		algorith = new MainAlgorith();
		// initView must come first: it creates bleUI and the chart, which the later init methods
		// and the callback below use.
		initView();
		initSectorMenuButton();
		initListener();
		initFileData();
		initBLeData();
		initMeshView();
		// The dialog's close callback reports whether a device was chosen: without one the screen
		// is left; with one the SDK listeners are installed and the chosen name is checked against
		// the known meter types. A connect starts the name and data polling through getDeviceName.
		bleUI.setOnBleUICallback(new BLEConnectUI2.OnBleUICallback() {
			@Override
			public void onBluesDissView(boolean flag) {
				if (!flag) {
					MeterEnviActivity.this.onBackPressed();
				} else {
					LoadBleCallback();
					chikcMeter(bleUI.getSelectBleName());
				}
			}
			@Override
			public void onBlueConn(boolean isconn) {
				if (isconn) {
					getDeviceName();
					if ((enviroView != null)) {
						enviroView.setBlueShow(true);
					}
				} else {// 断开
					if ((enviroView != null)) {
						enviroView.setBlueShow(false);
					}
				}
			}
		});
		// The wake lock is only created here; LEDOpen acquires it when recording starts.
		initWakeLock();
	}

	/**
	 * Called from each onResume. With no link yet, the connect dialog is shown unless the activity
	 * is finishing; with a link already up, the listeners are installed at once, the meter is
	 * checked against the Intent's MeterName extra, and polling starts.
	 */
	private void showBlueDialog() {
		if (bleUI != null) {
			if (!bleUI.isConnect()) {
				if(!MeterEnviActivity.this.isFinishing()){
					bleUI.ShowBleDialog();
				}
			} else {
				LoadBleCallback();
				chikcMeter(getIntent().getStringExtra("MeterName"));
				if ((enviroView != null)) {
					enviroView.setBlueShow(true);
				}
				if (bleUI != null) {
					bleUI.hideBleDialog();
					bleUI.setTitleState(R.string.connected);
					getDeviceName();
				}
			}
		}
	}

	/**
	 * Routes the SDK's events into this screen: notification bytes go to the shared
	 * DT90AllBLE_Unit, whose data callback from initBLeData feeds meterdata; state changes go to
	 * bleState; read and write results are ignored. Both connect paths call it before chikcMeter,
	 * so the listeners are in place before data flows.
	 */
	private void LoadBleCallback() {
		bleUI.getBleSdk().setListener_Notification(
				new BleNotificationCallback() {
					@Override
					public void onEvent(BleDevice ble, byte[] jni_byte_value) {
						log.e("===1111=="+BleUtil.dec_hex(jni_byte_value));
						// Null or empty notifications are dropped before parsing.
						if (dtAllBLE_Unit != null && jni_byte_value != null && jni_byte_value.length > 0) {
							dtAllBLE_Unit.AddBytes(jni_byte_value);
						}
					}
				});
		bleUI.getBleSdk().setListenerDeviceState(new DeviceStateCallback() {
			@Override
			public void onEvent(BleDevice paramBleDevice,
					BleDeviceState deviceState) {
				bleState(deviceState);
			}
		});
		bleUI.getBleSdk().setListenerReadWriteCallback(
				new ReadWriteListener() {
					@Override
					public void onEvent(BleDevice.ReadWriteListener.ReadWriteEvent event) {
					}
				});
	}
	/**
	 * Name requests sent since the last connect; getDeviceName keeps asking for the name while
	 * this is below 5.
	 */
	int nameRequestCount = 0;
	/**
	 * Created on the main thread, so pollTask and the getDeviceName calls it makes run there.
	 */
	private final Handler pollHandler = new Handler();
	/**
	 * One poll tick. It only continues while the activity is alive and the link is up, so the
	 * chain ends by itself after a disconnect or in onDestroy; getDeviceName posts the next tick.
	 */
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!activityExit && bleUI.isConnect()) {
				getDeviceName();
			}
		}
	};
	/**
	 * Sends one request per tick and schedules the next tick 1 s later. Names containing "851" go
	 * straight to the data request; other names get name requests first, then the meter type is
	 * chosen from the first matching substring in the chain below and that type's data command is
	 * sent. Exceptions are caught and dropped, but the next tick was already posted, so polling
	 * goes on.
	 */
	private void getDeviceName() {
		if (ConnectBLEName.contains("851")) {
			if (meterdata != null) {
				meterdata.setMetertype(Enum_MeterType.DT851);
			}
			// The DT851 path skips the name request and resends the same command on every 1 s
			// tick. A pending tick is dropped first, so only one poll chain runs.
			pollHandler.removeCallbacks(pollTask);
			pollHandler.postDelayed(pollTask, 1000);
			try {
				sendBlueData(meterdata.getMeterCMDBytes((byte) 15));
			} catch (Exception e) {
			}
		} else {
			pollHandler.removeCallbacks(pollTask);
			pollHandler.postDelayed(pollTask, 1000);
			try {
				// The first five ticks after a connect only ask for the meter name. From the sixth
				// tick on, each tick picks a type from the BLE name and sends that type's data
				// request. DISCONNECTED resets nameRequestCount to 0, so a reconnect starts the five
				// name requests again.
				if(nameRequestCount < 5){
					log.e("获取蓝牙名称"+bleUI.isConnect());
					// sendBlueData skips a null command, yet the counter still rises, so after
					// five ticks the data requests begin either way.
					sendBlueData(meterdata.getMeterName_CMD());
					nameRequestCount++;
				}else {
					// The order of the tests decides overlaps: "1880" is tested first, and a name
					// containing both "93" and "95" becomes DT93. Names matching "94" or "96" set
					// no type, so the request below then depends on whatever type meterdata
					// already holds.
					if (ConnectBLEName.contains("1880")) {
						if ((enviroView != null) && view1880) {
							enviroView.show1880Data();
							view1880 = true;
						}
						meterdata.setMetertype(Enum_MeterType.DT1880);
						sendBlueData(DT1880CMD_Type.Transfer_Data);
					} else if (ConnectBLEName.contains("90") || ConnectBLEName.contains("13410") || ConnectBLEName.contains("10176567-EM")) {
						meterdata.setMetertype(Enum_MeterType.DT90);
					} else if (ConnectBLEName.contains("91") || ConnectBLEName.contains("13415") || ConnectBLEName.contains("7740") || ConnectBLEName.contains("10176565-EM")) {
						meterdata.setMetertype(Enum_MeterType.DT91);
					} else if (ConnectBLEName.contains("92") || ConnectBLEName.contains("7710") || ConnectBLEName.contains("10176593-EM")) {
						meterdata.setMetertype(Enum_MeterType.DT92);
					} else if (ConnectBLEName.contains("93")) {
						meterdata.setMetertype(Enum_MeterType.DT93);
					} else if (ConnectBLEName.contains("94")) {
						// 94 不设置类型
					} else if (ConnectBLEName.contains("95") || ConnectBLEName.contains("13420") || ConnectBLEName.contains("10176592-EM")) {
						meterdata.setMetertype(Enum_MeterType.DT95);
					} else if (ConnectBLEName.contains("96")) {
						// 96 不设置类型
					} else if (ConnectBLEName.contains("851")) {
						meterdata.setMetertype(Enum_MeterType.DT851);
					}
					// 请求数据
					if (meterdata.getMetertype() != null && meterdata.getMetertype() != Enum_MeterType.None) {
						switch (meterdata.getMetertype()) {
							case DT851:
								sendBlueData(meterdata.getMeterCMDBytes((byte) 15));
								break;
							case DT90:
								sendBlueData(meterdata.getMeterCMDBytes((byte) 17));
								break;
							case DT91:
								sendBlueData(meterdata.getMeterCMDBytes((byte) 65));
								break;
							case DT92:
								sendBlueData(meterdata.getMeterCMDBytes((byte) 16));
								break;
							case DT93:
								sendBlueData(meterdata.getMeterCMDBytes((byte) 16));
								break;
							case DT95:
								log.e("===发送数据给上位机===");
								sendBlueData(meterdata.getMeterCMDBytes((byte) 17));
								break;
							case DT1880:
								if ((enviroView != null) && view1880) {
									enviroView.show1880Data();
									view1880 = true;
								}
								sendBlueData(DT1880CMD_Type.Transfer_Data);
								break;
							default:
								break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Handles SDK state changes. INITIALIZED marks the link ready, closes the dialog and starts
	 * polling; CONNECTING only updates the title; other states are ignored.
	 */
	private void bleState(BleDeviceState ds) {
		switch (ds) {
		case INITIALIZED:
			log.e("==================");
			enviroView.setBlueShow(true);
			if (bleUI != null) {
				bleUI.hideBleDialog();
				bleUI.setTitleState(R.string.connected);
				getDeviceName();
			}
			break;
		// On a disconnect, nameRequestCount is reset so names are requested again, and
		// deviceRefresh is cleared so the chart is rebuilt. A running recording stops, then the last device is
		// reconnected unless the activity is exiting.
		case DISCONNECTED:
			nameRequestCount = 0;
			deviceRefresh = false;
			if (recFalg) {
				stopRecord();
			}
			// The SDK's last device is disconnected explicitly before the same device is handed to
			// connectBlueDevice below.
			if(bleUI.getBleSdk().getLastBleDevice()!=null){
				bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
			}
			if (bleUI != null) {
				enviroView.setBlueShow(false);
				// The view returns to the one- or two-channel display until a four-channel reading
				// arrives again.
				enviroView.showOtherData();
				view1880 = false;

				// 连接断开后重新连接上一个设备
				if (!activityExit) {
					bleUI.connectBlueDevice(bleUI.getBleSdk().getLastBleDevice());
				}
				bleUI.setTitleState(R.string.disconnect);
			}
			break;
		case CONNECTING:// 连接中
			if (bleUI != null) {
				bleUI.setTitleState(R.string.connectingDevice);
			}
			break;
		}
	}

	/**
	 * Stores the device name and checks it against the known meter types. The longest digit run of
	 * the name must be a substring of one of the comma-separated names of some EnvironmentType
	 * other than None; the first hit stores that run as device and meter name and presets DT851 or
	 * DT1880 when the run contains those digits. Example: a name with digit runs "1880" and "12"
	 * is tested with "1880". Without a match a toast is shown and the activity finishes; a null or
	 * empty name changes nothing.
	 */
	private void chikcMeter(String name) {
		if (name == null || name.equals(""))
			return;
		ConnectBLEName=name;
		enviroView.showBlueName(name);
		boolean falg = false;
		for (EnvironmentType meter : EnvironmentType.values()) {
			if (meter != EnvironmentType.None) {
				for (String m : meter.getMeterName().split(",")) {// 具体名称
					// Depends only on name, so every pass of the loop gets the same value.
					String s = getNumbers(name);
					if (m.contains(s)) {
						falg = true;
						log.e("匹配协议："+meter);
						meterdata.setDeviceName(s);
						meterdata.setMeterName(s);
						if(s.contains("851")){
							meterdata.setMetertype(Enum_MeterType.DT851);
						}else if (s.contains("1880")){
							meterdata.setMetertype(Enum_MeterType.DT1880);
						}
						break;
					}
				}
				if (falg) {
					break;
				}
			}
		}
		if (!falg) {
			showToast(getString(R.string.unknown_device));
			finish();
		}
	}

	/**
	 * Wires the shared parser objects to this screen. Bytes from DT90AllBLE_Unit go to
	 * meterdata.LoadData, which reports a decoded name through onMeterName and a decoded reading
	 * through onMeterData; onDestroy clears both callbacks again.
	 */
	private void initBLeData() {
		meterdata = MeterDataClass.getInstance();
		dtAllBLE_Unit = DT90AllBLE_Unit.getInstance();
		dtAllBLE_Unit
				.setBluetoothDataCallback(new DT90AllBLE_Unit.BluetoothDataCallback() {
					@Override
					public void onChangeBytes(byte[] jni_byte_value) {
						log.e("===2222=="+BleUtil.dec_hex(jni_byte_value));
						meterdata.LoadData(jni_byte_value);
					}
				});
		meterdata.setOnDataCallback(new MeterDataCallback() {
			@Override
			public void onMeterName(String meterName) {
				// The first data request after a name reply goes out here without waiting for the
				// next poll tick; the type must already be set, by chikcMeter or getDeviceName.
				if (meterdata.getMetertype() != null
						&& meterdata.getMetertype() != Enum_MeterType.None) {
					switch (meterdata.getMetertype()) {
					case DT851:
						sendBlueData(meterdata
								.getMeterCMDBytes((byte) 15));
						break;
					case DT90:
						sendBlueData(meterdata
								.getMeterCMDBytes((byte) 17));
						break;
					case DT91:
						sendBlueData(meterdata
								.getMeterCMDBytes((byte) 65));
						break;
					case DT92:
						sendBlueData(meterdata
								.getMeterCMDBytes((byte) 16));
						break;
					case DT93:
						sendBlueData(meterdata
								.getMeterCMDBytes((byte) 16));
						break;
					case DT95:
						log.e("===发送数据给上位机===");
						sendBlueData(meterdata.getMeterCMDBytes((byte) 17));
						break;
					case DT1880:
						if ((enviroView != null) && view1880) {
							enviroView.show1880Data();
							view1880 = true;
						}
						// 发送1880参数请求参数
						sendBlueData(DT1880CMD_Type.Transfer_Data);
						break;
					default:
						break;
					}
				}
			}

			// Splits readings into the four-channel path, taken when the reading's name or the
			// device name contains "1880", and the other path. Both update the view at once, reset
			// dataIndex and stop a recording on a change, pass the sample to the chart only while
			// not recording, and keep it in lastMulDataObj for the sampling task. Any exception
			// ends the handling of that reading without further effect.
			@Override
			public void onMeterData(BaseData meterobj) {
				try {
					if (meterobj != null) {
						if((meterobj.getMeterName()!=null && meterobj.getMeterName().contains("1880"))||ConnectBLEName.contains("1880")){
							sectorMenuButton.setVisibility(View.VISIBLE);
							view1880 = true;
							enviroView.load1880Data((Class_DT1880) meterobj);
							// A change of channel-1 unit on the 1880 resets the sample counter and
							// stops any running recording, so the next recording opens a new file.
							if (meterobj.getMeterData1_unit() != null && lastMulDataObj != null) {
								if (!meterobj.getMeterData1_unit().equals(lastMulDataObj.getMeterData1_unit())) {
									dataIndex = 0;
									if (recFalg) {
										stopRecord();
									}
								}
							}
							// While recording, live readings skip the chart; the sampling task
							// charts and saves lastMulDataObj instead, so recorded points follow
							// sampleNuber rather than the meter's own rate.
							if (!recFalg) {
								show1880MeterData(meterobj);
							}
							lastMulDataObj = meterobj;
						}else{
							sectorMenuButton.setVisibility(View.INVISIBLE);
							view1880 = false;
							enviroView.loadData(meterobj);
							// Here the mode text is compared instead of the unit; a null or empty
							// mode never resets, and the first reading cannot reset because
							// lastMulDataObj is still null. A reset also clears deviceRefresh so
							// the chart gets new lines.
							if (meterobj.getMeterData1_unit() != null && lastMulDataObj != null) {
								if (meterobj.getMode()!=null && !meterobj.getMode().equals("")) {
									if (!meterobj.getMode().equals(lastMulDataObj.getMode())) {
										dataIndex = 0;
										deviceRefresh = false;
										if (recFalg) {
											stopRecord();
										}
									}
								}
							}
							if (!recFalg) {
								showMeterData(meterobj);
							}
							lastMulDataObj = meterobj;
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Runs on the SDK callback thread or the sampling thread; m_Handler was created on the main
	 * thread, so the chart update and alarm check run there.
	 */
	private void show1880MeterData(BaseData object) {
		if (object != null) {
			Message msg = new Message();
			msg.what = Updata1880DataView;
			msg.obj = object;
			msg.arg1 = 1880;
			// The sample is stored before the main thread counts it in dataIndex.
			if (recFalg) {
				record1880Data(object);// 保存数据
			}
			m_Handler.sendMessage(msg);
		}
	}

	// 保存数据
	private void record1880Data(BaseData object) {
		// Stores one four-channel sample as an IEM1880 value row: each channel's raw value,
		// display text, unit and an overload flag that is true whenever its OL type is not None,
		// plus a time stamp from algorith.
		boolean OL;
		String time = algorith.getDateTime(3);// 时间
		// A new file row is created by the first sample of a recording: startRecord clears fileId,
		// and a unit or mode change stops the recording. dataIndex is counted later, on the main
		// thread, so it may still be 0 for the next samples.
		if (fileId == 0) {
			fileId = get1880FileId(1);
		}
		Class_DT1880 obj = (Class_DT1880) object;
		log.e("=======================保存1880数据========="+fileId+"");
		IemValueBear iemValueBear = new IemValueBear();
		iemValueBear.setFileId(fileId + "");
		iemValueBear.setProjectId(projectId + "");
		iemValueBear.setValueType("IEM1880");
		iemValueBear.setDataValue1(obj.getMeterData1());
		iemValueBear.setDataValue2(obj.getMeterData2());
		iemValueBear.setDataValue3(obj.getMeterData3());
		iemValueBear.setDataValue4(obj.getMeterData4());
		iemValueBear.setDataValue1_show(obj.getMeterData1_show());
		iemValueBear.setDataValue2_show(obj.getMeterData2_show());
		iemValueBear.setDataValue3_show(obj.getMeterData3_show());
		iemValueBear.setDataValue4_show(obj.getMeterData4_show());
		iemValueBear.setDataUnit1(obj.getMeterData1_unit());
		iemValueBear.setDataUnit2(obj.getMeterData2_unit());
		iemValueBear.setDataUnit3(obj.getMeterData3_unit());
		iemValueBear.setDataUnit4(obj.getMeterData4_unit());
		OL = obj.getMeterData1_OL() != Enum_OLType.None;
		iemValueBear.setOL1(OL);
		OL = obj.getMeterData2_OL() != Enum_OLType.None;
		iemValueBear.setOL2(OL);
		OL = obj.getMeterData3_OL() != Enum_OLType.None;
		iemValueBear.setOL3(OL);
		OL = obj.getMeterData4_OL() != Enum_OLType.None;

		iemValueBear.setOL4(OL);
		iemValueBear.setDateTime(time);
		iemValueBear.save();
	}

	/**
	 * Creates and saves a four-channel file row and returns its id, also storing it in fileId. The
	 * name is "File+" plus the current time in yyyy-MM-dd HH_mm_ss form unless the user named the
	 * recording; the same stamp becomes the creation time. An AddFileEvent is then posted on
	 * EventBus for subscribers that track file rows.
	 */
	private long get1880FileId(int type) {
		fileDataBean = new FileDataBean();
		String name = sdfTime.format(new Date()).replace(":", "_");
		if (fileTypes == 2) {
			fileDataBean.setProjectId(projectId + "");
		}
		if (!beName) {
			fileDataBean.setFileName("File+" + name);
		}else {
			fileDataBean.setFileName(newFileName);
		}
		fileDataBean.setCreateTime(name);
		fileDataBean.setDataType(DataBeanType.IEnvironment1880);
		fileDataBean.setFileType(type);
		fileDataBean.setNote("");
		fileDataBean.save();
		EventBus.getDefault().post(new AddFileEvent("updateFiles"));
		fileId = fileDataBean.getId();
		return fileId;
	}

	/**
	 * The one- or two-channel counterpart of show1880MeterData.
	 */
	private void showMeterData(BaseData object) {
		if (object != null) {
			Message msg = new Message();
			msg.what = UpdataDataView;
			msg.obj = object;
			// Stored before the main thread counts it, as in show1880MeterData.
			if (recFalg) {
				recordData(object);// 保存数据
			}
			m_Handler.sendMessage(msg);
		}
	}

	// 保存数据
	private void recordData(BaseData object) {
		// Stores one sample as an IEM value row. Channel 1 is always stored; channel 2 is stored
		// whenever the reading holds more than one value. The first sample of a recording creates
		// the file row through getFileId.
		boolean OL;
		String time = algorith.getDateTime(3);// 时间
		if (fileId == 0) {
			fileId = getFileId(1);
		}
		IemValueBear iemValueBear = new IemValueBear();
		iemValueBear.setFileId(fileId + "");
		iemValueBear.setProjectId(projectId + "");
		iemValueBear.setValueType("IEM");
		iemValueBear.setDataValue1(object.getMeterData1());
		iemValueBear.setDataValue1_show(object.getMeterData1_show());
		iemValueBear.setDataUnit1(object.getMeterData1_unit());
		OL = object.getMeterData1_OL() != Enum_OLType.None;
		iemValueBear.setOL1(OL);
		if (object.getMeterDataSize() > 1) {
			if (object.getMeterData1_unit().contains("Lux")	|| object.getMeterData1_unit().contains("FC")) {
				
				iemValueBear.setDataValue2(object.getMeterData2());
				iemValueBear.setDataValue2_show(object.getMeterData2_show());
				iemValueBear.setDataUnit2(object.getMeterData2_unit());
				OL = object.getMeterData2_OL() !=  Enum_OLType.None;
				iemValueBear.setOL2(OL);
			}else{
				iemValueBear.setDataValue2(object.getMeterData2());
				iemValueBear.setDataValue2_show(object.getMeterData2_show());
				iemValueBear.setDataUnit2(object.getMeterData2_unit());
				OL = object.getMeterData2_OL() != Enum_OLType.None;
				iemValueBear.setOL2(OL);
			}
		}
		iemValueBear.setDateTime(time);
		iemValueBear.save();
	}

	/**
	 * Creates and saves a one- or two-channel file row, named and time-stamped as in
	 * get1880FileId; type 1 comes from recording and 2 from screenshots.
	 */
	private long getFileId(int type) {
		fileDataBean = new FileDataBean();
		String name = sdfTime.format(new Date()).replace(":", "_");
		if (fileTypes == 2) {
			fileDataBean.setProjectId(projectId + "");
		}
		if (!beName) {
			fileDataBean.setFileName("File+" + name);
		}else {
			fileDataBean.setFileName(newFileName);
		}
		fileDataBean.setCreateTime(name);
		fileDataBean.setDataType(DataBeanType.IEnvironment);
		fileDataBean.setFileType(type);
		fileDataBean.setNote("");
		fileDataBean.save();
		EventBus.getDefault().post(new AddFileEvent("updateFiles"));
		// Only returned: the screenshot task calls this too and must not move the recording's fileId.
		return fileDataBean.getId();
	}

	/**
	 * Refills dataValues from one four-channel reading: a channel whose OL type is High_loW is
	 * plotted as 0, then either the menu-selected channel alone or all four, in order 1 to 4, go
	 * to addChart.
	 */
	protected void show1880ChartView(BaseData object) {
		dataValues.clear();
		float data4 , data3, data1, data2 ;
		Class_DT1880 obj = (Class_DT1880) object;
		if (obj.getMeterData1_OL() != null && obj.getMeterData1_OL() == Enum_OLType.High_loW) {
			data1 = 0;
		} else {
			data1 = obj.getMeterData1();
		}
		if (obj.getMeterData2_OL() != null && obj.getMeterData2_OL() == Enum_OLType.High_loW) {
			data2 = 0;
		} else {
			data2 = obj.getMeterData2();
		}
		if (obj.getMeterData3_OL() != null && obj.getMeterData3_OL() == Enum_OLType.High_loW) {
			data3 = 0;
		} else {
			data3 = obj.getMeterData3();
		}
		if (obj.getMeterData4_OL() != null && obj.getMeterData4_OL() == Enum_OLType.High_loW) {
			data4 = 0;
		} else {
			data4 = obj.getMeterData4();
		}
		if (show1) {
			dataValues.add(data4);
		} else if (show2) {
			dataValues.add(data3);
		} else if (show3) {
			dataValues.add(data2);
		} else if (show4) {
			dataValues.add(data1);
		}else {
			dataValues.add(data1);
			dataValues.add(data2);
			dataValues.add(data3);
			dataValues.add(data4);
		}
		addChart(dataValues);
	}

	/**
	 * False makes addChart rebuild its lines on the next sample; addChart sets it true after
	 * rebuilding.
	 */
	private boolean deviceRefresh;
	/**
	 * One line per value in the list. Example: switching from all four channels to one selected
	 * channel changes the count from 4 to 1, so the old lines are cleared and one new line starts
	 * again at x 0.
	 */
	private void addChart(ArrayList<Float> value) {
		// The data sets are rebuilt while deviceRefresh is false (first sample, menu selection,
		// disconnect, mode change) or when the number of values changed. One line is created per
		// value. Later calls only append points.
		if(!deviceRefresh || lineData.getDataSetCount() != value.size()){
			deviceRefresh = true;
			lineData.clearValues();
			for (int i = 0; i < value.size(); i++) {
				Map<LineDataSet, Float> set_number = new HashMap<LineDataSet, Float>();
				LineDataSet set;// 一条线的集合
				// The colour index is taken before the set is added, so the first line gets
				// mColors[1], the second mColors[2], and so on, wrapping round the array length.
				int color = mColors[(lineData.getDataSetCount() + 1) % mColors.length];
				set = new LineDataSet(null, "DataSet"+ (lineData.getDataSetCount() + 1));
				set.setLabel("");
				set.setLineWidth(1.5f);
				set.setCircleRadius(2.5f);
				set.setColor(color);
				set.setCircleColor(Color.rgb(240, 99, 99));
				set.setHighLightColor(Color.rgb(190, 190, 190));
				set.setAxisDependency(YAxis.AxisDependency.LEFT);
				set.setValueTextSize(6f);
				set.setDrawValues(false);
				lineData.addDataSet(set);
				set_number.put(set, value.get(i));
				datasetList.add(set_number);
			}
		}

		addEntry(value);
	}

	private int[] mColors = ColorTemplate.VORDIPLOM_COLORS;
	private List<Map<LineDataSet, Float>> datasetList;

	/**
	 * Appends one point per line, pairing line i with value i, so value must hold as many items as
	 * there are lines, which addChart ensures. The x of each new point is that line's current
	 * entry count, so x grows by 1 per sample.
	 */
	private void addEntry(ArrayList<Float> value) {
		for (int i = 0; i < lineData.getDataSetCount(); i++) {
			ILineDataSet set = lineData.getDataSetByIndex(i);
			lineData.addEntry(new Entry(set.getEntryCount(), value.get(i)), i);// 给第i条曲线添加新的点
			lineData.notifyDataChanged();
			mChart.notifyDataSetChanged();
			// Keeps maxMum points in view and scrolls to the newest. Example: one line with 30
			// points and maxMum 20 moves the view to x 9.
			mChart.setVisibleXRangeMaximum(maxMum);// 当前视窗 显示的最大值范围
			mChart.moveViewTo(lineData.getEntryCount()	- maxMum - 1, 50f, YAxis.AxisDependency.LEFT);
		}
	}

	/**
	 * One- or two-channel version: channel 1 uses getActualValue and channel 2 getMeterData2, and
	 * a High_loW overload is plotted as 0. In mode LUX or FC only channel 1 is plotted even when a
	 * second value exists, so the chart keeps one line.
	 */
	protected void showChartView(BaseData object) {
		dataValues.clear();
		float data1, data2 = 0;
		if (object.getMeterData1_OL() != null	&& object.getMeterData1_OL() == Enum_OLType.High_loW) {
			data1 = 0;
		} else {
			data1 = object.getActualValue();
		}
		if (object.getMeterDataSize() > 1) {
			if (object.getMode().equals("LUX")	|| object.getMode().equals("FC")) {
			} else {
				if (object.getMeterData2_OL() != null	&& object.getMeterData2_OL() == Enum_OLType.High_loW) {
					data2 = 0;
				} else {
					data2 = object.getMeterData2();
				}
			}
		}

		dataValues.add(data1);
		if (object.getMeterDataSize() > 1) {
			if (object.getMode().equals("LUX")	|| object.getMode().equals("FC")) {

			} else {
				dataValues.add(data2);
			}
		}
		addChart(dataValues);
	}

	/**
	 * Set to 20 in initView and read by addEntry.
	 */
	private int maxMum = 0;// 当前视窗显示的最大个数

	/**
	 * Null or empty commands are not sent, so callers may pass whatever the command builders
	 * return.
	 */
	private void sendBlueData(byte[] cmd) {
		if (cmd != null && cmd.length > 0) {
			bleUI.bleSendData(cmd);
		}
	}

	/**
	 * Returns the longest run of digits in content; on a tie the first run wins, because the test
	 * is strictly greater. Example: "AB-90-1880" gives "1880".
	 */
	private String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		String nameNum = "";
		while (matcher.find()) {
			String num = matcher.group(0);
			if (num.length() > nameNum.length()) {
				nameNum = num;
			}
		}
		return nameNum;
	}

	protected void showToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		// 改变Toast在屏幕中的位置
		toast.setGravity(Gravity.BOTTOM, 0, 600);
		toast.show();

	}

	/**
	 * Reads the Intent type: newIem keeps fileTypes 1, ProjectNewFile sets 2 and takes the
	 * projectId extra. Any other or missing type leaves the defaults.
	 */
	private void initFileData() {
		if (getIntent() != null && getIntent().getType() != null) {
			if (getIntent().getType().equals("newIem")) {// 产生新文件
				fileTypes = 1;
			} else if (getIntent().getType().equals("ProjectNewFile")) {// 项目下建立新文件
				fileTypes = 2;
				projectId = getIntent().getLongExtra("projectId", -1);

			}
		}
	}

	/**
	 * Needs shotbtn and recbtn, so it runs after initView.
	 */
	private void initMeshView() {
		mymesh = new MyMeshAnimation(this, shotbtn, recbtn);
	}

	private LineData lineData;
	private LineChart mChart;

	private ArrayList<Float> dataValues;
	/**
	 * Finds the views and sets up an empty chart. lineData is taken from the chart after setData,
	 * so later addChart and addEntry calls change the data the chart draws. bleUI is created at
	 * the end, and onCreate uses it right after this method returns.
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.top_title);
		backbtn = (LinearLayout) findViewById(R.id.top_backbtn);
		shotbtn = (LinearLayout) findViewById(R.id.top_shotbtn);
		recbtn= (Button) findViewById(R.id.recbtn);
		mainRelative = (RelativeLayout) findViewById(R.id.mainRelative);
		enviroView = (EnvironmentView) findViewById(R.id.environmentView);
		enviroView.setBlueNameShow(false);
		titleView.setText("Environment");
		// ---图标
		datasetList = new ArrayList<Map<LineDataSet, Float>>();
		dataValues = new ArrayList<Float>();
		mChart = (LineChart) findViewById(R.id.charline);
		mChart.setDrawGridBackground(false);
		mChart.getDescription().setEnabled(false);
		mChart.setEnabled(true);
		// add an empty data
		mChart.setData(new LineData());
		mChart.invalidate();
		// 最大可视数目
		setMaxMum(20);
		lineData = mChart.getData();
		// ---获取x轴y轴，并进行相关设置
		// *********设置x轴的样式
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setEnabled(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(true);// 网格线
		xAxis.setTextColor(Color.WHITE);
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.enableGridDashedLine(10, 10, 0);
		YAxis leftAxis = mChart.getAxisLeft();
		YAxis rightAxis = mChart.getAxisRight();
		leftAxis.setSpaceTop(10f);
		rightAxis.setSpaceTop(10f);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);// 设置y轴的标示显示在表格的那一侧
		rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setTextColor(Color.WHITE);
		rightAxis.setTextColor(Color.WHITE);
		bleUI = new BLEConnectUI2(this);
	}

	public int getMaxMum() {
		return maxMum;
	}

	public void setMaxMum(int maxMum) {
		this.maxMum = maxMum;
	}

	private void initListener() {
		shotbtn.setOnClickListener(this);
		recbtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
	}

	/**
	 * Copies mainRelative's drawing cache into a new bitmap before the cache is turned off, so the
	 * result outlives the cache.
	 */
	protected Bitmap screenShot() {
		// 截取主界面
		mainRelative.setDrawingCacheEnabled(true);
		mainRelative.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(mainRelative.getDrawingCache());
		mainRelative.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Back sends an extra command on the four-channel path and collapses the menu first.
	 * Screenshot and record only act while connected; a screenshot is retried once when the first
	 * capture is null. Record opens a name dialog prefilled with the current time with ':'
	 * replaced by '-': Save uses the trimmed text, or the default name when blank, and Cancel
	 * still starts recording with the default name. A second press stops recording.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backbtn:
			if (view1880) {
				sendBlueData(meterdata.getMeterCMDBytes2((byte) 2));
			}
			if(menuExpanded){
				sectorMenuButton.collapse();
				menuExpanded = false;
			}
			onBackPressed();
			break;
		case R.id.top_shotbtn:
			if (bleUI.isConnect()) {
				screenBitmap = screenShot();
				if (screenBitmap == null) {
					screenBitmap = screenShot();
				}
				if (screenBitmap != null) {
					mymesh.addScreenshot(screenBitmap);
					new SaveScreenAsyncTask().execute();//截图
				}
			}
			break;
		case R.id.recbtn:
			if (bleUI.isConnect()) {
				// 如果当前没有开始，则开始
				if (!recFalg) {
					final EditText editView = new EditText(this);
					String  dataStr = sdfTime.format(new Date()).replace(":", "-");
					editView.setText(dataStr);
					editView.setSelection(dataStr.length());
					new AlertDialog.Builder(this).setTitle(R.string.fileSaveName)
							.setView(editView).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									if(editView.getText().toString().trim().equals("")){
										beName = false;
									}else{
										beName = true;
										newFileName = editView.getText().toString().trim();
									}
									startRecord();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									beName = false;
									startRecord();
								}
							}).show();

				} else {
					stopRecord(); // 否则停止

				}
			}else {
				// Without a link the button only returns to its idle image.
				recbtn.setBackgroundResource(R.drawable.imm_home_record);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True while recording; it gates sample saving, keeps live readings off the chart, and makes a
	 * disconnect, unit or mode change and onDestroy stop the recording.
	 */
	private boolean recFalg;// 开始保存数据
	/**
	 * Builds a unique file name from the current time in milliseconds plus _screen.png, resolves
	 * its folder with getRealFilePath and writes screenBitmap there through FileTool. An
	 * IOException is printed and the computed path is still returned.
	 */
	private String saveScreenImage() {
		String bmpSourcePath = null;
		try {
			long timeMillis = Calendar.getInstance().getTimeInMillis();
			bmpSourcePath = getRealFilePath(MeterEnviActivity.this, SAVE_ENVI_IMAGE_PATH,	timeMillis + "_screen.png");

			tools.saveScreenImage(screenBitmap, bmpSourcePath);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpSourcePath;
	}

	/**
	 * Picks the base folder: /sdcard/ plus bmpPath when external storage is mounted and not
	 * removable, otherwise the app cache folder plus bmpPath. The folder is created when missing,
	 * then a separator and uniqueName are appended. Example: bmpPath a/b and name 5_screen.png
	 * give /sdcard/a/b/5_screen.png.
	 */
	public static String getRealFilePath(Context context, String bmpPath, String uniqueName) {
		String file_path = null;

		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)&& !Environment.isExternalStorageRemovable()) {
			file_path = SAVE_SDCARD + bmpPath;
		} else {
			String cachePath = context.getApplicationContext().getCacheDir().getPath();
			file_path = cachePath + File.separator + bmpPath;
		}
		if (null != file_path) {
			File cacheFile = new File(file_path);
			if (!cacheFile.exists())
				cacheFile.mkdirs();

			file_path = file_path + File.separator + uniqueName;
		}
		return file_path;
	}

	/**
	 * Saves screenBitmap off the main thread and links the image to the screenshot file row.
	 */
	private class SaveScreenAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (screenBitmap != null) {
				String imagePath = saveScreenImage(); // 截图保存路径
				if (imagePath != null) {
					// The first screenshot of this activity creates a type 2 file row; later ones
					// reuse fileImageId.
					if (fileImageId == 0) {
						fileImageId = getFileId(2);// 先建立文件，再截屏
					}
					ImmImageBear immImageBear = new ImmImageBear();
					immImageBear.setFildId(fileImageId + "");
					immImageBear.setImagePath(imagePath);
					immImageBear.setProjectId(projectId + "");
					immImageBear.save();
				}
			}
			return null;
		}
	}

	/**
	 * fileId is cleared so the first recorded sample creates a new file row.
	 */
	private void startRecord() {

		// dataIndex restarts so the duration limit in StartTimer counts only this recording.
		dataIndex = 0;
		fileId = 0;
		recFalg = true;
		recbtn.setBackgroundResource(R.drawable.imm_home_record_down);
		LEDOpen();//唤醒
		StartTimer();

	}

	/**
	 * Ends a recording: clears recFalg so live readings reach the chart again, restores the
	 * button, releases the wake lock and shuts the sampling executor down. A second call has no
	 * further effect on the lock or the executor.
	 */
	private void stopRecord() {
		recFalg = false;
		mChart.invalidate();
		recbtn.setBackgroundResource(R.drawable.imm_home_record);
		LEDClose();
		StopTimer();
	}

	/**
	 * Samples at a fixed rate of sampleNuber milliseconds, starting at once. Each tick either
	 * requests the stop once dataIndex reaches durationNuber / sampleNuber, or replays
	 * lastMulDataObj through the display path, which saves it because recFalg is set. Example:
	 * duration 60000 and rate 1000 allow 60 samples; 2500 and 1000 allow 2 by integer division. A
	 * duration of 0 or less never stops on its own.
	 */
	private void StartTimer() {
		if (samplingExecutor == null || samplingExecutor.isShutdown()) {
			samplingExecutor = Executors.newScheduledThreadPool(1);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// 达到记录总时间后停止录制
					if (durationNuber > 0	&& (dataIndex >= durationNuber / sampleNuber)) {
						m_Handler.sendEmptyMessage(StopRecData);
					} else {
						if (view1880) {
							show1880MeterData(lastMulDataObj);// 数据传递，数据添加（图形，数据库文件）
						} else {
							showMeterData(lastMulDataObj);
						}
					}
				}
			};
			samplingExecutor.scheduleAtFixedRate(task, 0, sampleNuber,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * shutdown lets a running tick finish but starts no new ones.
	 */
	private void StopTimer() {
		log.e("采样率线程停止");
		if (samplingExecutor != null) {
			samplingExecutor.shutdown();
		}
	}

	/**
	 * Main-thread end of the data path: charts the reading, checks the alarms and counts the
	 * sample; StopRecData ends recording at the sampling task's request.
	 */
	private final Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdataDataView:
				BaseData meterobj = (BaseData) msg.obj;
				showChartView(meterobj);// 图形显示
				playAlarm(meterobj);
				dataIndex++;
				break;
			case Updata1880DataView:
				BaseData meter = (BaseData) msg.obj;
				show1880ChartView(meter);
				playAlarm1880(meter);
				dataIndex++;
				break;
			case StopRecData:
				stopRecord();
				break;
			}
		};
	};
	/**
	 * SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held.
	 */
	private void initWakeLock() {
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

	}

	/**
	 * Settings are reloaded on each resume, so changes made on other screens apply to the next
	 * recording and to alarm checks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDefaultParameter();
		// 请求连接
		showBlueDialog();

	}

	/**
	 * A sampling rate of 0 becomes 1000 ms, which keeps both the division in StartTimer and the
	 * executor's period above zero.
	 */
	protected void getDefaultParameter() {
		sampleNuber = config.getMultimeterSamplingRate();
		if (sampleNuber == 0) {
			sampleNuber = 1000;
		}
		durationNuber = config.getMultimeterDurationTime();
		alarmOn = config.isEnvironment_Alarm_ON();
	}

	protected MediaPlayer player;
	/**
	 * True when no alarm sound is playing; playLocalAudio clears it and the completion or error
	 * listener sets it again.
	 */
	protected boolean playerFalg = true;

	/**
	 * Four-channel alarms. Channel 1 is tested against the five wind speed units, channel 2
	 * against the two temperature units and channel 3 against %RH, each only when its switch is on
	 * and the unit text matches. A limit of 0 counts as unset, and a reading whose OL type is not
	 * None sounds when either limit is set. Example: m/s switched on, m/s high 10, reading 12 m/s
	 * without overload: the high test passes and the sound plays.
	 */
	protected void playAlarm1880(BaseData object) {
		if (alarmOn) {
			Class_DT1880 obj1880 = (Class_DT1880) object;
			boolean MPH, ft, m, km, kt, C, F, RH;
			MPH = config.isEnvironment_WindSpeed_MPH_ON();
			ft = config.isEnvironment_WindSpeed_min_ON();
			m = config.isEnvironment_WindSpeed_s_ON();
			km = config.isEnvironment_WindSpeed_h_ON();
			kt = config.isEnvironment_WindSpeed_Knots_ON();
			C = config.isEnvironment_Temperature_C_ON();
			F = config.isEnvironment_Temperature_F_ON();
			RH = config.isEnvironment_RH_ON();

			float MPH_High, ft_High, m_High, km_High, kt_High, C_High, F_High, RH_High;
			MPH_High = config.getEnvironment_WindSpeed_MPH_High();
			ft_High = config.getEnvironment_WindSpeed_min_High();
			m_High = config.getEnvironment_WindSpeed_s_High();
			km_High = config.getEnvironment_WindSpeed_h_High();
			kt_High = config.getEnvironment_WindSpeed_Knots_High();
			C_High = config.getEnvironment_Temperature_C_High();
			F_High = config.getEnvironment_Temperature_F_High();
			RH_High = config.getEnvironment_RH_High();

			float MPH_Low, ft_Low, m_Low, km_Low, kt_Low, C_Low, F_Low, RH_Low;
			MPH_Low = config.getEnvironment_WindSpeed_MPH_Low();
			ft_Low = config.getEnvironment_WindSpeed_min_Low();
			m_Low = config.getEnvironment_WindSpeed_s_Low();
			km_Low = config.getEnvironment_WindSpeed_h_Low();
			kt_Low = config.getEnvironment_WindSpeed_Knots_Low();
			C_Low = config.getEnvironment_Temperature_C_Low();
			F_Low = config.getEnvironment_Temperature_F_Low();
			RH_Low = config.getEnvironment_RH_Low();
			// data1
			if (MPH && obj1880.getMeterData1_unit().equals("MPH")) {
				if (obj1880.getMeterData1_OL() == Enum_OLType.None) {
					if (MPH_High != 0	&& obj1880.getMeterData1() > MPH_High) {
						playLocalAudio();
					}
					if (MPH_Low != 0	&& obj1880.getMeterData1() < MPH_Low) {
						playLocalAudio();
					}
				} else {
					if (MPH_High != 0 || MPH_Low != 0) {
						playLocalAudio();
					}
				}
			}
			if (ft && obj1880.getMeterData1_unit().equals("ft/min")	) {
				if (obj1880.getMeterData1_OL() == Enum_OLType.None) {
					if (ft_High != 0 && obj1880.getMeterData1() > ft_High) {
						playLocalAudio();
					}
					if (ft_Low != 0	&& obj1880.getMeterData1() < ft_Low) {
						playLocalAudio();
					}
				} else {
					if (ft_High != 0|| ft_Low != 0) {
						playLocalAudio();
					}
				}
			}
			if (m && obj1880.getMeterData1_unit().equals("m/s")	) {
				if (obj1880.getMeterData1_OL() == Enum_OLType.None) {
					if (m_High != 0	&& obj1880.getMeterData1() > m_High) {
						playLocalAudio();
					}
					if (m_Low != 0&& obj1880.getMeterData1() < m_Low) {
						playLocalAudio();
					}
				} else {
					if (m_High != 0 || m_Low != 0) {
						playLocalAudio();
					}
				}
			}
			if (km && obj1880.getMeterData1_unit().equals("km/h") ) {
				if (obj1880.getMeterData1_OL() == Enum_OLType.None) {
					if (km_High != 0&& obj1880.getMeterData1() > km_High) {
						playLocalAudio();
					}
					if (km_Low != 0&& obj1880.getMeterData1() < km_Low) {
						playLocalAudio();
					}
				} else {
					if (km_High != 0	|| km_Low != 0) {
						playLocalAudio();
					}
				}
			}
			if (kt && obj1880.getMeterData1_unit().equals("Knots")) {
				if (obj1880.getMeterData1_OL() == Enum_OLType.None) {
					if (kt_High != 0 && obj1880.getMeterData1() > kt_High) {
						playLocalAudio();
					}
					if (kt_Low != 0	&& obj1880.getMeterData1() < kt_Low) {
						playLocalAudio();
					}
				} else {
					if (kt_High != 0|| kt_Low != 0) {
						playLocalAudio();
					}
				}
			}
			// data2
			if (C&& obj1880.getMeterData2_unit().equals("\u00b0C")) {
				if (obj1880.getMeterData2_OL() == Enum_OLType.None) {
					if (C_High != 0&& obj1880.getMeterData2() > C_High) {
						playLocalAudio();
					}
					if (C_Low != 0&& obj1880.getMeterData2() < C_Low) {
						playLocalAudio();
					}
				} else {
					if (C_High != 0|| C_Low != 0) {
						playLocalAudio();
					}
				}
			}
			if (F&& obj1880.getMeterData2_unit().equals("\u00b0F")) {
				if (obj1880.getMeterData2_OL() == Enum_OLType.None) {
					if (F_High != 0&& obj1880.getMeterData2() > F_High) {
						playLocalAudio();
					}
					if (F_Low != 0&& obj1880.getMeterData2() < F_Low) {
						playLocalAudio();
					}
				} else {
					if (F_High != 0|| F_Low != 0) {
						playLocalAudio();
					}
				}
			}
			// data3
			if (RH&& obj1880.getMeterData3_unit().equals("%RH")) {
				if (obj1880.getMeterData3_OL() == Enum_OLType.None) {
					if (RH_High != 0 && obj1880.getMeterData3() > RH_High) {
						playLocalAudio();
					}
					if (RH_Low != 0&& obj1880.getMeterData3() < RH_Low) {
						playLocalAudio();
					}
				} else {
					if (RH_High != 0 || RH_Low != 0) {
						playLocalAudio();
					}
				}
			}
		}
	}

	/**
	 * One- or two-channel alarms, on channel 1 only: the switch and both limits are chosen by
	 * channel 1's unit, and the limit tests work as in playAlarm1880.
	 */
	protected void playAlarm(BaseData object) {
		if (alarmOn) {
			alarmOpen = getAlarmOpen(object);
			if (alarmOpen) {
				alarmDataHigh = getAlarmHigh(object);
				alarmDataLow = getAlarmLow(object);
				if (object.getMeterData1_OL() == Enum_OLType.None) {
					if (alarmDataHigh != 0&& object.getMeterData1() > alarmDataHigh) {
						playLocalAudio();
					}
					if (alarmDataLow != 0&& object.getMeterData1() < alarmDataLow) {
						playLocalAudio();
					}
				} else {
					if (alarmDataHigh != 0 || alarmDataLow != 0) {
						playLocalAudio();
					}
				}
			}
		}
	}

	/**
	 * Plays the alarm sound unless one is already playing, so a burst of alarms gives one sound at
	 * a time. The player is released and the flag reset when playback ends or fails.
	 */
	private void playLocalAudio() {
		if (playerFalg) {
			playerFalg = false;
			player = MediaPlayer.create(MeterEnviActivity.this,
					R.raw.ngmusic);
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						player.release();
						playerFalg = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						player.release();
						playerFalg = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
	}

	/**
	 * Maps channel 1's unit to its alarm switch; an unknown unit gives false, so playAlarm skips
	 * the reading. The unit text must match exactly, including case, as in Km/h and Fc.
	 */
	private boolean getAlarmOpen(BaseData object) {
		String data1_Unit = object.getMeterData1_unit();
		String name = object.getMeterName();
		boolean result = false;
		if (data1_Unit.equals("\u00b0F")) {
			result = config.isEnvironment_Temperature_F_ON();
		} else if (data1_Unit.equals("\u00b0C")) {
			result = config.isEnvironment_Temperature_C_ON();
		} else if (data1_Unit.equals("%RH")) {
			result = config.isEnvironment_RH_ON();
		} else if (data1_Unit.equals("m/s")) {
			result = config.isEnvironment_WindSpeed_s_ON();
		} else if (data1_Unit.equals("ft/min")) {
			result = config.isEnvironment_WindSpeed_min_ON();
		} else if (data1_Unit.equals("Km/h")) {
			result = config.isEnvironment_WindSpeed_h_ON();
		} else if (data1_Unit.equals("MPH")) {
			result = config.isEnvironment_WindSpeed_MPH_ON();
		} else if (data1_Unit.equals("Knots")) {
			result = config.isEnvironment_WindSpeed_Knots_ON();
		} else if (data1_Unit.equals("dBA")) {
			result = config.isEnvironment_Noise_dBA_ON();
		} else if (data1_Unit.equals("dBC")) {
			result = config.isEnvironment_Noise_dBC_ON();
		} else if (data1_Unit.equals("Lux")) {
			result = config.isEnvironment_Light_Lux_ON();
		} else if (data1_Unit.equals("Fc")) {
			result = config.isEnvironment_Light_Fc_ON();
		}

		if ((name.contains("93") && data1_Unit
				.equals("Mg/m3"))) {
		} else if ((name.contains("93") || name.contains("94")) && data1_Unit.equals("PPM")) {
		}
		return result;
	}

	/**
	 * The environment limit of the channel-1 unit, the same units as getAlarmOpen. An unknown unit
	 * gives 0, which playAlarm reads as no upper limit.
	 */
	private float getAlarmHigh(BaseData object) {
		String data1_Unit = object.getMeterData1_unit();
		object.getMeterName();
		float alarm = 0;
		if (data1_Unit.equals("\u00b0F")) {
			alarm = config.getEnvironment_Temperature_F_High();
		} else if (data1_Unit.equals("\u00b0C")) {
			alarm = config.getEnvironment_Temperature_C_High();
		} else if (data1_Unit.equals("%RH")) {
			alarm = config.getEnvironment_RH_High();
		} else if (data1_Unit.equals("m/s")) {
			alarm = config.getEnvironment_WindSpeed_s_High();
		} else if (data1_Unit.equals("ft/min")) {
			alarm = config.getEnvironment_WindSpeed_min_High();
		} else if (data1_Unit.equals("Km/h")) {
			alarm = config.getEnvironment_WindSpeed_h_High();
		} else if (data1_Unit.equals("MPH")) {
			alarm = config.getEnvironment_WindSpeed_MPH_High();
		} else if (data1_Unit.equals("Knots")) {
			alarm = config.getEnvironment_WindSpeed_Knots_High();
		} else if (data1_Unit.equals("dBA")) {
			alarm = config.getEnvironment_Noise_dBA_High();
		} else if (data1_Unit.equals("dBC")) {
			alarm = config.getEnvironment_Noise_dBC_High();
		} else if (data1_Unit.equals("Lux")) {
			alarm = config.getEnvironment_Light_Lux_High();
		} else if (data1_Unit.equals("Fc")) {
			alarm = config.getEnvironment_Light_Fc_High();
		}
		return alarm;
	}

	/**
	 * Mirror of getAlarmHigh for the lower limit; an unknown unit gives 0, which playAlarm reads
	 * as no lower limit.
	 */
	private float getAlarmLow(BaseData object) {
		String data1_Unit = object.getMeterData1_unit();
		float alarm = 0;
		if (data1_Unit.equals("\u00b0F")) {
			alarm = config.getEnvironment_Temperature_F_Low();
		} else if (data1_Unit.equals("\u00b0C")) {
			alarm = config.getEnvironment_Temperature_C_Low();
		} else if (data1_Unit.equals("%RH")) {
			alarm = config.getEnvironment_RH_Low();
		} else if (data1_Unit.equals("m/s")) {
			alarm = config.getEnvironment_WindSpeed_s_Low();
		} else if (data1_Unit.equals("ft/min")) {
			alarm = config.getEnvironment_WindSpeed_min_Low();
		} else if (data1_Unit.equals("Km/h")) {
			alarm = config.getEnvironment_WindSpeed_h_Low();
		} else if (data1_Unit.equals("MPH")) {
			alarm = config.getEnvironment_WindSpeed_MPH_Low();
		} else if (data1_Unit.equals("Knots")) {
			alarm = config.getEnvironment_WindSpeed_Knots_Low();
		} else if (data1_Unit.equals("dBA")) {
			alarm = config.getEnvironment_Noise_dBA_Low();
		} else if (data1_Unit.equals("dBC")) {
			alarm = config.getEnvironment_Noise_dBC_Low();
		} else if (data1_Unit.equals("Lux")) {
			alarm = config.getEnvironment_Light_Lux_Low();
		} else if (data1_Unit.equals("Fc")) {
			alarm = config.getEnvironment_Light_Fc_Low();
		}
		return alarm;
	}

	/**
	 * The isOpenLED flag keeps acquire and release paired, so a second start cannot hold the lock
	 * twice.
	 */
	private void LEDOpen() {
		if (!isOpenLED) {
			isOpenLED = true;
			if (mWakeLock != null) {
				mWakeLock.acquire(); // 保持屏幕常亮
			}
		}
	}

	private void LEDClose() {
		if (isOpenLED) {
			isOpenLED = false;
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}
	}

	/**
	 * Set in onDestroy; it stops the poll chain and the automatic reconnect in bleState.
	 */
	private boolean activityExit;

	/**
	 * Teardown order: the flag first, so late callbacks stop polling and reconnecting; then the
	 * recording is stopped; then, on the four-channel path, the stop command is sent while the
	 * link still exists, before the disconnect.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityExit = true;
		if (recFalg) {
			stopRecord();
		}
		if (bleUI != null&&bleUI.getBleSdk()!=null&&bleUI.getBleSdk().getLastBleDevice()!=null) {
			if (view1880) {
				sendBlueData(DT1880CMD_Type.Stop_Data);
			}
			bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
			bleUI.dimissBleDialog();
		}
		// MeterDataClass and DT90AllBLE_Unit are shared instances, so the type and this screen's
		// callbacks are cleared for the next screen.
		if (meterdata != null) {
			meterdata.setMetertype(Enum_MeterType.None);
			meterdata.setOnDataCallback(null);
		}
		if (dtAllBLE_Unit != null) {
			dtAllBLE_Unit.setBluetoothDataCallback(null);
		}
	}

}
