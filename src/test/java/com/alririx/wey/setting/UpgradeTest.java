/*
 * Runs the firmware upgrade from UpgradeActivity against cam. The screen reads the dash cam's
 * version and opens the Internet panel with request code 6. Once mobile data is active it asks the
 * update server, whose offer appears in a dialog. Accepting downloads the firmware into
 * Constant.BIN_DIR and opens the panel again with code 8; coming back and rejoining Wi-Fi uploads
 * the file, the dash cam flashes it, and a success or failure dialog leads back to DVRActivity.
 * Failures are staged by stopping cam, deleting the file or changing the versions cam reports.
 */
package com.alririx.wey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.common.constant.Constant;
import com.alririx.wey.common.utils.ConnectionReceiver;
import com.alririx.wey.module.setting.UpgradeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

/**
 * The firmware upgrade, from the version check over mobile data to the flash on the dash cam.
 */
public class UpgradeTest extends SettingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Waits for the Internet panel the screen opens for a result with this request code. */
    private static Intent panel(final UpgradeActivity screen, final int requestCode) throws Exception {
        // A one-slot array lets the polling lambda keep the match, since the locals it captures
        // must be effectively final.
        final Intent[] panel = new Intent[1];
        waitFor(() -> {
            // Each poll takes one started intent off the queue, so screens started with another
            // request code are dropped while waiting.
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null && started.requestCode == requestCode) {
                panel[0] = started.intent;
            }
            return panel[0] != null;
        });
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, panel[0].getAction());
        return panel[0];
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null stands for no dialog or a hidden one. The text is read from txt_message, so only
        // dialogs that have that view can match.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString() : null;
    }

    /** Accepts firmware 1.1 when it is offered: the download runs, then the panel opens. */
    private Intent acceptOffer(UpgradeActivity screen) throws Exception {
        // The offer dialog is recognised by its full formatted text, here for version 1.1.
        final String offer = String.format(text(R.string.firmware_latest), "1.1");
        waitFor(() -> offer.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        return panel(screen, 8);
    }

    /** Comes back from the panel and the phone joins the dash cam's Wi-Fi again: the upload starts. */
    private void backOnTheDashCam(UpgradeActivity screen, Intent panel) {
        // After the panel returns, a connected-Wi-Fi broadcast stands for the phone rejoining the
        // dash cam, and the tests expect it to start the upload.
        shadowOf(screen).receiveResult(panel, Activity.RESULT_OK, null);
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifi.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(wifi);
    }

    private static void waitForDialog(final String message) throws Exception {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 250 ms, so posts delayed into the
            // future also run. A plain idle would run only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return message.equals(dialogText());
        });
    }

    /** Reads the version, confirms, comes back from the panel on mobile data: the server is asked. */
    private UpgradeActivity askUpdateServer() throws Exception {
        final UpgradeActivity screen = open(R.id.txt_upgrade, UpgradeActivity.class);
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_ver)).length() > 0);
        assertEquals(cam.firmwareVersion(), ((TextView) screen.findViewById(R.id.tv_ver)).getText().toString());
        // Tapping the upgrade row raises a confirm dialog, and its btn_right opens the panel with
        // request code 6, whose return is then simulated.
        screen.findViewById(R.id.layout_upgrade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(screen).receiveResult(panel(screen, 6), Activity.RESULT_OK, null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active mobile data plus CONNECTIVITY_ACTION stands for the phone reaching the Internet,
        // after which the tests expect the update server to be asked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return screen;
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedAndFlashed() throws Exception {
        final UpgradeActivity screen = askUpdateServer();
        Intent panel = acceptOffer(screen);
        // The downloaded file must be 65536 bytes plus the 21 characters of that text, 65557 in
        // all.
        assertEquals(65536 + "FW96655A\nversion=1.1\n".length(), new File(Constant.BIN_DIR, "FW96655A.bin").length());

        // Back on the dash cam's Wi-Fi: the firmware goes up and 3013 starts the flash.
        backOnTheDashCam(screen, panel);
        waitForDialog(text(R.string.upgrade_suc));

        // The flash shows in the version cam now reports, and the upload shows in its log as a
        // POST to 192.168.1.254.
        assertEquals("96655A_V1.1", cam.firmwareVersion());
        assertTrue(cam.log().contains("192.168.1.254 POST /"));
        // The firmware file is deleted once it has gone up.
        assertFalse(new File(Constant.BIN_DIR, "FW96655A.bin").exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        assertEquals(DVRActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedUploadEndsInTheFailureDialog() throws Exception {
        final UpgradeActivity screen = askUpdateServer();
        Intent panel = acceptOffer(screen);

        // Stopping cam after the download makes only the upload fail.
        cam.stop();
        backOnTheDashCam(screen, panel);
        waitForDialog(text(R.string.upgrade_fail));

        // The file is gone after a failed upload as well.
        assertFalse(new File(Constant.BIN_DIR, "FW96655A.bin").exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        assertEquals(DVRActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadEndsInTheFailureDialog() throws Exception {
        askUpdateServer();
        final String offer = String.format(text(R.string.firmware_latest), "1.1");
        waitFor(() -> offer.equals(dialogText()));
        // Stopping cam before accepting makes the download itself fail, which must end in the same
        // failure dialog.
        cam.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitForDialog(text(R.string.upgrade_fail));
    }

    @Test
    public void missingFirmwareFileFailsTheUpload() throws Exception {
        final UpgradeActivity screen = askUpdateServer();
        Intent panel = acceptOffer(screen);
        // Deleting the downloaded file makes the upload fail without a flash, so the version stays
        // 96655A_V1.0.
        new File(Constant.BIN_DIR, "FW96655A.bin").delete();
        backOnTheDashCam(screen, panel);
        waitForDialog(text(R.string.upgrade_fail));
        assertEquals("96655A_V1.0", cam.firmwareVersion());
    }

    @Test
    public void shortVersionTextIsOfferedTheUpgrade() throws Exception {
        // A version text as short as "V1" still leads to the 1.1 offer.
        cam.setFirmwareVersion("V1");
        acceptOffer(askUpdateServer());
    }

    @Test
    public void noFirmwareOnOfferEndsTheWait() throws Exception {
        // An empty server version gives the lianjieshibai toast and leaves the latest dialog no
        // longer showing.
        cam.setServerVersion("");
        askUpdateServer();
        waitFor(() -> text(R.string.lianjieshibai).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Counts ConnectionReceiver instances among the receivers Robolectric's shadow lists as
     * registered on the application.
     */
    private long connectionReceivers() {
        return shadowOf((Application) app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ConnectionReceiver).count();
    }

    /** No network twice, then the screen is left: one receiver at a time, none after. */
    @Test
    public void retriedAndLeftUpgradeKeepsNoReceiver() throws Exception {
        UpgradeActivity screen = open(R.id.txt_upgrade, UpgradeActivity.class);
        // No mobile network is made active here, so each round ends in the none_network dialog.
        // Its single button opens the panel with code 8, and that panel's return ends the round.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.layout_upgrade).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            shadowOf(screen).receiveResult(panel(screen, 6), Activity.RESULT_OK, null);
            waitForDialog(text(R.string.none_network));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
            shadowOf(screen).receiveResult(panel(screen, 8), Activity.RESULT_OK, null);
        }
        // After two rounds one ConnectionReceiver is registered, not two, and destroying the
        // screen removes it.
        assertEquals(1, connectionReceivers());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        assertEquals(0, connectionReceivers());
    }

    @Test
    public void sameVersionEndingIsUpToDateAndReconnects() throws Exception {
        // The server's 1.0 matches the end of the dash cam's 96655A_V1.0 and counts as up to date.
        // A toast appears, the panel with code 8 opens, and nothing under /firmware/ is fetched.
        cam.setServerVersion("1.0");
        UpgradeActivity screen = askUpdateServer();
        waitFor(() -> "已经是最新的固件".equals(toast()));

        panel(screen, 8);
        assertFalse(cam.log().toString().contains("/firmware/"));
    }

    @Test
    public void sameFullVersionIsUpToDate() throws Exception {
        // When both versions are the full text 2.10, the up-to-date notice comes as a dialog
        // rather than a toast, and closing it opens the same panel.
        cam.setFirmwareVersion("2.10");
        cam.setServerVersion("2.10");
        UpgradeActivity screen = askUpdateServer();
        waitFor(() -> text(R.string.firmware_latest_already).equals(dialogText()));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        panel(screen, 8);
        assertFalse(cam.log().toString().contains("/firmware/"));
    }
}
