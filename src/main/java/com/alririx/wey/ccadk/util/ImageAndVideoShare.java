package com.alririx.wey.ccadk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the phone's files to another app through the system's share chooser.
 */
public class ImageAndVideoShare {

    /**
     * Shares one file (ACTION_SEND) or several (ACTION_SEND_MULTIPLE). A path that is a content
     * Uri is sent as it is, a file path as a file Uri. kind ("image", "video") gives the type
     * kind/* when mimeType is null; title heads the chooser and subject goes along as the subject.
     */
    public static void shareImages(Context context, String kind, String title, String subject, List<String> paths, String mimeType) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType != null ? mimeType : kind + "/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
