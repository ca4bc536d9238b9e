/*
 * Opens an H5 page in a WebView with the stored user token, the phone number from the intent and
 * the stored organisation id as query parameters. onCreate reads the phone extra and calls loadH5,
 * which configures the settings and then loads the URL.
 */
package com.zalvarel.ui.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvarel.MyWebViewClient;
import com.zalvarel.R;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.util.MySpUtils;

public class TestActivity extends BaseActivity {

    WebView webview;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        phone = getIntent().getStringExtra("phone");
        webview = findViewById(R.id.webview);
        loadH5();
    }

    private void loadH5() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);                                //支持缩放
        webSettings.setDatabaseEnabled(true);                            //开启数据库缓存
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true); //开启 Dom storage API 功能
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setLoadWithOverviewMode(true);//设置适应屏幕
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setLoadWithOverviewMode(true);//网页宽度自适应屏幕
        // The token goes in access_token as "bearer " followed by the token, with the space left
        // unencoded; a missing phone extra is joined in as the text null.
        String url = "https://demo.crm.example/crmweb/h5/#/doctor-apply-transfer?" +
                "access_token=" +
                "bearer"
                + " " +
                MySpUtils.getUserToken(this) +
                "&phone=" +
                phone +
                "&orgid=" +
                MySpUtils.getOrgId(this);
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
    }
}
