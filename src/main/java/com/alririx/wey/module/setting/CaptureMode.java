/*
 * Shows the capture_mode layout and closes itself through closeCaptureMode; every BaseActivity
 * hook it overrides is empty, so it keeps no state and sends no requests.
 */
package com.alririx.wey.module.setting;

import android.view.View;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;

public class CaptureMode extends BaseActivity{


    public void closeCaptureMode(View view){
        finish();
    }

    @Override
    protected int setViewId() {
        return R.layout.capture_mode;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }
}
