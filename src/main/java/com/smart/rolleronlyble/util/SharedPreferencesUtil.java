package com.smart.rolleronlyble.util;

import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * 读取整数值，没有时为0
     */
    public static int queryIntValue(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * 保存整数值
     */
    public static void keepShared(SharedPreferences sharedPreferences, String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
