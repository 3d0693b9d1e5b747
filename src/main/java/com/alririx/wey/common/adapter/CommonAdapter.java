/*
 * Backs a list view with a List the subclass renders. getView inflates or reuses a row through
 * ViewHolder, then calls convert with that row's holder, position and item.
 */
package com.alririx.wey.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's own list (not a copy), one row layout, filled by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * This is the caller's own list, so changes to it show up only after the adapter is told that
     * its data changed.
     */
    protected List<T> mDatas;
    private final int itemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its tagged holder; a null row is inflated afresh.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, itemLayoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, int position, T item);
}
