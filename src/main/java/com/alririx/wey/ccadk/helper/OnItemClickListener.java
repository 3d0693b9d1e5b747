package com.alririx.wey.ccadk.helper;

/**
 * Item点击监听事件
 */
public interface OnItemClickListener {

    /**
     * Called when the item is clicked.
     */
    void onItemClick(int position);

}
