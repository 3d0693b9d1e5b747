/*
 * Shows the media stored on a remote recording device as two date-grouped lists, videos and
 * photos, each held by its own fragment and switched with the segment buttons, and lets the user
 * select, download and delete entries. onCreate picks how the lists load from the fw_version
 * extra: separate paged requests per type, or one time-range request whose reply fills both lists.
 * Every device reply arrives in onResponseListener, which branches on the request's what code,
 * parses the XML with XmlPullParseUtil, rebuilds videoList and photoList through updateListData
 * and then refreshes the fragments. Downloads run on a DownloadThread that reports to
 * DownloadHandler, which drives a progress dialog. Deletions are paced by a Timer that sends one
 * file request every 500 ms. Leaving runs a chain of mode-switch requests, and the activity calls
 * finish only after the last one reports status 0.
 */
package com.alririx.wey.ccadk.dvr;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.custom.CustomProgressDialog;
import com.alririx.wey.CCkit.custom.CustomProgressbarDialog;
import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.model.ParseResult;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.CCkit.util.LocalUtil;
import com.alririx.wey.CCkit.util.XmlPullParseUtil;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.util.DownloadThread;
import com.alririx.wey.ccadk.util.SendRequest;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.common.wheelview.WheelTextAdapter;
import com.alririx.wey.common.wheelview.WheelView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description：媒体预览列表界面，分首次连接设备接口获取和多次网络请求获取，类型有视频和照片
 */

public class RemoteActivity extends AppCompatActivity implements View.OnClickListener {

    private final int REQUEST_CODE_LIVEVIEW = 10;
    /**
     * REQUEST_CODE_VIDEO and REQUEST_CODE_PHOTO tag the paged list requests sent by
     * getRemoteVideoList and getRemotePhotoList, and onSucceed uses this what value to tell the
     * two replies apart.
     */
    private final int REQUEST_CODE_VIDEO = 11;
    private final int REQUEST_CODE_PHOTO = 12;
    private ImageButton back_btn, search_btn;
    private Button video_btn, photo_btn, select_btn, edit_btn, cancel_btn, ok_btn;
    private RelativeLayout bottom_layout;
    /**
     * Time-range picker filled from array_time_search. Its selected index goes straight to
     * searchRemoteByTime, so the array order must match the index cases handled there.
     */
    private WheelView wheelView;
    private LinearLayout layoutCheck, search_layout;

    /**
     * Both fragments are added once in onCreate and only shown or hidden after that, so each keeps
     * its own list view while the other tab is active.
     */
    private Fragment videoFragment, photoFragment;
    private FragmentManager manager;
    /**
     * Screen-dim wake lock acquired in onCreate and released in onDestroy, which keeps the screen
     * on while this activity exists.
     */
    private PowerManager.WakeLock wakeLock;
    private ImageButton download_btn, trash_btn;

    /**
     * Display rows built by updateListData: date header entries (flag 5) mixed with media entries
     * (flag 0 for video, 1 for photo). Each list is passed to its fragment's constructor, and each
     * change made here is followed by a fragment refresh call.
     */
    private final ArrayList<MediaFile> videoList = new ArrayList<MediaFile>();
    private final ArrayList<MediaFile> photoList = new ArrayList<MediaFile>();
    /**
     * Full parsed results of the last paged list reply, reversed in place for display.
     * loadMoreVideoList and loadMorePhotoList cut their pages from these lists.
     */
    public ArrayList<MediaFile> allVideoList = new ArrayList<MediaFile>();
    public ArrayList<MediaFile> allPhotoList = new ArrayList<MediaFile>();

    /**
     * Created on the main thread in onCreate, so the messages sent to it by DownloadThread and by
     * this activity are handled on the main thread, where the dialogs may be touched.
     */
    private DownloadHandler mHandler;
    private DownloadThread mDownloadThread;
    private CustomProgressDialog progressDialog;
    /**
     * Download progress dialog. While it is null, DownloadHandler ignores every message, so
     * dismissing it and nulling the field ends the UI for the current download.
     */
    private CustomProgressbarDialog progressbarDialog;

    /**
     * what codes understood by DownloadHandler. This activity itself posts HANDLE_CODE_UPDATE for
     * the initial progress state and HANDLE_CODE_CANCEL from the dialog button. DownloadThread
     * receives the same handler.
     */
    public static final int HANDLE_CODE_UPDATE = 0;
    public static final int HANDLE_CODE_COMPLETED = 1;
    public static final int HANDLE_CODE_COMPLETED_SINGLE = 2;
    public static final int HANDLE_CODE_CANCEL = 3;
    public static final int HANDLE_CODE_FAILED = 4;
    public static final int HANDLE_CODE_LACK_SPACE = 5;

    public static final int REQUEST_CODE_PLAYBACK = 0;
    /**
     * onActivityResult acts only on REQUEST_CODE_DISPLAY with RESULT_OK and expects a "pos" extra
     * that indexes photoList.
     */
    public static final int REQUEST_CODE_DISPLAY = 1;
    public static final int RESULT_CODE_VIDEO_DELETE = 2;

    private int currentIndex = 0;//0：所有时间，1：最近两小时，2：最近90分钟，3：最近一小时，4：最近30分钟，5：最近10分钟
    private int mode = 0;//0：video，1：photo
    /**
     * Cursor into deleteArr for the timed deletion. It starts at 0 and moves forward one step per
     * timer tick, on the main thread.
     */
    private int allCount;

    /**
     * Set once in onCreate. updateListData compares it with MediaFile.date, so both must use the
     * same date text format for the today mark to appear.
     */
    private String todayFormat = null;

    /**
     * Non-null only while a deletion is running. It is cancelled and nulled after the last
     * request, and again in onDestroy.
     */
    private Timer deleteTimer;
    private KProgressHUD kProgressHUD;
    private List<MediaFile> deleteArr;
    /**
     * Snapshot of the current list taken before it is split into kept rows and deleteArr.
     */
    private List<MediaFile> nowAllArr;

    /**
     * Number of error-recovery rounds tried in onSucceed. It is reset in onResume and on a
     * successful 3035 reply, and recovery stops once it reaches 2.
     */
    private int connectCount = 0;

