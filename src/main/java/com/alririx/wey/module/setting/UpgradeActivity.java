/*
 * Runs a firmware upgrade for a device reached over Wi-Fi. It reads the device's version, takes
 * the phone off the device Wi-Fi to fetch update info over mobile data, and downloads the firmware
 * file. It then rejoins the device Wi-Fi, uploads the file and sends the upgrade command. The
 * integer field status carries the flow from step to step: ConnectionReceiver broadcasts, dialog
 * buttons and MyHandler messages each read it to choose the next action. Worker threads report
 * progress by posting numbered messages to MyHandler, and progressRunnable then paces a progress
 * bar until it declares success or failure, both of which delete the downloaded file and lead back
 * to DVRActivity.
 */
package com.alririx.wey.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.custom.CustomProgressDialog;
import com.alririx.wey.CCkit.custom.CustomProgressbarDialog;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.ccadk.dvr.DVRActivity;
import com.alririx.wey.common.constant.Constant;
import com.alririx.wey.common.utils.ConnectionReceiver;
import com.alririx.wey.common.utils.DeviceUtil;
import com.alririx.wey.common.utils.OTAItem;
import com.alririx.wey.common.utils.OTAUtil;
import com.alririx.wey.common.utils.UpdateInfo;
import com.alririx.wey.common.utils.XmlToJson;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * Implements NetworkChangeCallback so the registered ConnectionReceiver hands every connectivity
 * or Wi-Fi state broadcast to networkChangeReceiver; the one callback serves every stage, and
 * status decides what each broadcast does.
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener, ConnectionReceiver.NetworkChangeCallback {

    private CustomProgressbarDialog progressbarDialog;
    private CustomProgressDialog progressDialog;
    private CustomAlertDialog dialog;
    private KProgressHUD kProgressHUD;
    /**
     * Created lazily when the user first confirms. A Handler built without a looper argument binds
     * to the creating thread's looper, which in the shown callers is the main thread. All worker
     * threads and OkHttp callbacks post to it.
     */
    private MyHandler myHandler;
    /**
     * At most one receiver is kept registered: each registration path either unregisters the
     * previous one or checks for null first, and onDestroy unregisters whatever is left.
     */
    private ConnectionReceiver receiver;
    /**
     * Set by the first broadcast handled in status 1; the ten-second timeout reads it to decide
     * whether to report that no network came up.
     */
    private boolean networkAvailable = false;
    private boolean needUpgrade = false;
    private String currentVersion;
    /**
     * Step of the upgrade flow: -1 before the user confirms, 1 waiting for mobile data, 3
     * downloading, 2 downloaded and rejoining the device Wi-Fi, 4 uploading, 5 upgrade command
     * sent, 6 countdown to success, 0 abandoning and rejoining the device. progressRunnable also
     * treats 7 as failure.
     */
    private int status = -1;
    /**
     * These three format strings are fetched from resources on first use in updateProgress and
     * reused afterwards.
     */
    private String downloadString = null;
    private String uploadString = null;
    private String upgradeString = null;
    /**
     * Shared percentage written by the download thread, the upload body and progressRunnable; each
     * writer overwrites it, and case 24 resets it to 0 before the upgrade bar starts counting.
     */
    private int progress = 0;
    /**
     * Latches once an update offer dialog has been shown, so one check opens at most one dialog
     * even if several entries qualify; getOTAUrl also reads it to detect that no entry led to a
     * dialog.
     */
    private boolean fwResponse = false;
    private boolean isFirst = true;
    /**
     * -1 means not yet computed; the first status-6 tick sets it to one fifth of the remaining
     * distance to 100, so five ticks fill the bar.
     */
    private int offset = -1;
    /**
     * Number of status-6 ticks left before progressRunnable declares success.
     */
    private int leftTime = 5;
    /**
     * SSID of the device network, read from preferences in init; networkChangeReceiver compares
     * the joined network against it, bare or quoted.
     */
    private String devWifi;

    private TextView tv_ver;
    /**
     * 软件升级

     */
    @Override
    protected void findView() {
        tv_ver=findViewById(R.id.tv_ver);
        // Only the upgrade row gets a click listener, and onClick handles that single id.
        findViewById(R.id.layout_upgrade).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // BIN_DIR is a shared constant, so the download, upload and cleanup paths all build the
        // firmware path from the value set here.
        Constant.BIN_DIR = Environment.getExternalStorageDirectory().getPath() + "/DVRbin/";
        // The firmware is downloaded into this folder, so it must exist.
        new File(Constant.BIN_DIR).mkdirs();
        // The version request goes out first; currentVersion stays null until its reply arrives,
        // and both upgradeConfirm overloads compare against it.
        getVer();
        SharedPreferences myPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Must be loaded before any status-2 broadcast arrives, since the SSID match in
        // networkChangeReceiver uses it.
        devWifi = myPref.getString("ssid", "");
        Log.i("UpgradeActivity","devWifi="+devWifi);


    }

    /**
     * Asks the device for its version through the shared Volley queue. The XML reply is converted
     * to JSON, and Function.Status 0 means Function.String holds the version text. Once the reply
     * is handled, whether or not parsing threw, delBin sends the next device command, so the two
     * requests run in order. A network error only shows a toast and skips delBin.
     */
    private void getVer(){
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET,  "http://192.168.1.254/?custom=1&cmd=3012", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                     JSONObject  function = jsonObject.getJSONObject("Function");
                    // This local status shadows the field, so the check here does not touch the
                    // upgrade flow state.
                    int status = function.getInt("Status");
                    if (status==0){
                        tv_ver.setText(function.getString("String"));
                        // Kept apart from the label text because upgradeConfirm compares this full
                        // string, while getOTAUrl compares only the label's last three characters.
                        currentVersion=function.getString("String");
                    }else {
                        Toast.makeText(UpgradeActivity.this, R.string.nobanben, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                delBin();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UpgradeActivity.this, R.string.lianjieshibai, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }
    /**
     * Sends a second device command after getVer; the reply is converted and its Function element
     * read, but nothing from it is kept, and request errors are ignored.
     */
    private void delBin(){
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET,  "http://192.168.1.254/?custom=1&cmd=8004", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    jsonObject.getJSONObject("Function");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VLCApplication.queue.add(request);
    }


    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected int setViewId() {
        return R.layout.cc_activity_upgrade;
    }

    /**
     * Unregisters a receiver left by an unfinished stage; the activity registers it on itself, so
     * it must be removed before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Builds a cancellable spinning HUD with a half-dimmed background and keeps it in
     * kProgressHUD.
     */
    private void showProgress(String title) {
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(title)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Public method taking a View, the shape used by layout onClick handlers; when
     * VLCApplication.getWifiSsid() returns 0 it opens DVRActivity in a new task, otherwise it only
     * finishes this activity.
     */
    public void closeGravityInduction(View view) {
            if (VLCApplication.getWifiSsid()==0){
                Intent intent = new Intent(UpgradeActivity.this, DVRActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else{
                finish();
            }
    }
    /**
     * 用户确认连接网络，进行远程版本升级
     */
    @Override
    public void onClick(View v) {

        // Only layout_upgrade is handled; any other id falls through the switch.
        switch (v.getId()) {
            case R.id.layout_upgrade:
                // The dialog cannot be cancelled, so the user must choose; Cancel does nothing and
                // leaves status at its current value.
                dialog = new CustomAlertDialog(UpgradeActivity.this, null, getString(R.string.upgrade_need_network)
                        , getString(R.string.cancel), getString(R.string.ok));
                dialog.setCancelable(false);
                dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void leftClick(DialogInterface dialog) {

                    }

                    @Override
                    public void rightClick(DialogInterface dialog) {
                        // Status 1 makes the next network broadcast trigger the update-info fetch.
                        status = 1;
                        //通过4G网下载bin文件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                            startActivityForResult(panelIntent, 6);
                        } else {
                            showProgressDialog(getString(R.string.processing));
                            // The kit's connected flag is cleared before leaving the device
                            // network; the shown code sets it back to true only after the device
                            // SSID is rejoined in networkChangeReceiver.
                            CCKit.getInstance().setConnect(false);
                            // The handler has to exist before the timeout and any worker thread
                            // post to it.
                            if (myHandler == null) {
                                myHandler = new MyHandler(UpgradeActivity.this);
                            }

                            // 超过10秒网络仍不可用
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!networkAvailable) {
                                        dismissProgressDialog();
                                        showDialog(getString(R.string.none_network), new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                                            @Override
                                            public void single_Click(DialogInterface dialog) {
                                                needUpgrade = false;
                                                status = 0;
                                                //重新连接设置
                                                reconnectToDevice();

                                            }
                                        });
                                    }
                                }
                            }, 10000);

                            //WiFi关闭后连接
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            // With Wi-Fi off the phone can fall back to mobile data, which is what
                            // the status-1 broadcast waits for.
                            wifiManager.setWifiEnabled(false);
                            Log.i("UpgradeActivity","关闭WiFi");
                            // An older receiver is unregistered first so only one receiver is
                            // registered at a time.
                            if (receiver != null) unregisterReceiver(receiver);
                            receiver = new ConnectionReceiver();
                            receiver.setCallback(UpgradeActivity.this);
                            IntentFilter filter = new IntentFilter();
                            // Both general connectivity changes and Wi-Fi state changes are
                            // watched; networkChangeReceiver reads the Wi-Fi extras only in status
                            // 2.
                            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            registerReceiver(receiver, filter);
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 returns from the panel opened for the download; it repeats the
        // pre-Android 10 setup, except that Wi-Fi is not switched off here.
        if (requestCode == 6) {
            showProgressDialog(getString(R.string.processing));
            CCKit.getInstance().setConnect(false);
            if (myHandler == null) {
                myHandler = new MyHandler(UpgradeActivity.this);
            }

            // 超过10秒网络仍不可用
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!networkAvailable) {
                        dismissProgressDialog();
                        showDialog(getString(R.string.none_network), new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                            @Override
                            public void single_Click(DialogInterface dialog) {
                                needUpgrade = false;
                                status = 0;
                                //重新连接设置
                                reconnectToDevice();
                            }
                        });
                    }
                }
            }, 10000);
            if (receiver != null) unregisterReceiver(receiver);
            receiver = new ConnectionReceiver();
            receiver.setCallback(UpgradeActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(receiver, filter);
        } else if (requestCode == 8) {
            if (receiver == null) {
                receiver = new ConnectionReceiver();
                receiver.setCallback(UpgradeActivity.this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                registerReceiver(receiver, filter);
            }
        }


    }

    /**
     * Reuses one non-cancelable progress dialog and only swaps its message, so repeated calls do
     * not stack dialogs.
     */
    private  void showProgressDialog(String content) {

        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCancelable(false);

        }
        progressDialog.setMessage(content);
        progressDialog.show();
    }
    private void dismissProgressDialog() {
        // Skipped when the dialog is not showing or the activity is finishing, so no dismiss is
        // attempted against a window that is going away.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }
    private void dismissProgressbar() {
        if (progressbarDialog != null && progressbarDialog.isShowing() && !isFinishing()) {
            progressbarDialog.dismiss();
        }
    }
    /**
     * 网络变化回调：4G可用时获取固件信息，重新连上设备WiFi后上传固件
     */
    @Override
    public void networkChangeReceiver(Context context, Intent intent) {
        // Single entry point for every broadcast the receiver passes on, with status choosing the
        // step. In status 1 any broadcast is taken as mobile data being up, and the intent's state
        // is not checked. In status 0 the phone is pointed back at the saved network. Otherwise,
        // with Wi-Fi on and status 2, a CONNECTED event on the device SSID starts the upload. With
        // Wi-Fi off, status is forced to 2 and the saved network is requested.
        Log.e("UpgradeActivity","网络变化+++++++++++++++++networkChangeReceiver");

        if (status == 1) {
            Log.e("UpgradeActivity","this.status == 1");
            // Setting this before the ten-second timeout fires keeps the no-network dialog from
            // appearing.
            networkAvailable = true;
            myHandler.removeCallbacks(null);
            Log.e("UpgradeActivity","4G网络可用");
            // The receiver is detached right away so later broadcasts during the fetch and
            // download cannot re-enter this branch.
            if (receiver != null) {
                receiver.setCallback(null);
                unregisterReceiver(receiver);
                receiver = null;
            }
            // After a 500 ms pause on a worker thread, getOTAUrl only queues a Volley request,
            // whose callbacks Volley delivers on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //调取获取更新Url
                    fwResponse = false;
                    getOTAUrl("http://203.0.113.10/api/index/updateFirmware");
                    Log.e("UpgradeActivity","getOTAUrl调取接口");

                }
            }).start();
        } else if (status == 0) {
            dismissProgressDialog();
            reconnect();
        } else {
            Log.e("UpgradeActivity","this.status == 1   else  else ");
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                Log.e("UpgradeActivity","wifiManager.isWifiEnabled()");
                // Only status 2 acts in this branch; during an upload (4) or any other step the
                // broadcast is ignored.
                if (this.status != 0 && this.status != 4) {
                    Log.e("UpgradeActivity","this.status != 0 && this.status != 4");
                    if (this.status == 2) {
                        Log.e("UpgradeActivity","this.status == 2");
                        // Both extras come from the broadcast; the network info's state tells
                        // whether the phone has finished joining a network.
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        NetworkInfo.State state = networkInfo.getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            Log.e("UpgradeActivity","state == NetworkInfo.State.CONNECTED");

                            String ssid = DeviceUtil.INSTANCE.getWIFISSID(context);
                            // On Android 9, when the SSID reads as the placeholder (the test is
                            // that "<unknown ssid>" ends with the reported text), the name is
                            // instead looked up among saved networks by the current network id.
                            if ("<unknown ssid>".endsWith(ssid)&&Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                                ssid = UpgradeActivity.getSSIDByNetWorkId(this);
                            }
                            Log.e("UpgradeActivity","ssid="+ssid+"===this.devWifi"+devWifi+"==="+ssid.equals(devWifi));
                            // The stored name is accepted bare or wrapped in double quotes,
                            // because SSIDs can come back quoted; for example, devWifi CAM01
                            // matches both CAM01 and "CAM01".
                            if (ssid != null&&(ssid.equals(devWifi) || ssid.equals("\"" + devWifi + "\""))) {

                                Log.e("UpgradeActivity","wifiInfo != null");
                                if (this.receiver != null) {
                                    Log.e("UpgradeActivity","this.receiver != null");
                                    this.receiver.setCallback(null);
                                    this.unregisterReceiver(this.receiver);
                                    this.receiver = null;
                                }
                                // After a 1 s pause the worker marks the kit connected and moves
                                // to status 4, so updateProgress labels the bar as uploading, and
                                // then starts the upload.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            Thread.sleep(1000);
                                            Log.e("UpgradeActivity","睡眠一秒钟    ++++++++++++++++Thread.sleep(1000L);");
                                            CCKit.getInstance().setConnect(true);
                                            status = 4;
                                            dismissProgressDialog();
                                            //直接本地升级
                                            uploadFWToDevice();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();


                            }else {
                                Log.e("UpgradeActivity","############################Reconnect############################");
                                // Joined some other network: ask for the saved one again, keep the
                                // receiver registered, and wait for the next broadcast.
                                reconnect();
                            }
                        }
                    }
                }
            } else {
                // Wi-Fi is off: switch to status 2 so that a later CONNECTED broadcast on the
                // device SSID starts the upload.
                this.status = 2;
                reconnect();
            }
        }

    }

    /**
     * Each run adds 1 to progress before checking status. In status 6 it spends five ticks closing
     * the gap to 100 and then reports success. In any other status except 7 it counts up one
     * percent a second, waits 20 s at 99, and reports failure at 100, unless status has moved to 6
     * in the meantime.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progress++;
            Log.e("UpgradeActivity","UpgradeActivity.this.status == ====="+UpgradeActivity.this.status);
            if (status == 6) {
                Log.e("UpgradeActivity","UpgradeActivity.this.status == 6");
                if (leftTime > 0) {
                    leftTime--;
                    if (offset == -1) {
                        // Example: progress 41 after the increment gives offset (100 - 41) / 5 =
                        // 11, and the five ticks show 52, 64, 76, 88 and 100 (each tick also adds
                        // 1); the run after that finds leftTime at 0 and calls upgradeSucceed.
                        offset = (100 - progress) / 5;
                    }
                    progress += offset;
                    if (progress >= 100) {
                        updateProgress(100);
                        // Once the bar reads 100, any remaining ticks come every 100 ms, so
                        // success follows quickly.
                        myHandler.postDelayed(progressRunnable, 100);
                    } else {
                        updateProgress(progress);
                        myHandler.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    upgradeSucceed();
                }
            } else if (status == 7) {
                upgradeFailed();
            } else {
                // Status 5 path: starting from 0 in case 24, progress reaches 99 after about 99 s;
                // the 20 s wait then gives the device time before the next tick makes progress 100
                // and reports failure.
                if (progress < 99) {
                    updateProgress(progress);
                    myHandler.postDelayed(progressRunnable, 1000);
                } else if (progress == 99) {
                    updateProgress(progress);
                    myHandler.postDelayed(progressRunnable, 20000);
                } else if (progress == 100) {
                    upgradeFailed();
                }
            }
            }
    };

    /**
     * Shows the upload bar at 0 through message 23, then on a worker thread posts the downloaded
     * file to the device as a multipart form field named file. The call runs synchronously on that
     * thread: a successful HTTP status becomes message 24, any other becomes 25, and an
     * IOException also becomes 25. Status must already be 4 so the bar text reads as an upload.
     */
    private void uploadFWToDevice() {
        Message message = myHandler.obtainMessage();
        message.what = 23;
        message.arg1 = 0;
        message.sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CCLog.i("UpgradeActivity", "准备上传固件");
                    // Uses the same fixed file name that downloadFW writes, so the upload sends
                    // exactly what was downloaded.
                    File file = new File(Constant.BIN_DIR + "FW96655A.bin");
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    builder.addFormDataPart("file", file.getName(), createProgressRequestBody(MediaType.parse("application/octet-stream"), file));
                    Request request = new Request.Builder().url("http://192.168.1.254").post(builder.build()).build();
                    // Goes through CCKit's shared OkHttp client; the progress body's writeTo runs
                    // during this call and posts progress messages as bytes go out.
                    okhttp3.Response response = CCKit.getInstance().getOkHttpClient().newCall(request).execute();
                    response.close();
                    myHandler.sendEmptyMessage(response.isSuccessful() ? 24 : 25);
                    dismissProgressDialog();
                    dismissDialog();
                    CCLog.i("UpgradeActivity", " UpgradeActivity.this.myHandler.sendEmptyMessage(24);");
                } catch (IOException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(25);
                }


            }
        }).start();
    }

    /**
     * Fetches the update list through Volley and maps it with Gson onto UpdateInfo. When code is
     * "200", each entry with the fixed product name is checked against the device version: a match
     * ends the flow with status 0, and a difference goes to upgradeConfirm. If afterwards no
     * dialog has been shown and status is still 1, a connection-failure toast appears.
     */
    private void getOTAUrl(String  url) {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UpdateInfo updateInfo = new Gson().fromJson(response, UpdateInfo.class);

                if(updateInfo.code.equals("200")){//成功
                    for (int i=0;i<updateInfo.data.size();i++){
                        if (updateInfo.data.get(i).name.equals("长城智拍")){
                            String app_version = updateInfo.data.get(i).app_version;
                            String versionText = tv_ver.getText().toString();
                            // Only the label's last three characters are compared, and Math.max
                            // keeps the start index at 0 for labels shorter than three; for
                            // example, label FW_2.1 yields 2.1, so an entry version 2.1 counts as
                            // current.
                            String versionSuffix = versionText.substring(Math.max(0, versionText.length() - 3));
                            if (app_version.equals(versionSuffix)){
                                Toast.makeText(getApplicationContext(), "已经是最新的固件", Toast.LENGTH_LONG).show();
                                dismissProgressDialog();
                                needUpgrade = false;
                                // Status 0 also stops the failure toast after the loop from
                                // firing.
                                status = 0;
                                //重新连接设置
                                reconnectToDevice();
                            }else {
                              upgradeConfirm(updateInfo.data.get(i));
                           }
                        }
                    }
                }
                if (!fwResponse && status == 1) {// no entry offered a firmware
                    dismissProgressDialog();
                    Toast.makeText(UpgradeActivity.this, R.string.lianjieshibai, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    //失败
                dismissProgressDialog();
                Toast.makeText(UpgradeActivity.this, R.string.lianjieshibai, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }
    //弹框提示下载
    private synchronized void upgradeConfirm(final UpdateInfo.DataBean item) {

        // Both overloads are synchronized on the activity and share this latch, so only the first
        // entry that has a version and a path opens a dialog. Here the whole currentVersion from
        // the device is compared, ignoring case. Equal versions end with status 0; otherwise
        // Cancel rejoins the device and OK downloads into BIN_DIR.
        if (!fwResponse) {
            if (item != null && item.app_version != null && item.app_path != null){
                fwResponse = true;
                dismissProgressDialog();

                if (item.app_version.equalsIgnoreCase(currentVersion)) {
                    showDialog(getString(R.string.firmware_latest_already), new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                        @Override
                        public void single_Click(DialogInterface dialog) {
                            needUpgrade = false;
                            status = 0;
                            //重新连接设置
                            reconnectToDevice();
                        }
                    });
                } else {
                    dialog = new CustomAlertDialog(UpgradeActivity.this, null, String.format(getString(R.string.firmware_latest)
                            , item.app_version), getString(R.string.cancel), getString(R.string.ok));
                    dialog.setCancelable(false);
                    dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            needUpgrade = false;
                            status = 0;
                            //重新连接设置
                            reconnectToDevice();
                            }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            needUpgrade = true;
                            if (myHandler == null) {
                                myHandler = new MyHandler(UpgradeActivity.this);
                            }
                            status = 3;
                            // Status 3 is set before the download so updateProgress labels the bar
                            // as downloading.
                            downloadFW(item.app_path, Constant.BIN_DIR + "FW96655A.bin");
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * 判断固件版本的最新与否（以及url）
     */
    private synchronized void upgradeConfirm(String content) {
        // Reads version and URL from raw JSON text through OTAUtil instead of the Gson-mapped
        // entry; the rest matches the other overload, including the shared fwResponse latch.
        final OTAItem item = OTAUtil.parseJSONData(content);
        if (!fwResponse) {
            if (item != null && item.getFWVersion() != null && item.getFWUrl() != null) {
                fwResponse = true;
                dismissProgressDialog();

                if (item.getFWVersion().equalsIgnoreCase(currentVersion)) {
                    showDialog(getString(R.string.firmware_latest_already), new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                        @Override
                        public void single_Click(DialogInterface dialog) {
                            needUpgrade = false;
                            status = 0;
                            //重新连接设置
                            reconnectToDevice();

                        }
                    });
                } else {
                    dialog = new CustomAlertDialog(UpgradeActivity.this, null, String.format(getString(R.string.firmware_latest)
                            , item.getFWVersion()), getString(R.string.cancel), getString(R.string.ok));
                    dialog.setCancelable(false);
                    dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            needUpgrade = false;
                            status = 0;
                            //重新连接设置
                            reconnectToDevice();
                            }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            needUpgrade = true;
                            if (myHandler == null) {
                                myHandler = new MyHandler(UpgradeActivity.this);
                            }
                            status = 3;
                            downloadFW(item.getFWUrl(), Constant.BIN_DIR + "FW96655A.bin");
                        }
                    });
                    dialog.show();
                }
            }
        }
    }
    /**
     * Shows the bar at 0, then on a worker thread deletes any earlier file and copies the URL's
     * stream to it in 1 KiB reads, posting message 21 with the percentage. Completion posts 22,
     * which moves to status 2 and rejoins the device; any exception posts 25 and returns before 22
     * is sent.
     */
    private void downloadFW(final String path, final String localPath) {
        updateProgress(0);

        new Thread (new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                File file = new File(localPath);
                try {
                    if (file.exists()){
                        file.delete();
                    }

                    URL url = new URL(path);

                    URLConnection conn = url.openConnection();
                    conn.connect();
                    // 此方法可以获得文件的大小
                    int fileSize = conn.getContentLength();
                    bis = new BufferedInputStream(url.openStream(), 8192);
                    // Opened in append mode, but the delete above means writing starts from an
                    // empty file.
                    fos = new FileOutputStream(file, true);
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count = -1;
                    int lastProgress = 0;
                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        fos.write(data, 0, count);
                        // The percentage is computed in long from the bytes so far and the length
                        // the connection reported; for example, 300000 of 1200000 bytes gives 25.
                        progress = (int) ((total * 100L) / fileSize);
                        // Below 5 % every whole percent is posted; after that only jumps larger
                        // than 5 points are posted. For example, with lastProgress 4 a reading of
                        // 5 is not posted, but 10 is, followed by 16, 22 and so on.
                        if ((progress - lastProgress >= 1 && progress < 5) || (progress - lastProgress > 5)) {
                            lastProgress = progress;
                            Message message = myHandler.obtainMessage();
                            message.what = 21;
                            message.arg1 = progress;
                            message.sendToTarget();
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(25);
                    return;
                } finally {
                    // Closing in finally means the streams are also closed on the failure path
                    // before its early return.
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(bis);
                }
                myHandler.sendEmptyMessage(22);
                }

        }).start();
    }

  /**
   * Static, holding the activity only through a weak reference, so queued messages do not keep it
   * alive. Message codes: 21 download progress, 22 download done, 23 upload progress, 24 upload
   * done, 25 download or upload failure; arg1 carries the percentage for 21 and 23.
   */
  private  static class MyHandler extends Handler {
      private WeakReference<UpgradeActivity> reference;

      private MyHandler(UpgradeActivity activity) {
          reference = new WeakReference<>(activity);
      }

      public UpgradeActivity getActivity() {
          return reference.get();
      }

      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);

            switch (msg.what) {
                case 21:
                    reference.get().updateProgress(msg.arg1);
                    break;
                case 22:
                    //downloadFW下载完成
                    reference.get().status = 2;
                    reference.get().reconnectToDevice();
                    break;
                case 23:
                    reference.get().updateProgress(msg.arg1);
                    break;
                case 24:
                    // Upload FW.bin to device successfully
                    reference.get().status = 5;
                    reference.get().progress = 0;
                    reference.get().updateProgress(0);
                    this.postDelayed(reference.get().progressRunnable, 1000);
                    //发送升级指令

                    CCKit.getInstance().setConnect(false);

                    Request request = new Request.Builder()
                            .url("http://192.168.1.254/?custom=1&cmd=3013")
                            .build();
                    Call call = CCKit.getInstance().getOkHttpClient().newCall(request);
                    CCLog.i("UpgradeActivity", "OkHttp enqueue request");
                    // The upgrade command is sent asynchronously; its callbacks run on an OkHttp
                    // thread and reach progressRunnable by posting to this handler.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed call is handled exactly like a reply: status 6 and a
                            // freshly posted runnable start the five-tick countdown to success.
                            e.printStackTrace();
                            getActivity().dismissProgressDialog();
                            CCLog.i("UpgradeActivity", "OkHttp onResponse  升级成功");
                            reference.get().status = 6;
                            // Removing the pending tick before posting keeps a single runnable
                            // chain alive.
                            MyHandler.this.removeCallbacks(reference.get().progressRunnable);
                            MyHandler.this.postDelayed(reference.get().progressRunnable, 1000);

                            getActivity().dismissDialog();
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                            response.close();
                            getActivity().dismissProgressDialog();
                            CCLog.i("UpgradeActivity", "OkHttp onResponse  升级成功");
                            reference.get().status = 6;
                            MyHandler.this.removeCallbacks(reference.get().progressRunnable);
                            MyHandler.this.postDelayed(reference.get().progressRunnable, 1000);

                            getActivity().dismissDialog();
                        }
                    });
                    break;
                case 25:
                    // Downloading FW.bin or uploading it to the device failed
                    reference.get().upgradeFailed();
                    break;
                default:
                   break;
        }
    }
}

    /**
     * Asks Wi-Fi to connect to the network whose id is kept in VLCApplication.networkId.
     */
    private void reconnect() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.enableNetwork(VLCApplication.networkId, true);
    }

    /**
     * Returns the phone to the device network: on Android 10 and later through the connectivity
     * panel (request code 8), otherwise by turning Wi-Fi back on and registering the receiver if
     * none is registered. Callers set status first, because the next broadcast acts on it.
     */
    private void reconnectToDevice() {
        //重新连接设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            startActivityForResult(panelIntent, 8);
        } else {
            //重新连接设置
            dismissProgressbar();
            showProgressDialog(getString(R.string.reconnecting_dev));
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            Log.e("UpgradeActivity","重新连接设备");
            if (receiver == null) {
                receiver = new ConnectionReceiver();
                receiver.setCallback(UpgradeActivity.this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Replaces any showing alert in the shared dialog field with a non-cancelable single-button
     * one; the field then refers to the newest alert, which is what dismissDialog closes.
     */
    private void showDialog(String title, CustomAlertDialog.OnDialogSingleButtonClickLister callback) {

        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();

        }
        dialog = new CustomAlertDialog(UpgradeActivity.this, title);
        dialog.setCancelable(false);
        dialog.setOnDialogSingleButtonClickListener(callback);

        dialog.show();

    }
    /**
     * Chooses the bar text from status: 3 download, 4 upload, 5 or 6 upgrade, each format filled
     * with the percentage; any other status passes a null message. The bar dialog is created once,
     * made non-cancelable, and shown if hidden. Callers reach it on the main thread, directly or
     * through MyHandler.
     */
    private void updateProgress(int progressPercent) {

        String message = null;
        if (status == 3) {
            if (downloadString == null) {
                downloadString = getString(R.string.downloading_firmware);
            }
            message = String.format(downloadString, progressPercent);
        } else if (status == 4) {
            if (uploadString == null) {
                uploadString = getString(R.string.uploading_firmware);
            }
            message = String.format(uploadString, progressPercent);
        } else if (status == 5 || status == 6) {
            if (upgradeString == null) {
                upgradeString = getString(R.string.upgrading);
            }
            message = String.format(upgradeString, progressPercent);
        }

        if (progressbarDialog == null) {
            progressbarDialog = new CustomProgressbarDialog(UpgradeActivity.this, R.style.CustomDialog_CC);
            progressbarDialog.setCancelable(false);
        }
        progressbarDialog.updateProgress(message, progressPercent);
        if (!progressbarDialog.isShowing()) {
            progressbarDialog.show();
        }
    }
    /**
     * Stops progressRunnable first so no later tick can report a second outcome. It then closes
     * every dialog, deletes the firmware file and shows the success alert; confirming posts the
     * string event upgrade_suc on the default EventBus before opening DVRActivity.
     */
    private void upgradeSucceed() {
        myHandler.removeCallbacks(progressRunnable);
        dismissDialog();
        dismissProgressDialog();
        dismissProgressbar();
        File file = new File(Constant.BIN_DIR, "FW96655A.bin");
        if (file.exists()) {
            file.delete();
        }

        showDialog(getString(R.string.upgrade_suc), new CustomAlertDialog.OnDialogSingleButtonClickLister() {
            @Override
            public void single_Click(DialogInterface dialog) {
                EventBus.getDefault().post("upgrade_suc");
                goToMainActivity();
            }
        });
    }

    /**
     * Same cleanup as upgradeSucceed, also deleting the firmware file, but the alert's button only
     * opens DVRActivity and posts no event.
     */
    private void upgradeFailed() {
        myHandler.removeCallbacks(progressRunnable);
        dismissDialog();
        dismissProgressDialog();
        dismissProgressbar();
        File file = new File(Constant.BIN_DIR, "FW96655A.bin");
        if (file.exists()) {
            file.delete();
        }
        showDialog(getString(R.string.upgrade_fail), new CustomAlertDialog.OnDialogSingleButtonClickLister() {
            @Override
            public void single_Click(DialogInterface dialog) {
                goToMainActivity();

            }
        });
    }
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }
    /**
     * Starts DVRActivity in a new task without finishing this activity.
     */
    private void goToMainActivity() {
        dismissDialog();
        dismissProgressDialog();
        Intent intent = new Intent(UpgradeActivity.this, DVRActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
    /**
     * Wraps the file in a RequestBody whose length is the file size and whose writeTo copies it in
     * 2 KiB reads, updating progress and posting message 23 with the same throttle as downloadFW.
     * Exceptions are logged and rethrown, so OkHttp fails the call and uploadFWToDevice posts 25.
     */
    public <T> RequestBody createProgressRequestBody(final MediaType contentType, final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {

                    Source source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long total = contentLength();
                    long read;
                    long uploaded = 0;
                    int lastProgress = 0;
                    while ((read = source.read(buf, 2 * 1024)) != -1) {
                        sink.write(buf, read);
                        uploaded += read;
                        // Example: 512000 of 2048000 bytes gives 25.
                        progress = (int) ((uploaded * 100L) / total);
                        CCLog.i("UpgradeActivity", "1. 上传固件:" + progress);
                        if ((progress - lastProgress >= 1 && progress < 5) || (progress - lastProgress > 5)) {
                            lastProgress = progress;
                            CCLog.i("UpgradeActivity", "2. 上传进度:" + progress);
                            Message message = myHandler.obtainMessage();
                            message.what = 23;
                            message.arg1 = progress;
                            message.sendToTarget();
                        }
                    }
                    source.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
    }


    /**
     * Reads the current SSID by API level. On Android 8.1 it takes the active network's extra info
     * with quotes removed. On the other levels above 8.0 except 9, ssid keeps its initial value.
     * On 8.0 and below, and on 9, it asks WifiManager and strips quotes from KitKat on.
     */
    public static String getWIFISSID(Activity activity) {
        String ssid = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O&&Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                NetworkInfo nInfo = ((ConnectivityManager) activity
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // Quotes are removed only when the active network is connected and carries extra
                // info.
                if (nInfo.isConnected() && nInfo.getExtraInfo() != null) {
                    ssid = nInfo.getExtraInfo().replace("\"", "");
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ssid = wifiInfo.getSSID();
            } else {
                ssid = wifiInfo.getSSID().replace("\"", "");
            }
        }
        return ssid;
    }

    /**
     * 根据当前连接的networkId在已保存的网络中查找SSID
     *
     * @param context Context
     * @return String
     */
    public static String getSSIDByNetWorkId(Context context) {
        // Finds the saved configuration whose networkId equals the current connection's and
        // returns its SSID; with no match, or without a WifiManager, ssid keeps its initial value.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int networkId = wifiInfo.getNetworkId();

            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
            String ssid = "";
            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                if (wifiConfiguration.networkId == networkId) {
                    ssid = wifiConfiguration.SSID;
                    break;
                }
            }
            // Saved SSIDs are stored quoted, so the quotes are stripped to compare with the plain
            // stored name.
            if (ssid.contains("\"")) {
                return ssid.replace("\"", "");
            }
            return ssid;
        }
        return "";
    }
}
