package com.alririx.wey.files;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alririx.wey.AppTest;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.common.utils.BitmapUtils;
import com.alririx.wey.module.files_manager.FilesManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The file manager's screens as the app opens them, with a few ways to touch them.
 */
abstract class FilesTest extends AppTest {
    static final int MB = 1048576;

    File movie() {
        return new File(card, "CARDV/MOVIE");
    }

    static File phone(String folder) {
        return new File(BitmapUtils.getSDPath(), folder);
    }

    /** FilesManager, opened from the dash-cam page's row. */
    FilesManager openFilesManager() {
        DVRActivity dvr = Robolectric.buildActivity(DVRActivity.class).setup().get();
        dvr.findViewById(R.id.txt_files_manager).performClick();
        return Robolectric.buildActivity(FilesManager.class, shadowOf(dvr).getNextStartedActivity()).setup().get();
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the shown view with this text (a button wired by android:onClick). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row at this list position. */
    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** Presses the latest dialog's left button (queding). */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** Lays the list out now, binding its rows, without running the main thread's queue. */
    static void bind(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }
}
