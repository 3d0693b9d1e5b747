/*
 * Lists remote videos and lets the user play, select, lock or unlock them through the host
 * RemoteActivity. The host supplies videoList, which the fragment shares with RemoteVideoAdapter,
 * and calls the refresh methods after changing it. A tap outside edit mode starts PlayerActivity
 * for a result, and onActivityResult later copies the lock state and paths the player returns back
 * into that item. Lock taps confirm in a dialog, send a file-control request, and update the item
 * only when the request succeeds. The flags hasSelectedItem and hasGoneToPlayback keep repeated
 * taps from opening a second player before the first has returned. A separate response listener
 * uses each reply's request code as a list index and turns the reply into a download prompt or a
 * playback.
 */
package com.alririx.wey.ccadk.dvr;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.wey.CCkit.callback.RequestResponseListener;
import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.custom.CustomProgressDialog;
import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.CCkit.util.XmlPullParseUtil;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.util.SendRequest;
import com.alririx.wey.module.files_manager.OnVideoItemClickListener;
import com.alririx.wey.module.files_manager.RemoteVideoAdapter;
import com.alririx.wey.module.load_files.ui.PlayerActivity;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class RemoteVideoFragment extends Fragment {
    private SwipeMenuRecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private RemoteVideoAdapter mVideoAdapter;
    private RelativeLayout layout_none;
    private ArrayList<MediaFile> videoList = null;
    private CustomProgressDialog progressDialog;
    /**
     * Last visible row, refreshed on each scroll step and read when scrolling stops.
     */
    private int lastVisibleItem = 0;
    /**
     * Set when PlayerActivity is started and cleared only in onActivityResult, so no second player
     * opens until the first returns.
     */
    private boolean hasGoneToPlayback = false;
    /**
     * Set by a tap and cleared by goToPlayback or by each exit of the response listener; taps
     * arriving while it is set are ignored.
     */
    private boolean hasSelectedItem = false;
    private OnVideoItemClickListener mOnItemClickListener = new OnVideoItemClickListener() {
        @Override
        public void onItemClick(int position) {
            CCLog.i("mOnItemClickListener onItemClick position:" + position);
            RemoteActivity activity = (RemoteActivity) getActivity();
            MediaFile mediaFile = videoList.get(position);
            // In edit mode a tap only flips the select flag and redraws that row, then the host
            // rechecks the selection.
            if (activity.isEdit) {
                mediaFile.select = !mediaFile.select;
                refreshView(position);
                activity.checkSelectedStatus();
            } else {
                // goToPlayback clears hasSelectedItem as its first step, so hasGoneToPlayback is
                // the flag that keeps blocking until the player returns.
                if (!hasSelectedItem) {
                    hasSelectedItem = true;
                    goToPlayback(mediaFile, position);
                }
            }
        }

        // In edit mode the lock icon acts like a row tap. Otherwise it asks to unlock a locked
        // item or to lock an unlocked one.
        @Override
        public void onLockClick(int position) {
            CCLog.i("mOnItemClickListener onLockClick position:" + position);
            RemoteActivity activity = (RemoteActivity) getActivity();
            MediaFile mediaFile = videoList.get(position);
            if (activity.isEdit) {
                mediaFile.select = !mediaFile.select;
                refreshView(position);
                activity.checkSelectedStatus();
            } else {
                if (!activity.isFinishing()) {
                    if (mediaFile.lock) { //解锁
                        CustomAlertDialog alertDialog = new CustomAlertDialog(activity, null, getString(R.string.unlock_confirm),
                                getString(R.string.cancel), getString(R.string.ok));
                        alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                            @Override
                            public void rightClick(DialogInterface dialog) {
                                // The unlock and lock paths send the same request: code 8011 with
                                // the item's fPath. The state the item takes on success is decided
                                // by which branch sent the request.
                                SendRequest.remoteFileControl(8011, mediaFile.fPath, 8011, new OnResponseListener<String>() {
                                    @Override
                                    public void onStart(int what) {

                                    }

                                    @Override
                                    public void onSucceed(int what, Response<String> response) {
                                        int responseCode = response.getHeaders().getResponseCode();
                                        String result = response.get();
                                        CCLog.i("onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis())
                                                + ", result:\n" + result);

                                        // The reply is parsed, but the item's new state is set
                                        // directly: lock false and attr "0" to match.
                                        XmlPullParseUtil.parse(result);
                                        mediaFile.lock = false;
                                        mediaFile.attr = "0";
                                        CCLog.i("onSucceed fPath:" + mediaFile.fPath);
                                        refreshView(position);
                                        if (!activity.isFinishing()) {
                                            Toast.makeText(activity, getString(R.string.unlock_suc), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // On failure the item is left unchanged, and a toast is shown
                                    // only if the activity is still running.
                                    @Override
                                    public void onFailed(int what, Response response) {
                                        if (!activity.isFinishing()) {
                                            Toast.makeText(activity, getString(R.string.unlock_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFinish(int what) {

                                    }
                                });
                            }

                            @Override
                            public void leftClick(DialogInterface dialog) {
                            }
                        });
                        alertDialog.show();
                    } else { //加锁
                        CustomAlertDialog alertDialog = new CustomAlertDialog(activity, null, getString(R.string.lock_confirm),
                                getString(R.string.cancel), getString(R.string.ok));
                        alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                            @Override
                            public void rightClick(DialogInterface dialog) {
                                SendRequest.remoteFileControl(8011, mediaFile.fPath, 8011, new OnResponseListener<String>() {
                                    @Override
                                    public void onStart(int what) {

                                    }

                                    @Override
                                    public void onSucceed(int what, Response<String> response) {
                                        int responseCode = response.getHeaders().getResponseCode();
                                        String result = response.get();
                                        CCLog.i("onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis())
                                                + ", result:\n" + result);

                                        XmlPullParseUtil.parse(result);
                                        // Mirror of the unlock reply: lock becomes true and attr
                                        // "1".
                                        mediaFile.lock = true;
                                        mediaFile.attr = "1";
                                        CCLog.i("onSucceed fPath:" + mediaFile.fPath);
                                        refreshView(position);
                                        if (!activity.isFinishing()) {
                                            Toast.makeText(activity, getString(R.string.lock_suc), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int what, Response response) {
                                        if (!activity.isFinishing()) {
                                            Toast.makeText(activity, getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFinish(int what) {

                                    }
                                });
                            }

                            @Override
                            public void leftClick(DialogInterface dialog) {
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            CCLog.i("===Video onScrollStateChanged newState:" + newState);
            RemoteActivity activity = (RemoteActivity) getActivity();
            if (!activity.isVideoLoadingMore) {
                CCLog.i("===Video onScrollStateChanged lastVisibleItem:" + lastVisibleItem + ", size:" + videoList.size());
                // Raises the host's isVideoLoadingMore flag once scrolling stops with either the
                // last row visible (lastVisibleItem 7 for 8 videos) or no row visible (-1). While
                // the flag stays true, the check is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem == -1 || lastVisibleItem == videoList.size() - 1)) {
                    activity.isVideoLoadingMore = true;
                    CCLog.i("Video onScrollStateChanged load more");
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            CCLog.i("===Video onScrolled lastVisibleItem:" + lastVisibleItem + ", dx:" + dx + ", dy:" + dy);
        }
    };

    /**
     * The framework uses this no-argument form to recreate the fragment; it starts with an empty
     * list of its own.
     */
    public RemoteVideoFragment() {
        videoList = new ArrayList<MediaFile>();
    }

    /**
     * Keeps the caller's list reference, so the host's later changes through that reference are
     * what the click, result and refresh code index into.
     */
    public RemoteVideoFragment(ArrayList<MediaFile> videoList) {
        this.videoList = videoList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains this instance across configuration changes, so videoList and the two playback
        // flags survive the activity being recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_remote, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layout_none = view.findViewById(R.id.layout_none);
        TextView textView = view.findViewById(R.id.txt_none);
        textView.setText(getString(R.string.none_video));
        ImageView img_none = view.findViewById(R.id.img_none);
        img_none.setImageResource(R.mipmap.cc_ic_video_none);

        // A single vertical column, whose findLastVisibleItemPosition feeds the scroll check.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        mVideoAdapter = new RemoteVideoAdapter(this, videoList);
        mVideoAdapter.setOnItemClickListener(mOnItemClickListener);
        recyclerView.setAdapter(mVideoAdapter);
        recyclerView.addOnScrollListener(mOnScrollListener);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CCLog.i("RemoteVideoFragment onActivityResult");
        // Cleared whatever the result code, so leaving the player by any route allows the next
        // playback.
        hasGoneToPlayback = false;
        if (resultCode == Activity.RESULT_OK) {
            // pos falls back to 0 when the extra is missing. It is the index goToPlayback sent,
            // used here to find the same item again.
            int pos = data.getIntExtra("pos", 0);
            String fPath = data.getStringExtra("fPath");
            String path = data.getStringExtra("path");
            CCLog.i("RemoteVideoFragment onActivityResult pos:" + pos);
            MediaFile mediaFile = videoList.get(pos);
            // The player reports the lock state through the returned path: "RO" in it means
            // locked, and a null path means unlocked. The returned fPath and path replace the
            // item's own values (a missing path keeps the item's), and attr follows lock, as the
            // adapter draws the icon from attr.
            if (fPath != null && fPath.contains("RO")) {
                mediaFile.lock = true;
            } else {
                mediaFile.lock = false;
            }
            mediaFile.attr = mediaFile.lock ? "1" : "0";
            mediaFile.fPath = fPath;
            if (path != null) {
                mediaFile.path = path;
            }
            refreshView(pos);
        }
    }

    public void refreshView() {
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    public void refreshViewWithSize() {
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }
        if (videoList.size() == 0) {
            layout_none.setVisibility(View.VISIBLE);
        } else {
            layout_none.setVisibility(View.GONE);
        }
    }

    public void refreshView(int pos) {
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyItemChanged(pos);
        }
    }

    public void refreshViewWithDelete(int pos) {
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyItemRemoved(pos);
        }
    }

    /**
     * Takes the item and its list index; the index travels to the player as pos and comes back in
     * onActivityResult.
     */
    private void goToPlayback(MediaFile mediaFile, int pos) {
        // Cleared first, so the tap guard is released even when a player is already open and this
        // call does nothing else.
        hasSelectedItem = false;
        if (!hasGoneToPlayback) {
            hasGoneToPlayback = true;
            String path = mediaFile.path;
            // String.replace swaps every occurrence, so "clip_HI.MOV" is played as "clip_LO.MOV";
            // a path without that text is played as it is.
            if (mediaFile.path.contains("HI.MOV")) {
                path = mediaFile.path.replace("HI.MOV", "LO.MOV");
            }
            Bundle bundle = new Bundle();
            bundle.putString("fPath", mediaFile.fPath);
            bundle.putString("path", path);
            bundle.putString("videoTime", mediaFile.date + "  " + mediaFile.time);
            bundle.putString("size", mediaFile.sizeFormat);
            bundle.putBoolean("lock", mediaFile.lock);
            bundle.putInt("pos", pos);
            bundle.putInt("mode", 0);
            // Selects the Ijk implementation in the player library's global factory before the
            // player screen starts.
            PlayerFactory.setPlayManager(IjkPlayerManager.class);

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("file_name", mediaFile.name);
            intent.putExtra("video_play", path);
            intent.putExtra("phone", 0);
            intent.putExtras(bundle);
            // Started from the fragment, so the result returns to this fragment's
            // onActivityResult.
            startActivityForResult(intent, RemoteActivity.REQUEST_CODE_PLAYBACK);
            getActivity().overridePendingTransition(R.anim.cc_trans_in_right, R.anim.cc_trans_out_left);
        }
    }

    /**
     * Item picked by the last response. When requestCode is not a valid index, it is null.
     */
    MediaFile file = null;
    /**
     * Handles replies whose request code is the item's index in videoList. Every path through
     * onSucceed and onFailed releases the tap guard, either directly or through goToPlayback or a
     * dialog button.
     */
    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int requestCode, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();
            CCLog.i("Remote onSucceed what:" + requestCode + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis())
                    + ", result:\n" + result);
            // A fragment that has left its activity has nowhere to show the reply.
            if (getActivity() == null) {
                hasSelectedItem = false;
                return;
            }

            // Example: with 5 videos, code 3 picks the fourth item, while code 5 leaves file null
            // and nothing further happens.
            if (requestCode < videoList.size()) {
                file = videoList.get(requestCode);
            } else {
                file = null;
            }

            // A reply containing "1440" never leads to playback. If the video is not yet in the
            // local video folder, the user is offered a download; otherwise a notice says it is
            // already downloaded.
            if (result != null && result.contains("1440") && file != null) {
                File storeFile = new File(CCKitUnit.VIDEO_DIR, file.name);
                if (!storeFile.exists()) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), null, getString(R.string.video_too_big_not_support_1440p),
                            getActivity().getString(R.string.cancel), getActivity().getString(R.string.ok));
                    alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            // Both buttons release the tap guard, and only OK hands the item to
                            // the host's download.
                            hasSelectedItem = false;
                        }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            hasSelectedItem = false;
                            ((RemoteActivity) getActivity()).downloadFile(file);
                        }
                    });
                    alertDialog.show();
                } else {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getString(R.string.video_already_download_1440p));
                    alertDialog.show();
                    hasSelectedItem = false;
                }
                return;
            }

            // Any other reply for a valid item goes straight to playback, with the request code
            // used as the list position.
            if (file != null) {
                goToPlayback(file, requestCode);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failed request only releases the tap guard, so the user can tap again.
            hasSelectedItem = false;
        }

        @Override
        public void onFinish(int what) {
            // Runs after both success and failure, so the progress dialog closes either way unless
            // the activity is finishing or the fragment has left it.
            if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };
}
