package com.alririx.wey.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that sets its layout, finds its views, sets itself up, wires its events and loads its
 * data, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setViewId());
        findView();
        init();
        initEvents();
        loadData();
    }

    protected abstract int setViewId();

    protected abstract void findView();

    protected abstract void init();

    protected abstract void initEvents();

    protected abstract void loadData();
}
