/*
 * Lets the user pick one of four levels, close, low, mid and gao, for a device setting, and marks
 * the current one with a check image. init shows the level last saved under the "gravity"
 * preference. Each tap sends a GET with par 0 to 3 on VLCApplication's shared queue while a
 * spinner runs. Only when the XML reply, converted by XmlToJson, has Function.Status 0 does the
 * handler move the check mark and save the new level, so the preference and the checks change only
 * after the device accepts. Every other outcome dismisses the spinner and shows settingFail.
 */
package com.alririx.wey.module.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.common.utils.XmlToJson;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class GravityInduction extends BaseActivity{
    /**
     * Check marks for the four levels; after a success, the handlers leave exactly one of them
     * visible.
     */
    private ImageView gou_close_gravity;
    private ImageView gou_low_gravity;
    private ImageView gou_mid_gravity;
    private ImageView gou_gao_gravity;

    /**
     * Set by showProgress at the start of each handler and dismissed by that request's callbacks
     * on each outcome they handle.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.gravity_induction;
    }

    @Override
    protected void findView() {
        gou_close_gravity=(ImageView) findViewById(R.id.gou_close_gravity);
        gou_low_gravity=(ImageView) findViewById(R.id.gou_low_gravity);
        gou_mid_gravity=(ImageView) findViewById(R.id.gou_mid_gravity);
        gou_gao_gravity=(ImageView) findViewById(R.id.gou_gao_gravity);
    }

    @Override
    protected void init() {
        // Falls back to "mid" when nothing is saved; a stored value outside the four cases matches
        // no branch and shows no check. Only the matching view is made visible here, and the rest
        // keep the visibility the layout gives them.
        String gravity=PreferenceUtil.getString("gravity","mid");
        switch (gravity){
            case "mid":
                gou_mid_gravity.setVisibility(View.VISIBLE);
                break;
            case "gao":
                gou_gao_gravity.setVisibility(View.VISIBLE);
                break;
            case "close":
                gou_close_gravity.setVisibility(View.VISIBLE);
                break;
            case "low":
                gou_low_gravity.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Creates a new cancellable spinner on each call and stores it in kProgressHUD, replacing any
     * earlier reference; cancelling it does not stop the queued request.
     */
    private void showProgress(String content){
        kProgressHUD = KProgressHUD.create(GravityInduction.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(content).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show();
    }

    /**
     * Sends par=0 and, on Status 0, checks close and saves "close". The spinner is shown before
     * the request so that it covers the whole round trip.
     */
    public void closeGravity(View view){
        showProgress(getString(R.string.settingNow));
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2011&par=0", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    // Status 0 is the only success; all four visibilities are set, so the check
                    // from whichever level was shown before is cleared.
                    if(jsonObject.getInt("Status")==0){
                        gou_close_gravity.setVisibility(View.VISIBLE);
                        gou_low_gravity.setVisibility(View.GONE);
                        gou_mid_gravity.setVisibility(View.GONE);
                        gou_gao_gravity.setVisibility(View.GONE);
                        kProgressHUD.dismiss();
                        // Saved only after the device's reply confirms, so init shows the level
                        // the device last accepted through this screen.
                        PreferenceUtil.commitString("gravity","close");
                        Toast.makeText(GravityInduction.this,R.string.settingSuccess,Toast.LENGTH_SHORT).show();
                    }else {
                        kProgressHUD.dismiss();
                        Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Sends par=1 and, on success, checks low and saves "low"; otherwise it behaves the same as
     * closeGravity.
     */
    public void lowGravity(View view){
        showProgress(getString(R.string.settingNow));
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2011&par=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    if(jsonObject.getInt("Status")==0){
                        gou_close_gravity.setVisibility(View.GONE);
                        gou_low_gravity.setVisibility(View.VISIBLE);
                        gou_mid_gravity.setVisibility(View.GONE);
                        gou_gao_gravity.setVisibility(View.GONE);
                        kProgressHUD.dismiss();
                        PreferenceUtil.commitString("gravity","low");
                        Toast.makeText(GravityInduction.this,R.string.settingSuccess,Toast.LENGTH_SHORT).show();
                    }else {
                        kProgressHUD.dismiss();
                        Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Sends par=2; on success it checks mid and saves "mid", the same value init assumes when
     * nothing is stored.
     */
    public void midGravity(View view){
        showProgress(getString(R.string.settingNow));
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2011&par=2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    if(jsonObject.getInt("Status")==0){
                        gou_close_gravity.setVisibility(View.GONE);
                        gou_low_gravity.setVisibility(View.GONE);
                        gou_mid_gravity.setVisibility(View.VISIBLE);
                        gou_gao_gravity.setVisibility(View.GONE);
                        kProgressHUD.dismiss();
                        PreferenceUtil.commitString("gravity","mid");
                        Toast.makeText(GravityInduction.this,R.string.settingSuccess,Toast.LENGTH_SHORT).show();
                    }else {
                        kProgressHUD.dismiss();
                        Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Sends par=3; on success it checks gao and saves "gao", following the same callback path as
     * the other three handlers.
     */
    public void gaoGravity(View view){
        showProgress(getString(R.string.settingNow));
        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2011&par=3", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject jsonObject=object.getJSONObject("Function");
                    if(jsonObject.getInt("Status")==0){
                        gou_close_gravity.setVisibility(View.GONE);
                        gou_low_gravity.setVisibility(View.GONE);
                        gou_mid_gravity.setVisibility(View.GONE);
                        gou_gao_gravity.setVisibility(View.VISIBLE);
                        kProgressHUD.dismiss();
                        PreferenceUtil.commitString("gravity","gao");
                        Toast.makeText(GravityInduction.this,R.string.settingSuccess,Toast.LENGTH_SHORT).show();
                    }else {
                        kProgressHUD.dismiss();
                        Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(GravityInduction.this,R.string.settingFail,Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Only finishes the activity; it sends no request and changes no preference.
     */
    public void closeGravityInduction(View view){
        finish();
    }
}
