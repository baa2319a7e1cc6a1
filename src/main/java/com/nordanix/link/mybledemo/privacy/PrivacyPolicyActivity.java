package com.nordanix.link.mybledemo.privacy;

import android.os.Bundle;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.ui.BaseActivity;

/**
 * 隐私政策页面
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        initToolbar();
        setDisplayHomeAsUpEnabled();
        setTitle(R.string.privacy_tips_key2);
        ((TextView) findViewById(R.id.tv_page_text)).setText(R.string.privacy_policy_text);
    }
}
