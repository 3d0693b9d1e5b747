package com.alririx.wey.CCkit.model;

import java.util.ArrayList;

/**
 * A dash-cam reply read by XmlPullParseUtil: its Status text (null when it has none) and, for a
 * file list, the videos and the photos in the order the reply lists them.
 */
public class ParseResult {
    public String status;
    private final ArrayList<MediaFile> videoList = new ArrayList<MediaFile>();
    private final ArrayList<MediaFile> photoList = new ArrayList<MediaFile>();

    public ArrayList<MediaFile> getVideoList() {
        return videoList;
    }

    public ArrayList<MediaFile> getPhotoList() {
        return photoList;
    }
}
