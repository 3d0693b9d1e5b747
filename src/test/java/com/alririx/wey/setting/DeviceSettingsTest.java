/*
 * Drives the dash cam's settings screens, each reached through SettingTest.open from DVRActivity.
 * Each test taps the row that holds a check mark and waits for the saved preference, because the
 * save follows the dash cam's reply. It then checks the value the dash cam recorded, which mark is
 * visible and which toast appeared. After cam.stop() the same tap must leave the preference and
 * the mark as they were.
 */
package com.alririx.wey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alririx.wey.R;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.setting.CaptureMode;
import com.alririx.wey.module.setting.DeviceInfoActivity;
import com.alririx.wey.module.setting.GravityInduction;
import com.alririx.wey.module.setting.PictureSetting;
import com.alririx.wey.module.setting.VideoSegmentation;

import org.junit.Test;

import java.text.DecimalFormat;

/**
 * The dash cam's info and settings screens. A choice shows its check mark
 * and is saved only once the dash cam answers Status 0.
 */
public class DeviceSettingsTest extends SettingTest {

    @Test
    public void deviceInfoShowsVersionSpaceAndAppVersion() throws Exception {
        final DeviceInfoActivity info = open(R.id.txt_device_info, DeviceInfoActivity.class);
        final TextView total = info.findViewById(R.id.tv_total_space);
        // The three values are filled in after the screen opens, so the test polls until all of
        // them are non-empty.
        waitFor(() -> total.length() > 0 && ((TextView) info.findViewById(R.id.tv_free_space)).length() > 0
                && ((TextView) info.findViewById(R.id.tv_ver)).length() > 0);

        assertEquals(cam.firmwareVersion(), ((TextView) info.findViewById(R.id.tv_ver)).getText().toString());
        // 1073741824 is 2^30 bytes, and "#.##" drops trailing zeros: 16106127360 bytes gives 15
        // and shows "15 GB", while 1610612736 gives 1.5 and shows "1.5 GB". Free space is only
        // checked for being filled in.
        assertEquals(new DecimalFormat("#.##").format(card.getTotalSpace() / 1073741824.0) + " GB", total.getText().toString());
        assertEquals("Ver 1.0", ((TextView) info.findViewById(R.id.tv_appver)).getText().toString());
    }

    @Test
    public void gravityIsSavedOnlyWhenTheDashCamAccepts() throws Exception {
        GravityInduction screen = open(R.id.txt_gravity, GravityInduction.class);
        assertTrue(shown(screen, R.id.gou_mid_gravity));

        tapRowOf(screen, R.id.gou_gao_gravity);
        waitFor(() -> "gao".equals(pref("gravity")));
        // The gao choice reaches the dash cam as "3" under setting 2011.
        assertEquals("3", cam.setting(2011));
        assertTrue(shown(screen, R.id.gou_gao_gravity));
        assertFalse(shown(screen, R.id.gou_mid_gravity));
        assertEquals(text(R.string.settingSuccess), toast());

        // With the dash cam stopped the request fails, so the low choice must not be saved and the
        // mark must stay on gao.
        cam.stop();
        tapRowOf(screen, R.id.gou_low_gravity);
        waitFor(() -> text(R.string.settingFail).equals(toast()));
        assertEquals("gao", pref("gravity"));
        assertTrue(shown(screen, R.id.gou_gao_gravity));
        assertFalse(shown(screen, R.id.gou_low_gravity));
    }

    @Test
    public void resolution720() throws Exception {
        PictureSetting screen = open(R.id.txt_picture, PictureSetting.class);
        assertTrue(shown(screen, R.id.gou_1080));

        tapRowOf(screen, R.id.gou_720);
        waitFor(() -> "720".equals(pref("picture")));
        assertEquals("1", cam.setting(2002));
        assertTrue(shown(screen, R.id.gou_720));
        assertFalse(shown(screen, R.id.gou_1080));
    }

    @Test
    public void loopRecordingShowsTheSavedLengthAndSavesTheNewOne() throws Exception {
        // The preference is seeded before the screen opens, so the first mark comes from it: "1"
        // marks the three row. The null below shows that nothing had been sent to the dash cam
        // yet.
        PreferenceUtil.commitString("subsection", "1");
        VideoSegmentation screen = open(R.id.txt_segmentation, VideoSegmentation.class);
        assertTrue(shown(screen, R.id.gou_three));
        assertFalse(shown(screen, R.id.gou_ten));
        assertNull(cam.setting(2003));

        tapRowOf(screen, R.id.gou_five);
        waitFor(() -> "2".equals(pref("subsection")));
        assertEquals("2", cam.setting(2003));
        assertTrue(shown(screen, R.id.gou_five));
        assertFalse(shown(screen, R.id.gou_three));
    }

    @Test
    public void captureModeGoesBack() {
        CaptureMode screen = open(R.id.txt_capture, CaptureMode.class);
        tapText(screen, text(R.string.back));
        // isFinishing turns true once the back button has called finish on the screen.
        assertTrue(screen.isFinishing());
    }
}
