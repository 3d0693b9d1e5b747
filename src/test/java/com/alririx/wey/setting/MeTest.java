/*
 * Walks the Me page that HomeActivity opens for a result. It checks the cache size the page shows
 * and clears, the pages its rows start, and the result codes its tabs hand back, which
 * HomeActivity turns into the next screen. A second test follows the rows to the language list and
 * checks that the chosen language is saved and survives a restart of the application in another
 * system language. Each next screen is taken from Robolectric's queue of started intents and built
 * from that intent.
 */
package com.alririx.wey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alririx.wey.AppTest;
import com.alririx.wey.HomeActivity;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.AboutActivity;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.ccadk.dvr.HelpActivity;
import com.alririx.wey.ccadk.dvr.MeActivity;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.setting.LanguageSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.VLCApplication;

import java.io.File;

/**
 * The Me page from HomeActivity's me tab, and the language it leads to.
 */
public class MeTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the next
     * screen started; with none started it returns null and this line throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meShowsAndClearsTheCacheAndHandsItsTabsBack() throws Exception {
        // 1572864 is 1.5 × 1048576, which the page shows as 1.50MB.
        addFile(new File(app.getCacheDir(), "images"), "a.jpg", 1572864, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txt_me).performClick();
        // The me tab starts MeActivity for a result; the intent is kept so that a result can be
        // fed back to home further down.
        ShadowActivity.IntentForResult me = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MeActivity.class.getName(), me.intent.getComponent().getClassName());
        MeActivity page = Robolectric.buildActivity(MeActivity.class, me.intent).setup().get();
        final TextView size = page.findViewById(R.id.tv_cache_size);
        assertEquals("1.50MB", size.getText().toString());

        // On this page the help row raises a dialog that clears the cache, and its btn_right
        // confirms.
        page.findViewById(R.id.layout_help).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The size text changes only once clearing has run, so it is polled; afterwards the images
        // folder itself is gone, not just emptied.
        waitFor(() -> "0.00MB".equals(size.getText().toString()));
        assertFalse(new File(app.getCacheDir(), "images").exists());

        page.findViewById(R.id.layout_common_setting).performClick();
        assertEquals(HelpActivity.class.getName(), started(page));
        page.findViewById(R.id.layout_about).performClick();
        Intent about = shadowOf(page).getNextStartedActivity();
        TextView version = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.txt_version);
        assertEquals("Ver 1.0", version.getText().toString());

        // The dash cam tab ends the page with result code 1, and handing that code back to home
        // makes home start DVRActivity.
        page.findViewById(R.id.txt_dash_cam).performClick();
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        shadowOf(home).receiveResult(me.intent, 1, null);
        assertEquals(DVRActivity.class.getName(), started(home));

        // The first page is finishing, so a new one is built from the same intent to check that
        // the album tab hands back code 2.
        MeActivity again = Robolectric.buildActivity(MeActivity.class, me.intent).setup().get();
        again.findViewById(R.id.txt_album).performClick();
        assertEquals(2, shadowOf(again).getResultCode());
    }

    @Test
    public void chosenLanguageRestartsHomeInIt() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.layout_common_setting).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.layout_language).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(LanguageSettings.class.getName(), intent.getComponent().getClassName());
        LanguageSettings language = Robolectric.buildActivity(LanguageSettings.class, intent).setup().get();
        // Chinese is marked before any choice is made.
        assertTrue(language.findViewById(R.id.gou_chinese).getVisibility() == View.VISIBLE);

        ((View) language.findViewById(R.id.gou_german).getParent()).performClick();
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restart reaches HomeActivity with FLAG_ACTIVITY_CLEAR_TOP set, and the rebuilt home
        // labels its me tab in German ("Ich").
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("Ich", ((TextView) home.findViewById(R.id.txt_me)).getText().toString());
        assertEquals("german", PreferenceUtil.getString("language", null));

        // The app starts again, in the system's language: the saved one holds.
        RuntimeEnvironment.setQualifiers("en");
        // With the qualifier set to en, resources alone give "Me". The "Ich" seen after the
        // application's onCreate runs again can therefore come only from the saved "german".
        assertEquals("Me", app.getString(R.string.me));
        ((VLCApplication) app).onCreate();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Ich", ((TextView) home.findViewById(R.id.txt_me)).getText().toString());
    }
}
