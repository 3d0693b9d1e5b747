/*
 * Inflates a row layout once, stores itself as the row's tag so a recycled row leads back to it,
 * and caches findViewById results by id in a SparseArray.
 */
package com.alririx.wey.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A list row and the views found in it, kept on the row for reuse.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent supplies the layout params, and attachToRoot false leaves attaching to the
        // list.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // convertView must come from this class, or the tag cast fails or yields null.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Only the first lookup of an id searches the tree; an id not found caches null and is
            // searched again on the next call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The unchecked cast means a mismatched view type throws ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Loads the image at url into the ImageView in the background.
     */
    public ViewHolder setImageByUrl(int viewId, String url, Context context) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(url, view);
        return this;
    }
}
