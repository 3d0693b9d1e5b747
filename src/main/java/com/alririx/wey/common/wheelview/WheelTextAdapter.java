package com.alririx.wey.common.wheelview;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The texts a WheelView offers, one row each.
 */
public class WheelTextAdapter extends ArrayAdapter<String> {

    public WheelTextAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}
