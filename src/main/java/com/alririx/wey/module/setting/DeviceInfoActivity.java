/*
 * Fills a read-only info screen. The app's own version name comes from PackageManager, and three
 * GET requests sent to the device on VLCApplication's shared queue supply a version string and two
 * storage figures. Each reply is XML that XmlToJson turns into JSON; the code reads its Function
 * object and updates a TextView only when Status is 0. The requests run independently, so the
 * views fill in whatever order the replies arrive.
 */
package com.alririx.wey.module.setting;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.utils.XmlToJson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class DeviceInfoActivity extends BaseActivity {
    private TextView tv_appver;
    private TextView tv_ver;
    private TextView tv_total_space;
    private TextView tv_free_space;

    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.activity_device_info;
    }

    /**
     * init writes to these views, so findView must have bound them first.
     */
    @Override
    protected void findView() {
        tv_ver=(TextView) findViewById(R.id.tv_ver);
        tv_total_space=(TextView) findViewById(R.id.tv_total_space);
        tv_free_space=(TextView) findViewById(R.id.tv_free_space);
        tv_appver=(TextView) findViewById(R.id.tv_appver);
    }

    @Override
    protected void init() {
        PackageManager packageManager = getPackageManager();
        try {
            // Prefixes the installed versionName with "Ver "; if the package lookup fails, the
            // exception is only printed and the view keeps its layout text.
            tv_appver.setText("Ver "+packageManager.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These three calls only enqueue requests and return at once; the views change later, in
        // the response callbacks.
        getVer();
        getTotalSpace();
        getFreeSpace();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    public void closeGravityInduction(View view){
        finish();
    }

    private void getVer(){
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=3012", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    // A non-zero Status shows the nobanben toast instead; a missing Function or
                    // Status throws JSONException, which is only printed.
                    if(jsonObject.getInt("Status")==0){
                        tv_ver.setText(jsonObject.getString("String"));
                    }else {
                        Toast.makeText(DeviceInfoActivity.this,R.string.nobanben,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures for the version request show a toast, unlike the two
                // storage requests, whose error listeners do nothing.
                Toast.makeText(DeviceInfoActivity.this,R.string.lianjieshibai,Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    private void getTotalSpace(){
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=8012", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    if(jsonObject.getInt("Status")==0){
                        // Value is a byte count sent as text and rendered by formatSpace; a
                        // non-zero Status leaves the view unchanged.
                        tv_total_space.setText(formatSpace(jsonObject.getString("Value")));
                    }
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

    private void getFreeSpace(){
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=3017", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    if(jsonObject.getInt("Status")==0){
                        // Follows the same path as the total: the free byte count goes through
                        // formatSpace, and any other Status is ignored without a message.
                        tv_free_space.setText(formatSpace(jsonObject.getString("Value")));
                    }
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

    /**
     * Builds and shows a cancellable spinner labelled with content and keeps it in kProgressHUD.
     */
    private void showProgress(String content){
        kProgressHUD = KProgressHUD.create(DeviceInfoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(content).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show();
    }

    /**
     * Converts a byte count to the largest of KB, MB and GB whose value is at least 1, with KB as
     * the floor, dividing by 1024 at each step. For 5242880 bytes: 5120 KB, then 5 MB, then about
     * 0.0049 GB, so gb < 1 and mb >= 1 give "5 MB".
     */
    private String formatSpace(String bytes) {
        Double kb = Double.parseDouble(bytes) / 1024;
        Double mb = kb / 1024;
        Double gb = mb / 1024;

        // The pattern #.## keeps at most two decimals and drops trailing zeros, so 1.5 GB prints
        // as "1.5 GB"; 512 bytes prints as "0.5 KB".
        if (gb < 1)
            if (mb < 1)
                return new DecimalFormat("#.##").format(kb) + " KB";
            else
                return new DecimalFormat("#.##").format(mb) + " MB";
        else
            return new DecimalFormat("#.##").format(gb) + " GB";
    }
}
