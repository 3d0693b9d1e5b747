/*
 * Lists the locked videos held in VLCApplication.lockVideoList as selectable rows and downloads
 * the chosen files over HTTP into the DVRvideo folder on storage. Selection is kept in two maps
 * keyed by list position: stateMap drives each row's icons and selectMap counts the chosen rows.
 * The adapter's convert reads both maps and, while isDownload is set, starts a download for each
 * selected row that has no handler in isInDownloadList yet. A row can end by already being on
 * disk, by success, by failure or by its own cancel button; each of these clears its selection and
 * lowers surplusCount, and the last one restores the footer buttons and clears isDownload. The
 * header buttons change the selection only while no download runs, cancel-all asks for
 * confirmation first, and onDestroy cancels the handlers still stored.
 */
package com.alririx.wey.module.dvr_files.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.adapter.DownloadRowsAdapter;
import com.alririx.wey.common.adapter.ViewHolder;
import com.alririx.wey.common.utils.BitmapUtils;
import com.alririx.wey.module.dvr_files.bean.OneVideoListInfo;
import com.alririx.wey.module.dvr_files.bean.VideoListInfo;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

public class LockVideoEdit extends BaseActivity {

    private RadioButton lock_video_selectnone, lock_video_selectall, lock_video_download, lock_video_canceldowload;
    private ListView videoListView;

    /**
     * A false entry and a missing entry both draw the row unselected; a row's entry is removed
     * once its download ends in any way.
     */
    private HashMap<Integer, Boolean> stateMap; //记录每个item的选中状态，true为选中
    /**
     * Holds one handler per position whose download was started in convert. An entry here stops
     * convert from starting that row again, and entries stay after the download ends until the
     * download button clears the map.
     */
    private HashMap<Integer, HttpHandler> isInDownloadList; //正在下载的Map
    /**
     * Key and value are both the position; only its key set, size and emptiness are read.
     */
    private HashMap<Integer, Integer> selectMap;  // 记录选中的item
    private HttpUtils downloadManager;   // 下载类
    /**
     * fileBean_List, oneFileBean_List, videoName and size are overwritten on every bind, so they
     * hold only the row bound last.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private String thumbnail_url;
    private int size;
    private String videoName, filePath;
    /**
     * Set by the download button and cleared when surplusCount reaches zero, by cancel-all or in
     * onDestroy; while set, convert starts downloads and selection changes are refused.
     */
    boolean isDownload = false;
    /**
     * Selected rows whose download has not yet ended; e.g. three selected rows start it at 3, and
     * the third row to end brings it to 0 and resets the footer buttons.
     */
    int surplusCount = 0;
    private NormalDialog dialog;
    private TextView lock_edit_video_download_tip, lock_edit_video_canceldowload_tip;
    private TextView lock_video_selectall_tip, lock_video_selectnone_tip;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;
    private DownloadRowsAdapter adapter;
    /**
     * Two button labels from string resources, passed to the confirm dialog in this order.
     */
    private String[] mStringBts;

    @Override
    protected int setViewId() {
        return R.layout.lock_video_edit;
    }

    @Override
    protected void findView() {
        lock_video_selectnone = findViewById(R.id.lock_video_selectnone);
        lock_video_selectall = findViewById(R.id.lock_video_selectall);
        videoListView = findViewById(R.id.lock_video_edit);
        lock_video_download = findViewById(R.id.lock_edit_video_download);
        lock_video_canceldowload = findViewById(R.id.lock_edit_video_canceldowload);
        lock_video_selectnone_tip = findViewById(R.id.lock_video_selectnone_tip);
        lock_video_selectall_tip = findViewById(R.id.lock_video_selectall_tip);
        lock_edit_video_download_tip = findViewById(R.id.lock_edit_video_download_tip);
        lock_edit_video_canceldowload_tip = findViewById(R.id.lock_edit_video_canceldowload_tip);
    }

    @Override
    protected void init() {
        // Needs findView to have run first, because the adapter built here is set on videoListView
        // and its callbacks change the header and footer views.
        downloadManager = new HttpUtils();
        isInDownloadList = new HashMap<>();
        stateMap = new HashMap<>();
        selectMap = new HashMap<>();

        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);


