package com.nordanix.link.mybledemo.privacy;

import android.os.Bundle;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.ui.BaseActivity;

/**
 * 用户协议页面（隐私政策页面沿用此页面，只换标题和正文）
 */
public class TermsActivity extends BaseActivity {

    protected int mTitleRes = R.string.privacy_tips_key1;
    protected int mTextRes = R.string.terms_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        initToolbar();
        setDisplayHomeAsUpEnabled();
        setTitle(mTitleRes);
        ((TextView) findViewById(R.id.tv_page_text)).setText(mTextRes);
    }
}