    /**
     * isEdit is true between two edit_btn clicks. downloadFiles and deleteFiles do nothing while
     * it is false.
     */
    public boolean isEdit = false;
    /**
     * Mirrors the select_btn label: true means every media row is selected, so the button offers
     * deselect.
     */
    public boolean mSelectAll = false;
    public boolean isDeleting = false;
    public boolean hasDeleted = false;
    public boolean hasLoadAfterDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_remote);

        CCLog.i("RemoteActivity onCreate");

        // Page sizes for the paged lists, read from preferences with defaults of 10 and 20. The
        // list replies read the same keys again to work out page counts.
        video_count = PreferenceUtil.getInt("video_number", 10);
        photo_count = PreferenceUtil.getInt("photo_number", 20);

        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        // The bottom action bar stays hidden until edit mode is entered.
        bottom_layout.setVisibility(View.GONE);
        video_btn = (Button) findViewById(R.id.video_btn);
        video_btn.setOnClickListener(this);
        photo_btn = (Button) findViewById(R.id.photo_btn);
        photo_btn.setOnClickListener(this);
        select_btn = (Button) findViewById(R.id.select_btn);
        select_btn.setOnClickListener(this);
        edit_btn = (Button) findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(this);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        layoutCheck = (LinearLayout) findViewById(R.id.layout_check);
        search_btn = (ImageButton) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        download_btn = (ImageButton) findViewById(R.id.download_btn);
        download_btn.setOnClickListener(this);
        trash_btn = (ImageButton) findViewById(R.id.trash_btn);
        trash_btn.setOnClickListener(this);

        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);

        wheelView = (WheelView) findViewById(R.id.wheelView);
        String[] str = getResources().getStringArray(R.array.array_time_search);
        wheelView.setViewAdapter(new WheelTextAdapter(this, str));

        // Each fragment receives its display list here. Later changes to videoList and photoList
        // are announced to the fragments through their refresh methods.
        videoFragment = new RemoteVideoFragment(videoList);
        photoFragment = new RemotePhotoFragment(photoList);
        manager = getFragmentManager();
        // The photo fragment is added hidden so the screen opens on the video tab, which matches
        // the initial mode of 0.
        manager.beginTransaction()
                .add(R.id.container, videoFragment)
                .add(R.id.container, photoFragment)
                .hide(photoFragment)
                .commit();

        mHandler = new DownloadHandler(this);

        progressDialog = new CustomProgressDialog(RemoteActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        // The loading dialog stays up until a list reply or the 3016 reply from onResume dismisses
        // it.
        progressDialog.show();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        todayFormat = sdf.format(date);
        CCLog.i("todayFormat:" + todayFormat);

        // A missing extra gives 225, which takes the branch that requests both paged lists. With
        // 224 only the video list loads now, and the photo list is fetched on each switch to the
        // photo tab until a full search has run. 217, and any value below 224, instead request one
        // full time range, and its 8013 reply fills both lists.
        fw_code = getIntent().getIntExtra("fw_version", 225);
        if (fw_code == 224) {
            getRemoteVideoList();
        } else if (fw_code == 217) {
            // The range runs from 0 to now in whole seconds. For example, currentTimeMillis
            // 5,000,000 gives "0-5000".
            String time = "0-" + (System.currentTimeMillis()/1000);
            SendRequest.sendRequestWithStr(8013, 8013, time, onResponseListener);
        } else {
            if (fw_code > 224) {
                getRemoteVideoList();
                getRemotePhotoList();
            } else {
                String time = "0-" + (System.currentTimeMillis()/1000);
                // Same 8013 range request, built by hand with custom=1, cmd=8013 and str set to
                // the range. The reply is handled by the 3015/8013 branch of onSucceed.
                Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
                request.add("custom", "1").add("cmd", 8013).add("str", time);
                CCKit.getInstance().addRequest(8013, request, onResponseListener);
            }
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The tag "cn" only labels the lock. Because acquire takes no timeout, the lock is held
        // until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        wakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the recovery budget and sends 3016. Its reply dismisses the
        // loading dialog, and a -22 or -256 status starts the recovery sequence in onSucceed.
        connectCount = 0;
        SendRequest.sendRequest(3016, 3016, onResponseListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs backToLiveView instead of the default handler in super.onKeyDown. The activity
        // then finishes only after the mode-switch replies succeed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.backToLiveView();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_btn:
                // Acts only on a real tab change. Clicking the active tab does nothing.
                if (mode != 0) {
                    mode = 0;
                    video_btn.setBackgroundResource(R.drawable.cc_bg_video_pressed);
                    video_btn.setTextColor(getResources().getColor(R.color.color_txt_black));
                    photo_btn.setBackgroundResource(R.drawable.cc_bg_photo_normal);
                    photo_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    manager.beginTransaction()
                            .hide(photoFragment)
                            .show(videoFragment)
                            .commit();

                    // With firmware 224 and no full search yet, each return to the video tab
                    // refetches the list. hasMoreVideos is re-armed so paging can run again, and
                    // the list is emptied in the same click so the fragment shows no rows until
                    // the reply refills it.
                    if (!hasSearchAll && fw_code == 224) {
                        progressDialog.show();
                        hasMoreVideos = true;
                        getRemoteVideoList();
                        videoList.clear();
                        ((RemoteVideoFragment) videoFragment).refreshView();
                    }
                }
                break;
            case R.id.photo_btn:
                if (mode != 1) {
                    mode = 1;
                    video_btn.setBackgroundResource(R.drawable.cc_bg_video_normal);
                    video_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    photo_btn.setBackgroundResource(R.drawable.cc_bg_photo_pressed);
                    photo_btn.setTextColor(getResources().getColor(R.color.color_txt_black));
                    manager.beginTransaction()
                            .show(photoFragment)
                            .hide(videoFragment)
                            .commit();

                    // Same refetch rule for photos, re-arming hasMorePhotos before the photo list
                    // is emptied.
                    if (!hasSearchAll && fw_code == 224) {
                        progressDialog.show();
                        hasMorePhotos = true;
                        getRemotePhotoList();
                        photoList.clear();
                        ((RemotePhotoFragment) photoFragment).refreshView();
                    }
                }
                break;
            case R.id.select_btn:
                // Toggles and then applies to every media row of the current tab through
                // updateView. checkSelectedStatus can later set the flag back from individual row
                // changes.
                mSelectAll = !mSelectAll;
                if (mSelectAll) {
                    select_btn.setText(getString(R.string.deselect_all));
                    updateView(true);
                } else {
                    select_btn.setText(getString(R.string.select_all));
                    updateView(false);
                }
                break;
            case R.id.edit_btn:
                isEdit = !isEdit;
                // Entering edit mode swaps the top bar for the download and delete actions and
                // hides back, so the only way out is to click edit again.
                if (isEdit) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    layoutCheck.setBackgroundResource(R.drawable.cc_bg_layout_segment_unable);
                    edit_btn.setText(getString(R.string.cancel));
                    back_btn.setVisibility(View.GONE);
                    if (mode == 0) {
                        // The inactive tab text is dimmed with translucent colours while both tabs
                        // are disabled below.
                        photo_btn.setTextColor(Color.parseColor("#66FFFFFF"));
                        video_btn.setTextColor(Color.parseColor("#77000000"));
                        // Select-all is offered only when the current list has rows. An empty list
                        // hides the button, since there is nothing to select.
                        if (videoList.size() > 0) {
                            select_btn.setText(getString(R.string.select_all));
                            select_btn.setVisibility(View.VISIBLE);
                        } else {
                            if (select_btn.isShown()) {
                                select_btn.setVisibility(View.GONE);
                            }
                        }
                    } else if (mode == 1) {
                        photo_btn.setTextColor(Color.parseColor("#77000000"));
                        video_btn.setTextColor(Color.parseColor("#66FFFFFF"));
                        if (photoList.size() > 0) {
                            select_btn.setText(getString(R.string.select_all));
                            select_btn.setVisibility(View.VISIBLE);
                        } else {
                            if (select_btn.isShown()) {
                                select_btn.setVisibility(View.GONE);
                            }
                        }
                    }
                    search_btn.setVisibility(View.GONE);
                    download_btn.setVisibility(View.VISIBLE);
                    trash_btn.setVisibility(View.VISIBLE);
                    // The tabs are disabled so mode cannot change while downloadFiles or
                    // deleteFiles read it.
                    video_btn.setEnabled(false);
                    photo_btn.setEnabled(false);
                } else {
                    bottom_layout.setVisibility(View.GONE);
                    layoutCheck.setBackgroundResource(R.drawable.cc_bg_layout_segment);
                    edit_btn.setText(getString(R.string.edit));
                    select_btn.setVisibility(View.GONE);
                    back_btn.setVisibility(View.VISIBLE);
                    search_btn.setVisibility(View.VISIBLE);
                    download_btn.setVisibility(View.GONE);
                    trash_btn.setVisibility(View.GONE);
                    video_btn.setEnabled(true);
                    photo_btn.setEnabled(true);
                    // Leaving edit mode clears every selection and resets mSelectAll, so the next
                    // edit session starts with nothing selected.
                    updateView(false);
                    mSelectAll = false;
                    if (mode == 0) {
                        photo_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                        video_btn.setTextColor(getResources().getColor(R.color.color_txt_black));
                    } else if (mode == 1) {
                        photo_btn.setTextColor(getResources().getColor(R.color.color_txt_black));
                        video_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    }
                }
                break;
            case R.id.search_btn:
                search_layout.setVisibility(View.VISIBLE);
                // The picker reopens at the last applied range instead of the first item.
                wheelView.setCurrentItem(currentIndex);
                break;
            case R.id.cancel_btn:
                search_layout.setVisibility(View.GONE);
                break;
            case R.id.ok_btn:
                search_layout.setVisibility(View.GONE);
                int item = wheelView.getCurrentItem();
                CCLog.i("item:" + item);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.show();
                // A time search replaces the paged lists with one result set, so paging is
                // switched off for both types before the request goes out.
                hasMoreVideos = false;
                hasMorePhotos = false;
                currentIndex = item;
                // The 8013 reply fills both lists and dismisses the processing dialog.
                searchRemoteByTime(item);
                break;
            case R.id.download_btn:
                downloadFiles();
                break;
            case R.id.trash_btn:
                deleteFiles();
                break;
            case R.id.back_btn:
                backToLiveView();
                break;
        }
    }

    /**
     * Sets select on every media row of the current tab. Header rows (flag 5) are left unchanged,
     * so select-all never marks a date header.
     */
    private void updateView(boolean select) {
        if (mode == 0) {
            for (MediaFile media : videoList) {
                if (media.flag != 5) {
                    media.select = select;
                }
            }
            // After a full search the fragments are refreshed with refreshViewWithSize, and before
            // it with refreshView. hideEditButton makes the same choice.
            if (hasSearchAll) {
                ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
            } else {
                ((RemoteVideoFragment) videoFragment).refreshView();
            }
        } else {
            for (MediaFile media : photoList) {
                if (media.flag != 5) {
                    media.select = select;
                }
            }
            if (hasSearchAll) {
                ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
            } else {
                ((RemotePhotoFragment) photoFragment).refreshView();
            }
        }
    }

    /**
     * Edit is hidden, not removed, only when both lists are empty, so the layout keeps its space.
     * The current tab's fragment is refreshed either way.
     */
    public void hideEditButton() {
        if (videoList.size() == 0 && photoList.size() == 0) {
            edit_btn.setVisibility(View.INVISIBLE);
        } else {
            edit_btn.setVisibility(View.VISIBLE);
        }
        if (mode == 0) {
            if (hasSearchAll) {
                ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
            } else {
                ((RemoteVideoFragment) videoFragment).refreshView();
            }
        } else {
            if (hasSearchAll) {
                ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
            } else {
                ((RemotePhotoFragment) photoFragment).refreshView();
            }
        }
    }

    /**
     * Recomputes mSelectAll from the current tab. Any unselected media row (flag 0 for video, 1
     * for photo) makes it false, and headers are skipped because their flag is 5. On an empty list
     * nothing is found, so it becomes true.
     */
    public void checkSelectedStatus() {
        boolean needChange = false;
        if (mode == 0) {
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.flag == 0 && !mediaFile.select) {
                    needChange = true;
                    break;
                }
            }
        } else {
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.flag == 1 && !mediaFile.select) {
                    needChange = true;
                    break;
                }
            }
        }
        if (needChange) {
            mSelectAll = false;
            select_btn.setText(getString(R.string.select_all));
        } else {
            mSelectAll = true;
            select_btn.setText(getString(R.string.deselect_all));
        }
    }

    /**
     * One-shot hint: isFirstTimeLoad is cleared on first use, so the pull-to-load toast appears at
     * most once per activity.
     */
    private void canLoadMoreWhenUpPull() {
        if (isFirstTimeLoad) {
            isFirstTimeLoad = false;
            Toast.makeText(this, getString(R.string.load_more_pull), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DISPLAY && resultCode == RESULT_OK) {
            // pos indexes photoList, which includes header rows, so it must be a display position
            // and not a photo count.
            int pos = data.getIntExtra("pos", 0);

            MediaFile media = photoList.get(pos);
            isDeleting = true;
            // The 4003 request takes the entry's fPath, so it is sent before the entry is removed
            // from the list.
            SendRequest.remoteFileControl(4003, media.fPath, 4003, onResponseListener);

            photoList.remove(pos);
            ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(pos);
            // Removes a date header left with no photos. If the removed entry was the last one, so
            // that size now equals pos, and a header sits just before it, that header goes.
            // Likewise when a header at pos-1 is now followed by another header. Example: [H1, a,
            // H2, b], removing a at pos 1, gives [H1, H2, b], and H1 is then removed, leaving [H2,
            // b].
            if (photoList.size() - 1 == pos - 1 && photoList.get(pos - 1).flag == 5) {
                photoList.remove(pos - 1);
                ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(pos - 1);
            } else if (photoList.get(pos - 1).flag == 5 && photoList.get(pos).flag == 5) {
                photoList.remove(pos - 1);
                ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(pos - 1);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Download UI and any running CCKit download are stopped first. Then the wake lock from
        // onCreate is released.
        dismissProgressBar();
        CCKit.getInstance().stopDownload();
        wakeLock.release();
        // Cancelling the timer stops further ticks, which would otherwise post deletion requests
        // and UI updates to a destroyed activity.
        if (deleteTimer != null) {
            deleteTimer.cancel();
            deleteTimer = null;
        }
    }

    /**
     * Closes and forgets the download dialog. Both download entry points call it before opening a
     * new one.
     */
    private void dismissProgressBar() {
        if (progressbarDialog != null && progressbarDialog.isShowing()) {
            progressbarDialog.dismiss();
            progressbarDialog = null;
        }
    }

    /**
     * Builds display rows from parsed entries that must already be in display order. Each change
     * of date inserts a header entry (flag 5) before the entry, and a flag -1 entry ends paging
     * for that type and is dropped. Media entries are changed in place, so the caller's items and
     * the returned items are the same objects. Example: dates D1, D1, D2 give [header D1, a, b,
     * header D2, c].
     */
    public ArrayList<MediaFile> updateListData(int dataCode, ArrayList<MediaFile> tempList) {
        ArrayList<MediaFile> realList = new ArrayList<MediaFile>();
        String lastDate = null;
        CCLog.i("remote original len:" + tempList.size());

        if (dataCode == 0) {
            for (int i = 0; i < tempList.size(); i++) {
                MediaFile m = tempList.get(i);
                // Flag -1 marks the end of the available entries. It clears hasMoreVideos and adds
                // no row.
                if (m.flag == -1) {
                    hasMoreVideos = false;
                } else {
                    // Headers already in the input are dropped and rebuilt, so running this over a
                    // list that already has headers, as loadMoreVideoList does, does not double
                    // them.
                    if (m.flag == 5) {
                        continue;
                    }
                    if (lastDate == null) {
                        lastDate = m.date;
                        MediaFile media = new MediaFile();
                        media.date = m.date;
                        // Only the first header in the list can be marked isToday, and only when its
                        // date equals todayFormat; the adapters read it on the header row.
                        if (m.date.equals(todayFormat)) {
                            media.isToday = true;
                        }
                        media.flag = 5;
                        CCLog.i("1 Remote Video: add date:" + media.date);
                        realList.add(media);
                    } else if (!lastDate.equals(m.date)) {
                        lastDate = m.date;
                        MediaFile media = new MediaFile();
                        media.date = m.date;
                        media.flag = 5;
                        CCLog.i("2 Remote Video: add date:" + media.date);
                        realList.add(media);
                    }
                    CCLog.i("Remote Video fPath:" + m.fPath);
                    // attr "1" marks a locked entry. deleteFiles never selects locked videos for
                    // deletion.
                    if (m.attr.equals("1")) {
                        m.lock = true;
                    }
                    // Replaces the "A:" prefix with the device HTTP root used by the requests in
                    // this class and turns backslashes into slashes. For example, "A:\dir\f.mp4"
                    // becomes that root followed by "/dir/f.mp4".
                    m.path = m.fPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
                    m.flag = 0;
                    // Drops the last three characters of times longer than seven. For example,
                    // "12:34:56" becomes "12:34". A second pass leaves "12:34" unchanged, since it
                    // has only five characters.
                    if (m.time.length() > 7) {
                        m.time = m.time.substring(0, m.time.length() - 3);
                    }
                    realList.add(m);
                }
            }
        } else if (dataCode == 1) {
            for (int i = 0; i < tempList.size(); i++) {
                MediaFile m = tempList.get(i);
                if (m.flag == -1) {
                    hasMorePhotos = false;
                } else {
                    if (m.flag == 5) {
                        continue;
                    }
                    if (lastDate == null) {
                        lastDate = m.date;
                        MediaFile media = new MediaFile();
                        media.date = m.date;
                        if (m.date.equals(todayFormat)) {
                            media.isToday = true;
                        }
                        media.flag = 5;
                        CCLog.i("1 Remote Photo: add date:" + media.date);
                        realList.add(media);
                    } else if (!lastDate.equals(m.date)) {
                        lastDate = m.date;
                        MediaFile media = new MediaFile();
                        media.date = m.date;
                        media.flag = 5;
                        CCLog.i("2 Remote Photo: add date:" + media.date);
                        realList.add(media);
                    }
                    m.path = m.fPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
                    m.flag = 1;
                    realList.add(m);
                }
            }
        }
        CCLog.i("remote new len:" + realList.size());
        return realList;
    }

    private void clearList(ArrayList<MediaFile> tempList) {
        tempList.clear();
    }

    /**
     * Rebuilds videoList from the cached videolist.xml through updateListData. No fragment refresh
     * follows, so the view has to be refreshed separately.
     */
    private void readVideoCacheXML() {
        String xmlName = LocalUtil.createFile(RemoteActivity.this, "videolist.xml");
        File videosFile = new File(xmlName);
        ParseResult videoParse = XmlPullParseUtil.parseFiles(videosFile);
        ArrayList<MediaFile> realList = updateListData(0, videoParse.getVideoList());

        clearList(videoList);
        videoList.addAll(realList);
    }

    public void getRemoteVideoList() {
        long startTime = 0;
        long endTime = System.currentTimeMillis();
        // Asks for everything from 0 up to the current time in milliseconds, passing 10. The reply
        // comes back as REQUEST_CODE_VIDEO.
        SendRequest.getVideos(startTime, endTime, 10, REQUEST_CODE_VIDEO, onResponseListener);
    }

    public void getRemotePhotoList() {
        long startTime = 0;
        long endTime = System.currentTimeMillis();
        // Uses the same getVideos call as the video list, but with 20 and REQUEST_CODE_PHOTO, so
        // the reply is routed to the photo branch of onSucceed.
        SendRequest.getVideos(startTime, endTime, 20, REQUEST_CODE_PHOTO, onResponseListener);
    }

    private void backToLiveView() {
        // Pending requests are cancelled first so their replies cannot rebuild the lists while the
        // mode switch runs.
        CCKit.getInstance().cancelBySign();
        changeModeToMovie();
    }

    /**
     * First step of the exit chain. A status-0 reply with what 1 sets the device status mode and
     * sends 2001, and a status-0 reply with what 10 then finishes the activity. Any other status
     * shows switch_mode_fail.
     */
    public void changeModeToMovie() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.switch_mode));
            progressDialog.show();
        }
        SendRequest.sendRequestWithPar(1, 3001, 1, onResponseListener);

    }

    /**
     * Switches off paging for both types and requests 3015, whose reply fills both lists in the
     * same branch as 8013.
     */
    public void getRemoteList() {
        hasMorePhotos = false;
        hasMoreVideos = false;
        SendRequest.getRemoteList(3015, onResponseListener);
    }

    /**
     * Sends a start-end range in whole seconds for the chosen wheel index. Both calendars read
     * now, and the GMT zone does not change their epoch values. An index outside 0 to 5 leaves the
     * start equal to now.
     */
    public void searchRemoteByTime(int index) {
        Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

        //0：全部，1：最近两小时，2：最近90分钟，3：最近一小时，4：最近30分钟，5：最近10分钟
        if (index == 0) {
            // "All time" is approximated as the last two years.
            tempCal.add(Calendar.YEAR, -2);
        } else if (index == 1) {
            tempCal.add(Calendar.HOUR, -2);
        } else if (index == 2) {
            tempCal.add(Calendar.MINUTE, -90);
        } else if (index == 3) {
            tempCal.add(Calendar.MINUTE, -60);
        } else if (index == 4) {
            tempCal.add(Calendar.MINUTE, -30);
        } else if (index == 5) {
            tempCal.add(Calendar.MINUTE, -10);
        }

        // Example: with now at 10,000 seconds and index 4, the start is 30 minutes earlier, giving
        // "8200-10000".
        String str = tempCal.getTimeInMillis() / 1000 + "-" + currentCal.getTimeInMillis() / 1000;

        SendRequest.getRemoteFilesByTime(8013, str, 8013, onResponseListener);
    }

    public void downloadFiles() {
        // Only acts in edit mode, on the current tab, and queues only selected rows that have no
        // local copy yet.
        if (isEdit && mode == 0) {
            boolean hasSelect = false;
            final ArrayList<MediaFile> tempList = new ArrayList<MediaFile>();
            for (MediaFile media : videoList) {
                if (media.select) {
                    // Videos are matched locally by fullName in VIDEO_DIR, and photos by name in
                    // PHOTO_DIR.
                    File file = new File(CCKitUnit.VIDEO_DIR, media.fullName);
                    if (!file.exists()) {
                        tempList.add(media);
                    }
                    hasSelect = true;
                }
            }
            // Three outcomes: nothing selected asks the user to pick, all selected files already
            // present reports file_exist, and otherwise a confirm dialog starts downloadFileList.
            // The last outcome is reached only with a non-empty tempList.
            if (!hasSelect) {
                CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.want_download_video));
                dialog.show();
                return;
            } else if(tempList.size() < 1){
                CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.file_exist));
                dialog.show();
                return;
            }
            CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.download_video_confirm), getString(R.string.cancel),getString(R.string.ok));
            dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    // The download list was captured when the dialog was built, so selection
                    // changes made afterwards do not alter it.
                    downloadFileList(tempList);
                }

                @Override
                public void leftClick(DialogInterface dialog) {

                }
            });
            dialog.show();
        } else if (isEdit && mode == 1) {
            boolean hasSelect = false;
            final ArrayList<MediaFile> tempList = new ArrayList<MediaFile>();
            for (MediaFile media : photoList) {
                if (media.select) {
                    File file = new File(CCKitUnit.PHOTO_DIR, media.name);
                    if (!file.exists()) {
                        tempList.add(media);
                    }
                    hasSelect = true;
                }
            }
            if (!hasSelect) {
                CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.want_download_photo));
                dialog.show();
                return;
            } else if(tempList.size() < 1){
                CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.file_exist));
                dialog.show();
                return;
            }
            CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.download_photo_confirm), getString(R.string.cancel),getString(R.string.ok));
            dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    downloadFileList(tempList);
                }

                @Override
                public void leftClick(DialogInterface dialog) {

                }
            });
            dialog.show();
        }
    }

    private void showProgress(String str) {
        // A new non-cancellable HUD is kept in kProgressHUD so the end of the timed deletion can
        // dismiss it.
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(str)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Deletes the selected rows of the current tab in edit mode, one request per 500 ms timer
     * tick. The display list is rebuilt from the unselected rows before the first request is sent.
     */
    public void deleteFiles() {
        if (isEdit && mode == 0) {
            boolean hasSelect = false;
            for (MediaFile media : videoList) {
                // Only unlocked selected videos count. Passing this check guarantees deleteArr
                // gets at least one entry below.
                if (!media.lock && media.select) {
                    hasSelect = true;
                    break;
                }
            }
            if (!hasSelect) {
                CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.select_no_lock));
                dialog.show();
                return;
            }
            CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.del_video_confirm), getString(R.string.cancel),getString(R.string.ok));
            dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    showProgress(getString(R.string.deleteNow));
                    deleteArr = new ArrayList<MediaFile>();//待删除数据
                    nowAllArr = new ArrayList<MediaFile>();//之前的videolist
                    // The list is copied, emptied, and refilled with the rows to keep, preserving
                    // their order. Selected unlocked rows go to deleteArr. Headers stay, since
                    // they are never selected by updateView.
                    for (int j = 0; j < videoList.size(); j++) {
                        nowAllArr.add(videoList.get(j));
                    }
                    videoList.clear();//将videolist 清空
                    for (int j = 0; j < nowAllArr.size(); j++) {//循环之前的videolist
                        MediaFile mediaFile = nowAllArr.get(j);
                        if (!mediaFile.lock && mediaFile.select) {
                            //将选中的添加到删除数据中
                            deleteArr.add(mediaFile);
                        } else {
                            //将非选中的添加到videolist中
                            videoList.add(mediaFile);
                        }
                    }
                    // allCount starts at 0 and the timer fires immediately, then every 500 ms.
                    allCount = 0;
                    deleteTimer = new Timer();

                    deleteTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    // Each tick sends the request for one file, and ticks are
                                    // posted to the main thread so allCount and the views are
                                    // touched there only. Example: three files get requests at
                                    // about 0, 500 and 1000 ms, and the third tick cancels the
                                    // timer.
                                    SendRequest.remoteFileControl(4003, deleteArr.get(allCount).fPath, 4003, onResponseListener);
                                    if (allCount == deleteArr.size() - 1){
                                        if (deleteTimer != null) {
                                            deleteTimer.cancel();
                                            deleteTimer = null;
                                        }
                                        // The video fragment is refreshed here only when paging
                                        // has ended.
                                        if (!hasMoreVideos) {
                                            ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
                                        }
                                        hasDeleted = true;
                                        isDeleting = true;
                                        // performClick runs the edit branch of onClick. With
                                        // isEdit still true it leaves edit mode, clearing
                                        // selections and restoring the tabs.
                                        edit_btn.performClick();
                                        hideEditButton();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RemoteActivity.this, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                                    } else {
                                        allCount ++;
                                    }
                                }
                            });
                        }
                    },0,500);
                }

                @Override
                public void leftClick(DialogInterface dialog) {

                }
            });
            dialog.show();
        } else if (isEdit && mode == 1) {
            boolean hasSelect = false;
            // Photo selection is checked without regard to lock. The partition below still skips
            // locked rows.
            for (MediaFile media : photoList) {
                if (media.select) {
                    hasSelect = true;
                    break;
                }
            }
            if (!hasSelect) {
                CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.want_del_photo));
                dialog.show();
                return;
            }
            CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.del_photo_confirm), getString(R.string.cancel),getString(R.string.ok));
            dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    // For photos hasDeleted is set on confirmation, while for videos it is set
                    // when the last request is sent.
                    hasDeleted = true;
                    showProgress(getString(R.string.deleteNow));
                    deleteArr = new ArrayList<MediaFile>();//待删除数据
                    nowAllArr = new ArrayList<MediaFile>();//之前的photolist
                    for (int j = 0; j < photoList.size(); j++) {
                        nowAllArr.add(photoList.get(j));
                    }
                    photoList.clear();//将photolist 清空
                    for (int j = 0; j < nowAllArr.size(); j++) {//循环之前的photolist
                        MediaFile mediaFile = nowAllArr.get(j);
                        if (!mediaFile.lock && mediaFile.select) {
                            //将选中的添加到删除数据中
                            deleteArr.add(mediaFile);
                        } else {
                            //将非选中的添加到photolist中
                            photoList.add(mediaFile);
                        }
                    }
                    allCount = 0;
                    deleteTimer = new Timer();
                    deleteTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    // Same paced sending as for videos, with one request per tick
                                    // on the main thread.
                                    SendRequest.remoteFileControl(4003, deleteArr.get(allCount).fPath, 4003, onResponseListener);
                                    if (allCount == deleteArr.size() - 1){
                                        if (deleteTimer != null) {
                                            deleteTimer.cancel();
                                            deleteTimer = null;
                                        }
                                        if (!hasMorePhotos) {
                                            ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
                                        }
                                        isDeleting = true;
                                        edit_btn.performClick();
                                        hideEditButton();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RemoteActivity.this, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                                    } else {
                                        allCount ++;
                                    }
                                }
                            });
                        }
                    },0,500);
                }

                @Override
                public void leftClick(DialogInterface dialog) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Single-entry version of downloadFileList. It wraps the entry in a one-item list and then
     * follows the same steps.
     */
    public void downloadFile(MediaFile media) {
        dismissProgressBar();
        progressbarDialog = new CustomProgressbarDialog(RemoteActivity.this);
        progressbarDialog.show();
        // The dialog cannot be dismissed by back or outside taps. Its cancel button stops the
        // thread and posts HANDLE_CODE_CANCEL, which closes the dialog through DownloadHandler.
        progressbarDialog.setCancelable(false);
        progressbarDialog.setOnClickListener(new CustomProgressbarDialog.OnDialogClickLister() {
            @Override
            public void single_Click(final DialogInterface dialog) {
                if (mDownloadThread != null) {
                    mDownloadThread.stopThread();
                    mDownloadThread = null;
                }
                mHandler.obtainMessage(HANDLE_CODE_CANCEL).sendToTarget();
            }
        });
        ArrayList<MediaFile> itemMediaList = new ArrayList<MediaFile>();
        itemMediaList.add(media);

        Bundle bundle = new Bundle();
        // Initial progress before any bytes arrive. For example, three files whose first entry has
        // size 1024 show "--" of "1024", 0 %, item 1 of 3. The message is queued and handled after
        // this method returns.
        bundle.putString("hasCompleted", "--");
        bundle.putString("total", String.valueOf(itemMediaList.get(0).size));
        bundle.putInt("percent", 0);
        bundle.putInt("index", 1);
        bundle.putInt("all", itemMediaList.size());

        Message msg = mHandler.obtainMessage();
        msg.what = HANDLE_CODE_UPDATE;
        msg.setData(bundle);     // 通过message传递过来的数据
        msg.sendToTarget();

        // Any earlier thread is stopped and dropped, so only the newest thread stays referenced
        // and can be stopped by the cancel button.
        if (mDownloadThread != null) {
            mDownloadThread.stopThread();
            mDownloadThread = null;
        }
        mDownloadThread = new DownloadThread(mHandler, itemMediaList);
        mDownloadThread.start();
    }

    /**
     * itemMediaList must not be empty, because its first entry's size fills the initial progress.
     * downloadFiles calls this only after checking that.
     */
    private void downloadFileList(final ArrayList<MediaFile> itemMediaList) {
        dismissProgressBar();
        progressbarDialog = new CustomProgressbarDialog(RemoteActivity.this);
        progressbarDialog.show();
        progressbarDialog.setCancelable(false);
        progressbarDialog.setOnClickListener(new CustomProgressbarDialog.OnDialogClickLister() {
            @Override
            public void single_Click(final DialogInterface dialog) {
                if (mDownloadThread != null) {
                    mDownloadThread.stopThread();
                    mDownloadThread = null;
                }
                mHandler.obtainMessage(HANDLE_CODE_CANCEL).sendToTarget();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("hasCompleted", "--");
        bundle.putString("total", String.valueOf(itemMediaList.get(0).size));
        bundle.putInt("percent", 0);
        bundle.putInt("index", 1);
        bundle.putInt("all", itemMediaList.size());

        Message msg = mHandler.obtainMessage();
        msg.what = HANDLE_CODE_UPDATE;
        msg.setData(bundle);     // 通过message传递过来的数据
        msg.sendToTarget();

        if (mDownloadThread != null) {
            mDownloadThread.stopThread();
            mDownloadThread = null;
        }
        mDownloadThread = new DownloadThread(mHandler, itemMediaList);
        mDownloadThread.start();
    }

    /**
     * Set once a 3015 or 8013 reply has filled both lists. From then on, tab switches do not
     * refetch and refreshes use refreshViewWithSize.
     */
    private boolean hasSearchAll;
    private boolean isFirstTimeLoad = true;
    /**
     * Cleared by a flag -1 entry in updateListData, by getRemoteList and by a time search. The 224
     * tab switch sets them again.
     */
    public boolean hasMoreVideos = true;
    public boolean hasMorePhotos = true;
    /**
     * True means no further page is to be loaded: isLoadingMore for photos, isVideoLoadingMore for
     * videos.
     */
    public boolean isLoadingMore = false;
    public boolean isVideoLoadingMore = false;

    /**
     * Replaced in onCreate by the fw_version extra. It picks the loading path there and in the tab
     * switches.
     */
    private int fw_code = 225;

    /**
     * Static, and holds the activity weakly so queued download messages do not keep a closed
     * activity alive. Every branch checks isFinishing and a non-null progressbarDialog before
     * touching the UI.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<RemoteActivity> activityReference;

        public DownloadHandler(RemoteActivity activity) {
            activityReference = new WeakReference<RemoteActivity>(activity);
        }

        public RemoteActivity getActivity() {
            return activityReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLE_CODE_UPDATE) {
                // The bundle carries "hasCompleted", "total", "percent", "index" and "all", the
                // same keys the download methods put in their initial message.
                Bundle bundle = msg.getData();

                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    getActivity().progressbarDialog.updateProgress(bundle.getString("hasCompleted"),
                            bundle.getString("total"),
                            bundle.getInt("percent"),
                            bundle.getInt("index"),
                            bundle.getInt("all"));
                }
            } else if (msg.what == HANDLE_CODE_COMPLETED) {
                // Leaves edit mode if still in it, through performClick, and then closes the
                // dialog. Nulling progressbarDialog turns later messages for the same download
                // into no-ops, for example a cancel arriving after completion.
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;

                    //下载完成
                }
            } else if (msg.what == HANDLE_CODE_COMPLETED_SINGLE) {
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;

                    //下载完成
                }
            } else if (msg.what == HANDLE_CODE_CANCEL) {
                CCLog.i("HANDLE_CODE_CANCEL");
                // Handles the cancel button's message. If the thread has already finished and
                // nulled the dialog, nothing is shown.
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        CCLog.i("HANDLE_CODE_CANCEL performClick");
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLE_CODE_FAILED) {
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    // Shows the "msg" string from the message data when present, and falls back to
                    // connect_fail.
                    Toast.makeText(getActivity(), msg.getData().getString("msg", getActivity().getString(R.string.connect_fail)), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLE_CODE_LACK_SPACE) {
                // Unlike the other end states, a lack of space keeps edit mode, so the selection
                // survives for another attempt.
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), getActivity().getString(R.string.memory_not_enough));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Shared by every device command in this class. Replies are told apart only by what, so a new
     * command needs a what not already handled in onSucceed.
     */
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
           CCLog.i("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String status = null;
            int responseCode = response.getHeaders().getResponseCode();
            // headResult is built for the log only. It shows the HTTP response code and network
            // time with Chinese labels.
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            String result = response.get();//这就是返回的结果
            CCLog.i("Remote onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);

            // status stays null when parsing fails or the reply has no status. All the checks
            // below then treat the reply as carrying no error status.
            ParseResult parseStatus = XmlPullParseUtil.parse(result);
            if (parseStatus != null && parseStatus.status != null) {
                status = parseStatus.status;
            }
            CCLog.d("status:" + status + "; connectCount:" + connectCount);
            // Error handling applies only while connectCount is below 2. A -22 or -256 reply to
            // 3016 counts one round and sends 3035, device status mode 1, 3001 with parameter 2,
            // and then 3016 again. After two such rounds, a failing 3016 falls through to the
            // plain 3016 handling below.
            if (status != null && !status.equals("0") && connectCount < 2) {//值不等于0,命令执行失败
                if (status.equals("-22") || status.equals("-256")) {//参数错误
                    connectCount ++;

                    if (what == 3016) {//主动设置状态命令
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.show();
                        SendRequest.sendRequest(3035, 3035, onResponseListener);
                        CCKit.getInstance().getDevice().setStatusMode(1);//切换APP
                        SendRequest.sendRequestWithPar(3001, 3001, 2, onResponseListener);
                        SendRequest.sendRequest(3016, 3016, onResponseListener);
                        return;

                    }
                }

                // A non-zero status on the first exit step resends it through changeModeToMovie.
                // The status-0 path below is reached only when the device accepts it.
                if (what == 1) {//视频回放模式切换到直播界面
                    changeModeToMovie();
                    return;
                }
            }

            // A successful 3035 gives back the full recovery budget.
            if (what == 3035 && status != null && status.equals("0")) {//值等于0,命令执行成功,减少重复连接次数
                connectCount = 0;
            }

            // Any 3016 reply that gets this far closes the loading dialog, even when the lists
            // have not arrived yet.
            if (what == 3016) {
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            if (what == 1) {
                if (status != null && status.equals("0")) {
                    // Exit step two: record the device status mode, then send 2001. Its reply is
                    // handled by the what == 10 branch.
                    CCKit.getInstance().getDevice().setStatusMode(1);//切换APP
                    SendRequest.sendRequestWithPar(10, 2001, 1, onResponseListener);
                } else {
                    CustomAlertDialog dialog = new CustomAlertDialog(RemoteActivity.this, getString(R.string.switch_mode_fail));
                    dialog.show();
                }
            } else if (what == 10) {
                if (status != null && status.equals("0")) {
                    // The 500 ms wait runs on a new thread so the main thread is not blocked. The
                    // dialog dismissal and finish are posted back to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                        finish();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                } else {
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    CustomAlertDialog dialog = new CustomAlertDialog(RemoteActivity.this, getString(R.string.switch_mode_fail));
                    dialog.show();
                }
            } else if (what == REQUEST_CODE_VIDEO) {
                // A -256 status on the paged request falls back to the full 8013 range request,
                // which fills both lists at once.
                if (status != null && status.equals("-256")) {// 回去取列表
                    String time = "0-" + (System.currentTimeMillis() / 1000);
                    Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
                    request.add("custom", "1").add("cmd", 8013).add("str", time);
                    CCKit.getInstance().addRequest(8013, request, onResponseListener);
                } else {
                    if (!isFinishing()) {
                        ParseResult videoParse = XmlPullParseUtil.parseFiles(result);
                        if (videoParse != null && videoParse.getVideoList() != null) {
                            ArrayList<MediaFile> realList = new ArrayList<MediaFile>();
                            realList.addAll(videoList);

                            allVideoList.clear();
                            allVideoList.addAll(videoParse.getVideoList());
                            // The page count uses integer division before the float conversion, so
                            // Math.ceil receives a whole number. For example, 35 videos at 10 per
                            // page give 3 pages, and 8 videos give 0.
                            int videoNum = PreferenceUtil.getInt("video_number", 10);
                            int videoSize = allVideoList.size();
                            float videoPages = videoSize / videoNum;
                            videoPageCount = (int) Math.ceil(videoPages);

                            if (allVideoList.size() < video_count) {
                                realList.addAll(videoParse.getVideoList());
                            } else {
                                realList.addAll(videoParse.getVideoList().subList(0, video_count));
                            }

                            // allVideoList is reversed in place and keeps that order for
                            // loadMoreVideoList. realList is then replaced by updateListData over
                            // all of its entries.
                            Collections.reverse(allVideoList);
                            realList = updateListData(0, allVideoList);

                            // The fragment is refreshed once with the emptied list and again after
                            // the refill.
                            videoList.clear();
                            ((RemoteVideoFragment) videoFragment).refreshView();
                            videoList.addAll(realList);
                            ((RemoteVideoFragment) videoFragment).refreshViewWithSize();

                            getVideoThumbnail();
                        }
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        hideEditButton();
                    }

                    // A count of one page or less marks video paging as finished. For example, 8
                    // videos give 0 pages and set isVideoLoadingMore to true.
                    if (videoPageCount > 1) {
                        isVideoLoadingMore = false;
                    } else {
                        isVideoLoadingMore = true;
                    }
                }
            } else if (what == REQUEST_CODE_PHOTO) {
                if (!isFinishing()) {
                    ParseResult photoParse = XmlPullParseUtil.parseFiles(result);
                    if (photoParse != null && photoParse.getPhotoList() != null) {
                        ArrayList<MediaFile> realList = new ArrayList<MediaFile>();
                        realList.addAll(photoList);

                        allPhotoList.clear();
                        allPhotoList.addAll(photoParse.getPhotoList());
                        int photoNumInt = PreferenceUtil.getInt("photo_number", 20);
                        int photoSize = allPhotoList.size();
                        // Same integer page count for photos. For example, 45 photos at 20 per
                        // page give 2 pages.
                        float photoPages = photoSize/photoNumInt;
                        photoPageCount = (int) Math.ceil(photoPages);

                        if (allPhotoList.size() < photo_count) {
                            realList.addAll(photoParse.getPhotoList());
                        } else {
                            realList.addAll(photoParse.getPhotoList().subList(0, photo_count));
                        }

                        // Same in-place reversal and rebuild as for videos. photoList ends up
                        // holding all parsed photos grouped by date.
                        Collections.reverse(allPhotoList);
                        realList = updateListData(1, allPhotoList);

                        photoList.clear();
                        ((RemotePhotoFragment) photoFragment).refreshView();
                        photoList.addAll(realList);
                        ((RemotePhotoFragment) photoFragment).refreshViewWithSize();

                        getPhotoThumbnail();
                    }
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    hideEditButton();
                }

                // Same rule for photos: isLoadingMore is true when photoPageCount leaves no
                // further page.
                if (photoPageCount > 1) {
                    isLoadingMore = false;
                } else {
                    isLoadingMore = true;
                }
            } else if (what == 3015 || what == 8013) {
                // A -256 status on the range or full-list request sends a 3035 query and leaves
                // the lists as they are.
                if (status != null && status.equals("-256")) {//无参数命令执行状态查询
                    SendRequest.sendRequest(3035, 3035, onResponseListener);
                } else {
                    // Marks the full search as done before parsing. Even an empty reply then stops
                    // the 224 tab-switch refetch.
                    hasSearchAll = true;
                    if (!isFinishing()) {
                        ParseResult listParse = XmlPullParseUtil.parseFiles(result);
                        ArrayList<MediaFile> realList = new ArrayList<MediaFile>();
                        if (listParse != null && listParse.getVideoList() != null) {
                            // Sorts by name in descending order before grouping. For example,
                            // names A, C, B become C, B, A, so the newest names come first when
                            // names sort by time.
                            Collections.sort(listParse.getVideoList(), new Comparator<MediaFile>() {
                                @Override
                                public int compare(MediaFile file1, MediaFile file2) {
                                    return file2.name.compareTo(file1.name);
                                }
                            });
                            realList = updateListData(0, listParse.getVideoList());
                        }

                        videoList.clear();
                        videoList.addAll(realList);
                        ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
                        getVideoThumbnail();

                        // The photo list is sorted and grouped only when the video list was
                        // parsed. Otherwise realList is emptied and photoList ends up empty.
                        if (listParse != null && listParse.getVideoList() != null) {
                            Collections.sort(listParse.getPhotoList(), new Comparator<MediaFile>() {
                                @Override
                                public int compare(MediaFile file1, MediaFile file2) {
                                    return file2.name.compareTo(file1.name);
                                }
                            });
                            realList = updateListData(1, listParse.getPhotoList());
                        } else {
                            realList.clear();
                        }
                        photoList.clear();
                        photoList.addAll(realList);
                        ((RemotePhotoFragment) photoFragment).refreshViewWithSize();

                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        getPhotoThumbnail();
                        hideEditButton();
                    }
                    // A full result leaves nothing to page, so photo loading-more is switched off
                    // here.
                    isLoadingMore = true;
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Throwable ex = response.getException();
            CCLog.e("Error:" + ex.getMessage());
            CCLog.e("onResponseListener Error:" + ex.getMessage());
            // For 3016 and 3035, errors whose message contains "Failed", "failed" or "not
            // available" are only logged. Any other error resends 3016, and the next failure of
            // that kind sends it again.
            if (what == 3016 || what == 3035) {
                if (ex.getMessage().contains("Failed") ||ex.getMessage().contains("failed") ||ex.getMessage().contains("not available")) {
                    CCLog.e("onResponseListener Error dialogToWiFiSetting");
                } else {
                    SendRequest.sendRequest(3016, 3016, onResponseListener);
                }

            }
        }

        @Override
        public void onFinish(int what) {
            CCLog.i("onFinish what:" + what);
        }

    };

    /**
     * Uses what as the row index into photoList. The size check drops a bitmap whose row no longer
     * exists because the list shrank after the request.
     */
    private OnResponseListener<Bitmap> onBitmapResponseListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            CCLog.i("onBitmapResponseListener position:" + what + ", took time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());
            if (what < photoList.size()) {
                photoList.get(what).bitmap = response.get();
                ((RemotePhotoFragment) photoFragment).refreshView(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            CCLog.e("====================onBitmapResponseListener====================\nerror requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * Same row-index rule for video thumbnails, checked against videoList.
     */
    private OnResponseListener<Bitmap> onVideoBitmapResponseListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            CCLog.i("onVideoBitmapResponseListener position:" + what + "videoList.size()" + videoList.size() + ", took time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());
            if (what < videoList.size()) {
                videoList.get(what).bitmap = response.get();
                ((RemoteVideoFragment) videoFragment).refreshView(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            CCLog.e("====================onBitmapResponseListener====================\nerror requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    private void getVideoThumbnail() {
    }

    private void getPhotoThumbnail() {
    }

    public void loadMoreVideoList() {
        // Pages run out once video_page_index is greater than videoPageCount. Page k covers
        // allVideoList from k*video_count to (k+1)*video_count, and page videoPageCount runs to the
        // end. With 10 per page and videoPageCount 3 over 35 items, pages 1 to 3 add items 10-19,
        // 20-29 and 30-34.
        if (video_page_index >= videoPageCount && video_page_index != videoPageCount) {
            // Past the last page nothing is added, and isVideoLoadingMore tells the caller to stop
            // asking.
            isVideoLoadingMore = true;
        } else {
            ((RemoteVideoFragment) videoFragment).refreshView();

            if (video_page_index == videoPageCount) {
                videoList.addAll(allVideoList.subList(video_page_index * video_count, allVideoList.size()));
            } else {
                videoList.addAll(allVideoList.subList(video_page_index * video_count, (video_page_index + 1) * video_count));
            }
            // The index advances after each slice, so the next call reads the following page.
            video_page_index += 1;
            isVideoLoadingMore = false;
            // videoList is reversed in place, and updateListData then runs over it for its
            // in-place changes to each media row (path, flag, lock, time). It skips the header
            // rows already present, and its returned list is not stored.
            Collections.reverse(videoList);
            updateListData(0, videoList);
            getVideoThumbnail();


            ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
        }
    }
    /**
     * Page indices start at 1, so the first loadMore call reads from position video_count or
     * photo_count onward.
     */
    private int video_page_index = 1;
    private int photo_page_index = 1;
    private int video_count, photo_count;
    /**
     * Page counts default to 1 and are replaced by each paged list reply.
     */
    private int videoPageCount = 1;
    private int photoPageCount = 1;
    public void loadMorePhotoList() {
        // Same paging for photos, using photo_count and photoPageCount.
        if (photo_page_index >= photoPageCount && photo_page_index != photoPageCount) {
            isLoadingMore = true;
        } else {
            ((RemotePhotoFragment) photoFragment).refreshView();

            if (photo_page_index == photoPageCount) {
                photoList.addAll(allPhotoList.subList(photo_page_index * photo_count, allPhotoList.size()));
            } else {
                photoList.addAll(allPhotoList.subList(photo_page_index * photo_count, (photo_page_index + 1) * photo_count));
            }
            photo_page_index += 1;
            isLoadingMore = false;
            // Same in-place reversal and row update as for videos. updateListData's returned list
            // is not stored here either.
            Collections.reverse(photoList);
            updateListData(1, photoList);
            getPhotoThumbnail();

            ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
        }
    }
}
