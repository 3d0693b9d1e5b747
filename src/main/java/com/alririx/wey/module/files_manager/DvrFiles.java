/*
 * Shows one of two tabbed lists, video or photo, inside dvr_layout. init() takes the resources,
 * configuration and display metrics and creates the child fragment manager and the map.
 * initEvents() then sets both tab listeners and taps the video tab, so the video list appears
 * first. Each list is created on its tab's first tap and stored in fragmentMap under the tab's
 * view id. After that it is only hidden or shown, with lastFragment marking the visible one.
 * onResume() applies the saved language to the resources again.
 */
package com.alririx.wey.module.files_manager;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.wey.R;
import com.alririx.wey.module.setting.LanguageSettings;
import com.alririx.wey.base.BaseFragment;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.dvr_files.ui.PhotoList;
import com.alririx.wey.module.dvr_files.ui.VideoList;

import java.util.HashMap;
import java.util.Locale;

public class DvrFiles extends BaseFragment {
    private TextView dvr_video,dvr_photo;
    private View dvr_video_line, dvr_photo_line;
    private FragmentManager v4FragmentManager;
    /**
     * Maps a tab's view id, boxed to Integer, to its list fragment. An entry exists only after
     * that tab has been tapped once.
     */
    private HashMap<Object, Object> fragmentMap;
    /**
     * The list fragment shown most recently. It is hidden when another tab is chosen and is null
     * until the first tap.
     */
    private BaseFragment lastFragment;
    /**
     * The Resources' own configuration, kept from init() so onResume() can set its locale and push
     * it back together with dm.
     */
    private Configuration config;
    private DisplayMetrics dm;
    private Resources resources;

    @Override
    protected int setViewId() {
        return R.layout.sd_card;
    }

    @Override
    protected void findView(View view) {
        dvr_video = (TextView) view.findViewById(R.id.dvr_video);
        dvr_photo = (TextView) view.findViewById(R.id.dvr_photo);
        dvr_video_line = view.findViewById(R.id.dvr_video_line);
        dvr_photo_line = view.findViewById(R.id.dvr_photo_line);
    }

    @Override
    protected void init() {
        resources = getResources(); //资源文件
        config = resources.getConfiguration(); //手机设置 获取信息的config
        dm = resources.getDisplayMetrics(); //获取设备信息的dm 例如分辨 设置等
        // The tab lists are added with this fragment's child manager, so they are kept, restored
        // and removed with this fragment and its dvr_layout.
        v4FragmentManager = getChildFragmentManager();
        fragmentMap = new HashMap<>();
    }
    @Override
    protected void initEvents() {
        // Shows the video list. It marks the choice in preferences, colours the video tab, and
        // hides or creates fragments in one transaction, then greys the photo tab. Example: a
        // first video tap adds VideoList with nothing to hide. A later photo tap adds PhotoList
        // and hides VideoList. Tapping video again hides PhotoList and shows the stored VideoList.
        dvr_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which list is chosen under the key userSelect; the photo tab writes
                // dvrImage instead.
                PreferenceUtil.commitString("userSelect","dvrVideo");
                dvr_video.setTextColor(getResources().getColor(R.color.switch_color));
                dvr_video_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction beginTransaction = v4FragmentManager.beginTransaction();
                if (fragmentMap.containsKey(v.getId())) { //判断是否存在
                    // When the same tab is tapped again, lastFragment is the stored list itself.
                    // It is hidden and then shown in the same transaction, so it stays visible.
                    if(lastFragment!=null){  //判断上一个fragment是否存在
                        beginTransaction.hide(lastFragment);  //隐藏上一个fragment
                    }
                    BaseFragment frag = (BaseFragment)fragmentMap.get(v.getId()); //获取需要防置的Fragment
                    lastFragment =frag; //记录这一个Fragment
                    beginTransaction.show(frag); //显示点击的fragment
                }else {   //不存在
                    BaseFragment newFragment = null;
                    switch (v.getId()) {
                        case R.id.dvr_video://第一个Fragment
                            newFragment = new VideoList(); //新建一个fragment存入到hashmap里面
                            break;
                        case R.id.dvr_photo://第二个Fragment
                            newFragment = new PhotoList();
                            break;
                        default:
                            break;
                    }
                    // The new list is added and left visible while the previous one is hidden, so
                    // only one list shows in dvr_layout.
                    beginTransaction.add(R.id.dvr_layout,newFragment);  //加入事务
                    fragmentMap.put(v.getId(),newFragment); //hashmap存入这个新建的fragment
                    if(lastFragment!=null){
                        beginTransaction.hide(lastFragment);  //隐藏上一个fragment
                    }
                    lastFragment =newFragment;
                }
                beginTransaction.commit(); //提交事务 加入或者显示对应的fragment
                dvr_photo.setTextColor(getResources().getColor(R.color.black));
                dvr_photo_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        // Does the same for the photo tab. Its switch picks PhotoList for this view's id, and it
        // greys the video tab afterwards.
        dvr_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.commitString("userSelect","dvrImage");
                dvr_photo.setTextColor(getResources().getColor(R.color.switch_color));
                dvr_photo_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction beginTransaction = v4FragmentManager.beginTransaction();
                if (fragmentMap.containsKey(v.getId())) { //判断是否存在
                    if(lastFragment!=null){  //判断上一个fragment是否存在
                        beginTransaction.hide(lastFragment);  //隐藏上一个fragment
                    }
                    BaseFragment frag = (BaseFragment)fragmentMap.get(v.getId()); //获取需要防置的Fragment
                    lastFragment =frag; //记录这一个Fragment
                    beginTransaction.show(frag); //显示点击的fragment
                }else {   //不存在
                    BaseFragment newFragment = null;
                    switch (v.getId()) {
                        case R.id.dvr_video://第一个Fragment
                            newFragment = new VideoList(); //新建一个fragment存入到hashmap里面
                            break;
                        case R.id.dvr_photo://第二个Fragment
                            newFragment = new PhotoList();
                            break;
                        default:
                            break;
                    }
                    beginTransaction.add(R.id.dvr_layout,newFragment);  //加入事务
                    fragmentMap.put(v.getId(),newFragment); //hashmap存入这个新建的fragment
                    if(lastFragment!=null){
                        beginTransaction.hide(lastFragment);  //隐藏上一个fragment
                    }
                    lastFragment =newFragment;
                }
                beginTransaction.commit(); //提交事务 加入或者显示对应的fragment
                dvr_video.setTextColor(getResources().getColor(R.color.black));
                dvr_video_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });
        // Selects the video tab at start. This needs init() to have created v4FragmentManager and
        // fragmentMap first.
        dvr_video.performClick();
    }
    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        String language = PreferenceUtil.getString("language", "cn"); //上次保存的语言
        // LanguageSettings saves "chinese", "english" or "german", and that locale is applied
        // again; the default "cn" (nothing saved) leaves the configuration unchanged.
        Locale locale = LanguageSettings.localeOf(language);
        // config and dm come from init(). Changing config alone does nothing until
        // updateConfiguration() applies it to these resources.
        if (locale != null) {
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }
}
