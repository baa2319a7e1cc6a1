package com.nordanix.link.mybledemo.view;

/**
 * 首页底部标签栏的视图接口，标签 id：0 我的设备，1 场景，2 个人中心。
 */
public interface IHomeView {

    void onItem(int selectItemId);

    void offItem(int selectItemId);

    void goToFamilyEmptyActivity();

    boolean isContainFragment();
}
