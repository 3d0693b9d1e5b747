/*
 * Shows the about layout with a back button that finishes the page, and fills txt_version with
 * "Ver " followed by the installed package's versionName.
 */
package com.alririx.wey.ccadk.dvr;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_about);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The lookup is for the app's own package; if it throws, the stack trace is printed and
        // the version view keeps its layout text.
        try {
            ((TextView) findViewById(R.id.txt_version)).setText("Ver " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
