package com.alririx.wey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.ccadk.util.SendRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * SendRequest builds the device command and queues it through CCKit; the reply reaches the
 * caller's listener under its what.
 */
public class SendRequestTest extends AppTest {
    /**
     * Filled by the listener and read by replied and the asserts.
     */
    private final List<String> replies = new ArrayList<>();
    private final OnResponseListener<String> listener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            replies.add(what + ":" + response.get());
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            replies.add(what + ":failed");
        }

        @Override
        public void onFinish(int what) {
        }
    };

    private final Callable<Boolean> replied = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !replies.isEmpty();
        }
    };

    @Test
    public void commandReachesTheDashCamAndTheReplyTheListener() throws Exception {
        SendRequest.sendRequestWithPar(42, 2011, 2, listener);
        waitFor(replied);

        assertEquals("2", cam.setting(2011));
        assertTrue(replies.get(0), replies.get(0).startsWith("42:") && replies.get(0).contains("<Status>0</Status>"));
    }

    @Test
    public void textParameterIsSentWhole() throws Exception {
        SendRequest.sendRequestWithStr(5, 3004, "pass word+1&x", listener);
        waitFor(replied);

        assertEquals("pass word+1&x", cam.setting(3004));
    }

    @Test
    public void cancelledCommandsNeverReachTheListener() throws Exception {
        SendRequest.sendRequest(3016, 3016, listener);
        // Cancels what has been queued so far, here only 3016, before 3035 is sent.
        CCKit.getInstance().cancelBySign();
        SendRequest.sendRequest(3035, 3035, listener);
        waitFor(replied);
        // After the first reply the code waits and runs the queue again, giving a late 3016 reply
        // time to arrive and be counted.
        Thread.sleep(200);
        waitFor(replied);

        assertEquals(1, replies.size());
        assertTrue(replies.get(0).startsWith("3035:"));
    }
}
