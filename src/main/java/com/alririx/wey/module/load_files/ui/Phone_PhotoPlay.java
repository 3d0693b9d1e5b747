/*
 * Shows one photo full-screen with pinch, pan and double-tap zoom, taking a list of file names and
 * a starting index from the launching Intent. The "tag" extra picks the source for every photo: 1
 * loads from a fixed HTTP address, and any other value loads from the local DVRphoto folder.
 * previousSheet and nextSheet move the shared index, rebuild the path the same way, and reload the
 * image. Each load shows a progress spinner that the load listener dismisses when the load
 * completes or fails.
 */
package com.alririx.wey.module.load_files.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.utils.BitmapUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class Phone_PhotoPlay extends BaseActivity {

    private GestureImageView look_image;

    /**
     * Index into photo_lists, kept within 0 to size - 1 by the clamping in previousSheet and
     * nextSheet.
     */
    private int photo_position;

    private List<String> photo_lists;

    private TextView photo_title;

    /**
     * Replaced by each showProgress call; the load listeners dismiss whichever spinner the field
     * holds when they fire.
     */
    private KProgressHUD kProgressHUD;

    private String path;

    /**
     * Read once in init() and reused by both navigation methods, so the source stays the same
     * while stepping through photos.
     */
    private int tag;

    @Override
    protected void findView() {
        photo_title = (TextView) findViewById(R.id.photo_title);
        look_image = (GestureImageView) findViewById(R.id.look_image);
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_photo_play;
    }

    @Override
    protected void init() {
        // Zoom is capped at 2x, rotation is off and overscroll is zero. Fit.INSIDE with
        // fillViewport false keeps the whole image visible and centred at rest.
        look_image.getController().getSettings()
                .setMaxZoom(2.0f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(false)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(2f)
                .setFillViewport(false)
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER);
        Intent intent = getIntent();
        // Unchecked cast; it holds because Phone_PhotoList puts an ArrayList of Strings under
        // "photo_list". With no such extra, the later get() would fail.
        photo_lists = (List<String>) intent.getSerializableExtra("photo_list");
        photo_position = intent.getIntExtra("photo_position", 0);
        tag = intent.getIntExtra("tag", 0);
        if (tag == 1) {
            path = "http://192.168.1.254/CARDV/PHOTO/" + photo_lists.get(photo_position);
        } else {
            path = "file://" + BitmapUtils.getSDPath() + "/DVRphoto/" + photo_lists.get(photo_position);
        }
        photo_title.setText(photo_lists.get(photo_position));
        // The spinner is shown before the load starts. Only failure and completion dismiss it, so
        // a cancelled load leaves it up until the user cancels it.
        showProgress(getString(R.string.loadingNow));
        ImageLoader.getInstance().displayImage(path, look_image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * setCancellable(true) lets the user dismiss the spinner with back, so a slow or stuck load
     * does not block the screen.
     */
    private void showProgress(String text) {
        kProgressHUD = KProgressHUD.create(Phone_PhotoPlay.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(text)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Takes a View parameter, the form that layout onClick attributes need, and closes the viewer
     * with finish().
     */
    public void closePhone_PhotoPlay(View view) {
        finish();
    }

    /**
     * Decrements first and then checks. At index 0 the value drops to -1, is reset to 0 and a
     * toast shows; the current image is not reloaded.
     */
    public void previousSheet(View view) {
        photo_position--;
        if (photo_position < 0) {
            photo_position = 0;
            Toast.makeText(this, R.string.firstPiece, Toast.LENGTH_SHORT).show();
        } else {
            photo_title.setText(photo_lists.get(photo_position));
            if (tag == 1) {
                path = "http://192.168.1.254/CARDV/PHOTO/" + photo_lists.get(photo_position);
            } else {
                path = "file://" + BitmapUtils.getSDPath() + "/DVRphoto/" + photo_lists.get(photo_position);
            }
            showProgress(getString(R.string.loadingNow));
            ImageLoader.getInstance().displayImage(path, look_image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * With 3 photos at index 2, the increment gives 3, which exceeds size - 1 = 2, so it snaps
     * back to 2 and the last-photo toast shows.
     */
    public void nextSheet(View view) {
        photo_position++;
        if (photo_position > photo_lists.size() - 1) {
            photo_position = photo_lists.size() - 1;
            Toast.makeText(this, R.string.lastPiece, Toast.LENGTH_SHORT).show();
        } else {
            // From here on, the path building and loading are the same as in init() and
            // previousSheet, so any change to the path format must be made in all three places.
            photo_title.setText(photo_lists.get(photo_position));
            if (tag == 1) {
                path = "http://192.168.1.254/CARDV/PHOTO/" + photo_lists.get(photo_position);
            } else {
                path = "file://" + BitmapUtils.getSDPath() + "/DVRphoto/" + photo_lists.get(photo_position);
            }
            showProgress(getString(R.string.loadingNow));
            ImageLoader.getInstance().displayImage(path, look_image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }
}
