/*
 * Checks the phone album reached from HomeActivity's album tab. LocalActivity lists files from
 * CCKitUnit's video and photo folders on two tabs, grouped under date headers, and hands rows to
 * ImageDetailActivity or PlayerActivity for a result. Tests create real files with modified times
 * set relative to now. They select and delete in edit mode, page and share in the viewer, or
 * delete from the player, then feed the result back to the album to see its list update.
 */
package com.alririx.wey.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.HomeActivity;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.ImageDetailActivity;
import com.alririx.wey.ccadk.dvr.LocalActivity;
import com.alririx.wey.ccadk.dvr.RemoteActivity;
import com.alririx.wey.module.load_files.ui.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * The phone album from HomeActivity's album tab, its photo viewer and its player.
 */
public class LocalAlbumTest extends RemoteAppTest {

    /**
     * Opens the album as the home screen does, starting LocalActivity with the intent produced by
     * the album button.
     */
    LocalActivity openAlbum() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txt_album).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
    }

    /**
     * Writes a real JPEG of the given size with ImageIO, so the viewer can read its resolution,
     * and sets its modified time, which picks its date header and its order.
     */
    File photo(String name, int width, int height, long time) throws Exception {
        File file = new File(CCKitUnit.PHOTO_DIR, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(time);
        return file;
    }

    @Test
    public void albumListsByDateAndDeletesTheSelected() throws Exception {
        // 3 << 20 is 3145728 bytes, exactly 3 MB, shown as 3.00MB.
        File recent = addFile(new File(CCKitUnit.VIDEO_DIR), "b.MOV", 3 << 20, now - MIN);
        File old = addFile(new File(CCKitUnit.VIDEO_DIR), "a.MOV", 2048, now - 3 * DAY);
        photo("p.JPG", 80, 60, now - MIN);
        LocalActivity album = openAlbum();

        // Four rows on the video tab: the Today header, b.MOV, a date header for three days ago,
        // then a.MOV.
        assertEquals(4, list(album, 0).getAdapter().getItemCount());
        assertEquals("Today", text(row(album, 0, 0), R.id.txt_flag));
        assertEquals("3.00MB", text(row(album, 0, 1), R.id.size_txt));
        // A row under Today shows the file's time of day, in HH:mm, where a name would go.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now - MIN)), text(row(album, 0, 1), R.id.name_txt));
        // Older groups are headed by their date in yyyy/MM/dd.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(now - 3 * DAY)), text(row(album, 0, 2), R.id.txt_flag));
        // The photo tab has one header and p.JPG.
        assertEquals(2, list(album, 1).getAdapter().getItemCount());

        click(album, R.id.edit_btn);
        click(album, R.id.delete_btn);
        // Delete with nothing selected shows a dialog and deletes nothing.
        assertEquals("Please select files first", dialogText());
        // Row 3 is a.MOV; selecting it shows its img_select mark.
        row(album, 0, 3).performClick();
        assertEquals(View.VISIBLE, row(album, 0, 3).findViewById(R.id.img_select).getVisibility());
        click(album, R.id.delete_btn);
        confirm();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        // a.MOV and its now-empty date header both leave, so 2 rows remain, and edit mode ends.
        assertEquals(2, list(album, 0).getAdapter().getItemCount());
        assertFalse(album.isEdit);
    }

    @Test
    public void deletedVideosBadgeAndFrameLeaveWithIt() throws Exception {
        String path = addFile(new File(CCKitUnit.VIDEO_DIR), "b.MOV", 2048, now - MIN).getAbsolutePath();
        addFile(new File(CCKitUnit.VIDEO_DIR), "a.MOV", 2048, now - 2 * MIN);
        // The shadow retriever gives b.MOV a 65000 ms duration, shown as 01:05 (1 minute 5
        // seconds), and a frame for its thumbnail; a.MOV gets neither.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        LocalActivity album = openAlbum();
        waitFor(() -> "01:05".equals(text(row(album, 0, 1), R.id.duration_txt)));

        click(album, R.id.edit_btn);
        row(album, 0, 1).performClick();
        click(album, R.id.delete_btn);
        confirm();

        // After b.MOV is deleted, a.MOV moves into row 1 and must not keep b's duration or frame:
        // the duration layout is gone and the image is empty.
        View next = row(album, 0, 1);
        assertEquals(2, list(album, 0).getAdapter().getItemCount());
        assertEquals(View.GONE, next.findViewById(R.id.duration_layout).getVisibility());
        assertNull(((ImageView) next.findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void photoViewerPagesSharesAndDeletes() throws Exception {
        // The viewer's title is built from the digits in the file name, not from the modified
        // time.
        File first = photo("20261217101500_001.JPG", 80, 60, now - MIN);
        File second = photo("20261216090000_001.JPG", 640, 940, now - 2 * MIN);
        LocalActivity album = openAlbum();
        click(album, R.id.photo_btn);

        // Tab 1, position 2 is the older photo, below the Today header and the newer one.
        row(album, 1, 2).performClick();
        Intent show = shadowOf(album).getNextStartedActivityForResult().intent;
        assertTrue(show.getBooleanExtra("isLocal", false));
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, show).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("2026/12/16 09:00:00", text(page, R.id.tv_name));
        assertEquals("640x940", text(page, R.id.tv_resolution));
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // The 640-wide file is shown as a 320-wide bitmap, half its width.
        assertEquals(320, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        // Paging to position 0 shows the newer photo's title.
        pager.setCurrentItem(0);
        assertEquals("2026/12/17 10:15:00", text(page, R.id.tv_name));

        View photo = pager.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A single tap hides both bars; idling the main looper for a second lets any delayed
        // handling of the tap run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, detail.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar).getVisibility());

        click(detail, R.id.tv_share);
        // Share starts a chooser that wraps an ACTION_SEND carrying the shown photo's file Uri.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(detail, R.id.tv_delete);
        confirm();
        assertFalse(first.exists());
        // The viewer's result is handed back to the album, which then lists only the header and
        // the remaining photo.
        shadowOf(album).receiveResult(show, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(2, list(album, 1).getAdapter().getItemCount());
        assertTrue(second.exists());
    }

    @Test
    public void playerDeletesTheLocalVideo() throws Exception {
        File video = addFile(new File(CCKitUnit.VIDEO_DIR), "v.MOV", 2048, now - MIN);
        LocalActivity album = openAlbum();

        row(album, 0, 1).performClick();
        Intent play = shadowOf(album).getNextStartedActivityForResult().intent;
        // The album sends phone 1 and the absolute path, where FilesManager sends only the file
        // name.
        assertEquals(1, play.getIntExtra("phone", 0));
        assertEquals(video.getAbsolutePath(), play.getStringExtra("video_play"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        click(player, R.id.btn_delete);
        confirm();

        assertFalse(video.exists());
        // The player reports RESULT_CODE_VIDEO_DELETE; once the album gets that result, the tab
        // has no rows at all, not even a header, and shows layout_none.
        assertEquals(RemoteActivity.RESULT_CODE_VIDEO_DELETE, shadowOf(player).getResultCode());
        shadowOf(album).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(0, list(album, 0).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tabs(album).get(0).getView().findViewById(R.id.layout_none).getVisibility());
    }
}
