package com.zalvarel.app;

import android.content.Context;

import com.ixsaDex.SdkCommonParams;
import com.ixsaDex.SoftKeySdkApiV2;
import com.zalvarel.BaseApplication;
import com.zalvarel.helper.WindowHelper;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: holds the CA signing SDK and its common parameters for the screens, starts
 * push and gives the overlay helper its context.
 */
public class App extends BaseApplication {

    private static final String PROJECT_ID = "YOUR_PROJECT_ID";
    private static final String PROJECT_KEY = "YOUR_PROJECT_KEY";
    /**
     * The CA sign-in service's address (the SDK's default ports are kept).
     */
    private static final String CA_ADDR_IP = "127.0.0.1";

    private static Context context;
    private static SoftKeySdkApiV2 api;
    private static SdkCommonParams sdkCommonParams;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Built on the main thread: the SDK hands its results to a Handler of the thread that
        // builds it.
        api = new SoftKeySdkApiV2(PROJECT_ID, PROJECT_KEY);
        sdkCommonParams = new SdkCommonParams();
        sdkCommonParams.setAddrIp(CA_ADDR_IP);
        JPushInterface.init(this);
        // TXService inflates its call windows through WindowHelper before it opens any window.
        WindowHelper.getInstance().initWindow(this);
    }

    public static Context getContext() {
        return context;
    }

    public static SoftKeySdkApiV2 getApi() {
        return api;
    }

    public static SdkCommonParams getSdkCommonParams() {
        return sdkCommonParams;
    }
}
