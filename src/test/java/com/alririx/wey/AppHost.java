package com.alririx.wey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandIn;

/**
 * The host's part of the README's start command: serves the card folder named by -Dcard through the
 * stand-in, starts the manifest's launcher activity under Robolectric and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // -Dcard picks the folder, defaulting to card under the working directory; mkdirs lets a
        // new folder be used.
        File card = new File(System.getProperty("card", "card"));
        card.mkdirs();
        StandIn cam = StandIn.start(Integer.getInteger("standin.port"), card);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher is found from the package's launch intent rather than named, so
            // whatever the manifest marks as launcher is started; asSubclass throws if that class
            // is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so its views exist before
            // they are printed.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + launcher.getSimpleName() + " (card: " + card.getAbsolutePath() + ")");
            print(activity.getWindow().getDecorView());
        } finally {
            cam.stop();
        }
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text, buttons included, prints as one bracketed line, and an empty one
        // prints nothing; other views are descended into only when they are groups.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
