/*
 * Drives RemoteActivity and the screens it starts against files placed on card, and checks the
 * effects on card, in the phone's download folders and in cam's request log. Each test creates
 * card files, opens the remote screen, then clicks rows and buttons as a user would. Started
 * activities are read from the shadow and built by hand, and their results are handed back with
 * receiveResult. The end of asynchronous work is awaited with waitFor on a toast text, a dialog
 * closing, a file appearing or no DownloadThread being alive.
 */
package com.alririx.wey.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.CCkit.custom.CustomProgressbarDialog;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.ImageDetailActivity;
import com.alririx.wey.ccadk.dvr.RemoteActivity;
import com.alririx.wey.ccadk.util.DownloadThread;
import com.alririx.wey.module.load_files.ui.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Playing, locking, selecting, downloading and deleting the dash cam's files, and its
 * photos.
 */
public class RemoteFileTest extends RemoteAppTest {

    /**
     * Condition for waitFor that holds once the latest toast text equals text. An earlier toast
     * with the same text would satisfy it too.
     */
    Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void playerGetsTheVideoAndLocksIt() throws Exception {
        File video = cardFile("MOVIE", now - MIN, "MOV");
        // Row 0 is the date header, row 1 the newer card file, and row 2 this _HI file, which is
        // two minutes old.
        addFile(new File(card, "CARDV/MOVIE"), "2000_0101_000000_HI.MOV", 2048, now - 2 * MIN);
        final RemoteActivity ra = openRemote();

        // A row click starts PlayerActivity for a result, with the HTTP path, the list position
        // and the card path as extras.
        row(ra, 0, 1).performClick();
        ShadowActivity.IntentForResult play = shadowOf(ra).getNextStartedActivityForResult();
        Intent intent = play.intent;
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://192.168.1.254/CARDV/MOVIE/" + video.getName(), intent.getStringExtra("video_play"));
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertEquals("A:\\CARDV\\MOVIE\\" + video.getName(), intent.getStringExtra("fPath"));

        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Locking from the player moves the card file into MOVIE/RO, checked below after the
        // toast.
        click(player, R.id.btn_lock);
        waitFor(toast("Video locked"));
        assertTrue(new File(card, "CARDV/MOVIE/RO/" + video.getName()).isFile());
        // The player's result is handed back as the system would deliver it, and only then is row
        // 1 checked for the lock icon.
        shadowOf(ra).receiveResult(intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());

        assertEquals(R.mipmap.cc_event_lock, resId(row(ra, 0, 1), R.id.img_lock));

        row(ra, 0, 2).performClick();
        // Clicking the _HI row plays the file of the same name ending in _LO, so the player gets
        // that file's URL.
        assertEquals("http://192.168.1.254/CARDV/MOVIE/2000_0101_000000_LO.MOV",
                shadowOf(ra).getNextStartedActivityForResult().intent.getStringExtra("video_play"));
    }

    @Test
    public void lockIconLocksTheVideoOnTheCard() throws Exception {
        File video = cardFile("MOVIE", now - MIN, "MOV");
        RemoteActivity ra = openRemote();

        // The lock icon asks before acting. After confirmation the file moves from MOVIE into
        // MOVIE/RO, so its old path no longer exists.
        row(ra, 0, 1).findViewById(R.id.img_lock).performClick();
        assertEquals("Lock this video?", dialogText());
        confirm();
        waitFor(toast("Video locked"));

        assertTrue(new File(card, "CARDV/MOVIE/RO/" + video.getName()).isFile());
        assertFalse(video.exists());
        assertEquals(R.mipmap.cc_event_lock, resId(row(ra, 0, 1), R.id.img_lock));
    }

    @Test
    public void editModeSelectsAndDeselectsRows() throws Exception {
        cardFile("MOVIE", now - MIN, "MOV");
        cardFile("MOVIE", now - 2 * MIN, "MOV");
        RemoteActivity ra = openRemote();

        // Edit mode shows the bottom bar, hides the back button and disables the photo tab.
        click(ra, R.id.edit_btn);
        assertEquals(View.VISIBLE, ra.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, ra.findViewById(R.id.back_btn).getVisibility());
        assertFalse(ra.findViewById(R.id.photo_btn).isEnabled());
        row(ra, 0, 1).performClick();
        assertEquals(R.mipmap.cc_flag_selected, resId(row(ra, 0, 1), R.id.img_flag));
        // The select button reads Select all until every row is selected, then Deselect all.
        // Pressing it flips the whole list.
        assertEquals("Select all", text(ra.getWindow().getDecorView(), R.id.select_btn));
        row(ra, 0, 2).performClick();
        assertEquals("Deselect all", text(ra.getWindow().getDecorView(), R.id.select_btn));
        click(ra, R.id.select_btn);
        assertEquals(R.mipmap.cc_flag_normal, resId(row(ra, 0, 2), R.id.img_flag));
        click(ra, R.id.select_btn);
        assertEquals(R.mipmap.cc_flag_selected, resId(row(ra, 0, 1), R.id.img_flag));

        // Leaving edit mode hides the bar and clears the selection marks.
        click(ra, R.id.edit_btn);
        assertEquals(View.GONE, ra.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(R.mipmap.cc_flag_normal, resId(row(ra, 0, 1), R.id.img_flag));
    }

    @Test
    public void downloadsTheSelectedVideosWithProgress() throws Exception {
        final File video = cardFile("MOVIE", now - MIN, "MOV");
        final RemoteActivity ra = openRemote();
        click(ra, R.id.edit_btn);
        row(ra, 0, 1).performClick();

        click(ra, R.id.download_btn);
        assertEquals("Download the selected videos?", dialogText());
        confirm();
        // Confirming replaces the question with a progress dialog, which closes itself when the
        // download ends.
        final Dialog progress = dialog();
        assertTrue(progress instanceof CustomProgressbarDialog && progress.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });

        // The copy goes to CCKitUnit.VIDEO_DIR under the card file's name and must match its
        // length. The final progress text is 2048 bytes of 2048, shown as 2.00KB/2.00KB.
        File copy = new File(CCKitUnit.VIDEO_DIR, video.getName());
        assertEquals(video.length(), copy.length());
        assertEquals("2.00KB/2.00KB", text(progress.findViewById(R.id.txt_message).getRootView(), R.id.txt_message));
        // A finished download also leaves edit mode.
        assertFalse(ra.isEdit);
    }

