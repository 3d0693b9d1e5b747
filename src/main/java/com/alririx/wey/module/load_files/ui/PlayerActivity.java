/*
 * Plays one video in a VideoView, working out its source once in onCreate and offering at most one
 * file action. For a dash-cam video with a device path, the lock button sends one remote command
 * and, on success, lockListener rewrites fPath and returns the new device path and URL to the
 * caller with RESULT_OK. For a phone video with a list position, the delete button asks for
 * confirmation, removes the file and returns that position. fPath is the only state shared by the
 * button, isLocked and the listener, so each press acts on the path left by the last success.
 */
package com.alririx.wey.module.load_files.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.wey.CCkit.callback.RequestResponseListener;
import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.dvr.RemoteActivity;
import com.alririx.wey.ccadk.util.SendRequest;
import com.alririx.wey.common.utils.BitmapUtils;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

/**
 * Plays a video from the dash cam (phone 0) or from the phone (phone 1). video_play is a full URL, a
 * full path or a file name. A dash-cam video opened from its list (fPath given) can be locked or
 * unlocked here, and a phone video opened from the album (pos given) deleted; the result tells the
 * list.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnLock;
    private String fPath;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        Intent intent = getIntent();
        String name = intent.getStringExtra("video_play");
        // A missing phone extra reads as 0, so the video is then taken to be on the dash cam.
        boolean phone = intent.getIntExtra("phone", 0) == 1;
        if (name.startsWith("http") || name.startsWith("/")) {
            source = name;
        } else if (phone) {
            source = BitmapUtils.getSDPath() + "/DVRvideo/" + name;
        } else {
            source = "http://192.168.1.254/CARDV/MOVIE/" + (intent.getIntExtra("isLock", 0) == 1 ? "RO/" : "") + name;
        }
        String title = intent.getStringExtra("file_name");
        ((TextView) findViewById(R.id.txt_title)).setText(title != null ? title : new File(source).getName());
        findViewById(R.id.btn_back).setOnClickListener(this);
        fPath = intent.getStringExtra("fPath");
        btnLock = findViewById(R.id.btn_lock);
        // Locking needs the device path, so the button stays hidden for phone videos and for
        // dash-cam videos opened without fPath.
        if (!phone && fPath != null) {
            btnLock.setVisibility(View.VISIBLE);
            btnLock.setText(isLocked() ? R.string.unlock : R.string.lock);
            btnLock.setOnClickListener(this);
        }
        // Only a phone video that came with a pos extra can be deleted, since the result must name
        // the row to drop.
        if (phone && intent.hasExtra("pos")) {
            View btnDelete = findViewById(R.id.btn_delete);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(this);
        }
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(source));
        videoView.start();
    }

    private boolean isLocked() {
        // Locked files sit in a folder named RO, so any backslash-bounded RO segment in the device
        // path counts as locked.
        return fPath.contains("\\RO\\");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_lock:
                // The same call serves both lock and unlock; the listener tells which one happened
                // from fPath as it stood before the reply.
                SendRequest.remoteFileControl(8011, fPath, 8011, lockListener);
                break;
            case R.id.btn_delete:
                CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.del_video_confirm), getString(R.string.cancel), getString(R.string.ok));
                dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void leftClick(DialogInterface dialog) {
                    }

                    @Override
                    public void rightClick(DialogInterface dialog) {
                        new File(source).delete();
                        // The result code and the row's position let the caller remove that row;
                        // the button is shown only when pos is present.
                        setResult(RemoteActivity.RESULT_CODE_VIDEO_DELETE, new Intent().putExtra("pos", getIntent().getIntExtra("pos", 0)));
                        finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * The dash cam moves a locked video into MOVIE\RO and an unlocked one back; the list learns
     * the new place.
     */
    private final RequestResponseListener<String> lockListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // This is read before fPath is rewritten, so it gives the new state: a path that was
            // not locked is now locked.
            boolean lock = !isLocked();
            // For example, A:\CARDV\MOVIE\V1.MOV becomes A:\CARDV\MOVIE\RO\V1.MOV on lock. On
            // unlock every \RO\ collapses to a single backslash, which gives the first path back.
            fPath = lock ? fPath.replace("\\MOVIE\\", "\\MOVIE\\RO\\") : fPath.replace("\\RO\\", "\\");
            Intent data = new Intent();
            data.putExtra("pos", getIntent().getIntExtra("pos", 0));
            data.putExtra("fPath", fPath);
            data.putExtra("path", fPath.replace("A:", "http://192.168.1.254").replace("\\", "/"));
            // Each success replaces the result, so after several presses the caller sees only the
            // final path.
            setResult(RESULT_OK, data);
            btnLock.setText(lock ? R.string.unlock : R.string.lock);
            Toast.makeText(PlayerActivity.this, lock ? R.string.lock_suc : R.string.unlock_suc, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // fPath is unchanged on failure, so the message names the action that was tried:
            // unlocking a locked file, locking any other.
            Toast.makeText(PlayerActivity.this, isLocked() ? R.string.unlock_fail : R.string.lock_fail, Toast.LENGTH_SHORT).show();
        }
    };
}
