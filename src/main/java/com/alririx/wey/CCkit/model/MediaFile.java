/*
 * Mutable holder for one media item's details, its selection and lock state in a list, and an
 * optional cached thumbnail, all read and written directly through public fields.
 */
package com.alririx.wey.CCkit.model;

import android.graphics.Bitmap;

public class MediaFile {
    public String name;
    public String path;
    public String fPath;
    public String date;
    public String time;
    public String duration;
    public String attr;
    public String resolution;
    public String fullName;//完整路径
    public String sizeFormat;//格式化过的文件大小
    public float size;
    public int timeCode;
    public int position;
    /**
     * Starts at -1, while status, hasCompleted and requestBitmapCount start at 0.
     */
    public int flag = -1;
    public int status = 0;
    public boolean lock = false;
    public boolean select = false;
    public int hasCompleted = 0;
    public boolean isToday = false;
    /**
     * Starts null, and nothing in this class loads or releases it.
     */
    public Bitmap bitmap = null;
    public int requestBitmapCount = 0;


    @Override
    public String toString() {
        // Covers name through select only and leaves out fullName, sizeFormat, hasCompleted,
        // isToday, bitmap and requestBitmapCount, so the bitmap object never appears in the
        // output.
        return "MediaFile{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", fPath='" + fPath + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", duration='" + duration + '\'' +
                ", attr='" + attr + '\'' +
                ", resolution='" + resolution + '\'' +
                ", size=" + size +
                ", timeCode=" + timeCode +
                ", position=" + position +
                ", flag=" + flag +
                ", status=" + status +
                ", lock=" + lock +
                ", select=" + select +
                '}';
    }
}
