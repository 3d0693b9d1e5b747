package com.alririx.wey.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceUtil {
    public static final DeviceUtil INSTANCE = new DeviceUtil();

    /**
     * The name of the Wi-Fi the phone is on, without quotes; "<unknown ssid>" when the system
     * hides it.
     */
    public String getWIFISSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }
}
