/*
 * Base for the app's activities: each instance is registered with EventBus and AppManager from
 * onCreate until onDestroy. It also provides a storage-permission flow built from three dialogs. A
 * subclass calls initPermission to build and wire the dialogs, sets proPrefsClass, then calls
 * checkPermission. The request dialog asks the system with request code 4. A denial leads to the
 * open dialog, which points to the app's settings. Closing either dialog shows the choose dialog,
 * which either finishes the activity or checks again.
 */
package com.pelvivo.supermeterbox;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.norribex.permission.MeterBoxProPrefsClass;
import com.norribex.permission.PermissionChooseDialog;
import com.norribex.permission.PermissionOpenDialog;
import com.norribex.permission.PermissionRequestDialog;
import com.norribex.permission.PermissionUtil;
import com.pelvivo.supermeterbox.obj.MeterboxEvent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity {
    protected PermissionRequestDialog permissionRequestDialog;
    protected PermissionChooseDialog permissionChooseDialog;
    protected PermissionOpenDialog permissionOpenDialog;
    protected MeterBoxProPrefsClass proPrefsClass;
    /**
     * Simple name of the runtime subclass, not of BaseActivity.
     */
    public String tag =  this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach only activities that are
        // still alive.
        EventBus.getDefault().register(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppManager.getInstance().delActivity(this);
    }

    /**
     * Empty default handler, kept on purpose. Under EventBus 2, register() fails for a class with
     * no onEvent method, so this keeps the onCreate registration valid for subclasses that declare
     * none.
     */
    public void onEventMainThread(MeterboxEvent event) {

    }

    /**
     * 初始化权限处理
     */
    protected void initPermission() {
        // Must run before checkPermission or openPermission; until it does, their null guards skip
        // the dialogs.
        permissionRequestDialog = new PermissionRequestDialog(this);
        permissionChooseDialog = new PermissionChooseDialog(this);
        permissionOpenDialog = new PermissionOpenDialog(this);
        permissionRequestDialog.setOnPermissionListener(new PermissionRequestDialog.OnPermissionListener() {
            @Override
            public void open() {
                // Code 4 is the request code that onRequestPermissionsResult matches.
                permissionRequestDialog.hide();
                // 申请读写存储权限
                PermissionUtil.requestActivityPermission(
                        BaseActivity.this,
                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        4);
            }

            @Override
            public void close() {// 关闭权限申请对话框并弹出选择对话框
                permissionRequestDialog.hide();
                if (permissionChooseDialog != null) {
                    permissionChooseDialog.show();
                }
            }
        });
        permissionOpenDialog.setOnPermissionOpenListener(new PermissionOpenDialog.OnPermissionOpenListener() {
            @Override
            public void open() {
                permissionOpenDialog.hide();
                Intent intent = new Intent();
                // Opens the system details page for this app's package so the user can grant the
                // permission there, then finishes.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }

            @Override
            public void close() {// 关闭对话框并弹出选择对话框
                permissionOpenDialog.hide();
                if (permissionChooseDialog != null) {
                    permissionChooseDialog.show();
                }
            }
        });
        permissionChooseDialog.setOnPermissionChooseListener(new PermissionChooseDialog.OnPermissionChooseListener() {
            @Override
            public void sure() {// 不重新获取权限
                // The user gives up on the permission, so the activity closes.
                permissionChooseDialog.dismiss();
                finish();
            }

            @Override
            public void cancle() {// 再次获取权限
                permissionChooseDialog.hide();
                // Asks again by running the whole check.
                checkPermission();
            }
        });
    }

    /**
     * 检查权限
     */
    protected void checkPermission() {
        // With the stored flag false, a missing permission sends the user to settings and a
        // granted one sets the flag to true. With the flag true, a missing permission shows the
        // request dialog.
        if (!proPrefsClass.isReadPermission()) {
            if (!PermissionUtil.selfPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (permissionOpenDialog != null) {
                    permissionOpenDialog.show();
                }
            } else {
                proPrefsClass.saveReadPermission(true);
            }
        } else if (!PermissionUtil.selfPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (permissionRequestDialog != null) {
                permissionRequestDialog.show();
            }
        }
    }

    /**
     * 打开权限
     */
    protected void openPermission() {
        if (!PermissionUtil.selfPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // After a denial, a false rationale means the system will not show its prompt again,
            // so the flag is stored false and only the settings route remains.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 下次不询问 存储权限未获取并且弹出了权限申请提示、用户点击了下次不再提示、 保存状态即第二次询问不到权限
                proPrefsClass.saveReadPermission(false);
                if (permissionOpenDialog != null) {
                    permissionOpenDialog.show();
                }
            } else {
                // 存储权限未获取并且第一次获取
                if (permissionRequestDialog != null) {
                    permissionRequestDialog.show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:// 读写存储权限
            {
                // Only the first result is checked, which is the read permission, listed first in
                // the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许权限
                    permissionRequestDialog.dismiss();
                } else {
                    openPermission();
                }
            }
            break;
        }
    }
}
