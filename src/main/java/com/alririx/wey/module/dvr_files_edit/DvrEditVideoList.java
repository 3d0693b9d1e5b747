/*
 * Shows the recorder's video files held in VLCApplication.dvrVideoList as a selectable list, and
 * lets the user delete the selected files on the recorder or download them over HTTP. Row
 * selection is kept by list position in stateMap and selectMap. videoList keeps the file names in
 * the same order, so a position can be turned into a name. Downloads start inside the adapter's
 * convert when a selected row is bound while isDownload is true, with one xUtils handler per
 * position kept in isInDownloadList. Deletes run as Volley requests one at a time, each response
 * sending the next. Both flows count down surplusCount; at zero they reset the toolbar, and after
 * deletes getVideoData fetches and rebuilds the list.
 */
package com.alririx.wey.module.dvr_files_edit;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseFragment;
import com.alririx.wey.common.adapter.DownloadRowsAdapter;
import com.alririx.wey.common.adapter.ViewHolder;
import com.alririx.wey.common.utils.BitmapUtils;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.common.utils.XmlToJson;
import com.alririx.wey.module.dvr_files.bean.OneVideoListInfo;
import com.alririx.wey.module.dvr_files.bean.VideoListInfo;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

public class DvrEditVideoList extends BaseFragment {

