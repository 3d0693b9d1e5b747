package org.videolan.libvlc;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.alririx.wey.CCkit.callback.ConnectionChangeReceiver;
import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.ccadk.receiver.WiFiDisconnectionReceiver;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.setting.LanguageSettings;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app: its Volley queue, image loader, settings and dash-cam link, and the dash cam's file lists
 * that the file manager's screens share.
 */
public class VLCApplication extends Application {
    public static RequestQueue queue;
    public static List<Object> dvrVideoList = new ArrayList<>();
    public static List<Object> dvrPhotoList = new ArrayList<>();
    public static List<Object> lockVideoList = new ArrayList<>();
    /**
     * True when the last file list held several files (VideoListInfo), false for one.
     */
    public static boolean noOneFile;
    /**
     * The dash cam's Wi-Fi network, recorded by DVRActivity.
     */
    public static int networkId = -1;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        queue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PreferenceUtil.init(this);
        CCKit.getInstance().init(this);
        // The language LanguageSettings saved holds from the start.
        Locale locale = LanguageSettings.localeOf(PreferenceUtil.getString("language", ""));
        if (locale != null) {
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // The Wi-Fi watchdog and the licence check listen for the network changes they handle.
        IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new WiFiDisconnectionReceiver(), wifiFilter);
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(new ConnectionChangeReceiver(this), netFilter);
    }

    /**
     * 0 while the phone is on the dash cam's Wi-Fi, 1 when it is elsewhere.
     */
    public static int getWifiSsid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getNetworkId() == networkId ? 0 : 1;
    }
}
