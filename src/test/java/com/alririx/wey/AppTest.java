package com.alririx.wey;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * Runs the app under Robolectric against the hosts' stand-in, which serves a fresh card folder
 * for each test (the proxy settings in the pom send the app's requests to it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected StandIn cam;
    protected File card;

    @Before
    public void startStandIn() throws IOException {
        card = tmp.newFolder("card");
        cam = StandIn.start(Integer.getInteger("standin.port"), card);
    }

    @After
    public void stopStandIn() {
        cam.stop();
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the main thread's queue until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Puts a file of the given size on the card (or anywhere), dated time (epoch ms).
     */
    protected static File addFile(File dir, String name, int size, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(time);
        return file;
    }
}
