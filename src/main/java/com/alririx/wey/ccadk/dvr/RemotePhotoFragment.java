/*
 * Shows the remote photo list in a two-column grid and routes each tap according to the host
 * RemoteActivity's edit mode. The host hands in the list, which the fragment shares with
 * MenuAdapter; after changing the list, the host calls one of the refresh methods to redraw it. In
 * edit mode a tap flips the item's select flag and asks the host to recheck the selection. Outside
 * edit mode, a photo missing from the local photo folder prompts a download through the host, and
 * a photo already there opens the detail screen. A scroll listener tracks the last visible item
 * and raises the host's isLoadingMore flag when the end of the list is reached.
 */
package com.alririx.wey.ccadk.dvr;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.helper.MenuAdapter;
import com.alririx.wey.ccadk.helper.OnItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class RemotePhotoFragment extends Fragment {
    public static final int DEFAULT_SPANCOUNT = 3;
    private RelativeLayout layout_none;
    private SwipeMenuRecyclerView recyclerView;
    private GridLayoutManager mLayoutManager;
    private MenuAdapter mMenuAdapter;
    /**
     * Set by either constructor and never reassigned, so the tap, span and scroll code all read
     * the list the host filled.
     */
    private ArrayList<MediaFile> photoList = null;

    //需要加载更多
    private boolean mNeedLoadMore = false;
    private int lastVisibleItem = 0;

    /**
     * Casts getActivity() to RemoteActivity, so the fragment must be hosted by that activity;
     * position indexes photoList directly.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            CCLog.i("mOnItemClickListener position:" + position);
            MediaFile mediaFile = photoList.get(position);
            RemoteActivity activity = (RemoteActivity) getActivity();
            if (activity.isEdit) {
                mediaFile.select = !mediaFile.select;
                refreshView(position);
                activity.checkSelectedStatus();
            } else {
                // The local copy is looked up by file name in the photo folder, and only a photo
                // found there is opened.
                File file = new File(CCKitUnit.PHOTO_DIR, mediaFile.name);
                if (!file.exists()) {
                    if (!activity.isFinishing()) {
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), null, getString(R.string.download_photo_confirm),
                                getString(R.string.cancel), getString(R.string.ok));
                        // Only the right (OK) button acts, handing the item to the host's
                        // download. Cancel does nothing, and the tap ends either way.
                        alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                            @Override
                            public void rightClick(DialogInterface dialog) {
                                ((RemoteActivity) getActivity()).downloadFile(mediaFile);
                            }

                            @Override
                            public void leftClick(DialogInterface dialog) {
                            }
                        });
                        alertDialog.show();
                    }
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("isLocal", false);
                bundle.putInt("pos", position);
                bundle.putString("date", mediaFile.date);
                bundle.putString("time", mediaFile.time);
                bundle.putString("path", file.getAbsolutePath());
                // Started from the activity rather than the fragment, so the display result goes
                // to RemoteActivity's onActivityResult, not to this fragment's.
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, RemoteActivity.REQUEST_CODE_DISPLAY);
            }
        }
    };

    /**
     * The framework recreates fragments through this constructor; it gets an empty photoList of
     * its own.
     */
    public RemotePhotoFragment() {
        photoList = new ArrayList<MediaFile>();
    }

    /**
     * Keeps the caller's list reference, so later edits the host makes through that reference are
     * what the tap, span and refresh code see.
     */
    public RemotePhotoFragment(ArrayList<MediaFile> photoList) {
        this.photoList = photoList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_remote_photo, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layout_none = view.findViewById(R.id.layout_none);
        TextView textView = view.findViewById(R.id.txt_none);
        textView.setText(getString(R.string.none_photo));
        ImageView img_none = view.findViewById(R.id.img_none);
        img_none.setImageResource(R.mipmap.cc_ic_image_none);

        // Two columns, and the lookup below lets an item with flag 5 take both. With photos A, B
        // and C followed by such an item, the rows are A|B, then C alone, then the flagged item on
        // its own row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MediaFile mediaFile = photoList.get(position);
                // footer item spans the whole row
                if (mediaFile.flag == 5) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        mMenuAdapter = new MenuAdapter(this, photoList);
        mMenuAdapter.setOnItemClickListener(mOnItemClickListener);
        recyclerView.setAdapter(mMenuAdapter);
        recyclerView.addOnScrollListener(mOnScrollListener);
        // Reset every time the view is rebuilt.
        mNeedLoadMore = false;
        return view;
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            CCLog.i("===Photo onScrollStateChanged newState:" + newState);
            RemoteActivity activity = (RemoteActivity) getActivity();
            if (!activity.isLoadingMore) {
                CCLog.i("===Video onScrollStateChanged lastVisibleItem:" + lastVisibleItem + ", size:" + photoList.size());
                // Fires only when scrolling stops and either no item is visible
                // (findLastVisibleItemPosition gives -1) or the last item is visible; with 12
                // photos that means lastVisibleItem 11. While the host's flag stays true, the
                // whole check is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem == -1 || lastVisibleItem == photoList.size() - 1)) {
                    activity.isLoadingMore = true;
                    CCLog.i("Video onScrollStateChanged load more");
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Updated on every scroll step, so the idle check above sees the latest position.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            CCLog.i("===Photo onScrolled lastVisibleItem:" + lastVisibleItem + ", dx:" + dx + ", dy:" + dy);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CCLog.i("RemotePhotoFragment onActivityResult");
    }

    public void refreshView() {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    public void refreshViewWithSize() {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
        // layout_none is assigned only in onCreateView, so this needs the view to exist. The empty
        // placeholder shows only when the list has no items.
        if (photoList.size() == 0) {
            layout_none.setVisibility(View.VISIBLE);
        } else {
            layout_none.setVisibility(View.GONE);
        }
    }

    public void refreshView(int pos) {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * RecyclerView expects photoList to have already lost the item at pos; this animates just that
     * removal instead of redrawing everything.
     */
    public void refreshViewWithDelete(int pos) {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyItemRemoved(pos);
        }
    }

}
