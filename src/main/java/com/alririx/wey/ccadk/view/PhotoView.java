package com.alririx.wey.ccadk.view;

import android.content.Context;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;

/**
 * An image the user zooms and moves with pinch, double tap and drag (gesture-views), and whose
 * taps and two-finger touches go to the PhotoViewAttacher listeners.
 */
public class PhotoView extends GestureImageView {
    private PhotoViewAttacher.onDoubleTouchListener doubleTouchListener;

    public PhotoView(Context context) {
        super(context);
    }

    /**
     * Drops the zoom and position left from the photo the view showed before.
     */
    public void init() {
        getController().resetState();
    }

    public void setOnPhotoTapListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        getController().setOnGesturesListener(new GestureController.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                listener.onPhotoTap(PhotoView.this, event.getX(), event.getY());
                return true;
            }
        });
    }

    public void setOnDoubleTouchListener(PhotoViewAttacher.onDoubleTouchListener listener) {
        doubleTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doubleTouchListener != null && event.getPointerCount() == 2) {
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                doubleTouchListener.touchStart();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                doubleTouchListener.touchEnd();
            }
        }
        return super.onTouchEvent(event);
    }
}
