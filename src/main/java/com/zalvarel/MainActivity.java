/*
 * Hosts an H5 page in a WebView as the main screen and wires a row of buttons to a certificate SDK
 * taken from App. onCreate runs a fixed sequence: fetch live config from the server, bind views,
 * get TRTCCloud, configure and load the page with the stored token, request the current user, then
 * fetch the SDK handle and common params. Page script reaches native code through
 * JavaScriptinterface, registered as "Android". A file input on the page parks its callback in one
 * of two fields until the picture dialog, picker or camera answers through onActivityResult. SDK
 * results are only logged, except the paper-message lookup, which overwrites the container fields
 * and then starts a sync.
 */
package com.zalvarel;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvarel.app.App;
import com.zalvarel.net.BaseObserver;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.TXConfigResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.LoginActivity;
import com.zalvarel.ui.activities.MessageManagerActivity;
import com.zalvarel.ui.activities.MyLiveActivity;
import com.zalvarel.ui.activities.TestActivity;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.SelectPictureDialog;
import com.zalvarel.util.FileHelper;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.MySpUtils;
import com.ixsaDex.SdkCommonParams;
import com.ixsaDex.SdkResult;
import com.ixsaDex.SdkSignParams;
import com.ixsaDex.SdkSyncCertParams;
import com.ixsaDex.SoftKeySdkApiV2;
import com.tencent.trtc.TRTCCloud;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    WebView webview;
    /**
     * Pending single-Uri callback stored by the openFileChooser overloads; it is set to null once
     * a value, possibly null, has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; onActivityResult prefers it over
     * mUploadMessage when both are set.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Sent as the only result by onActivityResultAboveL when the returned Intent is null.
     */
    private Uri mImageUri;
    /**
     * All three request codes are matched together in onActivityResult and go through the same
     * upload handling.
     */
    private static final int REQ_CAMERA = 2;
    private static final int REQ_VIDEO = 3;
    private static final int REQ_PHOTO = 4;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Page address from the launching Intent's "h5url" extra; loadH5 appends a query that starts
     * with '?', so the address should carry no query of its own.
     */
    String h5url;
    private SoftKeySdkApiV2 api;
    private SdkCommonParams sdkCommonParams;
    /**
     * Sent by synchResult. They start with built-in values, and certPaperMsgResult replaces them,
     * so a sync after a successful lookup uses the looked-up values.
     */
    private String contName = "120101202007150011_13141";
    private String appName = "100066";
    private String containerId = "1352432112413708288";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        h5url = getIntent().getStringExtra("h5url");
        // Asynchronous, so the share URL and GenerateTestUserSig values may arrive after the page
        // has started loading.
        getConfig();
        // Must run before loadH5, because webview is assigned only in initView and loadH5
        // dereferences it.
        initView();
        initTX();
        loadH5();
        getCurrentUser();
        // api and sdkCommonParams are assigned last; only the click handlers use them, and nothing
        // earlier in onCreate touches them.
        initCA();
    }

    private void initCA() {
        api = App.getApi();
        sdkCommonParams = App.getSdkCommonParams();
    }

    @Override
    public void onClick(View v) {
        // Each button makes one SDK call whose result comes back in a callback. btn_tongbu starts
        // the list query and the sync together without waiting, so their logs may appear in either
        // order.
        switch (v.getId()) {
            case R.id.btn_login:
                loginEnter("101901","111111");
                break;
            case R.id.btn_download:
                // Besides logging, a successful lookup here replaces contName, appName and
                // containerId and then runs synchResult.
                certPaperMsgResult("101901");
                break;
            case R.id.btn_qianming:
                signatureGetResult();
                break;
            case R.id.btn_tongbu:
                queryResult();
                synchResult();
                break;
            case R.id.btn_loadh5:
                Intent intent = new Intent(MainActivity.this, TestActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds its parameters from the current contName, appName and containerId fields, so the
     * outcome depends on whether a lookup has already replaced them; the result is only logged as
     * JSON.
     */
    private void synchResult() {
        SdkSyncCertParams params = new SdkSyncCertParams();
        params.setContext(this);
        params.setAppName(appName);
        params.setContName(contName);
        params.setContainerId(containerId);
        api.syncCert(sdkCommonParams, params, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult result) {
                Log.e("MainActivity", GsonUtil.toJson(result));

            }
        });
    }


    /**
     * Signs a fixed string with setIsP7(true). It passes literal app and container names rather
     * than the fields, so a lookup that changed the fields does not affect this call.
     */
    private void signatureGetResult() {
        SdkSignParams params = new SdkSignParams();
        params.setSignData("fsdfsdfsfsfs");
        params.setIsP7(true);
        params.setContext(this);
        params.setAppName("100066");
        params.setContName("120101202007150011_13141");
        api.signature(sdkCommonParams, params, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult result) {
                Log.e("MainActivity",GsonUtil.toJson(result));
            }
        });
    }

    private void queryResult() {
        // The arguments 1 and 100 go straight to getCertList; the result is only logged.
        api.getCertList(sdkCommonParams, 1, 100, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult result) {
                Log.e("MainActivity",GsonUtil.toJson(result));
            }
        });
    }

    /**
     * Only logs the result; no state in this activity changes on success or failure.
     */
    private void loginEnter(String userId,String password) {
        api.loginSDK(sdkCommonParams, userId, password, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult result) {
                Log.e("MainActivity",GsonUtil.toJson(result));
            }
        });
    }

    private void certPaperMsgResult(String paperId) {
        api.getCertPaperMsg(sdkCommonParams, paperId, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult result) {
                Log.e("MainActivity",GsonUtil.toJson(result));
                // Only code 0 counts as success; with any other code the fields keep their old
                // values and no sync runs.
                if (result.getCode() == 0) {
                    String resultJson = result.getResult();
                    System.out.println(resultJson);
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        // optString does not throw for a missing key, so an absent key replaces
                        // the earlier value instead of leaving it in place.
                        contName = object.optString("contName");
                        appName = object.optString("appName");
                        containerId = object.optString("containerId");
                        System.out.println("contName == " + contName);
                        System.out.println("appName == " + appName);
                        System.out.println("containerId == " + containerId);

                        // Called inside the callback, so the sync sees the fields that were just
                        // parsed.
                        synchResult();

                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, so on malformed JSON no
                        // field has been assigned yet and no sync runs.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void loadH5() {
        webview.getSettings().setJavaScriptEnabled(true);        //设置支持JavaScript
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setDomStorageEnabled(true); //设置适应Html5 的一些方法
        webview.getSettings().setLoadsImagesAutomatically(true);// 加载图片
        webview.getSettings().setLoadWithOverviewMode(true);//页面自适应手机屏幕
        // The cache is bypassed, so every load fetches the page from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.getSettings().setLoadWithOverviewMode(true);
        // Exposes JavaScriptinterface to page script as window.Android; script can call only the
        // methods marked @JavascriptInterface.
        webview.addJavascriptInterface(new JavaScriptinterface(this), "Android");
        // The token is appended without encoding; for a page address P and token T the result is
        // P?access_token=T&isApplication=true.
        String url = h5url + "?access_token=" + MySpUtils.getToken(this)+"&isApplication=true";
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            // Every navigation the page starts is handed to H5HomeActivity.openUrl, and returning
            // true keeps this WebView on the current page.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                H5HomeActivity.openUrl(MainActivity.this, view, url);
                return true;
            }

            // Request-based overload; the URL is forwarded only on Lollipop and later, and true is
            // returned in every case, so the WebView never navigates on its own.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    H5HomeActivity.openUrl(MainActivity.this, view, request.getUrl().toString());
                }
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            //=======================以下为适配Android各版本拍照或选择图片功能==========================
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app will answer the callback later, either
                // through onCancle or through onActivityResult.
                mUploadCallbackAboveL = filePathCallback;
                showDialog();
                return true;
            }

            // These overloads are not declared on WebChromeClient; they match the signatures older
            // WebViews look up, and all three store into mUploadMessage.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                showDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                showDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                showDialog();
            }

        });
    }

    /**
     * Cancelling answers each pending callback with null and clears it, so the page is not left
     * waiting and a later chooser can open.
     */
    private void showDialog() {
        new SelectPictureDialog(MainActivity.this, new SelectPictureDialog.onItemClickLisenter() {
            @Override
            public void camera() {
                // A camera result reaches the page only if it comes back with one of the three
                // request codes matched in onActivityResult.
                FileHelper.getInstance().toCamera(MainActivity.this);
            }

            @Override
            public void album() {
                pickPhoto();
            }

            @Override
            public void onCancle() {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }).show();
    }

    private void pickPhoto() {
        Intent choiceIntent = new Intent();

        choiceIntent.setAction(Intent.ACTION_PICK);
        choiceIntent.setType("image/*");

        startActivityForResult(choiceIntent, REQ_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a user cancel, answers both pending callbacks
        // with null and clears them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CAMERA:
                case REQ_VIDEO:
                case REQ_PHOTO:
                    // Nothing is waiting for a file, so the result is dropped.
                    if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                        return;
                    }
                    // resultCode is already RESULT_OK here, so result is null only when data is
                    // null.
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    // The multi-Uri callback takes precedence; the single-Uri one is answered only
                    // when the multi-Uri one is absent.
                    if (mUploadCallbackAboveL != null) {
                        onActivityResultAboveL(requestCode,resultCode,data);
                    } else if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                    break;
            }
        } else {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * For example, null data gives {mImageUri}; a ClipData of three items gives three URIs; with
     * neither a clip nor a data string, an empty array is sent.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            Uri[] results = null;
            if (data == null ) {
                results = new Uri[]{mImageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // Checked after ClipData, so when both are present the single data URI replaces
                // the clip list.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            if (results != null) {
                mUploadCallbackAboveL.onReceiveValue(results);
            }else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
            }
            // Cleared after answering, so a later result cannot answer the same chooser twice.
            mUploadCallbackAboveL = null;
        } else {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        }
    }

    private void getConfig() {
        HttpController.getAuth(new Observer<TXConfigResp>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(TXConfigResp resp) {
                // Only a result of exactly "SUCCESS" applies the config; other results and errors
                // leave GenerateTestUserSig and the share URL unchanged.
                if (resp.getResult().equals("SUCCESS")) {
                    if (!TextUtils.isEmpty(resp.getObj().getSdkAppId())) {
                        // Integer.valueOf needs a decimal integer string here; any other text
                        // throws NumberFormatException.
                        GenerateTestUserSig.SDKAPPID = Integer.valueOf(resp.getObj().getSdkAppId());
                    }
                    if (!TextUtils.isEmpty(resp.getObj().getSecretKey())) {
                        GenerateTestUserSig.SECRETKEY = resp.getObj().getSecretKey();
                    }
                    if (resp.getObj() != null) {
                        // An empty share URL is still written, which replaces any previously
                        // stored value.
                        if (TextUtils.isEmpty(resp.getObj().getShareUrl())) {
                            MySpUtils.setShareUrl(MainActivity.this, "");
                        } else {
                            MySpUtils.setShareUrl(MainActivity.this, resp.getObj().getShareUrl());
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
        }, Constant.API_URL + "/live/config/getAuth");
    }

    protected TRTCCloud mTRTCCloud;

    private void initTX() {
        // Uses the application context, so the instance is not bound to this activity.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());

    }

    private void initView() {

        // Must be found here before loadH5 configures it.
        webview = findViewById(R.id.webview);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_tongbu).setOnClickListener(this);
        findViewById(R.id.btn_qianming).setOnClickListener(this);
        findViewById(R.id.btn_loadh5).setOnClickListener(this);
    }

    /**
     * Page script calls these methods on a WebView background thread, not the main thread; each
     * one either starts an activity or only logs.
     */
    public class JavaScriptinterface {

        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openLive() {
            Log.e("MainActivity", "openLive");
            Intent intent = new Intent(MainActivity.this, MyLiveActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void createLive() {
            Log.e("MainActivity", "createLive");
            Intent intent = new Intent(MainActivity.this, CreateOrEditLiveActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void backToLogin() {
            // Starts the login screen without finishing this one, so going back returns here.
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void AuthInfo() {//认证信息
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void MessageSetting() {//消息设置
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, MessageManagerActivity.class);
            startActivity(intent);

        }

        @JavascriptInterface
        public void MedicalCA() {//医信ca
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void ResetPassword() {//重置密码
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void SwitchHospital() {//切换医院
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void ModifyPassword() {//修改密码
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void AboutUs() {//关于我们
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void PersonalInfo() {//个人信息
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void LanguageSetting() {//语言设置
            Log.e("demouser", "AboutUs");
        }

        @JavascriptInterface
        public void InviteJoin() {//邀请加入
            Log.e("demouser", "AboutUs");
        }
    }

    /**
     * Sends the stored token as access_token; every observer callback is empty, so the response is
     * neither stored nor shown.
     */
    private void getCurrentUser() {
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", MySpUtils.getToken(this));
        HttpController.userDetails(new BaseObserver<ApplicationResp>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ApplicationResp resp) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, map);
    }

}
