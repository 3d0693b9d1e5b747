package org.videolan.libvlc;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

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
    }

    /**
     * 0 while the phone is on the dash cam's Wi-Fi, 1 when it is elsewhere.
     */
    public static int getWifiSsid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getNetworkId() == networkId ? 0 : 1;
    }
}