    @Test
    public void downloadRefusesOrStops() throws Exception {
        File video = cardFile("MOVIE", now - MIN, "MOV");
        // 48 << 20 = 50331648 bytes, so this copy is still running when cancel is pressed below.
        File big = addFile(new File(card, "CARDV/MOVIE"), "2000_0101_000000_001.MOV", 48 << 20, now - 2 * MIN);
        RemoteActivity ra = openRemote();
        click(ra, R.id.edit_btn);
        // With nothing selected, the download is refused with a prompt.
        click(ra, R.id.download_btn);
        assertEquals("Select the videos to download", dialogText());

        // A file of the same name already in VIDEO_DIR makes row 1 count as downloaded, so
        // selecting only that row is refused.
        addFile(new File(CCKitUnit.VIDEO_DIR), video.getName(), 2048, now);
        row(ra, 0, 1).performClick();
        click(ra, R.id.download_btn);
        assertEquals("The files are already downloaded", dialogText());

        // With row 2 also selected, one selected file is not yet on the phone, so the download
        // goes ahead.
        row(ra, 0, 2).performClick();
        click(ra, R.id.download_btn);
        confirm();
        dialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(toast("Download cancelled"));
        // The absence of the big file is checked only once no DownloadThread is alive, so a thread
        // that writes late cannot slip past the check.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread instanceof DownloadThread && thread.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertFalse(new File(CCKitUnit.VIDEO_DIR, big.getName()).exists());
    }

    @Test
    public void deletesTheSelectedVideosButKeepsLockedOnes() throws Exception {
        File a = cardFile("MOVIE", now - 3 * MIN, "MOV");
        File b = cardFile("MOVIE", now - 2 * MIN, "MOV");
        File locked = cardFile("MOVIE/RO", now - MIN, "MOV");
        final RemoteActivity ra = openRemote();
        click(ra, R.id.edit_btn);
        // Row 1 is the newest file, the locked one in MOVIE/RO, and selecting only it makes delete
        // refuse.
        row(ra, 0, 1).performClick();
        click(ra, R.id.trash_btn);
        assertEquals("Select unlocked videos to delete; locked videos are kept", dialogText());

        // Select all adds the two unlocked videos, and only those are deleted on the card.
        click(ra, R.id.select_btn);
        click(ra, R.id.trash_btn);
        confirm();
        waitFor(toast("Deleted"));

        assertFalse(a.exists() || b.exists());
        assertTrue(locked.exists());
        // Two rows remain: the date header and the locked video.
        assertEquals(2, list(ra, 0).getAdapter().getItemCount());
        assertFalse(ra.isEdit);
    }

    @Test
    public void photoIsDownloadedThenShownAndDeletedOnTheCard() throws Exception {
        final File photo = cardFile("PHOTO", now - MIN, "JPG");
        final RemoteActivity ra = openRemote();
        click(ra, R.id.photo_btn);

        // On a photo that is not yet on the phone, a click asks to download it. The wait ends when
        // the copy in PHOTO_DIR is as long as the card file.
        row(ra, 1, 1).performClick();
        assertEquals("Download this photo to the phone?", dialogText());
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(CCKitUnit.PHOTO_DIR, photo.getName()).length() == photo.length();
            }
        });
        // Once the photo is downloaded, the same click opens ImageDetailActivity instead.
        row(ra, 1, 1).performClick();
        Intent show = shadowOf(ra).getNextStartedActivityForResult().intent;
        assertEquals(ImageDetailActivity.class.getName(), show.getComponent().getClassName());

        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, show).setup().get();
        // For a card photo, share is hidden. Delete asks first, then finishes the detail screen
        // with a result.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_share).getVisibility());
        click(detail, R.id.tv_delete);
        confirm();
        assertTrue(detail.isFinishing());
        // RemoteActivity acts on this result by removing the card file, which shows up as cmd=4003
        // in the log.
        shadowOf(ra).receiveResult(show, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !photo.exists();
            }
        });

        assertTrue(logged("cmd=4003"));
        // Neither the photo nor its date header remains in the photo list.
        assertEquals(0, list(ra, 1).getAdapter().getItemCount());
    }
}
