/*
 * Robolectric tests of the BLE notes screen, whose introduction must carry at least two web links
 * with the first into GitHub, and of ProgressUtil's loading dialog. The loading tests show it on
 * plain activities and check its message, hiding it, a show after a cancelled progress dialog, and
 * a show after the activity holding the last dialog was destroyed.
 */
package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.nordanix.link.mybledemo.ui.IntroducedActivity;
import com.nordanix.link.mybledemo.ui.ProgressUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OtherScreensTest extends AppTestSupport {

    @Test
    public void bleNotesLinkTheirAddresses() {
        IntroducedActivity notes = Robolectric.buildActivity(IntroducedActivity.class).setup().get();
        CharSequence text = ((TextView) notes.findViewById(R.id.introduction)).getText();
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertTrue(links.length >= 2);
        assertTrue(links[0].getURL().startsWith("https://github.com/"));
    }

    @Test
    public void loadingDialogShowsItsMessageUntilHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressUtil.showLoading(activity, "正在连接");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(ProgressUtil.isShowLoading());
        assertEquals("正在连接", ((TextView) loading.findViewById(R.id.progress_dialog_message)).getText().toString());

        ProgressUtil.hideLoading();
        // hideLoading dismisses that same dialog and isShowLoading then reports false.
        assertFalse(loading.isShowing());
        assertFalse(ProgressUtil.isShowLoading());
    }

    @Test
    public void theSimpleLoadingDialogFollowsACancelledProgressDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressUtil.showLoading(activity, "连接", "请稍候", true);
        // Cancel, not hideLoading, ends the progress dialog, so ProgressUtil must notice that by
        // itself before the next simple show.
        ShadowDialog.getLatestDialog().cancel();
        ProgressUtil.showLoading(activity, "正在连接");
        assertEquals("正在连接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_message)).getText().toString());
    }

    @Test
    public void aScreenLeftWithItsLoadingShownDoesNotLendItToTheNext() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ProgressUtil.showLoading(first.get(), "正在连接");
        // The first activity is destroyed with its dialog still shown; the new dialog must be
        // built on the second activity, the base of the theme wrapper a Dialog keeps as its
        // context, and must be showing.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressUtil.showLoading(second, "正在连接");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertSame(second, ((ContextWrapper) loading.getContext()).getBaseContext());
        assertTrue(loading.isShowing());
    }
}
