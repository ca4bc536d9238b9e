/*
 * Receives WeChat OpenSDK results. onCreate builds the IWXAPI and passes the launching intent to
 * handleIntent, which calls back onReq or onResp on this handler. onNewIntent does the same for
 * intents delivered to an already running instance. onResp closes the activity only for response
 * type 2 and logs the error code when that response failed. Responses of any other type leave the
 * activity open.
 */
package com.zalvarel.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信结果回调
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    // response type on which this activity closes
    private static final int RETURN_MSG_TYPE = 2;

    /**
     * Assigned in onCreate, which runs before onNewIntent can be delivered to this instance.
     */
    private IWXAPI wxapi;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxapi.handleIntent(getIntent(), this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Success and failure both finish for type 2. The only difference is that a failure also
        // logs errCode.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            //失败
            if (baseResp.getType() == RETURN_MSG_TYPE) {
                Log.i("WXEntryActivity", ">>>errCode = " + baseResp.errCode);
                finish();
            }
        } else {//成功
            if (baseResp.getType() == RETURN_MSG_TYPE) {
                finish();
            }
        }
    }
}
