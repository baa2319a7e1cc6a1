package com.nordanix.link.mybledemo.privacy;

import android.app.Dialog;
import android.content.Context;

import com.nordanix.link.mybledemo.R;

/**
 * 首次启动的隐私政策弹窗：提示文字 tv_privacy_tips，按钮 btn_exit / btn_enter 由页面设置。
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        // 必须选择同意或不同意
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
