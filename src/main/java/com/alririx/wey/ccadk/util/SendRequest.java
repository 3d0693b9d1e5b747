/*
 * Builds and queues command requests for a device that answers at one fixed local HTTP endpoint,
 * plus one request to a URL the caller supplies. Each command method asks the shared CCKit
 * instance for a request to that base URL and adds "custom"=1 and a numeric "cmd". Some also add
 * one integer "par" or one "str" string, and each then hands the request to CCKit.addRequest with
 * the caller's "what" and listener. The class keeps no state of its own. Replies come back only
 * through the listener, which can tell them apart by the "what" value the caller chose.
 */
package com.alririx.wey.ccadk.util;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.CCkit.util.CCLog;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SendRequest {

    /**
     * Plainest form: only "custom" and "cmd" are sent, with the default method and timeouts that
     * createRequest gives, so what the device does depends on the command number alone.
     */
    public static void sendRequest(int what,int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        CCKit.getInstance().addRequest(what, request, callback);
    }
    /**
     * Same as the plain sendRequest, plus the caller's integer as "par", added after "cmd".
     */
    public static void sendRequestWithPar(int what,int cmd, int par, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", par);
        CCKit.getInstance().addRequest(what, request, callback);
    }


    /**
     * The string is added exactly as given; any escaping of spaces or symbols is left to the
     * request object.
     */
    public static void sendRequestWithStr(int what, int cmd, String str,  OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", str);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     *
     * @param what request标志符
     * @param cmd 命令
     * @param time 连接超时时间 秒
     * @param callback 回调
     */
    public static void sendRequest(int what,int cmd,int time, OnResponseListener callback) {
        // The time argument is in seconds and becomes milliseconds here, so time=5 gives a 5000 ms
        // connect timeout; any value above 2147483 overflows the int product and turns negative.
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.setConnectTimeout(time * 1000);
        request.add("custom", "1");
        request.add("cmd", cmd);
        CCKit.getInstance().addRequest(what, request, callback);
    }


    /**
     * Unlike most methods here, this one asks for GET explicitly and types the request and
     * listener as String, so the listener receives the body as text; connecting may take up to 20
     * seconds and reading up to 10.
     */
    public static void openSession(int what, OnResponseListener<String> callback) {
        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?", RequestMethod.GET);
        // The two setters can be chained because setConnectTimeout returns the request itself.
        request.setConnectTimeout(20 * 1000).setReadTimeout(10 * 1000);
        request.add("custom", "1");
        request.add("cmd", 3035);

        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Sends a fixed command number with the caller's par, using the same 20 and 10 second timeouts
     * as openSession.
     */
    public static void liveViewControl(int what, int par, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.setConnectTimeout(20 * 1000).setReadTimeout(10 * 1000);
        request.add("custom", "1");
        request.add("cmd", 2001);
        request.add("par", par);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * GET is requested explicitly; the command number is fixed, no par or str is sent, and the
     * default timeouts apply.
     */
    public static void liveView(int what, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?", RequestMethod.GET);
        request.add("custom", "1");
        request.add("cmd", 2019);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Unlike the other methods, par comes first here, before what and cmd, so callers passing ints
     * by position must keep this order or the device gets the wrong command.
     */
    public static void changeMode(int par, int what,int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.setConnectTimeout(20 * 1000).setReadTimeout(10 * 1000);
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", par);
        CCKit.getInstance().addRequest(what, request, callback);
    }


    public static void getPhotos(long startTime,long endTime,int getNum,int what, OnResponseListener callback) {
        // start is always 0, so startTime never reaches the device; only the end of the range is
        // sent.
        long start = 0;
        // Integer division turns milliseconds into whole seconds and drops the rest, so an endTime
        // of 90500 becomes 90.
        long end = endTime / 1000;
        // The fields are joined with dashes and a fixed final 2, so end 90 with getNum 20 gives
        // the string "0-90-20-2".
        String range = start+"-"+end+"-"+getNum+ "-"+ 2;
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", 8021);
        request.add("str", range);

        CCKit.getInstance().addRequest(what, request, callback);
    }


    /**
     * Requests the remote video list; the time range and count are not sent to the device.
     */
    public static void getVideos(long startTime,long endTime,int getNum, int what,OnResponseListener callback) {
        // getNum is used only in this log line; the request built below is the same one
        // getRemoteList sends.
        CCLog.i("getVideos getNum:"+getNum);
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", 3015);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Sends a fixed command with no par or str and the default timeouts.
     */
    public static void getRemoteList( int what, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", 3015);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Both the command and the string come from the caller, so any command that takes one string
     * argument can go through here; fStr is passed on unchanged.
     */
    public static void getRemoteFilesByTime(int what,String fStr, int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", fStr);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Fixed command with no parameters and the default timeouts; the reply reaches the listener
     * under the caller's what value.
     */
    public static void takePicture(int what,OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", 2017);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Sends a file command (such as lock or unlock) for the given remote file path.
     */
    public static void remoteFileControl(int what,String fPath, int cmd, OnResponseListener callback) {
        // The path is logged first, and the request is logged after its parameters are added, so
        // both sides of the build show up in the log before it is queued.
        CCLog.i("lock fPath:" + fPath);
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", fPath);
        CCLog.i("request=request.url()=" + request.url());
        CCLog.i("request=request.toString()" + request.toString());
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Builds the same request as the plain sendRequest overload: only "custom" and the caller's
     * "cmd".
     */
    public static void settingControl(int what,int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    public static void settingDate(int what,int cmd, OnResponseListener callback) {
        // The date is read at call time, so a request queued just before midnight carries the
        // earlier day.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // Locale.US keeps digits and separators fixed whatever the phone's language, giving a
        // four-digit year then a zero-padded two-digit month and day.
        SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = simpDate.format(calendar.getTime());
        CCLog.i("settingDate date:" + date);
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", date);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    public static void settingTime(int what,int cmd, OnResponseListener callback) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // "HH" is the 24-hour clock with zero padding, so 9:05:03 in the evening formats as
        // "21:05:03".
        SimpleDateFormat simpDate = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String time = simpDate.format(calendar.getTime());
        CCLog.i("settingDate time:" + time);
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", time);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    public static void setAudio(int what,int cmd,boolean onoff, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        // The flag becomes 1 for true and 0 for false, because the device receives par as a
        // number.
        int par;
        if(onoff){
            par = 1;
        }else {
            par = 0;
        }
        request.add("par", par);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * lvl is sent unchanged as "par"; no range check is made here.
     */
    public static void setAllocationSpace(int what,int cmd,int lvl, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", lvl);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Same shape as setAllocationSpace: the caller's level goes out unchanged as "par".
     */
    public static void setGsensor(int what,int cmd,int lvl, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", lvl);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    public static void setHDR(int what,int cmd, boolean on,OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        // The same true-to-1, false-to-0 mapping as setAudio, done inline.
        request.add("par", on?1:0);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * p is sent unchanged as the "str" parameter; this method does no hashing or encoding of it.
     */
    public static void ModifyPassword(int what,int cmd, String p, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", p);
        CCKit.getInstance().addRequest(what, request, callback);
    }


    /**
     * id is sent unchanged as "par"; which values the device accepts is not checked here.
     */
    public static void setVideoRecSize(int what,int cmd,int id, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", id);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * The caller's par is sent unchanged, with the default timeouts.
     */
    public static void setVideoCyclic(int what,int cmd,int par, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", par);
        CCKit.getInstance().addRequest(what, request, callback);
    }


    /**
     * true sends par 1 and false sends par 0, the same mapping as setAudio.
     */
    public static void formatSD(int what,int cmd,boolean ok, OnResponseListener callback) {//格式化
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        int par;
        if(ok){
            par = 1;
        }else {
            par = 0;
        }
        request.add("par", par);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Sends only "custom" and the caller's command, with no par or str.
     */
    public static void restartWifiBlock(int what,int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Always asks with the fixed string "all" and allows 20 seconds to connect and 15 to read,
     * longer than the defaults used by most commands here.
     */
    public static void qryCyclic(int what, int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.setConnectTimeout(20 * 1000).setReadTimeout(15 * 1000);
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", "all");
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * par is fixed at 0 here and at 1 in startLiveView, so callers choose stop or start by the
     * method they call but must pass a matching cmd themselves.
     */
    public static void stopLiveView(int what, int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", 0);
        CCKit.getInstance().addRequest(what, request, callback);
    }
    public static void startLiveView(int what, int cmd, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", 1);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Gets the longest connect timeout in the class, 60 seconds, with 15 seconds to read; pair is
     * sent unchanged as "str".
     */
    public static void setTirePair(int what, int cmd, String pair, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.setConnectTimeout(60 * 1000).setReadTimeout(15 * 1000);
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", pair);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * Same 60 and 15 second timeouts as setTirePair, with the swap string passed through
     * unchanged.
     */
    public static void swapTire(int what, int cmd, String swap, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.setConnectTimeout(60 * 1000).setReadTimeout(15 * 1000);
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("str", swap);
        CCKit.getInstance().addRequest(what, request, callback);
    }

    /**
     * index is sent unchanged as "par" with the default timeouts.
     */
    public static void setPip(int what, int cmd, int index, OnResponseListener callback) {
        Request request  = CCKit.getInstance().createRequest("http://192.168.1.254/?");
        request.add("custom", "1");
        request.add("cmd", cmd);
        request.add("par", index);
        CCKit.getInstance().addRequest(what, request, callback);
    }


    /**
     * The only method that uses the caller's URL instead of the fixed base address and adds no
     * "custom" or "cmd"; it sets a 20 second connect timeout and leaves the read timeout at its
     * default.
     */
    public static void getFwVersionFromServer(int what,String url,OnResponseListener callback){
        Request<String> request = CCKit.getInstance().createRequest(url);
        request.setConnectTimeout(20 * 1000);
        CCKit.getInstance().addRequest(what, request, callback);
    }

}
