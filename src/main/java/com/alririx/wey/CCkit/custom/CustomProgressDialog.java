/*
 * Shows the cc_view_dialog_progress layout in the CustomDialog_CC style; setMessage rewrites its
 * txt_message text and may be called again while it is shown.
 */
package com.alririx.wey.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alririx.wey.R;

/**
 * A spinner with a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog_CC);
        setContentView(R.layout.cc_view_dialog_progress);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.txt_message)).setText(message);
    }
}
