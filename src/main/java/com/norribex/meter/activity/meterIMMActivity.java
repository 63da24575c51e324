/*
 * Shows live readings from a Bluetooth multimeter as a display, a rolling chart and threshold
 * alarms, and stores readings, screenshots and downloaded meter logs as database rows. When the
 * activity resumes it reloads settings and either opens the connect dialog or, if a device is
 * already connected, matches a protocol to the device name. Notification bytes go to allMeter,
 * which passes bytes for other versions on to mMeter, and each parser's callback updates the view.
 * Chart and alarm work runs on the main thread through m_Handler, which also counts dataIndex.
 * During recording a one-thread scheduler re-sends the latest reading at the sampling period, and
 * each sample is saved under one file row. The download dialog drives a request-and-reply exchange
 * in mMeter's callback, and handlerpd and two AsyncTasks finish it.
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.ble.jni.BleNotificationCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.norribex.adapter.FilePopuApater;
import com.norribex.animation.mesh.MyMeshAnimation;
import com.norribex.bluetooth.BLEConnectUI2;
import com.norribex.database.DataBeanType;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImmImageBear;
import com.norribex.database.ImmValueBear;
import com.norribex.meter.tools.AppConfig;
import com.norribex.meter.tools.MeterBoxPorConfig;
import com.norribex.meter.tools.StringUtil;
import com.norribex.multimeter.Meter9989LogInfoObj;
import com.norribex.multimeter.Meter9989LogSingleValueObj;
import com.norribex.multimeter.Meter9989LogStartObj;
import com.norribex.multimeter.Meter9989LogValueObj;
import com.norribex.multimeter.Meter9989MeasureLenghObj;
import com.norribex.multimeter.Meter9989MeasureObj;
import com.norribex.multimeter.MultimeterBaseObj;
import com.norribex.multimeter.MultimeterDataCallback;
import com.norribex.multimeter.MultimeterLogType;
import com.norribex.multimeter.MultimeterType;
import com.norribex.multimeter.MultimeterUserClass;
import com.norribex.multimeter.ui.ImportDialog;
import com.norribex.protocol.Enum_OLType;
import com.norribex.protocol.MeterAllDataShow;
import com.norribex.protocol.MeterBaseObj;
import com.norribex.protocol.MeterDataCallback;
import com.norribex.protocol.MeterErrEnum;
import com.norribex.protocol.MeterErrInfo;
import com.norribex.protocol.MeterLogType;
import com.norribex.protocol.MeterProtocol1;
import com.norribex.sw.draw.ChartView;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.pelvivo.supermeterbox.ui.MainAlgorith;
import com.pelvivo.supermeterbox.ui.MultimeterView;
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
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 万用表
 */
public class meterIMMActivity extends BaseActivity implements View.OnClickListener {

	protected TextView titleView;
	protected LinearLayout backbtn;
	protected LinearLayout shotbtn;
	protected LinearLayout downloadbtn;
	private Button listbtn;
	protected Button recbtn;
	protected MultimeterView multimeterView;
	private BLEConnectUI2 bleUI;
	/**
	 * Set in onDestroy before disconnecting, so the DISCONNECTED branch of bleState does not start
	 * a reconnect while the activity is closing.
	 */
	private boolean activityExit;
	private MainAlgorith algorith;
	/**
	 * Message codes for m_Handler. UpdataDataView carries a MultimeterBaseObj and
	 * UpdataNewDataView carries a MeterBaseObj.
	 */
	private final int UpdataDataView = 1;
	private final int StopRecData = 2;

