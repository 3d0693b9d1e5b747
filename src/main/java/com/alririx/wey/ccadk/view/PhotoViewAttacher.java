package com.alririx.wey.ccadk.view;

import android.view.View;

/**
 * The listeners a PhotoView reports its touches to.
 */
public class PhotoViewAttacher {

    /**
     * A single tap on the photo, at x and y in the view.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * A second finger comes down on the photo (a pinch starts), and later one of the two lifts.
     */
    public interface onDoubleTouchListener {
        void touchStart();

        void touchEnd();
    }
}
