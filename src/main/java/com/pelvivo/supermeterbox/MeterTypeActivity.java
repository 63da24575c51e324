/*
 * Shows the screen for one meter family, chosen by the "metertype" intent extra, with a title, an
 * image gallery with dot indicators, and guide, history and connect buttons. The type picks the
 * gallery pictures and, for some types, projectArray of URLs. Tapping a gallery item opens the
 * matching URL in the embedded WebView, and Back hides that WebView before it finishes the
 * activity. The connect button starts the meter-specific activity and the history button opens
 * HistoryActivity. The guide button copies a raw PDF resource into private storage and opens it in
 * an external viewer through FileProvider.
 */
package com.pelvivo.supermeterbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norribex.adapter.FocusAdapter;
import com.norribex.database.DataBeanType;
import com.norribex.meter.activity.MeterEnviActivity;
import com.norribex.meter.activity.MeterILDMActivity;
import com.norribex.meter.activity.MeterIMitActivity;
import com.norribex.meter.activity.MetericttActivity;
import com.norribex.meter.activity.MeterithermoActivity;
import com.norribex.meter.activity.meterIMMActivity;
import com.pelvivo.supermeterbox.ui.SslErrorChooseDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MeterTypeActivity extends MeterTypeBase implements View.OnClickListener{

	/**
	 * True while the WebView is shown after a gallery tap. onKeyDown uses it so Back hides the
	 * page instead of finishing the activity.
	 */
	private boolean webFalg = false;
	private int metertype;
	private WebView webView;
	private Gallery gallery;
	/**
	 * Empty by default, so a type without pictures gets no adapter and no indicator dots.
	 */
	private int[] gallery_pics = new int[0];
	private RadioButton[] gallery_point;
	private RadioGroup gallery_points;
	private boolean isPaused;
	
	private SslErrorChooseDialog sslErrorChooseDialog;
	
	/**
	 * Changes only the FLAG_TRANSLUCENT_STATUS bit of the window flags, just as MainBase does.
	 */
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_multimeter);
		sslErrorChooseDialog = new SslErrorChooseDialog(this);
		guideButton = (Button) findViewById(R.id.guide_btn);
		historybButton = (Button) findViewById(R.id.history_btn);
		connectbButton = (Button) findViewById(R.id.connect_btn);
		titleView = (TextView) findViewById(R.id.top_title);
		webView = (WebView) findViewById(R.id.webView);
		backHome = (ImageView) findViewById(R.id.top_leftbtn);
		backHome.setBackground(getResources().getDrawable(R.drawable.button_back));
		backHome.setVisibility(View.VISIBLE);
		backHome.setOnClickListener(this);
		guideButton.setOnClickListener(this);
		historybButton.setOnClickListener(this);
		connectbButton.setOnClickListener(this);
		
		// Defaults to 0 when the extra is missing. An unmatched type leaves gallery_pics empty and
		// the title unchanged.
		metertype = getIntent().getIntExtra("metertype", 0);
		if (metertype == DataBeanType.ILDM) {
			gallery_pics = laser_pics;
			projectArray = laserArray;
			titleView.setText(R.string.laserdistancemeters2);
		}else if (metertype == DataBeanType.IMultimeter) {
			projectArray = multimeterArray;
			gallery_pics = multimeters_pics;
			titleView.setText(R.string.multimetersclamp2);
		}else if (metertype == DataBeanType.IMIT) {
			gallery_pics = imit_pics;
			titleView.setText(R.string.imitmeters2);
		}else if (metertype == DataBeanType.IEnvironment) {
			gallery_pics = iem_pics;
			titleView.setText(R.string.iemmeters);
		}else if (metertype == DataBeanType.ICTT) {
			projectArray = multimeterArray;
			gallery_pics = multimeters_pics;
			titleView.setText(R.string.ictt);
		}else if (metertype == DataBeanType.ITHERMO) {
			projectArray = multimeterArray;
			gallery_pics = multimeters_pics;
			titleView.setText(R.string.iThermo);
		}

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManagers = new SystemBarTintManager(this);
		tintManagers.setStatusBarTintEnabled(true);
		tintManagers.setStatusBarTintResource(R.color.project_top);

		gallery = (Gallery) findViewById(R.id.focusGallery);
		// The adapter is attached only when there are pictures to show.
		if (gallery_pics.length>0) {
			FocusAdapter focusAdapter = new FocusAdapter(this, gallery_pics);
			gallery.setAdapter(focusAdapter);
		}
		gallery_points = (RadioGroup) findViewById(R.id.galleryRaidoGroup);
		// One dot per picture. Each dot's id is its index, so check(id) in the selection listener
		// selects dot i.
		gallery_point = new RadioButton[gallery_pics.length];
		for (int i = 0; i < gallery_point.length; i++){
			gallery_point[i] = new RadioButton(this);
			gallery_point[i].setId(i);
			gallery_point[i].setButtonDrawable(R.drawable.dw_radio_icon);
			// These are pixel sizes, not dp. The negative left margin pulls each dot slightly over
			// its neighbour.
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(60, 42);
			layoutParams.setMargins(-10, 0,0,0);
			gallery_point[i].setLayoutParams(layoutParams);
			gallery_point[i].setClickable(true);
			gallery_points.addView(gallery_point[i]);
		}
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is taken modulo the dot count, so the indicator wraps. For example,
				// position 7 with 3 dots checks dot 1.
				gallery_points.check(gallery_point[position%gallery_point.length].getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only types that have a projectArray react to taps.
				if (projectArray!=null) {
					webView.setVisibility(View.VISIBLE);
					// A new client is installed on each tap. shouldOverrideUrlLoading loads every
					// link inside this same WebView rather than handing it to a browser.
					webView.setWebViewClient(new WebViewClient(){
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
						}

						@Override
						public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

							if (sslErrorChooseDialog!=null) {
								sslErrorChooseDialog.show();
								sslErrorChooseDialog.setOnSslChooseListener(new SslErrorChooseDialog.OnSslChooseListener() {
									@Override
									public void sure() {
										handler.proceed();
										sslErrorChooseDialog.dismiss();
									}
									@Override
									public void cancle() {
										handler.cancel();
										sslErrorChooseDialog.dismiss();
									}
								});
							}
						}
					});
					webView.setWebChromeClient(new WebChromeClient());
					webView.getSettings().setJavaScriptEnabled(true);
					// Set so that the next Back press hides the WebView instead of leaving the
					// screen.
					webFalg = true;
					
					// The tap position wraps over the URL list. For example, position 5 with 4
					// URLs loads projectArray[1].
					int index = position%projectArray.length;
					webView.loadUrl(projectArray[index]);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak") 
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// isPaused is true between onPause and onResume, so no fling is simulated while the
			// screen is paused. The -800 x velocity flings the gallery to the next item.
			if(!isPaused){
				MotionEvent upEvent = MotionEvent.obtain(
	                    SystemClock.uptimeMillis(), 
	                    SystemClock.uptimeMillis(),
	                    MotionEvent.ACTION_UP, 
	                    89.333336f, 265.33334f, 0);
				MotionEvent downEvent = MotionEvent.obtain(
		                SystemClock.uptimeMillis(), 
		                SystemClock.uptimeMillis(), 
		                MotionEvent.ACTION_DOWN, 
		                300, 238.00003f, 0);
				gallery.onFling(downEvent, upEvent, -800, 0);
			}
			super.handleMessage(msg);
		}           
	};
	
	
	@Override
	public void onClick(View v) {
		// One Intent is shared across the branches; only the history and connect branches fill and
		// start it.
		Intent intent= new Intent();
		switch (v.getId()) {
		case R.id.top_leftbtn:
			finish();
			break;
		case R.id.guide_btn:
			openGuide();
			break;			
		case R.id.history_btn:
			intent.setClass(this, HistoryActivity.class);
			// The type field carries the marker "DeviceHistory", and the historyType extra passes
			// the meter type.
			intent.setType("DeviceHistory");
			intent.putExtra("historyType", metertype);
			startActivity(intent);
			break;
		case R.id.connect_btn:
			boolean select=false;
			// Cases 1 to 6 pick the meter activity and its marker type. Any other metertype leaves
			// select false, so nothing is started.
			switch (metertype) {
			case 1:
				select=true;
				intent.setType("newIldm");
				intent.setClass(this, MeterILDMActivity.class);
				break;
			case 2:
				select=true;
				intent.setType("newImm");
				intent.setClass(this, meterIMMActivity.class);
				break;
			case 3:
				select=true;
				intent.setType("newImit");
				intent.setClass(this, MeterIMitActivity.class);
				break;
			case 4:
				select=true;
				intent.setType("newIem");
				intent.setClass(this, MeterEnviActivity.class);
				break;
			case 5:
				select=true;
				intent.setType("newIctt");
				intent.setClass(this, MetericttActivity.class);
				break;
			case 6:
				select=true;
				intent.setType("newIthermo");
				intent.setClass(this, MeterithermoActivity.class);
				break;
			}
			if (select) {
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Types 1 to 4 have their own guide name; 0 and every other value, including 5 and 6, use
	 * help_meter_pdf. The PDF is copied from raw resources only when no file of that name exists
	 * in getFilesDir, and it is then opened.
	 */
	private void openGuide(){
		String helpName=null;
		switch (metertype) {
		case 0:
			helpName=getResources().getString(R.string.help_meter_pdf);
			break;
		case 1:
			helpName=getResources().getString(R.string.help_ildm_pdf);
			break;
		case 2:
			helpName=getResources().getString(R.string.help_imm_pdf);
			break;
		case 3:
			helpName=getResources().getString(R.string.help_imit_pdf);	
			break;	
		case 4:
			helpName=getResources().getString(R.string.help_iem_pdf);
			break;
		default:
			helpName=getResources().getString(R.string.help_meter_pdf);
			break;
		}

		if (helpName!=null&&helpName.length()>0) {
			File dir= this.getFilesDir();
			File file = new File(dir.getPath()+"/"+helpName);
			if (!file.exists()) {
				getFileFromAssetFile(this, helpName);
			}
			ProcessHelp(helpName);
		}
	}

	/**
	 * Any failure while building or starting the viewer intent is logged and ignored. One such
	 * failure is ActivityNotFoundException, when no app handles application/pdf.
	 */
	private void ProcessHelp(String helpName) {
		File dir= this.getFilesDir();
		String path =dir.getPath()+"/"+helpName;
		try {
			Intent intent = getPdfFileIntent(MeterTypeActivity.this,path);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("=============>", "打开HELP文件错误：" + e.getMessage());
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this intent start from any Context. The file is copied again if
	 * missing and then wrapped in a content URI from the "<package>.fileprovider" authority.
	 * getUriForFile throws IllegalArgumentException if that provider is not declared with this
	 * authority or does not cover getFilesDir.
	 */
	public Intent getPdfFileIntent(Context context, String path) {
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File flie = new File(path);
		if(!flie.exists()){
			getFileFromAssetFile(context, flie.getName());
		}
		// The viewer reads the private copy through the app's FileProvider.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", flie);
		i.setDataAndType(uri,"application/pdf");
		return i;
	}
	
	
	/**
	 * Streams the raw PDF for the current metertype into a private file named fileName, 1024 bytes
	 * at a time. The resource is chosen by metertype, not by fileName, so name and content match
	 * only because openGuide picks both from the same switch. On any exception the partial file is
	 * deleted, so the existence check in openGuide never treats a broken copy as complete.
	 */
	public void getFileFromAssetFile(Context context, String fileName) {
		byte[] buf = new byte[1024];
		try {
			FileOutputStream fos = context.openFileOutput(fileName , Context.MODE_PRIVATE);
			int res = R.raw.meterapp_help;
			
			switch (metertype) {
			case 0:
				res = R.raw.meterapp_help;
				break;
			case 1:
				res = R.raw.help_ildm_pdf;
				break;
			case 2:
				res = R.raw.help_imm_pdf;
				break;
			case 3:
				res = R.raw.help_imit_pdf;	
				break;	
			case 4:
				res = R.raw.help_iem_pdf;
				break;
			default:
				res = R.raw.meterapp_help;
				break;
			}
			InputStream is =getResources().openRawResource(res);
			while (true) {
				int temp = is.read(buf,0,buf.length);
				// read returns -1 at end of stream; any other count, including a short final
				// chunk, is written as is.
				if (-1==temp) {
					break;
				}
				fos.write(buf, 0, temp);
			}
			is.close();
			fos.close();
			Thread.sleep(100);
		} catch (Exception e) {
			File dir= context.getFilesDir();
			File file = new File(dir.getPath()+"/"+fileName);
			if (file.exists()) {
				file.delete();
			}
			Log.e("=============>","创建HELP文件错误："+e.getMessage());
		}
	}

	@Override
	public void onResume() {
		// isPaused is cleared here and set in onPause, so the handler's simulated fling runs only
		// while the screen is in the foreground.
		isPaused = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	/**
	 * Returns true for every key, so no key reaches the default handling. Back hides an open
	 * WebView first and finishes the activity only when none is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webFalg) {
				webFalg = false;
				webView.setVisibility(View.INVISIBLE);
			}else {
				finish();
			}
		}
		return true;
	}

}
