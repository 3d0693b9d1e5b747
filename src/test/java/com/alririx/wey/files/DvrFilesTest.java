/*
 * Drives the dash cam's file screens through Robolectric against a dash cam that serves the test's
 * card folder and logs each request it gets. Each test puts files on the card with set sizes and
 * modified times. It opens FilesManager the way DVRActivity does, then waits for the background
 * fetch to fill a list. It then taps rows and checks the started intents, toasts, downloaded
 * files, views and the dash cam's request log. Lists show newest first, and position 0 of the
 * video list is the row that opens the locked videos, so video rows start at position 1.
 */
package com.alririx.wey.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.common.utils.BottomMenu;
import com.alririx.wey.module.dvr_files.ui.LockVideoEdit;
import com.alririx.wey.module.dvr_files.ui.LockVideoList;
import com.alririx.wey.module.dvr_files_edit.DvrFilesEdit;
import com.alririx.wey.module.files_manager.FilesManager;
import com.alririx.wey.module.load_files.ui.Phone_PhotoPlay;
import com.alririx.wey.module.load_files.ui.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.util.Arrays;

/**
 * The dash cam's videos, locked videos and photos in the file manager.
 */
public class DvrFilesTest extends FilesTest {

    @Test
    public void videosListWithThumbnailsAndPlayAfterConfirm() throws Exception {
        // The second file is 60000 ms newer, so it is listed above this one.
        addFile(movie(), "2026_1217_101500_001.MOV", 2 * MB, 1700000000000L);
        addFile(movie(), "2026_1217_101600_002.MOV", MB + MB / 2, 1700000060000L);
        final FilesManager fm = openFilesManager();
        assertTrue(((BottomMenu) fm.findViewById(R.id.dvr_files)).isSelected());
        final ListView list = fm.findViewById(R.id.video_list);
        // The thumbnail request the dash cam logs for each listed video; %s takes the file name
        // without its extension.
        final String thumb = "192.168.1.254 GET /CARDV/MOVIE/%s.MOV?custom=1&cmd=4001";
        // Three rows are the locked-videos row plus the two videos; waiting for both thumbnail
        // requests as well means every row was bound before the checks.
        waitFor(() -> list.getChildCount() == 3 && cam.log().contains(String.format(thumb, "2026_1217_101500_001"))
                && cam.log().contains(String.format(thumb, "2026_1217_101600_002")));

        // newest first, below the locked-videos row
        assertEquals("2026_1217_101600_002.MOV", text(row(list, 1), R.id.video_name));
        // MB + MB / 2 is 1572864 bytes, shown with one decimal as 1.5MB; the older file's 2 * MB
        // shows as 2.0MB.
        assertEquals("1.5MB", text(row(list, 1), R.id.video_size));
        assertEquals("2.0MB", text(row(list, 2), R.id.video_size));

        // Position 2 is the older video, and playing it needs the dialog's confirm; PlayerActivity
        // then gets the file name and phone 0, which marks a dash cam file.
        tap(list, 2);
        confirm();
        Intent play = shadowOf(fm).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2026_1217_101500_001.MOV", play.getStringExtra("video_play"));
        assertEquals(0, play.getIntExtra("phone", -1));
    }

