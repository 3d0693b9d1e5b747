/*
 * Builds a dialog from cc_view_dialog_alert: the title appears only when one is given, and the
 * buttons keep their layout text unless replaced. The one-argument form hides the two-button row
 * and shows the single button instead. Every button goes through onClick, which first dismisses
 * the dialog and then calls the listener that matches the button's id, if one has been set.
 */
package com.alririx.wey.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alririx.wey.R;

/**
 * A message with one button, or with a title and two buttons (left: cancel, right: confirm). Each
 * button closes the dialog before its listener runs.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private OnDialogButtonClickLister clickLister;
    private OnDialogSingleButtonClickLister singleClickLister;

    public CustomAlertDialog(Context context, String message) {
        // Chains to the full constructor with a null title and null button texts, so the layout's
        // defaults stay; the visibility changes must come after it, because the content view is
        // only set there.
        this(context, null, message, null, null);
        findViewById(R.id.layout_buttons).setVisibility(View.GONE);
        findViewById(R.id.btn_single).setVisibility(View.VISIBLE);
    }

    public CustomAlertDialog(Context context, String titleText, String message, String leftText, String rightText) {
        super(context, R.style.CustomDialog_CC);
        setContentView(R.layout.cc_view_dialog_alert);
        TextView txtTitle = findViewById(R.id.txt_title);
        // With a null title the title view keeps its visibility from the layout.
        if (titleText != null) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(titleText);
        }
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);
        if (leftText != null) {
            btnLeft.setText(leftText);
        }
        if (rightText != null) {
            btnRight.setText(rightText);
        }
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // The single button gets a click handler even in the two-button form; it only reaches a
        // listener once setOnDialogSingleButtonClickListener has been called.
        findViewById(R.id.btn_single).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so a click with no matching listener still closes the dialog,
        // and a listener always sees it already closing.
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_left && clickLister != null) {
            clickLister.leftClick(this);
        } else if (id == R.id.btn_right && clickLister != null) {
            clickLister.rightClick(this);
        } else if (id == R.id.btn_single && singleClickLister != null) {
            singleClickLister.single_Click(this);
        }
    }

    public interface OnDialogButtonClickLister {
        void leftClick(DialogInterface dialog);

        void rightClick(DialogInterface dialog);
    }

    public interface OnDialogSingleButtonClickLister {
        void single_Click(DialogInterface dialog);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickLister clickLister) {
        this.clickLister = clickLister;
    }

    public void setOnDialogSingleButtonClickListener(OnDialogSingleButtonClickLister singleClickLister) {
        this.singleClickLister = singleClickLister;
    }
}
