package com.nordanix.link.mybledemo.privacy;

import com.nordanix.link.mybledemo.R;

/**
 * 隐私政策页面
 */
public class PrivacyPolicyActivity extends TermsActivity {

    public PrivacyPolicyActivity() {
        mTitleRes = R.string.privacy_tips_key2;
        mTextRes = R.string.privacy_policy_text;
    }
}
