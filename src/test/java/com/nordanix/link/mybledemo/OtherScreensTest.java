package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.nordanix.link.mybledemo.ui.IntroducedActivity;
import com.nordanix.link.mybledemo.ui.ProgressUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        assertFalse(loading.isShowing());
        assertFalse(ProgressUtil.isShowLoading());
    }
}