	/**
	 * True when the user typed a name in the record dialog. getFileId then uses newFileName
	 * instead of a timestamp name.
	 */
	private boolean beName;
	private String newFileName;
	/**
	 * Time of the last back press while recording. A second press within 2000 ms of it is let
	 * through by onKeyDown.
	 */
	private long exitclicktime;
	protected ChartView chartView;
	/**
	 * Chart points keyed by x position, from 0 up to MaxrecordLoopCount. The map is handed to
	 * chartView in onCreate and is changed in place afterwards.
	 */
	protected HashMap<Double, Double> Chartmap;
	protected RelativeLayout mainRelative;
	protected MediaPlayer player;
	private GridView mGridView;
	private FilePopuApater adapter;
	/**
	 * Protocol parser created by initBLeData for the matched meter type, and null until a name has
	 * been matched. Its callback carries both the live readings and the log and measure download
	 * exchange.
	 */
	private MultimeterUserClass mMeter;
	protected int downType;
	protected boolean initFalg = false;
	private String ConnectBLEName;
	private ImportDialog importDialog;
	/**
	 * Receives every notification byte array from the connection. Bytes it hands back through
	 * onChangeOtherVersionData go on to mMeter.
	 */
	private MeterProtocol1 allMeter;
	private boolean newData;
	/**
	 * Number of stored measurements announced by the meter's length reply. measList collects
	 * replies until it holds that many.
	 */
	private int measureLogSize = 0;
	private List<MultimeterBaseObj> measList = new ArrayList<MultimeterBaseObj>();
	private int logDataIndex = 0;// 下载那一条信息
	private int logInfoSize = 0;// 有多少条大信息
	private int logInfoIndex = 0;// 已处理的大信息数
	/**
	 * Record number put into the next record request. It is set to 1 by the first info reply and
	 * raised by one for each record-start reply.
	 */
	private int sendB0 = 0;
	private int logLength = 0;
	/**
	 * Number of values the current record holds, taken from its start reply. currentLength counts
	 * the values received so far, and both are zeroed in DOWNLOAD_OK.
	 */
	private int totleLength = 0;
	private int currentLength = 0;
	/**
	 * Values of the record being downloaded. SaveLogAsyncTask gets this same list object and
	 * clears it once the values are stored.
	 */
	private List<Meter9989LogSingleValueObj> valueList = new ArrayList<Meter9989LogSingleValueObj>();
	private String dateTime = "";
	/**
	 * Page counter for value requests within one record. It is 1 when the first request goes out
	 * and is raised by one for each value reply.
	 */
	private int sendF3 = 0;
	private boolean isFullData = false;
	/**
	 * Sum of the total lengths from all info replies. SaveLogAsyncTask uses it as the denominator
	 * of its progress.
	 */
	private int logtotle = 0;
	/**
	 * Number of log values stored across every record of one download. It is reset when the
	 * download ends.
	 */
	private int logIndex = 0;
	/**
	 * Fixed four-byte command sent when the record import button is pressed.
	 */
	protected byte[] ALL_RECORDS_CODE = { (byte) 0xb0, (byte) 0x95, (byte) 0x00,
			(byte) 0xb1 };
	/**
	 * Sent after the first info reply, to request the first record.
	 */
	protected byte[] ALL_RECORDS_ONE_CODE = { (byte) 0xb0, (byte) 0x96,
			(byte) 0x01, (byte) 0xb1 };
	protected byte[] ALL_RECORDS_GUIDE_CODE = { (byte) 0xf3, (byte) 0x00, (byte) 0x01,
			(byte) 0xf4 };
	/**
	 * Sent when the measure import button is pressed.
	 */
	protected byte[] ALL_MEASURE_CODE = { (byte) 0xb0, (byte) 0x9d, (byte) 0x00,
			(byte) 0xb1 };
	/**
	 * Sent after the length reply, to request the stored measurements.
	 */
	protected byte[] ALL_MEASURE_CONTENT_CODE = { (byte) 0xb0, (byte) 0x9c, (byte) 0x00,
			(byte) 0xb1 };
	/**
	 * Sent after each record-start reply, to request the first page of values.
	 */
	protected byte[] ALL_MEASURE_F3_CODE = { (byte) 0xf3, (byte) 0x00, (byte) 0x01,
			(byte) 0xf4 };
	/**
	 * Sent after measurements are saved and again when a log download ends.
	 */
	protected byte[] ALL_MEASURE_INIT_CODE = { (byte) 0xb0, (byte) 0xa0, (byte) 0x00,
			(byte) 0xb1 };
	/**
	 * Sent when the download dialog opens. ALL_MEASURE_UNLOCK_CODE is sent when the dialog is
	 * closed or a log download ends.
	 */
	protected byte[] ALL_MEASURE_LOCK_CODE = { (byte) 0xb0, (byte) 0x9a, (byte) 0x00,
			(byte) 0xb1 };
	protected byte[] ALL_MEASURE_UNLOCK_CODE = { (byte) 0xb0, (byte) 0x9a, (byte) 0x01,
			(byte) 0xb1 };
	/**
	 * Gives timestamps for file names. Callers replace its colons with underscores (getFileId) or
	 * dashes (record dialog).
	 */
	private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private FileDataBean fileDataBean;
	/**
	 * Stays 1 unless the intent type is "ProjectNewFile", which sets 2 and makes getFileId tag
	 * files with projectId.
	 */
	private int fileTypes = 1;
	/**
	 * Stays 0 unless the activity is opened for a project. It becomes -1 when that intent lacks
	 * the "projectId" extra.
	 */
	private long projectId = 0;
	/**
	 * File row of the current recording. 0 means none has been created yet, and the first saved
	 * sample then creates it.
	 */
	private long fileId;
	/**
	 * File row that all screenshots of this activity instance share. It is created by the first
	 * screenshot saved.
	 */
	private long fileImageId = 0;
	private MeterBoxPorConfig config;
	protected Bitmap screenBitmap = null;
	private FileTool tools;
	private MyMeshAnimation mymesh;
	/**
	 * Message codes for handlerpd. Its switch handles only DOWNLOAD_OK and DOWNLOAD_OTHER.
	 */
	protected static final int DOWNLOAD_PREPARE = 0;
	protected static final int DOWNLOAD_WORK = 1;
	protected static final int DOWNLOAD_OK = 2;
	protected static final int DOWNLOAD_ERROR = 3;
	protected static final int DOWNLOAD_OTHER = 4;
	/**
	 * Root that getRealFilePath puts before the directory when external storage is mounted and not
	 * removable.
	 */
	private static String SAVE_SDCARD = "/sdcard/";
	/**
	 * Directory for screenshots, relative to the storage root. It is built in onCreate from the
	 * app name and a string resource.
	 */
	protected static String SAVE_IMM_IMAGE_PATH = "";
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Highest x position on the chart. Once dataIndex passes it, the chart scrolls left instead of
	 * growing.
	 */
	private int MaxrecordLoopCount = 20;
	/**
	 * Readings counted since the last reset. It is raised only in m_Handler, drives the chart's x
	 * position and ends a timed recording.
	 */
	private int dataIndex = 0;
	/**
	 * Latest reading from allMeter. While it is non-null the sampling timer sends this reading,
	 * not lastMulDataObj.
	 */
	private MeterBaseObj lastMeterBaseObj;
	/**
	 * Function type of the previous allMeter reading, or -1 before the first one. A change resets
	 * the chart.
	 */
	private int lastFunctionType = -1;
	private final int UpdataNewDataView = 3;
	private final int StopNewRecData = 4;
	private boolean digiMeasure;
	/**
	 * True while recording. Live readings are then no longer passed on one by one, and the
	 * sampling timer supplies them at a fixed period.
	 */
	private boolean recFalg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multimeter);
		// True only when the string resource reads exactly "true".
		digiMeasure = getString(R.string.digimeasure).equals("true");

		SAVE_IMM_IMAGE_PATH = AppConfig.getAppName(this) + "/"
				+ getString(R.string.multimeterpath) + "/image";
		tools = new FileTool(meterIMMActivity.this);
		config = MeterBoxPorConfig.getInstance();
		titleView = (TextView) findViewById(R.id.top_title);
		backbtn = (LinearLayout) findViewById(R.id.top_backbtn);
		shotbtn = (LinearLayout) findViewById(R.id.top_shotbtn);
		downloadbtn = (LinearLayout) findViewById(R.id.top_downloadbtn);
		listbtn = (Button) findViewById(R.id.listbtn);
		recbtn = (Button) findViewById(R.id.recbtn);

		titleView.setText(getString(R.string.multimeter));
		algorith = new MainAlgorith();
		mainRelative = (RelativeLayout) findViewById(R.id.mainRelative);
		multimeterView = (MultimeterView) findViewById(R.id.multimetersView);
		multimeterView.setBlueNameShow(false);
		downloadbtn.setOnClickListener(this);
		shotbtn.setOnClickListener(this);
		recbtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		listbtn.setOnClickListener(this);
		chartView = (ChartView) findViewById(R.id.menulist);
		Chartmap = new HashMap<Double, Double>();
		int lineColor = Color.rgb(50, 210, 201);
		chartView.setLineColor(lineColor);
		chartView.setLineWith(5);
		// The chart draws from Chartmap, so later puts, clears and shifts show after the next
		// invalidate.
		chartView.setMap(Chartmap);
		chartView.setReverseOrder(false);
		chartView.setMstyle(ChartView.Mstyle.Line);
		bleUI = new BLEConnectUI2(this);
		importDialog = new ImportDialog(this, R.style.blue_Dialog_styless);
		// allMeter parses every incoming byte array. Its callback below handles the readings of
		// the newer protocol.
		allMeter = new MeterProtocol1(MultimeterType.CEMALL);
		allMeter.setMultimeterDataCallback(new MeterDataCallback() {

			@Override
			public void onChangeOtherVersionData(int ver, int newVer, byte[] bytes) {

				// mMeter receives these bytes only after a name has been matched to a meter type
				// other than None.
				if (mMeter != null && mMeter.getMeterType() != MultimeterType.None) {
					mMeter.AddMeterBuffer(bytes);
				}
			}

			@Override
			public void onChangeMeterData(MeterBaseObj meterobj) {
				newData = true;
				// While one of the download log types is set, readings do not reach the display,
				// the chart or the recording.
				if (allMeter.getMeterLogType() == MeterLogType.Measure_Length
						|| allMeter.getMeterLogType() == MeterLogType.Measure
						|| allMeter.getMeterLogType() == MeterLogType.Log_Info
						|| allMeter.getMeterLogType() == MeterLogType.Log_Start
						|| allMeter.getMeterLogType() == MeterLogType.Log_Value) {

				} else {
					multimeterView.loadData(meterobj);
					// A change of function clears the chart and stops recording, so one chart or
					// recording never mixes functions.
					if (lastFunctionType != -1) {
						if (lastFunctionType != allMeter.getFunctionType()) {
							dataIndex = 0;
							Chartmap.clear();
							if (recFalg) {
								stopRecord();
							}
						}
					}

					// Without a recording each reading is shown at once. During a recording the
					// sampling timer sends lastMeterBaseObj instead, so a reading is not counted
					// twice.
					if (!recFalg) {
						showNewMeterData(meterobj);
					}
					lastMeterBaseObj = meterobj;
					lastFunctionType = allMeter.getFunctionType();
				}
			}
		});
		// Errors that the parser reports are not acted on.
		allMeter.setMultimeterErrCallback(new MeterErrInfo() {

			@Override
			public void onMeterErrInfo(MeterErrEnum err, String msg) {
			}
		});
		initFileData();
		popuListView();
		initMeshView();

		// When the connect dialog closes without a connection (show false) the activity is left.
		// Otherwise the chosen device name is matched to a protocol and the Bluetooth callbacks
		// are set.
		bleUI.setOnBleUICallback(new BLEConnectUI2.OnBleUICallback() {

			@Override
			public void onBluesDissView(boolean show) {
				if (show == false) {
					onBackPressed();
				} else {
					chikcMeter(bleUI.getSelectBleName());
					LoadBleCallback();
				}
			}

			@Override
			public void onBlueConn(boolean conn) {
				if (conn) {
					if (multimeterView != null) {
						multimeterView.setBlueShow(true);
					}
				} else {
					if (multimeterView != null) {
						multimeterView.setBlueShow(false);
					}
				}
			}
		});
	}

	/**
	 * Runs on every resume. An existing connection skips the dialog and is matched using the
	 * "MeterName" intent extra.
	 */
	private void showBlueDialog() {
		if (bleUI != null) {
			if (!bleUI.isConnect()) {
				if (!isFinishing()) {
					bleUI.ShowBleDialog();
				}
			} else {
				chikcMeter(getIntent().getStringExtra("MeterName"));
				LoadBleCallback();
				multimeterView.setBlueShow(true);
			}
		}

	}

	private void initMeshView() {
		mymesh = new MyMeshAnimation(this, shotbtn, recbtn);
	}

	/**
	 * Adds 0.5 before the int cast so the result is rounded, not cut off. For example, 10 dp at
	 * density 2.0 gives 20.5, then 20.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Sets up the grid of the matched meter's commands. A click or a long click on position n
	 * sends the bytes of command n, and the size check skips a position with no command.
	 */
	private void popuListView() {
		mGridView = (GridView) findViewById(R.id.immListView);
		mGridView.setVerticalScrollBarEnabled(true);
		mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		adapter = new FilePopuApater(this);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mMeter != null && mMeter.getCmdList() != null
						&& mMeter.getCmdList().size() > position) {
					sendBlueData(mMeter.getCmdList().get(position).getCmd());
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mMeter != null && mMeter.getCmdList() != null
						&& mMeter.getCmdList().size() > position) {
					sendBlueData(mMeter.getCmdList().get(position).getCmd());
				}
				// Consumed, so the item click does not send the command a second time.
				return true;
			}
		});
		mGridView.setAdapter(adapter);
	}

	/**
	 * 发送指令
	 */
	private void sendBlueData(byte[] bytes) {
		// A null or empty command is dropped without sending.
		if (bytes != null && bytes.length > 0) {
			bleUI.bleSendData(bytes);
		}
	}

	/**
	 * 开始录制
	 */
	private void startRecord() {
		// Resetting dataIndex makes the duration limit count from this start. Resetting fileId
		// makes the first sample create a new file row.
		dataIndex = 0;
		fileId = 0;
		recFalg = true;
		recbtn.setBackgroundResource(R.drawable.imm_home_record_down);
		StartTimer();
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		// fileId is kept here; the next startRecord clears it. Messages already queued for
		// m_Handler are still handled.
		recFalg = false;
		recbtn.setBackgroundResource(R.drawable.imm_home_record);
		StopTimer();
	}

	/**
	 * Intent types other than the two checked leave fileTypes at 1 and projectId at 0.
	 */
	private void initFileData() {
		if (getIntent() != null) {
			if (getIntent().getType() != null) {
				if (getIntent().getType().equals("newImm")) {
					fileTypes = 1;
				} else if (getIntent().getType().equals("ProjectNewFile")) {
					fileTypes = 2;
					fileDataBean = new FileDataBean();
					projectId = getIntent().getLongExtra("projectId", -1);

				}
			}
		}
	}

	/**
	 * Single-thread scheduler that runs the sampling task. It is replaced whenever it has been
	 * shut down.
	 */
	private ScheduledExecutorService samplingExecutor;

	/**
	 * Recording length in ms from the settings. Zero or below means no limit.
	 */
	private int durationNuber;
	/**
	 * Sampling period in ms. getDefaultParameter turns a stored 0 into 1000.
	 */
	private int sampleNuber;

	/**
	 * Master alarm switch from the settings. alarmOpen and the two thresholds are read again for
	 * each reading's unit.
	 */
	private boolean alarmOn;
	private boolean alarmOpen;
	private float alarmDataHigh;
	private float alarmDataLow;

	private void StartTimer() {
		// A new scheduler is made only when none is running, so a repeated start does not add a
		// second sampling task.
		if (samplingExecutor == null || samplingExecutor.isShutdown()) {
			samplingExecutor = Executors.newScheduledThreadPool(1);
			TimerTask sampleTask = new TimerTask() {

				@Override
				public void run() {
					// Stops after durationNuber / sampleNuber samples, using integer division. For
					// example, 60000 ms at 1000 ms gives 60 samples, and 2500 ms at 1000 ms gives
					// 2. The stop goes through m_Handler so the button changes on the main thread.
					if (durationNuber > 0 && dataIndex >= (durationNuber / sampleNuber)) {
						m_Handler.sendEmptyMessage(StopRecData);
					} else if (lastMeterBaseObj != null) {
						// A meter of the newer protocol: its last reading is sampled.
						showNewMeterData(lastMeterBaseObj);
					} else {
						// showMeterData returns without doing anything when lastMulDataObj is
						// still null.
						showMeterData(lastMulDataObj);
					}
				}
			};
			// The first run is immediate (delay 0) and later runs follow every sampleNuber ms on
			// the scheduler's own thread.
			samplingExecutor.scheduleAtFixedRate(sampleTask, 0, sampleNuber,
					TimeUnit.MILLISECONDS);
		}
	}

	private void StopTimer() {
		log.e("采样率线程停止");
		if (samplingExecutor != null) {
			// shutdown lets a run already in progress finish but starts no further ones.
			samplingExecutor.shutdown();
		}
	}

	/**
	 * Returns keys 1.0 to 20.0, each with the value 0.0.
	 */
	protected HashMap<Double, Double> initMapData() {
		HashMap<Double, Double> tempMap = new HashMap<Double, Double>();
		for (int i = 0; i < 20; i++) {
			tempMap.put(i + 1.0, 0.0);
		}
		return tempMap;
	}

	/**
	 * Creates and saves a new FileDataBean on each call and returns its database id. The default
	 * name is "File+" followed by the time with colons turned into underscores. Callers pass 1 for
	 * recordings and downloaded logs, 2 for screenshots and 3 for measurements. It is also called
	 * from the sampling thread and from the screenshot background task.
	 */
	private long getFileId(int filetype) {
		fileDataBean = new FileDataBean();
		String create = sdfTime.format(new Date()).replace(":", "_");
		// Only project files get the project id. The data type is set again below for both kinds.
		if (fileTypes == 2) {
			fileDataBean.setProjectId(projectId + "");
			fileDataBean.setDataType(DataBeanType.IMultimeter);
		}
		if (!beName) {
			fileDataBean.setFileName("File" + "+" + create);
		} else {
			fileDataBean.setFileName(newFileName);
		}

		fileDataBean.setCreateTime(create);
		fileDataBean.setDataType(DataBeanType.IMultimeter);
		fileDataBean.setFileType(filetype);
		fileDataBean.setNote("");
		// save() must run before getId() so the id is assigned. The event lets file lists refresh.
		// Only the caller keeps the id, so a screenshot's image file does not take over the
		// recording's fileId field.
		fileDataBean.save();
		EventBus.getDefault().post(new AddFileEvent("updateFiles"));
		return fileDataBean.getId();

	}

	private void checkButton(int type) {
		// initFalg is set only when the connected device name contains the checked substring.
		if (ConnectBLEName != null) {
			if (ConnectBLEName.contains("15190T")) {
				initFalg = true;
			}
		}

	}

	private void importModeChange(int mode) {
		importDialog.setmode(mode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backbtn:
			// 返回键
			if (bleUI != null && bleUI.getBleSdk() != null) {
				bleUI.getBleSdk().disconnectAll();
				bleUI.dimissBleDialog();
			}
			onBackPressed();
			break;
		case R.id.top_shotbtn:
			// 截图键
			if (bleUI.isConnect()) {
				// A null first capture is tried once more. A screenshot is saved only when at
				// least one attempt returns a bitmap.
				screenBitmap = screenShot();
				if (screenBitmap == null)
					screenBitmap = screenShot();
				if (screenBitmap != null) {
					mymesh.addScreenshot(screenBitmap);
					new SaveScreenAsyncTask().execute();
				}
			}
			break;
		case R.id.top_downloadbtn:
			// 下载键
			if (importDialog != null) {
				importDialog.show();
				// The lock command goes out each time the dialog opens. Closing it sends the
				// unlock command.
				sendBlueData(ALL_MEASURE_LOCK_CODE);
				importDialog.setOnImportCloseListener(this);
				importDialog.setOnImportMeasureListener(this);
				importDialog.setOnImportRecordListener(this);
			}
			break;
		case R.id.listbtn:
			// The list toggles only while connected. Opening it reloads the adapter from the
			// matched meter's commands.
			if (bleUI.isConnect()) {
				// list按钮
				if (mGridView.getVisibility() == View.VISIBLE) {
					mGridView.setVisibility(View.GONE);
				} else {
					mGridView.setVisibility(View.VISIBLE);
					if (mMeter != null && mMeter.getCmdList() != null
							&& mMeter.getCmdList().size() > 0) {
						adapter.setDataList(mMeter.getCmdList());
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case R.id.recbtn:
			// 录制按钮
			if (bleUI.isConnect()) {
				if (recFalg) {
					stopRecord();
				} else {
					final EditText editView = new EditText(this);
					// The name field is filled with the current time, using dashes in place of
					// colons.
					String create = sdfTime.format(new Date()).replace(":", "-");
					editView.setText(create);
					editView.setSelection(create.length());
					new AlertDialog.Builder(this).setTitle(R.string.fileSaveName)
							.setView(editView)
							.setPositiveButton(R.string.save,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// A blank name falls back to the timestamp name that
											// getFileId builds. Cancel also starts a recording,
											// under that default name.
											if (editView.getText().toString().trim().equals("")) {
												beName = false;
											} else {
												beName = true;
												newFileName = editView.getText().toString()
														.trim();
											}
											startRecord();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											beName = false;
											startRecord();// 录制数据
										}
									}).show();
				}
			} else {
				// Without a connection the button is put back to its idle image and nothing is
				// recorded.
				recbtn.setBackgroundResource(R.drawable.imm_home_record);
			}

			break;
		case R.id.import_measure_btn:
			checkButton(1);
			sendBlueData(ALL_MEASURE_CODE);
			importModeChange(1);
			// Puts mMeter into the length-reply state. Its callback then asks for the stored
			// measurements one step at a time.
			mMeter.setMeterLogType(MultimeterLogType.Measure_Length);
			break;
		case R.id.import_record_btn:
			checkButton(2);
			sendBlueData(ALL_RECORDS_CODE);
			importModeChange(1);
			// Puts mMeter into the info-reply state, which starts the record download exchange in
			// initBLeData.
			mMeter.setMeterLogType(MultimeterLogType.Log_Info);
			break;
		case R.id.import_close_btn:
			sendBlueData(ALL_MEASURE_UNLOCK_CODE);
			if (importDialog != null && importDialog.isShowing()) {
				importDialog.dismiss();
			}
			// mMeter leaves every download state.
			mMeter.setMeterLogType(MultimeterLogType.None);
			break;

		}
	}

	/**
	 * Writes the current screenBitmap to a file in the background, then stores an image row that
	 * points to it under fileImageId.
	 */
	private class SaveScreenAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// 存储图片
			if (screenBitmap != null) {
				String imagePath = saveScreenImage();
				// A failed write gives null, and then no file or image row is created.
				if (imagePath != null) {
					if (fileImageId == 0) {
						fileImageId = getFileId(2);
					}
					ImmImageBear imageBear = new ImmImageBear();
					imageBear.setFildId(fileImageId + "");
					imageBear.setImagePath(imagePath);
					imageBear.setProjectId(projectId + "");
					imageBear.save();
				}
			}
			return null;
		}

	}

	private String saveScreenImage() {
		// The file is named after the current time in milliseconds, with "_screen.png" added.
		String newImagePath = null;
		try {
			long time = Calendar.getInstance().getTimeInMillis();
			newImagePath = getRealFilePath(meterIMMActivity.this, SAVE_IMM_IMAGE_PATH,
					time + "_screen.png");
			tools.saveScreenImage(screenBitmap, newImagePath);
		} catch (IOException e) {
			e.printStackTrace();
			// nothing was written: no image row for it
			newImagePath = null;
		}

		return newImagePath;
	}

	/**
	 * Builds the full path and creates the directories if they are missing. With "X/image" and
	 * "1_screen.png" on mounted, non-removable external storage it returns
	 * "/sdcard/X/image/1_screen.png", otherwise the same relative path under the app's cache
	 * directory.
	 */
	public static String getRealFilePath(Context context, String dir, String uniqueName) {
		String savePath = null;
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& !Environment.isExternalStorageRemovable()) {
			path = SAVE_SDCARD + dir;
		} else {
			path = context.getApplicationContext().getCacheDir().getPath()
					+ File.separator + dir;
		}
		if (path != null) {
			File saveFile = new File(path);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			path = path + File.separator + uniqueName;
			savePath = path;
		}
		return savePath;
	}

	@Override
	protected void onDestroy() {
		// Set first, so a disconnect event caused by the calls below does not start a reconnect in
		// bleState.
		activityExit = true;
		// Stopping the recording shuts the sampling scheduler down.
		if (recFalg) {
			stopRecord();
		}
		if (bleUI != null && bleUI.getBleSdk() != null
				&& bleUI.getBleSdk().getLastBleDevice() != null) {
			bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
			bleUI.getBleSdk().disconnectAll();
			bleUI.dimissBleDialog();
		}
		super.onDestroy();
	}

	/**
	 * 加载蓝牙返回数据
	 */
	private void LoadBleCallback() {
		// Every notification byte array goes to allMeter while its type is not None, and allMeter
		// passes bytes on to mMeter where that applies.
		bleUI.getBleSdk().setListener_Notification(new BleNotificationCallback() {
			@Override
			public void onEvent(BleDevice device, byte[] bytes) {
				if (allMeter != null && allMeter.getMeterType() != MultimeterType.None) {
					allMeter.AddMeterBuffer(bytes);
				}
			}
		});
		// 监听事件断开
		bleUI.getBleSdk().setListenerDeviceState(new DeviceStateCallback() {
			@Override
			public void onEvent(BleDevice device, BleDeviceState deviceState) {
				bleState(deviceState);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are read again on each resume, so changes made on another screen apply when the
		// user returns here.
		getDefaultParameter();
		showBlueDialog();
	}

	protected void newplayAlarm(MeterBaseObj meterobj) {
		// Checks only the first display entry. A threshold of 0 counts as off. For example, with a
		// high of 5.0, a value of 5.2 sounds the alarm. An overload sounds it whenever either
		// threshold is set.
		if (alarmOn == true) {
			List<MeterAllDataShow> metershows = meterobj.getMeterDatalist();
			if (metershows.size() > 0) {
				MeterAllDataShow metershow = metershows.get(0);
				alarmOpen = getAlarmOpen(metershow.getUnitMark().ValueStr());
				if (alarmOpen) {
					alarmDataHigh = getAlarmHigh(metershow.getUnitMark().ValueStr());
					alarmDataLow = getAlarmLow(metershow.getUnitMark().ValueStr());
					if (metershow.getOLMark() == Enum_OLType.None) {
						if (alarmDataHigh != 0f) {
							if (metershow.getValue() > alarmDataHigh) {
								playLocalAudio();
							}
						}
						if (alarmDataLow != 0f) {
							if (metershow.getValue() < alarmDataLow) {
								playLocalAudio();
							}
						}
					} else {
						if (alarmDataHigh != 0f || alarmDataLow != 0f) {
							playLocalAudio();
						}
					}
				}
			}
		}
	}

	private void showNewChartView(MeterBaseObj meterobj) {
		List<MeterAllDataShow> metershows = meterobj.getMeterDatalist();
		if (metershows.size() > 0) {
			MeterAllDataShow metershow = metershows.get(0);
			double chartValue = 0.0;
			// An overload of type High_loW is drawn as 0 instead of its value.
			if (metershow.getOLMark() != null && metershow.getOLMark() == Enum_OLType.High_loW) {
				chartValue = 0;
			} else {
				chartValue = metershow.getValue();
			}

			int index = 0;
			// dataIndex 0 clears the chart and draws at x 0. From 1 to 20 the point goes at x
			// dataIndex. Above 20, for example at 25, the points shift left and the new one goes
			// at x 20, so the chart keeps 21 points.
			if (dataIndex == 0) {
				Chartmap.clear();
			} else {
				if (dataIndex > MaxrecordLoopCount) {
					shiftChartLeft();
					index = MaxrecordLoopCount;
				} else {
					index = dataIndex;
				}
			}
			putChartPoint(chartValue, index);
		}
	}

	/**
	 * 展示实时数据
	 * 
	 */
	private void showNewMeterData(MeterBaseObj meterobj) {
		if (meterobj != null) {
			Message msg = new Message();
			msg.what = UpdataNewDataView;
			msg.obj = meterobj;
			// The sample is stored before the main thread counts it in dataIndex.
			if (recFalg) {
				recordNewData(meterobj);
			}
			m_Handler.sendMessage(msg);
		}
	}

	/**
	 * Saves up to two display entries as channels 1 and 2. A reading with no entries saves only
	 * the time.
	 */
	private void recordNewData(MeterBaseObj obj) {
		String time = algorith.getDateTime(3);
		// The first value of a recording creates the file that all following values use, through
		// the fileId field, which startRecord clears. dataIndex is counted later, on the main
		// thread, so it may still be 0 for the next values.
		if (fileId == 0) {
			fileId = getFileId(1);
		}
		ImmValueBear valueBear = new ImmValueBear();
		valueBear.setFileId(fileId + "");
		valueBear.setProjectId(projectId + "");
		// Overload is stored as true for any OL type other than None.
		if (obj.getDataCount() > 0) {
			MeterAllDataShow alldata = obj.getMeterDatalist().get(0);
			valueBear.setDataValue1(alldata.getValue());
			valueBear.setDataUnit1(alldata.getUnitMark().ValueStr());
			valueBear.setDataFun1(alldata.getFunMark().ValueStr());
			valueBear.setOL1(alldata.getOLMark() != Enum_OLType.None ? true : false);
			valueBear.setDataValue1_show(alldata.getShowValue());
			if (obj.getDataCount() > 1) {
				MeterAllDataShow alldata2 = obj.getMeterDatalist().get(1);
				valueBear.setDataValue2(alldata2.getValue());
				valueBear.setDataUnit2(alldata2.getUnitMark().ValueStr());
				valueBear.setDataFun2(alldata2.getFunMark().ValueStr());
				valueBear.setOL2(alldata2.getOLMark() != Enum_OLType.None ? true : false);
				valueBear.setDataValue2_show(alldata2.getShowValue());
			}
		}
		valueBear.setDateTime(time);
		valueBear.save();
	}

	/**
	 * 展示实时数据
	 * 
	 */
	private void showMeterData(MultimeterBaseObj meterobj) {
		if (meterobj != null) {
			Message msg = new Message();
			msg.what = UpdataDataView;
			msg.obj = meterobj;
			// Stored before the main thread counts it, as in showNewMeterData.
			if (recFalg) {
				recordData(meterobj);
			}
			m_Handler.sendMessage(msg);
		}
	}

	/**
	 * Same chart rule as showNewChartView, but it uses channel 1 of a MultimeterBaseObj.
	 */
	private void showChartView(MultimeterBaseObj meterobj) {
		double chartValue = 0.0;
		if (meterobj.getMeterData1_OL() != null
				&& meterobj.getMeterData1_OL() == Enum_OLType.High_loW) {
			chartValue = 0;
		} else {
			chartValue = meterobj.getMeterData1();
		}

		int index = 0;
		if (dataIndex == 0) {
			Chartmap.clear();
		} else {
			if (dataIndex > MaxrecordLoopCount) {
				shiftChartLeft();
				index = MaxrecordLoopCount;
			} else {
				index = dataIndex;
			}
		}
		putChartPoint(chartValue, index);
	}

	/**
	 * Copies the value of key i+1 into key i. With 21 points (keys 0 to 20) the loop runs for i
	 * from 0 to 19, so keys 0 to 19 hold the old 1 to 20 and key 20 is overwritten next. The
	 * containsKey check skips keys that are not there.
	 */
	private void shiftChartLeft() {
		for (int i = 0; i < Chartmap.size() - 1; i++) {
			if (Chartmap.containsKey(i * 1.0)) {
				double value = Chartmap.get((i + 1) * 1.0);
				Chartmap.put((i * 1.0), value);
			}
		}
	}

	private void putChartPoint(double value, double key) {
		Chartmap.put(key, value);
		// postInvalidate lets the chart redraw even when this is called off the main thread.
		chartView.postInvalidate();
	}

	/**
	 * Saves both channels of the reading. The file row is created by the first sample, as in
	 * recordNewData.
	 */
	private void recordData(MultimeterBaseObj obj) {
		String time = algorith.getDateTime(3);
		if (fileId == 0) {
			fileId = getFileId(1);
		}
		ImmValueBear valueBear = new ImmValueBear();
		valueBear.setFileId(fileId + "");
		valueBear.setProjectId(projectId + "");
		valueBear.setDataValue1(obj.getMeterData1());
		valueBear.setDataValue2(obj.getMeterData2());
		valueBear.setDataValue1_show(obj.getMeterData1_show());
		valueBear.setDataValue2_show(obj.getMeterData2_show());

		valueBear.setDataUnit1(obj.getMeterData1_unit());
		valueBear.setDataFun1(obj.getMeterData1_fun());
		valueBear.setDataUnit2(obj.getMeterData2_unit());
		valueBear.setDataFun2(obj.getMeterData2_fun());
		valueBear.setOL1(obj.getMeterData1_OL() != Enum_OLType.None ? true : false);
		valueBear.setOL2(obj.getMeterData2_OL() != Enum_OLType.None ? true : false);
		valueBear.setDateTime(time);
		valueBear.save();
	}

	/**
	 * Latest live reading from mMeter. The sampling timer sends it when no allMeter reading
	 * exists.
	 */
	private MultimeterBaseObj lastMulDataObj;

	/**
	 * 刷新图表与报警的handler
	 */
	private final Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdataDataView:
				MultimeterBaseObj meterobj = (MultimeterBaseObj) msg.obj;
				showChartView(meterobj);
				playAlarm(meterobj);
				dataIndex++;
				break;
			case UpdataNewDataView:
				MeterBaseObj newmeterobj = (MeterBaseObj) msg.obj;
				showNewChartView(newmeterobj);
				newplayAlarm(newmeterobj);
				dataIndex++;
				break;
			case StopRecData:
				stopRecord();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Not connected: back works as usual. While recording, the first press only shows a toast,
		// and a second press within 2000 ms leaves. For example, presses at t and t+1500 leave,
		// while presses at t and t+2500 show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bleUI != null && !bleUI.isConnect()) {
				return super.onKeyDown(keyCode, event);
			}
			if (recFalg) {
				long time = System.currentTimeMillis() - exitclicktime;
				if (exitclicktime == 0 || time > 2000) {
					Toast.makeText(getApplicationContext(), R.string.app_back,
							Toast.LENGTH_SHORT).show();
					exitclicktime = System.currentTimeMillis();
					return true;
				} else {
					exitclicktime = System.currentTimeMillis();
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClickToast(String str) {
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		// Centred, moved 5 px to the side and a fifth of the screen height down. For example, a
		// height of 1920 gives 384.
		toast.setGravity(Gravity.CENTER, 5, height / 5);
		toast.show();
	}

	/**
	 * 截屏
	 */
	protected Bitmap screenShot() {
		// The bitmap is made from the layout's drawing cache before caching is switched off again.
		mainRelative.setDrawingCacheEnabled(true);
		mainRelative.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(mainRelative.getDrawingCache());
		mainRelative.setDrawingCacheEnabled(false);
		return bitmap;
	}

	protected void getDefaultParameter() {
		sampleNuber = config.getMultimeterSamplingRate();
		// 取出采样率的默认值
		if (sampleNuber == 0) {
			sampleNuber = 1000;
		}
		durationNuber = config.getMultimeterDurationTime();
		alarmOn = config.isMultimeter_Alarm_ON();
	}

	/**
	 * 显示提示
	 */
	protected void showToast(String strName) {
		Toast toast = Toast.makeText(this, strName, Toast.LENGTH_LONG);
		// Placed 600 px above the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, 600);
		toast.show();
	}

	/**
	 * True while no alarm sound is playing. Only one sound plays at a time, so both threshold
	 * checks firing together give one sound.
	 */
	protected boolean playerFalg = true;

	protected void playAlarm(MultimeterBaseObj meterobj) {
		// Same rules as newplayAlarm, applied to channel 1 of a MultimeterBaseObj.
		if (alarmOn == true) {
			alarmOpen = getAlarmOpen(meterobj.getMeterData1_unit());
			if (alarmOpen) {
				alarmDataHigh = getAlarmHigh(meterobj.getMeterData1_unit());
				alarmDataLow = getAlarmLow(meterobj.getMeterData1_unit());
				if (meterobj.getMeterData1_OL() == Enum_OLType.None) {
					if (alarmDataHigh != 0f) {
						if (meterobj.getMeterData1() > alarmDataHigh) {
							playLocalAudio();
						}
					}
					if (alarmDataLow != 0f) {
						if (meterobj.getMeterData1() < alarmDataLow) {
							playLocalAudio();
						}
					}
				} else {
					if (alarmDataHigh != 0f || alarmDataLow != 0f) {
						playLocalAudio();
					}
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive comparison of unit strings, using the ohm sign and the degree sign.
	 * Any other unit returns false, so no alarm is raised for it.
	 */
	private boolean getAlarmOpen(String meterData1_unit) {
		boolean open = false;
		if (meterData1_unit.equals("mV")) {
			open = config.isMulti_Voltage_mV_ON();
		} else if (meterData1_unit.equals("V")) {
			open = config.isMulti_Voltage_V_ON();
		} else if (meterData1_unit.equals("uA")) {
			open = config.isMulti_Current_uA_ON();
		} else if (meterData1_unit.equals("mA")) {
			open = config.isMulti_Current_mA_ON();
		} else if (meterData1_unit.equals("A")) {
			open = config.isMulti_Current_A_ON();
		} else if (meterData1_unit.equals("\u2126")) {
			open = config.isMulti_Resistance_Ω_ON();
		} else if (meterData1_unit.equals("M\u2126")) {
			open = config.isMulti_Resistance_MΩ_ON();
		} else if (meterData1_unit.equals("K\u2126")) {
			open = config.isMulti_Resistance_KΩ_ON();
		} else if (meterData1_unit.equals("nF")) {
			open = config.isMulti_Capacitance_nf_ON();
		} else if (meterData1_unit.equals("uF")) {
			open = config.isMulti_Capacitance_uf_ON();
		} else if (meterData1_unit.equals("\u00b0F")) {
			open = config.isMulti_Temperature_F_ON();
		} else if (meterData1_unit.equals("\u00b0C")) {
			open = config.isMulti_Temperature_C_ON();
		}
		return open;
	}

	/**
	 * An unknown unit returns 0, which the alarm checks treat as no high threshold.
	 */
	private float getAlarmHigh(String meterData1_unit) {
		float value = 0;
		if (meterData1_unit.equals("V")) {
			value = config.getMulti_Voltage_V_High();
		} else if (meterData1_unit.equals("mV")) {
			value = config.getMulti_Voltage_mV_High();
		} else if (meterData1_unit.equals("uA")) {
			value = config.getMulti_Current_uA_High();
		} else if (meterData1_unit.equals("mA")) {
			value = config.getMulti_Current_mA_High();
		} else if (meterData1_unit.equals("A")) {
			value = config.getMulti_Current_A_High();
		} else if (meterData1_unit.equals("\u2126")) {
			value = config.getMulti_Resistance_Ω_High();
		} else if (meterData1_unit.equals("M\u2126")) {
			value = config.getMulti_Resistance_MΩ_High();
		} else if (meterData1_unit.equals("K\u2126")) {
			value = config.getMulti_Resistance_KΩ_High();
		} else if (meterData1_unit.equals("nF")) {
			value = config.getMulti_Capacitance_nf_High();
		} else if (meterData1_unit.equals("uF")) {
			value = config.getMulti_Capacitance_uf_High();
		} else if (meterData1_unit.equals("\u00b0F")) {
			value = config.getMulti_Temperature_F_High();
		} else if (meterData1_unit.equals("\u00b0C")) {
			value = config.getMulti_Temperature_C_High();
		}
		return value;
	}

	/**
	 * An unknown unit returns 0, which the alarm checks treat as no low threshold.
	 */
	private float getAlarmLow(String meterData1_unit) {
		float value = 0;
		if (meterData1_unit.equals("V")) {
			value = config.getMulti_Voltage_V_Low();
		} else if (meterData1_unit.equals("mV")) {
			value = config.getMulti_Voltage_mV_Low();
		} else if (meterData1_unit.equals("uA")) {
			value = config.getMulti_Current_uA_Low();
		} else if (meterData1_unit.equals("mA")) {
			value = config.getMulti_Current_mA_Low();
		} else if (meterData1_unit.equals("A")) {
			value = config.getMulti_Current_A_Low();
		} else if (meterData1_unit.equals("\u2126")) {
			value = config.getMulti_Resistance_Ω_Low();
		} else if (meterData1_unit.equals("M\u2126")) {
			value = config.getMulti_Resistance_MΩ_Low();
		} else if (meterData1_unit.equals("K\u2126")) {
			value = config.getMulti_Resistance_KΩ_Low();
		} else if (meterData1_unit.equals("nF")) {
			value = config.getMulti_Capacitance_nf_Low();
		} else if (meterData1_unit.equals("uF")) {
			value = config.getMulti_Capacitance_uf_Low();
		} else if (meterData1_unit.equals("\u00b0F")) {
			value = config.getMulti_Temperature_F_Low();
		} else if (meterData1_unit.equals("\u00b0C")) {
			value = config.getMulti_Temperature_C_Low();
		}
		return value;
	}

	protected void playLocalAudio() {
		if (playerFalg) {
			playerFalg = false;
			// A new player is made for each alarm. The completion and error listeners release it
			// and allow the next alarm.
			player = MediaPlayer.create(this, R.raw.ngmusic);
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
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
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					try {
						player.release();
						playerFalg = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false makes MediaPlayer also call the completion listener after
					// this error.
					return false;
				}
			});
		}
	}

	/**
	 * INITIALIZED marks the device connected and hides the dialog. DISCONNECTED disconnects the
	 * last device and, unless the activity is closing, connects to it again. Any other state
	 * changes nothing here.
	 */
	private void bleState(BleDeviceState state) {
		switch (state) {
		case INITIALIZED:
			multimeterView.setBlueShow(true);
			if (bleUI != null) {
				bleUI.hideBleDialog();
				bleUI.setTitleState(R.string.connected);
			}
			break;
		case DISCONNECTED:
			if (bleUI.getBleSdk().getLastBleDevice() != null) {
				bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
			}
			if (bleUI != null) {
				multimeterView.setBlueShow(false);
				if (!activityExit) {
					bleUI.connectBlueDevice(bleUI.getBleSdk().getLastBleDevice());
				}
				bleUI.setTitleState(R.string.disconnect);
			}

			break;
		case CONNECTING:
			if (bleUI != null) {
				bleUI.setTitleState(R.string.connectingDevice);
			}
			break;
		}
	}

	/**
	 * 根据蓝牙名称匹配表的协议
	 * 
	 */
	private void chikcMeter(String name) {
		// A null or empty name changes nothing.
		if (name != null && !name.equals("")) {
			ConnectBLEName = name;
			multimeterView.showBlueName(name);
			// The download button appears only for names containing one of these substrings.
			if (name.contains("15190T") || name.contains("9989") || name.contains("3440")) {
				if (downloadbtn.getVisibility() != View.VISIBLE) {
					downloadbtn.setVisibility(View.VISIBLE);
				}
			}

			boolean isMeter = false;
			float maxSimily = 0;
			MultimeterType maxMeter = MultimeterType.None;
			List<String> matchNumberToMeter = new ArrayList<>();
			// Scores each comma-separated name of every type except None against the device name
			// with StringUtil.levenshtein. Only a strictly higher score replaces the best, so on a
			// tie the earlier type wins. If no score is above 0 no type is chosen, a toast is
			// shown and the activity finishes.
			for (MultimeterType meter : MultimeterType.values()) {
				if (meter == MultimeterType.None)
					continue;
				String[] meterName = meter.getMeterName().split(",");
				getNumbers(name);
				for (String string : meterName) {
					float simli = StringUtil.levenshtein(string, name);
					if (simli > maxSimily) {
						maxSimily = simli;
						maxMeter = meter;
					}
				}

			}
			if (maxMeter != MultimeterType.None) {
				initBLeData(maxMeter);
				isMeter = true;
				log.e("匹配协议：" + maxMeter);
			}
			if (!isMeter) {
				showToast(getString(R.string.unknown_device));
				finish();
			}
		}
	}

	/**
	 * Returns the longest run of digits in the text, keeping the first on a tie. For example,
	 * "AB12C3456" gives "3456", and text with no digits gives "".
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

	/**
	 * Replaces mMeter with a parser for the matched type. Its callback drops held readings, runs
	 * the download exchange by reply type, and otherwise treats the reading as live data.
	 */
	private void initBLeData(MultimeterType type) {
		mMeter = new MultimeterUserClass(type);
		mMeter.setMultimeterDataCallback(new MultimeterDataCallback() {

			@Override
			public void onChangeMeterData(MultimeterBaseObj meterobj) {
				if (meterobj != null) {
					if (meterobj.isHold()) {
						return;
					}
					// The length reply stores the measurement count, asks for the stored
					// measurements and switches mMeter to expect them.
					if (meterobj instanceof Meter9989MeasureLenghObj) {
						measureLogSize = ((Meter9989MeasureLenghObj) meterobj).getRecordSize();
						sendBlueData(ALL_MEASURE_CONTENT_CODE);
						mMeter.setMeterLogType(MultimeterLogType.Measure);
					} else if (meterobj instanceof Meter9989MeasureObj) {
						measList.add(meterobj);
						// Saving starts as soon as the list reaches the announced count. For
						// example, with a count of 3 the third measurement starts the save.
						if (measList.size() >= measureLogSize) {
							saveMeasure(measList);
						}
					} else if (meterobj instanceof Meter9989LogInfoObj) {
						logDataIndex = ((Meter9989LogInfoObj) meterobj).getLogDataIndex();
						logtotle = logtotle + ((Meter9989LogInfoObj) meterobj).getTotleLength();
						// Only the info reply with index 1 starts the record requests. The others
						// only add to logtotle.
						if (logDataIndex == 1) {
							logInfoSize = ((Meter9989LogInfoObj) meterobj).getLogInfoSize();
							sendB0 = 01;
							sendBlueData(ALL_RECORDS_ONE_CODE);
							mMeter.setMeterLogType(MultimeterLogType.Log_Start);
						}
					} else if (meterobj instanceof Meter9989LogStartObj) {// 需要取的单条数据信息
						try {
							Thread.sleep(500);
							logInfoIndex++;
							sendB0++;
							logLength = logLength + ((Meter9989LogStartObj) meterobj).getLogLength();
							totleLength = ((Meter9989LogStartObj) meterobj).getTotleLength();
							mMeter.setMeterLogType(MultimeterLogType.Log_Value);
							dateTime = ((Meter9989LogStartObj) meterobj).getDateTime();
							mMeter.setDateTime(dateTime);
							mMeter.setFunctionType(((Meter9989LogStartObj) meterobj)
									.getFunctionType());
							sendF3 = 1;
							sendBlueData(ALL_MEASURE_F3_CODE);
						} catch (Exception e) {
						}
					} else if (meterobj instanceof Meter9989LogValueObj) {
						try {
							// For example, with totleLength 100 and 25 values per reply, pages 2,
							// 3 and 4 are requested, and the fourth reply brings currentLength to
							// 100 and ends the record.
							currentLength = currentLength
									+ ((Meter9989LogValueObj) meterobj).getValueObjs()
											.size();
							valueList.addAll(((Meter9989LogValueObj) meterobj)
									.getValueObjs());
							sendF3 = sendF3 + 1;
							if (currentLength < totleLength) {
								Thread.sleep(500);
								sendBlueData(new byte[] { (byte) 0xf3, 0x00,
										(byte) sendF3, (byte) 0xf4 });
							}

							if (currentLength >= totleLength) {
								// sendMessage posts to handlerpd, not m_Handler, so a finished
								// record does not reach stopRecord().
								sendMessage(DOWNLOAD_OK);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// Live reading. A change of channel 1 function or unit clears the chart
						// and stops recording, as with allMeter readings.
						multimeterView.loadData(meterobj);
						if (lastMulDataObj != null) {
							if (!lastMulDataObj.getMeterData1_fun().equals(
									meterobj.getMeterData1_fun())
									|| !lastMulDataObj.getMeterData1_unit().equals(
											meterobj.getMeterData1_unit())) {
								dataIndex = 0;
								Chartmap.clear();
								if(recFalg){
									stopRecord();
								}
							}
						}

						if (!recFalg) {
							showMeterData(meterobj);
						}
						lastMulDataObj = meterobj;
					}
				}
			}

		});
		// The list button shows only when the matched meter offers commands. INVISIBLE keeps its
		// space in the layout.
		if (mMeter != null && mMeter.getCmdList() != null && mMeter.getCmdList().size() > 0) {
			if (listbtn != null) {
				listbtn.setVisibility(View.VISIBLE);
			}
		} else {

			if (listbtn != null) {
				listbtn.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Posts to handlerpd, the download handler, not to m_Handler.
	 */
	protected void sendMessage(int whats) {
		Message m = new Message();
		m.what = whats;
		handlerpd.sendMessage(m);
	}

	protected void sendMessage(int whats, long delay) {
		Message m = Message.obtain();
		m.what = whats;
		handlerpd.sendMessageDelayed(m, delay);
	}

	/**
	 * Saves each measurement under one file id in the background. Progress runs from 1 to 100, for
	 * example 25, 50, 75 and 100 for four items.
	 */
	private class SaveMeasuresAsyncTask extends AsyncTask<Void, Integer, Void> {

		private long id;
		private List<MultimeterBaseObj> measList;

		public SaveMeasuresAsyncTask(long id, List<MultimeterBaseObj> measList) {
			super();
			this.id = id;
			this.measList = measList;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After saving, the meter is sent the init command and mMeter leaves the download
			// state. The list cleared here is the activity's measList object, so the next download
			// starts empty.
			bleUI.bleSendData(ALL_MEASURE_INIT_CODE);
			mMeter.setMeterLogType(MultimeterLogType.None);
			measureLogSize = 0;
			measList.clear();
			// Closes the dialog one second later.
			sendMessage(DOWNLOAD_OTHER, 1000);

		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < measList.size(); i++) {
				recordMeasureData(id, measList.get(i));
				publishProgress(100 * (i + 1) / measList.size());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			importDialog.setProgress(values[0]);
		}

	}

	/**
	 * Created on the main thread, so the 500 ms sleeps in DOWNLOAD_OK pause that thread. Any
	 * exception in it is caught and dropped.
	 */
	final Handler handlerpd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs once per downloaded record. While logInfoIndex has not passed logInfoSize, it
			// saves the collected values, and SaveLogAsyncTask then asks for the next record (after
			// the last one it sends DOWNLOAD_OK again). Once it has passed, the meter is unlocked
			// and re-initialised and every download counter is reset.
			case DOWNLOAD_OK:
				try {
					isFullData = true;
					currentLength = 0;// 清零
					totleLength = 0;// 清零
					if (logInfoIndex > logInfoSize) {
						Thread.sleep(500);
						mMeter.setMeterLogType(MultimeterLogType.None);
						sendBlueData(ALL_MEASURE_UNLOCK_CODE);

						Thread.sleep(500);
						sendBlueData(ALL_MEASURE_INIT_CODE);
						logDataIndex = 0;
						logInfoSize = 0;
						logInfoIndex = 0;
						sendB0 = 0;
						logLength = 0;
						totleLength = 0;
						currentLength = 0;
						valueList.clear();
						dateTime = "";
						sendF3 = 0;
						logtotle = 0;
						logIndex = 0;
						isFullData = false;
						if (importDialog != null) {
							if (importDialog.isShowing()) {
								importDialog.dismiss();
								// Puts the dialog back to mode 2 for the next time it opens.
								importDialog.setmode(2);
							}
						}
					} else {
						Thread.sleep(500);
						// Passes the activity's valueList itself. SaveLogAsyncTask clears it after
						// asking for the next record.
						saveLog(valueList);
					}
				} catch (Exception e) {
				}

				break;
			case DOWNLOAD_OTHER:
				if (importDialog != null) {
					if (importDialog.isShowing()) {
						importDialog.dismiss();
						importDialog.setmode(2);
					}
				}
				break;

			}

		};
	};

	/**
	 * Stores one downloaded record's values under a new file in the background. Afterwards it
	 * either asks for the next record or ends the download.
	 */
	private class SaveLogAsyncTask extends AsyncTask<Void, Integer, Void> {

		private long id;
		private List<Meter9989LogSingleValueObj> valueList;

		public SaveLogAsyncTask(long id, List<Meter9989LogSingleValueObj> valueList) {
			super();
			this.id = id;
			this.valueList = valueList;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// sendB0 was raised by the record-start reply, so after record 1 the request below
			// asks for record 2.
			if (logInfoIndex >= logInfoSize) {
				// The last record is stored, so none past it is asked for: DOWNLOAD_OK, with
				// logInfoIndex past logInfoSize, unlocks the meter and ends the download.
				logInfoIndex++;
				sendMessage(DOWNLOAD_OK);
				return;
			}
			mMeter.setMeterLogType(MultimeterLogType.Log_Start);
			sendBlueData(new byte[] { (byte) 0xb0, (byte) 0x96, (byte) sendB0,
					(byte) 0xb1 });
			// Clears the shared list, so the next record's values start empty.
			valueList.clear();

		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < valueList.size(); i++) {
				recordLogData(id, valueList.get(i));
				logIndex = logIndex + 1;
				// Progress is measured against logtotle, the sum of every info reply's total
				// length. logIndex counts the values stored so far, e.g. with logtotle = 200 and
				// logIndex = 50 it reports 100 * 50 / 200 = 25.
				publishProgress(100 * logIndex / logtotle);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			importDialog.setProgress(values[0]);
		}

	}

	/**
	 * Each downloaded record becomes its own file, of type 1.
	 */
	private void saveLog(List<Meter9989LogSingleValueObj> valueList) {
		long fileId = getFileId(1);
		new SaveLogAsyncTask(fileId, valueList).execute();
	}

	/**
	 * Saves one log value as channel 1 with no overload. A file id or project id of 0 is left
	 * unset.
	 */
	public void recordLogData(long id, Meter9989LogSingleValueObj obj) {
		if (obj != null) {
			String time = algorith.getDateTime(3);
			ImmValueBear valueBear = new ImmValueBear();
			if (id != 0) {
				valueBear.setFileId(id + "");
			}
			if (projectId != 0) {
				valueBear.setProjectId(projectId + "");
			}
			valueBear.setOL1(false);
			valueBear.setDataValue1(obj.getValue());
			valueBear.setDataValue1_show(obj.getValueString());
			valueBear.setDataUnit1(obj.getUnitString());
			valueBear.setDateTime(time);
			valueBear.save();
		}
	}

	/**
	 * All measurements of one download share a single file of type 3.
	 */
	private void saveMeasure(List<MultimeterBaseObj> measList) {
		long fileId = getFileId(3);
		new SaveMeasuresAsyncTask(fileId, measList).execute();
	}

	/**
	 * Saves both channels of a stored measurement. A file id or project id of 0 is left unset, as
	 * in recordLogData.
	 */
	private void recordMeasureData(long id, MultimeterBaseObj obj) {
		if (obj != null) {
			String time = algorith.getDateTime(3);
			ImmValueBear valueBear = new ImmValueBear();
			if (id != 0) {
				valueBear.setFileId(id + "");
			}
			if (projectId != 0) {
				valueBear.setProjectId(projectId + "");
			}
			valueBear.setDataValue1(obj.getMeterData1());
			valueBear.setDataValue2(obj.getMeterData2());
			valueBear.setDataValue1_show(obj.getMeterData1_show());
			valueBear.setDataValue2_show(obj.getMeterData2_show());

			valueBear.setDataUnit1(obj.getMeterData1_unit());
			valueBear.setDataFun1(obj.getMeterData1_fun());
			valueBear.setDataUnit2(obj.getMeterData2_unit());
			valueBear.setDataFun2(obj.getMeterData2_fun());
			valueBear.setOL1(obj.getMeterData1_OL() != Enum_OLType.None ? true : false);
			valueBear.setOL2(obj.getMeterData2_OL() != Enum_OLType.None ? true : false);
			valueBear.setDateTime(time);
			valueBear.save();
		}
	}
}
