/*
 * Base for the remote-screen tests. It opens RemoteActivity either through DVRActivity's remote
 * row or from a given intent, then waits until cam reports mode 2 and the latest dialog has
 * closed. Further helpers create card files named by their time, find the video and photo
 * fragments, lay out their RecyclerViews so rows are bound, read texts and image resources from
 * rows and dialogs, and search cam's request log. now is fixed per test instance, so every file
 * time built from it stays consistent within one test.
 */
package com.alririx.wey.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.wey.AppTest;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.ccadk.dvr.RemoteActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Opens the file screens the way the app does and reads their lists and dialogs.
 */
public abstract class RemoteAppTest extends AppTest {
    /**
     * Milliseconds in a minute and in a day, used to offset file times from now.
     */
    static final long MIN = 60000, DAY = 24 * 60 * MIN;
    final long now = System.currentTimeMillis();

    /** RemoteActivity from DVRActivity's row, once its lists have arrived. */
    RemoteActivity openRemote() throws Exception {
        // setup() takes the activity through creation and resume. The click only records the
        // intent it starts, so that intent is read back with getNextStartedActivity and opened by
        // hand.
        DVRActivity dvr = Robolectric.buildActivity(DVRActivity.class).setup().get();
        dvr.findViewById(R.id.txt_remote).performClick();
        return openRemote(shadowOf(dvr).getNextStartedActivity());
    }

    RemoteActivity openRemote(Intent intent) throws Exception {
        final RemoteActivity ra = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        // The check calls isShowing on ShadowDialog.getLatestDialog(), so a dialog must already
        // have been shown when it runs.
        Callable<Boolean> settled = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.mode() == 2 && !ShadowDialog.getLatestDialog().isShowing();
            }
        };
        // The first 3016 starts the recovery, whose own 3016 may still find the old mode.
        do {
            waitFor(settled);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!settled.call());
        return ra;
    }

    /** A card file named after its time, as the dash cam names them. */
    File cardFile(String dir, long time, String ext) throws Exception {
        // Example: a time at 14:03:09 yields a name ending in _140309_001.MOV. Names built this
        // way sort in time order.
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date(time)) + "_001." + ext;
        return addFile(new File(card, "CARDV/" + dir), name, 2048, time);
    }

    /** The fragments of the activity's tabs: video, photo. */
    static List<Fragment> tabs(Activity activity) {
        List<Fragment> tabs = new ArrayList<>();
        // Only fragments placed in R.id.container count, in the fragment manager's order, which
        // the tests treat as video then photo.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.container) {
                tabs.add(fragment);
            }
        }
        return tabs;
    }

    /** The list of the activity's fragment at index (0 video, 1 photo), laid out. */
    static RecyclerView list(Activity activity, int index) {
        Fragment fragment = tabs(activity).get(index);
        RecyclerView rv = fragment.getView().findViewById(R.id.recyclerView);
        rv.requestLayout();
        // Measuring and laying out by hand at 1080 by 8000 px makes the RecyclerView bind its rows
        // without a real window pass. The tall height lets every row of these short lists be
        // bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    static View row(Activity activity, int index, int pos) {
        // pos must be a bound row. Otherwise findViewHolderForAdapterPosition gives null and this
        // throws.
        return list(activity, index).findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int resId(View view, int id) {
        android.widget.ImageView image = view.findViewById(id);
        // Uses the image's drawable, or its background when there is none, and returns the
        // resource id Robolectric recorded for it.
        return shadowOf(image.getDrawable() != null ? image.getDrawable() : image.getBackground()).getCreatedFromResId();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return text(dialog().findViewById(R.id.txt_message).getRootView(), R.id.txt_message);
    }

    static void confirm() {
        dialog().findViewById(R.id.btn_right).performClick();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    boolean logged(String query) {
        return line(query) != null;
    }

    int count(String query) {
        int n = 0;
        // Matches by substring, so a query such as cmd=3016 also counts longer lines that contain
        // it.
        for (String line : cam.log()) {
            n += line.contains(query) ? 1 : 0;
        }
        return n;
    }

    /** The first logged request holding query, whole. */
    String line(String query) {
        for (String line : cam.log()) {
            if (line.contains(query)) {
                return line;
            }
        }
        return null;
    }

    /** What follows query in the first logged request holding it. */
    String query(String query) {
        String line = line(query);
        // Example: for the logged line ending in cmd=8013&str=100-200 and the query cmd=8013&str=,
        // this returns 100-200. The request must have been logged; otherwise line is null and this
        // throws.
        return line.substring(line.indexOf(query) + query.length());
    }
}
