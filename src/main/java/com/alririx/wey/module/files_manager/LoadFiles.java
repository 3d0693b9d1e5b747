/*
 * Switches between a video list and a photo list inside load_layout, using the load_video and
 * load_photo tabs. init() gathers the resources, configuration and display metrics and makes the
 * child fragment manager and map. initEvents() wires both tabs and then taps load_video, so the
 * video list opens first. A list is built only on its tab's first tap and kept in fragmentMap by
 * view id. After that it is just hidden or shown, with lastFragment pointing at the visible one.
 * Each onResume() reapplies the saved language.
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
import com.alririx.wey.module.load_files.ui.Phone_PhotoList;
import com.alririx.wey.module.load_files.ui.Phone_VideoList;

import java.util.HashMap;
import java.util.Locale;

public class LoadFiles extends BaseFragment {
    private TextView load_video,load_photo;
    private View load_video_line, load_photo_line;
    private FragmentManager v4FragmentManager;
    /**
     * Maps a tab view id to its list fragment; a missing key means that tab has not been tapped
     * yet.
     */
    private HashMap<Object, Object> fragmentMap;
    /**
     * The list currently visible in load_layout, or null before any tab tap.
     */
    private BaseFragment lastFragment;
    private Configuration config;
    private DisplayMetrics dm;
    /**
     * Resources, config and dm are taken once in init() and reused by onResume().
     */
    private Resources resources;

    @Override
    protected int setViewId() {
        return R.layout.phone;
    }

    @Override
    protected void findView(View view) {
        load_video = (TextView) view.findViewById(R.id.load_video);
        load_photo = (TextView) view.findViewById(R.id.load_photo);
        load_video_line = view.findViewById(R.id.load_video_line);
        load_photo_line = view.findViewById(R.id.load_photo_line);
    }

    @Override
    protected void init() {
        resources = getResources(); //资源文件
        config = resources.getConfiguration(); //手机设置 获取信息的config
        dm = resources.getDisplayMetrics(); //获取设备信息的dm 例如分辨 设置等
        // Uses this fragment's child manager for the tab lists, so they are kept, restored and
        // removed with this fragment and its load_layout.
        v4FragmentManager = getChildFragmentManager();
        fragmentMap = new HashMap<>();
    }
    @Override
    protected void initEvents() {
        // Brings up Phone_VideoList. It stores loadVideo as the choice and highlights this tab
        // with switch_color. It then runs one transaction that hides the previous list and adds or
        // shows this one. Last, it resets the photo tab to black text and a button_color line.
        load_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.commitString("userSelect","loadVideo");
                load_video.setTextColor(getResources().getColor(R.color.switch_color));
                load_video_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction beginTransaction = v4FragmentManager.beginTransaction();
                // Trace: the first video tap adds Phone_VideoList with nothing to hide. A photo
                // tap then adds Phone_PhotoList and hides the video list. The next video tap hides
                // Phone_PhotoList and shows the stored Phone_VideoList without creating another.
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
                        case R.id.load_video://第一个Fragment
                            newFragment = new Phone_VideoList(); //新建一个fragment存入到hashmap里面
                            break;
                        case R.id.load_photo://第二个Fragment
                            newFragment = new Phone_PhotoList();
                            break;
                        default:
                            break;
                    }
                    // Adding comes before lastFragment is updated, so the hide below still targets
                    // the old list. Only then does lastFragment move to the new one.
                    beginTransaction.add(R.id.load_layout,newFragment);  //加入事务
                    fragmentMap.put(v.getId(),newFragment); //hashmap存入这个新建的fragment
                    if(lastFragment!=null){
                        beginTransaction.hide(lastFragment);  //隐藏上一个fragment
                    }
                    lastFragment =newFragment;
                }
                beginTransaction.commit(); //提交事务 加入或者显示对应的fragment
                load_photo.setTextColor(getResources().getColor(R.color.black));
                load_photo_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        // Same steps for the photo tab: it stores loadImage, builds Phone_PhotoList on the first
        // tap, and resets the video tab's colours at the end.
        load_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.commitString("userSelect","loadImage");
                load_photo.setTextColor(getResources().getColor(R.color.switch_color));
                load_photo_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction beginTransaction = v4FragmentManager.beginTransaction();
                // On a repeat tap of this tab, lastFragment is this very list, so the hide and
                // show in one transaction leave it visible.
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
                        case R.id.load_video://第一个Fragment
                            newFragment = new Phone_VideoList(); //新建一个fragment存入到hashmap里面
                            break;
                        case R.id.load_photo://第二个Fragment
                            newFragment = new Phone_PhotoList();
                            break;
                        default:
                            break;
                    }
                    beginTransaction.add(R.id.load_layout,newFragment);  //加入事务
                    fragmentMap.put(v.getId(),newFragment); //hashmap存入这个新建的fragment
                    if(lastFragment!=null){
                        beginTransaction.hide(lastFragment);  //隐藏上一个fragment
                    }
                    lastFragment =newFragment;
                }
                beginTransaction.commit(); //提交事务 加入或者显示对应的fragment
                load_video.setTextColor(getResources().getColor(R.color.black));
                load_video_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        // Opens the video tab at start. v4FragmentManager and fragmentMap must already exist,
        // which init() provides.
        load_video.performClick();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        //语言
        String language = PreferenceUtil.getString("language", "cn"); //上次保存的语言
        // LanguageSettings saves "chinese", "english" or "german", and that locale is applied
        // again; the default "cn" (nothing saved) leaves the configuration unchanged.
        Locale locale = LanguageSettings.localeOf(language);
        // Writing config.locale has no effect by itself; updateConfiguration() with the metrics
        // from init() is what applies it.
        if (locale != null) {
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }
}
