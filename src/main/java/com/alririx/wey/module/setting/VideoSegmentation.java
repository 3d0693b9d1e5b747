/*
 * Lets the user pick one of four video segmentation options on a device reached over HTTP, marking
 * the active one with a check image. The choice is stored under preference key "subsection" as the
 * digits "0" to "3", in the order close, three, five, ten. Each handler sends that same digit as
 * the par value of a GET request through the shared Volley queue. The handler then parses the XML
 * reply as JSON and checks Function.Status. On Status 0 it shows only the chosen mark and saves
 * the digit, so init and the device stay in step. On any failure it only dismisses the progress
 * dialog and shows a toast.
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

public class VideoSegmentation extends BaseActivity {

    /**
     * One check image per option. A successful reply leaves exactly one of the four visible.
     */
    private ImageView gou_close;
    private ImageView gou_three;
    private ImageView gou_five;
    private ImageView gou_ten;

    @Override
    protected int setViewId() {
        return R.layout.video_segmentation;
    }

    @Override
    protected void findView() {
        gou_close = (ImageView) findViewById(R.id.gou_close);
        gou_three = (ImageView) findViewById(R.id.gou_three);
        gou_five = (ImageView) findViewById(R.id.gou_five);
        gou_ten = (ImageView) findViewById(R.id.gou_ten);
    }

    @Override
    protected void init() {
        // With nothing stored, the default "3" shows the ten mark. A value outside "0" to "3"
        // matches no case, so no mark is shown.
        String subsection = PreferenceUtil.getString("subsection", "3");
        switch (subsection) {
            case "0":
                gou_close.setVisibility(View.VISIBLE);
                break;
            case "1":
                gou_three.setVisibility(View.VISIBLE);
                break;
            case "2":
                gou_five.setVisibility(View.VISIBLE);
                break;
            case "3":
                gou_ten.setVisibility(View.VISIBLE);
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
     * Refers to the latest dialog from showProgress. Every response and error path dismisses it
     * through this field.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Builds a cancellable, dimmed, indeterminate spinner labelled with the given text and shows
     * it right away.
     */
    private void showProgress(String title) {
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(title);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Click handler that closes the screen without touching the device or the stored choice.
     */
    public void colseVideoSegmentation(View view) {
        finish();
    }

    /**
     * Sends par=0, the same digit that is stored and that init maps to gou_close.
     */
    public void closeSegmentation(View view) {
        showProgress(getString(R.string.settingNow));
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2003&par=0", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The device answers in XML. A reply without Function or Status throws
                        // JSONException and is reported as a failure.
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject function = jsonObject.getJSONObject("Function");
                            int status = function.getInt("Status");
                            // Only Status 0 counts as success. Any other value keeps the previous
                            // mark and stored digit.
                            if (status == 0) {
                                // The other three marks are hidden explicitly because init or an
                                // earlier success may have made any of them visible.
                                gou_close.setVisibility(View.VISIBLE);
                                gou_three.setVisibility(View.GONE);
                                gou_five.setVisibility(View.GONE);
                                gou_ten.setVisibility(View.GONE);
                                kProgressHUD.dismiss();
                                // Saved only after the device confirms, so the stored digit
                                // reflects the last accepted setting.
                                PreferenceUtil.commitString("subsection", "0");
                                Toast.makeText(VideoSegmentation.this,R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    // Network errors and timeouts take this path and get the same failure handling
                    // as a non-zero Status.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                    }
                });
        // Enqueued on the shared application queue. The listeners above run when the reply or
        // error arrives.
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Sends par=1 and, on success, shows only gou_three and stores "1", the value init maps back
     * to that mark.
     */
    public void threeSegmentation(View view) {
        showProgress(getString(R.string.settingNow));
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2003&par=1", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject function = jsonObject.getJSONObject("Function");
                            int status = function.getInt("Status");
                            if (status == 0) {
                                gou_close.setVisibility(View.GONE);
                                gou_three.setVisibility(View.VISIBLE);
                                gou_five.setVisibility(View.GONE);
                                gou_ten.setVisibility(View.GONE);
                                kProgressHUD.dismiss();
                                // "1" selects gou_three in init's switch.
                                PreferenceUtil.commitString("subsection", "1");
                                Toast.makeText(VideoSegmentation.this,R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    // Failure handling matches the other handlers: dismiss the dialog and show the
                    // failure toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                    }
                });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Sends par=2 and, on success, shows only gou_five and stores "2".
     */
    public void fiveSegmentation(View view) {
        showProgress(getString(R.string.settingNow));
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2003&par=2", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject function = jsonObject.getJSONObject("Function");
                            int status = function.getInt("Status");
                            if (status == 0) {
                                gou_close.setVisibility(View.GONE);
                                gou_three.setVisibility(View.GONE);
                                gou_five.setVisibility(View.VISIBLE);
                                gou_ten.setVisibility(View.GONE);
                                kProgressHUD.dismiss();
                                // "2" selects gou_five in init's switch.
                                PreferenceUtil.commitString("subsection", "2");
                                Toast.makeText(VideoSegmentation.this,R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    // A request error leaves both the marks and the stored digit as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                    }
                });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Sends par=3 and, on success, shows only gou_ten and stores "3".
     */
    public void tenSegmentation(View view) {
        showProgress(getString(R.string.settingNow));
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2003&par=3", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject function = jsonObject.getJSONObject("Function");
                            int status = function.getInt("Status");
                            if (status == 0) {
                                gou_close.setVisibility(View.GONE);
                                gou_three.setVisibility(View.GONE);
                                gou_five.setVisibility(View.GONE);
                                gou_ten.setVisibility(View.VISIBLE);
                                kProgressHUD.dismiss();
                                // "3" is also init's default, so this mark shows both after this
                                // success and when nothing was stored.
                                PreferenceUtil.commitString("subsection", "3");
                                Toast.makeText(VideoSegmentation.this,R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    // Same failure path as the non-zero Status case. The dialog is dismissed and
                    // the failure toast is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        Toast.makeText(VideoSegmentation.this,R.string.settingFail, Toast.LENGTH_SHORT).show();
                    }
                });
        VLCApplication.queue.add(stringRequest);
    }
}
