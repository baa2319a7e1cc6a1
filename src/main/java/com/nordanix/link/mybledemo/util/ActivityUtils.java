package com.nordanix.link.mybledemo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.nordanix.link.mybledemo.ui.HomeActivity;

/**
 * 页面跳转与状态栏工具。
 */
public class ActivityUtils {

    /**
     * darkFont true asks for dark status bar icons (API 23 and up), false for light ones.
     */
    public static void setImmersiveStateBar(Window window, boolean darkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static void gotoActivity(Activity activity, Class<? extends Activity> clazz, int requestCode, boolean finish) {
        activity.startActivityForResult(new Intent(activity, clazz), requestCode);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Returns to the HomeActivity already in the task, closing the screens above it.
     */
    public static void gotoHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
