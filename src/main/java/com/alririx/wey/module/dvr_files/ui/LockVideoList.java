/*
 * Shows the dashcam's locked videos in a list. init clears the shared
 * VLCApplication.lockVideoList, binds a CommonAdapter to it and shows a spinner, and loadData
 * fills that list from one HTTP GET whose XML reply is turned into JSON and parsed with Gson. The
 * static VLCApplication.noOneFile flag, set while parsing, tells the adapter and the click handler
 * which of two bean types the list holds, so it must match the list's contents. Tapping a row
 * opens a two-button confirmation dialog, which then starts PlayerActivity on the chosen file
 * name.
 */
package com.alririx.wey.module.dvr_files.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.adapter.CommonAdapter;
import com.alririx.wey.common.adapter.ViewHolder;
import com.alririx.wey.common.utils.XmlToJson;
import com.alririx.wey.module.dvr_files.bean.OneVideoListInfo;
import com.alririx.wey.module.dvr_files.bean.VideoListInfo;
import com.alririx.wey.module.load_files.ui.PlayerActivity;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class LockVideoList extends BaseActivity {
    private ListView videoListView;
    private KProgressHUD kProgressHUD;
    private NormalDialog dialog;
    /**
     * Button labels for the tip dialog, filled in init; showTipDialog passes them to the dialog,
     * so init must run before any row can be tapped.
     */
    private String[] mStringBts;
    /**
     * File name of the most recently tapped row, set in onItemClick and read later by the confirm
     * button's callback.
     */
    private String name;
    private CommonAdapter adapter;
    /**
     * Scratch values that convert overwrites for every row it binds; between calls they only hold
     * the last bound row.
     */
    private String thumbnail_url;
    private String videoName;
    private int size;
    /**
     * Only the pair matching noOneFile is assigned on each call; the other keeps whatever it last
     * held.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean;
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;

    @Override
    protected int setViewId() {
        return R.layout.lock_video_list;
    }

    @Override
    protected void findView() {
        videoListView = findViewById(R.id.lock_video_list);
    }

    @Override
    protected void init() {
        // Selects the Ijk engine in the GSY player factory before this screen can open
        // PlayerActivity.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        showProgress(getResources().getString(R.string.nowGetData));
        // loadData only appends, so clearing here keeps rows from an earlier visit out of this
        // fetch.
        VLCApplication.lockVideoList.clear();
        mStringBts = new String[]{getString(R.string.queding), getString(R.string.quxiao)};
        // The adapter wraps the same static list object that loadData appends to, so new rows
        // appear once notifyDataSetChanged is called.
        adapter = new CommonAdapter(LockVideoList.this, VLCApplication.lockVideoList, R.layout.lock_video_item) {
            @Override
            public void convert(ViewHolder helper, int position, Object item) {
                // The cast depends on noOneFile describing this list; PhotoList writes the same
                // flag when it parses its own reply.
                if (VLCApplication.noOneFile) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    videoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                } else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    videoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }
                // The thumbnail is requested from the device by file name under the RO movie
                // folder, with the same query form PhotoList uses for photos.
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/RO/" + videoName + "?custom=1&cmd=4001";
                helper.setImageByUrl(R.id.lock_video_img, thumbnail_url, LockVideoList.this);
                helper.setText(R.id.lock_video_name, videoName);
                // Integer division runs first, then the double division. Example: 5,000,000 bytes
                // gives 5000000/1024 = 4882, and 4882/1024 ≈ 4.7676, which rounds HALF_UP to 4.77
                // and displays as "4.77MB".
                helper.setText(R.id.lock_video_size, new BigDecimal((double) (size / 1024) / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
            }
        };
        videoListView.setAdapter(adapter);
    }

    /**
     * Creates a new cancellable, dimmed spinner on each call and keeps it in kProgressHUD, which
     * both loadData callbacks dismiss.
     */
    private void showProgress(String label) {
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(label);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Builds a new NormalDialog on each call and stores it in dialog so the caller can attach
     * button listeners after it is shown. Touching outside does not close it.
     */
    private void showTipDialog(String lable) {
        dialog = new NormalDialog(LockVideoList.this);
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)
                .cornerRadius(5)
                .content(lable)
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(mStringBts)
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initEvents() {
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Uses the same noOneFile branch as convert, because the list holds beans of only
                // one of the two types.
                if (VLCApplication.noOneFile) {
                    fileBean = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    name = fileBean.getNAME();
                } else {
                    oneFileBean = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    name = oneFileBean.getNAME();
                }
                showTipDialog(getString(R.string.lookVideoOnLine));
                // The first listener goes with the first label in mStringBts and the second with
                // the other. Both dismiss the dialog first.
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(LockVideoList.this, PlayerActivity.class);
                        // The same name is sent under both file_name and video_play, with isLock
                        // set to 1 for this screen.
                        intent.putExtra("file_name", name);
                        intent.putExtra("video_play", name);
                        intent.putExtra("phone", 0);
                        intent.putExtra("isLock", 1);
                        startActivity(intent);
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        // Queued on the shared VLCApplication.queue. Both callbacks use kProgressHUD and adapter,
        // so init must have created them before a reply arrives.
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=3015",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The device answers in XML; converting it to JSON first lets Gson map it
                        // onto the bean classes.
                        String json = XmlToJson.convertXml2Json(response).toString();
                        // Checks the whole JSON text. If no video extension string appears
                        // anywhere, nothing is added, the list stays empty after init's clear, and
                        // the spinner is still dismissed below.
                        if (json.contains("MOV") || json.contains("mov") || json.contains("MP4") || json.contains("TS")) {
                            // several files come back as a JSON array, a single file as an object
                            if (json.contains("[{\"File\"")) {
                                // Set before rows are added, so convert casts them to the list
                                // bean type.
                                VLCApplication.noOneFile = true;
                                Gson gson = new Gson();
                                VideoListInfo mFileList = gson.fromJson(json, VideoListInfo.class);
                                List<VideoListInfo.LISTBean.ALLFileBean> allFile = mFileList.getLIST().getALLFile();
                                for (int i = 0; i < allFile.size(); i++) {
                                    VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = allFile.get(i).getFile();
                                    String fileName = fileBean.getNAME();
                                    boolean isPhoto = fileName.contains("JPG") || fileName.contains("jpg");
                                    // Keeps entries whose FPATH contains RO and whose name has
                                    // neither JPG nor jpg anywhere in it.
                                    if (fileBean.getFPATH().contains("RO") && !isPhoto) {
                                        VLCApplication.lockVideoList.add(fileBean);
                                    }
                                }
                                // Reversed after filtering, so the last kept file in the reply
                                // becomes the first row.
                                Collections.reverse(VLCApplication.lockVideoList);
                            } else {
                                VLCApplication.noOneFile = false;
                                Gson gson = new Gson();
                                OneVideoListInfo mFileList = gson.fromJson(json, OneVideoListInfo.class);
                                // Here ALLFile is a single object rather than a list, so at most
                                // one row is added and nothing needs reversing.
                                OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = mFileList.getLIST().getALLFile().getFile();
                                String fileName = fileBean.getNAME();
                                boolean isPhoto = fileName.contains("JPG") || fileName.contains("jpg");
                                if (fileBean.getFPATH().contains("RO") && !isPhoto) {
                                    VLCApplication.lockVideoList.add(fileBean);
                                }
                            }
                        }
                        // Reached on every successful reply, whether or not any rows were added,
                        // so the spinner does not stay up.
                        kProgressHUD.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays as init cleared it, so the screen shows no rows along
                // with the toast.
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();
                Toast.makeText(LockVideoList.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * This method and lockVideoEdit both take a View, the signature a layout's android:onClick
     * handler needs.
     */
    public void closeLockVideoList(View view) {
        finish();
    }

    public void lockVideoEdit(View view) {
        // Opens LockVideoEdit with no extras.
        Intent intent = new Intent(LockVideoList.this, LockVideoEdit.class);
        startActivity(intent);
    }
}
