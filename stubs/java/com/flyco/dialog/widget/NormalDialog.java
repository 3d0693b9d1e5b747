// Stand-in for FlycoDialog's NormalDialog (com.flyco.dialog.widget), written for this app: a rounded dialog with title, message and left/right buttons, built in code.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * The left button has the id android.R.id.button1, the right one android.R.id.button2, the title
 * android.R.id.title and the message android.R.id.message.
 */
public class NormalDialog extends Dialog {

    private static final int DIVIDER_COLOR = 0xFFDCDCDC;

    private final float density;
    private final GradientDrawable background = new GradientDrawable();
    private final TextView titleView;
    private final TextView contentView;
    private final TextView[] buttons = new TextView[2];
    private final View buttonDivider;
    private final OnBtnClickL[] listeners = new OnBtnClickL[2];
    private float widthScale = 0.88f;

    public NormalDialog(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        background.setColor(Color.WHITE);
        background.setCornerRadius(3 * density);
        root.setBackground(background);

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(15), dp(15), dp(15), 0);
        root.addView(titleView, matchWrap());

        contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextColor(0xFF383838);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        contentView.setMinHeight(dp(68));
        contentView.setPadding(dp(15), dp(10), dp(15), dp(10));
        root.addView(contentView, matchWrap());

        View line = new View(context);
        line.setBackgroundColor(DIVIDER_COLOR);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        buttons[0] = newButton(context, android.R.id.button1, 0);
        buttons[0].setText(android.R.string.cancel);
        bar.addView(buttons[0], new LinearLayout.LayoutParams(0, dp(45), 1f));
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(DIVIDER_COLOR);
        bar.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons[1] = newButton(context, android.R.id.button2, 1);
        buttons[1].setText(android.R.string.ok);
        bar.addView(buttons[1], new LinearLayout.LayoutParams(0, dp(45), 1f));
        root.addView(bar, matchWrap());

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public NormalDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public NormalDialog isTitleShow(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Corner radius in dp. */
    public NormalDialog cornerRadius(float radius) {
        background.setCornerRadius(radius * density);
        return this;
    }

    public NormalDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        contentView.setGravity(gravity);
        return this;
    }

    /** Text sizes in sp, left button first. */
    public NormalDialog btnTextSize(float... sizes) {
        for (int i = 0; i < sizes.length && i < buttons.length; i++) {
            buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[i]);
        }
        return this;
    }

    /** Dialog width as a share of the screen width. */
    public NormalDialog widthScale(float scale) {
        widthScale = scale;
        applyWidth();
        return this;
    }

    /** Button labels, left first; one label leaves only the left button. */
    public NormalDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < buttons.length; i++) {
            buttons[i].setText(texts[i]);
        }
        int visibility = texts.length == 1 ? View.GONE : View.VISIBLE;
        buttons[1].setVisibility(visibility);
        buttonDivider.setVisibility(visibility);
        return this;
    }

    /** Listener i handles button i (left first); a button without a listener dismisses the dialog. */
    public void setOnBtnClickL(OnBtnClickL... clickListeners) {
        // Only two buttons exist in this stub, so a third listener is dropped; FlycoDialog's
        // NormalDialog also has a middle button that a third listener would serve.
        for (int i = 0; i < listeners.length; i++) {
            listeners[i] = i < clickListeners.length ? clickListeners[i] : null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWidth();
    }

    private void applyWidth() {
        Window window = getWindow();
        if (window != null) {
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView newButton(Context context, int id, final int index) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFF333333);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeners[index] != null) {
                    listeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }
}
