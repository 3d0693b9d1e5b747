/*
 * Switches the app locale among Simplified Chinese, English and German. init caches the Resources,
 * their Configuration and DisplayMetrics, and checks the language saved under "language". Each
 * setter moves the check, writes its locale into that cached Configuration, saves the choice and
 * returns to HomeActivity. localeOf maps the same saved strings back to Locale values.
 */
package com.alririx.wey.module.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.alririx.wey.HomeActivity;
import com.alririx.wey.R;
import com.alririx.wey.base.BaseActivity;
import com.alririx.wey.common.utils.PreferenceUtil;

import java.util.Locale;

public class LanguageSettings extends BaseActivity{
    /**
     * Filled in init and reused by every setter, so the setters need init to have run first.
     */
    private Resources resources;
    private DisplayMetrics dm;
    private Configuration config;

    private ImageView gou_chinese;
    private ImageView gou_english;
    private ImageView gou_german;

    @Override
    protected int setViewId() {
        return R.layout.language;
    }

    @Override
    protected void findView() {
        gou_chinese=(ImageView) findViewById(R.id.gou_chinese);
        gou_english=(ImageView) findViewById(R.id.gou_english);
        gou_german=(ImageView) findViewById(R.id.gou_german);
    }

    @Override
    protected void init() {
        resources = getResources();
        config =resources.getConfiguration();
        dm = resources.getDisplayMetrics();

        // Defaults to "chinese" when unset; any stored value other than chinese or english, not
        // only german, shows the German check.
        String language= PreferenceUtil.getString("language","chinese");
        if(language.equals("chinese")){
            gou_chinese.setVisibility(View.VISIBLE);
        }else if(language.equals("english")){
            gou_english.setVisibility(View.VISIBLE);
        }else {
            gou_german.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * The locale of a language this screen saves ("chinese", "english" or "german"); null for any
     * other value, such as a default when nothing is saved.
     */
    public static Locale localeOf(String language) {
        // Calls equals on language, so a null argument throws NullPointerException rather than
        // returning null.
        return language.equals("english") ? Locale.ENGLISH : language.equals("german") ? Locale.GERMAN
                : language.equals("chinese") ? Locale.SIMPLIFIED_CHINESE : null;
    }

    public void closeLanguageSettings(View view){
        finish();
    }

    public void setChinese(View view){
        gou_chinese.setVisibility(View.VISIBLE);
        gou_english.setVisibility(View.GONE);
        gou_german.setVisibility(View.GONE);

        // Mutates the cached Configuration and applies it to this app's Resources before saving,
        // so the new locale is in place before HomeActivity is started.
        config.locale = Locale.SIMPLIFIED_CHINESE;
        resources.updateConfiguration(config, dm);
        PreferenceUtil.commitString("language","chinese");
        Intent intent=new Intent(LanguageSettings.this, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing HomeActivity,
        // this screen included, instead of pushing another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void setEnglish(View view){
        gou_chinese.setVisibility(View.GONE);
        gou_english.setVisibility(View.VISIBLE);
        gou_german.setVisibility(View.GONE);

        // Same sequence as setChinese, with Locale.ENGLISH and the saved value "english".
        config.locale = Locale.ENGLISH;
        resources.updateConfiguration(config, dm);
        PreferenceUtil.commitString("language","english");

        Intent intent=new Intent(LanguageSettings.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void setGerman(View view){
        gou_chinese.setVisibility(View.GONE);
        gou_english.setVisibility(View.GONE);
        gou_german.setVisibility(View.VISIBLE);

        // Same sequence as setChinese, with Locale.GERMAN and the saved value "german".
        config.locale = Locale.GERMAN;
        resources.updateConfiguration(config, dm);
        PreferenceUtil.commitString("language","german");

        Intent intent=new Intent(LanguageSettings.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
