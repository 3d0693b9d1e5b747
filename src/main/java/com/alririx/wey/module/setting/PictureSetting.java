/*
 * Lets the user choose between a 1080 and a 720 picture setting on a device reached over HTTP,
 * marking the current choice with a visible check image. init reads the stored choice from
 * preference key "picture" (default "1080") and shows the matching mark. Each choice handler opens
 * a progress dialog, sends a GET through the shared Volley queue, converts the XML reply to JSON
 * and reads Function.Status. Only a Status of 0 moves the mark and saves the new choice. Every
 * other outcome dismisses the dialog and shows a failure toast.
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

public class PictureSetting extends BaseActivity {

    /**
     * Check marks for the two choices. A successful reply makes one visible and hides the other.
     */
    private ImageView gou_720;
    private ImageView gou_1080;

    @Override
    protected int setViewId() {
        return R.layout.picture_setting;
    }

    @Override
    protected void findView() {
        gou_720 = (ImageView) findViewById(R.id.gou_720);
        gou_1080 = (ImageView) findViewById(R.id.gou_1080);
    }

    @Override
    protected void init() {
        // A missing key falls back to "1080". Any stored value other than "1080", "720" included,
        // shows the 720 mark.
        String picture = PreferenceUtil.getString("picture", "1080");
        if(picture.equals("1080")){
            gou_1080.setVisibility(View.VISIBLE);
        }else{
            gou_720.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Takes a View so it fits the click-handler signature. It only finishes the activity and sends
     * no request.
     */
    public void colsePictureSetting(View view){
        finish();
    }

    /**
     * Holds the most recently created dialog. The callbacks dismiss whatever instance this field
     * refers to when they run.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Cancellable, so the user can dismiss the spinner while the device has not yet answered.
     */
    private void showProgress(String title){
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(title);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Sends par=0 for the 1080 choice. The marks and the preference change only after the device
     * confirms.
     */
    public void set_1080p(View view){
        showProgress(getString(R.string.settingNow));
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2002&par=0", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is XML. A missing Function object or Status field throws
                        // JSONException, which is treated as a failure below.
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject function = jsonObject.getJSONObject("Function");
                            int status = function.getInt("Status");
                            // Status 0 is the only success value. Any other number leaves the
                            // marks and the stored choice unchanged.
                            if (status == 0) {
                                gou_1080.setVisibility(View.VISIBLE);
                                gou_720.setVisibility(View.GONE);
                                kProgressHUD.dismiss();
                                // Saving "1080" makes init show this mark the next time the screen
                                // opens.
                                PreferenceUtil.commitString("picture", "1080");
                                Toast.makeText(PictureSetting.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    // Network errors and timeouts end here, with the same cleanup as a non-zero
                    // Status.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                    }
                });
        // The request runs asynchronously. Volley delivers the listener calls later, on the main
        // thread.
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Same flow as set_1080p, but sends par=1 and stores "720" on success.
     */
    public void set_720p(View view){
        showProgress(getString(R.string.settingNow));
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2002&par=1", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject function = jsonObject.getJSONObject("Function");
                            int status = function.getInt("Status");
                            if (status == 0) {
                                gou_1080.setVisibility(View.GONE);
                                gou_720.setVisibility(View.VISIBLE);
                                kProgressHUD.dismiss();
                                // Any value other than "1080" makes init show the 720 mark, so
                                // "720" restores this choice.
                                PreferenceUtil.commitString("picture", "720");
                                Toast.makeText(PictureSetting.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                    }
                });
        VLCApplication.queue.add(stringRequest);
    }
}
