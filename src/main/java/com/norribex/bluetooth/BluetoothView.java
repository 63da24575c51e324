/*
 * A dialog that lists discovered BLE devices and turns user actions into OnBluetoothUICallback
 * events. show clears the rows, sets the title and reports a search-button event. addBleDevice
 * inserts row maps into listmap, which the SimpleAdapter displays directly, so each change to
 * listmap is followed by an adapter notify. A row click sends that row's device, name and mac to
 * onBlueAddress. The search button restarts the spinner, the dot animation and the row list; the
 * dots come from a Handler chain that reposts itself while the dialog is showing.
 */
package com.norribex.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bluetooth.blueble.BleDevice;
import com.pelvivo.supermeterbox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothView extends Dialog{
	public static String BLE_DATA_ACTION = "ble.data.action";
	public static String BLE_CONNECTE_ACTION = "ble.connecte.action";
	public static String BLE_DISCONNECTE_ACTION = "ble.disconnecte.action";
	private View titleView;
	private RotateAnimation mAnim;
	private ListView listview;
	private View listviewlongVIew;
	private boolean chicklistview;
	private SimpleAdapter listadapter;
	private List<Map<String,Object>> listmap;//显示list bluetooth的内容
	private Button searchbtn;
	private TextView title;

	List<BluetoothDevice> deviceList;
	private String PREFS_NAME="BluetoothDeviceName";
	private boolean BT_connectFlag=false;
	private BluetoothDevice btDev = null;
	private static final int CHANGE_TITLE_WHAT = 1;
	private static final int CHNAGE_TITLE_DELAYMILLIS = 300;
	private static final char SUFFIX = '.';
	private static final int MAX_SUFFIX_NUMBER = 3;
	private TextView tv_point;
	private final String TAG = super.getClass().getSimpleName();

	protected Handler mHandler = new Handler();
	
	public BluetoothView(Context context) {
		super(context);
		this.context=context;
	}
	private Context context;
	public BluetoothView(Context context, int themStyle) {
		super(context, themStyle);
		this.context=context;
	}
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialoglayout);
	        deviceList=new ArrayList<BluetoothDevice>();
	        titleView=findViewById(R.id.blue_title);
	        tv_point = (TextView)findViewById(R.id.tv_point);
	        searchbtn = (Button)findViewById(R.id.dialog_image_search);
	        searchbtn.setOnClickListener(new onchick());
	        title=(TextView)findViewById(R.id.Bluetooth_dialogTitle);
	        listview=(ListView)findViewById(R.id.dialog_listview);
	        listmap=new ArrayList<Map<String,Object>>();
	        listview.setOnItemClickListener(new listviewitemchick());
	        // The adapter works on listmap itself, so rows are changed on listmap and the adapter
	        // is then notified; alias fills dialogName and content fills dialogMac.
	        listadapter = new SimpleAdapter(getContext(), listmap, R.layout.dialog_listviewitem, new String[]{"alias","content"}, new int[]{R.id.dialogName,R.id.dialogMac});
	        listview.setAdapter(listadapter);
	        listview.setDividerHeight(0);//隐藏下划线
	        mAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
	    }
	    public boolean getBTconnectFlag(){
	    	return BT_connectFlag;
	    }
	    public void setBTconnectFlag(boolean BTConnectFlag){
	    	BT_connectFlag=BTConnectFlag;
	    }
	    
	   /**
	    * The listener is told before hiding. Unlike dismiss, hiding keeps the dialog and its rows
	    * and does not run the OnDismissListener.
	    */
	   public void viewHide(){
		    if (uilistener != null) {
				uilistener.onBlueDissView(false);
			}
		    hide();
	   }
	   public void show(Boolean btopen){//是否打开了蓝牙
       	// clearData runs before super.show, whose first call triggers onCreate, so on that first
       	// call listmap and listview are still null and only the listener's MAC list is cleared.
       	clearData();
       	super.show();
       	if(btopen){
       		title.setText(R.string.scanningDevice);
       	}else{
       		title.setText(R.string.pleaseOpenBluetooth);
       	}
       	uienvet(BluetoothUI.searchbutton,searchbtn);
        }
	    public void clearData(){
	    	if (listmap!=null) {
				listmap.clear();
			}
	    	if (uilistener!=null) {
				// Clearing the owner's MAC list along with the rows lets devices seen earlier be
				// listed again on the next scan.
				uilistener.clearLstDevicesMAC();
			}
	    	if (listview!=null) {
				android.widget.Adapter adapter=listview.getAdapter();
				((SimpleAdapter)adapter).notifyDataSetInvalidated();
			}
	    }
	    
	    public void setTitleState(int titleID){
	    	if (title!=null) {
	    		title.setText(titleID);
			}
	    }
		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}
		/**
		 * Rows are ordered by their "state" string: "3" goes first, "2" goes at index 1 when any
		 * "3" row exists and at 0 otherwise, and any other state is appended. For states [3,1],
		 * adding "2" gives [3,2,1] and adding "1" gives [3,1,1]. Every existing row needs a
		 * non-null state for the scan below.
		 */
		public  void addBleDevice(Map<String,Object> map){
			if (map!=null&&map.size()>0) {
				String state=(String)map.get("state");
				if (listmap!=null) {
					if (listmap.size()==0) {
						listmap.add(map);
					}else {
						int highestState=1;
						for (int  i= 0;  i < listmap.size(); i++) {
							 String rowState=(String)listmap.get(i).get("state");
							 if (rowState.equals("3")) {
								 highestState=3;
							}else if (highestState<3&&rowState.equals("2")) {
								highestState=2;
							}
						}
						if (state.equals("3")) {
							listmap.add(0, map);
						}else if (state.equals("2")) {
							if (highestState==3) {
								listmap.add(1, map);
							}else {
							  listmap.add(0, map);
							}
						}else {
							listmap.add(listmap.size(), map);
						}
					}
					android.widget.Adapter adapter=listview.getAdapter();
					((SimpleAdapter)adapter).notifyDataSetInvalidated();
				}
			}
		}
		protected void showLog(String log) {
			Log.e(TAG, log);
		}
		/**
		 * Masking with 0xFF stops sign extension, so (byte)0xFF gives "ff" rather than "ffffffff".
		 * Single digits get a leading zero, so {0x0A, 0xFF} becomes "0AFF"; null or empty input
		 * returns null.
		 */
		public String dec_hex(byte[] b){
			String ret=null;
		   if (b!=null&&b.length>0) {
			ret="";
				for(int i=0;i<b.length;i++){
					  String  data=Integer.toHexString(b[i]& 0XFF);
					      if(data.length()==1){
					         data="0"+data;
					         }
					      ret+=data.toUpperCase();
				}   
			}
		   return ret;
		}
	
