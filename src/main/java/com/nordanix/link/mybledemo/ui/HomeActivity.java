/*
 * Hosts the three-tab home screen: a ViewPager whose fragments come from HomePresenter, plus a
 * bottom bar of text and icon pairs styled through the onItem and offItem callbacks. On creation
 * it builds the views, starts an XUpdate check, creates the presenter, attaches the pager adapter,
 * adds the page listener and asks the presenter for the device page. Swipes go through
 * onPageSelected, which reads the presenter's current tab to clear its highlight, stores the new
 * tab and highlights it; bar clicks are handed to the presenter. Separately, a privacy dialog
 * appears until the user accepts it for the installed app version, with the answer kept through
 * SPUtil.
 */
package com.nordanix.link.mybledemo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.permission.OpenJurisdiction;
import com.nordanix.link.mybledemo.privacy.AppUtil;
import com.nordanix.link.mybledemo.privacy.PrivacyDialog;
import com.nordanix.link.mybledemo.privacy.PrivacyPolicyActivity;
import com.nordanix.link.mybledemo.privacy.SPUtil;
import com.nordanix.link.mybledemo.privacy.TermsActivity;
import com.nordanix.link.mybledemo.util.ActivityUtils;
import com.nordanix.link.mybledemo.view.IHomeView;
import com.nordanix.link.presenter.HomePresenter;
import com.xuexiang.xupdate.XUpdate;

public class HomeActivity extends BaseActivity implements IHomeView {
    private static final String TAG = "HomeActivity";
    private static final int REQUEST_GESTURE_CHECK = 99;

    protected TextView mTvMyDevice;
    private ImageView mIvMyDevice;
    private TextView mTvHomeScene;
    private ImageView mIvHomeScene;
    protected TextView mTvHomeCenter;
    private ImageView mIvHomeCenter;
    public ViewPager mFragmentContainer;
    protected HomePresenter mHomePresenter;
    private HomeFragmentAdapter mHomeFragmentAdapter;
    private int fragment_flag;

    /**
     * Bar colours as ARGB ints: opaque black for idle tabs and the parsed hex blue for the
     * selected tab, each used both as text colour and as icon tint.
     */
    private int mFuncBarTextNormalColor = 0xFF000000;
    private int mFuncBarTextSelectColor = Color.parseColor("#00A2E9");


    /**
     * Preference keys: SP_PRIVACY holds whether the dialog was accepted, SP_VERSION_CODE the app
     * version at which the user last answered it, by accepting or by exiting.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    /**
     * currentVersionCode is the installed version and versionCode the stored one read in check();
     * the dialog buttons write back only the current one.
     */
    private long currentVersionCode;
    private long versionCode;
    private boolean isCheckPrivacy = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setImmersiveStateBar(getWindow(), true);
        initView();

        String url = "https://app-vendor.example/link/Link_h.json";
        // 一段代码调用全自动升级，在用户进入应用的时候进行调用
        XUpdate.newBuild(this)
                .updateUrl(url)
                .update();

