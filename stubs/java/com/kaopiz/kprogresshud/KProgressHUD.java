// Stand-in for KProgressHUD (com.kaopiz.kprogresshud), written for this app: a dimmed dialog with a spinning indeterminate ProgressBar and an optional label, built in code.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;
    private final SpinDrawable spin;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private KProgressHUD(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spin = new SpinDrawable(3 * density);
        spinner.setIndeterminateDrawable(spin);
        int size = (int) (40 * density);
        box.addView(spinner, new LinearLayout.LayoutParams(size, size));

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) (10 * density);
        box.addView(label, labelParams);

        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0f);
            window.setGravity(Gravity.CENTER);
        }
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE, the only style, is the spinner this HUD always shows. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Whether the back key closes the HUD. */
    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** Spinner speed in turns per second; 1 is the normal speed. */
    public KProgressHUD setAnimationSpeed(int speed) {
        spin.speed = Math.max(1, speed);
        return this;
    }

    /** How dark the screen behind the HUD gets, from 0 (not at all) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(Math.max(0f, Math.min(1f, dimAmount)));
        }
        return this;
    }

    public KProgressHUD show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
        return this;
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /** A 270-degree white arc that the hosting ProgressBar keeps turning while it is visible. */
    private static final class SpinDrawable extends Drawable implements Animatable, Runnable {

        private static final long FRAME_MS = 16;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arc = new RectF();
        private float speed = 1f;
        private float angle;
        private long lastFrame;
        private boolean running;

        SpinDrawable(float strokeWidth) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float inset = paint.getStrokeWidth();
            arc.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
            canvas.drawArc(arc, angle, 270f, false, paint);
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            angle = (angle + 360f * speed * (now - lastFrame) / 1000f) % 360f;
            lastFrame = now;
            invalidateSelf();
            scheduleSelf(this, now + FRAME_MS);
        }

        @Override
        public void start() {
            if (!running) {
                running = true;
                lastFrame = SystemClock.uptimeMillis();
                scheduleSelf(this, lastFrame + FRAME_MS);
            }
        }

        @Override
        public void stop() {
            running = false;
            unscheduleSelf(this);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        @SuppressWarnings("deprecation")
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
