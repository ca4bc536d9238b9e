/*
 * Hosts the H5 web app in a WebView and links it to native features through a JavaScript bridge
 * named "Android". onCreate builds the start URL from stored tokens and Constant values, loads the
 * user details (which then fetch the media credentials), starts the background services, checks
 * for a newer version and takes the CA SDK api from App. CA signing runs as a chain of callbacks:
 * server-held credentials or a login dialog, SDK login, certificate list, sync, fetch and parse,
 * upload of the binding, then signing signData and handing the result to the page through
 * javascript:CASignFinish. File inputs in the page park their ValueCallback in a field until the
 * camera or album result comes back in onActivityResult. Voice messages are recorded between the
 * page's start and end calls, uploaded after a client login, and the stored path goes back to the
 * page.
 */
package com.zalvarel;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.zalvarel.app.App;
import com.zalvarel.bean.CallInfo;
import com.zalvarel.bean.SummaryList;
import com.zalvarel.bean.TJCABean;
import com.zalvarel.event.DissimFloatingViewEvent;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.event.NotificationClickEvent;
import com.zalvarel.event.OnActivityPauseEvent;
import com.zalvarel.net.BaseObserver;
import com.zalvarel.net.BaseResp;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApkUrlBean;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.CountdownBean;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.SendVoiceResp;
import com.zalvarel.net.entity.UserCaByChanelResp;
import com.zalvarel.net.entity.VersionResp;
import com.zalvarel.net.entity.VideoConfigResp;
import com.zalvarel.net.entity.VoiceH5Bean;
import com.zalvarel.net.entity.saveUserCaReq;
import com.zalvarel.service.TXService;
import com.zalvarel.service.WebService;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.activities.AboutActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.MessageManagerActivity;
import com.zalvarel.ui.activities.MyLiveActivity;
import com.zalvarel.ui.activities.PwdLoginActivity;
import com.zalvarel.ui.activities.RTCActivity;
import com.zalvarel.ui.activities.SingleVoiceCallActivity;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.CaLoginDialog;
import com.zalvarel.ui.dialog.LogoutAppDialog;
import com.zalvarel.ui.dialog.NewVersionAppDialog;
import com.zalvarel.ui.dialog.SelectPictureDialog;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.LoadFileUtil;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.PackageUtil;
import com.zalvarel.util.RecordHelper;
import com.king.app.updater.AppUpdater;
import com.ixsaDex.SdkCommonParams;
import com.ixsaDex.SdkGetCertParams;
import com.ixsaDex.SdkResult;
import com.ixsaDex.SdkSignParams;
import com.ixsaDex.SdkSyncCertParams;
import com.ixsaDex.SoftKeySdkApiV2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5HomeActivity extends BaseActivity {
    /**
     * The single WebView that shows the H5 app; the bridge callbacks CASignFinish, getRecordId and
     * getVoiceMessage are all run on it through javascript: URLs.
     */
    WebView webview;
    private String[] mStrPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; when that is missing it asks for both storage
     * permissions at once, and when it is granted it does nothing.
     */
    public void verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, mStrPermission, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Start URL of the WebView, built in initWebView; empty until then.
     */
    String h5 = "";
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * The launching intent's "phone" extra; when it is present, initWebView opens the
     * doctor-apply-transfer page instead of the home page.
     */
    String phone;
    boolean chat = false;
    /**
     * Set by cancelSendVoice and reset by startSendVoice; endSendVoice uploads the recording only
     * while this is false.
     */
    boolean isCancle = false;
    /**
     * Static, so other classes can read it: true from onCreate until onDestroy.
     */
    public static boolean isShow;
    private SoftKeySdkApiV2 api;
    /**
     * User code from userDetails; loginEnter and saveUserCa key the stored has-CA-info flag by it,
     * and loginEnter will not sign with server-held credentials while it is empty.
     */
    String code;
    String versionName;
    /**
     * Kept by getData so that checkVersion and the update dialog's listener can read the package
     * URL later.
     */
    VersionResp versionResp;
    RecordHelper recordHelper;
    /**
     * Record id of the last call started from the page; getRecordId falls back to the copy in
     * preferences when this is empty, as it is after the activity is recreated.
     */
    String recordId;
    /**
     * Shared SDK parameters from App, passed to every SDK call; assigned in initCA together with
     * api.
     */
    private SdkCommonParams sdkCommonParams;
    /**
     * Order matters: statusBarHeight is measured before initWebView because it goes into the start
     * URL, and initCA runs before the button can start any SDK call that needs api.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_h5_home);
        webview = findViewById(R.id.webview);
        // The measured value is the real display height minus the usable height, which is the
        // navigation bar rather than the status bar; it is appended to the page URLs.
        statusBarHeight = getVirtualBarHeight(H5HomeActivity.this);
        recordHelper = new RecordHelper();
        isShow = true;
        phone = getIntent().getStringExtra("phone");
        initWebView();
        userDetails();
        startService();
        versionName = PackageUtil.getVersionName(this);

        checkUpdate();
        initCA();
        // Default text to sign, used when the native button starts the flow before the page has
        // sent its own signData through CASignBegin.
        signData = "222sscfs";
        // Starts the same CA flow as CASignBegin, but signs whatever signData currently holds.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserCaByChanel();
            }
        });
    }

    /**
     * Asks for BaseActivity's permissions, whose results the empty callbacks ignore, and then
     * separately for storage. Callers open their screen right after this call, without waiting for
     * the user's answer.
     */
    private void requestPermiss() {
        request(new OnPermissionsResult() {
            @Override
            public void OnSuccess() {
            }

            @Override
            public void OnFail(List<String> noPermissions) {
            }
        });
        verifyStoragePermissions(this);
    }

    /**
     * Credentials typed into the CA login dialog; parseCerItem uploads them with the certificate.
     * They are set only by the dialog and stay null when the login used server-held credentials.
     */
    String userName;
    String password;
    /**
     * Text to sign; it is replaced by the page's data in CASignBegin and also serves as the
     * transaction number when signature records the result.
     */
    String signData;

    /**
     * Asks the server for CA credentials stored for the "tj_ca" channel. With both a login name
     * and a secret it logs in silently in non-bind mode, passing the stored app and container
     * names; a failed or incomplete answer opens the login dialog in bind mode with empty names.
     * onError is empty, so a network failure ends the flow with no message.
     */
    private void getUserCaByChanel() {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", "tj_ca");
        HttpController.getUserCaByChanel(new Observer<UserCaByChanelResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserCaByChanelResp resp) {
                if (resp.isSuccess()) {
                    if (resp.getData() != null && resp.getData().getDetailObj() != null) {
                        UserCaByChanelResp.DataBean.DetailObjBean detailObj = resp.getData().getDetailObj();
                        String userName = detailObj.getLoginName();
                        String pwd = detailObj.getSecret();
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                            // bindCert is false here, so loginEnter can sign at once when CA info
                            // is already recorded for code.
                            loginEnter(userName, pwd, false, detailObj.getAppName(), detailObj.getContName());
                        } else {
                            showLoginDialog(true, "", "");
                        }
                    } else {
                        showLoginDialog(true, "", "");
                    }
                } else {
                    showLoginDialog(true, "", "");
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, map);
    }

    /**
     * Keeps the typed credentials in the fields before logging in, so that parseCerItem can upload
     * them with the certificate later.
     */
    private void showLoginDialog(boolean bindCert, String appName, String contName) {
        new CaLoginDialog(this, new CaLoginDialog.Lisenter() {
            @Override
            public void onEnsureClick(String userName, String pwd) {
                H5HomeActivity.this.userName = userName;
                H5HomeActivity.this.password = pwd;
                loginEnter(userName, pwd, bindCert, appName, contName);
            }
        }).show();
    }

    /**
     * On SDK login success, bind mode goes straight to queryResult to fetch and upload a
     * certificate. Otherwise appName, contName and code must all be non-empty: with the has-info
     * flag stored for code it signs at once, without it it binds first, and if any of the three is
     * empty nothing more happens. A non-zero result code shows a login-failed toast.
     */
    private void loginEnter(String userName, String pwd, boolean bindCert, String appName, String contName) {
        api.loginSDK(sdkCommonParams, userName, pwd, (SdkResult result) -> {
            if (result.getCode() == 0) {
                if (bindCert) {
                    queryResult();
                } else if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(contName) && !TextUtils.isEmpty(code)) {
                    // The flag is written by saveUserCa once the server answers the certificate
                    // upload.
                    boolean hasInfo = MySpUtils.getIsHasCaInfo(this, code);
                    if (hasInfo) {
                        signature(signData, appName, contName);
                    } else {
                        queryResult();
                    }
                }

            } else {
                Toast.makeText(H5HomeActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests the certificate list and binds only the first summary in it; a non-zero code, an
     * empty result or an empty list ends the flow with nothing shown to the user.
     */
    private void queryResult() {
        api.getCertList(sdkCommonParams, 1, 100, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult result) {
                Log.e("H5HomeActivity", GsonUtil.toJson(result));
                if (result.getCode() == 0) {
                    String resultString = result.getResult();
                    if (!TextUtils.isEmpty(resultString)) {
                        SummaryList summaryList = new Gson().fromJson(resultString, SummaryList.class);
                        if (summaryList != null) {
                            List<SummaryList.Summary> list = summaryList.getSummaryList();
                            if (list != null && list.size() > 0) {

                                SummaryList.Summary summary = list.get(0);
                                synchResult(summary.getApplication_id(), summary.getContainer_id(), summary.getContainer_uniq_id());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Syncs the chosen container's certificate; the container's unique id is passed as the
     * container id here and to getCert, and is stored with the saved binding. Only code 0
     * continues.
     */
    private void synchResult(String appName, String contName, String containerUniqId) {
        SdkSyncCertParams sdkSyncCertParams = new SdkSyncCertParams();
        sdkSyncCertParams.setContext(H5HomeActivity.this);
        sdkSyncCertParams.setAppName(appName);
        sdkSyncCertParams.setContName(contName);
        sdkSyncCertParams.setContainerId(containerUniqId);
        api.syncCert(sdkCommonParams, sdkSyncCertParams, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult sdkResult) {
                int code = sdkResult.getCode();
                Log.e("H5HomeActivity", GsonUtil.toJson(sdkResult));
                if (code == 0) {
                    getCert(appName, contName, containerUniqId);
                }
            }
        });
    }

    /**
     * Fetches the certificate for the given app and container as Base64 and passes it on only when
     * the text is non-empty.
     */
    private void getCert(String appName, String contName, String containerId) {
        SdkGetCertParams sdkGetCertParams = new SdkGetCertParams();
        sdkGetCertParams.setContext(this);
        sdkGetCertParams.setCertType(2);
        sdkGetCertParams.setAppName(appName);
        sdkGetCertParams.setContName(contName);
        api.getCert(sdkCommonParams, sdkGetCertParams, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult sdkResult) {
                Log.e("H5HomeActivity", GsonUtil.toJson(sdkResult));

                int code = sdkResult.getCode();
                if (code == 0) {
                    String certBase64 = sdkResult.getCert();
                    if (!TextUtils.isEmpty(certBase64)) {
                        parseCerItem(certBase64, appName, contName, containerId);
                    }

                }
            }
        });
    }

    /**
     * Parses the certificate to get its unique id, then both uploads the binding through
     * saveUserCa and signs signData straight away; signing does not wait for the upload's answer.
     */
    private void parseCerItem(String certBase64, String appName, String contName, String containerId) {
        api.parseCertItem(certBase64, "2", new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult sdkResult) {
                Log.e("H5HomeActivity", GsonUtil.toJson(sdkResult));
                int code = sdkResult.getCode();
                if (code == 0) {
                    String uniqueId = sdkResult.getResult();
                    saveUserCaReq req = new saveUserCaReq();
                    req.setChannel("tj_ca");
                    req.setUserName(userName);
                    req.setPassword(password);
                    req.setAppName(appName);
                    req.setContName(contName);
                    req.setContainerId(containerId);
                    req.setCaUniqueId(uniqueId);
                    req.setCert(certBase64);
                    saveUserCa(req);
                    signature(signData, appName, contName);
                }
            }
        });

    }

    /**
     * Any response that reaches onNext sets the flag for code, whatever its success field says;
     * after an error the flag stays unset, so the next silent login runs the bind steps again.
     */
    private void saveUserCa(saveUserCaReq req) {
        HttpController.saveUserCa(new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp baseResp) {
                MySpUtils.setHasCaInfo(H5HomeActivity.this, code, true);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, req);
    }

    /**
     * Signs signData with setIsP7(true) for the given app and container. On success it records the
     * signed data on the server through addRecord, with signData as the transaction number, and
     * passes a TJCABean holding the whole SdkResult to the page's CASignFinish. A non-zero code
     * sends nothing back to the page.
     */
    private void signature(String signData, String appName, String contName) {
        SdkSignParams sdkSignParams = new SdkSignParams();
        sdkSignParams.setSignData(signData);
        sdkSignParams.setContext(H5HomeActivity.this);
        sdkSignParams.setIsP7(true);
        sdkSignParams.setHasUnicalPin(0);
        sdkSignParams.setAppName(appName);
        sdkSignParams.setContName(contName);
        api.signature(sdkCommonParams, sdkSignParams, new SoftKeySdkApiV2.GetSdkResult() {
            @Override
            public void getSdkResultCallback(SdkResult sdkResult) {
                Log.e("H5HomeActivity", GsonUtil.toJson(sdkResult));
                if (sdkResult.getCode() == 0) {
                    saveUserCaReq req = new saveUserCaReq();
                    req.setChannel("tj_ca");
                    req.setTransactionNo(signData);
                    Map<String, String> map = new HashMap<>();
                    map.put("signedData", sdkResult.getResult());
                    req.setRespMsg(GsonUtil.toJson(map));
                    addRecord(req);
                    // WebView methods must be called on the UI thread, so the result is posted
                    // there with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webview != null) {

                                TJCABean tjcaBean = new TJCABean();
                                tjcaBean.setBusinessType("");
                                tjcaBean.setSdkResult(sdkResult);
                                tjcaBean.setSdkType("TJCA");

                                String json = GsonUtil.toJson(tjcaBean);
                                Log.e("H5HomeActivity", json);
                                // The JSON is spliced in unquoted, so the page function receives
                                // an object literal rather than a string.
                                webview.loadUrl("javascript:CASignFinish(" + json + ")");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The server's answer and any error are ignored; signing has already succeeded by the time
     * this runs.
     */
    private void addRecord(saveUserCaReq req) {
        HttpController.addRecord(new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp baseResp) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, req);
    }

    /**
     * Must run before any SDK call, since every CA method dereferences api and passes
     * sdkCommonParams.
     */
    private void initCA() {
        api = App.getApi();
        sdkCommonParams = App.getSdkCommonParams();

    }

    private void checkUpdate() {
        getData();
    }

    /**
     * Fetches the latest version info; only a successful answer is stored and compared.
     */
    private void getData() {
        HttpController.getVetsion(new Observer<VersionResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VersionResp resp) {
                if (resp.isSuccess()) {
                    versionResp = resp;
                    checkVersion();

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Shows the update dialog only when PackageUtil.isNewer says the server's versionNo is newer
     * than the installed versionName. The package URL field holds JSON array text: removing every
     * bracket turns [{"url":"x"}] into {"url":"x"}, which Gson reads as an ApkUrlBean, so the text
     * must hold exactly one object.
     */
    private void checkVersion() {
        if (versionResp != null) {
            if (PackageUtil.isNewer(versionResp.getData().getVersionNo(), versionName)) {
                NewVersionAppDialog dialog = new NewVersionAppDialog(H5HomeActivity.this);
                dialog.show();
                dialog.setData(versionResp);
                dialog.setLisenter(() -> {
                    String apkUrl = versionResp.getData().getAppPkgUrl();
                    if (!TextUtils.isEmpty(apkUrl)) {
                        String apkUrlJson = apkUrl.replace("[", "").replace("]", "");

                        Gson gson = new Gson();
                        ApkUrlBean apkUrlBean = gson.fromJson(apkUrlJson, ApkUrlBean.class);
                        Log.e("H5HomeActivity", apkUrlBean.getUrl());
                        download(apkUrlBean.getUrl());
                    }
                });
            }
        }
    }

    /**
     * AppUpdater is created with the application context rather than the activity and starts the
     * download of the given URL.
     */
    private void download(String url) {
        AppUpdater updater = new AppUpdater(App.getContext(), url);
        updater.start();
    }

    /**
     * TXService is started from the activity and WebService from the application context; both are
     * plain started services.
     */
    private void startService() {
        startService(new Intent(this, TXService.class));
        startWebService();
    }

    private void startWebService() {
        Intent service = new Intent(App.getContext(), WebService.class);
        App.getContext().startService(service);
    }

    /**
     * Loads the current user with the stored access token. The user's code goes into the field and
     * into preferences, and the organisation id is stored when present. getMediaAuth runs after
     * any successful answer that has data, so the media credentials are fetched only once the user
     * details have arrived.
     */
    private void userDetails() {
        Map<String, Object> map = new HashMap<>();
        String token = MySpUtils.getToken(H5HomeActivity.this);
        map.put("access_token", token);
        HttpController.userDetails(new BaseObserver<ApplicationResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationResp resp) {
                Log.e("H5HomeActivity", GsonUtil.toJson(resp));
                if (resp.isSuccess()) {
                    if (resp.getData() != null) {
                        if (resp.getData().getCurrentUser() != null) {
                            code = resp.getData().getCurrentUser().getCode();
                            MySpUtils.setCode(H5HomeActivity.this, code);
                        }
                        if (resp.getData().getCurrentUser() != null && resp.getData().getCurrentUser().getBelongOrganization() != null) {
                            if (!TextUtils.isEmpty("" + resp.getData().getCurrentUser().getBelongOrganization())) {
                                // The id is turned into text by string concatenation, so a null id
                                // is stored as the text "null".
                                MySpUtils.setOrgId(H5HomeActivity.this, "" + resp.getData().getCurrentUser().getBelongOrganization().getOrgId());
                            }
                        }

                        getMediaAuth();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * Runs on the main thread for each LogoutEvent and shows the logout dialog only when the event
     * asks for it; otherwise the event has no effect here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        if (event.isShowDialog()) {
            LogoutAppDialog dialog = new LogoutAppDialog(H5HomeActivity.this);
            dialog.show();
        }
    }

    /**
     * Sends the user code, this device's push registration ID and the app's config code to the
     * server; the answer is only logged.
     */
    private void checkMultiLogin(String code) {
        String registrationId = JPushInterface.getRegistrationID(H5HomeActivity.this);
        Map<String, Object> map = new HashMap<>();
        map.put("userName", code);
        map.put("registrationId", registrationId);
        map.put("configCode", "zalvaRelApp");
        HttpController.checkMultiLogin(new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp resp) {
                Log.e("H5HomeActivity", GsonUtil.toJson(resp));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    public boolean isHuawei() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats a device with neither a permanent menu key nor a hardware back key as one with an
     * on-screen navigation bar; a device with either key gives false.
     */
    public boolean checkDeviceHasNavigationBar(Activity activity) {
        boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !menu && !back;
    }

    /**
     * The local isShow hides the static field of the same name, and this method does not change
     * that field. From API 17 it compares real and usable display heights: real 2340 against
     * usable 2214 means a bar is shown, and equal heights mean none. Older versions fall back to
     * the hardware-key test.
     */
    public boolean isNavigationBarShow() {
        boolean isShow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            isShow = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                isShow = false;
            } else {
                isShow = true;
            }
        }
        return isShow;

    }


    /**
     * Fetches the media SDK credentials for the org code. API_URL was set by initWebView during
     * onCreate, before userDetails can call this, so the URL uses the stored API base. On
     * "SUCCESS" the app id and secret are written into GenerateTestUserSig's static fields.
     */
    private void getMediaAuth() {
        String api_url = Constant.API_URL + "/chat/access/getMediaAuth";
        Log.e("H5HomeActivity", Constant.HAPPY_ORGCODE);
        HttpController.getMediaAuth(new Observer<VideoConfigResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoConfigResp resp) {
                if (resp.getResult().equals("SUCCESS")) {
                    String secretKey = resp.getObj().getSecretKey();
                    String sdkAppId = resp.getObj().getSdkAppId();
                    if (!TextUtils.isEmpty(sdkAppId)) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric id.
                        GenerateTestUserSig.SDKAPPID = Integer.valueOf(sdkAppId);
                    }
                    // The secret is written even when it is empty or null; only the app id is
                    // guarded.
                    GenerateTestUserSig.SECRETKEY = secretKey;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, api_url, Constant.HAPPY_ORGCODE);
    }

    /**
     * Loads a pushed page: the "link" extra is appended to the stored H5 base URL, followed by
     * parameters that begin with "&", so the link is expected to carry its own query string
     * already. A missing extra inserts the text "null", and isPush=true tells the page that it was
     * opened from a push.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String link = intent.getStringExtra("link");

        if (webview != null) {
            String token = MySpUtils.getToken(H5HomeActivity.this);
            String url = MySpUtils.getH5Url(H5HomeActivity.this) + link + "&access_token=" + token + "&statusBarHeight=" + statusBarHeight + "&isApplication=true&appId=" + Constant.HAPPY_APPID + "&orgCode=" + Constant.HAPPY_ORGCODE + "&code=" + Constant.HAPPY_CODE + "&projectType=2&isPush=true";
            webview.loadUrl(url);
        }
    }

    /**
     * Height in pixels measured in onCreate; it is 0 when the measurement fails.
     */
    int statusBarHeight;

    /**
     * Calls Display.getRealMetrics by reflection and subtracts the usable height from the real
     * height: a real height of 2400 and a usable height of 2280 give 120. Any reflection failure
     * is printed and the result is 0.
     */
    public int getVirtualBarHeight(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * Enables JavaScript, DOM storage and mixed content, registers the bridge, builds the start
     * URL and then installs the clients. Without a phone extra it opens the home URL with the
     * access token and marks the user as logged in; with one it opens the doctor-apply-transfer
     * page with "bearer " before the user token and marks the login false. Constant.API_URL is
     * also set here from preferences, and later HTTP calls such as getMediaAuth rely on it.
     */
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Fixes text at 100%, so the system font-size setting does not rescale the page.
        webSettings.setTextZoom(100);
        //是否支持视口的缩放
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);

        //如果页面中的内容大小会变化就设置此属性为false
        webSettings.setUseWideViewPort(false);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //启用自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //内容缩放至屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setLoadWithOverviewMode(true);

        // JavaScriptinterface methods marked @JavascriptInterface become callable from the page as
        // Android.<name>, and they run on a WebView background thread, not on the UI thread.
        webview.addJavascriptInterface(new JavaScriptinterface(H5HomeActivity.this), "Android");

        String token = MySpUtils.getToken(H5HomeActivity.this);
        chat = false;
        if (TextUtils.isEmpty(phone)) {
            h5 = MySpUtils.getH5HomeUrl(H5HomeActivity.this) + "?access_token=" + token + "&statusBarHeight=" + statusBarHeight + "&isApplication=true&appId=" + Constant.HAPPY_APPID + "&orgCode=" + Constant.HAPPY_ORGCODE + "&code=" + Constant.HAPPY_CODE + "&projectType=2";

            MySpUtils.setLogin(H5HomeActivity.this, true);
        } else {
            h5 = MySpUtils.getH5Url(H5HomeActivity.this) + "/doctor-apply-transfer?access_token=bearer " + MySpUtils.getUserToken(H5HomeActivity.this) + "&phone=" + phone + "&appId=" + Constant.HAPPY_APPID + "&orgCode=" + Constant.HAPPY_ORGCODE + "&code=" + Constant.HAPPY_CODE + "&projectType=2";
            MySpUtils.setLogin(H5HomeActivity.this, false);
        }
        Constant.API_URL = MySpUtils.getH5Apiurl(H5HomeActivity.this);
        webview.loadUrl(h5);
        //设置Web视图
        webview.setWebViewClient(new WebViewClient() {
            // Both overloads hand each navigation to openUrl and return true, which stops the
            // WebView from loading the link itself; openUrl then decides between this view and
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(view, url);
                return true;
            }

            // WebView calls this overload only from API 24, and there it does not call the older
            // one, so both overloads have to route to openUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openUrl(view, request.getUrl().toString());
                }
                return true;
            }
        });

        // File inputs in the page store their callback and open the camera/album dialog; the
        // callback is answered later in onActivityResult or onCancle.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that filePathCallback will be called; until it
                // receives a value, even null, the page's file input gets no new request.
                mUploadCallbackAboveL = filePathCallback;
                showDialog();
                return true;
            }

            // 旧版WebView调用的隐藏回调
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Older WebView versions look these methods up by name, not through an override;
                // they keep a single-Uri callback, which onActivityResult answers with one Uri or
                // null.
                mUploadMessage = uploadMsg;
                showDialog();
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                mUploadMessage = uploadFile;
                showDialog();
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mUploadMessage = uploadFile;
                showDialog();
            }

        });

    }

    /**
     * Delegates to the static version with this activity, which the system browser intent and the
     * stored base URLs need.
     */
    private void openUrl(WebView view, String url) {
        openUrl(this, view, url);
    }

    /** Loads the organisation's H5 pages in the view; any other page goes to the browser. */
    public static void openUrl(Activity activity, WebView view, String url) {
        // For any other page, ACTION_VIEW lets the system choose an app for whatever the scheme
        // is; when no app can handle it, the stack trace is printed and the link is dropped.
        Uri uri = Uri.parse(url);
        if (isH5Page(activity, uri)) {
            view.loadUrl(url);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the host alone, case-insensitively, against the hosts of the two stored base
     * URLs, so path, port and http versus https do not matter. A URL without a host or with a
     * non-http(s) scheme gives false, and empty stored bases are skipped.
     */
    private static boolean isH5Page(Activity activity, Uri uri) {
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        String[] bases = {MySpUtils.getH5HomeUrl(activity), MySpUtils.getH5Url(activity)};
        for (String base : bases) {
            if (!TextUtils.isEmpty(base) && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel answers both pending callbacks with null and clears them, so the page's file input
     * can be used again; camera and album answer through onActivityResult instead.
     */
    private void showDialog() {
        new SelectPictureDialog(H5HomeActivity.this, new SelectPictureDialog.onItemClickLisenter() {
            @Override
            public void camera() {
                takePhoto();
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

    // Return the converted picture
    public Bitmap base64ToPicture(String base64Data) {
        // Decodes with DEFAULT flags; invalid Base64 makes Base64.decode throw
        // IllegalArgumentException, while bytes that are not an image make decodeByteArray return
        // null, which savePictureToAlbum reports as a failure.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    //保存到相册
    public void savePictureToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
        // insertImage adds the bitmap to the shared Images collection with no title and no
        // description; the broadcast then asks the media scanner to scan a fixed folder.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///sdcard/namecard/")));

    }

    // 使用双击退出程序
    private long mPressedTime = 0;

    /**
     * Back first walks the WebView history. At the first page, a press more than 2000 ms after the
     * previous one shows a hint and records the time, and a closer press finishes the activity and
     * ends the process: presses at 0 and 1500 ms exit, presses at 0 and 2500 ms only show the hint
     * again. mPressedTime starts at 0, so the first press only shows the hint.
     */
    @Override
    public void onBackPressed() {

        if (webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            long mNowTime = System.currentTimeMillis(); //获取当前按键时间

            if ((mNowTime - mPressedTime) > 2000) { //比较两次按键时间差

                Toast.makeText(this, R.string.txt_more_time_exit, Toast.LENGTH_SHORT).show();
                mPressedTime = mNowTime;
            } else {    //退出程序
                finish();
                System.exit(0);
            }

        }

    }

    /**
     * A non-static inner class, so its methods can reach the activity's fields and start
     * activities; page calls arrive off the UI thread, which is why the methods that touch the
     * WebView post through runOnUiThread.
     */
    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void downloadImage(String base64) {
            // The page sends the image as Base64; it is logged in full, decoded and saved to the
            // gallery.
            Log.e("zuobiao", base64);
            Bitmap bitmap = base64ToPicture(base64);
            savePictureToAlbum(context, bitmap);
        }

        @JavascriptInterface
        public String getMenuInfo() {
            return "";
        }

        @JavascriptInterface
        public void PersonalInfo() {
        }

        @JavascriptInterface
        public void AuthInfo() {
            Log.e("devtag", "AboutUs");
        }

        @JavascriptInterface
        public void ModifyPassword() {
        }

        @JavascriptInterface
        public void ResetPassword() {
        }

        @JavascriptInterface
        public void MessageSetting() {
            Intent intent = new Intent();
            intent.setClass(H5HomeActivity.this, MessageManagerActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void LanguageSetting() {

        }

        @JavascriptInterface
        public void AboutUs() {

            Intent intent = new Intent(H5HomeActivity.this, AboutActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void SwitchHospital() {

        }

        @JavascriptInterface
        public void backToLogin() {
            // Clears both stored tokens so the login screen starts signed out; finish() only
            // schedules the close, so the calls after it still run.
            finish();
            MySpUtils.setToken(H5HomeActivity.this, "");
            MySpUtils.setUserToken(H5HomeActivity.this, "");
            Intent intent = new Intent(H5HomeActivity.this, PwdLoginActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void backToSelectedApplication() {
            finish();
        }

        @JavascriptInterface
        public void openLive() {
            // Permissions are requested and the live screen opened at once; the new screen does
            // not wait for the user's answer.
            requestPermiss();
            startActivity(new Intent(H5HomeActivity.this, MyLiveActivity.class));
        }

        @JavascriptInterface
        public void createLive() {
            requestPermiss();
            startActivity(new Intent(H5HomeActivity.this, CreateOrEditLiveActivity.class));

        }

        @JavascriptInterface
        public void MedicalCA() {

        }

        @JavascriptInterface
        public void startSendVoice() {
            Log.e("H5HomeActivity", "startSendVoice");
            // Clears an earlier cancel so that the next endSendVoice sends this recording.
            isCancle = false;
            recordHelper.startRecord(H5HomeActivity.this);
            requestPermiss();
        }

        @JavascriptInterface
        public void CASignBegin(String json) {
            Log.e("H5HomeActivity", json);
            Gson gson = new Gson();
            TJCABean bean = gson.fromJson(json, TJCABean.class);
            if (!TextUtils.isEmpty(bean.getSdkType()) && bean.getSdkType().equals("TJCA")) {
                signData = bean.getSignData();
                getUserCaByChanel();
            }
        }

        @JavascriptInterface
        public void updateDelay() {
            // Posts CountdownBean(true) on the default EventBus for its subscribers.
            EventBus.getDefault().post(new CountdownBean(true));
        }

        @JavascriptInterface
        public void cancelSendVoice() {
            // Only marks the recording; the recorder keeps running until endSendVoice stops it and
            // then skips the upload.
            isCancle = true;
        }

        @JavascriptInterface
        public void InviteJoin() {
        }

        @JavascriptInterface
        public void getRecordId() {
            // Posts DissimFloatingViewEvent first, then returns recordId to the page. The id is
            // spliced in without quotes, so it is read as a JavaScript expression: 123 arrives as
            // a number, a null id gives getRecordId(null) and an empty one gives getRecordId().
            EventBus.getDefault().post(new DissimFloatingViewEvent());

            if (TextUtils.isEmpty(recordId)) {
                recordId = MySpUtils.getRecordId(H5HomeActivity.this);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:getRecordId(" + recordId + ")");

                }
            });

        }

        @JavascriptInterface
        public void endSendVoice() {
            // stopRecord returns the recorded file; clientLogin still logs in when it is null but
            // uploads nothing.
            File file = recordHelper.stopRecord();
            Log.e("H5HomeActivity", "endSendVoice" + file);

            // A voice message the page cancelled (cancelSendVoice) is not sent.
            if (!isCancle) clientLogin(file);
        }

        @JavascriptInterface
        public void startCallSomeone(String json) {
            // Without the window permission from checkWindowPermissions it only asks for it and
            // drops this call, so the page has to call again once the permission is granted.
            if (!checkWindowPermissions()) {
                requestWindowPermissions();
            } else {
                Gson gson = new Gson();
                CallInfo data = gson.fromJson(json, CallInfo.class);

                if (data != null) {
                    // Kept in memory and in preferences so getRecordId can answer later, even
                    // after the activity is recreated.
                    recordId = data.getRecordId();
                    MySpUtils.setRecordId(H5HomeActivity.this, recordId);
                    int type = data.getType();
                    int mode = data.getMode();
                    // Mode 1 with type 1 opens SingleVoiceCallActivity and mode 2 with type 1
                    // opens RTCActivity; any other combination does nothing. The voice screen gets
                    // the callee's name under "callerName", while the RTC screen gets it under
                    // "calleeName" and "name".
                    if (mode == 1) {
                        if (type == 1) {
                            Intent intent = new Intent(H5HomeActivity.this, SingleVoiceCallActivity.class);
                            intent.putExtra("roomId", data.getRoomId());
                            intent.putExtra("userId", data.getUserId());
                            intent.putExtra("recordId", data.getRecordId());
                            intent.putExtra("sessionId", data.getSessionId());
                            intent.putExtra("orgId", data.getOrgId());
                            intent.putExtra("assemblyId", data.getAssemblyId());
                            intent.putExtra("callerName", data.getCalleeName());
                            intent.putExtra("calleeIcon", data.getCalleeIcon());
                            startActivity(intent);
                        }
                    } else if (mode == 2) {
                        if (type == 1) {


                            Intent intent = new Intent(H5HomeActivity.this, RTCActivity.class);
                            intent.putExtra("roomId", data.getRoomId());
                            intent.putExtra("userId", data.getUserId());
                            intent.putExtra("recordId", data.getRecordId());
                            intent.putExtra("sessionId", data.getSessionId());
                            intent.putExtra("orgId", data.getOrgId());
                            intent.putExtra("assemblyId", data.getAssemblyId());
                            intent.putExtra("calleeName", data.getCalleeName());
                            intent.putExtra("calleeIcon", data.getCalleeIcon());
                            intent.putExtra("name", data.getCalleeName());
                            intent.putExtra("username", data.getUsername());
                            intent.putExtra("name", data.getCalleeName());
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets an access token with fixed client credentials, then uploads the recording to the
     * storage service with that token. On success the page receives the stored path through
     * getVoiceMessage as a VoiceH5Bean; an upload failure or an unsuccessful answer shows a
     * send-failed toast, and a failed login shows the server's message.
     */
    private void clientLogin(File file) {
        Map<String, Object> map = new HashMap<>();
        map.put("clientId", "YOUR_CLIENT_ID");
        map.put("clientSecret", "YOUR_CLIENT_SECRET");
        HttpController.login(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp resp) {
                if (resp.isSuccess()) {
                    String accessToken = resp.getData().getAccess_token();
                    if (file != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("channelId", "ALI_OSS");
                        map.put("objectName", "objectName");
                        LoadFileUtil.upLoadVideo(Constant.BASEURL + "storage-service/storage/uploadFile", map, file, accessToken, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(() -> Toast.makeText(H5HomeActivity.this, "发送失败", Toast.LENGTH_LONG).show());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // OkHttp calls onResponse on a background thread, hence the
                                // runOnUiThread calls below; body().string() reads and closes the
                                // body and may be called only once.
                                String s = response.body().string();
                                SendVoiceResp vo = new Gson().fromJson(s, SendVoiceResp.class);

                                if (vo.isSuccess()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VoiceH5Bean voiceH5Bean = new VoiceH5Bean();
                                            voiceH5Bean.setPath(vo.getData().getPath());
                                            String path = GsonUtil.toJson(voiceH5Bean);
                                            Log.e("devtag", path);
                                            webview.loadUrl("javascript:getVoiceMessage(" + path + ")");

                                        }
                                    });
                                } else {
                                    runOnUiThread(() -> Toast.makeText(H5HomeActivity.this, "发送失败", Toast.LENGTH_LONG).show());
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(H5HomeActivity.this, resp.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("devtag", e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * Pending single-Uri callback from older WebView versions; null when no file request is open.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is answered once and then set to null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Where the camera writes the photo; onActivityResultAboveL returns it because a capture
     * intent with EXTRA_OUTPUT may come back without a data Uri.
     */
    private Uri mImageUri;
    private static final int REQ_CAMERA = 2;
    private static final int REQ_VIDEO = 3;
    private static final int REQ_PHOTO = 4;

    /**
     * Saves the photo under the app's external Pictures/images folder, in a file named from
     * SystemClock.currentThreadTimeMillis() with a .jpg suffix, and creates the folder when it is
     * missing.
     */
    private void takePhoto() {
        //获取图片保存路径
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "images" + File.separator);
        //图片的保存路径
        File file = new File(dir, SystemClock.currentThreadTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        mImageUri = Uri.fromFile(file);
        //如果是7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        //启动相机程序
        Intent camera = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            //如果是7.0以上就需要临时添加权限
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(camera, REQ_CAMERA);
    }

    /*
     * 从相册中选择图片
     * */
    private void pickPhoto() {
        // Opens a single-image picker; its result comes back under REQ_PHOTO.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_PHOTO);
    }


    /**
     * Handles only the camera, video and photo request codes, and only while a WebView callback is
     * pending. The newer callback takes precedence; the older one receives the data Uri, or null
     * on cancel or when there is no data, which includes a camera shot that returns no intent
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CAMERA || requestCode == REQ_VIDEO || requestCode == REQ_PHOTO) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @Override
    protected void onPause() {
        // Posts OnActivityPauseEvent after the base pause so subscribers learn the home screen has
        // gone to the background.
        super.onPause();
        EventBus.getDefault().post(new OnActivityPauseEvent());

    }

    /**
     * On OK, a missing intent or a camera result without data returns mImageUri. Otherwise
     * ClipData items are collected, but a non-null data string replaces them with that single Uri,
     * so a pick with a data string and three ClipData items yields one Uri. A cancel or an empty
     * result sends an empty array rather than null, and the callback is cleared so the next file
     * request starts fresh.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || requestCode == REQ_CAMERA && intent.getData() == null) {
                results = new Uri[]{mImageUri};

            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }

                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};

                }
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
        } else {
            results = new Uri[]{};
            mUploadCallbackAboveL.onReceiveValue(results);
        }
        mUploadCallbackAboveL = null;

    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the register call in onCreate, and sets the static
        // isShow to false so that other classes see the home screen is gone.
        super.onDestroy();
        isShow = false;
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotificationClick(NotificationClickEvent event) {
    }

}
