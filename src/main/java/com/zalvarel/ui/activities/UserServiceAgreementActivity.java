/*
 * Shows the user service agreement as a web page; the back button closes it. The static
 * startActivity is the entry point and works from an Activity or from any other Context.
 */
package com.zalvarel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvarel.R;
import com.zalvarel.ui.base.BaseActivity;

/**
 * Shows the user service agreement page in a WebView, as PrivacyActivity shows the privacy policy.
 */
public class UserServiceAgreementActivity extends BaseActivity implements View.OnClickListener {

    String url = "https://agreement.example/crm/h5/#/business-agreement?title=用户服务协议&type=zalvaRelUserService";
    WebView webView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UserServiceAgreementActivity.class);
        // Starting an activity from a Context that is not an Activity needs a new task, otherwise
        // Android refuses the launch.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service_agreement);
        findViewById(R.id.iv_back).setOnClickListener(this);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Script and DOM storage let the page run its own code; wide viewport with overview mode
        // scales the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so every click here means back.
        finish();
    }
}
