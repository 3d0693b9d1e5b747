/*
 * Lists the photos stored on the dashcam inside a fragment. loadData fetches the device's file
 * list over HTTP, converts the XML reply to JSON and keeps only names containing JPG or jpg in the
 * shared VLCApplication.dvrPhotoList, which the CommonAdapter built in init displays. A preference
 * gate decides whether loadData fetches at all. onResume refreshes the adapter from the shared
 * list, and a tap hands the current names and the tapped position to Phone_PhotoPlay.
 */
package com.alririx.wey.module.dvr_files.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.common.utils.XmlToJson;
import com.alririx.wey.module.dvr_files.bean.OneVideoListInfo;
import com.alririx.wey.module.dvr_files.bean.VideoListInfo;
import com.alririx.wey.module.load_files.ui.Phone_PhotoPlay;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class PhotoList extends BaseFragment {
    private ListView photoListView;
    private KProgressHUD kProgressHUD;
    private CommonAdapter adapter;
    private String thumbnail_url;
    private String photoName;
    /**
     * Scratch values that convert overwrites for every row; between calls they only hold the last
     * bound row.
     */
    private int size;
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;
    /**
     * Names sent to Phone_PhotoPlay. loadData appends to this list without clearing it, and each
     * tap clears and rebuilds it, so only the tap-time contents are sent.
     */
    private List<String> photoList;

    @Override
    protected int setViewId() {
        return R.layout.photo_list_layout;
    }

    @Override
    protected void findView(View v) {
        photoListView = (ListView) v.findViewById(R.id.photo_list);
    }

    @Override
    protected void init() {
        photoList = new ArrayList<>();
        // The adapter wraps the static dvrPhotoList, so it keeps showing the rows from an earlier
        // fetch whenever loadData skips the request.
        adapter = new CommonAdapter(getActivity(), VLCApplication.dvrPhotoList, R.layout.photo_item) {

            @Override
            public void convert(ViewHolder helper, int position, Object item) {
                // The cast depends on noOneFile matching this list; LockVideoList writes the same
                // flag when it parses its own reply.
                if (VLCApplication.noOneFile) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(position);
                    photoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                } else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(position);
                    photoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }
                // Same thumbnail query form as LockVideoList, but under the PHOTO folder.
                thumbnail_url = "http://192.168.1.254/CARDV/PHOTO/" + photoName + "?custom=1&cmd=4001";
                helper.setImageByUrl(R.id.photo_img, thumbnail_url, getActivity());
                helper.setText(R.id.photo_name, photoName);
                // Integer division runs first. Example: 2,500,000 bytes gives 2500000/1024 = 2441,
                // and 2441/1024 ≈ 2.3838, which rounds HALF_UP to "2.38MB".
                helper.setText(R.id.photo_size, new BigDecimal((double) (size / 1024) / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
            }
        };
        photoListView.setAdapter(adapter);
    }

    private void showProgress(String label) {
        // Uses getContext, so the fragment must still be attached when this runs.
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(label);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(getActivity(), Phone_PhotoPlay.class);
                // The rows may have changed since loadData (DvrFilesEdit deletes), so the names
                // are taken from dvrPhotoList now.
                photoList.clear();
                for (Object bean : VLCApplication.dvrPhotoList) {
                    photoList.add(((VideoListInfo.LISTBean.ALLFileBean.FileBean) bean).getNAME());
                }
                // ArrayList is Serializable, so the whole name list travels as one extra.
                // photo_position indexes into it because it is built in row order.
                intent.putExtra("photo_list", (Serializable) photoList);
                intent.putExtra("photo_position", position);
                intent.putExtra("tag", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows each time the fragment returns, picking up changes made to the shared
        // dvrPhotoList while it was away.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // Fetches only while the preference is "off", and a missing key counts as "off". Once it
        // is set to "on" below, later calls reuse dvrPhotoList without a request, unless the
        // request failed.
        String isClickFlag = PreferenceUtil.getString("isClickPhoto", "off");
        if (isClickFlag.equals("off")) {
            showProgress(getResources().getString(R.string.nowGetData));
            // Cleared only inside the gate, so a skipped fetch leaves the previous rows in place.
            VLCApplication.dvrPhotoList.clear();
            StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=3015",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String json = XmlToJson.convertXml2Json(response).toString();
                            // Checks the whole JSON text for JPG or jpg. Without a match nothing
                            // is added, but the spinner is still dismissed below.
                            if (json.contains("JPG") || json.contains("jpg")) {
                                // several files come back as a JSON array, a single file as an object
                                if (json.contains("[{\"File\"")) {
                                    // Also read by LockVideoList's adapter and click handler,
                                    // because the flag is static.
                                    VLCApplication.noOneFile = true;
                                    Gson gson = new Gson();
                                    VideoListInfo mFileList = gson.fromJson(json, VideoListInfo.class);
                                    List<VideoListInfo.LISTBean.ALLFileBean> allFile = mFileList.getLIST().getALLFile();
                                    for (int i = 0; i < allFile.size(); i++) {
                                        VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = allFile.get(i).getFile();
                                        String fileName = fileBean.getNAME();
                                        boolean isPhoto = fileName.contains("JPG") || fileName.contains("jpg");
                                        // Any name containing JPG or jpg counts as a photo. Unlike
                                        // the locked video list, FPATH is not checked.
                                        if (isPhoto) {
                                            VLCApplication.dvrPhotoList.add(fileBean);
                                        }
                                    }
                                    Collections.reverse(VLCApplication.dvrPhotoList);  //对获取的缩略图列表数据取反
                                    // Names are copied after the reverse, so photoList has the
                                    // same order as the rows.
                                    for (int i = 0; i < VLCApplication.dvrPhotoList.size(); i++) {
                                        String name = ((VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(i)).getNAME();
                                        photoList.add(name);
                                    }
                                } else {
                                    VLCApplication.noOneFile = false;
                                    Gson gson = new Gson();
                                    OneVideoListInfo mFileList = gson.fromJson(json, OneVideoListInfo.class);
                                    // Single-file reply: ALLFile is one object, so at most one
                                    // photo is added and the list is not reversed.
                                    OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = mFileList.getLIST().getALLFile().getFile();
                                    String fileName = fileBean.getNAME();
                                    boolean isPhoto = fileName.contains("JPG") || fileName.contains("jpg");
                                    if (isPhoto) {
                                        VLCApplication.dvrPhotoList.add(fileBean);
                                    }
                                    for (int i = 0; i < VLCApplication.dvrPhotoList.size(); i++) {
                                        String name = ((OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(i)).getNAME();
                                        photoList.add(name);
                                    }
                                }
                            }
                            // Runs on every successful reply, including one that adds no rows.
                            kProgressHUD.dismiss();
                            adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Resetting to off makes the next loadData call try the request again.
                    PreferenceUtil.commitString("isClickPhoto", "off");
                    kProgressHUD.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                }
            });
            VLCApplication.queue.add(request);
            // Set right after queuing rather than in the callbacks, so it is "on" while the request
            // is still running; a failed request sets it back to "off".
            PreferenceUtil.commitString("isClickPhoto", "on");
        }
    }
}