    @Test
    public void lockedVideosPlayAndDownloadWithProgressAndCancel() throws Exception {
        // Files under MOVIE/RO are the locked videos: they appear only behind the locked row,
        // never in the main video list.
        File ro = new File(card, "CARDV/MOVIE/RO");
        addFile(ro, "A.MOV", 8 * MB, 1700000000000L);
        addFile(ro, "B.MOV", MB, 1700000060000L);
        addFile(movie(), "C.MOV", MB, 1700000090000L);
        final FilesManager fm = openFilesManager();
        final ListView videos = fm.findViewById(R.id.video_list);
        // Two rows: the locked row plus C.MOV, since A and B sit in RO.
        waitFor(() -> videos.getChildCount() == 2);
        tap(videos, 0);
        LockVideoList locked = follow(fm, LockVideoList.class);
        final ListView list = locked.findViewById(R.id.lock_video_list);
        waitFor(() -> list.getChildCount() == 2);
        // B is newer than A, so it heads the locked list.
        assertEquals("B.MOV", text(row(list, 0), R.id.lock_video_name));
        tap(list, 0);
        confirm();
        Intent play = shadowOf(locked).getNextStartedActivity();
        assertEquals("B.MOV", play.getStringExtra("video_play"));
        // Locked playback carries isLock 1 alongside the file name.
        assertEquals(1, play.getIntExtra("isLock", 0));

        click(locked, "Edit");
        final LockVideoEdit edit = follow(locked, LockVideoEdit.class);
        final ListView rows = edit.findViewById(R.id.lock_video_edit);
        waitFor(() -> rows.getChildCount() == 2);
        // Selects only B's row, then downloads it into the phone's DVRvideo folder.
        row(rows, 0).findViewById(R.id.lock_video_select_layout).performClick();
        edit.findViewById(R.id.lock_edit_video_download).performClick();
        final File b = new File(phone("DVRvideo"), "B.MOV");
        // The download button comes back when the round ends, so once it is visible B has fully
        // arrived.
        waitFor(() -> edit.findViewById(R.id.lock_edit_video_download).getVisibility() == View.VISIBLE);
        assertEquals(MB, b.length());
        assertEquals("100%", text(row(rows, 0), R.id.lock_edit_video_progress));
        assertEquals(edit.getString(R.string.downloadSuccessfully), ShadowToast.getTextOfLatestToast());
        assertTrue(cam.log().contains("192.168.1.254 GET /CARDV/MOVIE/RO/B.MOV"));

        // all again: B is already here, A starts and, while the dash cam holds its reply, its row's
        // cancel stops it
        cam.hold();
        // Selects every row, so both A and B go into the next round.
        edit.findViewById(R.id.lock_video_selectnone).performClick();
        edit.findViewById(R.id.lock_edit_video_download).performClick();
        // Lays the rows out at once, so the toast and A's progress can be checked before the main
        // thread's queue runs.
        bind(rows);
        // B already exists in DVRvideo, so it is skipped with the fileExists toast.
        assertEquals(edit.getString(R.string.fileExists), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.lock_edit_video_progress).getVisibility());
        waitFor(() -> cam.log().contains("192.168.1.254 GET /CARDV/MOVIE/RO/A.MOV"));
        // Cancelling while the reply is held ends the round at once: the download button is back
        // before the dash cam lets anything through.
        row(rows, 1).findViewById(R.id.lock_edit_video_cancel_download).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.lock_edit_video_download).getVisibility());
        cam.release();
        // The sleep and the empty wait let the released reply and any queued work finish, so a
        // late write of A would show up in the check below.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(new File(phone("DVRvideo"), "A.MOV").exists());
    }

    @Test
    public void longLockedListStartsEveryRowAndEachRowKeepsItsDownload() throws Exception {
        // Twelve locked files, L00 (oldest) to L11, are more than the edit screen shows at once;
        // newest first puts L00 on the last row, which is the one cancelled.
        addFiles(new File(card, "CARDV/MOVIE/RO"), "L", "MOV", 12);
        final FilesManager fm = openFilesManager();
        final ListView videos = fm.findViewById(R.id.video_list);
        // Only the locked row, because every file is in RO.
        waitFor(() -> videos.getChildCount() == 1);
        tap(videos, 0);
        LockVideoList locked = follow(fm, LockVideoList.class);
        // The locked list lives in VLCApplication's static lockVideoList, so this waits until it
        // holds all 12 before opening Edit.
        waitFor(() -> VLCApplication.lockVideoList.size() == 12);
        click(locked, "Edit");
        LockVideoEdit edit = follow(locked, LockVideoEdit.class);
        ListView rows = edit.findViewById(R.id.lock_video_edit);
        View download = edit.findViewById(R.id.lock_edit_video_download);
        // lock_video_selectnone is passed as the control that selects every row.
        downloadAllThenHoldAndScroll(rows, edit.findViewById(R.id.lock_video_selectnone), download, phone("DVRvideo"));
        cancelLastRow(rows, download, R.id.lock_edit_video_cancel_download, R.id.lock_edit_video_progress, phone("DVRvideo"), "L00.MOV");
    }

    @Test
    public void recreatedFilesManagerShowsOnePageWithOneList() throws Exception {
        addFile(movie(), "V1.MOV", MB, 1700000000000L);
        DVRActivity dvr = Robolectric.buildActivity(DVRActivity.class).setup().get();
        dvr.findViewById(R.id.txt_files_manager).performClick();
        // Builds FilesManager through a kept ActivityController, unlike openFilesManager, so the
        // same activity can be recreated below.
        ActivityController<FilesManager> controller = Robolectric.buildActivity(FilesManager.class, shadowOf(dvr).getNextStartedActivity()).setup();
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.video_list)).getChildCount() == 2);
        // Recreation rebuilds the activity; the checks below make sure the page's view and its
        // list fragment are not added a second time.
        controller.recreate();
        final FilesManager fm = controller.get();
        waitFor(() -> ((ListView) fm.findViewById(R.id.video_list)).getChildCount() == 2);
        // One child in each container and one fragment mean the restored page did not stack a copy
        // onto the new one.
        assertEquals(1, ((ViewGroup) fm.findViewById(R.id.neirong)).getChildCount());
        assertEquals(1, ((ViewGroup) fm.findViewById(R.id.dvr_layout)).getChildCount());
        // the list is the page's own, not the activity's
        assertEquals(1, fm.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void photosListAndViewerStepsThroughThem() throws Exception {
        File photo = new File(card, "CARDV/PHOTO");
        addFile(photo, "P1.JPG", 1000, 1700000000000L);
        addFile(photo, "P2.JPG", 2000, 1700000060000L);
        final FilesManager fm = openFilesManager();
        // Switches to the photo tab; the wait checks for null because photo_list may not be in the
        // layout yet.
        fm.findViewById(R.id.dvr_photo).performClick();
        waitFor(() -> fm.findViewById(R.id.photo_list) != null && ((ListView) fm.findViewById(R.id.photo_list)).getChildCount() == 2);
        ListView list = fm.findViewById(R.id.photo_list);
        // P2 is 60000 ms newer, so it comes first.
        assertEquals("P2.JPG", text(row(list, 0), R.id.photo_name));

        tap(list, 0);
        final Phone_PhotoPlay viewer = follow(fm, Phone_PhotoPlay.class);
        final TextView title = viewer.findViewById(R.id.photo_title);
        assertEquals("P2.JPG", title.getText().toString());
        // The viewer caps zoom at 2x.
        assertEquals(2f, ((GestureImageView) viewer.findViewById(R.id.look_image)).getController().getSettings().getMaxZoom(), 0);
        waitFor(() -> cam.log().contains("192.168.1.254 GET /CARDV/PHOTO/P2.JPG"));
        // On the first photo Previous only shows firstPiece; Next moves to P1, and Next again at
        // the end shows lastPiece and leaves the title unchanged.
        click(viewer, "Previous");
        assertEquals(viewer.getString(R.string.firstPiece), ShadowToast.getTextOfLatestToast());
        click(viewer, "Next");
        assertEquals("P1.JPG", title.getText().toString());
        click(viewer, "Next");
        assertEquals(viewer.getString(R.string.lastPiece), ShadowToast.getTextOfLatestToast());
        assertEquals("P1.JPG", title.getText().toString());
    }

    @Test
    public void photoDeletedInTheEditScreenIsNotHandedToTheViewer() throws Exception {
        addFile(new File(card, "CARDV/PHOTO"), "P1.JPG", 1000, 1700000000000L);
        addFile(new File(card, "CARDV/PHOTO"), "P2.JPG", 1000, 1700000060000L);
        DVRActivity dvr = Robolectric.buildActivity(DVRActivity.class).setup().get();
        dvr.findViewById(R.id.txt_files_manager).performClick();
        ActivityController<FilesManager> controller = Robolectric.buildActivity(FilesManager.class, shadowOf(dvr).getNextStartedActivity()).setup();
        final FilesManager fm = controller.get();
        fm.findViewById(R.id.dvr_photo).performClick();
        waitFor(() -> fm.findViewById(R.id.photo_list) != null && ((ListView) fm.findViewById(R.id.photo_list)).getChildCount() == 2);
        click(fm, "Edit");
        // FilesManager is paused while the edit screen runs, so resuming it afterwards is the same
        // as coming back from the edit screen.
        controller.pause();
        DvrFilesEdit edit = follow(fm, DvrFilesEdit.class);
        edit.findViewById(R.id.dvr_edit_photo).performClick();
        final ListView editList = edit.findViewById(R.id.dvr_edit_photo_list);
        waitFor(() -> editList.getChildCount() == 2);
        // Row 0 is P2, the newer photo, which is the one deleted.
        row(editList, 0).findViewById(R.id.dvr_edit_photo_select_layout).performClick();
        edit.findViewById(R.id.dvr_edit_photo_delete).performClick();
        confirm();
        waitFor(() -> editList.getChildCount() == 1);
        edit.finish();
        // After resume the list shrinks to one row, and tapping it hands the viewer only P1 at
        // position 0, without the deleted P2.
        controller.resume();

        final ListView list = fm.findViewById(R.id.photo_list);
        waitFor(() -> list.getChildCount() == 1);
        tap(list, 0);
        Intent intent = shadowOf(fm).getNextStartedActivity();
        assertEquals(Arrays.asList("P1.JPG"), intent.getSerializableExtra("photo_list"));
        assertEquals(0, intent.getIntExtra("photo_position", -1));
    }
}
