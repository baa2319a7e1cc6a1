package com.nordanix.link.mybledemo.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 设备列表的筛选栏（DeviceListFragment 中预留的字段）。
 */
public class FilterView extends LinearLayout {

    public FilterView(Context context) {
        super(context);
    }
}
