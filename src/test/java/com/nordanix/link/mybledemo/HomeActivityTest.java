/*
 * Robolectric tests of HomeActivity's start-up and navigation: the privacy dialog and the consent
 * it stores through SPUtil, the highlighted keys in its text that open the terms and policy
 * screens, the pager tabs and their colours, the permission request and update check at launch,
 * and leaving with two back presses. Each test launches a fresh, resumed HomeActivity; hostReady
 * is called only where tabs or the back key are used, and location is granted first where no
 * permission screen may start ahead of the others.
 */
package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nordanix.link.mybledemo.fragment.DeviceListFragment;
import com.nordanix.link.mybledemo.privacy.AppUtil;
import com.nordanix.link.mybledemo.privacy.PrivacyDialog;
import com.nordanix.link.mybledemo.privacy.PrivacyPolicyActivity;
import com.nordanix.link.mybledemo.privacy.SPUtil;
import com.nordanix.link.mybledemo.privacy.TermsActivity;
import com.nordanix.link.mybledemo.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HomeActivityTest extends AppTestSupport {

    private static HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Only a PrivacyDialog that is still showing counts; anything else gives null, so a test can
     * assert that no consent is asked.
     */
    private static Dialog privacyDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof PrivacyDialog && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void consentIsAskedUntilGivenForThisVersion() {
        launch();
        // Accepting stores the consent flag and the app's version code as a long.
        privacyDialogShown().findViewById(R.id.btn_enter).performClick();
        assertEquals(true, SPUtil.get(app, "sp_privacy", false));
        assertEquals(AppUtil.getAppVersionCode(app), SPUtil.get(app, "sp_version_code", 0L));

        // Clearing the latest-dialog record keeps the first launch's dialog from being taken for
        // one shown by the second.
        ShadowDialog.reset();
        launch();
        assertEquals(null, privacyDialogShown());

        // A stored version code one below the app's counts as consent to an older version, so the
        // dialog comes back.
        SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app) - 1);
        launch();
        assertTrue(privacyDialogShown() != null);
    }

    @Test
    public void refusingConsentClosesTheApp() {
        HomeActivity home = launch();
        // Refusing finishes the activity and stores false; reading with default true shows the
        // false was really written.
        privacyDialogShown().findViewById(R.id.btn_exit).performClick();
        assertTrue(home.isFinishing());
        assertEquals(false, SPUtil.get(app, "sp_privacy", true));
    }

    @Test
    public void highlightedKeysOpenTermsAndPolicy() {
        // location granted: no permission screen starts ahead of the ones the keys open
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = launch();
        TextView tips = privacyDialogShown().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] keys = text.getSpans(0, text.length(), ClickableSpan.class);
        // Spans are ordered by start so keys[0] is the first highlighted key in the text, whatever
        // order getSpans returns them in.
        Arrays.sort(keys, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        assertEquals(app.getString(R.string.privacy_tips_key1),
                text.subSequence(text.getSpanStart(keys[0]), text.getSpanEnd(keys[0])).toString());

        keys[0].onClick(tips);
        // openStarted, from the test support, gives the activity HomeActivity started, here the
        // terms page.
        TermsActivity terms = openStarted(home, TermsActivity.class);
        assertEquals(app.getString(R.string.terms_text), text(terms, R.id.tv_page_text));
        keys[1].onClick(tips);
        PrivacyPolicyActivity policy = openStarted(home, PrivacyPolicyActivity.class);
        assertEquals(app.getString(R.string.privacy_policy_text), text(policy, R.id.tv_page_text));
    }

    @Test
    public void tabsSwitchPagesAndTints() {
        hostReady();
        HomeActivity home = launch();
        ViewPager pager = home.findViewById(R.id.home_fragment_container);
        // Page 0 of the pager is the device list.
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof DeviceListFragment);
        TextView device = home.findViewById(R.id.tv_home_my_device);
        TextView scene = home.findViewById(R.id.tv_home_my_scene);

        // Selecting a tab moves the pager and colours its label 0xFF00A2E9 while the other goes
        // black; the centre icon selects page 2 and the scene label turns black again.
        scene.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFF00A2E9, scene.getCurrentTextColor());
        assertEquals(0xFF000000, device.getCurrentTextColor());

        home.findViewById(R.id.iv_home_center).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xFF000000, scene.getCurrentTextColor());
    }

    @Test
    public void startAsksForPermissionsAndChecksForUpdates() {
        HomeActivity home = launch();
        // Without granted location, launch requests permissions that include fine location.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The first XUpdate log line names the address of the update description the app checks.
        assertTrue(ShadowLog.getLogsForTag("XUpdate").get(0).msg.contains("https://app-vendor.example/link/Link_h.json"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        hostReady();
        HomeActivity home = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        Thread.sleep(2100); // the window is measured in wall-clock time
        // After more than two seconds a press counts as a first press again; only a second press
        // within the window finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