        // The adapter gets the shared video list and isInDownloadList; convert binds one row and,
        // during a download run, is also where that row's transfer starts.
        adapter = new DownloadRowsAdapter(LockVideoEdit.this, VLCApplication.lockVideoList, R.layout.lock_video_edit_item, isInDownloadList) {
            @Override
            public void convert(final ViewHolder helper, final int position, Object item) {

                // noOneFile chooses which bean type the list holds; either way only the name and
                // size are taken from it.
                if (VLCApplication.noOneFile) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    videoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                } else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    videoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }

                // The thumbnail address is built from the file name as given and passed to the
                // helper, which loads it into the row image.
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/RO/" + videoName + "?custom=1&cmd=4001";
                helper.setImageByUrl(R.id.lock_edit_video_img, thumbnail_url, LockVideoEdit.this);
                helper.setText(R.id.lock_edit_video_name, videoName);
                // size is divided by 1024 as an int first, dropping the remainder, then by 1024 as
                // a double and rounded half up to two places: 1572864 bytes gives 1536, then 1.5,
                // shown as 1.5MB; 5000 bytes gives 4, then 0.00390625, shown as 0.0MB.
                double displaySize = size / 1024;
                BigDecimal b = new BigDecimal(displaySize / 1024);
                displaySize = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                helper.setText(R.id.lock_edit_video_size, displaySize + "MB");

