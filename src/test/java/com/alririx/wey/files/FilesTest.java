package com.alririx.wey.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import java.io.IOException;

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

    /** Puts small files prefix00.ext (the oldest), prefix01.ext ... on the card folder. */
    static void addFiles(File dir, String prefix, String ext, int rows) throws IOException {
        for (int i = 0; i < rows; i++) {
            addFile(dir, String.format("%s%02d.%s", prefix, i, ext), 1000, 1700000000000L + i * 60000L);
        }
    }

    /**
     * On an edit list longer than the screen, select all and download without scrolling: every file
     * arrives. Then, while the dash cam holds the downloads, select all, download and scroll to the
     * last row.
     */
    void downloadAllThenHoldAndScroll(ListView list, View selectAll, View download, File folder) throws Exception {
        final int rows = list.getCount();
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(list.getLastVisiblePosition() < rows - 1);
        selectAll.performClick();
        download.performClick();
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertEquals(rows, folder.list().length);
        for (File file : folder.listFiles()) {
            file.delete();
        }
        cam.hold();
        selectAll.performClick();
        download.performClick();
        list.setSelection(rows - 1);
        waitFor(() -> list.getLastVisiblePosition() == rows - 1);
    }

    /**
     * Cancels the last row's held download, lets the others go and waits for the round's end: only
     * that row's file stays away, and the row above shows its own download's 100%.
     */
    void cancelLastRow(ListView list, View download, int cancelId, int progressId, File folder, String last) throws Exception {
        int rows = list.getCount();
        row(list, rows - 1).findViewById(cancelId).performClick();
        cam.release();
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertFalse(new File(folder, last).exists());
        assertEquals(rows - 1, folder.list().length);
        assertEquals("100%", text(row(list, rows - 2), progressId));
    }

    /** Lays the list out now, binding its rows, without running the main thread's queue. */
    static void bind(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }
}
