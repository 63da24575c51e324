package com.norribex.permission;

import android.content.Context;

import com.pelvivo.supermeterbox.R;

/**
 * Storage access is off and can only be given in the system settings: "Open settings" calls
 * open(), "Not now" close().
 */
public class PermissionOpenDialog extends PermissionBaseDialog {

    public interface OnPermissionOpenListener {
        void open();

        void close();
    }

    private OnPermissionOpenListener listener;

    public PermissionOpenDialog(Context context) {
        super(context, R.string.permission_open_msg, R.string.permission_not_now, R.string.permission_open_settings);
    }

    public void setOnPermissionOpenListener(OnPermissionOpenListener listener) {
        this.listener = listener;
    }

    @Override
    void onLeft() {
        if (listener != null) {
            listener.close();
        }
    }

    @Override
    void onRight() {
        if (listener != null) {
            listener.open();
        }
    }
}
