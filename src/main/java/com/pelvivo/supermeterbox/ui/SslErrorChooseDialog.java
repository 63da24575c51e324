package com.pelvivo.supermeterbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelvivo.supermeterbox.R;

/**
 * Asks whether to go on to a page whose certificate is not trusted. The listener may be set
 * after show(); it is read when a button is pressed.
 */
public class SslErrorChooseDialog extends Dialog implements View.OnClickListener {

    private OnSslChooseListener listener;

    public SslErrorChooseDialog(Context context) {
        super(context, R.style.blue_Dialog_styless);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssl_error_dialog);
        findViewById(R.id.ssl_sure).setOnClickListener(this);
        findViewById(R.id.ssl_cancle).setOnClickListener(this);
        setCancelable(false);
    }

    public void setOnSslChooseListener(OnSslChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.ssl_sure) {
            listener.sure();
        } else {
            listener.cancle();
        }
    }

    public interface OnSslChooseListener {
        void sure();

        void cancle();
    }
}
