package com.alririx.wey.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads the update server's reply into a firmware offer.
 */
public class OTAUtil {

    /**
     * The first offer of a successful reply, or null when the reply holds none or cannot be read.
     */
    public static OTAItem parseJSONData(String json) {
        try {
            UpdateInfo info = new Gson().fromJson(json, UpdateInfo.class);
            if (info == null || !"200".equals(info.code) || info.data == null || info.data.isEmpty()) {
                return null;
            }
            return new OTAItem(info.data.get(0).app_version, info.data.get(0).app_path);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
