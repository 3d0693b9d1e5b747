/*
 * Lists the photos held on a remote device as selectable rows, and lets the user delete or
 * download the selected ones over HTTP. getPhotoData fills the shared VLCApplication.dvrPhotoList
 * with file beans from an XML listing converted to JSON. photoList keeps the names at the same
 * positions, so a row position can be turned back into a file name. Taps record selections in
 * stateMap and selectMap. Delete sends one Volley request per selected name, in a chain, while
 * download sets isDownload and rebinds rows, and convert then starts one xUtils download per
 * selected row. surplusCount counts the files still pending in the active run; at zero the toolbar
 * is reset, and after deletes the listing is fetched again.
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
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

/**
 * Holds per-row selection maps, a map of running download handlers and the shared photo list. init
 * needs the views that findView looks up, so findView has to run before init.
 */
public class DvrEditPhotoList extends BaseFragment {

    // 删除文件请求地址
    private String delete_url;

    // 剩余待处理的文件数
    int surplusCount = 0;

    // xUtils Manager
    private HttpUtils downloadManager;

    /**
     * Maps a row position to the xUtils handler of the download started for it. A present key is
     * how convert knows the row is already downloading, so binding that row again does not start a
     * second download. It is cleared at the start of each download run. The cancel-all dialog and
     * onDestroy cancel the handlers it holds.
     */
    private HashMap<Integer, HttpHandler> isInDownloadList;

    // 所有图片列表
    private ListView photoListView;
    // 图片地址
    private String thumbnail_url;
    // 图片名称
    private String photoName;
    // 图片名称列表
    private List<String> photoList;
    // 图片尺寸
    private int size;

    //适配器
    private DownloadRowsAdapter adapter;

    /**
     * Names queued for deletion, added in selectMap's iteration order. deletFiles takes them from
     * the last index down, using surplusCount minus one as the index.
     */
    private ArrayList<String> deleteNameList;

    //进度条
    private KProgressHUD kProgressHUD;

    /**
     * Scratch fields reused by every convert call. Whichever bean type VLCApplication.noOneFile
     * picks is cast from the shared list, and its name and size are copied into photoName and size
     * for the row being bound.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;


    /**
     * showTipDialog replaces this with a new dialog each time, and the caller then attaches button
     * listeners to that same instance, so the two calls must stay together.
     */
    private NormalDialog dialog;
    /**
     * Captions for every tip dialog, confirm first and cancel second, in the same order as the two
     * listeners passed to setOnBtnClickL.
     */
    private String[] mStringBts;

    /**
     * Toolbar buttons that swap in pairs: dvr_edit_photo_selectnone and dvr_edit_photo_selectall
     * are shown one at a time, as are dvr_edit_photo_download and dvr_edit_photo_canceldowload.
     * Each tip text view is shown or hidden together with its button.
     */
    private RadioButton dvr_edit_photo_selectnone, dvr_edit_photo_selectall, dvr_edit_photo_delete, dvr_edit_photo_download, dvr_edit_photo_canceldowload;
    private TextView dvr_edit_photo_selectnone_tip, dvr_edit_photo_selectall_tip, dvr_edit_photo_download_tip, dvr_edit_photo_canceldowload_tip;


    // 选中状态(位置,是否选中)
    private HashMap<Integer, Boolean> stateMap;
    // 选中集合(位置,位置)
    private HashMap<Integer, Integer> selectMap;
    // 是否开启了下载
    boolean isDownload = false;

    /**
     * Remote path of the photo about to be downloaded; convert sets it just before calling
     * download and reads it only there.
     */
    private String filePath;

