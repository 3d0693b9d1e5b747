/*
 * Shows a settings-style screen that displays the app's cache size, offers to clear it and links
 * to help and about screens. In the bottom bar, home and back simply finish. Dash cam and album
 * finish with result codes 1 and 2, so a caller that started this screen for a result can tell
 * them apart. Clearing asks for confirmation, shows a progress dialog while ClearCacheHelper
 * works, and resets the size label once progress reaches 100.
 */
package com.alririx.wey.ccadk.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.custom.CustomProgressDialog;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.util.ClearCacheHelper;

public class MeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Set in onCreate and rewritten from the clear-cache callback after the progress dialog
     * closes.
     */
    private TextView tvCacheSize = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_me);
        CCLog.i("MeActivity onCreate");
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.help));
        ImageButton btn_left = findViewById(R.id.left_btn);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(this);

        TextView txt_home = findViewById(R.id.txt_home);
        txt_home.setOnClickListener(this);

        TextView txt_dash_cam = findViewById(R.id.txt_dash_cam);
        txt_dash_cam.setOnClickListener(this);

        TextView txt_album = findViewById(R.id.txt_album);
        txt_album.setOnClickListener(this);

        TextView txt_me = findViewById(R.id.txt_me);
        txt_me.setOnClickListener(this);

        LinearLayout layout_common_setting = findViewById(R.id.layout_common_setting);
        layout_common_setting.setOnClickListener(this);
        LinearLayout layout_help = findViewById(R.id.layout_help);
        layout_help.setOnClickListener(this);
        LinearLayout layout_about = findViewById(R.id.layout_about);
        layout_about.setOnClickListener(this);

        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        // If reading the cache size fails, the error is only printed, and the label keeps the text
        // it has from the layout.
        try {
            tvCacheSize.setText(ClearCacheHelper.getTotalCache(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.txt_home:
                finish();
                break;
            case R.id.txt_dash_cam:
                // Result code 1 marks the dash cam choice and 2 the album choice; home and back
                // finish without setting a result.
                setResult(1);
                finish();
                break;
            case R.id.txt_album:
                setResult(2);
                finish();
                break;
            // Tapping this screen's own tab does nothing.
            case R.id.txt_me:
                break;
            case R.id.layout_common_setting:
                // This row opens HelpActivity.
                Intent intent = new Intent(MeActivity.this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_help:
                // This row starts the clear-cache flow: cancel is the left button, and OK is the
                // right one.
                CustomAlertDialog dialog = new CustomAlertDialog(MeActivity.this, null, getString(R.string.clear_cache_confirm), getString(R.string.cancel), getString(R.string.ok));
                dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void leftClick(DialogInterface dialog) {
                        // Cancel does more than close the dialog: moveTaskToBack(false) sends the
                        // whole task to the background, but only when this activity is the root of
                        // its task.
                        moveTaskToBack(false);
                    }

                    @Override
                    public void rightClick(DialogInterface dialog) {
                        //点击确认后，执行清除操作
                        final CustomProgressDialog progressDialog = new CustomProgressDialog(MeActivity.this);
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.show();
                        // The progress dialog is shown before clearing starts and is dismissed
                        // only when the listener reports 100, so lower progress values leave it on
                        // screen.
                        ClearCacheHelper.clearAllCache(MeActivity.this, new ClearCacheHelper.isFinishedListener() {
                            @Override
                            public void onFinishProgress(int progress) {
                                if (progress == 100) {
                                    progressDialog.dismiss();
                                    // The label is set to a fixed zero size rather than re-read
                                    // through getTotalCache.
                                    tvCacheSize.setText("0.00MB");
                                }
                            }
                        });
                    }
                });
                dialog.show();

                break;
            case R.id.layout_about:
                // Opens AboutActivity without finishing, so back returns to this screen.
                startActivity(new Intent(MeActivity.this, AboutActivity.class));
                break;
        }
    }


}
