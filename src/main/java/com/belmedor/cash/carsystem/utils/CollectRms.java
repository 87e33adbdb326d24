/*
 * Reads and writes app settings in one private SharedPreferences file. Every instance opens the
 * same file, so values saved through one instance are seen by all.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置参数存取：应用的键值设置都保存在同一个SharedPreferences文件中
 */
public class CollectRms {

    private static final String PREFS_NAME = "collect_rms";

    private final SharedPreferences sp;

    public CollectRms(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，键不存在时返回null
     */
    public String loadData(String key) {
        // getAll avoids the ClassCastException that getString throws for a value saved by saveInt;
        // an int 5 comes back as "5".
        Object value = sp.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void saveData(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // loadData already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void removeData(String key) {
        sp.edit().remove(key).apply();
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 读取开关类设置，保存为布尔值或"true"/"false"文本均可，键不存在时返回默认值
     */
    public boolean loadConfigData(String key, boolean defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text is parsed case-insensitively: "TRUE" is true, while "yes" or a stored int 1 give
        // false.
        return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
    }
}
