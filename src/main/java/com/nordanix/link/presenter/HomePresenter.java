/*
 * Keeps track of which of three home tabs is selected and builds each tab's fragment: the device
 * list for the first tab, and a page showing only a title for the other two. Tab changes go
 * through switchTab, which tells the view to switch off the old tab's item before it marks the new
 * one. setCurrentTab only records the index and does not tell the view.
 */
package com.nordanix.link.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.nordanix.link.mybledemo.fragment.DeviceListFragment;
import com.nordanix.link.mybledemo.view.IHomeView;

/**
 * 首页标签逻辑：三个页面（我的设备、场景、个人中心）与当前选中的标签。
 */
public class HomePresenter {

    /**
     * The tab ids also serve as fragment positions; the count of 3 in getFragmentCount has to
     * match them.
     */
    public static final int TAB_MY_DEVICE = 0;
    public static final int TAB_SCENE = 1;
    public static final int TAB_PERSONAL_CENTER = 2;

    private final IHomeView mHomeView;
    private int mCurrentTab = TAB_MY_DEVICE;

    public HomePresenter(Activity activity, IHomeView homeView) {
        mHomeView = homeView;
    }

    public int getFragmentCount() {
        return 3;
    }

    public Fragment getFragment(int id) {
        switch (id) {
            case TAB_SCENE:
                return TitlePageFragment.newInstance("场景");
            case TAB_PERSONAL_CENTER:
                return TitlePageFragment.newInstance("个人中心");
            // Covers TAB_MY_DEVICE and any id outside 0 to 2, so an unknown id still gets the
            // device list.
            default:
                return DeviceListFragment.newInstance();
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int tab) {
        mCurrentTab = tab;
    }

    public void showMyDevicePage() {
        switchTab(TAB_MY_DEVICE);
    }

    public void showScene() {
        switchTab(TAB_SCENE);
    }

    public void showPersonalCenterPage() {
        switchTab(TAB_PERSONAL_CENTER);
    }

    private void switchTab(int tab) {
        // Reads the old index before it is overwritten; swapping these lines would switch off the
        // new tab instead.
        mHomeView.offItem(mCurrentTab);
        mCurrentTab = tab;
        mHomeView.onItem(tab);
    }

    /**
     * 只显示标题的页面（场景、个人中心）。
     */
    public static class TitlePageFragment extends Fragment {

        /**
         * The title goes into the arguments bundle, not a field, so it survives the fragment being
         * recreated and is read back under the same key.
         */
        static TitlePageFragment newInstance(String title) {
            TitlePageFragment fragment = new TitlePageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView title = new TextView(inflater.getContext());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(20);
            // requireArguments throws if the fragment was built without newInstance.
            title.setText(requireArguments().getString("title"));
            return title;
        }
    }
}
