/*
 * Fills the shared permission layout with a message and two button labels, all taken from string
 * resource ids. Left and right taps are routed to onLeft and onRight, which each subclass
 * implements to call its own listener.
 */
package com.norribex.permission;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivo.supermeterbox.R;

/**
 * A plain dialog of the permission flow: a title, a message and two buttons. It cannot be
 * cancelled with back; a button decides.
 */
abstract class PermissionBaseDialog extends Dialog {

    PermissionBaseDialog(Context context, int message, int leftText, int rightText) {
        super(context);
        // This has to come before setContentView, because a window feature requested after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_dialog);
        setCancelable(false);
        ((TextView) findViewById(R.id.permission_msg)).setText(message);
        Button left = (Button) findViewById(R.id.permission_left_btn);
        Button right = (Button) findViewById(R.id.permission_right_btn);
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight();
            }
        });
    }

    /**
     * Neither callback dismisses the dialog, so closing it is left to the subclass or its
     * listener.
     */
    abstract void onLeft();

    abstract void onRight();
}
