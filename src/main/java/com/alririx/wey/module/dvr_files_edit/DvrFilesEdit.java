/*
 * Runs the recorder's file-editing screen, with a video tab and a photo tab that each show their
 * own list fragment in one shared container. Each tab's listener builds its fragment on first use
 * and caches it in fragmentMap, keyed by the tab view's id. Later clicks only hide the previous
 * fragment and show the cached one, in a single transaction. The isDownload preference is reset at
 * start and, while it is true, blocks any tab switch. initEvents ends by clicking the tab stored
 * in the userSelect preference, which creates and shows the first fragment.
 */
package com.alririx.wey.module.dvr_files_edit;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.base.BaseFragment;
import com.alririx.wey.common.utils.PreferenceUtil;

import java.util.HashMap;

/**
 * 描述 dvr文件编辑
 */
public class DvrFilesEdit extends BaseActivity {
    private TextView dvr_edit_video, dvr_edit_photo;
    private View dvr_edit_video_line, dvr_edit_photo_line;
    private FragmentManager v4FragmentManager;
    /**
     * Maps a tab view's id, boxed as an Integer, to the fragment made for it, so each tab's
     * fragment is built once per activity instance.
     */
    private HashMap<Object, Object> fragmentMap;
    /**
     * The fragment now shown; it is hidden in the same transaction that shows or adds the next
     * one.
     */
    private BaseFragment lastFragment;

    @Override
    protected void findView() {
        dvr_edit_video = findViewById(R.id.dvr_edit_video);
        dvr_edit_photo = findViewById(R.id.dvr_edit_photo);
        dvr_edit_video_line = findViewById(R.id.dvr_edit_video_line);
        dvr_edit_photo_line = findViewById(R.id.dvr_edit_photo_line);
    }

    @Override
    protected int setViewId() {
        return R.layout.dvr_edit;
    }

    @Override
    protected void init() {
        // Starts with no download flagged, so the tab guard in initEvents does not block switching
        // on a fresh start.
        PreferenceUtil.commitBoolean("isDownload", false);
        v4FragmentManager = getSupportFragmentManager();
        // The map starts empty and the tabs are added again, so lists restored after the
        // activity is recreated are removed.
        for (Fragment restored : v4FragmentManager.getFragments()) {
            v4FragmentManager.beginTransaction().remove(restored).commitNow();
        }
        fragmentMap = new HashMap<>();
    }

    @Override
    protected void initEvents() {
        dvr_edit_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses the switch while a download is flagged, leaving the current tab and its
                // colours unchanged.
                boolean downloadStatus = PreferenceUtil.getBoolean("isDownload", false);
                if (downloadStatus) {
                    Toast.makeText(DvrFilesEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                    return;
                }
                dvr_edit_video.setTextColor(getResources().getColor(R.color.switch_color));
                dvr_edit_video_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                BaseFragment baseFragment = null;
                FragmentTransaction transaction = v4FragmentManager.beginTransaction();
                // Trace: the first video click finds the map empty and adds DvrEditVideoList with
                // nothing to hide. A photo click then adds DvrEditPhotoList and hides the video
                // list. Clicking video again takes this branch, hiding the photo list and showing
                // the cached video list.
                if (fragmentMap.containsKey(v.getId())) {  //如果map中有这个fragment的话
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    baseFragment = (BaseFragment) fragmentMap.get(v.getId());
                    lastFragment = baseFragment;
                    transaction.show(baseFragment);      //把上一个fragment隐藏，并显示当前的
                } else {
                    int id = v.getId();
                    // v.getId() decides which fragment type is created, the same way as in the
                    // photo listener.
                    switch (id) {
                        case R.id.dvr_edit_video:
                            baseFragment = new DvrEditVideoList();
                            break;
                        case R.id.dvr_edit_photo:
                            baseFragment = new DvrEditPhotoList();
                            break;
                    }
                    transaction.add(R.id.dvr_edit_layout, baseFragment);
                    //将这个fragment加入map中
                    fragmentMap.put(v.getId(), baseFragment);
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    lastFragment = baseFragment;    //重新给lastFragment赋值
                }
                // commit is asynchronous, so the fragment change happens when the queued
                // transaction runs, while the tab colours below change at once.
                transaction.commit();
                // Puts the other tab back to its unselected colours.
                dvr_edit_photo.setTextColor(getResources().getColor(R.color.black));
                dvr_edit_photo_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        dvr_edit_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean downloadStatus = PreferenceUtil.getBoolean("isDownload", false);
                if (downloadStatus) {
                    Toast.makeText(DvrFilesEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                    return;
                }
                dvr_edit_photo.setTextColor(getResources().getColor(R.color.switch_color));
                dvr_edit_photo_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                BaseFragment baseFragment = null;
                FragmentTransaction transaction = v4FragmentManager.beginTransaction();
                // Same caching logic as the video tab; a change to one listener must be copied to
                // the other to keep both tabs consistent.
                if (fragmentMap.containsKey(v.getId())) {  //如果map中有这个fragment的话
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    baseFragment = (BaseFragment) fragmentMap.get(v.getId());
                    lastFragment = baseFragment;
                    transaction.show(baseFragment);      //把上一个fragment隐藏，并显示当前的
                } else {
                    int id = v.getId();
                    switch (id) {
                        case R.id.dvr_edit_video:
                            baseFragment = new DvrEditVideoList();
                            break;
                        case R.id.dvr_edit_photo:
                            baseFragment = new DvrEditPhotoList();
                            break;
                    }
                    transaction.add(R.id.dvr_edit_layout, baseFragment);
                    //将这个fragment加入map中
                    fragmentMap.put(v.getId(), baseFragment);
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    lastFragment = baseFragment;    //重新给lastFragment赋值
                }
                transaction.commit();
                dvr_edit_video.setTextColor(getResources().getColor(R.color.black));
                dvr_edit_video_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        // Picks the first tab from the stored preference, defaulting to video. performClick runs a
        // listener set above, so both listeners must already be set and fragmentMap must exist
        // from init.
        String userSelect = PreferenceUtil.getString("userSelect", "dvrVideo");
        if (userSelect.equals("dvrImage")) {
            dvr_edit_photo.performClick();
        } else {
            dvr_edit_video.performClick();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; finishing the activity also removes its
     * fragments.
     */
    public void closeDvrEdit(View view) {
        finish();
    }

    @Override
    protected void loadData() {
    }
}
