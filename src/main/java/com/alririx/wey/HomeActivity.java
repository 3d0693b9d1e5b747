package com.alririx.wey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.ccadk.dvr.LocalActivity;
import com.alririx.wey.ccadk.dvr.MeActivity;

/**
 * The launcher screen. Its bottom bar opens the dash cam, the phone album and the Me page; the Me
 * page hands its own tab taps back as result 1 (dash cam) or 2 (album).
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_home);
        findViewById(R.id.txt_dash_cam).setOnClickListener(this);
        findViewById(R.id.txt_album).setOnClickListener(this);
        findViewById(R.id.txt_me).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dash_cam:
                startActivity(new Intent(this, DVRActivity.class));
                break;
            case R.id.txt_album:
                startActivity(new Intent(this, LocalActivity.class));
                break;
            case R.id.txt_me:
                startActivityForResult(new Intent(this, MeActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            findViewById(R.id.txt_dash_cam).performClick();
        } else if (resultCode == 2) {
            findViewById(R.id.txt_album).performClick();
        }
    }
}
