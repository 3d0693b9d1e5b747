/*
 * Callback for taps on a video row or its lock icon.
 */
package com.alririx.wey.module.files_manager;

public interface OnVideoItemClickListener {


    void onItemClick(int position);

    void onLockClick(int position);
}
