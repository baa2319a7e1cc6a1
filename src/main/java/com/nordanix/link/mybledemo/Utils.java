package com.nordanix.link.mybledemo;

import android.content.Context;
import android.widget.Toast;

import cn.com.heaton.blelibrary.ble.utils.ThreadUtils;

/**
 * 全局 Toast 工具，Application 启动时传入 Context，任意线程都可调用。
 */
public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showToast(final String msg) {
        ThreadUtils.ui(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(sContext.getString(resId));
    }
}
