/*
 * Hands out one shared AlarmGetonManager tied to the cityId saved in CollectRms when it was built.
 * Each call re-reads that id and, if it has changed, stops the old manager's alarms before
 * building a new one. Both methods lock the class, so a swap and a reset cannot interleave.
 */
package com.belmedor.cash.carsystem.service;

import android.content.Context;
import android.text.TextUtils;

import com.belmedor.cash.carsystem.utils.CollectRms;

/**
 * 上车提醒管理器的提供者：每个城市一个AlarmGetonManager。
 * 切换城市(保存的cityId变化)或stopAllAlarm之后，下次取用时新建管理器，重新读取该城市的提醒
 */
public class AlarmGeton {

    private static AlarmGetonManager manager;
    private static String managerCityId;

    public static synchronized AlarmGetonManager getAlarmManager(Context context) {
        // The static manager keeps the application context rather than the caller's, which may be
        // a short-lived activity.
        Context appContext = context.getApplicationContext();
        String cityId = new CollectRms(appContext).loadData("cityId");
        // TextUtils.equals treats two nulls as equal, so a city that was never saved counts as
        // unchanged.
        if (manager != null && !TextUtils.equals(cityId, managerCityId)) {
            manager.stopAllAlarm();
            manager = null;
        }
        if (manager == null) {
            manager = new AlarmGetonManager(appContext);
            managerCityId = cityId;
        }
        return manager;
    }

    /**
     * 停止所有上车提醒并丢弃管理器
     */
    public static synchronized void stopAllAlarm() {
        if (manager != null) {
            manager.stopAllAlarm();
            manager = null;
        }
    }
}
