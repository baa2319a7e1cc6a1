/*
 * Stand-in for the Android-BLE library's ThreadUtils: runs work on the main looper.
 */
package cn.com.heaton.blelibrary.ble.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /** Runs r now when called on the main thread, otherwise posts it to the main looper. */
    public static void ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
