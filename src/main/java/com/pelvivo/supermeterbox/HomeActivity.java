/*
 * Home screen fragment that lists device types in a pager and routes the user to a meter screen.
 * Tapping a page sends a 1-based meter type to MeterTypeActivity. The connect button either opens
 * the multimeter screen directly or shows the BLE picker held by HomeBase's blueUI. When blueUI's
 * callback reports true, LoadBleCallback matches the upper-cased device name against the LDM,
 * multimeter, IMIT and environment type lists and starts the matching activity; otherwise an
 * action sheet lets the user pick a type keyword, which intentActivity maps to an activity. The
 * help button copies a PDF from raw resources into private storage once and opens it through a
 * FileProvider content URI.
 */
package com.pelvivo.supermeterbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.DT90ALL.EnvironmentType;
import com.norribex.bluetooth.BLEConnectUI2;
import com.norribex.bluetooth.BluetoothStateClass;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeActivity extends HomeBase {


    /**
     * Set only by bleState: true after a Connected state and false after Disconnect; while it is
     * true the connect button just repeats the connected toast instead of opening anything.
     */
    protected boolean bluestate;
    private String tag = getClass().getSimpleName();
    /**
     * Recomputed on each getPageWidth call: a full page when only one device type exists,
     * otherwise half, so two pages show side by side.
     */
    private float pageWidth = 0.5f;
    /**
     * Paired with device_res by index and both are loaded in initView; the pager counts pages by
     * device_res but folds positions by device_list's length, so both arrays should have the same
     * length.
     */
    private String[] device_list;
    private int[] device_res;
    private Button connectBlutButton;
    /**
     * Read from a string resource in onActivityCreated; when true the connect button skips the BLE
     * picker and opens the multimeter screen directly.
     */
    private boolean digiMeasure;
    /**
     * Built lazily on the first showFailDialog call and reused afterwards, so its items and
     * listeners are added only once.
     */
    private ActionSheetDialog mSheetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // HomeBase.onCreate builds blueUI, so this call must stay before the setAutoMeter line
        // that uses it.
        super.onCreate(savedInstanceState);
        blueUI.setAutoMeter(true);
        // BLE APIs arrived in API 18; below it, or on a device without the LE feature, the user
        // only gets a toast and the fragment still loads.
        if (Build.VERSION.SDK_INT >= 18) {

            boolean bleSupported = getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
            if (!bleSupported) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unsupportBLE), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.unsupportBLE), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Only the exact text "true" turns the flag on; any other value, including a different
        // letter case, leaves it false.
        if (getString(R.string.digimeasure).equals("true")) {
            digiMeasure = true;

        } else {
            digiMeasure = false;
        }
        TextView titletv = (TextView) getView().findViewById(R.id.top_title);
        titletv.setText(R.string.home);
        ImageView topright = (ImageView) getView().findViewById(R.id.top_rightbtn);
        topright.setBackground(this.getResources().getDrawable(R.drawable.idlm_top_help));
        topright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The PDF is copied out of the raw resource only when the copy is missing, so
                // later clicks reuse the file in the app's files directory.
                String helpName = getResources().getString(R.string.help_all_pdf);
                File dir = getActivity().getFilesDir();
                File file = new File(dir.getPath() + "/" + helpName);
                if (!file.exists()) {
                    getFileFromAssetFile(getActivity(), helpName);
                }
                ProcessHelp(helpName);
            }
        });
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Arial.ttf");
        titletv.setTypeface(tf);

        // initView looks up the pager and the connect button through getView(), so it must run
        // here, after onCreateView has returned the layout.
        initView();
        //蓝牙状态的回调接口,包括蓝牙的连接，蓝牙断开处理
        blueUI.setOnBleUICallback(new BLEConnectUI2.OnBleUICallback() {

            // Only a true flag leads to LoadBleCallback, which checks again that a device is
            // connected and the picker is still showing before it routes.
            @Override
            public void onBluesDissView(boolean bo) {
                if (bo) {
                    LoadBleCallback();
                }
            }

            // Left empty; the button text and bluestate change only through bleState.
            @Override
            public void onBlueConn(boolean conn) {
            }
        });

    }


    /**
     * 从资源文件raw里面的help文件读入到文件中，读写操作
     *
     * @param context
     * @param fileName 生成文件名
     */
    private void getFileFromAssetFile(Context context, String fileName) {
        // Copies in 1 KB chunks: read returns how many bytes it actually filled, so only that many
        // are written each pass, and -1 ends the loop. Whatever fileName is, the content always
        // comes from R.raw.meterapp_help.
        byte[] buf = new byte[1024];
        try {
            // private; an external PDF viewer reads it through the app's FileProvider
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            InputStream is = getResources().openRawResource(R.raw.meterapp_help);
            int temp = 0;
            while ((temp = is.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, temp);
            }
            is.close();
            fos.close();
            Thread.sleep(100);
        } catch (Exception e) {
            // On any failure a partly written file is deleted, so the exists() checks in the click
            // handler and in getPdfFileIntent try the copy again next time.
            File dir = context.getFilesDir();
            File file = new File(dir.getPath() + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
            Log.e("=============>", "创建HELP文件错误：" + e.getMessage());
        }
    }

    /**
     * Builds the view intent for the copied PDF and starts it; any exception, such as
     * ActivityNotFoundException when no installed app handles PDFs, is caught and the click does
     * nothing.
     */
    private void ProcessHelp(String helpName) {
        File dir = getActivity().getFilesDir();
        String path = dir.getPath() + "/" + helpName;
        try {
            Intent intent = getPdfFileIntent(getActivity(), path);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the file again if it is still missing, then wraps it in a content URI from the
     * FileProvider whose authority is the package name plus ".fileprovider". getUriForFile throws
     * if the files directory is not among that provider's paths, and ProcessHelp catches that.
     */
    private Intent getPdfFileIntent(Context context, String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File flie = new File(path);
        if (!flie.exists()) {
            getFileFromAssetFile(context, flie.getName());
        }
        // The read grant lets the receiving viewer open the content URI without any file
        // permission of its own.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", flie);
        i.setDataAndType(uri, "application/pdf");
        return i;
    }


    /**
     * Closes the BLE picker whenever the fragment leaves the foreground.
     */
    public void onPause(){
        super.onPause();
        blueUI.dimissBleDialog();
    }

    /**
     * Stops blueUI's Bluetooth handling together with the fragment.
     */
    public void onDestroy(){
            super.onDestroy();
            blueUI.shutdown();

    }
    /**
     * Turns a typed-array resource of drawables into plain ids; an entry that is not a resource
     * becomes 0. The TypedArray is recycled before returning, as the framework requires.
     */
    private int[] getResIds(Context context, int array) {
        TypedArray ar = context.getResources().obtainTypedArray(array);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        return resIds;
    }
    private void initView() {
        device_list = getResources().getStringArray(R.array.device_types);
        device_res = getResIds(getActivity(), R.array.device_res);

        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        // Keeps up to three pages on each side of the current one alive, so short scrolls back do
        // not inflate them again.
        viewPager.setOffscreenPageLimit(3);

        // Each page shows one device type's image and name; getCount returns device_res.length and
        // getRealPosition folds positions onto device_list, so with arrays of equal length each
        // position maps to itself.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(final ViewGroup container, int position) {

                // Inflated without a parent, so the container does not receive it here; it is
                // added by hand below and removed again in destroyItem.
                View pageview = LayoutInflater.from(getContext()).inflate(R.layout.home_viewpage, null);
                ImageView laser_view = (ImageView) pageview.findViewById(R.id.laser_distancebtn);
                TextView laser_text = (TextView) pageview.findViewById(R.id.laser_distancetv);
                int realPosition = getRealPosition(position);
                laser_view.setImageResource(device_res[realPosition]);
                laser_text.setText(device_list[realPosition]);
                container.addView(pageview);
                pageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int page;
                        // With a single device type the page passes 2 to openMeterType (0 + 1 +
                        // 1); otherwise page i passes i + 1, e.g. the third page (index 2) opens
                        // meter type 3.
                        if (device_list.length == 1) {

                            page = realPosition + 1;
                        } else {

                            page = realPosition;
                        }
                        openMeterType(page + 1);
                    }
                });
                return pageview;
            }

            @Override
            public float getPageWidth(int position) {
                if (device_list.length == 1) {
                    pageWidth = 1.0f;
                } else {
                    pageWidth = 0.5f;
                }
                return pageWidth;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return device_res.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            // POSITION_NONE marks every page as stale on notifyDataSetChanged, so the pager
            // destroys and re-instantiates all pages instead of keeping them.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public void startUpdate(ViewGroup container) {
                super.startUpdate(container);
            }

            private int getRealCount() {
                return device_list.length;
            }

            // Folds any pager position onto the device list, e.g. position 5 with 3 types gives 2;
            // an empty device_list makes the modulo throw ArithmeticException.
            private int getRealPosition(int position) {
                return position % getRealCount();
            }

            private int getFirstItemPosition() {
                return Integer.MAX_VALUE / getRealCount() / 2 * getRealCount();
            }

            private int getLastItemPosition() {
                return Integer.MAX_VALUE / getRealCount() / 2 * getRealCount() - 1;
            }
        });

        //启动连接蓝牙
        connectBlutButton = (Button) getView().findViewById(R.id.connect_deviec_btn);
        // When not connected, digiMeasure decides between opening the multimeter screen directly
        // and showing the BLE picker; when connected, only the connected toast is repeated. Any
        // exception thrown in the handler is caught and ignored.
        connectBlutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (bluestate != true) {
                        if (digiMeasure == true) {
                            Intent intent = new Intent();
                            intent.setType("newImm");
                            intent.setClass(getContext(), meterIMMActivity.class);
                            startActivity(intent);
                        } else {
                            ShowBleDialog();
                        }
                    } else {
                        showToast(getResources().getString(R.string.blueconnectivity));
                    }

                } catch (Exception e) {
                }
            }
        });
        viewPager.setCurrentItem(0);
    }

    //蓝牙的连接状态的回调接口，处理蓝牙的连接状态

    public boolean bleState(BluetoothStateClass states) {
        // disconnectFalg is never changed, so the method returns false for every state; states
        // other than Disconnect and Connected leave bluestate and the button unchanged.
        boolean disconnectFalg = false;
        switch (states) {
            case Disconnect:
                bluestate = false;
                connectBlutButton.setText("connection Device");
                showToast(getResources().getString(R.string.bluedisconnected));

                break;
            case Connected:
                showToast(getResources().getString(R.string.blueconnectivity));
                bluestate = true;
                connectBlutButton.setText("connection success");
                break;
            default:
                break;
        }
        return disconnectFalg;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passes the 1-based meter type chosen on the pager as the "metertype" extra to
     * MeterTypeActivity.
     */
    private void openMeterType(int meterType) {

        Intent intent = new Intent();
        intent.putExtra("metertype", meterType);
        intent.setClass(getActivity(), MeterTypeActivity.class);
        startActivity(intent);

    }

    /**
     * Matches by substring: true as soon as the name contains any comma-separated alias of any
     * ILdmType other than None; null or empty names give false. The caller upper-cases the name,
     * so the check is case-sensitive against that upper-cased form.
     */
    private boolean isLDMMeter(String name){
        boolean isMeter=false;
        if(name==null||name.equals("")){
            return isMeter;
        }
        ILdmType[] meterTypes= ILdmType.values();
        for (ILdmType meter : meterTypes) {
            if(meter==ILdmType.None)
                continue;
            String[] meterName=meter.getMeterName().split(",");
            for (String string : meterName) {
                if(name.contains(string)){
                    isMeter=true;
                    break;
                }
            }
            if(isMeter)
                break;
        }
        return isMeter;
    }

    /**
     * Unlike the substring checks, compares digits: the device name and each comma-separated
     * EnvironmentType alias are reduced to their longest digit run, and the first equal pair
     * returns true; None is skipped.
     */
    private boolean isIEMMeter(String name){
        boolean isMeter=false;
        if(name==null||name.equals("")){
            return isMeter;
        }
        EnvironmentType[] meterTypes= EnvironmentType.values();
        for (EnvironmentType meter : meterTypes) {
            if(meter==EnvironmentType.None)
                continue;
            String[] meterName=meter.getMeterName().split(",");
             String bleMeterNum=getNumbers(name);
            for (String string : meterName) {
                // As in isIMMMeter, the name's longest digit run must be the listed model's number.
                if(getNumbers(string).equals(bleMeterNum)){
                    isMeter=true;
                    break;
                }
            }
            if(isMeter)
                break;
        }
        return isMeter;
    }
    /**
     * @Description:仪表类型判断
     */
    private boolean isIMMMeter(String name){
        boolean isMeter=false;
        if(name==null||name.equals("")){
            return isMeter;
        }
        // Walks every MultimeterType except None; null or empty names return false before any
        // alias is read.
        MultimeterType[] meterTypes=MultimeterType.values();
        for (MultimeterType meter : meterTypes) {
            if(meter==MultimeterType.None)
                continue;
            String[] meterName=meter.getMeterName().split(",");
            // Only the longest digit run of the name is compared with the entry's, e.g. "DT-9989"
            // is matched on "9989".
            String bleMeterNum=getNumbers(name);
            for (String string : meterName) {
                   if(getNumbers(string).equals(bleMeterNum)){
                    isMeter=true;
                    break;
                }
            }
            if(isMeter)
                break;
        }
        return isMeter;
    }
    /**
     * @Description:仪表类型判断
     */
    private boolean isIMITMeter(String name){
        boolean isMeter=false;
        if(name==null||name.equals("")){
            return isMeter;
        }
        // Same substring test as isLDMMeter, run over the IMitType aliases.
        IMitType[] meterTypes=IMitType.values();
        for (IMitType meter : meterTypes) {
            if(meter==IMitType.None)
                continue;
            String[] meterName=meter.getMeterName().split(",");
            for (String string : meterName) {
               if(name.contains(string)){
                    isMeter=true;
                    break;
                }
            }
            if(isMeter)
                break;
        }

        return isMeter;
    }
    /**
     * Returns the longest run of consecutive digits; when two runs are equally long the first
     * wins, because only a strictly longer run replaces it. For "AB12-345" the runs are "12" and
     * "345", giving "345"; a name without digits gives an empty string.
     */
    private String getNumbers(String content){
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        String nameNum="";
        while (matcher.find()) {
            String num=matcher.group(0);
            if(num.length()>nameNum.length())
                nameNum=num;
        }
        return nameNum;
    }

    /**
     * @Description:蓝牙连接后处理，根据不同的仪表类型跳转到不同仪表的主页面
     */
    protected void LoadBleCallback() {
        // The upper-cased copy is used only for matching, while the "MeterName" extra below
        // carries the name as blueUI reports it.
        if (blueUI.getSelectBleName() != null) {
            String mererName=blueUI.getSelectBleName().toUpperCase();
            blueUI.setTitleState(R.string.connected);

            // Dismissing the picker below calls this method again through its dismiss listener;
            // only the call made while the picker shows routes, so the meter screen opens once.
            if (blueUI.isConnect() && blueUI.isShowing()) {
                blueUI.dimissBleDialog();

                // Names that MeterToos.isAutoMeter rejects are not matched automatically; the user
                // picks the instrument type in showFailDialog instead.
                if (MeterToos.isAutoMeter(mererName)) {
                    Intent intent = new Intent();
                    boolean select = false;
                    // The lists are tried in order (LDM, multimeter, IMIT, environment) and the
                    // first hit wins, so a name that fits several lists opens the earliest one.
                    if (isLDMMeter(mererName)) {
                        intent.setType("newIldm");
                        select = true;
                        intent.setClass(getContext(), MeterILDMActivity.class);
                    } else if (isIMMMeter(mererName)) {
                        intent.setType("newImm");
                        select = true;
                        intent.setClass(getContext(), meterIMMActivity.class);
                    } else if (isIMITMeter(mererName)) {
                        intent.setType("newImit");
                        select = true;
                        intent.setClass(getContext(), MeterIMitActivity.class);
                    } else if (isIEMMeter(mererName)) {
                        intent.setType("newIem");
                        select = true;
                        intent.setClass(getContext(), MeterEnviActivity.class);
                    }

                    intent.putExtra("MeterName", blueUI.getSelectBleName());
                    if (select) {
                        startActivity(intent);
                    } else {
                        // An auto-meter name that matches no list is reported, and the last BLE
                        // device is disconnected, so the link does not stay open without a meter
                        // screen.
                        blueUI.showToast(R.string.unknowMeter);
                        if (blueUI != null && blueUI.getBleSdk() != null && blueUI.getBleSdk().getLastBleDevice() != null) {
                            blueUI.getBleSdk().disconnect(blueUI.getBleSdk().getLastBleDevice());
                        }
                    }
                } else {
                    showFailDialog();
                }
            }
        }
    }

    /**
     * @Description:通过蓝牙的扫描列表的型号名称跳转相应类型的仪表主页
     */
    private void intentActivity(String meterType) {

        // Maps a type keyword by substring, in this order: "LDM"; "MM", "AM" or "HS-608"; "MIT" or
        // "MT-6650"; "EM"; "CTT"; "THERMO". The first match wins, e.g. a keyword containing both
        // "MM" and "EM" opens the multimeter screen.
        Intent intent = new Intent();
        boolean select = false;
        if(meterType!=null){
            String s=meterType.toUpperCase();
            if (s.contains("LDM")) {
            select = true;
            intent.setType("newIldm");
            intent.setClass(getContext(), MeterILDMActivity.class);
            } else if (s.contains("MM")||s.contains("AM")||s.contains("HS-608")) {
                select = true;
                intent.setType("newImm");
                intent.setClass(getContext(), meterIMMActivity.class);

            } else if (s.contains("MIT")||s.contains("MT-6650")) {
                select = true;
                intent.setType("newImit");
                intent.setClass(getContext(), MeterIMitActivity.class);

            } else if (s.contains("EM")) {
                select = true;
                intent.setType("newIem");
                intent.setClass(getContext(), MeterEnviActivity.class);
            }else if (s.contains("CTT")) {
                select = true;
                intent.setType("newIctt");
                intent.setClass(getContext(), MetericttActivity.class);

            } else if (s.contains("THERMO")) {
                select = true;
                intent.setType("newIthermo");
                intent.setClass(getContext(), MeterithermoActivity.class);
            }
            // The "MeterName" extra is added only when a keyword was given; with a null keyword
            // nothing matches and the unknown-meter toast is shown.
            intent.putExtra("MeterName", blueUI.getSelectBleName());
        }

        if (select) {

            startActivity(intent);
        } else {

            blueUI.showToast(R.string.unknowMeter);
        }
    }

    /**
     * @Description:蓝牙连接成功后显示选择仪表类型弹出对话框
     */
    protected void showFailDialog() {

        // item_res labels and type_res keywords are paired by index, so type_res needs at least as
        // many entries as item_res. Later calls reuse the built sheet and only show it again.
        if (mSheetDialog == null) {
            String[] item_res = getResources().getStringArray(R.array.faildialog_item);
            String[] type_res = getResources().getStringArray(R.array.faildialog_type);
            mSheetDialog = new ActionSheetDialog(getContext()).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("Choose Instrument Type");
            for (int i = 0; i < item_res.length; i++) {
                // Copied into a final local so that each item's listener keeps its own keyword
                // rather than reading a shared loop variable.
                final String type = type_res[i];
                mSheetDialog
                        .addSheetItem(item_res[i], R.color.sheetdialog_text_color,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(
                                            int which) {

                                        intentActivity(type);


                                    }
                                });
            }
            mSheetDialog.setOnCancleListener(new ActionSheetDialog.OnCancelListener() {

                @Override
                public void onCancel(boolean canle) {
                    // Cancelling the sheet disconnects the last BLE device while a connection is
                    // open, so backing out of the type choice also drops the link.
                    if (canle == true) {
                        if (blueUI.isConnect()) {
                            if (blueUI != null && blueUI.getBleSdk() != null) {
                                if (blueUI.getBleSdk().getLastBleDevice() != null) {
                                    blueUI.getBleSdk().disconnect(
                                            blueUI.getBleSdk()
                                                    .getLastBleDevice());
                                }
                            }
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
     * Divides by the display density and adds 0.5 before the int cast to round to the nearest
     * whole number, e.g. 50 px at density 3.0 gives 16.67 + 0.5 = 17.17, which becomes 17.
     */
    public int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
