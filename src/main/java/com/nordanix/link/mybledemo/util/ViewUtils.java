package com.nordanix.link.mybledemo.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ViewUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
