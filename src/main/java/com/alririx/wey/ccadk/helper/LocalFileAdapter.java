/*
 * Binds a list of MediaFile entries into a swipe-menu RecyclerView, and each entry's flag picks
 * its row kind: 5 is a date header, 1 is a photo, and any other value gets the video layout.
 * getItemViewType hands the flag to onCreateContentView, which inflates the matching layout.
 * onCompatCreateViewHolder then builds a holder that looks up only the views of that kind.
 * onBindViewHolder passes the entry to the holder's setData, which fills those views. The click
 * listener is copied into each holder when the holder is created, so it must be set before rows
 * are created if they are to report clicks.
 */
package com.alririx.wey.ccadk.helper;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

/**
 * 本地视频图片部分模块菜单适配器
 */
public class LocalFileAdapter extends SwipeMenuAdapter<LocalFileAdapter.DefaultViewHolder> {

    /**
     * Gives holders access to localized strings and resources when they bind.
     */
    private Fragment fragment;
    /**
     * The caller's list, read directly by position; a null list yields an adapter with no rows.
     */
    private ArrayList<MediaFile> list = null;
    /**
     * Created lazily from the first parent's context and reused for every later inflate.
     */
    private LayoutInflater inflater = null;
    /**
     * Copied into holders only at creation time, so changing it later does not update holders that
     * already exist.
     */
    private OnItemClickListener mOnItemClickListener;


    /**
     * Holds the view references for one row kind; which fields get set depends on viewType, and
     * the rest stay null.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Fixed at creation from the entry flag, so setData must only receive entries of this same
         * kind.
         */
        private int  viewType;
        private Fragment fragment;
        private OnItemClickListener mOnItemClickListener;
        private ImageView img;
        private ImageView img_select;
        private TextView duration_txt;
        private RelativeLayout duration_layout;
        private TextView resolution_txt;
        private TextView size_txt;
        private TextView name_txt;
        private TextView txt_flag;

        /**
         * Looks up only the views that exist in the layout inflated for this type. Header rows (5)
         * get no click listener, so clicking them reports nothing.
         */
        private DefaultViewHolder(Fragment f,View itemView,int type) {
            super(itemView);
            this.fragment = f;
            this.viewType = type;
            if(viewType == 5){
                txt_flag = (TextView) itemView.findViewById(R.id.txt_flag);
            }else if(viewType == 0){
                img = (ImageView) itemView.findViewById(R.id.img);
                img_select = (ImageView) itemView.findViewById(R.id.img_select);
                duration_layout = (RelativeLayout) itemView.findViewById(R.id.duration_layout);
                name_txt = (TextView) itemView.findViewById(R.id.name_txt);
                resolution_txt = (TextView) itemView.findViewById(R.id.resolution_txt);
                duration_txt = (TextView) itemView.findViewById(R.id.duration_txt);
                size_txt = (TextView) itemView.findViewById(R.id.size_txt);
                itemView.setOnClickListener(this);
            }else if(viewType == 1){
                img = (ImageView) itemView.findViewById(R.id.img);
                img_select = (ImageView) itemView.findViewById(R.id.img_select);
                name_txt = (TextView) itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }
        }