public interface OnBluetoothUICallback{
	void onUIView(BluetoothUI sender,Rect viewrect);
	void onBlueAddress(BleDevice device, String name, String address);
	void clearLstDevicesMAC();
	void onBlueDissView(boolean bo);
}
/**
 * Every caller checks this for null, so events raised before setOnBluetoothUICallback are dropped.
 */
private OnBluetoothUICallback uilistener;


	public void setOnBluetoothUICallback(OnBluetoothUICallback listener){
		uilistener = listener;
	}
	
	public void close(){
		this.dismiss();
	}

	@Override
	public void dismiss() {
		// Both hide and dismiss cancel the search-button rotation before closing the dialog.
		if (mAnim!=null) {
			mAnim.cancel();
		}			
		super.dismiss();
	}
	@Override
	public void hide() {
		if (mAnim!=null) {
			mAnim.cancel();
		}			
		super.hide();
	}
/**
 * Sets flag on the first row whose mac equals deviceMac, refreshes the list and returns that row's
 * name. It returns an empty string when no row matches or the row has no name, and every row it
 * checks must carry a mac.
 */
private String setflagText(String deviceMac,String flag){
	String divicename="";
	for (int i = 0; i < listmap.size(); i++) {
		Map<String, Object> map=listmap.get(i);
		String rowMac=(String)map.get("mac");
		if (rowMac.equals(deviceMac)) {
			map.put("flag", flag);
			android.widget.Adapter adapter=listview.getAdapter();
			((SimpleAdapter)adapter).notifyDataSetChanged();
			if (map.get("name")!=null) {
				divicename=map.get("name").toString();
			}
			break;
		}
	}
	return divicename;
}
/**
 * Reports the view's bounds in window coordinates: a 100x40 view at (10, 20) gives left 10, top
 * 20, right 110, bottom 60.
 */
