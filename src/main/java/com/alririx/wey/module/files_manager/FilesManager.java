/*
 * An activity with a bottom menu of two pages, DVR files and loaded files, shown in the neirong
 * container. init() clears fragments restored by the system, empties the map and taps the DVR
 * menu. selete() then adds each page on its first selection and afterwards only hides and shows
 * it. It keeps lastFragment and mLastMenu as the current page and menu. The remaining public
 * methods close the screen or open the two edit screens.
 */
package com.alririx.wey.module.files_manager;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.base.BaseFragment;
import com.alririx.wey.common.utils.BottomMenu;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.module.dvr_files_edit.DvrFilesEdit;
import com.alririx.wey.module.load_files_edit.LoadFilesEdit;

import java.util.HashMap;

public class FilesManager extends BaseActivity {
    private BottomMenu dvr_files, load_files;
    private BottomMenu mLastMenu;
    private FragmentManager v4FragmentManager;
    /**
     * Maps a menu view id to its page fragment; only selete() fills it.
     */
    private HashMap<Object,Object> fragmentMap;
    private BaseFragment lastFragment;
    @Override
    protected int setViewId() {
        return R.layout.files_manager;
    }

    @Override
    protected void findView() {
        dvr_files = (BottomMenu) findViewById(R.id.dvr_files);
        load_files = (BottomMenu) findViewById(R.id.load_files);
    }

    @Override
    protected void init() {
        PreferenceUtil.commitString("isClickPhoto","off");
        v4FragmentManager = getSupportFragmentManager();
        // The map starts empty and the pages are added again, so pages restored after the
        // activity is recreated are removed, each with its own lists.
        for (Fragment restored : v4FragmentManager.getFragments()) {
            // commitNow() runs each removal before the loop goes on, so all removals are done
            // before the DVR page is added below.
            v4FragmentManager.beginTransaction().remove(restored).commitNow();
        }
        fragmentMap = new HashMap<>();
        // Runs the DVR menu's click handling at start, so that page is the first one shown.
        dvr_files.performClick();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the isRecVideoPlayer flag on every return to this screen.
        PreferenceUtil.commitBoolean("isRecVideoPlayer", false);
    }

    public void selete(View v) {
        // v must be a BottomMenu, or this cast throws ClassCastException.
        BottomMenu menu = (BottomMenu) v;
        menu.onSelete();
        FragmentTransaction beginTransaction = v4FragmentManager.beginTransaction();
        // The page is looked up by the tapped menu's id. On a repeat tap it is both hidden and
        // shown in one transaction, so it stays visible.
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
                case R.id.dvr_files://第一个Fragment
                    newFragment = new DvrFiles(); //新建一个fragment存入到hashmap里面
                    break;
                case R.id.load_files://第二个Fragment
                    newFragment = new LoadFiles();
                    break;
                default:
                    break;
            }
            beginTransaction.add(R.id.neirong,newFragment);  //加入事务
            fragmentMap.put(v.getId(),newFragment); //hashmap存入这个新建的fragment
            if(lastFragment!=null){
                beginTransaction.hide(lastFragment);  //隐藏上一个fragment
            }
            lastFragment =newFragment;
        }
        beginTransaction.commit(); //提交事务 加入或者显示对应的fragment
        //判断当前的和上一次点击的是不是同一个menu
        if (mLastMenu != null && !mLastMenu.equals(menu)) {
            mLastMenu.onSuoFang();
        }
        mLastMenu = menu;
    }

    public void closeFilesManager(View v){
        finish();
    }
    public void loadEdit(View v){
        startActivity(new Intent(this,LoadFilesEdit.class));
    }

    public void dvrEdit(View v){
        startActivity(new Intent(this, DvrFilesEdit.class));
    }
}
