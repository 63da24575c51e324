/*
 * Shows the refusal message with "leave" on the left and "ask again" on the right. Each tap goes
 * to the listener as sure() or cancle(), but only if a listener is set.
 */
package com.norribex.permission;

import android.content.Context;

import com.pelvivo.supermeterbox.R;

/**
 * After a refusal: "Leave" calls sure() (give up), "Ask again" cancle().
 */
public class PermissionChooseDialog extends PermissionBaseDialog {

    public interface OnPermissionChooseListener {
        void sure();

        void cancle();
    }

    private OnPermissionChooseListener listener;

    public PermissionChooseDialog(Context context) {
        super(context, R.string.permission_choose_msg, R.string.permission_leave, R.string.permission_ask_again);
    }

    public void setOnPermissionChooseListener(OnPermissionChooseListener listener) {
        this.listener = listener;
    }

    @Override
    void onLeft() {
        // A tap without a listener does nothing, and since the dialog cannot be cancelled it stays
        // open.
        if (listener != null) {
            listener.sure();
        }
    }

    @Override
    void onRight() {
        if (listener != null) {
            listener.cancle();
        }
    }
}
