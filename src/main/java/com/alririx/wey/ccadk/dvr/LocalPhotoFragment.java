/*
 * Shows local photos in a grid grouped under header entries (flag 5), with the MediaFile list
 * passed to the constructor feeding both the span lookup and the adapter. A tap either toggles the
 * entry's selection while the hosting LocalActivity is in edit mode, or opens ImageDetailActivity.
 * When that screen returns RESULT_OK with a deleted path, the matching entry is removed, along
 * with a header that has no photos left. The refresh methods keep the adapter and the empty-state
 * layout in step with the list.
 */
package com.alririx.wey.ccadk.dvr;

import android.app.Activity;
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
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

/**
 * 本地相册图片Fragment
 */
public class LocalPhotoFragment extends Fragment {

    private final int REQUEST_CODE_DISPLAY = 0;
    private final int DEFAULT_SPANCOUNT = 3;
    private SwipeMenuRecyclerView recyclerView;
    private LocalFileAdapter mAdapter;
    /**
     * Stays null when the no-arg constructor is used, yet the span lookup, the click listener and
     * both refresh methods index into it.
     */
    private ArrayList<MediaFile> photoList = null;
    private RelativeLayout layout_none;

    public LocalPhotoFragment() {

    }

    public LocalPhotoFragment(ArrayList<MediaFile> photoList) {
        // Keeps the caller's list reference, which is also handed to the adapter in onCreateView;
        // onActivityResult removes entries from it in place.
        this.photoList = photoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cc_fragment_local, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // 内容固定有助于RecyclerView优化性能
        recyclerView.setHasFixedSize(true);
        layout_none = view.findViewById(R.id.layout_none);
        TextView tv_none = view.findViewById(R.id.txt_none);
        tv_none.setText(getString(R.string.none_photo));
        ImageView iv_none = view.findViewById(R.id.img_none);
        iv_none.setImageResource(R.mipmap.cc_ic_image_none);

        // The grid has two columns, and getSpanSize gives a header DEFAULT_SPANCOUNT - 1 = 3 - 1 =
        // 2 spans, so a header fills one row and the photos below it sit two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int flag = photoList.get(position).flag;
                if (flag == 5) {//5代表标签
                    return DEFAULT_SPANCOUNT - 1;//占满一行
                } else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new LocalFileAdapter(this, photoList);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CCLog.i("LocalPhotoFragment onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            String deleteItem = data.getStringExtra("deleteItem");
            // Scans for the first entry whose path equals the returned "deleteItem". The list
            // shrinks inside the loop, so every branch returns right after its removals.
            for (int i = 0; i < photoList.size(); i++) {
                String path = photoList.get(i).path;
                if (path != null && path.equals(deleteItem)) {
                    photoList.remove(i);
                    // Runs after the removal so that the adapter's count and the empty-state check
                    // already see the smaller list.
                    refreshViewWithDelete(i);
                    //删除了头元素后，若是头部标签，应一起删除
                    if ((i - 1) == photoList.size() - 1 && photoList.get(i - 1).flag == 5) {
                        photoList.remove(i - 1);
                        refreshViewWithDelete(i - 1);
                        return;
                    }
                    // Two adjacent headers mean the group between them is empty. Example: [H, A,
                    // H, B] with A deleted at i = 1 leaves [H, H, B], so index 0 is removed,
                    // giving [H, B].
                    if (photoList.get(i - 1).flag == 5 && photoList.get(i).flag == 5) {
                        photoList.remove(i - 1);
                        refreshViewWithDelete(i - 1);
                    }
                    return;
                }
            }
        }
    }

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            MediaFile item = photoList.get(position);
            LocalActivity myActivity = (LocalActivity) getActivity();
            // The host must be a LocalActivity. In edit mode the tap flips select, redraws only
            // that item, then lets the activity recount the selection.
            if (myActivity.isEdit) {//编辑
                item.select = !item.select;
                refreshView(position);
                myActivity.checkSelectedStatus();
            } else {//图片详情
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isLocal", true);
                // Only the position and the isLocal flag are sent; the path of a deleted photo
                // comes back in the result Intent.
                bundle.putInt("curPos", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_DISPLAY);
            }
        }
    };

    public void refreshView() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        if (photoList.size() == 0) {
            layout_none.setVisibility(View.VISIBLE);
        } else {
            layout_none.setVisibility(View.GONE);
        }
    }

    public void refreshView(int pos) {
        if (mAdapter != null) mAdapter.notifyItemChanged(pos);
    }

    /**
     * Call only after the entry has left photoList, since both notifyItemRemoved and the empty
     * check rely on the list's new size.
     */
    public void refreshViewWithDelete(int pos) {
        if (mAdapter != null) {
            mAdapter.notifyItemRemoved(pos);
        }
        if (photoList.size() == 0) {
            layout_none.setVisibility(View.VISIBLE);
        } else {
            layout_none.setVisibility(View.GONE);
        }
    }
}
