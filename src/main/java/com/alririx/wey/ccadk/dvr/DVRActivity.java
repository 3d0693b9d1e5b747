/*
 * Records the Wi-Fi network the phone is on when the page opens, then routes each tap to a screen:
 * the remote file list, the file manager, the device info or one of the settings pages. onCreate
 * saves the current network id in VLCApplication.networkId and the SSID in the "myPref"
 * preferences before wiring the buttons, so both are in place before any child screen opens. Each
 * target opens on top of this page, so leaving it comes back here; only the back button finishes
 * this page.
 */
package com.alririx.wey.ccadk.dvr;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.R;
import com.alririx.wey.common.utils.DeviceUtil;
import com.alririx.wey.module.files_manager.FilesManager;
import com.alririx.wey.module.setting.CaptureMode;
import com.alririx.wey.module.setting.DeviceInfoActivity;
import com.alririx.wey.module.setting.GravityInduction;
import com.alririx.wey.module.setting.ModifyPasswordActivity;
import com.alririx.wey.module.setting.PictureSetting;
import com.alririx.wey.module.setting.UpgradeActivity;
import com.alririx.wey.module.setting.VideoSegmentation;

import org.videolan.libvlc.VLCApplication;

/**
 * The dash cam's page: its files, the file manager and the device settings.
 */
public class DVRActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_dvr);
        // The phone is on the dash cam's Wi-Fi here: the Wi-Fi watchdog and the upgrade's
        // reconnection compare against it.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getNetworkId gives -1 when the phone is on no Wi-Fi network, and that value is stored as
        // it is.
        VLCApplication.networkId = wifiManager.getConnectionInfo().getNetworkId();
        // Saved under the key "ssid"; apply writes to disk in the background, while readers of the
        // same preferences see the new value at once.
        getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("ssid", DeviceUtil.INSTANCE.getWIFISSID(this)).apply();
        // Each id must exist in cc_activity_dvr; otherwise findViewById returns null and
        // setOnClickListener throws.
        int[] ids = {R.id.left_btn, R.id.txt_remote, R.id.txt_files_manager, R.id.txt_device_info, R.id.txt_picture,
                R.id.txt_segmentation, R.id.txt_gravity, R.id.txt_capture, R.id.txt_password, R.id.txt_upgrade};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes this page and returns to the screen that opened it.
            case R.id.left_btn:
                finish();
                break;
            case R.id.txt_remote:
                startActivity(new Intent(this, RemoteActivity.class));
                break;
            case R.id.txt_device_info:
                startActivity(new Intent(this, DeviceInfoActivity.class));
                break;
            case R.id.txt_picture:
                startActivity(new Intent(this, PictureSetting.class));
                break;
            case R.id.txt_segmentation:
                startActivity(new Intent(this, VideoSegmentation.class));
                break;
            case R.id.txt_gravity:
                startActivity(new Intent(this, GravityInduction.class));
                break;
            case R.id.txt_capture:
                startActivity(new Intent(this, CaptureMode.class));
                break;
            case R.id.txt_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.txt_upgrade:
                startActivity(new Intent(this, UpgradeActivity.class));
                break;
            case R.id.txt_files_manager:
                startActivity(new Intent(this, FilesManager.class));
                break;
        }
    }
}
