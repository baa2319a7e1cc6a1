package com.nordanix.link.mybledemo.util;

import android.view.Window;

public class CommonUtil {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void setImmersiveStateBar(Window window, boolean darkFont) {
        ActivityUtils.setImmersiveStateBar(window, darkFont);
    }
}
