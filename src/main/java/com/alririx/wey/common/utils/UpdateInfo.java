package com.alririx.wey.common.utils;

import java.util.List;

/**
 * The update server's reply (Gson): its code ("200" when it succeeded) and one entry per product
 * with the newest firmware's version and address.
 */
public class UpdateInfo {
    public String code;
    public List<DataBean> data;

    public static class DataBean {
        public String name;
        public String app_version;
        public String app_path;
    }
}
