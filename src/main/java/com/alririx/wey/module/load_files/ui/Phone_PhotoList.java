/*
 * Lists the JPG files found in the phone's DVRphoto folder, each with its name, a size text and a
 * thumbnail fetched over HTTP. The folder is created in init() if missing, and onResume() rescans
 * it and rebuilds the adapter, so files added or removed while away appear on return. A tap opens
 * Phone_PhotoPlay with the whole name list and the tapped index, and a long press offers the file
 * through the system share chooser.
 */
package com.alririx.wey.module.load_files.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseFragment;
import com.alririx.wey.common.adapter.CommonAdapter;
import com.alririx.wey.common.adapter.ViewHolder;
import com.alririx.wey.common.utils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Phone_PhotoList extends BaseFragment {

    private ListView photoListView;

    /**
     * File names only, not full paths; each consumer rebuilds the path by prefixing the DVRphoto
     * folder.
     */
    private List<String> list;

    private CommonAdapter adapter;

    /**
     * Overwritten on every row bind, so it only ever holds the URL of the most recently bound row.
     */
    private String thumbnail_url;

    @Override
    protected void findView(View view) {
        photoListView = (ListView) view.findViewById(R.id.phone_photo_list);
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_photo_layout;
    }

    @Override
    protected void init() {
        list = new ArrayList<>();
        // Creating the folder up front means the later dir.list() scan finds a readable directory,
        // not a missing one.
        File photoDir = new File(BitmapUtils.getSDPath() + "/DVRphoto");
        if (!photoDir.exists())
            photoDir.mkdirs();
    }

    private void setAdapter() {
        adapter = new CommonAdapter(getActivity(), list, R.layout.phone_photo_item) {
            @Override
            public void convert(ViewHolder holder, int position, Object item) {
                // Under "#.00" a 1536-byte file becomes 1536 / 1024 = 1.5, shown as "1.50KB", and
                // a 500-byte file shows as "500.00BT".
                DecimalFormat sizeFormat = new DecimalFormat("#.00");
                holder.setText(R.id.phone_photo_name, list.get(position));
                String path = BitmapUtils.getSDPath() + "/DVRphoto/" + list.get(position);
                File file = new File(path);
                String sizeText = "";
                if (file.exists() && file.isFile()) {
                    long length = file.length();
                    // The thresholds are powers of 1024, so each unit covers the range [1, 1024)
                    // of itself, and anything at or above 1073741824 bytes is shown in GB.
                    if (length < 1024) {
                        sizeText = sizeFormat.format((double) length) + "BT";
                    } else if (length < 1048576) {
                        sizeText = sizeFormat.format((double) length / 1024) + "KB";
                    } else if (length < 1073741824) {
                        sizeText = sizeFormat.format((double) length / 1048576) + "MB";
                    } else {
                        sizeText = sizeFormat.format((double) length / 1073741824) + "GB";
                    }
                } else if (file.exists() && file.isDirectory()) {
                    sizeText = "";
                } else {
                    sizeText = "0BT";
                }
                holder.setText(R.id.phone_photo_size, sizeText);
                // The thumbnail comes from a fixed HTTP address keyed by file name, not from the
                // local file whose size was just read.
                thumbnail_url = "http://192.168.1.254/CARDV/PHOTO/" + list.get(position) + "?custom=1&cmd=4001";
                holder.setImageByUrl(R.id.phone_photo_img, thumbnail_url, getActivity());
            }
        };
        photoListView.setAdapter(adapter);
    }

    private void getFileName() {
        String path = BitmapUtils.getSDPath() + "/DVRphoto";
        File dir = new File(path);
        String[] names = dir.list();
        // list() yields null when the folder cannot be read
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            // The match is case-sensitive and can fall anywhere in the name, so "a.jpg" is skipped
            // while "JPG_x.txt" is kept.
            if (names[i].contains("JPG")) {
                list.add(names[i]);
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initEvents() {
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                Intent photoIntent = new Intent(getActivity(), Phone_PhotoPlay.class);
                // ArrayList is Serializable, so the cast holds for the list built in init(). No
                // "tag" extra is sent, so Phone_PhotoPlay falls back to 0 and loads from the local
                // folder.
                photoIntent.putExtra("photo_list", (Serializable) list);
                photoIntent.putExtra("photo_position", position);
                startActivity(photoIntent);
            }
        });

        photoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(BitmapUtils.getSDPath() + "/DVRphoto/" + list.get(i))));
                Intent chooser = Intent.createChooser(shareIntent, "分享到");
                getActivity().startActivity(chooser);
                // Returning true consumes the long press, so the short-click handler does not also
                // open the viewer.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first matters because getFileName() only appends; without it, each resume would
        // duplicate every entry.
        list.clear();
        getFileName();
        setAdapter();
    }
}
