/*
 * Shows live readings from a Bluetooth meter and lets the user record snapshots of them into a
 * list that is written to the database when the screen closes. Incoming data flows from BLE
 * notifications into imitDataHandle.AddBytes, then through onCompleteBytes to
 * imitMeterData.loadData, and finally to onMeterData, which stores the frame in imitObj and
 * renders it with setMeterData. The intent type chooses whether fileDataBean is loaded from the
 * database or created new. The first press of the record button asks for a file name, and later
 * presses append records directly. onDestroy detaches the parser callbacks, disconnects the
 * device, saves the file and its records, and posts an AddFileEvent.
 */
package com.norribex.meter.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.ble.jni.BleNotificationCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.norribex.bluetooth.BLEConnectUI2;
import com.norribex.database.DataBaseManger;
import com.norribex.database.DataBeanType;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImitDataBean;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuCreator;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuListView;
import com.norribex.imit.CustomAlertDialog;
import com.norribex.imit.IMitType;
import com.norribex.imit.ImitDataAnalyze_SDCard;
import com.norribex.imit.ImitDataApater;
import com.norribex.imit.ImitDataHandle;
import com.norribex.imit.ImitMeterData;
import com.norribex.imit.ImitProtocol6650;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.obj.AddFileEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for the meter screen; it also handles its own record-button clicks.
 */
public class MeterIMitActivity extends BaseActivity implements View.OnClickListener {

    private TextView firstData, secondData;
    private TextView firstUnit, secondUnit;
    private TextView blueName;
    private TextView blueStatus;
    private ImageView flashView;
    /**
     * Screen width in pixels, read in initView; the swipe delete button takes a fifth of it, or
     * 72dp when it is 0.
     */
    private int screenWidth;

    private TextView titleView;

    private ImageView main_bluetooth_img;
    private TextView rcdValue1, rcdValue2, rcdValue3, rcdValue4, rcdValue5, rcdValue6;
    private TextView layout1_tv5, layout1_tv6, layout2_tv5, layout2_tv6, layout4_tv5, layout4_tv6;
    private LinearLayout function_view;
    private RelativeLayout function1, function2, function3, function4, function5, function6;
    private LinearLayout layout1, layout2, layout3, layout4;

    /**
     * Created in initView, so initView must run before initBle and before any BLE callback uses
     * it.
     */
    private BLEConnectUI2 bleUI;

    private ImitDataHandle imitDataHandle;
    private ImitMeterData imitMeterData;
    /**
     * Last parsed meter frame, null until the first frame arrives; recording and
     * bluetoothConnected read it.
     */
    private ImitProtocol6650 imitObj;

    //***********************数据列表相关******************************
    private DataBaseManger dbManager;
    private FileDataBean fileDataBean;
    private SwipeMenuListView mListView;
    private ImitDataApater adapter;
    /**
     * Prefix for record names, giving S_1, S_2 and so on from data_size.
     */
    private String DATA_NAME_BEGIN = "S_";
    private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * -1 means no file id was passed.
     */
    private long fileId = -1;
    private Button main_recordBtn;
    /**
     * Mirrors the last known connection state; written in initBle, bleState and onResume.
     */
    private boolean bluetoothflag = false;
    private String deviceName = "";

    /**
     * Function name of the previous frame; a change resets the SD-card analysis data in
     * setMeterData.
     */
    private String oldFunction = "";
    /**
     * Last seen F6 sub-function codes; because they start at 0, a first frame with sub-function 0
     * does not count as a change.
     */
    private int oldInFunc = 0, oldInFuncF2 = 0, oldInFuncF3 = 0, oldInFuncF4 = 0;
    private boolean subFunChangeF4 = false;
    private boolean subFunChangeF3 = false;
    private boolean subFunChangeF2 = false;
    private boolean subFunChangeF1 = false;

