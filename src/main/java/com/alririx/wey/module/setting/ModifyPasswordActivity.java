/*
 * Changes the device password from two input fields. A tap on sure_btn runs a fixed series of
 * checks against the entered text and the password stored under the "password" preference; only
 * input that passes all of them reaches changePsw, which asks for confirmation in a NormalDialog.
 * Confirming sends the new password to the device on VLCApplication's shared queue while a spinner
 * shows. A Function.Status of 0 in the XmlToJson-converted reply saves the password locally and
 * closes the screen.
 */
package com.alririx.wey.module.setting;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.common.utils.XmlToJson;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPsw_edt, confirmPwd_edt;
    /**
     * curPassword is reread from preferences on each submit; newPassword holds the text from the
     * latest sure_btn tap and is read later by the dialog's confirm callback.
     */
    private String curPassword = "";
    private String newPassword = "";
    private TextView sure_btn;

    private RadioButton video_back;

    private NormalDialog dialog;
    /**
     * Button labels queding and quxiao, built in init; showTipDialog passes them to the dialog in
     * this order.
     */
    private String[] mStringBts;


    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.activity_modify_psw;
    }

    @Override
    protected void findView() {
        sure_btn = (TextView) this.findViewById(R.id.sure_btn);
        newPsw_edt = (EditText) this.findViewById(R.id.newPsw_edt);
        confirmPwd_edt = (EditText) this.findViewById(R.id.confirmPwd_edt);

        // The RadioButton serves as a back control through onClick, with the same effect as
        // colseVideoSegmentation.
        video_back = (RadioButton) this.findViewById(R.id.video_back);
        video_back.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mStringBts = new String[]{getString(R.string.queding), getString(R.string.quxiao)};
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    private void showProgress(String content) {
        kProgressHUD = KProgressHUD.create(ModifyPasswordActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(content).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show();
    }

    public void colseVideoSegmentation(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_back:
                finish();
                break;
            case R.id.sure_btn:
                // "12345678" is taken as the current password when none has been saved yet.
                curPassword = PreferenceUtil.getString("password", "12345678");
                newPassword = newPsw_edt.getText().toString();
                String confirmPassword = confirmPwd_edt.getText().toString();
                // The checks run in this order, and only the first failure is reported. Example:
                // "abc12345" typed twice, with nothing saved, passes all of them; "abcd 1234"
                // fails the letters-and-digits pattern; "12345678" is refused by the
                // default-password branch before its length is checked.
                if (newPassword.length() == 0 || confirmPassword.length() == 0) {
                    Toast.makeText(this, R.string.new_password_insufficient_length, Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(this, R.string.password_and_confirm_password_not_same, Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals("12345678")) {
                    Toast.makeText(this, R.string.not_same_default_pw, Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() < 8 || confirmPassword.length() < 8 || newPassword.length() > 15 || confirmPassword.length() > 15 || !newPassword.matches("[a-zA-Z0-9]+")) {
                    Toast.makeText(this, R.string.create_password_815_characters, Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals(curPassword)) {
                    Toast.makeText(this, R.string.not_same_old_pw, Toast.LENGTH_SHORT).show();
                } else {
                    changePsw();
                }
                if (!TextUtils.isEmpty(newPsw_edt.getText().toString().trim())) {
                    if (TextUtils.isEmpty(confirmPwd_edt.getText().toString().trim())) {
                        if (newPsw_edt.getText().toString().trim().equals(confirmPwd_edt.getText().toString().trim())) {

                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the dialog first, since setOnBtnClickL needs the dialog that showTipDialog assigns;
     * the two listeners follow the order of the labels in mStringBts, confirm then cancel.
     */
    public void changePsw() {
        showTipDialog(getString(R.string.device_password));
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        showProgress(getString(R.string.txt_change_device_password));
                        // The pattern check before changePsw limits newPassword to letters and
                        // digits, so it is appended to the query as is.
                        StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=3004&str=" + newPassword, new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject object = XmlToJson.convertXml2Json(response);
                                try {
                                    JSONObject jsonObject = object.getJSONObject("Function");
                                    if (jsonObject.getInt("Status") == 0) {
                                        // The preference changes only after the device reports
                                        // Status 0, so the next same-as-current check compares
                                        // against the password the device accepted.
                                        PreferenceUtil.commitString("password", newPassword);
                                        Toast.makeText(ModifyPasswordActivity.this, R.string.psw_set_success, Toast.LENGTH_LONG).show();
                                        kProgressHUD.dismiss();
                                        finish();
                                    } else {
                                        // A non-zero Status, a malformed reply and a network error
                                        // all end with the spinner dismissed and the shezhishibai
                                        // toast, leaving the preference unchanged.
                                        kProgressHUD.dismiss();
                                        Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    kProgressHUD.dismiss();
                                    Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                kProgressHUD.dismiss();
                                Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
                            }
                        });
                        VLCApplication.queue.add(request);
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Creates a fresh NormalDialog on each call and stores it in dialog; a touch outside it does
     * not cancel it, so one of its two buttons must close it.
     */
    private void showTipDialog(String message) {
        dialog = new NormalDialog(ModifyPasswordActivity.this);
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)
                .cornerRadius(5).content(message)
                .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f)
                .btnText(mStringBts).show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
