/*
 * Shows a list of MediaFile photos in a swipe-menu RecyclerView, drawing entries whose flag is 5
 * as date headers and all others as photo items. The flag becomes the view type, which selects
 * both the inflated layout and the views each holder looks up. On bind, photo items load their
 * picture through the shared Universal Image Loader instance from the entry path plus a fixed
 * query suffix, with a placeholder shown while loading or on error. Item clicks are reported by
 * adapter position to a listener that is copied into each holder when the holder is created.
 */
package com.alririx.wey.ccadk.helper;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

/**
 * 图片菜单适配器
 */
public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {

    /**
     * Used only to fetch the localized "today" header string.
     */
    private Fragment fragment;
    /**
     * The caller's list, read by position; a null list gives zero rows.
     */
    private ArrayList<MediaFile> photoList = null;
    private LayoutInflater inflater = null;
    /**
     * Must be set before rows are created, because holders keep the value they were given at
     * creation.
     */
    private OnItemClickListener mOnItemClickListener;


    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int  viewType;
        private Fragment fragment;
        private OnItemClickListener mOnItemClickListener;
        private ImageView img;
        private ImageView img_select;
        private TextView name_txt;
        private TextView txt_flag;

        /**
         * Only non-header rows get the photo views and a click listener; header rows hold only
         * txt_flag.
         */
        private DefaultViewHolder(Fragment f,View itemView,int type) {
            super(itemView);
            this.fragment = f;
            this.viewType = type;
            if(viewType == 5){
                txt_flag = (TextView) itemView.findViewById(R.id.txt_flag);
            }else {
                img = (ImageView) itemView.findViewById(R.id.img);
                img_select = (ImageView) itemView.findViewById(R.id.img_select);
                name_txt = (TextView) itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }
        }


        public void setData(MediaFile mediaFile){
            // Logs every bind with the entry's date, time, row kind and position.
            CCLog.i("photo setData type:"+mediaFile.date+", time:"+mediaFile.time+", type:"+viewType+", pos:"+getAdapterPosition());
            if(viewType == 5){
                if(mediaFile.isToday){
                    txt_flag.setText(fragment.getString(R.string.today));
                }else{
                    txt_flag.setText(mediaFile.date);
                }
            }else{
                // When time is null the label is left untouched, so a reused row keeps the text
                // and visibility from its earlier bind.
                if(mediaFile.time!=null){
                    name_txt.setVisibility(View.VISIBLE);
                    name_txt.setText(mediaFile.time);
                }

                // The options are rebuilt on every bind. Resetting the view before loading clears
                // the previous picture of a reused row, and the same placeholder covers loading,
                // failure and an empty URI.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.cc_placeholder_photo)          // 设置图片下载期间显示的图片
                        .showImageOnFail(R.mipmap.cc_placeholder_photo)            // 设置图片加载或解码过程中发生错误显示的图片
                        .showImageForEmptyUri(R.mipmap.cc_placeholder_photo)        // 设置图片Uri为空或是错误的时候显示的图片
                        .cacheOnDisc(true)                              // 设置下载的图片是否缓存在SD卡中
                        .resetViewBeforeLoading(true)                   // 设置图片在下载前是否重置，复位
                        .cacheInMemory(true)                            // 设置下载的图片是否缓存在内存中
                        .imageScaleType(ImageScaleType.EXACTLY)         // 设置图片的缩放方式
                        .bitmapConfig(Bitmap.Config.RGB_565)            // 设置图片的解码类型
                        .displayer(new FadeInBitmapDisplayer(300))      // 设置图片渐显动画
                        .build();

                // The same query suffix is appended to every path. A null path is concatenated as
                // the text "null", so the loader never receives a null URI from this line.
                ImageLoader.getInstance().displayImage(mediaFile.path+"?custom=1&cmd=4001", new ImageViewAware(img),options);

                // The tick is set in both states so a reused row follows the current select field.
                if (mediaFile.select){
                    img_select.setVisibility(View.VISIBLE);
                }else{
                    img_select.setVisibility(View.GONE);
                }
            }
        }


        @Override
        public void onClick(View view) {
            // The position can be NO_POSITION (-1) while a row is being removed, and it is passed
            // on unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }


    /**
     * Keeps the caller's list reference, so after the caller changes the list, the adapter must be
     * notified.
     */
    public MenuAdapter(Fragment fragment, ArrayList<MediaFile> photoList) {
        this.fragment = fragment;
        this.photoList = photoList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's flag is used unchanged as the view type.
        return photoList.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Type 5 inflates the date header, and every other type inflates the photo item.
        return viewType==5?inflater.inflate(R.layout.cc_item_remote_date_photo, parent, false):inflater.inflate(R.layout.cc_item_local_photo, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(fragment,realContentView,viewType);
        // The listener is copied at this point; later setOnItemClickListener calls do not reach
        // this holder.
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(photoList.get(position));
    }

}