    /**
     * Backs the list adapter by reference; deletions and additions edit it directly, and onDestroy
     * saves it.
     */
    private ArrayList<ImitDataBean> imitDataBeans = new ArrayList<ImitDataBean>();
    /**
     * Number of records added so far, used for names and to decide whether to ask for a file name.
     * Deleting a row does not lower it: after S_1 and S_2, deleting S_2 and recording again gives
     * S_3.
     */
    private int data_size = 0;
    /**
     * Updated on every edit in the name dialog; stays null if the user never types.
     */
    private String typedFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imit_layout);
        //*********************相关记录********************************//
        initDataBase();
        // initView creates bleUI and the adapter, so it must come before initListener and initBle.
        initView();
        initListener();

        initBle();
        // The intent type selects one of three ways to obtain fileDataBean; with any other type,
        // or none, it stays null.
        if (getIntent() != null && getIntent().getType() != null) {
            if (getIntent().getType().equals("FileHistory")) {
                // A history file is loaded only when a real id is passed; a missing extra leaves
                // fileDataBean null.
                fileId = getIntent().getLongExtra("fileId", -1);
                if (fileId != -1) {
                    fileDataBean = dbManager.getFileDataBean(fileId);
                }
            } else if (getIntent().getType().equals("newImit")) {
                deviceName = getIntent().getStringExtra("MeterName");
                fileDataBean = new FileDataBean();
                String create = sdfTime.format(new Date());
                fileDataBean.setCreateTime(create);
                fileDataBean.setDataType(DataBeanType.IMIT);
            } else if (getIntent().getType().equals("ProjectNewFile")) {
                fileDataBean = new FileDataBean();
                // The project id is stored as a string, so a missing extra becomes "-1".
                fileDataBean.setProjectId("" + getIntent().getLongExtra("projectId", -1));
                String create = sdfTime.format(new Date());
                fileDataBean.setCreateTime(create);
                fileDataBean.setDataType(DataBeanType.IMIT);
            }
        }
    }

    private void initBle() {
        // A connection made before this screen opened is already counted as live.
        if (bleUI.isConnect())
            bluetoothflag = true;
        imitDataHandle = ImitDataHandle.getInstance();
        imitMeterData = ImitMeterData.getInstance();
        // Receives complete frames assembled from raw BLE chunks and hands them to the parser;
        // empty or null frames are dropped.
        imitDataHandle.setOnBluetoothDataCallback(new ImitDataHandle.ImitDataCallback() {
            @Override
            public void onCompleteBytes(final byte[] datas) {
                if (datas != null && datas.length > 0) {
                    imitMeterData.loadData(MeterIMitActivity.this, datas);
                }
            }
        });
        imitMeterData.setOnDataCallback(new ImitMeterData.ImitDataObjCallback() {
            @Override
            public void onMeterData(final ImitProtocol6650 dataObj) {
                // Stored before rendering so that a record taken later captures the frame
                // currently shown.
                imitObj = dataObj;
                setMeterData(dataObj);
            }
        });
        bleUI.setOnBleUICallback(new BLEConnectUI2.OnBleUICallback() {

            @Override
            public void onBlueConn(boolean conn) {

            }

            @Override
            public void onBluesDissView(boolean bo) {
                // When the connect dialog closes with true, the chosen device is checked first and
                // the notification listeners are attached only afterwards.
                if (bo) {
                    chikcMeter(bleUI.getSelectBleName());
                    LoadBleCallback();
                }
            }
        });
    }

    /*
     * 判断导入的设备是否为指定设备---- the meter added must be one of IMitType,else it
     * maybe unknow metertype and we regard it an unknown device
     */
    private void chikcMeter(String name) {
        // A missing or empty name skips the check, so the screen stays open.
        if (name == null || "".equals(name)) {
            return;
        }
        boolean isMeter = false;
        for (IMitType meter : IMitType.values()) {
            if (meter != IMitType.None) {
                // Each type lists its names separated by commas; a device matches if its name
                // contains any one of them as a substring.
                String[] meterName = meter.getMeterName().split(",");
                for (String string : meterName) {
                    if (name.contains(string)) {
                        isMeter = true;
                        break;
                    }
                }
                // Leaves the outer loop as soon as any type matches.
                if (isMeter)
                    break;
            }
        }
        if (!isMeter) {
            showToast(getString(R.string.unknown_device));
            // An unrecognised device closes this screen after the toast.
            this.finish();
        }
    }

    protected void showToast(String message) {
        Toast toast = Toast.makeText(MeterIMitActivity.this, message, Toast.LENGTH_LONG);
        // Shown 600 pixels above the bottom edge, which keeps it clear of the bottom of the
        // screen.
        toast.setGravity(Gravity.BOTTOM, 0, 600);
        toast.show();
    }

    /*
     * 从字符串中提取最长的一段数字 ---- A7L2 015 METERS
     */
    private String getNumbers(String content) {
        // Keeps the longest run of digits, and on a tie the first one: for "A7L2 015 METERS" the
        // runs are 7, 2 and 015, so the result is "015". Text with no digits returns "".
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

    protected void setMeterData(ImitProtocol6650 dataObj) {

        // Function code 0x36 is F6, the RCD function, which swaps the value area for the RCD
        // table.
        if (dataObj.getiFunction() == 0x36) {
            rcdViewShow(dataObj);
        } else {
            rcdViewHide();
        }

        // 哪个功能被选中
        switch (dataObj.getiFunction()) {
            case 0x31:// F1
                function2.setBackgroundResource(R.drawable.function_select);
                function1.setBackgroundResource(R.drawable.function_selected);
                function3.setBackgroundResource(R.drawable.function_select);
                function4.setBackgroundResource(R.drawable.function_select);
                function5.setBackgroundResource(R.drawable.function_select);
                function6.setBackgroundResource(R.drawable.function_select);
                break;
            case 0x32:// F2
                function2.setBackgroundResource(R.drawable.function_selected);
                function1.setBackgroundResource(R.drawable.function_select);
                function3.setBackgroundResource(R.drawable.function_select);
                function4.setBackgroundResource(R.drawable.function_select);
                function5.setBackgroundResource(R.drawable.function_select);
                function6.setBackgroundResource(R.drawable.function_select);
                break;
            case 0x33:// F3
                function2.setBackgroundResource(R.drawable.function_select);
                function1.setBackgroundResource(R.drawable.function_select);
                function3.setBackgroundResource(R.drawable.function_selected);
                function4.setBackgroundResource(R.drawable.function_select);
                function5.setBackgroundResource(R.drawable.function_select);
                function6.setBackgroundResource(R.drawable.function_select);
                break;
            case 0x34:// F4
                function2.setBackgroundResource(R.drawable.function_select);
                function1.setBackgroundResource(R.drawable.function_select);
                function3.setBackgroundResource(R.drawable.function_select);
                function4.setBackgroundResource(R.drawable.function_selected);
                function5.setBackgroundResource(R.drawable.function_select);
                function6.setBackgroundResource(R.drawable.function_select);
                break;
            case 0x35:// F5
                function2.setBackgroundResource(R.drawable.function_select);
                function1.setBackgroundResource(R.drawable.function_select);
                function3.setBackgroundResource(R.drawable.function_select);
                function4.setBackgroundResource(R.drawable.function_select);
                function5.setBackgroundResource(R.drawable.function_selected);
                function6.setBackgroundResource(R.drawable.function_select);
                break;
            case 0x36:// F6
                function2.setBackgroundResource(R.drawable.function_select);
                function1.setBackgroundResource(R.drawable.function_select);
                function3.setBackgroundResource(R.drawable.function_select);
                function4.setBackgroundResource(R.drawable.function_select);
                function5.setBackgroundResource(R.drawable.function_select);
                function6.setBackgroundResource(R.drawable.function_selected);
                // For each RCD cell, a value held by the SD-card analyser takes precedence; an
                // empty string means it has none, and the frame's own RCD string is shown instead.
                if (ImitDataAnalyze_SDCard.data1.equals("")) {
                    rcdValue1.setText(dataObj.getStrRCD1());
                } else {
                    rcdValue1.setText(ImitDataAnalyze_SDCard.data1);
                }
                if (ImitDataAnalyze_SDCard.data2.equals("")) {
                    rcdValue2.setText(dataObj.getStrRCD2());
                } else {
                    rcdValue2.setText(ImitDataAnalyze_SDCard.data2);
                }
                if (ImitDataAnalyze_SDCard.data3.equals("")) {
                    rcdValue3.setText(dataObj.getStrRCD3());
                } else {
                    rcdValue3.setText(ImitDataAnalyze_SDCard.data3);
                }
                if (ImitDataAnalyze_SDCard.data4.equals("")) {
                    rcdValue4.setText(dataObj.getStrRCD4());
                } else {
                    rcdValue4.setText(ImitDataAnalyze_SDCard.data4);
                }
                if (ImitDataAnalyze_SDCard.data5.equals("")) {
                    rcdValue5.setText(dataObj.getStrRCD5());
                } else {
                    rcdValue5.setText(ImitDataAnalyze_SDCard.data5);
                }
                if (ImitDataAnalyze_SDCard.data6.equals("")) {
                    rcdValue6.setText(dataObj.getStrRCD6());
                } else {
                    rcdValue6.setText(ImitDataAnalyze_SDCard.data6);
                }
        }

        // 显示仪表显示的数据
        firstData.setText(dataObj.getStrValue1());
        firstUnit.setText(dataObj.getStrUnit1());
        secondData.setText(dataObj.getStrValue2());
        secondUnit.setText(dataObj.getStrUnit2());
        // A test frame clears the analyser data, so the RCD cells fall back to the frame's values.
        if (dataObj.isTest()) {
            ImitDataAnalyze_SDCard.initData();
        }
        // oldFunction starts as "", so the first frame with a non-empty function name also resets
        // the data.
        // A null name (unknown function code) counts as "", so oldFunction never becomes null.
        String function = dataObj.getStrfunction() == null ? "" : dataObj.getStrfunction();
        if (!oldFunction.equals(function)) {
            oldFunction = function;
            ImitDataAnalyze_SDCard.initData();
        }

        // 报警标志：显示或隐藏报警图标
        if (dataObj.isbAlarmFlag()) {
            flashView.setVisibility(View.VISIBLE);
        } else {
            flashView.setVisibility(View.INVISIBLE);
        }

        /* 当F6 RCD 运作时，子功能改变则重置解析数据 */
        if (dataObj.getiFunction() == 0x36) {

            // F6通道1的子功能改变-------->
            if (dataObj.getiSubFunc() != -1) {
                // Example: oldInFunc is 0 and a frame brings 1, so the flag is set, 1 is stored
                // and the data is reset; a following frame with 1 clears the flag without another
                // reset.
                if (oldInFunc != dataObj.getiSubFunc()) {
                    subFunChangeF1 = true;
                    oldInFunc = dataObj.getiSubFunc();
                    ImitDataAnalyze_SDCard.initData();
                } else {
                    subFunChangeF1 = false;
                }
            }
            // F6通道2的子功能改变-------->
            if (dataObj.getiSubFuncF2() != -1) {
                if (oldInFuncF2 != dataObj.getiSubFuncF2()) {
                    subFunChangeF2 = true;
                    oldInFuncF2 = dataObj.getiSubFuncF2();
                    ImitDataAnalyze_SDCard.initData();
                } else {
                    subFunChangeF2 = false;
                }
            }
        }
    }

    private void rcdViewShow(ImitProtocol6650 dataObj) {

        // Sub-function 0 shows the four-row RCD table and hides the first value; any other
        // sub-function shows the first value instead.
        if (dataObj.getiSubFunc() == 0) {// RCD_D
            firstData.setVisibility(View.INVISIBLE);
            firstUnit.setVisibility(View.INVISIBLE);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.VISIBLE);

            // The fifth and sixth columns appear only for the ratings "10mA", "30mA" and "100mA";
            // any other string, such as "300mA", hides them.
            if (dataObj.getStrF2Value().equals("30mA") ||dataObj.getStrF2Value().equals("100mA") || dataObj.getStrF2Value().equals("10mA") ) {
                layout1_tv5.setVisibility(View.VISIBLE);
                layout1_tv6.setVisibility(View.VISIBLE);
                layout2_tv5.setVisibility(View.VISIBLE);
                layout2_tv6.setVisibility(View.VISIBLE);
                layout4_tv5.setVisibility(View.VISIBLE);
                layout4_tv6.setVisibility(View.VISIBLE);
            } else {
                layout1_tv5.setVisibility(View.INVISIBLE);
                layout1_tv6.setVisibility(View.INVISIBLE);
                layout2_tv5.setVisibility(View.INVISIBLE);
                layout2_tv6.setVisibility(View.INVISIBLE);
                layout4_tv5.setVisibility(View.INVISIBLE);
                layout4_tv6.setVisibility(View.INVISIBLE);
            }
        } else {
            firstData.setVisibility(View.VISIBLE);
            firstUnit.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.INVISIBLE);
            layout2.setVisibility(View.INVISIBLE);
            layout3.setVisibility(View.INVISIBLE);
            layout4.setVisibility(View.INVISIBLE);
        }
        // The second value is never shown while F6 is active.
        secondData.setVisibility(View.INVISIBLE);
        secondUnit.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses rcdViewShow for every function other than F6: both values are visible and the RCD
     * table is hidden.
     */
    private void rcdViewHide() {
        firstData.setVisibility(View.VISIBLE);
        firstUnit.setVisibility(View.VISIBLE);
        secondData.setVisibility(View.VISIBLE);
        secondUnit.setVisibility(View.VISIBLE);
        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        layout3.setVisibility(View.INVISIBLE);
        layout4.setVisibility(View.INVISIBLE);
    }

    protected void LoadBleCallback() {
        // Called from onResume and whenever the connect dialog closes, so both listeners are set
        // again each time.
        bleUI.getBleSdk().setListener_Notification(new BleNotificationCallback() {

            @Override
            public void onEvent(BleDevice device, byte[] data) {
                // Raw notification chunks are collected by the handler until it reports a complete
                // frame through onCompleteBytes.
                if (imitDataHandle != null) {
                    imitDataHandle.AddBytes(data);
                }
            }
        });
        bleUI.getBleSdk().setListenerDeviceState(new DeviceStateCallback() {
            @Override
            public void onEvent(BleDevice device, BleDeviceState deviceState) {
                bleState(deviceState);
            }
        });
    }

    private void bleState(BleDeviceState deviceState) {
        switch (deviceState) {
            // INITIALIZED marks a ready connection: the status text is hidden, the icon is shown
            // and the dialog is closed.
            case INITIALIZED:
                bluetoothflag = true;
                blueStatus.setVisibility(View.INVISIBLE);
                main_bluetooth_img.setVisibility(View.VISIBLE);
                // The name comes from the last device the SDK used; the label is filled in but
                // kept invisible.
                deviceName = bleUI.getBleSdk().getLastBleDevice().getName_native();
                blueName.setText(deviceName);
                blueName.setVisibility(View.INVISIBLE);
                if (bleUI != null) {
                    bleUI.hideBleDialog();
                    bleUI.setTitleState(R.string.connected);
                }
                break;
            case DISCONNECTED:
                bluetoothflag = false;
                bluetoothDisconnected();
                // The stale device is disconnected explicitly before the connect dialog is offered
                // again.
                if (bleUI.getBleSdk().getLastBleDevice() != null) {
                    bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
                }
                if (bleUI != null) {
                    showBlueDialog();
                    bleUI.setTitleState(R.string.disconnect);
                }
                break;
            case CONNECTING:
                // Only the dialog title changes while connecting; the views keep their current
                // state.
                if (bleUI != null)
                    bleUI.setTitleState(R.string.connectingDevice);
                break;
        }
    }

    private void initListener() {
        main_recordBtn.setOnClickListener(this);
    }

    private void showBlueDialog() {
        // The dialog is shown only while disconnected and while the activity is not finishing, so
        // it never opens over a closing screen.
        if (bleUI != null && !bleUI.isConnect() && !MeterIMitActivity.this.isFinishing()) {
            bleUI.ShowBleDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection may have changed while the screen was paused, so the views are brought
        // back in line with its current state.
        if (!bleUI.isConnect()) {
            bluetoothflag = false;
            bluetoothDisconnected();
            if (bleUI != null) {
                showBlueDialog();
            }
        } else {
            bluetoothflag = true;
            bluetoothConnected();
        }
        LoadBleCallback();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.imit);

        // The width is read once here, before the swipe menu creator that uses it.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        bleUI = new BLEConnectUI2(this);
        firstData = (TextView) findViewById(R.id.main_recive_firstdata_tv);
        secondData = (TextView) findViewById(R.id.main_recive_seconddata_tv);
        firstUnit = (TextView) findViewById(R.id.main_firstunit_tv);
        secondUnit = (TextView) findViewById(R.id.main_secondunit_tv);
        flashView = (ImageView) findViewById(R.id.main_alarm_img);
        blueName = (TextView) findViewById(R.id.main_bluetooth_name);
        main_recordBtn = (Button) findViewById(R.id.main_recordBtn);
        blueStatus = (TextView) findViewById(R.id.imit_blue_status);
        main_bluetooth_img = (ImageView) findViewById(R.id.main_bluetooth_img);
        function_view = (LinearLayout) findViewById(R.id.imit_center_function_view);

        function1 = (RelativeLayout) findViewById(R.id.function1);
        function2 = (RelativeLayout) findViewById(R.id.function2);
        function3 = (RelativeLayout) findViewById(R.id.function3);
        function4 = (RelativeLayout) findViewById(R.id.function4);
        function5 = (RelativeLayout) findViewById(R.id.function5);
        function6 = (RelativeLayout) findViewById(R.id.function6);

        layout1_tv5 = (TextView) findViewById(R.id.rcd_lay1_tx5);
        layout1_tv6 = (TextView) findViewById(R.id.rcd_lay1_tx6);
        layout2_tv5 = (TextView) findViewById(R.id.rcd_lay2_tx5);
        layout2_tv6 = (TextView) findViewById(R.id.rcd_lay2_tx6);

        layout4_tv5 = (TextView) findViewById(R.id.rcd_lay4_tx5);
        layout4_tv6 = (TextView) findViewById(R.id.rcd_lay4_tx6);

        rcdValue1 = (TextView) findViewById(R.id.rcdvalue_tv1);
        rcdValue2 = (TextView) findViewById(R.id.rcdvalue_tv2);
        rcdValue3 = (TextView) findViewById(R.id.rcdvalue_tv3);
        rcdValue4 = (TextView) findViewById(R.id.rcdvalue_tv4);
        rcdValue5 = (TextView) findViewById(R.id.rcdvalue_tv5);
        rcdValue6 = (TextView) findViewById(R.id.rcdvalue_tv6);

        layout1 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout1);
        layout2 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout2);
        layout3 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout3);
        layout4 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout4);

        mListView = (SwipeMenuListView) findViewById(R.id.imitListView);
        // The adapter holds the same list instance, so changes to imitDataBeans show after
        // notifyDataSetChanged.
        adapter = new ImitDataApater(MeterIMitActivity.this, imitDataBeans);
        mListView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(MeterIMitActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3F, 0x25)));
                // set item width
                if (screenWidth != 0) {
                    // For example, a 1080-pixel-wide screen gives a 216-pixel delete button.
                    deleteItem.setWidth(screenWidth / 5);
                } else {
                    deleteItem.setWidth(dp2px(72));
                }

                // set a title
                deleteItem.setTitle(R.string.delete);
                // set title size
                deleteItem.setTitleSize(18);
                // set title color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only menu item, delete. Removal affects only the in-memory
                    // list; data_size and the database are not touched.
                    case 0:
                        // delete
                        imitDataBeans.remove(position);
                        adapter.notifyDataSetChanged();
                        mListView.closeMenu();
                        break;
                }
                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    protected void bluetoothDisconnected() {
        // While disconnected, all readings and the RCD table are hidden behind the status text.
        blueStatus.setVisibility(View.VISIBLE);
        firstData.setVisibility(View.INVISIBLE);
        firstUnit.setVisibility(View.INVISIBLE);
        secondData.setVisibility(View.INVISIBLE);
        secondUnit.setVisibility(View.INVISIBLE);

        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        layout3.setVisibility(View.INVISIBLE);
        layout4.setVisibility(View.INVISIBLE);
    }

    public void bluetoothConnected() {
        blueStatus.setVisibility(View.INVISIBLE);
        main_bluetooth_img.setVisibility(View.VISIBLE);
        // Before the first frame arrives nothing is re-laid out; afterwards the last frame decides
        // between the RCD table and the plain values.
        if (imitObj != null) {
            if (imitObj.getiFunction() == 0x36) {
                rcdViewShow(imitObj);
            } else {
                rcdViewHide();
            }
        }
    }

    private void initDataBase() {
        dbManager = DataBaseManger.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_recordBtn:
                // Without a connection, the button offers the connect dialog instead of recording.
                if (bleUI != null && !bleUI.isConnect()) {
                    showBlueDialog();
                } else {
                    // No record yet means no file name yet, so the first press asks for one.
                    if (data_size == 0) {
                        showRecordName();
                    } else {
                        addSimpleData();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void addSimpleData() {
        // Without a parsed frame, nothing is recorded and data_size stays the same.
        if (imitObj != null) {
            ImitDataBean databean = new ImitDataBean();
            // Incremented before naming, so the first record is S_1.
            data_size++;
            if (imitObj.getStrfunction() != null)
                databean.setFunction(imitObj.getStrfunction());

            databean.setData_Name(DATA_NAME_BEGIN + data_size);
            databean.setDateTime(now());
            if (imitObj.getStrparameters() != null)
                databean.setParameters(imitObj.getStrparameters());
            if (imitObj.getStrresults() != null)
                databean.setResult(imitObj.getStrresults());
            imitDataBeans.add(databean);
            adapter.notifyDataSetChanged();
            // Scrolls to the end so the newest record is visible.
            mListView.setSelection(adapter.getCount());
        }
    }

    //*********************相关记录********************************//
    private void showRecordName() {
        // The dialog cannot be dismissed by back or outside touch. Save stores the typed name,
        // which is null if nothing was typed, and adds the first record, raising data_size to 1 so
        // later presses skip the dialog. Cancel does nothing, so the next press asks again.
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(MeterIMitActivity.this).builder().setMsgColor(getResources().getColor(R.color.white))
                .setEditTextColor(getResources().getColor(R.color.white)).setCancelable(false).setMsgSize(16).setEditText("").setTitle(getResources().getString(R.string.imit_alert_title))
                .setBackground(getResources().getDrawable(R.drawable.toast_alert_bg)).setCancelable(false).setPositiveButton(getResources().getString(R.string.imit_alert_save), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileDataBean.setFileName(typedFileName);
                        addSimpleData();
                    }
                }).setNegativeButton(getResources().getString(R.string.imit_alert_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                }).addEditTextWatcher(new TextWatcher() {
                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        // Captures the text after every edit, since the save handler reads this
                        // field rather than the edit box.
                        typedFileName = s.toString();
                    }
                });
        customAlertDialog.show();
    }

    public String now() {
        // Uses the same pattern as sdfTime, with a new formatter on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(Calendar.getInstance().getTime());
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels; for example, 72dp at density 2.0 gives
        // 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide parsers must not keep this screen and its views alive.
        imitDataHandle.setOnBluetoothDataCallback(null);
        imitMeterData.setOnDataCallback(null);
        if (bleUI != null && bleUI.getBleSdk() != null) {
            bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());// 退出时断开设备
            bleUI.dimissBleDialog();
        }
        // Data is saved only when the list has rows. The file is saved first so that saveImitData
        // can read its id.
        if (adapter != null && adapter.getCount() > 0) {
            fileDataBean.save();
            saveImitData();
            // Other screens that listen on the EventBus are told to reload their file lists.
            EventBus.getDefault().post(new AddFileEvent("updateFiles"));
        }
    }

    private void saveImitData() {
        if (imitDataBeans != null && imitDataBeans.size() > 0) {
            for (ImitDataBean bean : imitDataBeans) {
                // Every record is linked to the saved file through its id, stored as a string.
                bean.setFileId(fileDataBean.getId() + "");
            }
            dbManager.saveImitDataBeans(imitDataBeans);
        }
    }
}
