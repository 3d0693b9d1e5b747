package com.alririx.wey.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CommonAdapter for rows that download. A row whose position is a key of started keeps its own
 * view: the list does not recycle it for other rows, so the download's callbacks and the row's
 * cancel button stay with that row while the list scrolls.
 */
public abstract class DownloadRowsAdapter<T> extends CommonAdapter<T> {
    private final Map<Integer, ?> started;
    private final HashMap<Integer, View> rows = new HashMap<>();

    public DownloadRowsAdapter(Context context, List<T> datas, int itemLayoutId, Map<Integer, ?> started) {
        super(context, datas, itemLayoutId);
        this.started = started;
    }

    @Override
    public int getItemViewType(int position) {
        return started.containsKey(position) ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, started.containsKey(position) ? rows.get(position) : convertView, parent);
        if (started.containsKey(position)) {
            rows.put(position, row);
        }
        return row;
    }

    /**
     * Binds the given rows at once, those off the screen too, so that each one's download starts.
     */
    public void bindRows(Collection<Integer> positions, ViewGroup parent) {
        for (Integer position : new ArrayList<>(positions)) {
            getView(position, null, parent);
        }
    }
}
