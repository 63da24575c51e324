/*
 * Shows the request message with "not now" on the left and "allow" on the right. The right tap
 * becomes open() and the left becomes close(), sent to the listener if one is set.
 */
package com.norribex.permission;

import android.content.Context;

import com.pelvivo.supermeterbox.R;

/**
 * Asks the user to let the app request storage access: "Allow" calls open(), "Not now" close().
 */
public class PermissionRequestDialog extends PermissionBaseDialog {

    public interface OnPermissionListener {
        void open();

        void close();
    }

    private OnPermissionListener listener;

    public PermissionRequestDialog(Context context) {
        super(context, R.string.permission_request_msg, R.string.permission_not_now, R.string.permission_allow);
    }

    public void setOnPermissionListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    void onLeft() {
        // A tap before setOnPermissionListener is ignored, and the dialog neither calls back nor
        // closes.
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
