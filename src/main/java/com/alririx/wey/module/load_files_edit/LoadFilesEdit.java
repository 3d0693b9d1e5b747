/*
 * Lets the user pick and delete files in one of two phone folders, switching between them with two
 * tabs. fileList holds the shown folder's names and selectSet the chosen ones; loadData refills
 * the first and empties the second, and the adapter draws each row from both. The folder comes
 * from isPhoto, which the tab listener sets and which loadData and fileOf both read, so a tab must
 * be chosen before listing or deleting. The first listing happens when initEvents clicks the saved
 * tab, and loadData then uses the adapter built in init.
 */
package com.alririx.wey.module.load_files_edit;

import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.adapter.CommonAdapter;
import com.alririx.wey.common.adapter.ViewHolder;
import com.alririx.wey.common.utils.BitmapUtils;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 描述 本地文件编辑: selects and deletes the videos (DVRvideo) or photos (DVRphoto) downloaded to
 * the phone, the files LoadFiles lists. It opens on the tab LoadFiles showed last ("userSelect").
 */
public class LoadFilesEdit extends BaseActivity {
    private TextView load_edit_video, load_edit_photo;
    private View load_edit_video_line, load_edit_photo_line;
    private RadioButton load_edit_selectnone, load_edit_selectall, load_edit_delete;
    private TextView load_edit_selectnone_tip, load_edit_selectall_tip;
    private ListView fileListView;
    /**
     * Bound once to fileList itself, so loadData can refill that list in place and only has to
     * notify.
     */
    private CommonAdapter adapter;
    /**
     * Kept in a field so the button listeners can dismiss the dialog they belong to.
     */
    private NormalDialog dialog;
    private List<String> fileList; // names in the shown folder
    private HashSet<String> selectSet; // selected names
    private boolean isPhoto; // the photo tab is shown

    @Override
    protected int setViewId() {
        return R.layout.load_files_edit;
    }

    @Override
    protected void findView() {
        load_edit_video = findViewById(R.id.load_edit_video);
        load_edit_photo = findViewById(R.id.load_edit_photo);
        load_edit_video_line = findViewById(R.id.load_edit_video_line);
        load_edit_photo_line = findViewById(R.id.load_edit_photo_line);
        load_edit_selectnone = findViewById(R.id.load_edit_selectnone);
        load_edit_selectall = findViewById(R.id.load_edit_selectall);
        load_edit_delete = findViewById(R.id.load_edit_delete);
        load_edit_selectnone_tip = findViewById(R.id.load_edit_selectnone_tip);
        load_edit_selectall_tip = findViewById(R.id.load_edit_selectall_tip);
        fileListView = findViewById(R.id.load_edit_list);
    }

