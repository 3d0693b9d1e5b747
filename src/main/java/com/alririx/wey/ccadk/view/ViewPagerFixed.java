package com.alririx.wey.ccadk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.alririx.wey.CCkit.util.CCLog;

/**
 * A ViewPager for zoomable pages: a pinch that ends on another pointer makes ViewPager throw
 * IllegalArgumentException ("pointerIndex out of range"); that touch is dropped instead.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            CCLog.e("ViewPagerFixed onTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            CCLog.e("ViewPagerFixed onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
