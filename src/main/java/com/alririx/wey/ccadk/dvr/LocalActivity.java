/*
 * Lists the files in the two download folders as rows for a video fragment and a photo fragment
 * that hold the same list objects, so every reload clears and refills those lists in place and
 * then asks both fragments to redraw. onPostCreate runs the first load; a worker thread then
 * decodes thumbnails and video metadata into the same row objects and triggers one more redraw.
 * The tab buttons set mode, which decides the list that select all, the selection check and delete
 * act on. Deleting removes the chosen files, leaves edit mode and reloads both folders.
 */
package com.alririx.wey.ccadk.dvr;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.CCkit.util.XmlPullParseUtil;
import com.alririx.wey.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The phone album: the videos and photos downloaded from the dash cam (CCKitUnit.VIDEO_DIR and
 * PHOTO_DIR), newest first under a header row (flag 5) per day, in a video and a photo tab. Edit
 * mode selects rows of the current tab and deletes their files.
 */
public class LocalActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The photo tab's rows. LocalPhotoFragment draws this same object and ImageDetailActivity pages
     * through its photo rows, so it is only changed in place.
     */
    public static ArrayList<MediaFile> photoList = new ArrayList<MediaFile>();
    /**
     * The video tab's rows; LocalVideoFragment receives this same object in its constructor, so it
     * is cleared and refilled rather than replaced.
     */
    private final ArrayList<MediaFile> videoList = new ArrayList<MediaFile>();
    private LocalVideoFragment videoFragment;
    private LocalPhotoFragment photoFragment;
    private Button video_btn, photo_btn, edit_btn, select_btn;
    private View back_btn, bottom_layout;

    /**
     * Set only by the tab buttons; currentList picks the list from it.
     */
    private int mode = 0;//0：video，1：photo
    public boolean isEdit = false;
    /**
     * True when every file row of the current tab was selected at the last checkSelectedStatus;
     * the select button passes its opposite to selectAll.
     */
    private boolean mSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_local);
        back_btn = findViewById(R.id.back_btn);
        video_btn = findViewById(R.id.video_btn);
        photo_btn = findViewById(R.id.photo_btn);
        edit_btn = findViewById(R.id.edit_btn);
        select_btn = findViewById(R.id.select_btn);
        bottom_layout = findViewById(R.id.bottom_layout);
        for (View view : new View[]{back_btn, video_btn, photo_btn, edit_btn, select_btn, findViewById(R.id.delete_btn)}) {
            view.setOnClickListener(this);
        }

        videoFragment = new LocalVideoFragment(videoList);
        photoFragment = new LocalPhotoFragment(photoList);
        // Both fragments are added once and then toggled with show and hide, so neither is
        // recreated on a tab switch; the photo one starts hidden to match mode 0.
        getFragmentManager().beginTransaction()
                .add(R.id.container, videoFragment)
                .add(R.id.container, photoFragment)
                .hide(photoFragment)
                .commit();
    }

    /**
     * The fragments' views exist from here on, and loadFiles refreshes them.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadFiles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.video_btn:
            case R.id.photo_btn:
                // Any id other than video_btn that reaches here is photo_btn, giving mode 1.
                mode = v.getId() == R.id.video_btn ? 0 : 1;
                video_btn.setBackgroundResource(mode == 0 ? R.drawable.cc_bg_video_pressed : R.drawable.cc_bg_video_normal);
                video_btn.setTextColor(getResources().getColor(mode == 0 ? R.color.color_txt_black : R.color.color_txt_white));
                photo_btn.setBackgroundResource(mode == 1 ? R.drawable.cc_bg_photo_pressed : R.drawable.cc_bg_photo_normal);
                photo_btn.setTextColor(getResources().getColor(mode == 1 ? R.color.color_txt_black : R.color.color_txt_white));
                getFragmentManager().beginTransaction()
                        .show(mode == 0 ? videoFragment : photoFragment)
                        .hide(mode == 0 ? photoFragment : videoFragment)
                        .commit();
                break;
            case R.id.edit_btn:
                // The tabs are locked while editing, so the selection stays in one list.
                isEdit = !isEdit;
                edit_btn.setText(isEdit ? R.string.cancel : R.string.edit);
                bottom_layout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                back_btn.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                // In an empty tab there is nothing to select, so the select button stays hidden
                // even in edit mode.
                select_btn.setVisibility(isEdit && currentList().size() > 0 ? View.VISIBLE : View.GONE);
                video_btn.setEnabled(!isEdit);
                photo_btn.setEnabled(!isEdit);
                if (!isEdit) {
                    // Leaving edit mode clears every selection in the current tab and resets the
                    // select button's text through checkSelectedStatus.
                    selectAll(false);
                }
                break;
            case R.id.select_btn:
                selectAll(!mSelectAll);
                break;
            case R.id.delete_btn:
                deleteFiles();
                break;
        }
    }

    private ArrayList<MediaFile> currentList() {
        return mode == 0 ? videoList : photoList;
    }

    private void refreshViews() {
        videoFragment.refreshView();
        photoFragment.refreshView();
    }

    /**
     * Header rows (flag 5) are never selected.
     */
    private void selectAll(boolean select) {
        // Example: in a tab holding a header and two videos, selectAll(true) selects both videos
        // and leaves the header unselected.
        for (MediaFile media : currentList()) {
            media.select = select && media.flag != 5;
        }
        refreshViews();
        checkSelectedStatus();
    }

    /**
     * Like RemoteActivity's: the button offers deselect all once every file row of the current
     * tab is selected.
     */
    public void checkSelectedStatus() {
        mSelectAll = true;
        for (MediaFile media : currentList()) {
            if (media.flag != 5 && !media.select) {
                mSelectAll = false;
                break;
            }
        }
        select_btn.setText(mSelectAll ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * After the confirm, the selected files are deleted, edit mode ends and both tabs are read
     * again.
     */
    private void deleteFiles() {
        // Only file rows of the current tab are collected, since the tab buttons are disabled
        // while editing.
        final ArrayList<MediaFile> selected = new ArrayList<MediaFile>();
        for (MediaFile media : currentList()) {
            if (media.flag != 5 && media.select) {
                selected.add(media);
            }
        }
        if (selected.isEmpty()) {
            new CustomAlertDialog(this, getString(R.string.pleaseSelectedFiles)).show();
            return;
        }
        // The title is null, so only the message and the Cancel/OK pair show; the left button does
        // nothing beyond the dismiss every button triggers.
        CustomAlertDialog dialog = new CustomAlertDialog(this, null,
                getString(mode == 0 ? R.string.del_video_confirm : R.string.del_photo_confirm),
                getString(R.string.cancel), getString(R.string.ok));
        dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
            @Override
            public void rightClick(DialogInterface dialog) {
                for (MediaFile media : selected) {
                    // A file that cannot be deleted is logged and skipped, and the remaining ones
                    // are still deleted.
                    if (!new File(media.path).delete()) {
                        CCLog.e("cannot delete " + media.path);
                    }
                }
                // Edit mode is on at this point, so this click turns it off, which also deselects
                // the current tab before the lists are rebuilt.
                edit_btn.performClick();
                loadFiles();
                Toast.makeText(LocalActivity.this, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void leftClick(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Reads both folders into the tabs, then fills in the thumbnails, and the videos' resolution
     * and duration, on a worker thread.
     */
    private void loadFiles() {
        // Both folders are read on the main thread, so the rows appear with their text at once and
        // the images follow later.
        readFolder(CCKitUnit.VIDEO_DIR, 0, videoList);
        readFolder(CCKitUnit.PHOTO_DIR, 1, photoList);
        refreshViews();
        // The worker walks a copy, so a later reload clearing videoList or photoList on the main
        // thread does not disturb its loop; the copy holds the same row objects, so what the
        // worker sets shows up in the fragments.
        final ArrayList<MediaFile> rows = new ArrayList<MediaFile>(videoList);
        rows.addAll(photoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (MediaFile media : rows) {
                    // Header rows (flag 5) have no file behind them, so only flag 0 and flag 1
                    // rows are read.
                    if (media.flag == 0) {
                        readVideo(media);
                    } else if (media.flag == 1) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at an eighth of each side: a 4000x3000 photo becomes a 500x375
                        // thumbnail.
                        options.inSampleSize = 8;
                        media.bitmap = BitmapFactory.decodeFile(media.path, options);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while the worker ran; in that case no
                        // redraw is made.
                        if (!isFinishing()) {
                            refreshViews();
                        }
                    }
                });
            }
        }).start();
    }

    private void readFolder(String dir, int flag, ArrayList<MediaFile> list) {
        // The list is emptied first, so a missing folder leaves the tab empty rather than showing
        // old rows.
        list.clear();
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the folder does not exist or is not a directory.
        if (files == null) {
            return;
        }
        // Newest modification time first; this order keeps each day's files together, which the
        // per-day headers below rely on.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        });
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // Formatted with the same pattern as the rows, so a header's date can be compared to it as
        // text.
        String today = dateFormat.format(new Date());
        // Starts null, so the first file always opens a header; a new header follows each time the
        // day changes. Example: two files from one day and one from the day before give header,
        // file, file, header, file.
        String lastDate = null;
        for (File file : files) {
            // Subfolders are skipped; only plain files become rows.
            if (!file.isFile()) {
                continue;
            }
            Date modified = new Date(file.lastModified());
            MediaFile media = new MediaFile();
            media.date = dateFormat.format(modified);
            if (!media.date.equals(lastDate)) {
                lastDate = media.date;
                MediaFile header = new MediaFile();
                header.date = lastDate;
                header.isToday = lastDate.equals(today);
                header.flag = 5;
                list.add(header);
            }
            media.name = file.getName();
            media.path = file.getAbsolutePath();
            media.time = timeFormat.format(modified);
            media.size = file.length();
            // Example: 5242880 bytes gives "5.00MB".
            media.sizeFormat = XmlPullParseUtil.formatSize(file.length());
            media.flag = flag;
            list.add(media);
        }
    }

    /**
     * A frame as the thumbnail, "WxH" and "mm:ss"; a file the phone cannot read keeps none.
     */
    private void readVideo(MediaFile media) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws for a missing or unsupported file, and parseLong can throw
            // NumberFormatException; both are RuntimeExceptions caught below, and fields set
            // before the failure stay on the row.
            retriever.setDataSource(media.path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (width != null && height != null) {
                media.resolution = width + "x" + height;
            }
            if (millis != null) {
                // The duration is in milliseconds: "125400" is 125 seconds and is shown as
                // "02:05". Minutes are not capped at 59, so a 65-minute clip shows "65:00".
                long seconds = Long.parseLong(millis) / 1000;
                media.duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                // Scaled to 160 pixels wide keeping the aspect ratio, so 1920x1080 becomes 160x90;
                // the max guards against a zero width.
                media.bitmap = Bitmap.createScaledBitmap(frame, 160, 160 * frame.getHeight() / Math.max(1, frame.getWidth()), false);
            }
        } catch (RuntimeException e) {
            CCLog.e("readVideo " + media.path + ": " + e.getMessage());
        } finally {
            try {
                // Released in finally so the retriever's resources are freed even after a failure;
                // release can itself throw, and that is only logged.
                retriever.release();
            } catch (Exception e) {
                CCLog.e("readVideo release: " + e.getMessage());
            }
        }
    }
}
