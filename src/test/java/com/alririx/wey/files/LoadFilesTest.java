/*
 * Checks the phone-side tabs of FilesManager, which list files already saved in the phone's
 * DVRvideo and DVRphoto folders. Each test writes files there and opens the load_files tab, then
 * waits for its list. It then taps, long-presses or edits rows and checks the started intents,
 * toasts and what is left on disk.
 */
package com.alririx.wey.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.alririx.wey.R;
import com.alririx.wey.module.files_manager.FilesManager;
import com.alririx.wey.module.load_files.ui.Phone_PhotoPlay;
import com.alririx.wey.module.load_files.ui.PlayerActivity;
import com.alririx.wey.module.load_files_edit.LoadFilesEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The phone's downloaded videos and photos, played, viewed, shared and deleted.
 */
public class LoadFilesTest extends FilesTest {

    /**
     * Waits until the tab's list exists and has rows; the view is looked up again on each check
     * because it may not be there yet right after the tab is clicked.
     */
    private ListView listOf(FilesManager fm, int id) throws Exception {
        waitFor(() -> fm.findViewById(id) != null && ((ListView) fm.findViewById(id)).getChildCount() > 0);
        return fm.findViewById(id);
    }

    /**
     * Calls the list's long-click listener directly with the row's view and its position as both
     * position and id.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    @Test
    public void phoneVideosAndPhotosPlayViewAndShare() throws Exception {
        File video = addFile(phone("DVRvideo"), "V1.MOV", 3 * MB, 1700000000000L);
        File photo = addFile(phone("DVRphoto"), "P1.JPG", 1536, 1700000000000L);
        // A file that is not an image, placed in DVRphoto; the photo list must leave it out, as
        // the count of 1 below checks.
        addFile(phone("DVRphoto"), "notes.txt", 10, 1700000000000L);
        FilesManager fm = openFilesManager();
        fm.findViewById(R.id.load_files).performClick();
        ListView videos = listOf(fm, R.id.phone_video_list);
        // Phone sizes use two decimals, so 3 * MB shows as 3.00MB, where the dash cam list shows
        // 3.0MB.
        assertEquals("3.00MB", text(row(videos, 0), R.id.phone_video_size));
        tap(videos, 0);
        Intent play = shadowOf(fm).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("V1.MOV", play.getStringExtra("video_play"));
        // phone 1 marks a file on the phone, where the dash cam list sends 0.
        assertEquals(1, play.getIntExtra("phone", 0));
        longPress(videos, 0);
        Intent share = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        fm.findViewById(R.id.load_photo).performClick();
        ListView photos = listOf(fm, R.id.phone_photo_list);
        assertEquals(1, photos.getCount());
        // 1536 bytes is 1536 / 1024 = 1.5 KB, shown as 1.50KB.
        assertEquals("1.50KB", text(row(photos, 0), R.id.phone_photo_size));
        tap(photos, 0);
        Phone_PhotoPlay viewer = follow(fm, Phone_PhotoPlay.class);
        assertEquals("P1.JPG", ((TextView) viewer.findViewById(R.id.photo_title)).getText().toString());
        longPress(photos, 0);
        share = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void editOpensOnTheShownTabAndDeletesTheSelected() throws Exception {
        addFile(phone("DVRvideo"), "V1.MOV", 100, 1700000000000L);
        addFile(phone("DVRphoto"), "P1.JPG", 100, 1700000000000L);
        addFile(phone("DVRphoto"), "P2.JPG", 100, 1700000000000L);
        FilesManager fm = openFilesManager();
        fm.findViewById(R.id.load_files).performClick();
        listOf(fm, R.id.phone_video_list);
        fm.findViewById(R.id.load_photo).performClick();
        listOf(fm, R.id.phone_photo_list);
        // Edit is pressed while the photo tab is shown, so the edit screen opens on photos and
        // lists the two of them.
        click(fm, "Edit");
        final LoadFilesEdit edit = follow(fm, LoadFilesEdit.class);
        final ListView list = edit.findViewById(R.id.load_edit_list);
        waitFor(() -> list.getChildCount() == 2);

        // Delete with nothing selected only shows the pleaseSelectedFiles toast.
        edit.findViewById(R.id.load_edit_delete).performClick();
        assertEquals(edit.getString(R.string.pleaseSelectedFiles), ShadowToast.getTextOfLatestToast());
        String name = text(row(list, 0), R.id.load_edit_name);
        row(list, 0).findViewById(R.id.load_edit_select_layout).performClick();
        edit.findViewById(R.id.load_edit_delete).performClick();
        confirm();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(edit.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(phone("DVRphoto"), name).exists());
        // Only the selected photo is removed; the other photo and the video stay.
        assertEquals(1, phone("DVRphoto").list().length);
        assertTrue(new File(phone("DVRvideo"), "V1.MOV").exists());

        // Switching the edit screen to videos lists V1.MOV.
        edit.findViewById(R.id.load_edit_video).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("V1.MOV", text(row(list, 0), R.id.load_edit_name));
    }
}
