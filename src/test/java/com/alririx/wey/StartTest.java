/*
 * Checks app start-up and the home screen's navigation under Robolectric, then the Wi-Fi
 * bookkeeping done when the dash cam's page opens. The first test confirms the application class
 * ran its onCreate, resolves the launcher and clicks each home tab, reading the started intents
 * from the activity's shadow. The second fakes the current Wi-Fi connection, opens DVRActivity and
 * checks the saved SSID and network id.
 */
package com.alririx.wey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.ccadk.dvr.LocalActivity;
import com.alririx.wey.ccadk.dvr.MeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

/**
 * The app starts at its launcher, HomeActivity, whose bar opens the dash cam's page, the
 * album and the Me page; the dash cam's page records the Wi-Fi it is on as the dash cam's.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeAndItsTabs() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application, so a non-null queue shows that
        // VLCApplication.onCreate ran.
        assertTrue(app instanceof VLCApplication);
        assertNotNull(VLCApplication.queue);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        home.findViewById(R.id.txt_dash_cam).performClick();
        assertEquals(DVRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.txt_album).performClick();
        assertEquals(LocalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The Me page's album tab comes back as result 2, which opens the album.
        home.findViewById(R.id.txt_me).performClick();
        // The Me page is opened for a result, so its intent is read from the for-result queue;
        // receiveResult then hands result code 2 back to home.
        Intent me = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MeActivity.class.getName(), me.getComponent().getClassName());
        shadowOf(home).receiveResult(me, 2, null);
        assertEquals(LocalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashCamPageRecordsItsWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, as Android reports it; the saved value must have the quotes
        // stripped.
        shadowOf(info).setSSID("\"CARDV-8899\"");
        shadowOf(info).setNetworkId(7);
        shadowOf(wifi).setConnectionInfo(info);

        // Creating, starting and resuming the page is enough for it to record the network.
        Robolectric.buildActivity(DVRActivity.class).setup();

        assertEquals("CARDV-8899", RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).getString("ssid", null));
        assertEquals(7, VLCApplication.networkId);
        // getWifiSsid compares the current network id, 7, with the recorded 7 and so gives 0,
        // meaning the phone is on the dash cam's Wi-Fi.
        assertEquals(0, VLCApplication.getWifiSsid());
    }
}
