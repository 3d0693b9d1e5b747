/*
 * Shows the help page with a back button that finishes it and a language row that opens
 * LanguageSettings; both taps go through onClick, which tells them apart by view id.
 */
package com.alririx.wey.ccadk.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.R;
import com.alririx.wey.module.setting.LanguageSettings;

/**
 * The app's common settings: the entry to the language setting.
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_help);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.layout_language).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.layout_language:
                // LanguageSettings opens on top of this page, so leaving it comes back here.
                startActivity(new Intent(HelpActivity.this, LanguageSettings.class));
                break;
        }
    }
}
