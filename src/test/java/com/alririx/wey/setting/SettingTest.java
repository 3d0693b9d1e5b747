package com.alririx.wey.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.alririx.wey.AppTest;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.common.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

/**
 * Opens the settings screens the way the app does: from the dash-cam page, on the dash cam's Wi-Fi.
 */
abstract class SettingTest extends AppTest {
    static final String CAM_WIFI = "CARDV-8899";

    /**
     * Puts the phone on the dash cam's Wi-Fi, opens DVRActivity and taps its row; the screen it
     * starts must be cls.
     */
    static <T extends Activity> T open(int row, Class<T> cls) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + CAM_WIFI + "\"");
        shadowOf(info).setNetworkId(7);
        shadowOf(wifi).setConnectionInfo(info);
        DVRActivity dvr = Robolectric.buildActivity(DVRActivity.class).setup().get();
        dvr.findViewById(row).performClick();
        Intent intent = shadowOf(dvr).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the row that holds the check mark (the row carries the screen's onClick handler). */
    static void tapRowOf(Activity activity, int gou) {
        ((View) activity.findViewById(gou).getParent()).performClick();
    }

    /** Taps the view that shows this text, such as a screen's Back button. */
    static void tapText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String pref(String key) {
        return PreferenceUtil.getString(key, null);
    }
}