        /**
         * Writes one entry into the views. The image and the selection mark are set in both
         * states, so a recycled row does not keep the earlier entry's picture or tick.
         */
        public void setData(MediaFile mediaFile){
            if(viewType == 5){
                if(mediaFile.isToday){
                    // For entries marked isToday the header shows the localized "today" string
                    // instead of the date.
                    txt_flag.setText(fragment.getString(R.string.today));
                }else{
                    txt_flag.setText(mediaFile.date);
                }
            }else if(viewType == 0){
                // A null bitmap clears the image rather than leaving the previous thumbnail in a
                // reused row.
                if(mediaFile.bitmap!=null){
                    img.setImageDrawable(new BitmapDrawable(fragment.getResources(),mediaFile.bitmap));
                }else{
                    img.setImageDrawable(null);
                }
                name_txt.setText(mediaFile.time);
                // isShown() is true only while the duration layout and all its parents are visible
                // and attached. Resolution, size and duration are written only while it is not on
                // screen. When it is on screen, the text from the earlier bind stays. A video
                // without a duration always hides the badge.
                if(mediaFile.resolution!=null && !duration_layout.isShown()){
                    // Order matters because contains() is used. For example, "1440x1080" gives
                    // 1440P, "720x480" gives 480P and "1280x720" gives 720P. An unmatched string
                    // such as "3840x2160" falls back to 1080P.
                    if (mediaFile.resolution.contains("1440")) {
                        resolution_txt.setText("1440P");
                    }else if (mediaFile.resolution.contains("1080")) {
                        resolution_txt.setText("1080P");
                    } else if (mediaFile.resolution.contains("480")) {
                        resolution_txt.setText("480P");
                    }else if (mediaFile.resolution.contains("720")) {
                        resolution_txt.setText("720P");
                    }else {
                        resolution_txt.setText("1080P");
                    }
                }
                // Follows the same on-screen rule as the resolution, so the size is only updated
                // while the badge is not shown.
                if(mediaFile.sizeFormat!=null && !duration_layout.isShown()){
                    size_txt.setText(mediaFile.sizeFormat);
                }
                // A present duration fills the text and shows the badge only while the badge is
                // not shown. After this call the badge is visible, so later binds to this row skip
                // the text updates above for as long as it stays shown.
                if(mediaFile.duration!=null && !duration_layout.isShown()){
                    duration_txt.setText(mediaFile.duration);
                    duration_layout.setVisibility(View.VISIBLE);
                }else if(mediaFile.duration == null){
                    duration_layout.setVisibility(View.GONE);
                }

                // The selection tick mirrors the select field on every bind.
                if (mediaFile.select){
                    img_select.setVisibility(View.VISIBLE);
                }else{
                    img_select.setVisibility(View.GONE);
                }
            }else{
                // name_txt is only made visible and filled when time is set, and hidden without it.
                if(mediaFile.time!=null){
                    // The label's visibility is reset on each bind, so a row that previously had
                    // no time becomes visible again.
                    name_txt.setVisibility(View.VISIBLE);
                    name_txt.setText(mediaFile.time);
                }else{
                    name_txt.setVisibility(View.GONE);
                }
                if(mediaFile.bitmap!=null){
                    img.setImageDrawable(new BitmapDrawable(fragment.getResources(),mediaFile.bitmap));
                }else{
                    img.setImageDrawable(null);
                }
                if (mediaFile.select){
                    img_select.setVisibility(View.VISIBLE);
                }else{
                    img_select.setVisibility(View.GONE);
                }
            }
        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a removed row is still on screen,
            // and the listener receives that value unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }


    /**
     * Stores the list reference itself, so after the caller changes the list, the adapter's notify
     * methods must be called.
     */
    public LocalFileAdapter(Fragment fragment, ArrayList<MediaFile> list) {
        this.fragment = fragment;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        // The count is null-safe. getItemViewType and onBindViewHolder read the list without a
        // check, which works because a null list produces no positions.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's flag is used unchanged as the view type; for example, flag 5 makes a date
        // header.
        return list.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Type 5 inflates the date header, 1 inflates the photo item, and every other value,
        // including 0, inflates the video item.
        return viewType==5?inflater.inflate(R.layout.cc_item_remote_date_photo, parent, false):viewType==1?inflater.inflate(R.layout.cc_item_local_photo, parent, false):inflater.inflate(R.layout.cc_item_local_video, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // The type is passed on so the holder looks up the views of the layout that was just
        // inflated.
        DefaultViewHolder holder = new DefaultViewHolder(fragment,realContentView,viewType);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Binds with the entry at the same position that getItemViewType used to choose the
        // layout.
        holder.setData(list.get(position));
    }

}
