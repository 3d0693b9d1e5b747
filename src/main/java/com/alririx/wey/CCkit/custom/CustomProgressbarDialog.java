/*
 * Inflates cc_view_dialog_progressbar and keeps its message, count and bar views, so each update
 * only sets text and progress. One updateProgress form writes completed/total and index/all for a
 * multi-file download; the other writes a single message. Both set the bar to the given percent.
 * The Cancel button is shown only once setOnClickListener has been called.
 */
package com.alririx.wey.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alririx.wey.R;

/**
 * A progress bar with its text: a message, or the bytes done and the file count of a download,
 * which its Cancel button can stop.
 */
public class CustomProgressbarDialog extends Dialog {
    private final TextView txtMessage;
    private final TextView txtCount;
    private final ProgressBar progressBar;

    public CustomProgressbarDialog(Context context) {
        this(context, R.style.CustomDialog_CC);
    }

    public CustomProgressbarDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.cc_view_dialog_progressbar);
        txtMessage = findViewById(R.id.txt_message);
        txtCount = findViewById(R.id.txt_count);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Example: ("1.20MB", "3.50MB", 34, 2, 5) shows "1.20MB/3.50MB" and "2/5", with the bar at 34.
     */
    public void updateProgress(String hasCompleted, String total, int percent, int index, int all) {
        txtMessage.setText(hasCompleted + "/" + total);
        txtCount.setText(index + "/" + all);
        progressBar.setProgress(percent);
    }

    public void updateProgress(String message, int percent) {
        txtMessage.setText(message);
        progressBar.setProgress(percent);
    }

    public interface OnDialogClickLister {
        void single_Click(DialogInterface dialog);
    }

    /**
     * The click does not dismiss the dialog; the listener receives it and decides what to do. A
     * second call replaces the first listener.
     */
    public void setOnClickListener(final OnDialogClickLister clickLister) {
        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLister.single_Click(CustomProgressbarDialog.this);
            }
        });
    }
}