    @Override
    protected void findView(View view) {
        // Only looks up views; listeners are attached in initEvents and in convert. The five radio
        // buttons serve as toolbar actions rather than as a radio group choice.
        dvr_edit_photo_selectall = (RadioButton) view.findViewById(R.id.dvr_edit_photo_selectall);
        dvr_edit_photo_selectnone = (RadioButton) view.findViewById(R.id.dvr_edit_photo_selectnone);
        dvr_edit_photo_download = (RadioButton) view.findViewById(R.id.dvr_edit_photo_download);
        dvr_edit_photo_canceldowload = (RadioButton) view.findViewById(R.id.dvr_edit_photo_canceldowload);
        dvr_edit_photo_delete = (RadioButton) view.findViewById(R.id.dvr_edit_photo_delete);
        photoListView = (ListView) view.findViewById(R.id.dvr_edit_photo_list);
        dvr_edit_photo_selectnone_tip = (TextView) view.findViewById(R.id.dvr_edit_photo_selectnone_tip);
        dvr_edit_photo_selectall_tip = (TextView) view.findViewById(R.id.dvr_edit_photo_selectall_tip);
        dvr_edit_photo_download_tip = (TextView) view.findViewById(R.id.dvr_edit_photo_download_tip);
        dvr_edit_photo_canceldowload_tip = (TextView) view.findViewById(R.id.dvr_edit_photo_canceldowload_tip);
    }

    @Override
    protected void init() {

        //初始化
        downloadManager = new HttpUtils();
        // Created before the adapter below, which receives it in its constructor.
        isInDownloadList = new HashMap<>();

        // 对话框按钮文字
        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);

        // stateMap tells three cases apart per position: no entry, true for selected and false for
        // deselected. selectMap holds only the selected positions, and its size is what the delete
        // and download buttons count.
        stateMap = new HashMap<>();
        selectMap = new HashMap<>();

        // Must be filled in the same order as VLCApplication.dvrPhotoList, because the delete
        // handler looks names up by the row positions kept in selectMap.
        photoList = new ArrayList<>();

        deleteNameList = new ArrayList<>();


        //适配器
        adapter = new DownloadRowsAdapter<Object>(getActivity(), VLCApplication.dvrPhotoList, R.layout.dvr_edit_photo_item, isInDownloadList) {
            // Runs for each row bound, and does three jobs. It fills the thumbnail, name and size,
            // wires the row's select toggle, and, for a selected row during a download run with no
            // stored handler, starts that row's download. Because downloads start from binding,
            // anything that rebinds rows, such as notifyDataSetChanged, can begin downloads for
            // selected positions.
            @Override
            public void convert(ViewHolder helper, final int position, Object item) {

                // getPhotoData sets VLCApplication.noOneFile and fills the list with one bean
                // class per fetch, so the cast matches when the flag and the list come from the
                // same fetch.
                if (VLCApplication.noOneFile) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(position);

                    photoName = fileBean_List.getNAME();

                    size = fileBean_List.getSIZE();
                } else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(position);

                    photoName = oneFileBean_List.getNAME();

                    size = oneFileBean_List.getSIZE();

                }

                // The thumbnail URL adds query parameters to the file's path; the download URL
                // further down uses the same path without them.
                thumbnail_url = "http://192.168.1.254/CARDV/PHOTO/" + photoName + "?custom=1&cmd=4001";