    /**
     * File names in the same order as VLCApplication.dvrVideoList, filled by loadData and
     * getVideoData. The delete flow looks names up here by list position, so this list must stay
     * parallel to the shared list.
     */
    private ArrayList<String> videoList;
    private ListView videoListView;
    private DownloadRowsAdapter adapter;
    /**
     * A single HttpUtils instance starts every file download; each call returns a handler that is
     * stored in isInDownloadList under the row's position.
     */
    private HttpUtils downloadManager;
    /**
     * Keyed by list position. A row bound again while its position is present does not start a
     * second download. Entries are not removed when a download ends; the map is only emptied when
     * download is clicked again. Cancel all and onDestroy call cancel on every handler in it.
     */
    private HashMap<Integer, HttpHandler> isInDownloadList; // 标记当前下载的Item,用于用户在下载时可以滑动 listview,防止下载管理对象变化的数据适配错乱
    /**
     * Holds true or false per position and decides how convert draws a row; a missing key draws
     * the row as unselected, the same as false.
     */
    private HashMap<Integer, Boolean> stateMap; //判断item状态是否被选中
    /**
     * Holds only the selected positions, each mapped to itself. Its size sets surplusCount, and
     * its entries choose which rows download or which names are deleted.
     */
    private HashMap<Integer, Integer> selectMap;//记录选中的 item 的 position用,作为删除用
    /**
     * Clicking this selects every row. It and dvr_edit_video_selectall are shown one at a time,
     * swapping on select all, on clear all, and when the selection becomes empty.
     */
    private RadioButton dvr_edit_video_selectnone;//全选
    private RadioButton dvr_edit_video_selectall;//取消全选
    private RadioButton dvr_edit_video_delete;
    private RadioButton dvr_edit_video_download;
    private RadioButton dvr_edit_video_canceldowload;//取消全部下载
    /**
     * Filled from selectMap in its iteration order when a delete is confirmed; the deletes then
     * run from the last index down to index 0.
     */
    private ArrayList<String> deleteNameList;//删除文件名称列表
    private NormalDialog dialog;
    /**
     * Two button labels, confirm first and cancel second, passed to every tip dialog built by
     * showTipDialog.
     */
    private String[] mStringBts; //弹框按钮名称
    private String delete_url;//删除文件路径
    private TextView dvr_edit_video_selectnone_tip; //全选
    private TextView dvr_edit_video_selectall_tip;//取消全选
    private TextView dvr_edit_video_canceldowload_tip;//取消全部下载
    private TextView dvr_edit_video_download_tip;//下载
    /**
     * Shared by both flows: set to selectMap.size() when a delete is confirmed or a download round
     * starts. It is then lowered once per finished, failed, skipped or cancelled file, and
     * reaching 0 ends the round. Cancel all leaves it unchanged, since the next round sets it
     * again.
     */
    int surplusCount = 0; //记录要删除或下载文件的剩余数量
    /**
     * While true, select all, clear all, row selection and delete are refused. Rows bound by the
     * adapter start downloads only while this is true.
     */
    boolean isDownload = false; //判断是否点击了下载
    /**
     * These row fields, with videoName and size, describe only the row being bound; every convert
     * call overwrites them, so they are read within the same call. Which bean type is filled
     * follows VLCApplication.noOneFile.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;
    private String videoName; //视频名称
    private int size; //视频大小
    private String filePath;//表示文件的下载地址，如"http://192.168.1.254/CARDV/MOVIE/20180530112546_000357.MOV"
    private KProgressHUD kProgressHUD;//提示框
    private String thumbnail_url; //缩略图地址

    @Override
    protected int setViewId() {
        return R.layout.dvr_edit_video_list;
    }

    @Override
    protected void findView(View view) {
        dvr_edit_video_selectnone = (RadioButton) view.findViewById(R.id.dvr_edit_video_selectnone);
        dvr_edit_video_selectall = (RadioButton) view.findViewById(R.id.dvr_edit_video_selectall);
        dvr_edit_video_delete = (RadioButton) view.findViewById(R.id.dvr_edit_video_delete);
        dvr_edit_video_download = (RadioButton) view.findViewById(R.id.dvr_edit_video_download);
        dvr_edit_video_canceldowload = (RadioButton) view.findViewById(R.id.dvr_edit_video_canceldowload);
        videoListView = (ListView) view.findViewById(R.id.dvr_edit_video_list);
        dvr_edit_video_selectnone_tip = (TextView) view.findViewById(R.id.dvr_edit_video_selectnone_tip);
        dvr_edit_video_selectall_tip = (TextView) view.findViewById(R.id.dvr_edit_video_selectall_tip);
        dvr_edit_video_canceldowload_tip = (TextView) view.findViewById(R.id.dvr_edit_video_canceldowload_tip);
        dvr_edit_video_download_tip = (TextView) view.findViewById(R.id.dvr_edit_video_download_tip);
    }

    @Override
    protected void init() {
        downloadManager = new HttpUtils();
        isInDownloadList = new HashMap<>();
        stateMap = new HashMap<>();
        selectMap = new HashMap<>();
        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);
        videoList = new ArrayList<>();
        deleteNameList = new ArrayList<>();//删除文件名称列表
        // The adapter reads its rows straight from VLCApplication.dvrVideoList. Clearing or
        // refilling that list and then calling notifyDataSetChanged is how this screen refreshes.
        // The handler map is handed to the adapter as well.
        adapter = new DownloadRowsAdapter(getActivity(), VLCApplication.dvrVideoList, R.layout.dvr_edit_video_item, isInDownloadList) {
            @Override
            public void convert(final ViewHolder helper, final int position, Object item) {
                // noOneFile tells which bean type the shared list holds, with true meaning the
                // multi-file form. A flag that does not match the list would make the cast throw
                // ClassCastException.
                if (VLCApplication.noOneFile) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                    videoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                } else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                    videoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }

                // The thumbnail is requested from the recorder by file name plus a query. The same
                // folder URL is used below for the download and in deletFiles for the delete.
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/" + videoName + "?custom=1&cmd=4001";
                helper.setImageByUrl(R.id.dvr_edit_video_img, thumbnail_url, getActivity());
                helper.setText(R.id.dvr_edit_video_name, videoName);
                // size is an int, so size / 1024 divides in whole kilobytes before the result
                // becomes a double. For 5,000,000 bytes: 5,000,000 / 1024 = 4882, then 4882 / 1024
                // = 4.7676, rounded half up to two places gives 4.77, shown as 4.77MB.
                double sizeKb = size / 1024;
                double sizeMb = new BigDecimal(sizeKb / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//doubleValue()取到data数据
                helper.setText(R.id.dvr_edit_video_size, sizeMb + "MB");

                // These views belong to this bind. The click listeners and download callbacks
                // created below capture them, together with position, and update them later.
                final Button cancel_download = helper.getView(R.id.dvr_edit_video_cancel_download);
                final TextView videoProgress = helper.getView(R.id.dvr_edit_video_progress);
                final ImageView dvr_edit_video_select = helper.getView(R.id.dvr_edit_video_select);
                final ImageView dvr_edit_video_unselect = helper.getView(R.id.dvr_edit_video_unselect);

                RelativeLayout dvr_edit_video_select_layout = helper.getView(R.id.dvr_edit_video_select_layout);
                // Tapping the selection area toggles the row. The tick image's visibility is read
                // as the row's current state.
                dvr_edit_video_select_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selection drives which rows download, so changing it is refused during
                        // a round, as for select all.
                        if (isDownload) {
                            Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                        } else if (dvr_edit_video_select.getVisibility() == View.GONE) {
                            dvr_edit_video_select.setVisibility(View.VISIBLE);
                            dvr_edit_video_unselect.setVisibility(View.GONE);
                            selectMap.put(position, position);//放记录选中自定义id
                            stateMap.put(position, true);//放入记录状态 true为选中
                        } else {
                            dvr_edit_video_select.setVisibility(View.GONE);
                            dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                            selectMap.remove(position);//去掉记录选中的position
                            stateMap.put(position, false);//放入记录状态 false为未选中
                            // Only an empty selection swaps the toolbar back to the select-all
                            // button. Selecting single rows never swaps it the other way.
                            if (selectMap.size() == 0) {
                                dvr_edit_video_selectall.setVisibility(View.GONE);
                                dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                                dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                                dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                // Each bind redraws the row from stateMap rather than from the views, so what is
                // shown follows the maps.
                if (stateMap.get(position) != null) {
                    if (stateMap.get(position)) {
                        dvr_edit_video_select.setVisibility(View.VISIBLE);
                        dvr_edit_video_unselect.setVisibility(View.GONE);

                        // Rows are bound again by notifyDataSetChanged and while scrolling. The
                        // isInDownloadList check below keeps this to one download per position per
                        // round.
                        if (isDownload) { //判断在点击下载时才触发下载逻辑
                            cancel_download.setVisibility(View.VISIBLE);
                            videoProgress.setVisibility(View.VISIBLE);
                            // 标记下载的项
                            if (isInDownloadList.get(position) == null) {
                                //文件下载路径
                                filePath = "http://192.168.1.254/CARDV/MOVIE/" + videoName;
                                // With no local file these stay 0 and 1, which never compare
                                // equal, so the download is started.
                                double localFileSize = 0;//手机或内存卡文件大小
                                double dvrFileSize = 1;//dvr录像文件大小
                                // The local target keeps only the file's own name under the
                                // DVRvideo folder. The same path is checked here and then passed
                                // to the download.
                                String localPath = localVideoPath(videoName);
                                File localFile = new File(localPath);
                                if (localFile.exists() && localFile.isFile()) {
                                    // Both sizes are compared in bytes, so a partial local copy is
                                    // downloaded again.
                                    localFileSize = localFile.length();
                                    dvrFileSize = size;
                                }
                                // The sizes are equal, so the file is treated as already
                                // downloaded. The row is deselected and counted as finished
                                // without starting a download.
                                if (localFileSize == dvrFileSize) {
                                    Toast.makeText(getContext(), R.string.fileExists, Toast.LENGTH_SHORT).show();
                                    videoProgress.setVisibility(View.GONE);
                                    cancel_download.setVisibility(View.GONE);
                                    dvr_edit_video_select.setVisibility(View.GONE);
                                    dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                                    stateMap.remove(position);
                                    selectMap.remove(position);//去掉记录选中的position

                                    // A skipped file counts as one finished item. If it was the
                                    // last one, the round ends here exactly as when the last
                                    // download completes.
                                    surplusCount--;
                                    if (surplusCount == 0) {
                                        dvr_edit_video_selectall.setVisibility(View.GONE);
                                        dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                                        dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                                        dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                                        dvr_edit_video_canceldowload.setVisibility(View.GONE);
                                        dvr_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                        dvr_edit_video_download.setVisibility(View.VISIBLE);
                                        dvr_edit_video_download_tip.setVisibility(View.VISIBLE);
                                        isDownload = false;//显示已全部下载完毕
                                        // The flag is also written to preferences under the key
                                        // isDownload. Each change of the field in this class
                                        // writes the same value there.
                                        PreferenceUtil.commitBoolean("isDownload", false);
                                    }

                                } else {//文件不存在，开始下载
                                    // download writes filePath to localPath and reports later
                                    // through the callbacks below, which use the position and row
                                    // views captured from this bind.
                                    HttpHandler<File> handler = downloadManager.download(filePath, localPath,
                                            new RequestCallBack<File>() {
                                                @Override
                                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                                    // The handler stays in isInDownloadList after this
                                                    // cancel. The row is then deselected, so later binds
                                                    // draw it as unselected and do not reach the
                                                    // download branch.
                                                    isInDownloadList.get(position).cancel(); // 下载成功时，取消下载
                                                    videoProgress.setVisibility(View.GONE);
                                                    cancel_download.setVisibility(View.GONE);
                                                    dvr_edit_video_select.setVisibility(View.GONE);
                                                    dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                                                    Toast.makeText(getContext(), R.string.downloadSuccessfully, Toast.LENGTH_SHORT).show();
                                                    // Dropping the position from both maps removes it
                                                    // from the selection, so a later delete or download
                                                    // round leaves it out.
                                                    stateMap.remove(position);
                                                    selectMap.remove(position);//去掉记录选中的position
                                                    // Success, failure, per-row cancel and the skip path
                                                    // each lower the count once. The toolbar, isDownload
                                                    // and the preference are reset only when the count
                                                    // reaches 0.
                                                    surplusCount--;
                                                    if (surplusCount == 0) {
                                                        dvr_edit_video_selectall.setVisibility(View.GONE);
                                                        dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                                                        dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                                                        dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                                                        dvr_edit_video_canceldowload.setVisibility(View.GONE);
                                                        dvr_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                                        dvr_edit_video_download.setVisibility(View.VISIBLE);
                                                        dvr_edit_video_download_tip.setVisibility(View.VISIBLE);
                                                        isDownload = false;//显示已全部下载完毕
                                                        PreferenceUtil.commitBoolean("isDownload", false);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    // A failed download is deselected and counted just
                                                    // like a success, only without a toast, so the round
                                                    // still reaches 0.
                                                    isInDownloadList.get(position).cancel(); // 下载失败时，取消下载
                                                    videoProgress.setVisibility(View.GONE);
                                                    cancel_download.setVisibility(View.GONE);
                                                    dvr_edit_video_select.setVisibility(View.GONE);
                                                    dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                                                    stateMap.remove(position);
                                                    selectMap.remove(position);//去掉记录选中的position
                                                    surplusCount--;
                                                    if (surplusCount == 0) {
                                                        dvr_edit_video_selectall.setVisibility(View.GONE);
                                                        dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                                                        dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                                                        dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                                                        dvr_edit_video_canceldowload.setVisibility(View.GONE);
                                                        dvr_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                                        dvr_edit_video_download.setVisibility(View.VISIBLE);
                                                        dvr_edit_video_download_tip.setVisibility(View.VISIBLE);
                                                        isDownload = false;//显示已全部下载完毕
                                                        PreferenceUtil.commitBoolean("isDownload", false);
                                                    }
                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {

                                                    // Progress is shown as a whole percent. For example,
                                                    // current 512 of total 2048 gives (int)(0.25 * 100)
                                                    // = 25%. The text is only set when this row's
                                                    // position is not above the first visible row.
                                                    int firstVisible = videoListView.getFirstVisiblePosition();

                                                    if (position - firstVisible >= 0) {
                                                        videoProgress.setText((int) ((double) current / total * 100.0) + "%");
                                                    }
                                                    super.onLoading(total, current, isUploading);
                                                }
                                            });
                                    // Stored right after download returns, so the cancel button
                                    // and the callbacks can find this handler by position.
                                    isInDownloadList.put(position, handler);
                                    //取消当前项的下载
                                    cancel_download.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isInDownloadList.get(position).cancel();
                                            videoProgress.setVisibility(View.GONE);
                                            cancel_download.setVisibility(View.GONE);
                                            dvr_edit_video_select.setVisibility(View.GONE);
                                            dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                                            stateMap.remove(position);
                                            selectMap.remove(position);//去掉记录选中的position
                                            surplusCount--;
                                            if (surplusCount == 0) {
                                                dvr_edit_video_selectall.setVisibility(View.GONE);
                                                dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                                                dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                                                dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                                                dvr_edit_video_canceldowload.setVisibility(View.GONE);
                                                dvr_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                                dvr_edit_video_download.setVisibility(View.VISIBLE);
                                                dvr_edit_video_download_tip.setVisibility(View.VISIBLE);
                                                isDownload = false;//显示已全部下载完毕
                                                PreferenceUtil.commitBoolean("isDownload", false);
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    } else {
                        // A row marked false is reset: download controls hidden and progress text
                        // back to 0%, so an unselected row never shows them.
                        cancel_download.setVisibility(View.GONE);
                        videoProgress.setText("0%");
                        videoProgress.setVisibility(View.GONE);
                        dvr_edit_video_select.setVisibility(View.GONE);
                        dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A position with no entry at all is drawn the same way as an unselected one.
                    cancel_download.setVisibility(View.GONE);
                    videoProgress.setText("0%");
                    videoProgress.setVisibility(View.GONE);
                    dvr_edit_video_select.setVisibility(View.GONE);
                    dvr_edit_video_unselect.setVisibility(View.VISIBLE);
                }
            }
        };
        // Attaching the adapter makes the list draw rows from the shared list, which loadData
        // fills videoList to match.
        videoListView.setAdapter(adapter);
    }

    /**
     * 本地保存路径，只取文件名部分，保证文件保存在 DVRvideo 目录下
     */
    private static String localVideoPath(String name) {
        // For example, the name "a/b.MOV" gives the SD path plus "/DVRvideo/b.MOV"; any folder
        // part in the name is dropped.
        return BitmapUtils.getSDPath() + "/DVRvideo/" + new File(name).getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen in the middle of a round cancels every stored handler and clears the
        // selection, so neither the field nor the stored preference stays true.
        if (isDownload) { //只有触发了下载时，才需要取消下载
            for (Map.Entry<Integer, HttpHandler> entry : isInDownloadList.entrySet()) {
                entry.getValue().cancel();
            }
            stateMap.clear();
            selectMap.clear();
            isDownload = false;
            PreferenceUtil.commitBoolean("isDownload", false);
        }
    }

