package com.alririx.wey.common.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A picker over a WheelTextAdapter's rows: the list scrolls, and a tap picks a row. The current
 * item is the picked row's index, 0 until one is picked.
 */
public class WheelView extends ListView {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        setAdapter(adapter);
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        setItemChecked(index, true);
        setSelection(index);
    }

    public int getCurrentItem() {
        int index = getCheckedItemPosition();
        return index == INVALID_POSITION ? 0 : index;
    }
}
