package com.alririx.wey.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alririx.wey.R;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.dvr_files_edit.DvrFilesEdit;
import com.alririx.wey.module.files_manager.FilesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.util.Arrays;

/**
 * DvrFilesEdit deletes the selected videos on the dash cam and lists the rest; it downloads
 * with progress and cancels.
 */
public class DvrFilesEditTest extends FilesTest {

    @Test
    public void deleteThenReloadThenDownloadAndCancel() throws Exception {
        // The dates rise from V1 to V4. Deleting rows 0 and 1 below removes V4 and V3, so the list
        // shows the newest file first.
        addFile(movie(), "V1.MOV", MB, 1700000000000L);
        addFile(movie(), "V2.MOV", 8 * MB, 1700000010000L);
        addFile(movie(), "V3.MOV", MB, 1700000020000L);
        addFile(movie(), "V4.MOV", MB, 1700000030000L);
        final FilesManager fm = openFilesManager();
        // The edit screen is opened only once FilesManager has put all four files in
        // VLCApplication.dvrVideoList.
        waitFor(() -> VLCApplication.dvrVideoList.size() == 4);
        click(fm, "Edit");
        final DvrFilesEdit edit = follow(fm, DvrFilesEdit.class);
        final ListView list = edit.findViewById(R.id.dvr_edit_video_list);
        waitFor(() -> list.getChildCount() == 4);

        row(list, 0).findViewById(R.id.dvr_edit_video_select_layout).performClick();
        row(list, 1).findViewById(R.id.dvr_edit_video_select_layout).performClick();
        edit.findViewById(R.id.dvr_edit_video_delete).performClick();
        confirm();
        // Two rows remain after the relist, with V2 on top as the newest one left.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(edit.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
        // Each deletion reaches the dash cam as a GET of the file's URL with del=1.
        assertTrue(cam.log().containsAll(Arrays.asList("192.168.1.254 GET /CARDV/MOVIE/V4.MOV?del=1", "192.168.1.254 GET /CARDV/MOVIE/V3.MOV?del=1")));
        assertEquals(Arrays.asList("V1.MOV", "V2.MOV"), Arrays.asList(movie().list()).subList(0, 2));
        assertEquals("V2.MOV", text(row(list, 0), R.id.dvr_edit_video_name));

        // Row 1 is now V1, MB bytes, which must land whole in the phone's DVRvideo folder.
        row(list, 1).findViewById(R.id.dvr_edit_video_select_layout).performClick();
        edit.findViewById(R.id.dvr_edit_video_download).performClick();
        // isDownload going false marks the end of the download; the default of true keeps the wait
        // going until the flag is set.
        waitFor(() -> !PreferenceUtil.getBoolean("isDownload", true));
        assertEquals(MB, new File(phone("DVRvideo"), "V1.MOV").length());
        assertEquals("100%", text(row(list, 1), R.id.dvr_edit_video_progress));

        // while V2 downloads the tabs are refused; cancel all stops it and no success follows
        row(list, 0).findViewById(R.id.dvr_edit_video_select_layout).performClick();
        edit.findViewById(R.id.dvr_edit_video_download).performClick();
        bind(list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.dvr_edit_video_cancel_download).getVisibility());
        // Switching to the photo tab while V2 downloads is refused with a toast.
        edit.findViewById(R.id.dvr_edit_photo).performClick();
        assertEquals(edit.getString(R.string.pleaseCancelDownload), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.dvr_edit_video_canceldowload).performClick();
        confirm();
        // Cancelling clears isDownload at once and brings back the download button.
        assertFalse(PreferenceUtil.getBoolean("isDownload", true));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.dvr_edit_video_download).getVisibility());
        // After a pause the main queue runs once more, since a condition that is already true
        // idles it once. Anything the stopped download posted has then run: the progress stays
        // hidden and the last toast is still the refusal, not a success.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.dvr_edit_video_progress).getVisibility());
        assertEquals(edit.getString(R.string.pleaseCancelDownload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longListsStartEveryRowAndEachRowKeepsItsDownload() throws Exception {
        addFiles(movie(), "V", "MOV", 12);
        addFiles(new File(card, "CARDV/PHOTO"), "P", "JPG", 12);
        FilesManager fm = openFilesManager();
        // The photo tab is opened in FilesManager so that both lists load before editing.
        fm.findViewById(R.id.dvr_photo).performClick();
        waitFor(() -> VLCApplication.dvrVideoList.size() == 12 && VLCApplication.dvrPhotoList.size() == 12);
        click(fm, "Edit");
        DvrFilesEdit edit = follow(fm, DvrFilesEdit.class);
        ListView photos = edit.findViewById(R.id.dvr_edit_photo_list);
        View download = edit.findViewById(R.id.dvr_edit_photo_download);
        downloadAllThenHoldAndScroll(photos, edit.findViewById(R.id.dvr_edit_photo_selectnone), download, phone("DVRphoto"));
        // while the round runs, a row's selection is refused
        row(photos, 11).findViewById(R.id.dvr_edit_photo_select_layout).performClick();
        assertEquals(edit.getString(R.string.pleaseCancelDownload), ShadowToast.getTextOfLatestToast());
        cancelLastRow(photos, download, R.id.dvr_edit_photo_cancel_download, R.id.dvr_edit_photo_progress, phone("DVRphoto"), "P00.JPG");

        edit.findViewById(R.id.dvr_edit_video).performClick();
        // The video list is looked up only once the tab switch has made it present.
        waitFor(() -> edit.findViewById(R.id.dvr_edit_video_list) != null);
        ListView videos = edit.findViewById(R.id.dvr_edit_video_list);
        download = edit.findViewById(R.id.dvr_edit_video_download);
        downloadAllThenHoldAndScroll(videos, edit.findViewById(R.id.dvr_edit_video_selectnone), download, phone("DVRvideo"));
        cancelLastRow(videos, download, R.id.dvr_edit_video_cancel_download, R.id.dvr_edit_video_progress, phone("DVRvideo"), "V00.MOV");
    }

    @Test
    public void recreatedEditScreenShowsOneList() throws Exception {
        addFile(movie(), "V1.MOV", MB, 1700000000000L);
        FilesManager fm = openFilesManager();
        waitFor(() -> VLCApplication.dvrVideoList.size() == 1);
        click(fm, "Edit");
        // The edit screen is built from the intent FilesManager started, then recreated as after a
        // configuration change.
        ActivityController<DvrFilesEdit> controller = Robolectric.buildActivity(DvrFilesEdit.class, shadowOf(fm).getNextStartedActivity()).setup();
        controller.recreate();
        final DvrFilesEdit edit = controller.get();
        waitFor(() -> ((ListView) edit.findViewById(R.id.dvr_edit_video_list)).getChildCount() == 1);
        // After recreation the layout must hold one list, not one for each creation.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.dvr_edit_layout)).getChildCount());
    }
}