                // The row views are captured as finals so that the click handler and the download
                // callbacks below update this row's widgets.
                final Button cancel_download = helper.getView(R.id.lock_edit_video_cancel_download);
                final TextView videoProgress = helper.getView(R.id.lock_edit_video_progress);
                final ImageView lock_video_select = helper.getView(R.id.lock_video_select);
                final ImageView lock_video_unselect = helper.getView(R.id.lock_video_unselect);
                RelativeLayout select_layout = helper.getView(R.id.lock_video_select_layout);
                select_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visibility of the selected icon is the toggle state, so the icons
                        // and the maps must be changed together. As with select all, selection
                        // cannot be changed while downloads run.
                        if (isDownload) {
                            Toast.makeText(LockVideoEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                        } else if (lock_video_select.getVisibility() == View.GONE) { //选中
                            lock_video_select.setVisibility(View.VISIBLE);
                            lock_video_unselect.setVisibility(View.GONE);
                            selectMap.put(position, position);
                            stateMap.put(position, true);

                        } else {      //反选
                            lock_video_select.setVisibility(View.GONE);
                            lock_video_unselect.setVisibility(View.VISIBLE);
                            selectMap.remove(position);
                            stateMap.put(position, false);
                            // Example: with rows 2 and 5 selected, deselecting 5 leaves size 1 and
                            // nothing else changes; deselecting 2 next gives 0 and the header
                            // shows lock_video_selectnone again.
                            if (selectMap.size() == 0) {
                                lock_video_selectall.setVisibility(View.GONE);
                                lock_video_selectall_tip.setVisibility(View.GONE);
                                lock_video_selectnone.setVisibility(View.VISIBLE);
                                lock_video_selectnone_tip.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // A null or false entry falls through to the branches at the bottom, which reset
                // the row to unselected with its progress hidden at 0%.
                if (stateMap.get(position) != null) {
                    if (stateMap.get(position)) {  //可以下载或者正在下载的情况
                        lock_video_select.setVisibility(View.VISIBLE);
                        lock_video_unselect.setVisibility(View.GONE);
                        // Only rows bound while isDownload is set show progress and cancel
                        // controls; a selected row outside a run just shows its selected icon.
                        if (isDownload) {
                            cancel_download.setVisibility(View.VISIBLE);
                            videoProgress.setVisibility(View.VISIBLE);
                            // No handler yet for this position means its download has not started;
                            // a row whose transfer is already running skips all of this when
                            // rebound, so one position never gets two transfers in a run.
                            if (isInDownloadList.get(position) == null) {
                                // getWifiSsid() chooses between two remote folders; the local
                                // target path is the same in both cases.
                                if (VLCApplication.getWifiSsid() == 1) {
                                    filePath = "http://192.168.1.254/CARDV/RO/" + videoName;
                                } else {
                                    filePath = "http://192.168.1.254/CARDV/MOVIE/RO/" + videoName;
                                }
                                // Only the last path part of the name is used for the local file.
                                final String localName = new File(videoName).getName();
                                File file = new File(BitmapUtils.getSDPath() + "/DVRvideo/" + localName);
                                // Both sizes default so that a missing local file compares 0
                                // against 1 and always downloads. When the file exists, its length
                                // in bytes is compared with the size on the device, so a partial
                                // copy is downloaded again.
                                double downFileSize = 0, allFileSize = 1;
                                if (file.exists() && file.isFile()) {
                                    downFileSize = file.length();
                                    allFileSize = size;
                                }

                                // A matching size skips the transfer and ends the row at once,
                                // with the same clean-up as a finished download, so surplusCount
                                // still reaches zero.
                                if (downFileSize == allFileSize) {

                                    Toast.makeText(LockVideoEdit.this, R.string.fileExists, Toast.LENGTH_SHORT).show();
                                    videoProgress.setVisibility(View.GONE);
                                    cancel_download.setVisibility(View.GONE);

                                    lock_video_select.setVisibility(View.GONE);
                                    lock_video_unselect.setVisibility(View.VISIBLE);
                                    stateMap.remove(position);
                                    selectMap.remove(position);
                                    surplusCount -= 1;
                                    // When this was the last pending row the run ends here, and
                                    // the footer swaps back to the download button.
                                    if (surplusCount == 0) {
                                        lock_video_selectall.setVisibility(View.GONE);
                                        lock_video_selectall_tip.setVisibility(View.GONE);
                                        lock_video_selectnone.setVisibility(View.VISIBLE);
                                        lock_video_selectnone_tip.setVisibility(View.VISIBLE);

                                        lock_video_canceldowload.setVisibility(View.GONE);
                                        lock_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                        lock_video_download.setVisibility(View.VISIBLE);
                                        lock_edit_video_download_tip.setVisibility(View.VISIBLE);
                                        isDownload = false;
                                    }
                                } else {
                                    // The callbacks look their handler up in isInDownloadList, so
                                    // it has to be stored there, as the put after this call does,
                                    // before any of them runs.
                                    HttpHandler handler = downloadManager.download(filePath, BitmapUtils.getSDPath() + "/DVRvideo/" + localName,
                                            new RequestCallBack<File>() {
                                                @Override
                                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                                    // Cancelling the handler is part of the shared
                                                    // clean-up; the row then returns to unselected,
                                                    // leaves both maps and lowers surplusCount.
                                                    isInDownloadList.get(position).cancel();
                                                    videoProgress.setVisibility(View.GONE);
                                                    cancel_download.setVisibility(View.GONE);

                                                    lock_video_select.setVisibility(View.GONE);
                                                    lock_video_unselect.setVisibility(View.VISIBLE);
                                                    Toast.makeText(LockVideoEdit.this, R.string.downloadSuccessfully, Toast.LENGTH_SHORT).show();
                                                    stateMap.remove(position);
                                                    selectMap.remove(position);
                                                    surplusCount -= 1;
                                                    if (surplusCount == 0) {
                                                        lock_video_selectall.setVisibility(View.GONE);
                                                        lock_video_selectall_tip.setVisibility(View.GONE);
                                                        lock_video_selectnone.setVisibility(View.VISIBLE);
                                                        lock_video_selectnone_tip.setVisibility(View.VISIBLE);

                                                        lock_video_canceldowload.setVisibility(View.GONE);
                                                        lock_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                                        lock_video_download.setVisibility(View.VISIBLE);
                                                        lock_edit_video_download_tip.setVisibility(View.VISIBLE);
                                                        isDownload = false;
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    // A failure ends the row like success except that no
                                                    // toast is shown, so a failed file still lowers
                                                    // surplusCount and the run can still end.
                                                    isInDownloadList.get(position).cancel();
                                                    videoProgress.setVisibility(View.GONE);
                                                    cancel_download.setVisibility(View.GONE);

                                                    lock_video_select.setVisibility(View.GONE);
                                                    lock_video_unselect.setVisibility(View.VISIBLE);
                                                    stateMap.remove(position);
                                                    selectMap.remove(position);
                                                    surplusCount -= 1;
                                                    if (surplusCount == 0) {
                                                        lock_video_selectall.setVisibility(View.GONE);
                                                        lock_video_selectall_tip.setVisibility(View.GONE);
                                                        lock_video_selectnone.setVisibility(View.VISIBLE);
                                                        lock_video_selectnone_tip.setVisibility(View.VISIBLE);

                                                        lock_video_canceldowload.setVisibility(View.GONE);
                                                        lock_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                                        lock_video_download.setVisibility(View.VISIBLE);
                                                        lock_edit_video_download_tip.setVisibility(View.VISIBLE);
                                                        isDownload = false;
                                                    }
                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {
                                                    // The text is written only when the position is at
                                                    // or past the first visible one; e.g. first visible
                                                    // 3 and position 5 gives 2, so it updates, while
                                                    // position 1 gives -2 and does not.
                                                    int start = videoListView.getFirstVisiblePosition();
                                                    if (position - start >= 0) {
                                                        // The percentage is the truncated ratio: 52428800 of
                                                        // 104857600 bytes gives 0.5, times 100, shown as
                                                        // 50%.
                                                        videoProgress.setText((int) (((double) current / total) * 100) + "%");
                                                    }
                                                    super.onLoading(total, current, isUploading);
                                                }
                                            });
                                    // Storing the handler marks the position as started for later
                                    // binds and lets cancel-all, onDestroy and the row's cancel
                                    // button reach it.
                                    isInDownloadList.put(position, handler);

                                    // The row's cancel button stops only this transfer and applies
                                    // the same clean-up as success and failure.
                                    cancel_download.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isInDownloadList.get(position).cancel();
                                            videoProgress.setVisibility(View.GONE);
                                            cancel_download.setVisibility(View.GONE);

                                            lock_video_select.setVisibility(View.GONE);
                                            lock_video_unselect.setVisibility(View.VISIBLE);
                                            stateMap.remove(position);
                                            selectMap.remove(position);
                                            surplusCount -= 1;
                                            if (surplusCount == 0) {
                                                lock_video_selectall.setVisibility(View.GONE);
                                                lock_video_selectall_tip.setVisibility(View.GONE);
                                                lock_video_selectnone.setVisibility(View.VISIBLE);
                                                lock_video_selectnone_tip.setVisibility(View.VISIBLE);

                                                lock_video_canceldowload.setVisibility(View.GONE);
                                                lock_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                                lock_video_download.setVisibility(View.VISIBLE);
                                                lock_edit_video_download_tip.setVisibility(View.VISIBLE);
                                                isDownload = false;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // Rows set to false by a deselect are drawn unselected; the text goes back
                        // to 0% so the row shows no percentage from an earlier bind.
                        cancel_download.setVisibility(View.GONE);
                        videoProgress.setText("0%");
                        videoProgress.setVisibility(View.GONE);

                        lock_video_select.setVisibility(View.GONE);
                        lock_video_unselect.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Rows with no stateMap entry, both untouched rows and rows whose download has
                    // ended, get the same reset.
                    cancel_download.setVisibility(View.GONE);
                    videoProgress.setText("0%");
                    videoProgress.setVisibility(View.GONE);

                    lock_video_select.setVisibility(View.GONE);
                    lock_video_unselect.setVisibility(View.VISIBLE);
                }

            }
        };
        videoListView.setAdapter(adapter);

    }


    @Override
    protected void loadData() {

    }

    @Override
    protected void initEvents() {
        // lock_video_selectnone is the control shown while nothing is selected; clicking it
        // selects every row, e.g. 4 rows put keys 0 to 3 in both maps, and swaps in
        // lock_video_selectall.
        lock_video_selectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownload) {
                    Toast.makeText(LockVideoEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < VLCApplication.lockVideoList.size(); i++) {
                        selectMap.put(i, i);
                        stateMap.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                    lock_video_selectall.setVisibility(View.VISIBLE);
                    lock_video_selectall_tip.setVisibility(View.VISIBLE);
                    lock_video_selectnone.setVisibility(View.GONE);
                    lock_video_selectnone_tip.setVisibility(View.GONE);
                }
            }
        });
        // Clicking lock_video_selectall clears both maps, so the refresh redraws every row
        // unselected, and swaps back to lock_video_selectnone.
        lock_video_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownload) {
                    Toast.makeText(LockVideoEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {
                    selectMap.clear();
                    stateMap.clear();
                    adapter.notifyDataSetChanged();
                    lock_video_selectall.setVisibility(View.GONE);
                    lock_video_selectall_tip.setVisibility(View.GONE);
                    lock_video_selectnone.setVisibility(View.VISIBLE);
                    lock_video_selectnone_tip.setVisibility(View.VISIBLE);
                }
            }
        });

        // With no selection this only shows a toast; otherwise it begins a run in which each
        // selected row starts its own download when bound.
        lock_video_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMap.isEmpty()) {
                    // Handlers from an earlier run are dropped so that convert finds none for each
                    // selected position and starts it again.
                    isInDownloadList.clear();
                    lock_video_canceldowload.setVisibility(View.VISIBLE);
                    lock_edit_video_canceldowload_tip.setVisibility(View.VISIBLE);
                    lock_video_download.setVisibility(View.GONE);
                    lock_edit_video_download_tip.setVisibility(View.GONE);
                    // surplusCount is the number of selected rows still pending. Rows actually
                    // start from convert, so a row begins its download when it is bound.
                    surplusCount = selectMap.size();
                    // isDownload has to be true before the refresh below, since convert starts
                    // transfers only while it is set.
                    isDownload = true;

                    // This refresh starts the shown rows' downloads, through convert; the rows off
                    // the screen are bound here, so every selected row starts now.
                    adapter.notifyDataSetChanged();
                    adapter.bindRows(selectMap.keySet(), videoListView);

                } else {
                    Toast.makeText(LockVideoEdit.this, R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel-all asks first; the dialog has to exist before listeners are attached, so
        // showTipDialog is called ahead of setOnBtnClickL.
        lock_video_canceldowload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(getString(R.string.cancelAllButton));
                dialog.setOnBtnClickL(new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                                // Every stored handler is cancelled, including those of rows that
                                // already ended; maps and buttons are reset here directly, and
                                // surplusCount is left as it is because the next download click
                                // sets it again.
                                for (Map.Entry<Integer, HttpHandler> entry : isInDownloadList.entrySet()) {
                                    entry.getValue().cancel();
                                }
                                stateMap.clear();
                                selectMap.clear();
                                lock_video_canceldowload.setVisibility(View.GONE);
                                lock_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                lock_video_download.setVisibility(View.VISIBLE);
                                lock_edit_video_download_tip.setVisibility(View.VISIBLE);
                                lock_video_selectall.setVisibility(View.GONE);
                                lock_video_selectall_tip.setVisibility(View.GONE);
                                lock_video_selectnone.setVisibility(View.VISIBLE);
                                lock_video_selectnone_tip.setVisibility(View.VISIBLE);
                                isDownload = false;
                                // The refresh redraws all rows as unselected with their progress
                                // hidden, since both maps are now empty.
                                adapter.notifyDataSetChanged();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                // This listener only closes the dialog and leaves the run going.
                                dialog.dismiss();
                            }
                        });

            }
        });

    }

    /**
     * Builds and shows a new dialog on each call and keeps it in the dialog field, where the
     * caller attaches the button listeners; a touch outside the dialog does not close it.
     */
    private void showTipDialog(String lable) {
        dialog = new NormalDialog(LockVideoEdit.this);
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)
                .cornerRadius(5)
                .content(lable).contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(mStringBts)
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Finishes the activity; the View argument is not used, and any transfers still stored are
     * cancelled in onDestroy.
     */
    public void closeLockVideoEdit(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers are cancelled only while isDownload is set, so after a run has ended, been
        // cancelled or never started, nothing is cancelled here.
        if (isDownload) {
            for (Map.Entry<Integer, HttpHandler> entry : isInDownloadList.entrySet()) {
                entry.getValue().cancel();
            }
            stateMap.clear();
            selectMap.clear();
            isDownload = false;
        }
    }

}
