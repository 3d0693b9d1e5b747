/*
 * Sets the dash cam's password from ModifyPasswordActivity. A valid pair raises a confirm dialog,
 * and its first button sends the password; the test then expects it on the dash cam, in the
 * preference and in a success toast. The second test feeds rejected pairs, each of which must
 * toast its message and raise no dialog. It then stops the dash cam to show that a failed send
 * leaves both the stored and the dash cam's password as they were.
 */
package com.alririx.wey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.alririx.wey.R;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.setting.ModifyPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dash cam's Wi-Fi password (3004), after the input checks and the confirm dialog.
 */
public class PasswordTest extends SettingTest {

    /**
     * The checks run on the tap of sure_btn, so both fields are filled first.
     */
    private static void enter(ModifyPasswordActivity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.newPsw_edt)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPwd_edt)).setText(confirm);
        screen.findViewById(R.id.sure_btn).performClick();
    }

    @Test
    public void newPasswordIsSentAfterTheConfirm() throws Exception {
        final ModifyPasswordActivity screen = open(R.id.txt_password, ModifyPasswordActivity.class);
        enter(screen, "Road2026", "Road2026");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(screen::isFinishing);

        assertEquals("Road2026", cam.setting(3004));
        assertEquals("Road2026", pref("password"));
        assertEquals(text(R.string.psw_set_success), toast());
    }

    @Test
    public void inputChecksStopBeforeTheDashCamAndAFailedReplyKeepsTheOldPassword() throws Exception {
        PreferenceUtil.commitString("password", "OldPass99");
        ModifyPasswordActivity screen = open(R.id.txt_password, ModifyPasswordActivity.class);
        // Each row holds the new password, its confirm and the name of the expected string
        // resource. The rows cover empty input, a confirm that differs only in case or in one
        // digit, the dash cam's current 12345678, six characters, a space, and the saved old
        // password.
        String[][] cases = {{"", "Road2026", "new_password_insufficient_length"},
                {"Road2026", "ROAD2026", "password_and_confirm_password_not_same"},
                {"Road2026", "Road2027", "password_and_confirm_password_not_same"},
                {"12345678", "12345678", "not_same_default_pw"},
                {"Road26", "Road26", "create_password_815_characters"},
                {"Road 2026", "Road 2026", "create_password_815_characters"},
                {"OldPass99", "OldPass99", "not_same_old_pw"}};
        for (String[] c : cases) {
            enter(screen, c[0], c[1]);
            int res = screen.getResources().getIdentifier(c[2], "string", screen.getPackageName());
            // The new password serves as the assertion message, so a failure tells which row
            // broke.
            assertEquals(c[0], text(res), toast());
            // No dialog at all means the check stopped the flow before the confirm step.
            assertNull(ShadowDialog.getLatestDialog());
        }

        cam.stop();
        enter(screen, "Road2026", "Road2026");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> text(R.string.shezhishibai).equals(toast()));
        assertEquals("OldPass99", pref("password"));
        assertFalse(screen.isFinishing());
        // The dash cam still holds 12345678, the value it started with.
        assertEquals("12345678", cam.setting(3004));
    }
}
