package com.belmedor.cash.carsystem.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.iflytek.cloud.SpeechSynthesizer;
import com.mob.MobSDK;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: sets up sharing, push and the shared speech synthesizer (with the voice saved
 * in the system settings), and starts the location that LocationUtil reports to the screens.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Shared by the screens that speak (bus wait, map navigation, system settings).
     */
    public SpeechSynthesizer mTts;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobSDK.init(this);
        JPushInterface.init(this);

        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        // The voice chosen in SystemSetActivity ("xiaoyan" when none was chosen).
        String voicer = new CollectRms(this).loadData("voicer");
        mTts.setParameter("voice_name", TextUtils.isEmpty(voicer) ? "xiaoyan" : voicer);

        LocationUtil.startLoction(this);
    }

    /**
     * The installed version name, or "" when it can't be read.
     */
    public String getAppVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void printLog(String msg) {
        Log.i("MSG", msg);
    }
}
