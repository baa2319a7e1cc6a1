package com.nordanix.link.mybledemo.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.nordanix.link.mybledemo.R;

/**
 * Fragment 基类：页面自带的 Toolbar（toolbar_top_view）与其菜单。
 */
public class BaseFragment extends Fragment {

    protected Toolbar mToolBar;

    protected void initToolbar(View view) {
        mToolBar = view.findViewById(R.id.toolbar_top_view);
    }

    protected void setMenu(int menuRes, Toolbar.OnMenuItemClickListener listener) {
        if (mToolBar == null) {
            return;
        }
        mToolBar.getMenu().clear();
        mToolBar.inflateMenu(menuRes);
        mToolBar.setOnMenuItemClickListener(listener);
    }
}
