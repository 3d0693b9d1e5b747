/*
 * A swipe-menu RecyclerView adapter for a list of MediaFile entries that mixes date header rows
 * and video rows. Each entry's flag is its view type. The value 5 selects a date header layout,
 * and any other value selects the video row layout. The holder binds whichever widgets that layout
 * has. Video rows load a thumbnail from the entry's path through the shared ImageLoader. Taps on
 * the row or its lock icon go to an OnVideoItemClickListener with the row's adapter position.
 */
package com.alririx.wey.module.files_manager;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

/**
 * 录像列表适配器
 */
public class RemoteVideoAdapter extends SwipeMenuAdapter<RemoteVideoAdapter.DefaultViewHolder> {

    /**
     * The caller's own list object is held, so later changes to it show once the adapter is
     * notified.
     */
    private ArrayList<MediaFile> videoList = null;
    /**
     * An android.app.Fragment, used only by holders to read the today string.
     */
    private Fragment fragment;
    private LayoutInflater inflater = null;
    /**
     * Handed to each holder when the holder is created, so it must be set before rows are built.
     * Holders made earlier keep the old value.
     */
    private OnVideoItemClickListener mOnItemClickListener;

    public RemoteVideoAdapter(Fragment f, ArrayList<MediaFile> list) {
        fragment = f;
        videoList = list;
    }

    public void setOnItemClickListener(OnVideoItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The flag doubles as the view type; 5 means a date header row.
        return videoList.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // The inflater is made once from the first parent's context and reused.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 5)
            return inflater.inflate(R.layout.cc_item_remote_date_video, parent, false);
        else
            return inflater.inflate(R.layout.cc_item_remote_video, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(fragment, realContentView, viewType);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(videoList.get(position));
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Fragment fragment;
        private View top_axis;
        private TextView txt_flag, txt_time, txt_name, txt_size;
        private ImageView img, img_flag, img_lock;
        private int viewType;

        private DefaultViewHolder(Fragment f, View itemView, int type) {
            super(itemView);
            fragment = f;
            viewType = type;
            // Header rows have only top_axis and txt_flag and get no click listener, so taps on
            // them never reach the listener.
            if (type == 5) {
                top_axis = itemView.findViewById(R.id.top_axis);
                txt_flag = (TextView) itemView.findViewById(R.id.txt_flag);
            } else {
                img = (ImageView) itemView.findViewById(R.id.img);
                img_flag = (ImageView) itemView.findViewById(R.id.img_flag);
                img_lock = (ImageView) itemView.findViewById(R.id.img_lock);
                img_lock.setOnClickListener(this);
                txt_time = (TextView) itemView.findViewById(R.id.txt_time);
                txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                txt_size = (TextView) itemView.findViewById(R.id.txt_size);
                itemView.setOnClickListener(this);
            }
        }

        public void setData(MediaFile item) {
            if (viewType == 5) {
                // Both branches of each check set the view, since a recycled holder may still show
                // the previous entry's state.
                if (item.isToday) {
                    txt_flag.setText(fragment.getString(R.string.today));
                } else {
                    txt_flag.setText(item.date);
                }
                // Example: a header at adapter position 0 hides top_axis, while a header at
                // position 7 shows it.
                if (getAdapterPosition() == 0) {
                    top_axis.setVisibility(View.INVISIBLE);
                } else {
                    top_axis.setVisibility(View.VISIBLE);
                }
            } else {
                // An attr equal to "1" shows the locked icon; any other value shows the unlocked
                // one.
                if (item.attr.equals("1")) {
                    img_lock.setImageResource(R.mipmap.cc_event_lock);
                } else {
                    img_lock.setImageResource(R.mipmap.cc_event_unlock);
                }
                if (item.select) {
                    img_flag.setBackgroundResource(R.mipmap.cc_flag_selected);
                } else {
                    img_flag.setBackgroundResource(R.mipmap.cc_flag_normal);
                }
                txt_time.setText(item.time);
                txt_name.setText(item.name);
                txt_size.setText(item.sizeFormat);

                // Thumbnails are cached in memory and on disk, decoded as RGB_565, scaled to the
                // view, and faded in over 300 ms. One placeholder covers loading, failure and an
                // empty URI. resetViewBeforeLoading clears a reused view first.
                DisplayImageOptions memoryCacheOptions =
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.cc_placeholder_video)
                                .showImageOnFail(R.mipmap.cc_placeholder_video)
                                .showImageForEmptyUri(R.mipmap.cc_placeholder_video)
                                .cacheOnDisc(true)
                                .resetViewBeforeLoading(true)
                                .cacheInMemory(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(300))
                                .build();
                // The query string is appended to item.path to form the thumbnail request.
                ImageLoader.getInstance().displayImage(item.path + "?custom=1&cmd=4001", new ImageViewAware(img), memoryCacheOptions);
            }
        }

        private OnVideoItemClickListener mOnItemClickListener;

        @Override
        public void onClick(View v) {
            // A tap on img_lock goes to onLockClick, and any other tap on the row goes to
            // onItemClick, each with getAdapterPosition().
            if (v.getId() == R.id.img_lock) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onLockClick(getAdapterPosition());
                }
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            }
        }
    }
}
