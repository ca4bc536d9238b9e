/*
 * Shows the user's live rooms as two swipeable tabs, one for rooms waiting to start and one for
 * rooms that have ended, each backed by its own fragment. A search field passes the typed query to
 * both fragments. The create and data icons open other screens. At creation it also asks the
 * server for the live config. A successful reply writes the SDK app id and secret key into static
 * fields of GenerateTestUserSig and stores the share URL in preferences. PlayBackActivity later
 * reads that share URL back.
 */
package com.zalvarel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.zalvarel.R;
import com.zalvarel.lisenter.SoftKeyBoardListener;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.TXConfigResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.adapter.IndicatorAdapt;
import com.zalvarel.ui.adapter.LivePagerAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.ui.fragments.EndLiveFragment;
import com.zalvarel.ui.fragments.WaitingStartLiveFragment;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.MySpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MyLiveActivity extends BaseActivity implements IndicatorAdapt.onTabClickLisenter, View.OnClickListener {
    /**
     * Tab titles for "to start" and "ended"; their order must match the order fragments are added
     * in initFragment, since tab index i selects page i.
     */
    String[] title = {"待开始", "已结束"};
    MagicIndicator mMagicIndicator;
    ViewPager mViewPager;
    List<BaseFragment> fragments;
    EditText edt_serach;
    /**
     * Both fragments are kept as fields so the search action can call them directly after the
     * pager adapter has taken them over.
     */
    WaitingStartLiveFragment waitingStartLiveFragment;
    EndLiveFragment endLiveFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live_layout);
        // initView must run before initFragment, because initPagerAdapter uses mViewPager and
        // mMagicIndicator, which are looked up here; reversing the order would hit null views.
        initView();
        initFragment();
        // The request is asynchronous and its result only updates static and stored values, never
        // this screen's views.
        getConfig();

    }

    private void getConfig() {
        String url = Constant.API_URL + "/live/config/getAuth";
        Observer<TXConfigResp> observer = new Observer<TXConfigResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TXConfigResp txConfigResp) {
                Log.e("huangag", GsonUtil.toJson(txConfigResp));
                // Only a "SUCCESS" result with a non-null obj is applied; any other reply, and any
                // error, leaves the earlier values in place.
                if (txConfigResp.getResult().equals("SUCCESS") && txConfigResp.getObj() != null) {
                    if (!TextUtils.isEmpty(txConfigResp.getObj().getSdkAppId())) {
                        // The id arrives as text, so a non-numeric value makes Integer.valueOf
                        // throw NumberFormatException.
                        GenerateTestUserSig.SDKAPPID = Integer.valueOf(txConfigResp.getObj().getSdkAppId());
                    }
                    if (!TextUtils.isEmpty(txConfigResp.getObj().getSecretKey())) {
                        GenerateTestUserSig.SECRETKEY = txConfigResp.getObj().getSecretKey();
                    }
                    if (txConfigResp.getObj() != null) {
                        // A missing share URL is stored as an empty string, which PlayBackActivity
                        // treats as "sharing not enabled".
                        if (TextUtils.isEmpty(txConfigResp.getObj().getShareUrl())) {
                            MySpUtils.setShareUrl(MyLiveActivity.this, "");
                        } else {
                            MySpUtils.setShareUrl(MyLiveActivity.this, txConfigResp.getObj().getShareUrl());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        HttpController.getAuth(observer, url);
    }

    private void initView() {
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        findViewById(R.id.iv_data).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_create).setOnClickListener(this);
        edt_serach = findViewById(R.id.edt_serach);
        // On the keyboard's search action, both tabs get the same query and the keyboard is
        // hidden. Returning true consumes the action; for any other action it returns false, so
        // default handling continues.
        edt_serach.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (waitingStartLiveFragment != null) {
                    waitingStartLiveFragment.sarach(edt_serach.getText().toString());
                }
                if (endLiveFragment != null) {
                    endLiveFragment.sarach(edt_serach.getText().toString());
                }
                hideSoftKeyboard(edt_serach);
                return true;
            }
            return false;

        });
        SoftKeyBoardListener.setListener(MyLiveActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                // Once the keyboard hides, the field is made non-focusable so it does not grab
                // focus again until the input row is tapped.
                edt_serach.setFocusable(false);
            }
        });
        // Tapping the input row restores focusability and requests focus. A timer then toggles the
        // soft keyboard after 300 ms, giving the focus change time to settle first.
        findViewById(R.id.rl_input).setOnClickListener(v -> {
            edt_serach.setFocusable(true);
            edt_serach.setFocusableInTouchMode(true);
            edt_serach.requestFocus();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) edt_serach.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        });
    }

    /**
     * The add order fixes the page order: page 0 is waiting, page 1 is ended, matching title.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        waitingStartLiveFragment = new WaitingStartLiveFragment();
        fragments.add(waitingStartLiveFragment);
        endLiveFragment = new EndLiveFragment();
        fragments.add(endLiveFragment);
        initPagerAdapter(fragments);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag of 0 hides the keyboard attached to the view's window, whether or not the user
        // opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    private void initPagerAdapter(List<BaseFragment> fragments) {
        IndicatorAdapt indicatorAdapt = new IndicatorAdapt(title);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        LivePagerAdapter pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mMagicIndicator.setNavigator(commonNavigator);
        commonNavigator.setAdapter(indicatorAdapt);
        // Binding keeps the indicator in step with swipes; tab taps come back through onTabClick,
        // which sets the page.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        indicatorAdapt.setOnTabClickLisenter(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onTabClick(int position) {
        // A tab's position is used directly as the page index.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View view) {
        // The back icon has its own listener, so only the create and data icons arrive here.
        switch (view.getId()) {
            case R.id.tv_create:
                Intent intent = new Intent(MyLiveActivity.this, CreateOrEditLiveActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_data:
                Intent intent1 = new Intent(MyLiveActivity.this, LiveDataStatisticsActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
