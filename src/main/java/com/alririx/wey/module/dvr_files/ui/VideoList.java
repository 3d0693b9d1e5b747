/*
 * Shows the recorder's video files as a list below a fixed header row and lets the user pick one
 * to play over the network. loadData fetches an XML file listing over HTTP on the Volley queue,
 * converts it to JSON and fills the shared VLCApplication.dvrVideoList. It also sets
 * VLCApplication.noOneFile to record which bean type the list holds. The adapter built in init and
 * the click handler in initEvents both read that flag to cast each entry, so the list and the flag
 * must be updated together. The spinner shown in init is dismissed when the request succeeds or
 * fails.
 */
package com.alririx.wey.module.dvr_files.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseFragment;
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

/**
 * 描述 视频列表
 */
public class VideoList extends BaseFragment {
    private String thumbnail_url;
    /**
     * Confirm and cancel labels, in that order, for every tip dialog; they pair with the two
     * listeners passed to setOnBtnClickL.
     */
    private String[] mStringBts;
    private NormalDialog dialog;
    private KProgressHUD kProgressHUD;
    private ListView videoListView;
    private CommonAdapter adapter;
    private String name;
    private LinearLayout dvrVideoHeader;
    /**
     * fileBean, oneFileBean and name hold the last clicked item; the confirm listener reads name
     * later, when the button is pressed.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean;
    /**
     * fileBean_List, oneFileBean_List, videoName, size and thumbnail_url are overwritten by
     * convert for each row drawn, so they only ever hold the last row's values.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;
    private String videoName;
    private int size;

    @Override
    protected void findView(View view) {
        videoListView = view.findViewById(R.id.video_list);
    }

    @Override
    protected int setViewId() {
        return R.layout.video_list_layout;
    }

    @Override
    protected void init() {
        // Selects the Ijk backend for GSYVideoPlayer before any playback is started from this
        // list.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        showProgress(getResources().getString(R.string.nowGetData));
        // The list is static and shared, so entries from an earlier visit are dropped before
        // loadData refills it.
        VLCApplication.dvrVideoList.clear();
        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);
        dvrVideoHeader = (LinearLayout) View.inflate(getContext(), R.layout.dvr_video_list_header, null);
        // The header takes list position 0, which is why click positions are shifted by one in
        // initEvents.
        videoListView.addHeaderView(dvrVideoHeader);
        adapter = new CommonAdapter(getActivity(), VLCApplication.dvrVideoList, R.layout.video_item) {
            @Override
            public void convert(ViewHolder helper, final int position, final Object item) {
                // The cast must match the bean type that loadData stored, which noOneFile records.
                if (VLCApplication.noOneFile) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                    videoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                } else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                    videoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/" + videoName + "?custom=1&cmd=4001";
                helper.setImageByUrl(R.id.video_img, thumbnail_url, getActivity());
                helper.setText(R.id.video_name, videoName);
                // Integer division drops the bytes below one KB before the MB value is rounded to
                // two places: 1,500,000 bytes gives 1464 KB, then 1464 / 1024.0 = 1.4296875, shown
                // as "1.43MB".
                int sizeKb = size / 1024;
                helper.setText(R.id.video_size, (new BigDecimal((sizeKb / 1024.0)).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue() + "MB");
            }
        };
        videoListView.setAdapter(adapter);
    }

    private void showTipDialog(String lable) {
        dialog = new NormalDialog(getContext());
        dialog.title(getString(R.string.tip));
        // The dialog is shown here, and callers attach button listeners to the dialog field
        // afterwards.
        dialog.isTitleShow(true).cornerRadius(5).content(lable)
                .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f).btnText(mStringBts)
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showProgress(String lable) {
        kProgressHUD = KProgressHUD.create(this.getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(lable);
        // Cancellable, so the user can dismiss the spinner with back while the request is still
        // running.
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(getContext(), LockVideoList.class));
                } else {
                    // Removes the header offset to index dvrVideoList; the first video, at
                    // position 1, maps to index 0.
                    int index = position - 1;
                    if (VLCApplication.noOneFile) {
                        fileBean = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(index);
                        name = fileBean.getNAME();
                    } else {
                        oneFileBean = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(index);
                        name = oneFileBean.getNAME();
                    }
                    showTipDialog(getString(R.string.lookVideoOnLine));
                    // The first listener belongs to the confirm button and opens the player with
                    // the chosen name; the second only closes the dialog.
                    dialog.setOnBtnClickL(new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            intent.putExtra("file_name", name);
                            intent.putExtra("video_play", name);
                            intent.putExtra("phone", 0);
                            startActivity(intent);
                        }
                    }, new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the shared list whenever the fragment resumes, so they match its
        // current contents.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        String url = "http://192.168.1.254/?custom=1&cmd=3015";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The device answers in XML, which is converted to JSON so Gson can map it onto
                // the bean classes.
                String json = XmlToJson.convertXml2Json(response).toString();
                // Only a listing whose text contains one of these video markers is parsed;
                // otherwise the list stays empty and only the spinner and the adapter are updated.
                if ((json.contains("MOV")) || json.contains("mov") || json.contains("MP4") || json.contains("TS")) {
                    // An array of File objects means several entries, read with VideoListInfo;
                    // anything else is read as a single File object with OneVideoListInfo.
                    if (json.contains("[{\"File\"")) {
                        VLCApplication.noOneFile = true;
                        VideoListInfo videoListInfo = new Gson().fromJson(json, VideoListInfo.class);
                        List<VideoListInfo.LISTBean.ALLFileBean> videoList = videoListInfo.getLIST().getALLFile();
                        for (int i = 0; i < videoList.size(); i++) {
                            VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = videoList.get(i).getFile();
                            String name = fileBean.getNAME();
                            boolean isImage = name.contains("JPG") || name.contains("jpg");
                            if ((!fileBean.getFPATH().contains("RO")) && (!isImage)) {
                                VLCApplication.dvrVideoList.add(fileBean);
                            }
                        }
                        // Reverses the whole list after collecting, so the last entry in the
                        // response becomes the first row.
                        Collections.reverse(VLCApplication.dvrVideoList);
                    } else {
                        VLCApplication.noOneFile = false;
                        OneVideoListInfo onevideoListInfo = new Gson().fromJson(json, OneVideoListInfo.class);
                        OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = onevideoListInfo.getLIST().getALLFile().getFile();
                        String name = fileBean.getNAME();
                        boolean isImage = name.contains("JPG") || name.contains("jpg");
                        if ((!fileBean.getFPATH().contains("RO")) && (!isImage)) {
                            VLCApplication.dvrVideoList.add(fileBean);
                        }
                    }
                }
                // Both callbacks close the spinner and refresh the adapter, so the screen settles
                // whether the request succeeds or fails.
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both callbacks on the main thread, where the adapter and the dialogs may
        // be touched.
        VLCApplication.queue.add(request);
    }
}
