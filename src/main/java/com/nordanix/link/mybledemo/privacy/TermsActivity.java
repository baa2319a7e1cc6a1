package com.nordanix.link.mybledemo.privacy;

import android.os.Bundle;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.ui.BaseActivity;

/**
 * 用户协议页面
 */
public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        initToolbar();
        setDisplayHomeAsUpEnabled();
        setTitle(R.string.privacy_tips_key1);
        ((TextView) findViewById(R.id.tv_page_text)).setText(R.string.terms_text);
    }
}