    @Override
    protected void init() {
        fileList = new ArrayList<>();
        selectSet = new HashSet<>();
        adapter = new CommonAdapter(LoadFilesEdit.this, fileList, R.layout.load_edit_item) {
            @Override
            public void convert(ViewHolder helper, int position, Object item) {
                // The row's name is read from fileList by position.
                final String name = fileList.get(position);
                helper.setText(R.id.load_edit_name, name);
                // The size is read from disk on every draw; File.length gives 0 for a file that is
                // gone.
                helper.setText(R.id.load_edit_size, Formatter.formatFileSize(LoadFilesEdit.this, fileOf(name).length()));
                final ImageView select = helper.getView(R.id.load_edit_select);
                final ImageView unselect = helper.getView(R.id.load_edit_unselect);
                // Both ticks are set from selectSet on every draw, so a reused row view never
                // keeps another name's state.
                select.setVisibility(selectSet.contains(name) ? View.VISIBLE : View.GONE);
                unselect.setVisibility(selectSet.contains(name) ? View.GONE : View.VISIBLE);
                helper.getView(R.id.load_edit_select_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns false for an unselected name, which is then added. When a
                        // removal leaves nothing selected, the select-all button comes back;
                        // selecting a name does not swap the buttons.
                        if (!selectSet.remove(name)) {
                            selectSet.add(name);
                        } else if (selectSet.isEmpty()) {
                            showSelectAll(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        fileListView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view decides the tab, so either tab can be chosen with performClick.
                isPhoto = v == load_edit_photo;
                load_edit_photo.setTextColor(getResources().getColor(isPhoto ? R.color.switch_color : R.color.black));
                load_edit_photo_line.setBackgroundColor(getResources().getColor(isPhoto ? R.color.switch_color : R.color.button_color));
                load_edit_video.setTextColor(getResources().getColor(isPhoto ? R.color.black : R.color.switch_color));
                load_edit_video_line.setBackgroundColor(getResources().getColor(isPhoto ? R.color.button_color : R.color.switch_color));
                // Switching tabs lists the folder again and drops the selection.
                loadData();
            }
        };
        load_edit_video.setOnClickListener(tabListener);
        load_edit_photo.setOnClickListener(tabListener);
        load_edit_selectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listed name is added; the set ignores names already chosen.
                selectSet.addAll(fileList);
                showSelectAll(false);
                adapter.notifyDataSetChanged();
            }
        });
        load_edit_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSet.clear();
                showSelectAll(true);
                adapter.notifyDataSetChanged();
            }
        });
        load_edit_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected there is nothing to delete, so the user is warned and no
                // dialog opens.
                if (selectSet.isEmpty()) {
                    Toast.makeText(LoadFilesEdit.this, R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog = new NormalDialog(LoadFilesEdit.this);
                dialog.title(getString(R.string.tip));
                dialog.isTitleShow(true).cornerRadius(5).content(getString(R.string.isDeleteSelecte))
                        .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f)
                        .btnText(getString(R.string.queding), getString(R.string.quxiao)).show();
                dialog.setCanceledOnTouchOutside(false);
                // The first listener serves the confirming button and the second only closes the
                // dialog.
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // Files are deleted in the current tab's folder, and the new listing then
                        // shows whatever is left.
                        for (String name : selectSet) {
                            fileOf(name).delete();
                        }
                        Toast.makeText(LoadFilesEdit.this, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                        loadData();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
            }
        });
        // LoadFiles saves its tab as "loadVideo" or "loadImage"; anything else opens videos.
        if (PreferenceUtil.getString("userSelect", "loadVideo").equals("loadImage")) {
            // performClick runs the tab listener, which sets isPhoto and does the first loadData.
            load_edit_photo.performClick();
        } else {
            load_edit_video.performClick();
        }
    }

    /**
     * Lists the shown folder again, with the names LoadFiles keeps (MOV, MP4, TS videos; JPG
     * photos), and clears the selection.
     */
    @Override
    protected void loadData() {
        // The selection is tied to names in this folder, so it is cleared with the list and the
        // select-all button is reset.
        fileList.clear();
        selectSet.clear();
        showSelectAll(true);
        // File.list returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        String[] names = new File(BitmapUtils.getSDPath() + (isPhoto ? "/DVRphoto" : "/DVRvideo")).list();
        if (names != null) {
            for (String name : names) {
                // Matching is by case-sensitive substring, not by extension. On the video tab
                // A.MP4 and CLIPTS.DAT both pass while a.mp4 does not; on the photo tab only names
                // containing JPG pass.
                if (isPhoto ? name.contains("JPG") : name.contains("MOV") || name.contains("MP4") || name.contains("TS")) {
                    fileList.add(name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private File fileOf(String name) {
        // The path follows the current tab, so a name resolves in whichever folder is shown when
        // this is called.
        return new File(BitmapUtils.getSDPath() + (isPhoto ? "/DVRphoto/" : "/DVRvideo/") + name);
    }

    /**
     * Shows the select-all button (true) or the deselect-all one (false), with its tip.
     */
    private void showSelectAll(boolean show) {
        load_edit_selectnone.setVisibility(show ? View.VISIBLE : View.GONE);
        load_edit_selectnone_tip.setVisibility(show ? View.VISIBLE : View.GONE);
        load_edit_selectall.setVisibility(show ? View.GONE : View.VISIBLE);
        load_edit_selectall_tip.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void closeLoadFilesEdit(View view) {
        finish();
    }
}
