/*
 * Holds the resources and state shared by the meter-type screens that extend it. onCreate loads
 * the name arrays and drawable id lists before the base activity is created. ViewPagerAdapter
 * shows the image views in mImageViews as a looping pager, and setImageBackground highlights the
 * matching dot in tips. mImageViews and tips are never assigned here, so a subclass must fill them
 * before the adapter or setImageBackground runs. connectBlueDevice passes a MAC address to mBleLib
 * only when one has been set.
 */
package com.pelvivo.supermeterbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.BluetoothView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MeterTypeBase extends BaseActivity {
	

	protected boolean initBLE = false;
	protected BleLibClass mBleLib;
	protected String blueName = null;
	protected String blueUUID = null;
	protected List<String> lstDevicesMAC = new ArrayList<String>();

	protected BluetoothView bluetoothview;
	protected ViewPager viewPager;
	protected ImageView meterimage, backHome;
	protected TextView titleView;

	protected Button connectbButton, connectBlutButton, historybButton,
			guideButton;
	protected ViewGroup group;
	protected String[] laserArray, multimeterArray, iemArray, projectArray;
	protected int[] imgIdArray, laser_pics, multimeters_pics, iem_pics,
			imit_pics;
	protected ImageView mImageViews[], tips[];
	protected boolean bluestate;
	protected ImageView[] imageViews = null;
	protected ImageView imageView = null;
	protected boolean isContinue = true;
	protected AtomicInteger what = new AtomicInteger(0);

	/**
	 * The arrays are filled before super.onCreate, so they are already loaded while the base
	 * activity's creation runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		laserArray = getResources().getStringArray(R.array.laserArray);
		multimeterArray = getResources().getStringArray(
				R.array.multimeterArray);

		laser_pics = getResIds(MeterTypeBase.this, R.array.laserDrawableArray);// 获取遍历id

		multimeters_pics = getResIds(MeterTypeBase.this,
				R.array.multimeterDrawableArray);

		imit_pics = getResIds(MeterTypeBase.this,
				R.array.imitDrawableArray);
		iem_pics = getResIds(MeterTypeBase.this,
				R.array.iemDrawableArray);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 根據ID遍歷圖片資源文件的ID
	 * 
	 * @param typedArrayId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private int[] getResIds(Context mContext, int typedArrayId) {
		// Each entry of the typed array is read as a resource reference, and an entry that is not
		// a reference gives 0. For example, a three-drawable array yields an int[3] of ids.
		TypedArray ar = mContext.getResources()
				.obtainTypedArray(typedArrayId);
		int len = ar.length();
		int[] resIds = new int[len];
		for (int i = 0; i < len; i++) {
			resIds[i] = ar.getResourceId(i, 0);
		}
		// The TypedArray must be recycled and not used again; the ids were already copied into
		// resIds.
		ar.recycle();
		return resIds;
	}

	/** ViewPager控件適配器 */
	public class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count is reported as unbounded so the pager can be swiped forever. Each position
			// wraps onto mImageViews by modulo: with 3 views, position 7 shows view 1.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// destroyItem never removes views, so a reused ImageView may still have a parent.
			// addView then throws, and the catch skips the add and returns the view that is
			// already attached.
			try {
				((ViewPager) container).addView(
						mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {
			}
			return mImageViews[position % mImageViews.length];
		}
	};

	/**
	 * 设置选中的tip的背景
	 *
	 * @param selectItems
	 */
	protected void setImageBackground(int selectItems) {
		// An index outside 0..tips.length-1 leaves every tip in the default look.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.multimeter_tip_select);
			} else {
				tips[i].setBackgroundResource(R.drawable.multimeter_tip_default);
			}
		}
	}

	protected void connectBlueDevice(String mac) {
		// Without a BLE object this call does nothing.
		if (mBleLib != null) {
			mBleLib.connectDevice(mac);
		}
	}

}
