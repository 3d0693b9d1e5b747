/*
 * Shows a full-screen dialog with an optional title, one text field and two buttons, and reports
 * which button was pressed. Both buttons go through onClick, which dismisses the dialog first and
 * then calls the listener given to setOnDialogButtonClickListener. The right button also hands
 * over the field's current text. With no listener set, either button only closes the dialog.
 */
package com.alririx.wey.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alririx.wey.R;

public class CustomEnterDialog extends Dialog implements View.OnClickListener {
    private EditText edt;

    public CustomEnterDialog(Context context, String titleText, String hintText) {
        // Null button texts keep whatever labels the layout already defines.
        this(context, R.style.CustomDialog_CC, titleText, hintText , null, null);
    }

    public CustomEnterDialog(Context context, int style, String titleText, String hintText, String leftText, String rightText) {
        super(context, style);
        setContentView(R.layout.cc_view_dialog_enter);
        // Makes the dialog window fill the screen in both directions instead of wrapping its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        TextView txt = findViewById(R.id.txt_title);
        edt = findViewById(R.id.edt);
        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);
        // A null title hides the view with GONE so it takes no space, while any non-null title,
        // even an empty one, shows it.
        if (titleText != null) {
            txt.setVisibility(View.VISIBLE);
            txt.setText(titleText);
        } else {
            txt.setVisibility(View.GONE);
        }
        if (hintText != null) {
            edt.setHint(hintText);
        }
        if (leftText != null) {
            btnLeft.setText(leftText);
        }
        btnLeft.setOnClickListener(this);
        if (rightText != null) {
            btnRight.setText(rightText);
        }
        btnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            left_Click(this);
        } else if (id == R.id.btn_right) {
            right_Click(this);
        }
    }

    private void left_Click(DialogInterface dialog) {
        dialog.dismiss();
        // Dismiss runs before the callback, so the listener always receives a dialog that is
        // already closing.
        if (clickLister != null) {
            clickLister.leftClick(dialog);
        }
    }

    private void right_Click(DialogInterface dialog) {
        dialog.dismiss();
        if (clickLister != null) {
            // The text is read after dismiss, and dismissing does not clear the field, so the
            // entered string is still passed.
            clickLister.rightClick(dialog, edt.getText().toString());
        }
    }

    private OnDialogButtonClickLister clickLister;

    public interface OnDialogButtonClickLister {
        void leftClick(DialogInterface dialog);

        void rightClick(DialogInterface dialog, String enterStr);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickLister clickLister) {
        this.clickLister = clickLister;
    }
}
