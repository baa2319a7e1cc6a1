package com.nordanix.link.mybledemo.device;

import com.nordanix.link.mybledemo.R;

/**
 * 添加设备页的产品分类：toolsList[i] 为分类名，toolsListProduct[i] / iconListProduct[i] 为该分类的产品。
 * 分类 0 为数控电源（ProTypeFragment 中前三个产品打开 BleScanActivity），分类 1 为蓝牙适配器。
 */
public class Model {

    public static String[] toolsList = {"数控电源", "蓝牙适配器"};

    public static int[] iconList = {R.drawable.product_dps, R.drawable.product_xw};

    public static String[][] toolsListProduct = {
            {"数控电源 6522", "数控电源 10022", "数控电源 SK150C"},
            {"点焊机适配器"}
    };

    public static int[][] iconListProduct = {
            {R.drawable.product_dps, R.drawable.product_dps, R.drawable.product_dps},
            {R.drawable.product_xw}
    };
}
