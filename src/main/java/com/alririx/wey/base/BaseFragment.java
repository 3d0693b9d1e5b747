package com.alririx.wey.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A page that inflates its layout, finds its views, sets itself up, wires its events and loads its
 * data, in that order.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setViewId(), container, false);
        findView(view);
        init();
        initEvents();
        loadData();
        return view;
    }

    protected abstract int setViewId();

    protected abstract void findView(View view);

    protected abstract void init();

    protected abstract void initEvents();

    protected abstract void loadData();
}