private void uienvet(BluetoothUI type,View v){
	if(uilistener != null){
		int[] p = new int[2];
		v.getLocationInWindow(p);
		Rect rec = new Rect();
		rec.left = p[0];
		rec.top = p[1];
		rec.right = p[0] + v.getWidth();
		rec.bottom = p[1] + v.getHeight();
		uilistener.onUIView(type, rec);
	}
}

/**
 * Rebuilds the rows from the BluetoothDeviceName preferences. Only keys containing ':' are used,
 * the key as mac and the value as name, and each row is flagged "weilianjie".
 */
private void setbluetoothlistview(){
	listmap.clear();
	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
    Map<String, ?> maps = settings.getAll();
    for (Map.Entry<String, ?> entry : maps.entrySet()) {
		Object key=entry.getKey();
	    Object value=entry.getValue();
	    if (key!=null&&!key.equals("")) {
			if (key.toString().contains(":")) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("name", value);
				map.put("mac", key);
				map.put("flag", "weilianjie");
				listmap.add(map);
			}   
		}
	    android.widget.Adapter adapter=listview.getAdapter();
		((SimpleAdapter)adapter).notifyDataSetInvalidated();
	}
}
class listviewitemchick implements AdapterView.OnItemClickListener{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks act only while chicklistview is false; the title switches to connecting before
		// the owner is asked to connect.
		if (!chicklistview) {
			setTitleState(R.string.connectingDevice);
			uienvet(BluetoothUI.listviewitem, view);
			Adapter adapter=parent.getAdapter();
			// The row map is the one built in BLEConnectUI2.buildDeviceRow, so "device" holds the
			// BleDevice to connect.
			Map<String, Object> map=(Map<String, Object>)adapter.getItem(position);
			String name=(String)map.get("name");
			String mac=(String)map.get("mac");
			BleDevice device = (BleDevice) map.get("device");
			if (uilistener!=null) {
				uilistener.onBlueAddress(device, name, mac);
			}
		}
		
	}
	
}
class onchick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.dialog_image_search) {
			searchbtn.startAnimation(mAnim);
			// Starts the dot animation and sets the title before clearData, which empties the list
			// for fresh scan results.
			// A chain still running from an earlier press is dropped, so one chain drives the dots.
			handler.removeMessages(CHANGE_TITLE_WHAT);
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
			setTitleState(R.string.scanning);
			uienvet(BluetoothUI.searchbutton, v);
			clearData();
		}
	}
	
}
private Handler handler = new Handler(){
    // num counts the dots: it is reset to 0 once it reaches 3 and then incremented, so the dots
    // read ".", "..", "..." and then "." again.
    private int num = 0;
    @Override
    public void handleMessage(Message msg) {
        if(msg.what == CHANGE_TITLE_WHAT){
            StringBuilder builder = new StringBuilder();
            if(num >= MAX_SUFFIX_NUMBER){
                num = 0;
            }
            num++;
            for(int i = 0; i < num; i++){
                builder.append(SUFFIX);
            }
            tv_point.setText(builder.toString());
            // The chain reposts every 300 ms only while the dialog is showing. Once the dialog is
            // hidden the chain stops and num resets, so the next search starts again from one dot.
            if(isShowing()){
                handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHNAGE_TITLE_DELAYMILLIS);
            }else{
                num = 0;
            }
        }
    }
};
}
