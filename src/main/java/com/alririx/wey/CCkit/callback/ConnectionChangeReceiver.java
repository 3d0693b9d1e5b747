/*
 * Watches connectivity broadcasts and starts a background license check when a mobile data
 * connection becomes available, or when Wi-Fi connects to an SSID other than the one saved in the
 * "myPref" preferences. The check reads the stored serial number and MAC address, calls the
 * activation server with them, and passes the JSON reply to parseResult. The verdict is written to
 * the "legal" and "preLegal" preferences. The shared checked flag makes onReceive ignore later
 * broadcasts once a reply has been read, unless hasChecked resets it.
 */
package com.alririx.wey.CCkit.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private String TAG = "ConnectChangeReceiver";
    /**
     * Held weakly so the receiver does not keep the context alive; the background check reads it
     * only when it runs.
     */
    private WeakReference<Context> reference;
    /**
     * Set to true by the worker thread once a server reply has been read, whatever the verdict;
     * while true, onReceive ignores every broadcast.
     */
    private boolean checked = false;

    public ConnectionChangeReceiver(Context context) {
        this.reference = new WeakReference<>(context);
    }

    /**
     * Lets the owner mark the check as done (true) or allow it to run again (false).
     */
    public void hasChecked(boolean hasChecked) {
        checked = hasChecked;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only an active, available network of mobile type triggers a check here; Wi-Fi is handled
        // by the network-state branch below.
        if (!checked && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            // No active network, as when every connection has dropped, so there is nothing to
            // check against.
            if (info == null) {
                return;
            }

            boolean isAvailable = info.isAvailable();

            if (isAvailable) {
                int type = info.getType();

                if (type == ConnectivityManager.TYPE_MOBILE) {
                    Log.i(TAG, "4G checkSNWithServer");
                    checkSNWithServer();
                }
            }
        } else if (!checked && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            NetworkInfo.State state = info.getState();

            Log.i(TAG, "onReceive state:" + state + ", ssid:" + (wifiInfo != null ? wifiInfo.getSSID() : null));

            // Only a completed Wi-Fi connection counts; states such as CONNECTING or DISCONNECTED
            // are only logged.
            if (state == NetworkInfo.State.CONNECTED) {
                SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String ssid = pref.getString("ssid", null);

                // With no saved "ssid" the stored value is null, so any reported SSID triggers a
                // check; reconnecting to the saved network does not.
                if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(ssid)) {
                    Log.i(TAG, "WiFi checkSNWithServer");
                    checkSNWithServer();
                }
            }

        }
    }

    // Sends the stored serial number and MAC address to the license server and stores whether the license is valid.
    public void checkSNWithServer() {
        // Network I/O runs on its own thread because onReceive runs on the main thread, where
        // Android forbids blocking network calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = reference.get();
                SharedPreferences preferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String sn = preferences.getString("sn", "");
                String macAddr = preferences.getString("macAddr", "");
                boolean add = preferences.getBoolean("add", false);
                // Sent as HTTP Basic credentials "sn:macAddr"; missing preferences give empty
                // parts, so both absent yields just ":". NO_WRAP, as a header value may not end
                // in a line break.
                String auth = sn + ":" + macAddr;
                String authBase64 = new String(Base64.encode(auth.getBytes(), Base64.NO_WRAP));
                String appSuffix = context.getString(R.string.app_suffix);
                // Stays null if the package lookup fails.
                String version = null;
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The version follows the app_suffix resource directly, with no separator between
                // them.
                String url = "https://activation.example/lav/" + appSuffix + version;
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpURLConnection.setRequestProperty("Authorization", "Basic " + authBase64);
                    // getInputStream sends the request; an HTTP error status throws here and goes
                    // to the catch, leaving checked and the stored verdict unchanged.
                    reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    reader.close();
                    httpURLConnection.disconnect();

                    // Set before parsing, so any reply that was read, even malformed JSON, stops
                    // further broadcast-driven checks.
                    checked = true;
                    if (!parseResult(sb.toString())) {
                        preferences.edit().putBoolean("legal", false)
                                .putBoolean("preLegal", false)
                                .apply();
                        // A rejected license closes the app only when the "add" preference is
                        // true.
                        if (add) {
                            CCKit.getInstance().quitApp();
                        }
                    } else {
                        preferences.edit().putBoolean("legal", true)
                                .putBoolean("preLegal", true)
                                .apply();
                    }
                } catch (Exception e) {
                    // Connection or read failures are only logged; checked stays false, so the
                    // next qualifying broadcast retries.
                    e.printStackTrace();
                } finally {
                    // Cleanup for the failure path; on success the reader and connection were
                    // already closed above.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false when permissionStatus is false, validationStatus is 0 or 2, the deadline has
     * passed, or a field is missing or malformed; any other reply counts as valid.
     */
    private boolean parseResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String licenseType = object.getString("licenseType");
            int validationStatus = object.getInt("validationStatus");
            String deadline = object.getString("deadline");
            boolean permissionStatus = object.getBoolean("permissionStatus");

            CCLog.i("parseResult licenseType:" + licenseType + ", validationStatus:" + validationStatus
                    + ", deadline:" + deadline + ", permission:" + permissionStatus);
            if (permissionStatus) {
                if (validationStatus == 0 || validationStatus == 2) {
                    return false;
                }

                // The deadline must match this pattern, such as "2030/01/31 23:59:59", and is read
                // in the device's default time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                Date des = df.parse(deadline);
                Date date = new Date();

                // A deadline even one second before now fails; a deadline equal to the current
                // instant still passes.
                if (des.compareTo(date) < 0) {
                    return false;
                }
                // An "in_dash" type, in any letter case, returns true here; other types reach the
                // final return true, so the type never changes the outcome.
                if (licenseType.equalsIgnoreCase("in_dash")) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
