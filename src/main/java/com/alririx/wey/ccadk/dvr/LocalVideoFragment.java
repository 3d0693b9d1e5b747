/*
 * Shows local videos in a two-column grid grouped under full-width header entries (flag 5), driven
 * by the MediaFile list passed to the constructor. While the hosting LocalActivity is in edit
 * mode, a tap toggles the entry's selection. Otherwise the tap picks a player backend from the
 * file extension and starts PlayerActivity for a result, passing the file's details. When the
 * player returns RemoteActivity.RESULT_CODE_VIDEO_DELETE, the entry at the returned position is
 * removed, together with any header left without videos. The refresh methods then update the
 * adapter and the empty-state layout.
 */
package com.alririx.wey.ccadk.dvr;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.helper.LocalFileAdapter;
import com.alririx.wey.ccadk.helper.OnItemClickListener;
import com.alririx.wey.module.load_files.ui.PlayerActivity;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 本地相册视频Fragment
 */
public class LocalVideoFragment extends Fragment {

    private final int REQUEST_CODE_PLAY = 0;
    private final int DEFAULT_SPANCOUNT = 2;
    private SwipeMenuRecyclerView recyclerView;
    private LocalFileAdapter mAdapter;
    private ArrayList<MediaFile> videoList = null;
    private RelativeLayout layout_none;

    public LocalVideoFragment() {

    }

    public LocalVideoFragment(ArrayList<MediaFile> videoList) {
        // Keeps the caller's list reference, which also goes to the adapter, so removals in
        // onActivityResult are made on that same list.
        this.videoList = videoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cc_fragment_local, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        // 内容固定有助于RecyclerView优化性能
        recyclerView.setHasFixedSize(true);
        layout_none = view.findViewById(R.id.layout_none);
        TextView tv_none = view.findViewById(R.id.txt_none);
        tv_none.setText(getString(R.string.none_video));
        ImageView iv_none = view.findViewById(R.id.img_none);
        iv_none.setImageResource(R.mipmap.cc_ic_video_none);

        // Headers span all DEFAULT_SPANCOUNT = 2 columns and every other entry takes one, which
        // gives two videos per row under each header.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), DEFAULT_SPANCOUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int flag = videoList.get(position).flag;
                if (flag == 5) {//5代表标签
                    return DEFAULT_SPANCOUNT;//占满一行
                } else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new LocalFileAdapter(this, videoList);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            LocalActivity myActivity = (LocalActivity) getActivity();

            // The host must be a LocalActivity. In edit mode the tap only flips select, redraws
            // that item and asks the activity to recount.
            if (myActivity.isEdit) {//编辑
                MediaFile item = videoList.get(position);
                item.select = !item.select;
                refreshView(position);
                myActivity.checkSelectedStatus();
            } else {//播放视频
                MediaFile mediaFile = videoList.get(position);

                // The name is lower-cased first, so "clip.MP4" and "clip.TS" both match "mp4" or
                // "ts" and use Exo2PlayerManager, while "clip.avi" falls back to
                // SystemPlayerManager. The choice is set statically on PlayerFactory before the
                // player starts.
                if (mediaFile.name.toLowerCase().endsWith("mp4") || mediaFile.name.toLowerCase().endsWith("TS".toLowerCase()))
                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                else
                    PlayerFactory.setPlayManager(SystemPlayerManager.class);

                CCLog.e("file resolution = " + mediaFile.resolution + "--file size = " + mediaFile.sizeFormat);
                Bundle bundle = new Bundle();
                bundle.putString("path", mediaFile.path);
                bundle.putString("name", mediaFile.name);
                bundle.putString("resolution", mediaFile.resolution);
                bundle.putString("size", mediaFile.sizeFormat);
                // Date and time are joined with two spaces into a single display string.
                bundle.putString("videoTime", mediaFile.date + "  " + mediaFile.time);
                bundle.putInt("mode", 1);
                // The position goes out as "pos" and comes back in the delete result, which is how
                // onActivityResult finds the entry to remove.
                bundle.putInt("pos", position);
                CCLog.i("Local Video path:" + mediaFile.path);
                CCLog.i("Local Video=====:" + mediaFile.toString());
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                String file_name = mediaFile.name;
                intent.putExtra("file_name", file_name);
                // Strips a fixed remote movie-folder prefix from the path; a local path without
                // that prefix passes through unchanged.
                String file_play = mediaFile.path.replace("http://192.168.1.254/CARDV/MOVIE/", "");
                intent.putExtra("video_play", file_play);
                intent.putExtra("phone", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_PLAY);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a delete result from this player request changes the list; the log after the block
        // runs for every result.
        if (requestCode == REQUEST_CODE_PLAY && resultCode == RemoteActivity.RESULT_CODE_VIDEO_DELETE) {
            CCLog.i("there is one video file have been deleted, now refresh view!");
            // The returned position defaults to 0 and is used as is, with no path match, so it
            // must still point at the same entry.
            int pos = data.getIntExtra("pos", 0);
            videoList.remove(pos);//删除后主动刷新视图
            refreshViewWithDelete(pos);
            //删除了头元素后，若是头部标签，应一起删除
            if (videoList.size() - 1 == pos - 1 && videoList.get(pos - 1).flag == 5) {
                videoList.remove(pos - 1);
                refreshViewWithDelete(pos - 1);
            } else if (videoList.get(pos - 1).flag == 5 && videoList.get(pos).flag == 5) {
                videoList.remove(pos - 1);
                refreshViewWithDelete(pos - 1);
            }
        }
        CCLog.i("LocalVideoFragment onActivityResult requestcode == " + requestCode + "--resultcode ==" + resultCode);
    }

    /**
     * 更新所有视图
     */
    public void refreshView() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        if (videoList.size() == 0) {
            layout_none.setVisibility(View.VISIBLE);
        } else {
            layout_none.setVisibility(View.GONE);
        }
    }

    /**
     * 更新指定位置item
     *
     * @param pos Item的位置
     */
    public void refreshView(int pos) {
        if (mAdapter != null) mAdapter.notifyItemChanged(pos);
    }

    /**
     * Call only after the entry has left videoList, so that the adapter's count and the
     * empty-state check both see the new size.
     */
    public void refreshViewWithDelete(int pos) {
        if (mAdapter != null) {
            mAdapter.notifyItemRemoved(pos);
        }
        if (videoList.size() == 0) {
            layout_none.setVisibility(View.VISIBLE);
        } else {
            layout_none.setVisibility(View.GONE);
        }
    }
}
