/*
 * Exercises broadcast receivers of the application by sending system broadcasts to it. The first
 * test queues a dash cam request, turns Wi-Fi off and watches whether the request's listener is
 * called back, once in the default state and once after CCKit's setConnect(false). The second
 * makes mobile data the active network and then joins another Wi-Fi. It counts the CONNECT lines
 * to the licence server in cam.log() and checks that no legal mark lands in myPref.
 */
package com.alririx.wey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alririx.wey.AppTest;
import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.ccadk.util.SendRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers the app registers at start, the Wi-Fi watchdog and the licence check.
 */
public class ReceiversTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> replies = new ArrayList<>();
    /**
     * Success and failure both record the request's what, so replies shows that some answer
     * arrived, not which one.
     */
    private final OnResponseListener<String> listener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            replies.add(what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            replies.add(what);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    private void wifiOff() {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
    }

    private long licenceChecks() {
        return cam.log().stream().filter(line -> line.equals("activation.example:443 CONNECT activation.example:443")).count();
    }

    @Test
    public void wifiOffCancelsPendingCommandsUnlessTheAppLeftOnPurpose() throws Exception {
        SendRequest.sendRequest(3016, 3016, listener);
        wifiOff();
        // Idle, sleep, then idle again gives the request time to come back on another thread and
        // its callback time to run on the main looper. An empty list therefore means no callback
        // arrived in that window.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());

        // After setConnect(false), request 3012 does get a callback once Wi-Fi goes off.
        CCKit.getInstance().setConnect(false);
        SendRequest.sendRequest(3012, 3012, listener);
        wifiOff();
        waitFor(() -> !replies.isEmpty());
        assertEquals(3012, (int) replies.get(0));
    }

    @Test
    public void licenceServerIsAskedOnTheInternetAndNothingIsMarkedLegal() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast with mobile data active leads to exactly one licence check.
        waitFor(() -> licenceChecks() == 1);

        // The refused check is not marked done: joining another Wi-Fi asks again.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeNet");
        // Joining a Wi-Fi other than the dash cam's asks again, as the count reaching 2 shows.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, home));
        waitFor(() -> licenceChecks() == 2);
        // The pause gives the second reply time to be handled before the preferences are checked
        // for the marks.
        Thread.sleep(300);

        assertFalse(app.getSharedPreferences("myPref", 0).contains("legal"));
        assertFalse(app.getSharedPreferences("myPref", 0).contains("preLegal"));
    }
}
