/*
 * Checks RemoteActivity's lists as built from card files: grouping by date with the newest first,
 * the empty state, the requests made for fw_version 217 and 224, the time search, and the requests
 * sent to cam on back and on resume. Each test places files with cardFile, opens the screen
 * through openRemote, then reads rows, fragments and cam's log. An intent carrying fw_version sets
 * the firmware the screen assumes, while tests without one open it through DVRActivity.
 */
package com.alririx.wey.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.RemoteActivity;

import org.junit.Test;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.alririx.wey.common.wheelview.WheelView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * RemoteActivity's lists, tabs, time search, leaving and reconnecting.
 */
public class RemoteListTest extends RemoteAppTest {

    @Test
    public void listsVideosAndPhotosByDateNewestFirst() throws Exception {
        // Midnight of the current day, taken from now.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // yesterday is twelve hours before midnight, so both it and the file an hour earlier fall
        // on the previous date.
        long today = day.getTimeInMillis(), yesterday = today - 12 * 60 * MIN;
        File locked = cardFile("MOVIE/RO", yesterday - 60 * MIN, "MOV");
        File older = cardFile("MOVIE", yesterday, "MOV");
        // today + 1000 and today + 2000 ms put two videos just after midnight, so second is listed
        // before first.
        File first = cardFile("MOVIE", today + 1000, "MOV");
        File second = cardFile("MOVIE", today + 2000, "MOV");
        cardFile("PHOTO", today + 1000, "JPG");

        RemoteActivity ra = openRemote();

        // Six rows: the Today header, second, first, yesterday's header, older and locked. The
        // MOVIE/RO file joins the same list and comes last as the oldest.
        assertEquals(6, list(ra, 0).getAdapter().getItemCount());
        assertEquals("Today", text(row(ra, 0, 0), R.id.txt_flag));
        assertEquals(second.getName(), text(row(ra, 0, 1), R.id.txt_name));
        assertEquals(first.getName(), text(row(ra, 0, 2), R.id.txt_name));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(yesterday)), text(row(ra, 0, 3), R.id.txt_flag));
        assertEquals(older.getName(), text(row(ra, 0, 4), R.id.txt_name));
        assertEquals(R.mipmap.cc_event_unlock, resId(row(ra, 0, 4), R.id.img_lock));
        View last = row(ra, 0, 5);
        assertEquals(locked.getName(), text(last, R.id.txt_name));
        // 11:00 is the previous day's noon minus 60 minutes, shown as hours and minutes.
        assertEquals("11:00", text(last, R.id.txt_time));
        assertEquals("2.00KB", text(last, R.id.txt_size));
        assertEquals(R.mipmap.cc_event_lock, resId(last, R.id.img_lock));
        // The photo list holds its header plus one photo.
        assertEquals(2, list(ra, 1).getAdapter().getItemCount());
        assertEquals("Today", text(row(ra, 1, 0), R.id.txt_flag));
    }

    @Test
    public void emptyCardShowsThePlaceholders() throws Exception {
        RemoteActivity ra = openRemote();

        // With no files, the fragment's placeholder shows and the edit button is made invisible.
        View none = tabs(ra).get(0).getView().findViewById(R.id.layout_none);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No videos", text(none, R.id.txt_none));
        assertEquals(View.INVISIBLE, ra.findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void olderFirmwareAsksForTheWholeRangeAndSortsByName() throws Exception {
        File a = cardFile("MOVIE", now - 3 * DAY, "MOV");
        File b = cardFile("MOVIE/RO", now - 4 * DAY, "MOV");
        File photo = cardFile("PHOTO", now - 3 * DAY, "JPG");

        // With fw_version 217 the logged request range starts at 0, as str=0- shows.
        RemoteActivity ra = openRemote(new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("fw_version", 217));

        assertTrue(logged("cmd=8013&str=0-"));
        // Rows still come newest first: a at row 1 after its header, and b at row 3 after its own
        // date header.
        assertEquals(a.getName(), text(row(ra, 0, 1), R.id.txt_name));
        assertEquals(b.getName(), text(row(ra, 0, 3), R.id.txt_name));
        assertEquals(2, list(ra, 1).getAdapter().getItemCount());
    }

    @Test
    public void tabsSwitchAndFirmware224LoadsEachTabOnItsFirstShow() throws Exception {
        cardFile("MOVIE", now - MIN, "MOV");
        cardFile("PHOTO", now - MIN, "JPG");
        final RemoteActivity ra = openRemote(new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("fw_version", 224));
        // With fw_version 224 only the video tab loads at open, so there is one cmd=3015 and the
        // photo list stays empty.
        assertEquals(1, count("cmd=3015"));
        assertEquals(0, list(ra, 1).getAdapter().getItemCount());

        // Showing the photo tab for the first time sends the second cmd=3015 and fills the photo
        // list. The video list keeps its header plus one row.
        click(ra, R.id.photo_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(ra, 1).getAdapter().getItemCount() == 2;
            }
        });
        List<Fragment> tabs = tabs(ra);
        assertTrue(tabs.get(0).isHidden() && !tabs.get(1).isHidden());
        assertEquals(2, count("cmd=3015"));
        assertEquals(2, list(ra, 0).getAdapter().getItemCount());

        click(ra, R.id.video_btn);
        // The looper is drained so the fragment transaction of the switch back has run before
        // hidden states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!tabs.get(0).isHidden() && tabs.get(1).isHidden());
    }

    @Test
    public void searchAsksForTheChosenRangeOnly() throws Exception {
        final File recent = cardFile("MOVIE", now - 5 * MIN, "MOV");
        cardFile("MOVIE", now - 25 * 60 * MIN, "MOV");
        final RemoteActivity ra = openRemote();
        // Files five minutes and 25 hours old give four rows: two headers and two videos.
        assertEquals(4, list(ra, 0).getAdapter().getItemCount());

        click(ra, R.id.search_btn);
        assertEquals(View.VISIBLE, ra.findViewById(R.id.search_layout).getVisibility());
        WheelView wheel = ra.findViewById(R.id.wheelView);
        // The wheel offers six ranges, and item 4 is chosen.
        assertEquals(6, wheel.getAdapter().getCount());
        wheel.performItemClick(null, 4, 4);
        click(ra, R.id.ok_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(ra, 0).getAdapter().getItemCount() == 2;
            }
        });

        assertEquals(recent.getName(), text(row(ra, 0, 1), R.id.txt_name));
        String[] range = query("cmd=8013&str=").split("-");
        // str holds start-end, and end minus start is 1800, which is 30 minutes when the values
        // are seconds.
        assertEquals(30 * 60, Long.parseLong(range[1]) - Long.parseLong(range[0]));
    }

    @Test
    public void backSwitchesTheDashCamToRecordingThenCloses() throws Exception {
        final RemoteActivity ra = openRemote();

        // Back is sent through onKeyDown, as the system delivers the key.
        ra.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ra.isFinishing();
            }
        });

        // cmd=3001&par=1 must be logged before cmd=2001&par=1, and cam must end in mode 1 with
        // setting 2001 at 1.
        int mode = cam.log().indexOf(line("cmd=3001&par=1")), record = cam.log().indexOf(line("cmd=2001&par=1"));
        assertTrue(mode >= 0 && record > mode);
        assertEquals(1, cam.mode());
        assertEquals("1", cam.setting(2001));
    }

    @Test
    public void resumeRecoversTheDashCamsPlaybackMode() throws Exception {
        // cam starts in mode 1, so opening the screen has to switch it.
        assertEquals(1, cam.mode());
        openRemote();

        assertEquals(2, cam.mode());
        assertTrue(logged("cmd=3035") && logged("cmd=3001&par=2"));
        assertTrue(count("cmd=3016") >= 2);
        // The last cmd=3016 comes after cmd=3001&par=2, so the status is asked for again once the
        // mode has been set.
        assertTrue(cam.log().lastIndexOf(line("cmd=3016")) > cam.log().indexOf(line("cmd=3001&par=2")));
    }
}
