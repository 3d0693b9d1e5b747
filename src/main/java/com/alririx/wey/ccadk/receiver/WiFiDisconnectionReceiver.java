/*
 * Watches Wi-Fi and connectivity broadcasts and calls CCKit's connectionAbort when the phone
 * leaves the expected network. Three cases abort: Wi-Fi being turned off, a Wi-Fi connection whose
 * SSID differs from the one saved under "ssid" in the "myPref" preferences, and mobile data
 * becoming the active network. All other states are only logged. The two static helpers read the
 * current SSID in ways that depend on the Android version, and onReceive uses getSSIDByNetWorkId
 * as a fallback on Android 9.
 */
package com.alririx.wey.ccadk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.common.utils.DeviceUtil;

import java.util.List;

/**
 * 接收wifi连接消息,断开时关闭连接
 *
 */
public class WiFiDisconnectionReceiver extends BroadcastReceiver {

    /**
     * Log tag for every message below, all of which are written at error level.
     */
    private final String TAG = "WiFiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e(TAG,"WIFI_STATE_CHANGED_ACTION wifiState:"+wifiState);
            // Wi-Fi being switched off ends the connection. The default of 0 (DISABLING) does not.
            if(wifiState == WifiManager.WIFI_STATE_DISABLED)
                CCKit.getInstance().connectionAbort();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Only a CONNECTED state is acted on; connecting, disconnected and other states pass
            // through without aborting.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.e(TAG,"NETWORK_STATE_CHANGED_ACTION isConnected:"+isConnected);
                if (isConnected) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // A missing "ssid" key yields null, which never equals the current SSID, so
                    // any Wi-Fi connection then aborts whenever connection info is available.
                    SharedPreferences spdata = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);//连接上过的wifi
                    String devWifi = spdata.getString("ssid",null);
                    String nowWifi = DeviceUtil.INSTANCE.getWIFISSID(context);
                    // The literal is the receiver here, so the test is true when nowWifi is a
                    // trailing part of "<unknown ssid>", such as the whole placeholder. On Android
                    // 9 the SSID is then looked up from the configured network list instead.
                    if("<unknown ssid>".endsWith(nowWifi)&&Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                        nowWifi = getSSIDByNetWorkId(context);
                    Log.e(TAG,"NETWORK_STATE_CHANGED_ACTION ssid:"+(wifiInfo!=null?wifiInfo.getSSID():null)+", devWifi:"+devWifi);
                    // The abort happens only when connection info exists and the SSIDs differ; for
                    // example, saved "MyNet" against current "OtherNet" aborts. The comparison is
                    // exact and case-sensitive.
                    if(wifiInfo!=null){
                        if(!nowWifi.equals(devWifi))
                        CCKit.getInstance().connectionAbort();
                    }
                }
            }
        } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            // Reads the active network from the system rather than from the intent's extras, so
            // the result reflects the state at the time the broadcast is handled.
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    // A Wi-Fi network is only logged, mobile data as the active network ends the
                    // connection, and other network types are ignored.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.e(TAG, "CONNECTIVITY_ACTION 当前WiFi连接可用 ");
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        CCKit.getInstance().connectionAbort();
                        Log.e(TAG, "CONNECTIVITY_ACTION 当前移动网络连接可用");
                    }
                } else {
                    Log.e(TAG, "CONNECTIVITY_ACTION 当前没有网络连接");
                }

                // This detail line is logged for any non-null active network, whether connected or
                // not.
                String strType = "action:" + intent.getAction() + ", " +
                        "Type:" + networkInfo.getTypeName() + ", " +
                        "State:" + networkInfo.getState() + ", " +
                        "DetailedState:" + networkInfo.getDetailedState().name() + ", " +
                        "TypeName:" + networkInfo.getTypeName() + ", " +
                        "SubtypeName:" + networkInfo.getSubtypeName() + ", " +
                        "ExtraInfo:" + networkInfo.getExtraInfo();
                Log.e(TAG, strType);
            } else {
                Log.e(TAG,"当前没有网络连接，请确保你已经打开网络");
            }
        }


    }


    /**
     * On versions above Android 8.0 other than 9, only 8.1 returns a value, taken from the active
     * network's extra info with quotes removed; the other versions in that range return an empty
     * string. Up to 8.0 and on 9, the SSID comes from WifiManager's connection info, with quotes
     * stripped from KitKat on and kept on earlier versions.
     */
    public static String getWIFISSID(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT!=Build.VERSION_CODES.P) {
            // 8.1 取当前活动网络的附加信息
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                    return networkInfo.getExtraInfo().replace("\"", "");
                }
            }
            return "";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return wifiInfo.getSSID();
        } else {
            return wifiInfo.getSSID().replace("\"", "");
        }
    }

    /**
     * Finds the saved network whose networkId matches the current connection and returns its SSID
     * without quotes, so a configured "\"MyNet\"" becomes MyNet. Returns an empty string when
     * WifiManager is unavailable or no configured network matches.
     */
    public static String getSSIDByNetWorkId(Context context) {
        String ssid = "";

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            int networkId = info.getNetworkId();
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            // Stops at the first configured network with a matching id.
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.networkId == networkId) {
                    ssid = wifiConfiguration.SSID;
                    break;
                }
            }
            if(ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
        }

        return ssid;
    }

}
