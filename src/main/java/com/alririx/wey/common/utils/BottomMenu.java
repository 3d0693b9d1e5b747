package com.alririx.wey.common.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alririx.wey.R;

/**
 * A tab of a bottom bar, set in XML with its text and android:onClick; the selected one is shown
 * highlighted and a little larger.
 */
public class BottomMenu extends AppCompatTextView {

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Shows the selected look.
     */
    public void onSelete() {
        setSelected(true);
        setTextColor(getResources().getColor(R.color.switch_color));
        setScaleX(1.1f);
        setScaleY(1.1f);
    }

    /**
     * Back to the normal look.
     */
    public void onSuoFang() {
        setSelected(false);
        setTextColor(getResources().getColor(R.color.black));
        setScaleX(1f);
        setScaleY(1f);
    }
}
