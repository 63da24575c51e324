/*
 * Base fragment that owns blueUI, the BLE connection helper used by HomeActivity. blueUI is
 * created in onCreate, so subclasses must call super.onCreate before using it; ShowBleDialog and
 * showToast both go through it. It also holds the pager fields and an adapter that serves prebuilt
 * page views.
 */
package com.pelvivo.supermeterbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.bluetooth.BLEConnectUI2;

import java.util.ArrayList;

public class HomeBase  extends Fragment {
    protected BLEConnectUI2 blueUI;
    protected  ViewPager viewPager;
    protected ArrayList<View> pageview;
    protected int pageindex=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blueUI = new BLEConnectUI2(getContext());

    }

    public void destroy(){
    }


    /**
     * Shows the picker only while no device is connected; if blueUI is null it is rebuilt here but
     * not shown until the next call.
     */
    protected void ShowBleDialog() {
        if (blueUI != null && !blueUI.isConnect()) {
            blueUI.ShowBleDialog();

        }
        if (blueUI == null) {
            blueUI = new BLEConnectUI2(getContext());
        }
    }

    /**
     * Delegates to blueUI, so it must not be called before onCreate has created blueUI.
     */
    protected void   showToast(CharSequence str){

        blueUI.showToast(str);
    }

    /**
     * Serves entries of the pageview list directly, so that list must be filled before this
     * adapter is set on a pager.
     */
    public  class  ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageview.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView(pageview.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(pageview.get(position));
            return pageview.get(position);
        }
    }


}