                helper.setImageByUrl(R.id.dvr_edit_photo_img, thumbnail_url, getActivity());
                helper.setText(R.id.dvr_edit_photo_name, photoName);
                // size / 1024 is an integer division, so the size is cut to whole kilobytes before
                // the megabyte step. For 3,500,000 bytes: 3,500,000 / 1024 = 3417, then 3417 /
                // 1024.0 = 3.3369..., which rounds half up to two places as 3.34MB.
                double sizeKb = size / 1024;
                helper.setText(R.id.dvr_edit_photo_size, new BigDecimal(sizeKb / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");

                // 下载选中布局
                final RelativeLayout rl_select = (RelativeLayout) helper.getView(R.id.dvr_edit_photo_select_layout);
                // 取消下载
                final Button cancel_download = (Button) helper.getView(R.id.dvr_edit_photo_cancel_download);
                // onLoading writes this row's percentage here. The unselected branches reset it to
                // 0% so a reused row does not show an old value.
                final TextView photoProgress = (TextView) helper.getView(R.id.dvr_edit_photo_progress);
                //已选择
                final ImageView dvr_edit_photo_select = (ImageView) helper.getView(R.id.dvr_edit_photo_select);
                //未选择
                final ImageView dvr_edit_photo_unselect = (ImageView) helper.getView(R.id.dvr_edit_photo_unselect);


                // Toggling a row keeps both maps in step. selectMap holds only selected positions,
                // while stateMap also records deselection as false. When the last selection goes,
                // the toolbar returns to its select-everything button. During a download run the
                // tap is refused.
                rl_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isDownload) {
                            Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                        } else if (dvr_edit_photo_select.getVisibility() == View.GONE) {
                            dvr_edit_photo_select.setVisibility(View.VISIBLE);
                            dvr_edit_photo_unselect.setVisibility(View.GONE);
                            // 保存选中的位置
                            selectMap.put(position, position);
                            // 保存选中或不选中的状态值
                            stateMap.put(position, true);
                        } else {
                            dvr_edit_photo_select.setVisibility(View.GONE);
                            dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                            selectMap.remove(position);
                            stateMap.put(position, false);
                            if (selectMap.size() == 0) {
                                dvr_edit_photo_selectall.setVisibility(View.GONE);
                                dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                });

                // A missing entry or false draws the row unselected and hides its download
                // controls. True draws it ticked and, during a download run, may start its
                // download.
                if (stateMap.get(position) != null) {
                    // 选中状态才能后续下载操作
                    if (stateMap.get(position)) {
                        dvr_edit_photo_select.setVisibility(View.VISIBLE);
                        dvr_edit_photo_unselect.setVisibility(View.GONE);
                        // Only a selected row in an active run shows the progress text and the
                        // cancel button.
                        if (isDownload) {
                            //显示是否下载按钮
                            cancel_download.setVisibility(View.VISIBLE);
                            photoProgress.setVisibility(View.VISIBLE);
                            //如果不存在下载队列
                            if (isInDownloadList.get(position) == null) {

                                filePath = "http://192.168.1.254/CARDV/PHOTO/" + photoName;
                                // Null when the name resolves outside the DVRphoto folder; that
                                // row is dropped from the run below without downloading.
                                final File file = localPhotoFile(photoName);

                                // localFileSize and dvrFileSize start unequal (0 and 1), so a
                                // missing local file never counts as already downloaded.
                                double localFileSize = 0;
                                double dvrFileSize = 1;
                                // Both sides are compared in bytes, so a partial local copy is
                                // downloaded again.
                                if (file != null && file.exists() && file.isFile()) {
                                    //避免重复下载，判断是否文件已经存在
                                    localFileSize = file.length();
                                    // Equal sizes are read as already downloaded. For a
                                    // 2,048,000-byte photo with a 1,000,000-byte local copy, the
                                    // sizes differ, so the download runs again to the same path.
                                    dvrFileSize = size;
                                }

                                // Each way a selected row leaves the run repeats the same steps:
                                // this null case, an existing file, success, failure and the row's
                                // cancel button. Each one hides progress and cancel, unticks the
                                // row, drops it from both maps and counts surplusCount down. At
                                // zero, the toolbar returns to its idle buttons and isDownload is
                                // cleared in the field and in preferences. A change to one copy
                                // needs the same change in the others.
                                if (file == null) {
                                    photoProgress.setVisibility(View.GONE);
                                    cancel_download.setVisibility(View.GONE);
                                    dvr_edit_photo_select.setVisibility(View.GONE);
                                    dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                                    stateMap.remove(position);
                                    selectMap.remove(position);
                                    surplusCount--;
                                    if (surplusCount == 0) {
                                        dvr_edit_photo_selectall.setVisibility(View.GONE);
                                        dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                        dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                        dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                        dvr_edit_photo_canceldowload.setVisibility(View.GONE);
                                        dvr_edit_photo_canceldowload_tip.setVisibility(View.GONE);
                                        dvr_edit_photo_download.setVisibility(View.VISIBLE);
                                        dvr_edit_photo_download_tip.setVisibility(View.VISIBLE);
                                        isDownload = false;
                                        PreferenceUtil.commitBoolean("isDownload", false);
                                    }
                                } else if (localFileSize == dvrFileSize) {
                                    Toast.makeText(getContext(), R.string.fileExists, Toast.LENGTH_SHORT).show();
                                    photoProgress.setVisibility(View.GONE);
                                    cancel_download.setVisibility(View.GONE);
                                    dvr_edit_photo_select.setVisibility(View.GONE);
                                    dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                                    stateMap.remove(position);
                                    selectMap.remove(position);

                                    surplusCount--;
                                    if (surplusCount == 0) {
                                        dvr_edit_photo_selectall.setVisibility(View.GONE);
                                        dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                        dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                        dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                        dvr_edit_photo_canceldowload.setVisibility(View.GONE);
                                        dvr_edit_photo_canceldowload_tip.setVisibility(View.GONE);
                                        dvr_edit_photo_download.setVisibility(View.VISIBLE);
                                        dvr_edit_photo_download_tip.setVisibility(View.VISIBLE);
                                        isDownload = false;
                                        PreferenceUtil.commitBoolean("isDownload", false);
                                    }

                                } else {
                                    //开始下载，添加对应的下载状态后的处理
                                    HttpHandler<File> handler = downloadManager.download(
                                            filePath,
                                            file.getPath(),
                                            new RequestCallBack<File>() {
                                                // Runs once the file is written to file's path.
                                                // cancel is called on the handler stored for this
                                                // position. The entry stays in isInDownloadList
                                                // until the next run clears the map.
                                                @Override
                                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                                    isInDownloadList.get(position).cancel();
                                                    photoProgress.setVisibility(View.GONE);
                                                    cancel_download.setVisibility(View.GONE);
                                                    dvr_edit_photo_select.setVisibility(View.GONE);
                                                    dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                                                    Toast.makeText(getContext(), R.string.downloadSuccessfully, Toast.LENGTH_SHORT).show();
                                                    stateMap.remove(position);
                                                    selectMap.remove(position);
                                                    surplusCount--;
                                                    if (surplusCount == 0) {
                                                        dvr_edit_photo_selectall.setVisibility(View.GONE);
                                                        dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                                        dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                                        dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                                        dvr_edit_photo_canceldowload.setVisibility(View.GONE);
                                                        dvr_edit_photo_canceldowload_tip.setVisibility(View.GONE);
                                                        dvr_edit_photo_download.setVisibility(View.VISIBLE);
                                                        dvr_edit_photo_download_tip.setVisibility(View.VISIBLE);
                                                        isDownload = false;
                                                        PreferenceUtil.commitBoolean("isDownload", false);
                                                    }
                                                }

                                                // Counted like a finished download: the row is
                                                // unselected and surplusCount goes down, so one
                                                // failure does not keep the run open. No message is
                                                // shown for it.
                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    isInDownloadList.get(position).cancel();
                                                    photoProgress.setVisibility(View.GONE);
                                                    cancel_download.setVisibility(View.GONE);
                                                    dvr_edit_photo_select.setVisibility(View.GONE);
                                                    dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                                                    stateMap.remove(position);
                                                    selectMap.remove(position);
                                                    surplusCount--;
                                                    if (surplusCount == 0) {
                                                        dvr_edit_photo_selectall.setVisibility(View.GONE);
                                                        dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                                        dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                                        dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                                        dvr_edit_photo_canceldowload.setVisibility(View.GONE);
                                                        dvr_edit_photo_canceldowload_tip.setVisibility(View.GONE);
                                                        dvr_edit_photo_download.setVisibility(View.VISIBLE);
                                                        dvr_edit_photo_download_tip.setVisibility(View.VISIBLE);
                                                        isDownload = false;
                                                        PreferenceUtil.commitBoolean("isDownload", false);
                                                    }
                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {
                                                    // The text changes only when position is at or past
                                                    // the first visible row. For current 512 and total
                                                    // 2048, it becomes (int)(0.25 * 100) = 25%.
                                                    int first = photoListView.getFirstVisiblePosition();

                                                    if (position - first >= 0) {
                                                        // 获取进度
                                                        photoProgress.setText((int) ((current / (double) total) * 100) + "%");
                                                    }
                                                    super.onLoading(total, current, isUploading);
                                                }
                                            });
                                    // 存储下载队列
                                    isInDownloadList.put(position, handler);
                                    // Set only after the handler is stored, because the listener
                                    // looks the handler up by position to cancel it.
                                    cancel_download.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isInDownloadList.get(position).cancel();
                                            photoProgress.setVisibility(View.GONE);
                                            cancel_download.setVisibility(View.GONE);
                                            dvr_edit_photo_select.setVisibility(View.GONE);
                                            dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                                            stateMap.remove(position);
                                            selectMap.remove(position);
                                            surplusCount--;
                                            if (surplusCount == 0) {
                                                dvr_edit_photo_selectall.setVisibility(View.GONE);
                                                dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                                dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                                dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                                dvr_edit_photo_canceldowload.setVisibility(View.GONE);
                                                dvr_edit_photo_canceldowload_tip.setVisibility(View.GONE);
                                                dvr_edit_photo_download.setVisibility(View.VISIBLE);
                                                dvr_edit_photo_download_tip.setVisibility(View.VISIBLE);
                                                isDownload = false;
                                                PreferenceUtil.commitBoolean("isDownload", false);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        cancel_download.setVisibility(View.GONE);
                        photoProgress.setText("0%");
                        photoProgress.setVisibility(View.GONE);
                        dvr_edit_photo_select.setVisibility(View.GONE);
                        dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                    }
                } else {
                    cancel_download.setVisibility(View.GONE);
                    photoProgress.setText("0%");
                    photoProgress.setVisibility(View.GONE);
                    dvr_edit_photo_select.setVisibility(View.GONE);
                    dvr_edit_photo_unselect.setVisibility(View.VISIBLE);
                }


            }
        };
        // After this, the rows change by editing VLCApplication.dvrPhotoList and then calling
        // notifyDataSetChanged.
        photoListView.setAdapter(adapter);

        // The "isClickPhoto" preference marks that the list has already been fetched. While it is
        // "on", the shared list is not reloaded and loadData builds photoList from it; a failed
        // fetch sets it back to "off".
        String isClickPhoto = PreferenceUtil.getString("isClickPhoto", "off");
        // The shared list is cleared before fetching so new entries are not added to old ones. The
        // flag is written as on at once, before any response arrives.
        if (isClickPhoto.equals("off")) {
            // Must come before getPhotoData, because both of its response paths dismiss
            // kProgressHUD.
            showProgress(getResources().getString(R.string.nowGetData));

            VLCApplication.dvrPhotoList.clear();
            getPhotoData();
            PreferenceUtil.commitString("isClickPhoto", "on");
        }
    }


    @Override
    public void onDestroy() {
        // Downloads are cancelled and both maps cleared only while a run is active; otherwise the
        // maps are left as they are.
        super.onDestroy();

        // 如果正在下载可取消集合下载队列，每次退出都停止下载
        if (isDownload) {
            for (Map.Entry<Integer, HttpHandler> entry : isInDownloadList.entrySet()) {
                entry.getValue().cancel();
            }

            stateMap.clear();

            selectMap.clear();

            isDownload = false;
            PreferenceUtil.commitBoolean("isDownload", false);
        }
    }

    // 本地保存路径，须位于DVRphoto目录内
    private File localPhotoFile(String name) {
        // The folder path is BitmapUtils.getSDPath plus DVRphoto; this method does not create the
        // folder.
        File dir = new File(BitmapUtils.getSDPath() + "/DVRphoto/");
        File file = new File(dir, name);
        try {
            // The trailing separator makes the prefix test match whole folder names, so a sibling
            // folder such as DVRphoto2 does not pass. A name like ../x resolves outside the folder
            // and gives null, and so does an IOException while resolving either path.
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    // 对话框
    private void showTipDialog(String lable) {
        // A new dialog is made on each call and kept in the dialog field. Tapping outside does not
        // close it, so the user has to pick a button.
        dialog = new NormalDialog(getContext());
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)//
                .cornerRadius(5)//
                .content(lable)//
                .contentGravity(Gravity.CENTER)//
                .btnTextSize(15.5f, 15.5f)//
                .widthScale(0.85f)//
                .btnText(mStringBts)//
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }

    // 进度条
    private void showProgress(String lable) {
        // A new HUD is made on each call and replaces any earlier one in kProgressHUD. It is
        // cancellable, so the user can close it before the request answers; the later dismiss call
        // still targets this instance.
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(lable);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {

        // 点击选择所有
        dvr_edit_photo_selectnone.setOnClickListener(new View.OnClickListener() {
            // Selects every position from 0 to size minus one in both maps, redraws, and swaps to
            // the dvr_edit_photo_selectall button. With three photos, selectMap becomes {0=0, 1=1,
            // 2=2}.
            @Override
            public void onClick(View view) {

                if (isDownload) {
                    Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {

                    for (int i = 0; i < VLCApplication.dvrPhotoList.size(); i++) {
                        selectMap.put(i, i);
                        stateMap.put(i, true);
                    }

                    // Rebinding the visible rows makes convert read the new true entries and draw
                    // them ticked.
                    adapter.notifyDataSetChanged();
                    dvr_edit_photo_selectall.setVisibility(View.VISIBLE);
                    dvr_edit_photo_selectall_tip.setVisibility(View.VISIBLE);
                    dvr_edit_photo_selectnone.setVisibility(View.GONE);
                    dvr_edit_photo_selectnone_tip.setVisibility(View.GONE);
                }
            }
        });

        // 点击取消选择
        dvr_edit_photo_selectall.setOnClickListener(new View.OnClickListener() {
            // Clearing both maps leaves every row with no stateMap entry, so each one binds as
            // unselected; the dvr_edit_photo_selectnone button is then shown again.
            @Override
            public void onClick(View view) {

                if (isDownload) {
                    Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {

                    selectMap.clear();

                    stateMap.clear();
                    adapter.notifyDataSetChanged();
                    dvr_edit_photo_selectall.setVisibility(View.GONE);
                    dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                    dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                    dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                }
            }
        });

        // 点击删除
        dvr_edit_photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDownload) {
                    Toast.makeText(getActivity(), R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                } else {

                    // The confirm listener is attached right after showTipDialog, which makes a
                    // new dialog each time.
                    if (!selectMap.isEmpty()) {
                        showTipDialog(getString(R.string.isDeleteSelecte));
                        dialog.setOnBtnClickL(
                                new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();

                                        deleteNameList.clear();
                                        // Set to the number of names before the first request, and
                                        // deletFiles reads it as the index of the next name. For
                                        // three selected rows it starts at 3, so the first request
                                        // is for index 2.
                                        surplusCount = selectMap.size();

                                        showProgress(getString(R.string.deleteNow));

                                        for (Map.Entry<Integer, Integer> entry : selectMap.entrySet()) {

                                            // Key and value are equal, so either gives the row
                                            // position used to index photoList.
                                            int selectId = entry.getValue();

                                            String name = photoList.get(selectId);

                                            deleteNameList.add(name);
                                        }
                                        // 从最后一个开始逐个删除
                                        deletFiles(deleteNameList.get(surplusCount - 1));

                                    }
                                },
                                new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    } else {

                        Toast.makeText(getActivity(), R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // 点击下载
        dvr_edit_photo_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty selection only shows a toast. Otherwise the old handlers are forgotten
                // and the download buttons swap. surplusCount is set to the selected count before
                // isDownload becomes true, because the rows started by the refresh count down from
                // it.
                if (!selectMap.isEmpty()) {
                    isInDownloadList.clear();
                    dvr_edit_photo_canceldowload.setVisibility(View.VISIBLE);
                    dvr_edit_photo_canceldowload_tip.setVisibility(View.VISIBLE);
                    dvr_edit_photo_download.setVisibility(View.GONE);
                    dvr_edit_photo_download_tip.setVisibility(View.GONE);
                    surplusCount = selectMap.size();
                    isDownload = true;
                    PreferenceUtil.commitBoolean("isDownload", true);
                    // Refreshing rebinds the shown rows, and binding is what starts each download;
                    // the rows off the screen are bound here, so every selected row starts now.
                    adapter.notifyDataSetChanged();
                    adapter.bindRows(selectMap.keySet(), photoListView);
                } else {
                    Toast.makeText(getActivity(), R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //取消下载
        dvr_edit_photo_canceldowload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming cancels each stored handler, clears the selection and restores the
                // idle toolbar. The refresh then binds every row with no stateMap entry, which
                // hides progress and resets it to 0%.
                showTipDialog(getString(R.string.cancelAllButton));
                dialog.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();

                                for (Map.Entry<Integer, HttpHandler> entry : isInDownloadList.entrySet()) {

                                    entry.getValue().cancel();
                                }
                                stateMap.clear();
                                selectMap.clear();
                                dvr_edit_photo_canceldowload.setVisibility(View.GONE);
                                dvr_edit_photo_canceldowload_tip.setVisibility(View.GONE);
                                dvr_edit_photo_download.setVisibility(View.VISIBLE);
                                dvr_edit_photo_download_tip.setVisibility(View.VISIBLE);
                                dvr_edit_photo_selectall.setVisibility(View.GONE);
                                dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                                dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                isDownload = false;
                                PreferenceUtil.commitBoolean("isDownload", false);
                                adapter.notifyDataSetChanged();

                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    // 删除选中的文件，完成后继续删除下一个
    private void deletFiles(String selectName) {
        // Deletes are sent one at a time. Each response, success or error, counts one name down
        // and sends the next, so a failed delete does not stop the rest. After the last one, the
        // list is fetched again from the device; when the last one fails, the connection failure
        // is shown instead of the success toast.
        delete_url = "http://192.168.1.254/CARDV/PHOTO/" + selectName + "?del=1";
        final StringRequest deleteRequest = new StringRequest(Request.Method.GET, delete_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The count goes down before the next index is chosen. With 3 names, indexes 2, 1
                // and 0 are sent, and the third response brings the count to 0.
                surplusCount--;
                if (surplusCount == 0) {
                    // 刷新列表数据
                    VLCApplication.dvrPhotoList.clear();
                    photoList.clear();
                    selectMap.clear();

                    stateMap.clear();

                    getPhotoData();

                    dvr_edit_photo_selectall.setVisibility(View.GONE);
                    dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                    dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                    dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);

                    Toast.makeText(getActivity(), R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the next name; the chain goes on until the count reaches zero.
                    deletFiles(deleteNameList.get(surplusCount - 1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                surplusCount--;

                if (surplusCount == 0) {
                    // 刷新列表数据
                    VLCApplication.dvrPhotoList.clear();
                    photoList.clear();
                    selectMap.clear();

                    stateMap.clear();

                    getPhotoData();

                    dvr_edit_photo_selectall.setVisibility(View.GONE);
                    dvr_edit_photo_selectall_tip.setVisibility(View.GONE);
                    dvr_edit_photo_selectnone.setVisibility(View.VISIBLE);
                    dvr_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);

                    Toast.makeText(getActivity(), R.string.connect_fail, Toast.LENGTH_SHORT).show();

                } else {
                    deletFiles(deleteNameList.get(surplusCount - 1));
                }

            }
        });

        // Queued on the application's shared Volley queue and returns at once; the chain continues
        // only from the two listeners above.
        VLCApplication.queue.add(deleteRequest);

    }

    //获取图片数据
    private void getPhotoData() {
        String url = "http://192.168.1.254/?custom=1&cmd=3015";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The listing arrives as XML and is converted to JSON so Gson can map it. It is
                // parsed only when JPG or jpg appears anywhere in it; otherwise both lists stay as
                // the callers left them, and the HUD is still dismissed.
                String jsonStr = XmlToJson.convertXml2Json(s).toString();

                if (jsonStr.contains("JPG") || jsonStr.contains("jpg")) {
                    // 多个文件时File为数组
                    if (jsonStr.contains("[{\"File\"")) {
                        // Records which bean class the shared list now holds; convert and loadData
                        // cast by this flag.
                        VLCApplication.noOneFile = true;

                        VideoListInfo listInfo = new Gson().fromJson(jsonStr, VideoListInfo.class);

                        VideoListInfo.LISTBean listBean = listInfo.getLIST();
                        List<VideoListInfo.LISTBean.ALLFileBean> fileList = listBean.getALLFile();
                        for (int i = 0; i < fileList.size(); i++) {
                            VideoListInfo.LISTBean.ALLFileBean fileBeanAll = fileList.get(i);
                            VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = fileBeanAll.getFile();

                            String photoName = fileBean.getNAME();
                            // Entries whose name contains neither JPG nor jpg are skipped, so only
                            // those files reach the list.
                            boolean isJPG = photoName.contains("JPG") || photoName.contains("jpg");
                            if (isJPG) {
                                VLCApplication.dvrPhotoList.add(fileBean);
                            }
                        }

                        // Reversed after filtering, so rows appear in the opposite order to the
                        // listing. photoList is filled afterwards, so its indexes follow the
                        // reversed order.
                        Collections.reverse(VLCApplication.dvrPhotoList);

                        for (int j = 0; j < VLCApplication.dvrPhotoList.size(); j++) {
                            String name = ((VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(j)).getNAME();
                            photoList.add(name);
                        }

                    } else {
                        // A single entry is parsed into OneVideoListInfo; with at most one item
                        // there is nothing to reverse.
                        VLCApplication.noOneFile = false;
                        Gson gson = new Gson();
                        OneVideoListInfo listInfo = gson.fromJson(jsonStr, OneVideoListInfo.class);

                        OneVideoListInfo.LISTBean listBean = listInfo.getLIST();
                        OneVideoListInfo.LISTBean.ALLFileBean allFileBean = listBean.getALLFile();
                        OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = allFileBean.getFile();

                        String photoName = fileBean.getNAME();

                        boolean isJPG = photoName.contains("JPG") || photoName.contains("jpg");
                        if (isJPG) {
                            VLCApplication.dvrPhotoList.add(fileBean);
                        }

                        for (int j = 0; j < VLCApplication.dvrPhotoList.size(); j++) {
                            String name = ((OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(j)).getNAME();
                            photoList.add(name);
                        }

                    }


                }
                // kProgressHUD must already exist here; both callers open it with showProgress
                // first.
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Setting the flag back to off makes the next init fetch again.
                PreferenceUtil.commitString("isClickPhoto", "off");
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    @Override
    protected int setViewId() {
        // Layout inflated for this fragment; it has to contain every id looked up in findView.
        return R.layout.dvr_edit_photo_list;
    }

    @Override
    protected void loadData() {
        // Builds photoList from the shared list as it stands, casting by the same noOneFile flag.
        // It appends without clearing photoList first.
        if (VLCApplication.noOneFile) {
            for (int j = 0; j < VLCApplication.dvrPhotoList.size(); j++) {
                String name = ((VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(j)).getNAME();
                photoList.add(name);
            }
        } else {
            for (int j = 0; j < VLCApplication.dvrPhotoList.size(); j++) {
                String name = ((OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(j)).getNAME();
                photoList.add(name);
            }
        }
    }

}
