/*
 * Runs the screen where images are marked up with shapes and with values from a Bluetooth laser
 * meter, each image being one page. Every page is a map in listItems holding its own
 * DrawImageView, a thumbnail and an image path, and a database bean at the same index in
 * ildmDataBeans. Meter bytes flow from the BLE notification callback through IldmDataHandle and
 * IldmMeterData into setMeterData, which adds value buttons to a horizontal strip; a button can be
 * dragged onto the image. Switching pages stores the strip as text in the outgoing view's tag, and
 * onDestroy writes every page to the database through saveMeasureData or updateMeasureData.
 */
package com.norribex.meter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.ble.jni.BleNotificationCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.norribex.bluetooth.BLEConnectUI2;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawAngleObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawAreaObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawImageView;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawLineObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawVolumeObject;
import com.norribex.database.DataBaseManger;
import com.norribex.database.DataBeanType;
import com.norribex.database.FileDataBean;
import com.norribex.database.IldmDataBean;
import com.norribex.ildm.GetCorrectRecData;
import com.norribex.ildm.ILdmType;
import com.norribex.ildm.IldmDataHandle;
import com.norribex.ildm.IldmDataObj;
import com.norribex.ildm.IldmMeterData;
import com.norribex.ildm.IldmObjToString;
import com.norribex.ildm.ui.ActionSheetDialog;
import com.norribex.ildm.ui.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.ildm.ui.DrawobjDialog;
import com.norribex.ildm.ui.LeftMenuListAdapter;
import com.norribex.ildm.ui.LeftSlidingMenu;
import com.norribex.meter.tools.AppConfig;
import com.norribex.meter.tools.BitmapUtil;
import com.norribex.meter.tools.ShareUtil;
import com.norribex.permission.PermissionUtil;
import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.obj.AddFileEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeterILDMActivity extends BaseActivity implements View.OnClickListener {
	private String tag = this.getClass().getSimpleName();
	private DataBaseManger dbManager;
	private LeftSlidingMenu leftMenu;
	private RelativeLayout menu_rl, blue_rl, full_rl, share_rl, bottom_rl,
			showdata_rl;
	private LinearLayout top_rl, showdata_left_ll, showdata_right_ll,
			showdata_content_ll;
	private ImageView exitfull_iv, center_iv, marked_iv, meter_iv, blue_iv;
	private View ildm_top_line;
	private Button meter_btn0, top_cover, bottom_cover;
	private RelativeLayout meter_ll, mark_ll, undo_ll, redo_ll, delete_ll,
			bookmark_ll, ildm_main_rl;
	private GridView gridView;
	private RelativeLayout.LayoutParams mDrawViewparams;
	private SimpleAdapter simpleAdapter;
	private int screenWidth, screenHeight;
	private HorizontalScrollView dataScrollView, toolScrollView;
	private Dialog notedialog;
	private EditText diglog_edittext;
	private TextView diglog_textview;
	private LeftMenuListAdapter leftAdapter;
	private List<Map<String, Object>> listItems;
	/**
	 * Kept in step with listItems: entry i is the database bean for page i, so any page that is
	 * added or removed must change both lists at the same index.
	 */
	private List<IldmDataBean> ildmDataBeans = new ArrayList<>();
	private Button diglog_close;
	/**
	 * sourcePicked is set once a camera or gallery choice is made, so moveLastNullData keeps the
	 * new page. changeIndex tells the save methods to read each page's values from its view tag
	 * rather than from the live strip.
	 */
	private boolean sourcePicked, changeIndex;
	private ShareUtil shareUtil;
	private BLEConnectUI2 bleUI;
	private boolean isshow = false;
	private ActionSheetDialog actionSheetDialog;
	private String saveimagepath = "";
	private boolean haschange = false;
	/**
	 * readmode is true for files opened from history; it makes onDestroy update existing rows and
	 * stops onResume from popping up the Bluetooth picker.
	 */
	private boolean readmode = false, disconnected = true, isOpen = false;
	private float screenWidthInch, screenHeightInch;
	private boolean beFull;
	private String IMAGE = "IMAGE", DRAWVIEW = "DRAWVIEW",
			IMAGEPATH = "IMAGEPATH", IMAGETYPE = "IMAGETYPE";
	private DrawImageView mDrawView = null;
	private int MAXLEFTSIZE = 1000;
	private Integer[] editimages = { R.drawable.editimage_linemode,
			R.drawable.editimage_line, R.drawable.editimage_angle,
			R.drawable.editimage_area, R.drawable.editimage_volume };
	private int dpi;
	private int textSize = 0;
	private int defaultSize = 9;
	private Bitmap showbmp;
	/**
	 * The listItems entry for the page on show; onActivityResult writes the picked image, its path
	 * and thumbnail into it.
	 */
	private Map<String, Object> viewmap = new HashMap<>();
	/**
	 * Counts value buttons created so far; each new button takes the next number as its tag.
	 */
	private int databuttonID = 0;
	private int lastX, lastY;
	private boolean buttonchick = false;
	private Point downPoint = new Point();
	private boolean prossview = true;
	private DrawobjDialog drawObjDialog;
	private boolean updata = false;
	/**
	 * Screen Y positions measured after layout and used by setMagnifierPoint to place the
	 * magnifier below the value strip.
	 */
	private int topToolHeight, mDrawViewHight;
	private List<String> iLDM_BluetoothData;
	private boolean bluetoothflag = false;
	private IldmMeterData ildmMeterData;
	private IldmDataHandle ildmDataHandle;
	/**
	 * Index into the received meter data list from which the next setMeterData call starts adding
	 * buttons, so earlier values are not added twice.
	 */
	private int ildm150lastDatacount = 0;
	/**
	 * True for files opened from history; setMeterData then appends new values without clearing
	 * the strip first.
	 */
	private boolean isupdata = false;
	private SimpleDateFormat sdfTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private long fileId = -1;
	private FileDataBean fileDataBean;
	/**
	 * Static folder under the app name where camera photos are stored, set on every onCreate.
	 */
	public static String SAVE_ILDM_PATH = "";
	private String deviceName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls run in a fixed order: initOther measures the screen that initView uses
		// for the grid width, initLeftMenu creates the menu that initDataBean attaches its adapter
		// to, and initView creates the views that initListener wires up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ildm_main_layout);
		SAVE_ILDM_PATH = AppConfig.getAppName(this) + "/" + "iLDM";
		initDataBase();
		initOther();
		initView();
		initLeftMenu();
		initListener();
		initDataBean();
		initShare();
		initBle();
		// The intent type picks the mode: FileHistory reloads a saved file by id, newIldm starts a
		// file for a named meter, and ProjectNewFile starts a file tied to a project id; any other
		// type leaves fileDataBean null.
		if (getIntent() != null && getIntent().getType() != null) {
			if (getIntent().getType().equals("FileHistory")) {
				readmode = true;
				fileId = getIntent().getLongExtra("fileId", -1);
				// An id of -1 means no file id was passed, so nothing is loaded and the empty
				// first page below is created instead.
				if (fileId != -1) {
					fileDataBean = dbManager.getFileDataBean(fileId);
					leftMenu.setTitle(fileDataBean.getFileName());
					isupdata = true;
					readDatas();
				}
			} else if (getIntent().getType().equals("newIldm")) {
				deviceName = getIntent().getStringExtra("MeterName");
				if (deviceName == null) {
					deviceName = "deviceName";
				}
				readmode = false;
				fileDataBean = new FileDataBean();
				String create = sdfTime.format(new Date());
				// The default file name is "File+" and the creation time, for example
				// "File+2000-01-01 12:00:00".
				fileDataBean.setFileName("File+" + create);
				leftMenu.setTitle("File+" + create);
				fileDataBean.setCreateTime(create);
				fileDataBean.setDataType(DataBeanType.ILDM);
				showInitView();
			} else if (getIntent().getType().equals("ProjectNewFile")) {
				readmode = false;
				fileDataBean = new FileDataBean();
				fileDataBean.setProjectId(getIntent().getLongExtra("projectId",
						-1) + "");
				String create = sdfTime.format(new Date());
				fileDataBean.setFileName("File+" + create);
				leftMenu.setTitle("File+" + create);
				fileDataBean.setCreateTime(create);
				fileDataBean.setDataType(DataBeanType.ILDM);
			}
		}

		// Only when nothing was loaded does the view built in initView become page 0; after
		// readDatas the list already holds the stored pages.
		if (listItems.size() <= 0) {
			viewmap = new HashMap<>();
			viewmap.put(IMAGE, null);
			viewmap.put(DRAWVIEW, mDrawView);
			viewmap.put(IMAGEPATH, null);
			listItems.add(viewmap);
			// Page 0 gets its bean too, so ildmDataBeans stays in step with listItems.
			IldmDataBean databean = new IldmDataBean();
			if (fileDataBean != null) {
				databean.setFileId(fileDataBean.getId() + "");
			}
			ildmDataBeans.add(databean);
		}
	}

	private void initShare() {
		shareUtil = ShareUtil.getInstance();
	}

	/**
	 * Collapses the value strip to its left handle; showDataLinear does the reverse, and the two
	 * handles' clicks call one another's method.
	 */
	public void hideDataLinear() {
		showdata_right_ll.setVisibility(View.INVISIBLE);
		dataScrollView.setVisibility(View.INVISIBLE);
		showdata_left_ll.setVisibility(View.VISIBLE);
	}

	public void showDataLinear() {
		showdata_right_ll.setVisibility(View.VISIBLE);
		dataScrollView.setVisibility(View.VISIBLE);
		showdata_left_ll.setVisibility(View.GONE);
	}

	/**
	 * Empty-page state: the drawing view is hidden and the central picture button that opens the
	 * image chooser is shown, with cover buttons above and below.
	 */
	private void showInitView() {
		mDrawView.setVisibility(View.GONE);
		center_iv.setVisibility(View.VISIBLE);
		top_cover.setVisibility(View.VISIBLE);
		bottom_cover.setVisibility(View.VISIBLE);
	}

	/**
	 * Opposite of showInitView, used once a page has an image: shows the drawing view, the meter
	 * icon and the value strip.
	 */
	private void hideInitView() {
		meter_iv.setVisibility(View.VISIBLE);
		showdata_rl.setVisibility(View.VISIBLE);
		center_iv.setVisibility(View.GONE);
		mDrawView.setVisibility(View.VISIBLE);
		top_cover.setVisibility(View.GONE);
		bottom_cover.setVisibility(View.GONE);
	}

	/**
	 * Handles a tap on tool-grid item at position, in the same order as editimages: 0 sets line
	 * mode 0, and 1 to 4 add a line, angle, area or volume shape around the view's center and set
	 * mode 1. Offsets are scaled by the view's zoom, so for a line in a 1000 px wide view with
	 * zoomX 1.5 the ends sit at x 350 and 650 on the middle row.
	 */
	private void onClickButtons(int position) {
		switch (position) {
		case 0:
			mDrawView.setdrawlinemode(0);
			break;

		case 1:
			DrawLineObject lineobj = new DrawLineObject();
			lineobj.setStartPoint(new Point(mDrawView.getWidth() / 2
					- (int) (100 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2));
			lineobj.setEndPoint(new Point(mDrawView.getWidth() / 2
					+ (int) (100 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2));
			mDrawView.AddDrawObj(lineobj);
			mDrawView.setdrawlinemode(1);
			break;
		case 2:
			DrawAngleObject angleobgect = new DrawAngleObject();

			int aOffsetY = (int) (100 * mDrawView.getZoomY());
			aOffsetY *= Math.atan(30);
			angleobgect.setTriangleA(new Point(mDrawView.getWidth() / 2
					+ (int) (180 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 - aOffsetY));
			angleobgect.setTriangleB(new Point(mDrawView.getWidth() / 2
					- (int) (30 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2));
			angleobgect.setTriangleC(new Point(mDrawView.getWidth() / 2
					+ (int) (180 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2));
			mDrawView.AddDrawObj(angleobgect);
			mDrawView.setdrawlinemode(1);
			break;
		case 3:

			DrawAreaObject areaobj = new DrawAreaObject();

			// The four corners of a rectangle 300 by 200 base units, scaled by zoom and centered
			// on the view; the letters set below are its default side and area labels.
			Point pointAA = new Point(mDrawView.getWidth() / 2
					- (int) (150 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 - (int) (100 * mDrawView.getZoomY()));
			Point pointBB = new Point(mDrawView.getWidth() / 2
					- (int) (150 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 + (int) (100 * mDrawView.getZoomY()));
			Point pointCC = new Point(mDrawView.getWidth() / 2
					+ (int) (150 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 + (int) (100 * mDrawView.getZoomY()));
			Point pointDD = new Point(mDrawView.getWidth() / 2
					+ (int) (150 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 - (int) (100 * mDrawView.getZoomY()));

			areaobj.setPointA(pointAA);
			areaobj.setPointB(pointBB);
			areaobj.setPointC(pointCC);
			areaobj.setPointD(pointDD);
			areaobj.setAreaWidth("W");
			areaobj.setAreaHight("L");
			areaobj.setMarklableArea("S");
			mDrawView.AddDrawObj(areaobj);
			mDrawView.setdrawlinemode(1);
			break;
		case 4:

			DrawVolumeObject volumeobj = new DrawVolumeObject();

			Point pointA = new Point(mDrawView.getWidth() / 2
					- (int) (100 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 + (int) (100 * mDrawView.getZoomY()));
			Point pointB = new Point(mDrawView.getWidth() / 2
					+ (int) (100 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 + (int) (100 * mDrawView.getZoomY()));
			Point pointC = new Point(mDrawView.getWidth() / 2
					+ (int) (100 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 - (int) (50 * mDrawView.getZoomY()));
			Point pointD = new Point(mDrawView.getWidth() / 2
					+ (int) (150 * mDrawView.getZoomX()), mDrawView.getHeight()
					/ 2 + (int) (50 * mDrawView.getZoomY()));

			volumeobj.setPointA(pointA);
			volumeobj.setPointB(pointB);
			volumeobj.setPointC(pointC);
			volumeobj.setPointD(pointD);

			volumeobj.setMarklableVolume(" V ");
			volumeobj.setVolumeWidth(" W ");
			volumeobj.setVolumeLength(" L ");
			volumeobj.setVolumeHight(" H ");
			mDrawView.AddDrawObj(volumeobj);
			mDrawView.setdrawlinemode(1);
			break;
		default:
			break;
		}

	}

	/**
	 * Adds one value button to the strip; null or empty text adds nothing. Text with ";" or line
	 * breaks becomes a multi-line button whose text size is textSize divided by its line count,
	 * plus 4 on screens taller than 1700 px. For example, textSize 53 with "a;b;c" at height 1920
	 * gives 53 / 7 = 7 by integer division.
	 */
	public void addMarkButton(String meterdata) {
		if (meterdata == null || meterdata.equals("")) {
			return;
		}
		databuttonID++;
		Button databutton = new Button(this);
		// Makes screenWidth hold the shorter side and screenHeight the longer; the fields keep the
		// swapped values, which dispatchTouchEvent later uses to clamp drags.
		if (screenWidth > screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		LinearLayout.LayoutParams params;
		if (meterdata.contains(";")) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			String[] arr = meterdata.split(";");
			int sizelength = 1;
			if (arr.length > 0) {
				sizelength = arr.length;
			}

			if (screenHeight > 1700) {
				sizelength += 4;
			}
			databutton.setTextSize(textSize / sizelength);
			meterdata = meterdata.replace(";", "\n");
		} else if (meterdata.contains("\n")) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			String[] arr = meterdata.split("\n");
			int sizelength = 1;
			if (arr.length > 0) {
				sizelength = arr.length;
			}

			if (screenHeight > 1700) {
				sizelength += 4;
			}
			databutton.setTextSize(textSize / sizelength);
		} else {
			// A single-line value fills the strip's height; multi-line values wrap their content.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		params.setMargins(0, 0, 3, 0);
		databutton.setPadding(0, 0, 0, 0);
		databutton.setLayoutParams(params);
		databutton.setGravity(Gravity.CENTER);
		databutton.setTag(databuttonID);
		databutton.setText(meterdata);
		databutton.setTextColor(Color.WHITE);
		databutton.setBackgroundResource(R.drawable.showdata_bg2);
		showdata_content_ll.addView(databutton);
		showdata_content_ll.setGravity(Gravity.CENTER);
		// The shared touch listener lets the button be dragged out of the strip and dropped on the
		// image.
		databutton.setOnTouchListener(new MeterButtonTouchListener());
		// Posted so the scroll runs after the new button has been laid out; an immediate scroll
		// would not yet reach it.
		dataScrollView.post(new Runnable() {
			@Override
			public void run() {
				// 改变滚动条的位置
				dataScrollView.fullScroll(View.FOCUS_RIGHT);
				dataScrollView.invalidate();
			}
		});
	}

	/**
	 * Serializes the strip's buttons into the view's tag, then empties the strip, so each page
	 * keeps its own values when another page is shown. If serializing returns null the old tag
	 * stays, and the strip is still cleared.
	 */
	public DrawImageView setViewTag(DrawImageView view) {
		String data = IldmObjToString
				.MeterLayoutToString(showdata_content_ll);
		if (data != null) {
			view.setTag(data);
		}
		showdata_content_ll.removeAllViews();
		return view;
	}

	private void setMagnifierPoint() {
		// In landscape the magnifier sits just below the top tools; otherwise it uses the offset
		// measured after layout in selectShowView or onActivityResult.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向

			mDrawView.setMagnifierPoint(10, topToolHeight + 10);
		} else {
			mDrawView.setMagnifierPoint(10, mDrawViewHight);
		}
	}

	private String RtoString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Hides the shape tool row only if it is shown, keeping isshow in step with its visibility.
	 */
	private void goneToolView() {
		if (isshow) {
			isshow = false;
			toolScrollView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ildm_main_top_menuing:

			leftMenu.toggle();
			break;

		case R.id.ildm_main_top_bluetoothing:
			showBlueDialog();
			break;

		case R.id.ildm_main_top_fulling:
			// Full screen is only offered once the page has an image, that is, when the center
			// picture button has been hidden by hideInitView.
			if (center_iv.getVisibility() == View.GONE) {
				beFull = true;
				top_rl.setVisibility(View.GONE);
				showdata_rl.setVisibility(View.INVISIBLE);
				bottom_rl.setVisibility(View.INVISIBLE);
				showdata_content_ll.setVisibility(View.INVISIBLE);
				meter_iv.setVisibility(View.INVISIBLE);
				toolScrollView.setVisibility(View.INVISIBLE);
				ildm_top_line.setVisibility(View.INVISIBLE);
				full_rl.setVisibility(View.INVISIBLE);
				exitfull_iv.setVisibility(View.VISIBLE);
				mDrawView.setMagnifierPoint(10, 10);
			}
			break;

		case R.id.ildm_main_top_shareing:
			iLDMShare();
			break;

		case R.id.ildm_top_exitfull:
			// Restores the bars hidden on entering full screen; the tool row comes back only if it
			// was open before.
			if (beFull) {
				top_rl.setVisibility(View.VISIBLE);
				bottom_rl.setVisibility(View.VISIBLE);
				showdata_rl.setVisibility(View.VISIBLE);
				showdata_content_ll.setVisibility(View.VISIBLE);
				meter_iv.setVisibility(View.VISIBLE);
				if (isshow) {
					toolScrollView.setVisibility(View.VISIBLE);
				}
				beFull = false;
				full_rl.setVisibility(View.VISIBLE);
				exitfull_iv.setVisibility(View.INVISIBLE);
				ildm_top_line.setVisibility(View.VISIBLE);
				int[] viewlocation = new int[2];
				showdata_rl.getLocationInWindow(viewlocation);
				setMagnifierPoint();

			} else {
				beFull = true;

			}
			break;

		case R.id.ildm_edit_center_picture:

			showPhotoChooseDialog(this, false);
			break;
		case R.id.ildm_edit_showdata_left:
			showDataLinear();
			break;
		case R.id.ildm_edit_showdata_right:
			hideDataLinear();
			break;
		// Each bottom button puts the pressed background on itself and the normal background on
		// the other five.
		case R.id.ildm_marked_meter:
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_down_bg));
			mark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			redo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			undo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			delete_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			bookmark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			// Sends a fixed four-byte command to the meter; an IllegalArgumentException from the
			// send is caught and ignored, so the tap still updates the buttons.
			try {
				byte[] sendData = new byte[] { (byte) 0xd5, (byte) 0xf0,
						(byte) 0xe1, 0x0d };
				bleUI.bleSendData(sendData);
			} catch (IllegalArgumentException e2) {
			}
			goneToolView();
			break;
		// Toggles the row of shape tools used by onClickButtons.
		case R.id.ildm_marked_marked:
			if (!isshow) {
				isshow = true;
				toolScrollView.setVisibility(View.VISIBLE);
			} else {
				isshow = false;
				toolScrollView.setVisibility(View.GONE);
			}
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			mark_ll.setBackground(getResources()
					.getDrawable(R.drawable.bottom_icon_down_bg));
			redo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			undo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			delete_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			bookmark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			break;
		case R.id.ildm_marked_undo:
			if (mDrawView != null) {
				mDrawView.Undo();
			}
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			mark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			redo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			undo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_down_bg));
			delete_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			bookmark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			goneToolView();
			break;
		case R.id.ildm_marked_redo:
			if (mDrawView != null) {
				mDrawView.Redo();
			}
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			mark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			redo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_down_bg));
			undo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			delete_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			bookmark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			goneToolView();

			break;
		case R.id.ildm_marked_delete:
			// With an object selected only that object is removed; with none selected and at least
			// one drawn, a dialog asks before removing them all.
			if (mDrawView != null) {
				if (mDrawView.getLastObject() != null) {
					mDrawView.RemoveLastObj();
				} else {
					if (mDrawView.getDrawObjectLength() > 0) {
						new AlertDialog.Builder(MeterILDMActivity.this)
								.setTitle("Info")
								// set Dialog message
								.setMessage(R.string.EditBitmap_RemoveAllstr)
								.setPositiveButton(R.string.Camera_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Value buttons dropped onto the image are made
												// invisible in the strip, so clearing all objects
												// makes every strip button visible again.
												mDrawView.RemoveAllObj();
												// 显示已删除的数据
												for (int i = 0; i < showdata_content_ll
														.getChildCount(); i++) {
													showdata_content_ll
															.getChildAt(i)
															.setVisibility(
																	View.VISIBLE);
												}
												dialog.cancel();
											}
										})
								.setNeutralButton(R.string.Camera_retake,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
			}
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			mark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			redo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			undo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			delete_ll.setBackground(getResources()
					.getDrawable(R.drawable.bottom_icon_down_bg));
			bookmark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			goneToolView();
			break;
		case R.id.ildm_marked_bookmarks:
			if (mDrawView != null) {
				// Loads the page's remark into the note dialog; the dialog's close button writes
				// the edited text back to the same view.
				diglog_edittext.setText(mDrawView.getViewRemarks());
				notedialog.show();
			}
			meter_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			mark_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			redo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			undo_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			delete_ll.setBackground(
					getResources().getDrawable(R.drawable.bottom_icon_bg));
			bookmark_ll.setBackground(getResources()
					.getDrawable(R.drawable.bottom_icon_down_bg));
			goneToolView();
			break;
		case R.id.editbitmap_dialog_close:// 数据标签关闭
			// Closing the note dialog stores its text as the remark of the page shown now.
			notedialog.hide();
			mDrawView.setViewRemarks(diglog_edittext.getText().toString());
			break;
		}

	}

	/**
	 * Builds the share sheet with three items whose order matches the three listeners, and fills
	 * it with the page's remark, a bitmap of the page and all its data for the CSV export.
	 */
	private void iLDMShare() {
		if (shareUtil != null) {
			shareUtil.initShare(this);
			// 添加
			shareUtil.addSheetItems(
					new String[] {
							RtoString(R.string.share_email),
							RtoString(R.string.share_albums),
							RtoString(R.string.share_csv) },
					new OnSheetItemClickListener[] { emailListener,
							albumsListener, csvListener });
			shareUtil.setMailContent(mDrawView.getViewRemarks());
			shareUtil.setSmall_Img(mDrawView.toBitmap());
			mDrawView.setSaveFlag(false);
			shareUtil.setCsvDataList(mDrawView.getDataListAll());
			shareUtil.showShare();
		}
	}

	/**
	 * Share csv
	 */
	OnSheetItemClickListener csvListener = new OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			if (shareUtil != null) {
				shareUtil.exportToCSV();
			}
		}
	};
	/**
	 * Share email
	 */
	OnSheetItemClickListener emailListener = new OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			if (shareUtil != null) {
				shareUtil.sendPhotoToEmail();
			}
		}
	};
	/**
	 * Save to albums
	 */
	OnSheetItemClickListener albumsListener = new OnSheetItemClickListener() {
		@Override
		public void onClick(int position) {
			if (shareUtil != null) {
				shareUtil.saveToPhotoBox();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the Bluetooth dialog if it is open, yet the key still goes to
		// super.onKeyDown, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bleUI != null) {
				if (bleUI.getBluetoothView() != null
						&& bleUI.isShowing()) {
					bleUI.hideBleDialog();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows page index: first the outgoing view's strip is saved into its tag and the view is
	 * taken out, then the incoming view is added at child index 0, under the other overlays, with
	 * the shared centered layout params. Its image is reloaded from the stored path at screen
	 * width, and its strip buttons are rebuilt from its tag; with no path or an unreadable image
	 * the empty-page state is shown.
	 */
	private void selectShowView(int index) {
		Map<String, Object> map = listItems.get(index);
		setViewTag(mDrawView);
		changeIndex = true;
		// A page left with unsaved changes still makes the file be written on exit.
		if (!mDrawView.IsSave()) {
			updata = true;
		}
		ildm_main_rl.removeView(mDrawView);
		mDrawView = (DrawImageView) map.get(DRAWVIEW);
		// Runs after layout so screen positions are real: the magnifier offset is the bottom of
		// the value strip minus the view's top, plus 10.
		mDrawView.post(new Runnable() {

			@Override
			public void run() {
				int[] viewlocation = new int[2];
				showdata_rl.getLocationOnScreen(viewlocation);
				topToolHeight = viewlocation[1] + showdata_rl.getHeight();
				mDrawView.getLocationOnScreen(viewlocation);
				mDrawViewHight = topToolHeight - viewlocation[1] + 10;
				setMagnifierPoint();
			}
		});
		viewmap = map;
		ildm_main_rl.addView(mDrawView, 0, mDrawViewparams);
		String imagepath = (String) map.get(IMAGEPATH);
		if (imagepath != null) {
			showbmp = BitmapUtil.getBitpMap(this, imagepath, screenWidth);
			if (showbmp != null) {
				// setImage may mark the view as changed, so a page that was saved before loading
				// keeps its saved flag; otherwise merely viewing a page would make onDestroy write
				// it.
				boolean viswsaveflag = mDrawView.IsSave();
				mDrawView.setImage(showbmp);
				if (viswsaveflag) {
					mDrawView.setSaveFlag(true);
				}
				hideInitView();
				String data = (String) mDrawView.getTag();
				if (data != null) {
					String[] datalist = IldmObjToString.StingToButton(data);
					if (data != null && datalist.length > 0) {
						for (int i = 0; i < datalist.length; i++) {
							addMarkButton(datalist[i]);
						}
					}
				}
			} else {
				showInitView();
			}
		} else {
			showInitView();
		}
		leftAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds an empty page, up to MAXLEFTSIZE pages, and makes it current. The current strip is
	 * saved and the old view's bitmap freed first. A database bean for the page is saved at once
	 * and added to ildmDataBeans, then the image chooser opens with left set to true, so
	 * dismissing it without a choice removes this page again.
	 */
	private void addShowView() {
		if (listItems.size() < MAXLEFTSIZE) {
			changeIndex = true;
			setViewTag(mDrawView);
			updata = true;
			leftAdapter.selectIndex = listItems.size();
			mDrawView.RecycleBitmap();
			System.gc();
			Map<String, Object> map = new HashMap<>();
			map.put(IMAGE, null);
			ildm_main_rl.removeView(mDrawView);
			DrawImageView view = new DrawImageView(this);
			view.setAdjustViewBounds(true);
			map.put(DRAWVIEW, view);
			map.put(IMAGEPATH, null);
			listItems.add(map);
			viewmap = map;
			// New views need both object callbacks, as pages built in initView and
			// addReadViewForDB have.
			view.setOnChickOBJCallback(new ClickOBJCallback());
			view.setOnDoubleChickOBJCallback(new DoubleClickOBJCallback());
			mDrawView = view;
			ildm_main_rl.addView(mDrawView, 0, mDrawViewparams);

			IldmDataBean databean = new IldmDataBean();
			databean.setFileId(fileDataBean.getId() + "");
			dbManager.saveOrUpdateIldmBean(databean);
			ildmDataBeans.add(databean);

			showInitView();
			leftAdapter.notifyDataSetChanged();
			leftMenu.setSelection(listItems.size());

			showPhotoChooseDialog(this, true);

		} else {
			Toast.makeText(getApplicationContext(), "最大值", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Re-reads the display size after rotation, so drag clamping and the magnifier use the new
		// width and height.
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;
		setMagnifierPoint();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watches every touch before the views get it: while a value button is being dragged the
		// floating copy meter_btn0 follows the finger, and on release it is dropped on the image.
		// length is a 50 px swipe threshold.
		int action = ev.getAction();
		int length = 50;
		if (!isOpen) {

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downPoint.x = (int) ev.getX();
				downPoint.y = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:

				if (buttonchick) {
					// Moves the floating copy by how far the finger moved since the last event,
					// using raw screen coordinates, then clamps it on screen; for example, a left
					// edge of -5 becomes 0 and the right edge becomes the button's width.
					int dx = (int) ev.getRawX() - lastX;

					int dy = (int) ev.getRawY() - lastY;
					// 移动的时候位置发生偏移
					int left = meter_btn0.getLeft() + dx;
					int top = meter_btn0.getTop() + dy;
					int right = meter_btn0.getRight() + dx;
					int bottom = meter_btn0.getBottom() + dy;
					if (left < 0) {
						left = 0;
						right = left + meter_btn0.getWidth();
					}
					if (right > screenWidth) {
						right = screenWidth;
						left = right - meter_btn0.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + meter_btn0.getHeight();
					}
					if (bottom > screenHeight) {
						bottom = screenHeight;
						top = bottom - meter_btn0.getHeight();
					}
					meter_btn0.layout(left, top, right, bottom);
					// 将当前的位置再次的传入到记录值中
					lastX = (int) ev.getRawX();
					lastY = (int) ev.getRawY();
					break;
				}

				break;
			case MotionEvent.ACTION_UP:
				if (buttonchick) {
					meter_btn0.setVisibility(View.GONE);
					// Converts the raw drop point to the drawing view's coordinates by subtracting
					// its left and top, and hands it to the view with the dragged strip button.
					int pointleft = (int) (ev.getRawX() - mDrawView.getLeft());
					int pointtop = (int) (ev.getRawY() - mDrawView.getTop());
					mDrawView.setDrawObjView(pointleft, pointtop, lastButton);
				} else {
					if (ev.getX() < mDrawView.getRight()
							&& ev.getX() > mDrawView.getLeft()
							&& ev.getY() > mDrawView.getTop()
							&& ev.getY() < mDrawView.getBottom()
							&& mDrawView.getVisibility() == View.VISIBLE) {
						DrawObject obk = mDrawView.getLastObject();
						if (obk == null && !isOpen) {

							if (ev.getX() - downPoint.x > length && Math
									.abs(ev.getY() - downPoint.y) < length) {
							}
						}
					} else if (!isOpen) {

						if (ev.getX() - downPoint.x > length
								&& Math.abs(ev.getY() - downPoint.y) < length) {
						}
					}
				}

				// Any finished gesture that left the page unsaved marks the file for writing in
				// onDestroy.
				if (mDrawView != null && !mDrawView.IsSave()) {
					updata = true;
				}

				prossview = true;
				buttonchick = false;
				break;
			}

		} else {

			switch (action) {
			case MotionEvent.ACTION_DOWN:

				downPoint.x = (int) ev.getX();
				downPoint.y = (int) ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (downPoint.x > leftMenu.getRight()
						&& ev.getX() - downPoint.x < -length) {
				}
				break;
			}

			prossview = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void initDataBean() {
		// The adapter shares this list instance, so pages added or removed later show in the menu
		// after notifyDataSetChanged.
		listItems = new ArrayList<>();
		leftAdapter = new LeftMenuListAdapter(this, listItems);
		leftMenu.setAdapter(leftAdapter);

	}

	private void initListener() {
		menu_rl.setOnClickListener(this);
		blue_rl.setOnClickListener(this);
		full_rl.setOnClickListener(this);
		share_rl.setOnClickListener(this);
		exitfull_iv.setOnClickListener(this);
		center_iv.setOnClickListener(this);
		showdata_left_ll.setOnClickListener(this);
		showdata_right_ll.setOnClickListener(this);

		meter_ll.setOnClickListener(this);
		mark_ll.setOnClickListener(this);
		undo_ll.setOnClickListener(this);
		redo_ll.setOnClickListener(this);
		delete_ll.setOnClickListener(this);
		bookmark_ll.setOnClickListener(this);
		diglog_close.setOnClickListener(this);
		mDrawView.setOnDoubleChickOBJCallback(new DoubleClickOBJCallback());
		mDrawView.setOnChickOBJCallback(new ClickOBJCallback());
		// Starts from whatever meter data GetCorrectRecData already holds; setMeterData replaces
		// this list on every reading.
		iLDM_BluetoothData = GetCorrectRecData.Gettotaldatalist();
		meter_btn0.setOnTouchListener(new MeterButtonTouchListener());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClickButtons(position);
			}
		});

		diglog_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Shows the note's current length in characters next to the text box.
				diglog_textview.setText(s.length() + "");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initView() {
		// The drawing view is built here rather than in the layout, so pages can be swapped by
		// removing and adding views at child index 0 of ildm_main_rl.
		bleUI = new BLEConnectUI2(this);
		drawObjDialog = new DrawobjDialog(this, R.style.Dialog_style);
		blue_iv = (ImageView) findViewById(R.id.ildm_main_top_bluetooth_iv);
		menu_rl = (RelativeLayout) findViewById(R.id.ildm_main_top_menuing);
		blue_rl = (RelativeLayout) findViewById(R.id.ildm_main_top_bluetoothing);
		full_rl = (RelativeLayout) findViewById(R.id.ildm_main_top_fulling);
		share_rl = (RelativeLayout) findViewById(R.id.ildm_main_top_shareing);
		exitfull_iv = (ImageView) findViewById(R.id.ildm_top_exitfull);
		ildm_top_line = (View) findViewById(R.id.ildm_top_line);
		center_iv = (ImageView) findViewById(R.id.ildm_edit_center_picture);
		top_cover = (Button) findViewById(R.id.ildm_top_coverview);
		bottom_cover = (Button) findViewById(R.id.ildm_bottom_coverview);
		meter_iv = (ImageView) findViewById(R.id.ildm_meter_iv);
		marked_iv = (ImageView) findViewById(R.id.ildm_mark_iv);
		top_rl = (LinearLayout) findViewById(R.id.ildm_main_top);
		bottom_rl = (RelativeLayout) findViewById(R.id.ildm_edit_bottom);
		showdata_rl = (RelativeLayout) findViewById(R.id.ildm_edit_showdata_rl);
		showdata_left_ll = (LinearLayout) findViewById(R.id.ildm_edit_showdata_left);
		showdata_right_ll = (LinearLayout) findViewById(R.id.ildm_edit_showdata_right);
		showdata_content_ll = (LinearLayout) findViewById(R.id.ildm_edit_showdata_content);
		meter_btn0 = (Button) findViewById(R.id.ildm_edit_meter_btn0);
		meter_ll = (RelativeLayout) findViewById(R.id.ildm_marked_meter);
		mark_ll = (RelativeLayout) findViewById(R.id.ildm_marked_marked);
		undo_ll = (RelativeLayout) findViewById(R.id.ildm_marked_undo);
		redo_ll = (RelativeLayout) findViewById(R.id.ildm_marked_redo);
		delete_ll = (RelativeLayout) findViewById(R.id.ildm_marked_delete);
		bookmark_ll = (RelativeLayout) findViewById(R.id.ildm_marked_bookmarks);
		ildm_main_rl = (RelativeLayout) findViewById(R.id.ildm_main_rl);

		mDrawView = new DrawImageView(this);
		mDrawView.setAdjustViewBounds(true);
		mDrawViewparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDrawViewparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ildm_main_rl.addView(mDrawView, 0, mDrawViewparams);

		dataScrollView = (HorizontalScrollView) findViewById(R.id.ildm_edit_meterdata_scrollview);
		toolScrollView = (HorizontalScrollView) findViewById(R.id.ildm_edit_tool_scrollview);
		gridView = (GridView) findViewById(R.id.ildm_edit_gridViews);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(5);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
		// 此处就是重新设置宽度的，只是没有用正常的xml代码实现
		params.width = screenWidth / 3 * 2;
		gridView.setLayoutParams(params);
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < editimages.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", editimages[i]);
			data.add(item);
		}
		simpleAdapter = new SimpleAdapter(this, data, R.layout.ildm_grid_item,
				new String[] { "image" },
				new int[] { R.id.deco_grid_imageView });

		gridView.setAdapter(simpleAdapter);
		meter_btn0 = (Button) findViewById(R.id.ildm_edit_meter_btn0);
		meter_btn0.setOnTouchListener(new MeterButtonTouchListener());

		notedialog = new Dialog(this, R.style.Dialog_style);
		notedialog.setContentView(R.layout.ildm_note_layout);
		diglog_close = (Button) notedialog
				.findViewById(R.id.editbitmap_dialog_close);
		diglog_edittext = (EditText) notedialog
				.findViewById(R.id.editbitmap_dialog_textview);
		diglog_textview = (TextView) notedialog
				.findViewById(R.id.editbitmap_dialog_textviewLength);
	}

	/**
	 * Reads the screen size and density. The base text size for value buttons is densityDpi /
	 * defaultSize, for example 480 / 9 = 53 by integer division.
	 */
	private void initOther() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		textSize = dm.densityDpi / defaultSize;

		dpi = dm.densityDpi;
		screenWidthInch = screenWidth / dpi;
		screenHeightInch = screenHeight / dpi;
		screenIn = Math.sqrt(screenWidthInch * screenWidthInch
				+ screenHeightInch * screenHeightInch);
	}

	private void initDataBase() {
		dbManager = DataBaseManger.getInstance();

	}

	private double screenIn;

	private void initLeftMenu() {
		leftMenu = new LeftSlidingMenu(this);
		leftMenu.setOnAddClickCallBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addShowView();
			}
		});
		leftMenu.setOnItemClickCallBack(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap removes that page instead of opening it; otherwise it only
				// switches pages. Removing the last item steps the selection back one, so with
				// three pages deleting index 2 selects index 1. Any IndexOutOfBoundsException is
				// caught, which leaves the tap without effect.
				try {
					if (showbmp != null && !showbmp.isRecycled()) {
						showbmp.recycle();
					}
					mDrawView.RecycleBitmap();
					System.gc();
					leftAdapter.selectIndex = position;
					if (leftAdapter.delfalg) {
						leftAdapter.delfalg = false;
						if (position == listItems.size() - 1) {
							leftAdapter.selectIndex--;
						}
						if (leftAdapter.selectIndex < 0) {
							leftAdapter.selectIndex = 0;
						}
						// The page and its bean are removed at the same index so the two lists
						// stay paired, and the bean's row is deleted from the database.
						Map<String, Object> map = listItems.get(position);
						listItems.remove(position);
						dbManager.deleteIldmData(ildmDataBeans.get(position));
						ildmDataBeans.remove(position);
						// The file's thumbnail path follows its first page, so deleting page 0
						// moves it to the new first page, or empties it when no page is left, and
						// tells file lists to refresh.
						if (position == 0 && fileDataBean != null) {
							if (listItems.size() < 1) {
								fileDataBean.setImagePath("");
							} else {
								fileDataBean.setImagePath((String) listItems.get(0).get(IMAGEPATH));
							}

							fileDataBean.update(fileId);
							EventBus.getDefault()
									.post(new AddFileEvent("updateFiles"));
						}
						// A file always keeps one page: deleting the last one creates a new empty
						// page at once.
						if (listItems.size() < 1) {
							leftAdapter.delfalg = false;
							addShowView();
							return;
						}
					}
					selectShowView(leftAdapter.selectIndex);
					leftMenu.toggle();
				} catch (IndexOutOfBoundsException e) {
				}
			}
		});
		leftMenu.setOnItemLongClickCallBack(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (leftAdapter != null) {
					// A long press toggles delete mode for the page list.
					leftAdapter.delfalg = !leftAdapter.delfalg;
					leftAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	private void initBle() {
		// A link already open at start makes the first reading be passed to GetRecData with the
		// flag set.
		if (bleUI.isConnect()) {
			bluetoothflag = true;
		}
		ildmDataHandle = IldmDataHandle.getInstance();
		ildmMeterData = IldmMeterData.getInstance();
		// Assembled frames go to IldmMeterData for parsing, and each parsed reading marks the file
		// changed and goes to setMeterData.
		ildmDataHandle
				.setOnIldmDataCallback(new IldmDataHandle.IldmDataCallback() {

					@Override
					public void onCompleteBytes(byte[] bytes) {
						if (bytes != null && bytes.length > 0) {
							ildmMeterData.loadData(bytes);
						}
					}
				});
		ildmMeterData
				.setOnDataCallback(new IldmMeterData.IldmMeterDataCallback() {

					@Override
					public void onMeterData(IldmDataObj dataObj) {
						updata = true;
						setMeterData(dataObj);
					}
				});
		bleUI.setOnBleUICallback(new BLEConnectUI2
				.OnBleUICallback() {
			@Override
			public void onBluesDissView(boolean bo) {
				// The picker also reports a plain dismissal; only a live link counts as connected.
				if (bo && bleUI.isConnect()) {
					blue_iv.setImageResource(R.drawable.ildm_top_blue);
					chikcMeter(bleUI.getSelectBleName());
					LoadBleCallback();
				}
			}

			@Override
			public void onBlueConn(boolean conn) {

			}
		});
	}

	/**
	 * Checks a connected device name against the comma-separated names of every ILdmType except
	 * None, stopping at the first name it contains. With no match a toast is shown and the screen
	 * finishes; a null or empty name skips the check.
	 */
	private void chikcMeter(String name) {
		if (name != null && !name.equals("")) {
			boolean isMeter = false;
			for (ILdmType meter : ILdmType.values()) {
				if (meter != ILdmType.None) {
					String[] meterName = meter.getMeterName().split(",");
					for (String string : meterName) {
						if (name.contains(string)) {
							isMeter = true;
							break;
						}
					}
					if (isMeter) {
						break;
					}
				}
			}
			if (!isMeter) {
				showToast(getString(R.string.unknown_device));
				finish();
			}
		}
	}

	protected void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Shown near the bottom, raised by 600 px.
		toast.setGravity(Gravity.BOTTOM, 0, 600);
		toast.show();
	}

	/**
	 * Returns the longest run of digits in content, the first one winning a tie; for "A12B345C67"
	 * it returns "345", and text with no digits gives "".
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
	 * Hands a parsed reading to GetCorrectRecData and appends buttons for entries from
	 * ildm150lastDatacount onward. bluetoothflag is cleared after the first reading, so only that
	 * one is passed with it set.
	 */
	private void setMeterData(IldmDataObj dataObj) {
		GetCorrectRecData.GetRecData(dataObj, bluetoothflag);
		iLDM_BluetoothData = GetCorrectRecData.Gettotaldatalist();
		bluetoothflag = false;
		if (isupdata) {
			showDataLinear();
			for (int i = ildm150lastDatacount; i < iLDM_BluetoothData.size(); i++) {
				String meterdata = iLDM_BluetoothData.get(i);
				addMarkButton(meterdata);
				updata = true;
			}
			// When the count reaches MaxRecData it is lowered by one, so the next reading starts
			// at the last index and adds that entry again; with MaxRecData of 20, the next call
			// adds entry 19.
			ildm150lastDatacount = iLDM_BluetoothData.size();
			if (ildm150lastDatacount == GetCorrectRecData.MaxRecData) {
				ildm150lastDatacount--;
			}
		} else {
			// For a new file, before the first value comes in, visible strip buttons are removed;
			// hidden ones, already dropped on the image, stay. Going from the last child down
			// keeps the indexes of children not yet visited unchanged.
			if (ildm150lastDatacount == 0) {
				int viewcount = showdata_content_ll.getChildCount();
				for (int i = 0; i < viewcount; i++) {
					View view = showdata_content_ll.getChildAt(viewcount - 1 - i);
					if (view.getVisibility() == View.VISIBLE) {
						showdata_content_ll.removeView(view);
					}
				}
			}
			if (iLDM_BluetoothData.size() > ildm150lastDatacount) {
				// A reading whose fourth line contains "-" adds no buttons and leaves the count as
				// it is.
				if (!dataObj.getStrDataline4().contains("-")) {
					showDataLinear();
					for (int i = ildm150lastDatacount; i < iLDM_BluetoothData
							.size(); i++) {
						String meterdata = iLDM_BluetoothData.get(i);
						addMarkButton(meterdata);
						haschange = true;
					}
					ildm150lastDatacount = iLDM_BluetoothData.size();
					if (ildm150lastDatacount == GetCorrectRecData.MaxRecData) {
						ildm150lastDatacount--;
					}
				}
			}
		}
	}

	private void showBlueDialog() {
		if (bleUI != null) {
			if (!bleUI.isConnect()) {
				if (!isFinishing()) {
					bleUI.ShowBleDialog();
				}
			}
		}
	}

	/**
	 * Routes raw BLE notifications into IldmDataHandle and device state changes to bleState; both
	 * are registered again on each connect and on resume while connected.
	 */
	protected void LoadBleCallback() {
		bleUI.getBleSdk().setListener_Notification(new BleNotificationCallback() {
			@Override
			public void onEvent(BleDevice device, byte[] bytes) {
				if (ildmDataHandle != null) {
					ildmDataHandle.AddBytes(bytes);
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

	@Override
	protected void onResume() {
		super.onResume();

		// When no link is open on resume the icon shows disconnected and, except when viewing a
		// saved file, the device picker opens.
		if (!bleUI.isConnect()) {
			bluetoothflag = false;
			blue_iv.setImageResource(R.drawable.ildm_top_blue_dis);
			if (!readmode) {
				if (bleUI != null) {
					showBlueDialog();
				}
			}
		} else {
			bluetoothflag = true;
			blue_iv.setImageResource(R.drawable.ildm_top_blue);
			LoadBleCallback();
		}
	}

	/**
	 * INITIALIZED records the device name and closes the picker; DISCONNECTED closes the last
	 * device and opens the picker again; CONNECTING only updates the dialog title.
	 */
	private void bleState(final BleDeviceState state) {
		switch (state) {
		case INITIALIZED:
			bluetoothflag = true;
			blue_iv.setImageResource(R.drawable.ildm_top_blue);
			deviceName = bleUI.getBleSdk().getLastBleDevice().getName_native();
			if (bleUI != null) {
				bleUI.hideBleDialog();
				bleUI.setTitleState(R.string.connected);
			}
			break;
		case DISCONNECTED:
			bluetoothflag = false;
			blue_iv.setImageResource(R.drawable.ildm_top_blue_dis);
			if (bleUI.getBleSdk().getLastBleDevice() != null) {
				bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
			}
			if (bleUI != null) {
				showBlueDialog();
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
	 * Offers camera or gallery as the page image source. Choosing either sets sourcePicked. The
	 * camera needs the CAMERA permission, requested with code 2, which onRequestPermissionsResult
	 * handles; if the rationale should be shown, nothing happens on this tap. When left is true
	 * the menu is toggled, and dismissal runs moveLastNullData.
	 */
	public void showPhotoChooseDialog(final Context context,
			final boolean left) {
		actionSheetDialog = new ActionSheetDialog(context).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.photo_dia_camera),
						R.color.sheetdialog_text_color,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								sourcePicked = true;

								if (!PermissionUtil
										.selfPermissionGranted(MeterILDMActivity.this, Manifest.permission.CAMERA)) {
									// 没有权限
									if (ActivityCompat.shouldShowRequestPermissionRationale(MeterILDMActivity.this,
											Manifest.permission.CAMERA)) {
										//用户拒绝过这个权限了，应该提示用户，为什么需要这个权限。

									} else {
										//申请权限，字符串数组内是一个或多个要申请的权限，2是申请的requestcode
										PermissionUtil.requestActivityPermission(MeterILDMActivity.this,
												new String[]{Manifest.permission.CAMERA}, 2);
									}
								} else {
									// 有权限
									saveimagepath = BitmapUtil.takePhotos(
											context, MeterILDMActivity.SAVE_ILDM_PATH);
								}
                            }
						})
				.addSheetItem(getString(R.string.photo_dia_file),
						R.color.sheetdialog_text_color,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								sourcePicked = true;
								BitmapUtil.openPhotos(context);
							}
						});

		if (left) {
			leftMenu.toggle();
		}
		actionSheetDialog.show();
		actionSheetDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (left) {
							moveLastNullData();
						}
					}
				});
	}

	/**
	 * Drops the last page when it has no image or path and no source was picked, as long as
	 * another page remains; it also deletes the file's last page row from the database and shows
	 * page 0. Any exception is caught, leaving the pages as they were.
	 */
	public void moveLastNullData() {
		try {
			if (listItems.size() > 1
					&& listItems.get(listItems.size() - 1).get(IMAGE) == null
					&& listItems.get(listItems.size() - 1).get(IMAGEPATH) == null
					&& !sourcePicked) {
				listItems.remove(listItems.get(listItems.size() - 1));
				ildmDataBeans.remove(ildmDataBeans.get(ildmDataBeans.size() - 1));
				dbManager
						.deleteLastIldmData(fileDataBean.getId() + "");
				leftMenu.setSelection(0);
				selectShowView(0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 2: {
				// Once permission is granted, the camera is started right away for the choice the
				// user made before the prompt.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//用户处理了权限申请后，再执行操作
					saveimagepath = BitmapUtil.takePhotos(
							MeterILDMActivity.this, MeterILDMActivity.SAVE_ILDM_PATH);

				} else if (ActivityCompat.shouldShowRequestPermissionRationale(MeterILDMActivity.this,
						Manifest.permission.CAMERA)) {
					// 重新申请权限 (not after "don't ask again": such a request is refused at once, again and again)
					PermissionUtil.requestActivityPermission(MeterILDMActivity.this,
							new String[]{Manifest.permission.CAMERA}, 2);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}

	/**
	 * Handles the camera or gallery result for the current page. The page image is loaded at
	 * screen width and a 180 px thumbnail stored for the menu, replacing and recycling the old
	 * thumbnail. sourcePicked is reset, so a later empty page can be dropped again; a cancelled
	 * result drops the empty page at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		int leftbmpWith = 180;
		sourcePicked = false;
		if (resultCode == RESULT_OK) {
			if (showbmp != null) {
				if (!showbmp.isRecycled()) {
					showbmp.recycle();
				}
			}
			// The camera result's file path takePhotos already stored in saveimagepath; the
			// gallery result's path comes from the returned Uri.
			if (requestCode == BitmapUtil.CAMERA_TYPE) {
				viewmap.put(IMAGETYPE, "camera");
			} else if (requestCode == BitmapUtil.ALBUM_TYPE) {
				Uri originalUri = data.getData(); // 获得图片的uri
				saveimagepath = BitmapUtil.getRealPathFromURI(this, originalUri);
				viewmap.put(IMAGETYPE, "photo");
			}
			if (saveimagepath != null) {
				showbmp = BitmapUtil.getBitpMap(this, saveimagepath,
						screenWidth);
				if (showbmp != null) {
					Bitmap bmp = (Bitmap) viewmap.get(IMAGE);
					if (bmp != null) {
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
					}
					viewmap.put(IMAGEPATH, saveimagepath);
					viewmap.put(IMAGE, BitmapUtil.getBitpMap(this,
							saveimagepath, leftbmpWith));
					mDrawView.setImage(showbmp);
				}
			}
			// Measured after layout, as in selectShowView, because the new image changes the
			// view's size and position.
			mDrawView.post(new Runnable() {

				@Override
				public void run() {
					int[] viewlocation = new int[2];
					showdata_rl.getLocationOnScreen(viewlocation);
					topToolHeight = viewlocation[1] + showdata_rl.getHeight();
					mDrawView.getLocationOnScreen(viewlocation);
					mDrawViewHight = topToolHeight - viewlocation[1] + 10;
					setMagnifierPoint();
				}
			});
			hideInitView();
			if (leftAdapter != null) {
				leftAdapter.notifyDataSetChanged();
			}
		} else {
			moveLastNullData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class listviewLongclick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			leftAdapter.delfalg = !leftAdapter.delfalg;
			leftAdapter.notifyDataSetChanged();
			return true;
		}
	}

	class ClickOBJCallback implements DrawImageView.OnClickOBJCallback {

		@Override
		public void ClickObj(DrawObject drawobj) {
			// A tap on an unlocked object opens its edit dialog; a locked one only shows a toast.
			if (drawobj != null) {
				if (!drawobj.getLock()) {
					drawObjDialog.show(drawobj, mDrawView);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.DrawImageView_LockLine, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	class DoubleClickOBJCallback implements DrawImageView.OnDoubleClickOBJCallback {

		@Override
		public void OnDoubleClickObj(DrawObject obj) {
			// After a double tap, reports whether the object is now locked or unlocked, but only
			// while the view's double-tap lock is on.
			if (obj != null && mDrawView.getdoubleLock()) {
				if (obj.getLock()) {
					Toast.makeText(getApplicationContext(),
							R.string.DrawImageView_LockLine, Toast.LENGTH_SHORT)
							.show();
				} else if (!obj.getLock()) {
					Toast.makeText(getApplicationContext(),
							R.string.DrawImageView_UnLockLine,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class MeterButtonTouchListener implements View.OnTouchListener {
		/**
		 * Starts a drag of a strip button once the finger moves more than 10 px: the floating
		 * meter_btn0 takes its text and is centered under the finger, and the original is hidden.
		 * A 200 by 80 button touched at (500, 900) puts the copy at margins (400, 860). Returning
		 * true consumes every event, so these buttons never get clicks.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 当按钮被按下的时候抓取到当前的x和y坐标
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (v != meter_btn0) {
					if (!buttonchick) {
						if (Math.abs(lastY - event.getRawY()) > 10
								|| Math.abs(lastX - event.getRawX()) > 10) {
							buttonchick = true;
							lastButton = (Button) v;
							meter_btn0.setText(lastButton.getText());
							int buttonwidth = v.getWidth() / 2;
							int buttonheight = v.getHeight() / 2;
							// Center the floating copy under the finger
							int v_left = (int) (event.getRawX() - buttonwidth);
							int v_top = (int) (event.getRawY() - buttonheight);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meter_btn0
									.getLayoutParams();
							params.setMargins(v_left, v_top, 0, 0);
							v.setVisibility(View.INVISIBLE);
							meter_btn0.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * The strip button being dragged; dispatchTouchEvent passes it to the drawing view on drop.
	 */
	private Button lastButton;

	/**
	 * Rebuilds every page of a saved file from its database beans, which replace ildmDataBeans so
	 * indexes match listItems. The strip buttons added here are moved into the initial view's tag
	 * and cleared when selectShowView(0) runs, which then rebuilds page 0's buttons from its own
	 * tag.
	 */
	private void readDatas() {

		ildmDataBeans = dbManager.getAllIldmDataBeans(fileId + "");

		if (ildmDataBeans.size() > 0) {
			for (int i = 0; i < ildmDataBeans.size(); i++) {
				IldmDataBean ildmDataBean = ildmDataBeans.get(i);
				String meterdata = ildmDataBean.getMeterdata();
				String[] buttonTexts = IldmObjToString.StingToButton(meterdata);
				for (String buttonText : buttonTexts) {
					if (buttonText != null && !buttonText.equals("")) {
						showDataLinear();
						addMarkButton(buttonText);
					}
				}

				Map<String, Object> map = addReadViewForDB(ildmDataBean);
				listItems.add(map);
			}
			showdata_content_ll.getChildCount();
		}
		if (listItems.size() > 0) {
			leftAdapter.selectIndex = 0;
			leftMenu.setSelection(0);

			selectShowView(0);

		}
	}

	/**
	 * Builds one page from a stored bean: the serialized shapes, its remark, a 180 px thumbnail
	 * and the value text as tag. It is marked saved and its undo history cleared, so restored
	 * shapes cannot be undone and an untouched page does not count as changed.
	 */
	private Map<String, Object> addReadViewForDB(IldmDataBean dataBean) {
		int leftbmpWith = 180;
		DrawImageView view = new DrawImageView(this);
		List<DrawObject> list = IldmObjToString
				.StrToObject(dataBean.getObjdata());
		for (int i = 0; i < list.size(); i++) {
			view.AddDrawObj(list.get(i));
		}
		view.setViewRemarks(dataBean.getRemark());

		Map<String, Object> map = new HashMap<>();
		map.put(IMAGE,
				BitmapUtil.getBitpMap(this, dataBean.getImagePath(),
						leftbmpWith));
		view.setAdjustViewBounds(true);
		view.setSaveFlag(true);
		view.setTag(dataBean.getMeterdata());
		view.ClearUndoRedo();
		view.setOnChickOBJCallback(new ClickOBJCallback());
		view.setOnDoubleChickOBJCallback(new DoubleClickOBJCallback());
		map.put(DRAWVIEW, view);
		map.put(IMAGEPATH, dataBean.getImagePath());
		return map;
	}

	class ReadDBThraed extends AsyncTask<Void, Map<String, Object>, Void> {
		private List<IldmDataBean> ildmDataBeans;

		public ReadDBThraed(List<IldmDataBean> beans) {
			this.ildmDataBeans = beans;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (listItems.size() > 0) {
				leftAdapter.selectIndex = 0;
				leftMenu.setSelection(0);

				selectShowView(0);

			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (IldmDataBean dataBean : ildmDataBeans) {
				Map<String, Object> map = addReadViewForDB(dataBean);
				String meterdata = dataBean.getMeterdata();
				String[] buttonTexts = IldmObjToString.StingToButton(meterdata);
				for (String buttonText : buttonTexts) {
					if (buttonText != null && !buttonText.equals("")) {
						showDataLinear();
						addMarkButton(buttonText);
					}
				}
				listItems.add(map);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Map<String, Object>... values) {
		}

	}

	@Override
	public void onDestroy() {
		// Changed files are written on exit. Files opened from history update their existing rows;
		// new files insert the file row and fill their page rows. This must run before the bitmaps and views below are recycled,
		// since saving reads each view's drawing data.
		if ((mDrawView != null && !mDrawView.IsSave()) || haschange) {
			updata = true;
		}

		if (updata) {
			// The current page's strip goes into its tag first, so every page saves its own values.
			setViewTag(mDrawView);
			changeIndex = true;
			if (readmode) {
				updateMeasureData();
			} else {
				saveMeasureData();
			}
		}
		if (bleUI != null) {
			if (bleUI.getBleSdk() != null) {
				if (bleUI.getBleSdk().getLastBleDevice() != null) {
					bleUI.getBleSdk().disconnect(bleUI.getBleSdk().getLastBleDevice());
					bleUI.dimissBleDialog();
				}
			}
		}
		iLDM_BluetoothData.clear();
		// The shared frame handlers keep no callback into this finished screen.
		ildmDataHandle.setOnIldmDataCallback(null);
		ildmMeterData.setOnDataCallback(null);
		drawObjDialog.dismiss();
		notedialog.dismiss();
		if (showbmp != null && !showbmp.isRecycled()) {
			showbmp.recycle();
		}
		mDrawView.RecycleAllData();
		mDrawView = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Writes each page of a file opened from history over its existing bean at the same index,
	 * then saves them all together. The file's thumbnail is set from page 0 only if it has none.
	 * Values come from each view's tag after a page switch, else from the live strip. Each page's
	 * bitmaps and view data are freed and its map cleared as soon as it has been read.
	 */
	private void updateMeasureData() {

		if (listItems.size() > 0) {
			if (fileDataBean != null) {
				if (fileDataBean.getImagePath() == null || fileDataBean
						.getImagePath().equals("")) {
					fileDataBean.setImagePath((String) listItems.get(0).get(IMAGEPATH));
					fileDataBean.update(fileId);
					EventBus.getDefault()
							.post(new AddFileEvent("updateFiles"));
				}
			}
			for (int i = 0; i < listItems.size(); i++) {
				Map<String, Object> map = listItems.get(i);
				Bitmap bmp = (Bitmap) map.get(IMAGE);
				DrawImageView drawview = (DrawImageView) map.get(DRAWVIEW);
				String objdata = IldmObjToString
						.ObjectToStr(drawview.getAllData());
				String imagePath = (String) map.get(IMAGEPATH);
				IldmDataBean ildmDataBean = ildmDataBeans.get(i);
				String meterdata;
				if (changeIndex) {
					meterdata = (String) drawview.getTag();
				} else {
					meterdata = IldmObjToString
							.MeterLayoutToString(showdata_content_ll);

				}
				if (meterdata == null) {
					meterdata = "";
				}

				ildmDataBean.setMeterdata(meterdata);
				ildmDataBean.setObjdata(objdata);

				String remarks = drawview.getViewRemarks();
				if (remarks != null) {
					ildmDataBean.setRemark(remarks);
				}
				if (imagePath != null) {
					ildmDataBean.setImagePath(imagePath);
				}

				if (bmp != null) {
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
				}

				if (drawview != null) {
					drawview.RecycleAllData();
				}

				map.clear();
			}
			dbManager.saveIldbDataBeans(ildmDataBeans);
		}
	}

	/**
	 * Saves a new file: the file row is written first so its id exists for the page rows, with
	 * page 0's image as thumbnail. Each page then becomes a new bean, the list saved so far is
	 * written again, and the page's bitmaps and view data are freed. Afterward the page list is
	 * emptied and file lists are told to refresh.
	 */
	private void saveMeasureData() {
		if (listItems.size() > 0) {
            fileDataBean.setImagePath((String) listItems.get(0).get(IMAGEPATH));
            fileDataBean.save();
            List<IldmDataBean> ildmBeans = new ArrayList<>();
            for (Map<String, Object> map : listItems) {
                Bitmap bmp = (Bitmap) map.get(IMAGE);
                DrawImageView drawview = (DrawImageView) map.get(DRAWVIEW);
                String objdata = IldmObjToString
                        .ObjectToStr(drawview.getAllData());
                String imagePath = (String) map.get(IMAGEPATH);
                // The placeholder row addShowView inserted for this page (not yet linked to the
                // file) gives way to the new row, which keeps the pages in order.
                dbManager.deleteIldmData(ildmDataBeans.get(ildmBeans.size()));
                IldmDataBean ildmDataBean = new IldmDataBean();
                String meterdata;
                if (changeIndex) {
                    meterdata = (String) drawview.getTag();
                } else {
                    meterdata = IldmObjToString
                            .MeterLayoutToString(showdata_content_ll);
                }
                if (meterdata == null) {
                    meterdata = "";
                }

                ildmDataBean.setMeterdata(meterdata);
                ildmDataBean.setFileId(fileDataBean.getId() + "");
                // kk is the 1 to 24 hour of day.
                String createTime = DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss",
                        System.currentTimeMillis()).toString();
                ildmDataBean.setCreateTime(createTime);
                ildmDataBean.setObjdata(objdata);

                String remarks = drawview.getViewRemarks();
                if (remarks != null) {
                    ildmDataBean.setRemark(remarks);
                }
                if (imagePath != null) {
                    ildmDataBean.setImagePath(imagePath);
                }
                ildmBeans.add(ildmDataBean);
                dbManager.saveIldbDataBeans(ildmBeans);
                if (bmp != null) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }

                if (drawview != null) {
                    drawview.RecycleAllData();
                }

                map.clear();
            }
            listItems.clear();
            EventBus.getDefault().post(new AddFileEvent("updateFiles"));
		}
	}
}