        fragment_flag = getIntent().getIntExtra("fragment_flag",0);
        // Order matters: initPresenter must come before initTab because the adapter's getCount and
        // getItem call mHomePresenter, and initViewPager must follow initTab, which is where
        // mFragmentContainer is assigned.
        initPresenter();
        initTab();
        initViewPager();
        // Runs last, once the pager, adapter and listener are all in place.
        showMyDevicePage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated toolbar menu be shown.
        getMenuInflater().inflate(R.menu.toolbar_add_device, menu);
        return true;
    }

    private void initViewPager() {
        // With a limit of 1, the pager keeps the pages on either side of the current one alive, so
        // from the middle of three tabs all three fragments stay created.
        mFragmentContainer.setOffscreenPageLimit(1);
        mFragmentContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // offItem must get the tab that was current before setCurrentTab overwrites it;
                // e.g. swiping from page 0 to 1 clears tab 0, stores 1, then highlights 1.
                int id = positionToId(position);
                offItem(mHomePresenter.getCurrentTab());
                mHomePresenter.setCurrentTab(id);
                onItem(id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void goToFamilyEmptyActivity() {

    }


    /**
     * Each text and its icon share one branch, so tapping either asks the presenter for the same
     * tab; views with other ids are ignored.
     */
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_home_my_device || view.getId() == R.id.iv_my_device) {
                mHomePresenter.showMyDevicePage();
            } else if (view.getId() == R.id.tv_home_center || view.getId() == R.id.iv_home_center) {
                mHomePresenter.showPersonalCenterPage();
            } else if (view.getId() == R.id.tv_home_my_scene || view.getId() == R.id.iv_my_scene) {
                mHomePresenter.showScene();
            }
        }
    };

    protected void initView(){

        // In the initial state only the device icon carries the select tint; the other two icons
        // start in the normal colour.
        setContentView(R.layout.activity_home);
        mTvMyDevice = findViewById(R.id.tv_home_my_device);
        mTvMyDevice.setOnClickListener(mClickListener);
        mIvMyDevice = findViewById(R.id.iv_my_device);
        mIvMyDevice.setImageResource(R.drawable.ty_mydevice);
        mIvMyDevice.setOnClickListener(mClickListener);
        mIvMyDevice.setColorFilter(mFuncBarTextSelectColor);

        mTvHomeScene = findViewById(R.id.tv_home_my_scene);
        mTvHomeScene.setOnClickListener(mClickListener);
        mIvHomeScene = findViewById(R.id.iv_my_scene);
        mIvHomeScene.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
        mIvHomeScene.setOnClickListener(mClickListener);
        mIvHomeScene.setColorFilter(mFuncBarTextNormalColor);


        mTvHomeCenter = findViewById(R.id.tv_home_center);
        mTvHomeCenter.setOnClickListener(mClickListener);
        mIvHomeCenter = findViewById(R.id.iv_home_center);
        mIvHomeCenter.setImageResource(R.drawable.ty_home_center);
        mIvHomeCenter.setOnClickListener(mClickListener);
        mIvHomeCenter.setColorFilter(mFuncBarTextNormalColor);

        // The permission helper and the privacy check run every time the views are built, so the
        // dialog can appear over the home screen on any launch.
        OpenJurisdiction openJurisdiction = new OpenJurisdiction();
        openJurisdiction.open(this);
        check();


    }

    /**
     * Shows the dialog when it was never accepted or when the stored version differs from the
     * installed one. For example, on first run the defaults 0L and false apply, so it appears;
     * after accepting at version 12 it stays hidden until the installed version is no longer 12.
     */
    private void check(){
        // 判断是否是第一次打开app
        currentVersionCode = AppUtil.getAppVersionCode(getApplication());
        versionCode = (long) SPUtil.get(getApplication(),SP_VERSION_CODE, 0L);
        isCheckPrivacy = (boolean) SPUtil.get(getApplication(),SP_PRIVACY, false);

        if (!isCheckPrivacy || versionCode != currentVersionCode) {
            showPrivacy();
        }


    }

    /**
     * Builds the dialog text with two tappable phrases: each key string is located in the tips
     * text, and its range gets green colour, an 18dp size and a click handler that opens the terms
     * or the policy screen.
     */
    private void showPrivacy(){
        PrivacyDialog dialog = new PrivacyDialog(this);
        TextView privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String privacy_tips1 = getResources().getString(R.string.privacy_tips);
        String privacy_tips_key1 = getResources().getString(R.string.privacy_tips_key1);
        String privacy_tips_key2 = getResources().getString(R.string.privacy_tips_key2);

        // Both keys must occur in the tips text, because the ranges come straight from indexOf.
        // With tips "Read Terms and Policy" and key1 "Terms", indexOf gives 5 and the end is 5 + 5
        // = 10, so characters 5 to 9 are styled.
        int istart1 = privacy_tips1.indexOf(privacy_tips_key1);
        int iend1 = privacy_tips_key1.length()+istart1;
        int istart2 = privacy_tips1.indexOf(privacy_tips_key2);
        int iend2 = privacy_tips_key2.length()+istart2;
        //2.将文本信息放入到SpannableString
        SpannableString spannableString = new SpannableString(privacy_tips1);
        //设置高亮部分文字颜色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),
                istart1, iend1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//setSpan参数：样式，起始位置，中止位置，模式
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),
                istart2, iend2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置字体大小
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), istart1, iend1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素，同上。
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), istart2, iend2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素，同上。

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 =  new Intent(HomeActivity.this.getApplicationContext(), TermsActivity.class);
                startActivity(intent1);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super skips the default link colour and underline, so the phrase
                // keeps the green ForegroundColorSpan and shows no underline.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan1, istart1, iend1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent2 =  new Intent(HomeActivity.this.getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(intent2);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2, istart2, iend2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //3.使其生效
        privacy_tips.setHighlightColor(0);//取消点击后的颜色显示
        privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());//没有这句点击无响应
        privacy_tips.setText(spannableString);
        //设置弹出框
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Width is 80% of the display width, e.g. 1080 px gives 864 px; the height is left as the
        // dialog sets it.
        p.width = (int)(display.getWidth()*0.8);
        dialog.getWindow().setAttributes(p);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit stores the current version with acceptance false and closes the activity;
                // because the flag stays false, check() shows the dialog again on the next start.
                dialog.dismiss();
                SPUtil.put(HomeActivity.this.getApplicationContext(),SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(HomeActivity.this.getApplicationContext(),SP_PRIVACY, false);
                HomeActivity.this.finish();

            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept stores the current version with acceptance true, so check() skips the
                // dialog until the app version changes.
                dialog.dismiss();
                SPUtil.put(HomeActivity.this.getApplicationContext(),SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(HomeActivity.this.getApplicationContext(),SP_PRIVACY, true);
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void initTab() {
        // The adapter's pages come from the presenter, so mHomePresenter must already exist when
        // this runs.
        mFragmentContainer = findViewById(R.id.home_fragment_container);
        mHomeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        mFragmentContainer.setAdapter(mHomeFragmentAdapter);
    }



    private void initPresenter() {
        mHomePresenter = new HomePresenter(this, this);
    }


    /**
     * Hands tab selection to the presenter, the same call a tap on the device tab makes.
     */
    public void showMyDevicePage() {
        mHomePresenter.showMyDevicePage();
    }

    @Override
    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {//exit with 2 clicks
        // Back is consumed and passed to the inherited exitBy2Click; other keys return false so
        // normal key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return true;
        }
        return false;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_GESTURE_CHECK results are handled: RESULT_CANCELED finishes this activity,
        // any other result code leaves it open.
        if (requestCode == REQUEST_GESTURE_CHECK) {
            if (resultCode == RESULT_CANCELED) {//verify fail, finish
                finish();
            }
        }
    }


    /**
     * Tab ids and pager positions are the same for 0 to 2, and anything else falls back to 0. Keep
     * this in step with positionToId and the presenter's fragment order.
     */
    protected int idToPosition(int id) {
        int position = 0;
        switch (id) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
            default:
                position = 0;
                break;
        }

        return position;

    }

    /**
     * Inverse of idToPosition with the same identity mapping for 0 to 2; any other position, e.g.
     * 5 or -1, yields tab 0.
     */
    protected int positionToId(int position) {
        int id = 0;
        switch (position) {
            case 0:
                id = 0;
                break;
            case 1:
                id = 1;
                break;
            case 2:
                id = 2;
                break;
            default:
                id = 0;
                break;
        }

        return id;

    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for a page that has none yet; getItem maps the position to a tab id and fetches that
     * fragment from the presenter.
     */
    private class HomeFragmentAdapter extends FragmentPagerAdapter {

        public HomeFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            int id = positionToId(position);
            return mHomePresenter.getFragment(id);
        }

        @Override
        public int getCount() {
            // The pager shows as many pages as the presenter reports; positions past 2 still map
            // to tab 0 in positionToId.
            return mHomePresenter.getFragmentCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild its page list.
            return POSITION_NONE;
        }

    }


    @Override
    public void onItem(int selectItemId) {
        // Each known tab gets the select colour on text and icon, and the pager scrolls smoothly
        // to its position; unknown ids change nothing.
        switch (selectItemId) {
            case HomePresenter.TAB_MY_DEVICE:
                mTvMyDevice.setTextColor(mFuncBarTextSelectColor);
                mIvMyDevice.setColorFilter(mFuncBarTextSelectColor);
                mIvMyDevice.setImageResource(R.drawable.ty_mydevice_selected);
                mFragmentContainer.setCurrentItem(idToPosition(selectItemId), true);
                break;
            case HomePresenter.TAB_SCENE:
                mTvHomeScene.setTextColor(mFuncBarTextSelectColor);
                mIvHomeScene.setColorFilter(mFuncBarTextSelectColor);
                // The scene tab uses the same drawable in both states, so only the tint and text
                // colour mark it as selected.
                mIvHomeScene.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
                mFragmentContainer.setCurrentItem(idToPosition(selectItemId), true);
                break;
            case HomePresenter.TAB_PERSONAL_CENTER:
                mTvHomeCenter.setTextColor(mFuncBarTextSelectColor);
                mIvHomeCenter.setColorFilter(mFuncBarTextSelectColor);
                mIvHomeCenter.setImageResource(R.drawable.ty_home_center_selected);
                mFragmentContainer.setCurrentItem(idToPosition(selectItemId), true);
                break;
            default:
                break;
        }

    }

    @Override
    public void offItem(int selectItemId) {
        // Only restores the idle look; unlike onItem it never moves the pager.
        switch (selectItemId) {
            case HomePresenter.TAB_MY_DEVICE:
                mTvMyDevice.setTextColor(mFuncBarTextNormalColor);
                mIvMyDevice.setColorFilter(mFuncBarTextNormalColor);
                mIvMyDevice.setImageResource(R.drawable.ty_mydevice);
                break;
            case HomePresenter.TAB_SCENE:
                mTvHomeScene.setTextColor(mFuncBarTextNormalColor);
                mIvHomeScene.setColorFilter(mFuncBarTextNormalColor);
                mIvHomeScene.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
                break;
            case HomePresenter.TAB_PERSONAL_CENTER:
                mTvHomeCenter.setTextColor(mFuncBarTextNormalColor);
                mIvHomeCenter.setColorFilter(mFuncBarTextNormalColor);
                mIvHomeCenter.setImageResource(R.drawable.ty_home_center);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean isContainFragment() {
        // Returns a fixed true for this interface query.
        return true;
    }


}
