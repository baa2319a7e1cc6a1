/*
 * Keeps one loading dialog in a static slot that every show and hide call shares. The two-argument
 * showLoading builds a reusable dialog from a custom layout and sets its message text. The
 * CharSequence and message-resource overloads all funnel into one method that replaces whatever is
 * held with a new ProgressDialog. hideLoading dismisses the held dialog and empties the slot, and
 * isShowLoading reads it. getProgressDialog and getSimpleProgressDialog only build dialogs;
 * neither stores its result in the slot itself.
 */
package com.nordanix.link.mybledemo.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;

/**
 * Description: 进度条显示的封装
 */
public class ProgressUtil {
    /**
     * Null means no dialog is held. Otherwise it holds either a custom-layout Dialog or a
     * ProgressDialog, which is why showLoading checks the type before reusing it.
     */
    private static Dialog progressDialog;

    public static void showLoading(Context context, String title) {
        // A ProgressDialog left by the other overloads, even a cancelled one, has no message view
        // of this layout, and a dialog built for another screen may belong to one that has
        // finished, so either is torn down and the simple dialog is built in its place.
        if (progressDialog instanceof ProgressDialog || (progressDialog != null
                && ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context))
            hideLoading();
        if (progressDialog == null) {
            // The simple dialog is built once and reused by later calls for the same screen.
            // Cancelling it clears the slot, so the next call builds a fresh one.
            progressDialog=getSimpleProgressDialog(context,"",
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDialog = null;
                    }
                });
        }
        // A null or empty title leaves the reused dialog's message view as it was, so a call with
        // no title still shows the previous call's title.
        if (!TextUtils.isEmpty(title)) {
            TextView tt = ((TextView) progressDialog
                .findViewById(R.id.progress_dialog_message));
            tt.setText(title);
        }
        // Repeated calls can change the text without reopening a window that is already visible.
        if (!isShowLoading()) {
            progressDialog.show();
        }
    }

    /**
     * Needs a dialog in the slot, so call it after a showLoading. The dim amount runs from 0 (no
     * dimming behind the window) to 1 (full black), and FLAG_DIM_BEHIND is added so that amount
     * takes effect.
     */
    public static void setAlpha(float amount,float alpha) {
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        // 设置黑暗度
        lp.dimAmount = amount;
        // 设置透明度
        lp.alpha = alpha;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * These overloads default to not cancelable, not cancelled by an outside touch, and no cancel
     * listener unless one is passed.
     */
    public static void showLoading(Context context, CharSequence title, CharSequence text) {
        showLoading(context, title, text, false);
    }

    public static void showLoading(Context context, CharSequence title, int text) {
        showLoading(context, title, text, false);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence text,
                                   boolean cancelable) {
        showLoading(context, title, text, cancelable, false,null);
    }

    public static void showLoading(Context context, CharSequence title, int text,
                                   boolean cancelable) {
        showLoading(context, title, text, cancelable, false,null);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence text,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(context, title, text, cancelable, false, cancelListener);
    }

    public static void showLoading(Context context, CharSequence title, int messageId,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(context, title, messageId, cancelable, false, cancelListener);
    }

    public static void showLoading(Context context, CharSequence title, int messageId,
                                   boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        if (context == null) {
            return;
        }
        String text = context.getResources().getString(messageId);
        showLoading(context, title, text, cancelable, canceledOnTouchOutside, cancelListener);
    }

    /**
     * Unlike the simple overload, this one always builds a new ProgressDialog after tearing down
     * any held one. Its cancel listener does not clear the slot, so after a cancel the closed
     * dialog stays there and isShowLoading reports false until the next hide or show.
     */
    public static void showLoading(Context context, CharSequence title, CharSequence message,
                                   boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        if (context == null) {
            return;
        }
        if (progressDialog != null)
            hideLoading();
        progressDialog = ProgressDialog.show(context, title, message, false, cancelable, cancelListener);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static void showLoading(Context context, int titleRes) {
        showLoading(context, context.getString(titleRes));
    }

    public static boolean isShowLoading() {
        if (progressDialog == null)
            return false;
        return progressDialog.isShowing();
    }

    /**
     * An exception from dismiss is printed and swallowed, so the slot is still cleared afterwards.
     */
    public static void hideLoading() {
        if (progressDialog != null && (progressDialog.getContext() != null)) {
            progressDialog.hide();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    /**
     * Builds a determinate horizontal bar that back cannot cancel. It is returned unshown and kept
     * out of the shared slot, so hideLoading never closes it.
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String text) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            progressDialog.setMessage(text);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_normal));
        progressDialog.setIndeterminate(false);
        return progressDialog;
    }

    public static Dialog getSimpleProgressDialog(Context context, String message) {
        return getSimpleProgressDialog(context, message, null);
    }

    /**
     * The dialog can be cancelled with back but not by touching outside it. The message text is
     * set only when non-empty; otherwise the layout's own text stays.
     */
    public static Dialog getSimpleProgressDialog(Context context, String message, DialogInterface.OnCancelListener listener) {
        Dialog progressDialog = new Dialog(context, R.style.TY_Progress_Dialog);
        progressDialog.setContentView(R.layout.ty_progress_dialog_h);

        if (!TextUtils.isEmpty(message)) {
            TextView tt = ((TextView) progressDialog
                    .findViewById(R.id.progress_dialog_message));
            tt.setText(message);
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        if (listener != null) {
            progressDialog.setOnCancelListener(listener);
        }

        return progressDialog;
    }
}
