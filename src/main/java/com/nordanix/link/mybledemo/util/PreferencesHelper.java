package com.nordanix.link.mybledemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用数据保存在同一个 SharedPreferences 文件中（已保存的蓝牙设备等）。
 */
public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "nordanix_link";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
