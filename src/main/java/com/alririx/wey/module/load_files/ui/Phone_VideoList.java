/*
 * Lists the video files in the phone's DVRvideo folder whose names contain MOV, MP4 or TS, each
 * with its name, a size text and a thumbnail fetched over HTTP. init() picks the IJK player
 * backend and creates the folder if missing. onResume() clears the list, rescans the folder and
 * rebuilds the adapter. A tap starts PlayerActivity with the file name and a "phone" flag of 1,
 * and a long press offers the file through the system share chooser.
 */
package com.alririx.wey.module.load_files.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseFragment;
import com.alririx.wey.common.adapter.CommonAdapter;
import com.alririx.wey.common.adapter.ViewHolder;
import com.alririx.wey.common.utils.BitmapUtils;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Phone_VideoList extends BaseFragment {

    private ListView videoListView;

    /**
     * File names only, with no folder prefix; the adapter, the click handler and the share handler
     * each rebuild the path or pass the bare name.
     */
    private List<String> list;

    private CommonAdapter adapter;

    private String thumbnail_url;

    @Override
    protected void findView(View view) {
        videoListView = (ListView) view.findViewById(R.id.phone_video_list);
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_video_layout;
    }

    @Override
    protected void init() {
        // Sets the player manager through a static factory before any playback, so the backend
        // choice applies to players created afterwards.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        list = new ArrayList<>();
        // Ensures the scanned folder exists, so dir.list() in getFileName() finds a real
        // directory.
        File videoDir = new File(BitmapUtils.getSDPath() + "/DVRvideo");
        if (!videoDir.exists())
            videoDir.mkdirs();
    }

    private void setAdapter() {
        adapter = new CommonAdapter(getActivity(), list, R.layout.phone_video_item) {
            @Override
            public void convert(ViewHolder holder, int position, Object item) {
                // Same scheme as the photo list: 5,242,880 bytes is below 1073741824, so it is
                // divided by 1048576 to give 5.0, shown as "5.00MB".
                DecimalFormat sizeFormat = new DecimalFormat("#.00");
                holder.setText(R.id.phone_video_name, list.get(position));
                String path = BitmapUtils.getSDPath() + "/DVRvideo/" + list.get(position);
                File file = new File(path);
                String sizeText = "";
                if (file.exists() && file.isFile()) {
                    long length = file.length();
                    if (length < 1024) {
                        sizeText = sizeFormat.format((double) length) + "BT";
                    } else if (length < 1048576) {
                        sizeText = sizeFormat.format((double) length / 1024) + "KB";
                    } else if (length < 1073741824) {
                        sizeText = sizeFormat.format((double) length / 1048576) + "MB";
                    } else {
                        sizeText = sizeFormat.format((double) length / 1073741824) + "GB";
                    }
                } else if (file.exists() && file.isDirectory()) {
                    // A matching directory gets an empty size. A name that no longer exists on
                    // disk falls through to "0BT" below.
                    sizeText = "";
                } else {
                    sizeText = "0BT";
                }
                holder.setText(R.id.phone_video_size, sizeText);
                // The thumbnail URL is built from the file name alone, so it depends on the remote
                // side holding a file with the same name.
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/" + list.get(position) + "?custom=1&cmd=4001";
                holder.setImageByUrl(R.id.phone_video_img, thumbnail_url, getActivity());
            }
        };
        videoListView.setAdapter(adapter);
    }

    private void getFileName() {
        String path = BitmapUtils.getSDPath() + "/DVRvideo";
        File dir = new File(path);
        String[] names = dir.list();
        // list() yields null when the folder cannot be read
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            // The check is a case-sensitive substring test, so a name like "STATS.txt" passes
            // because it contains "TS", while "clip.mp4" does not.
            if (names[i].contains("MOV") || names[i].contains("MP4") || names[i].contains("TS")) {
                list.add(names[i]);
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initEvents() {
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                Intent playIntent = new Intent(getActivity(), PlayerActivity.class);
                // Only the bare file name is sent, with "phone" set to 1; any path is built by the
                // receiving activity.
                playIntent.putExtra("phone", 1);
                playIntent.putExtra("video_play", list.get(position));
                startActivity(playIntent);
            }
        });

        videoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(BitmapUtils.getSDPath() + "/DVRvideo/" + list.get(i))));
                Intent chooser = Intent.createChooser(shareIntent, "分享到");
                getActivity().startActivity(chooser);
                // Consuming the long press keeps the short-click handler from also launching
                // playback.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // getFileName() only appends, so the clear must come first or each resume would duplicate
        // every entry. The adapter is then rebuilt over the refilled list.
        list.clear();
        getFileName();
        setAdapter();
    }
}
