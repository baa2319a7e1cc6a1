package com.nordanix.link.mybledemo.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.Utils;

/**
 * 页面基类：顶部 Toolbar（toolbar_top_view）、返回按钮、Toast 与双击返回退出。
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolBar;
    private long mExitTime;

    protected void initToolbar() {
        if (mToolBar == null) {
            mToolBar = findViewById(R.id.toolbar_top_view);
            if (mToolBar != null) {
                TypedArray a = obtainStyledAttributes(new int[]{R.attr.status_font_color});
                mToolBar.setTitleTextColor(a.getColor(0, Color.BLACK));
                a.recycle();
                mToolBar.setTitle(getTitle());
            }
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolBar != null) {
            mToolBar.setTitle(title);
        }
    }

    protected void setDisplayHomeAsUpEnabled() {
        setDisplayHomeAsUpEnabled(R.drawable.tysmart_back, null);
    }

    /**
     * A null listener makes the navigation icon go back.
     */
    protected void setDisplayHomeAsUpEnabled(int iconRes, View.OnClickListener listener) {
        if (mToolBar == null) {
            return;
        }
        mToolBar.setNavigationIcon(iconRes);
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            };
        }
        mToolBar.setNavigationOnClickListener(listener);
    }

    public void finishActivity() {
        finish();
    }

    public void showToast(String msg) {
        Utils.showToast(msg);
    }

    /**
     * The first back press shows a hint; a second one within two seconds closes the screen.
     */
    protected void exitBy2Click() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            mExitTime = System.currentTimeMillis();
            Utils.showToast("再按一次退出程序");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onPanelKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