    private void showTipDialog(String lable) {
        // Each call builds a new dialog and replaces the field, so callers attach their button
        // listeners to dialog only after calling this.
        dialog = new NormalDialog(getContext());
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)
                .cornerRadius(5)
                .content(lable)
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(mStringBts)
                .show()
        ;
        // Touching outside the dialog does not close it, so only its two buttons end it.
        dialog.setCanceledOnTouchOutside(false);
    }


    private void showProgress(String label) {
        // Kept in a field because getVideoData's callbacks dismiss it. The delete flow shows it
        // before any reload is requested, so the HUD exists when the reload answers.
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {
        //全选
        dvr_edit_video_selectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection changes are refused during a download round because selectMap and
                // surplusCount drive the running count.
                if (isDownload) {
                    Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {
                    // Every index of the shared list is selected, each position mapped to itself.
                    // The rows are then redrawn from stateMap.
                    for (int i = 0; i < VLCApplication.dvrVideoList.size(); i++) {//循环遍历
                        selectMap.put(i, i);
                        stateMap.put(i, true);//放入记录状态 true为选中
                    }
                    adapter.notifyDataSetChanged();
                    dvr_edit_video_selectall.setVisibility(View.VISIBLE);
                    dvr_edit_video_selectall_tip.setVisibility(View.VISIBLE);
                    dvr_edit_video_selectnone.setVisibility(View.GONE);
                    dvr_edit_video_selectnone_tip.setVisibility(View.GONE);
                }
            }
        });
        //取消全选
        dvr_edit_video_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDownload) {
                    Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing both maps makes every row draw as unselected on the next bind.
                    selectMap.clear();
                    stateMap.clear();
                    adapter.notifyDataSetChanged();
                    dvr_edit_video_selectall.setVisibility(View.GONE);
                    dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                    dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                    dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                }
            }
        });
        //删除文件
        dvr_edit_video_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDownload) {
                    Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {
                    // With nothing selected, no dialog is shown and only a toast explains why.
                    if (!selectMap.isEmpty()) {//选中文件不为空
                        showTipDialog(getString(R.string.isDeleteSelecte));
                        dialog.setOnBtnClickL(new OnBtnClickL() {//点击确定按钮
                                                  @Override
                                                  public void onBtnClick() {
                                                      dialog.dismiss();
                                                      deleteNameList.clear();
                                                      // surplusCount is the number of names still to
                                                      // delete and also one more than the index of the
                                                      // next name. With three selected, index 2 is
                                                      // deleted, then 1, then 0, and the list reloads at
                                                      // 0.
                                                      surplusCount = selectMap.size();
                                                      showProgress(getString(R.string.deleteNow));
                                                      Iterator<Map.Entry<Integer, Integer>> iterator = selectMap.entrySet().iterator();
                                                      while (iterator.hasNext()) {
                                                          Map.Entry<Integer, Integer> next = iterator.next();
                                                          int selectId = next.getValue();
                                                          // selectId is a list position, turned into a name
                                                          // through videoList, which runs parallel to the
                                                          // shared list.
                                                          String selectName = videoList.get(selectId);
                                                          deleteNameList.add(selectName);
                                                      }
                                                      deletFiles(deleteNameList.get(surplusCount - 1));//从集合的最后一个值开始
                                                  }
                                              },
                                new OnBtnClickL() {//点击取消按钮
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        Toast.makeText(getActivity(), R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //下载文件
        dvr_edit_video_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No isDownload check is made here. During a round this button is hidden and the
                // cancel-all button is shown in its place.
                if (!selectMap.isEmpty()) {//选中文件不为空
                    // Handlers left from the last round are dropped, so every selected position
                    // can start again.
                    isInDownloadList.clear();
                    dvr_edit_video_canceldowload.setVisibility(View.VISIBLE);
                    dvr_edit_video_canceldowload_tip.setVisibility(View.VISIBLE);
                    dvr_edit_video_download.setVisibility(View.GONE);
                    dvr_edit_video_download_tip.setVisibility(View.GONE);
                    surplusCount = selectMap.size();
                    // isDownload is set before notifyDataSetChanged because convert starts
                    // downloads only while it is true.
                    isDownload = true;//点击了下载
                    PreferenceUtil.commitBoolean("isDownload", true);
                    adapter.notifyDataSetChanged();
                    // The rows off the screen are bound here, so every selected row starts now.
                    adapter.bindRows(selectMap.keySet(), videoListView);
                } else {
                    Toast.makeText(getActivity(), R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //取消全部下载
        dvr_edit_video_canceldowload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel all asks for confirmation first. On confirm, every stored handler is
                // cancelled, the selection is cleared and the toolbar returns to its idle state.
                showTipDialog(getString(R.string.cancelAllButton));
                dialog.setOnBtnClickL(new OnBtnClickL() {//点击确定按钮
                                          @Override
                                          public void onBtnClick() {
                                              dialog.dismiss();
                                              //取消所有正在下载的项
                                              for (Map.Entry<Integer, HttpHandler> entry : isInDownloadList.entrySet()) {
                                                  entry.getValue().cancel();
                                              }
                                              stateMap.clear();
                                              selectMap.clear();
                                              dvr_edit_video_canceldowload.setVisibility(View.GONE);
                                              dvr_edit_video_canceldowload_tip.setVisibility(View.GONE);
                                              dvr_edit_video_download.setVisibility(View.VISIBLE);
                                              dvr_edit_video_download_tip.setVisibility(View.VISIBLE);
                                              dvr_edit_video_selectall.setVisibility(View.GONE);
                                              dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                                              dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                                              dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                                              isDownload = false;//显示已取消全部下载
                                              PreferenceUtil.commitBoolean("isDownload", false);
                                              // Redrawing after the maps are cleared hides every
                                              // row's progress and cancel button.
                                              adapter.notifyDataSetChanged();
                                          }
                                      },
                        new OnBtnClickL() {//点击取消按钮
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        });

            }
        });
    }

    /**
     * 删除 dvr  中的录像
     *
     * @param selectName 要删除的文件名
     */
    private void deletFiles(final String selectName) {
        // An error response is handled like success: it counts down and moves on to the next
        // name, so one failed delete never stops the rest; when the last one fails, the end shows
        // the connection failure instead of the success toast. When the count reaches 0, the
        // shared list and the selection are cleared and the list is reloaded from the recorder.
        delete_url = "http://192.168.1.254/CARDV/MOVIE/" + selectName + "?del=1";
        // Each call sends a single GET. The next name is sent only from this request's callback,
        // so deletes run one at a time.
        StringRequest deleteRe = new StringRequest(Request.Method.GET, delete_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String deleteXmlData) {
                surplusCount--;
                if (surplusCount == 0) {
                    // The shared list, videoList and the selection are emptied before the reload
                    // because getVideoData appends to them. Positions from before the delete no
                    // longer match the recorder's list.
                    VLCApplication.dvrVideoList.clear();
                    videoList.clear();
                    selectMap.clear();
                    stateMap.clear();
                    getVideoData();
                    dvr_edit_video_selectall.setVisibility(View.GONE);
                    dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                    dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                    dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                } else {
                    deletFiles(deleteNameList.get(surplusCount - 1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                surplusCount--;
                if (surplusCount == 0) {
                    VLCApplication.dvrVideoList.clear();
                    videoList.clear();
                    selectMap.clear();
                    stateMap.clear();
                    getVideoData();
                    dvr_edit_video_selectall.setVisibility(View.GONE);
                    dvr_edit_video_selectall_tip.setVisibility(View.GONE);
                    dvr_edit_video_selectnone.setVisibility(View.VISIBLE);
                    dvr_edit_video_selectnone_tip.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
                } else {
                    deletFiles(deleteNameList.get(surplusCount - 1));
                }
            }
        });
        // The request runs on the Volley queue held by VLCApplication.
        VLCApplication.queue.add(deleteRe);
    }

    /**
     * 获取Dvr 中的服务器 url下拉 视频列表
     */
    private void getVideoData() {
        String DVRvideoUrl = "http://192.168.1.254/?custom=1&cmd=3015";

        final StringRequest videoListRequest = new StringRequest(Request.Method.GET, DVRvideoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The recorder answers with XML, which is turned into JSON text and then parsed
                // with Gson.
                String jsonStr = XmlToJson.convertXml2Json(s).toString();
                // If none of these extension strings appear in the reply, nothing is added, and
                // the list stays empty after a delete has cleared it.
                if (jsonStr.contains("MOV") | jsonStr.contains("mov") |
                        jsonStr.contains("MP4") | jsonStr.contains("TS")) {
                    // A JSON array of File objects means several entries; otherwise the
                    // single-entry form is parsed with OneVideoListInfo. noOneFile records which
                    // bean type the shared list then holds, which convert and loadData rely on
                    // when casting.
                    if (jsonStr.contains("[{\"File\"")) { //判断文件是否有多个
                        VLCApplication.noOneFile = true;
                        Gson gson = new Gson();
                        VideoListInfo videoData = gson.fromJson(jsonStr, VideoListInfo.class);
                        List<VideoListInfo.LISTBean.ALLFileBean> videoAllFile = videoData.getLIST().getALLFile();
                        for (int i = 0; i < videoAllFile.size(); i++) {
                            VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = videoAllFile.get(i).getFile();
                            String fname = fileBean.getNAME();
                            String fpath = fileBean.getFPATH();
                            // Entries whose path contains RO, or whose name contains JPG or jpg,
                            // are left out of the list.
                            boolean inRoFolder = fpath.contains("RO");
                            boolean isJpg = false;
                            if (fname.contains("JPG") || fname.contains("jpg")) { //过滤jpg的图标
                                isJpg = true;
                            }
                            if (!inRoFolder && !isJpg) {
                                VLCApplication.dvrVideoList.add(fileBean);//得到fileBean_List数据
                            }
                        }
                        // The entries are reversed from the reply's order. videoList is then built
                        // from the reversed list, so each position still maps to the same name.
                        Collections.reverse(VLCApplication.dvrVideoList);
                        for (int n = 0; n < VLCApplication.dvrVideoList.size(); n++) {
                            String name = ((VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(n)).getNAME();//得到文件名称
                            videoList.add(name);
                        }
                    } else {

                        VLCApplication.noOneFile = false;
                        Gson gson = new Gson();
                        OneVideoListInfo oneVideoData = gson.fromJson(jsonStr, OneVideoListInfo.class);
                        OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = oneVideoData.getLIST().getALLFile().getFile();
                        String fname = fileBean.getNAME();
                        String fpath = fileBean.getFPATH();
                        boolean inRoFolder = fpath.contains("RO");
                        boolean isJpg = false;
                        if (fname.contains("JPG") || fname.contains("jpg")) { //过滤jpg的图标
                            isJpg = true;
                        }
                        // The single entry goes through the same RO and JPG filter, so the list
                        // may end up empty.
                        if (!inRoFolder && !isJpg) {
                            VLCApplication.dvrVideoList.add(fileBean);//得到fileBean_List数据
                        }

                        for (int j = 0; j < VLCApplication.dvrVideoList.size(); j++) {
                            String name = ((OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(j)).getNAME();//得到文件名称
                            videoList.add(name);
                        }
                    }
                }
                // kProgressHUD must already exist here. In this class getVideoData is only called
                // from deletFiles, after showProgress has created it.
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the HUD is dismissed and the adapter redrawn from whatever the shared
                // list holds, which after a delete is empty.
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(videoListRequest);
    }

    @Override
    protected void loadData() {
        // Builds videoList from the entries already in the shared list, without a request, casting
        // by noOneFile. Each call appends, so videoList must be empty beforehand to stay parallel
        // to the shared list.
        if (VLCApplication.noOneFile) {
            for (int n = 0; n < VLCApplication.dvrVideoList.size(); n++) {
                String name = ((VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(n)).getNAME();//得到文件名称
                videoList.add(name);
            }
        } else {
            for (int j = 0; j < VLCApplication.dvrVideoList.size(); j++) {
                String name = ((OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(j)).getNAME();//得到文件名称
                videoList.add(name);
            }
        }
    }

}
