/*
 * Shows a CustomEnterDialog over a HomeActivity, types into its field and presses the right
 * button. It then checks that the listener got exactly that text and that the dialog is no longer
 * showing.
 */
package com.alririx.wey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.EditText;

import com.alririx.wey.CCkit.custom.CustomEnterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The right button closes the dialog and hands back what was typed.
 */
public class CustomEnterDialogTest extends AppTest {

    @Test
    public void rightButtonHandsBackTheText() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomEnterDialog dialog = new CustomEnterDialog(home, "Name", "hint");
        // A one-element array lets the anonymous listener store the text, since the locals it
        // captures must be effectively final.
        final String[] entered = new String[1];
        dialog.setOnDialogButtonClickListener(new CustomEnterDialog.OnDialogButtonClickLister() {
            @Override
            public void leftClick(DialogInterface dialog) {
            }

            @Override
            public void rightClick(DialogInterface dialog, String enterStr) {
                entered[0] = enterStr;
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edt)).setText("front cam");
        dialog.findViewById(R.id.btn_right).performClick();

        assertEquals("front cam", entered[0]);
        assertFalse(dialog.isShowing());
    }
}
