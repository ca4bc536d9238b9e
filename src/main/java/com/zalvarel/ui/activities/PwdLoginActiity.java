/*
 * Runs the account-and-password login screen. The user enters an account and password and must
 * tick the agreement box; a chain of network calls then signs them in and opens the H5 home
 * screen. Each step starts the next one only from its success callback: login stores a token,
 * getResource loads the service addresses, and checkDoctorApply chooses between a direct jump and
 * changeLogin, appLogin, userDetails and finally checkMultiLogin with push registration. The
 * fields urlBean, access_token and dialog carry state across these callbacks, so getResource must
 * fill urlBean before appLogin or checkMultiLogin runs. One loading dialog is shown at the start
 * and is closed by whichever step fails or by appLogin's reply.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.zalvarel.H5HomeActivity;
import com.zalvarel.R;
import com.zalvarel.bean.UrlBean;
import com.zalvarel.net.BaseObserver;
import com.zalvarel.net.BaseResp;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.JGuangReq;
import com.zalvarel.net.entity.LoginReq;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.checkDoctorApplyResp;
import com.zalvarel.net.entity.getResourceResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.ui.dialog.UserServiceDialog;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.MySpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录
 * 1、登录接口
 * 2、获取用户信息，根据返回用户编号作为极光推送调用by registrationID
 */
public class PwdLoginActiity extends BaseActivity implements View.OnClickListener {
    EditText edit_phone;
    CheckBox cb_agreement;
    EditText pwd;
    /**
     * Set from the password login reply and saved under both the user-token and token keys;
     * changeLogin later overwrites only the token copy with its own value.
     */
    String access_token;
    /**
     * Parsed service addresses from getResource; appLogin and checkMultiLogin read it, so neither
     * may run before getResource has filled it.
     */
    UrlBean urlBean;
    /**
     * API base URL after the "crmappapi" to "hcrm" rewrite, unlike the copy saved with
     * setH5Apiurl; appLogin uses urlBean's unrewritten URL instead.
     */
    String h5Url;
    /**
     * One loading dialog per login attempt, created in login() and shared by every later callback
     * in the chain.
     */
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login_layout);
        // This view acts as the login button; onClick routes its id to the account check and
        // login().
        findViewById(R.id.iv_login_bg).setOnClickListener(this);
        edit_phone = findViewById(R.id.edit_account);
        pwd = findViewById(R.id.edit_password);
        cb_agreement = findViewById(R.id.cb_agreement);

        findViewById(R.id.tv_phone_login).setOnClickListener(this);

        //标识用户退自已
        MySpUtils.setLogin(this, false);

        findViewById(R.id.tv_user_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PwdLoginActiity.this, UserServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.tv_private_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PwdLoginActiity.this, PrivacyActivity.class));
            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                startActivity(new Intent(PwdLoginActiity.this, SecurityVerificationActivity.class));
            }
        });
        // Runs on every creation of this screen, dropping the push binding left by an earlier
        // login.
        unRegisterJG();
    }

    /**
     * 注销
     */
    private void unRegisterJG() {
        // The code was saved by userDetails or registerJG during a previous login; with none
        // stored there is nothing to unbind, and the server's reply is ignored either way.
        String code = MySpUtils.getCode(this);
        if(TextUtils.isEmpty(code)){
            return;
        }
        HttpController.unregister(new BaseObserver<BaseResp>() {
            @Override
            public void onNext(BaseResp value) {

            }
        }, code);
    }

    /**
     * Shown instead of logging in when the agreement box is unticked; no request is sent in that
     * case.
     */
    private void showDialog() {
        new UserServiceDialog(this).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_bg:
                //登录接口

                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (cb_agreement.isChecked()) {
                    login();
                } else {
                    showDialog();
                }
                break;
            case R.id.tv_phone_login:
                startActivity(new Intent(this, LoginActiity.class));
                break;
        }
    }

    /**
     * Starts the chain and shows the dialog that the later steps close. Both inputs are trimmed,
     * so an account typed as " user1 " is sent as "user1"; checkDoctorApply later reads the
     * account box untrimmed.
     */
    private void login() {
        dialog = new LoadingDialog(this);
        dialog.show();
        String account = edit_phone.getText().toString().trim();
        String pwdStr = pwd.getText().toString().trim();
        LoginReq loginReq = new LoginReq();
        loginReq.setCode(account);
        loginReq.setPassword(pwdStr);
        HttpController.loginNew(new BaseObserver<LoginResp>() {
            @Override
            public void onNext(LoginResp value) {
                // A successful reply without data still moves on to getResource, with no token
                // stored.
                if (value.isSuccess()) {
                    if (value.getData() != null) {
                        access_token = value.getData().getAccess_token();
                        MySpUtils.setUserToken(PwdLoginActiity.this, access_token);
                        MySpUtils.setToken(PwdLoginActiity.this, access_token);
                    }
                    getResource();
                } else {
                    Toast.makeText(PwdLoginActiity.this, value.getMsg(), Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }

            // A network failure only closes the dialog; no message is shown.
            @Override
            public void onError(Throwable e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, loginReq);
    }

    /**
     * Loads the app's address configuration for the fixed product id "caauth"; every later step
     * depends on what this call stores.
     */
    private void getResource() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", "YOUR_APP_ID");
        map.put("pid", "caauth");
        HttpController.getResource(new Observer<getResourceResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(getResourceResp value) {
                if (value.isSuccess()) {
                    String json = value.getData().getUrl();
                    if (!TextUtils.isEmpty(json)) {
                        Gson gson = new Gson();
                        // The url field holds a JSON document rather than a URL; Gson maps it onto
                        // UrlBean, which supplies the H5, API, home and chat addresses.
                        urlBean = gson.fromJson(json, UrlBean.class);
                        MySpUtils.setH5url(PwdLoginActiity.this, urlBean.getH5Url());
                        h5Url = urlBean.getH5ApiUrl();
                        MySpUtils.setH5Apiurl(PwdLoginActiity.this, h5Url);
                        if (h5Url != null && !TextUtils.isEmpty(h5Url)) {
                            if (h5Url.contains("crmappapi")) {
                                h5Url = h5Url.replace("crmappapi", "hcrm");
                            }
                        }
                        String chaturl = urlBean.getChatUrl();
                        MySpUtils.setH5Homeurl(PwdLoginActiity.this, urlBean.getH5HomeUrl());
                        if (chaturl.contains("http")) {
                            MySpUtils.setChaturl(PwdLoginActiity.this, chaturl.replace("http", "ws"));
                        } else if (chaturl.contains("https")) {
                            MySpUtils.setChaturl(PwdLoginActiity.this, chaturl.replace("https", "wss"));
                        } else {
                            MySpUtils.setChaturl(PwdLoginActiity.this, chaturl);
                        }
                        // With no API URL the chain stops here, and no later login step runs: the
                        // loading dialog closes with a message below.
                        if (!TextUtils.isEmpty(h5Url)) {
                            MySpUtils.setDoctorApply(PwdLoginActiity.this, h5Url);
                            checkDoctorApply(edit_phone.getText().toString(), h5Url + "/rest/openapi/doctorApply/checkDoctorApply");
                            return;
                        }
                    }
                }
                // A failed reply, or one without the addresses, ends the login here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A successful reply that reaches this point lacked usable addresses, so a generic
                // error is shown; a failed reply shows the server's own message.
                Toast.makeText(PwdLoginActiity.this, value.isSuccess() ? "接口异常" : value.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }
    /**
     * Requests a session for the app id; only the token copy is replaced, and userDetails later
     * reads that copy rather than the password-login token.
     */
    private void changeLogin() {

        ChangeLoginReq changeLoginReq = new ChangeLoginReq();
        changeLoginReq.setAppId("YOUR_APP_ID");
        HttpController.changeLogin(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp value) {
                if (!value.isSuccess()) {
                    Toast.makeText(PwdLoginActiity.this, value.getMsg(), Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                String access_token = value.getData().getAccess_token();
                MySpUtils.setToken(PwdLoginActiity.this, access_token);
                appLogin();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, changeLoginReq);
    }

    /**
     * Posts to "/user/appLogin" under the unrewritten API URL from urlBean, so this must run after
     * getResource has parsed it.
     */
    private void appLogin() {
        String appLoginUrl = urlBean.getH5ApiUrl() + "/user/appLogin";
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("productIdentification", "caauth");
        HttpController.appLogin(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp value) {
                // The name and id are saved only when the reply carries sysusers, and the name
                // only when it is non-empty.
                if (value.getMap() != null) {
                    if (value.getMap().getSysusers() != null) {
                        if (!TextUtils.isEmpty(value.getMap().getSysusers().getName())) {
                            MySpUtils.setCurrnentName(PwdLoginActiity.this, value.getMap().getSysusers().getName());
                        }
                        String id = String.valueOf(value.getMap().getSysusers().getId());
                        MySpUtils.setCurrnentId(PwdLoginActiity.this, id);
                    }
                }
                // The dialog closes here whatever the result, so userDetails and the later steps
                // run without it.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                String result = value.getResult();
                // Only the exact string "SUCCESS" moves on to userDetails; any other result shows
                // the server's message and ends the chain.
                if (result.equals("SUCCESS")) {
                    userDetails();
                } else {
                    Toast.makeText(PwdLoginActiity.this, value.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, appLoginUrl, paramMap);
    }

    /**
     * Fetches the current user with the token returned by MySpUtils.getToken, which is the one
     * changeLogin stored. The user's code then feeds both checkMultiLogin and registerJG.
     */
    private void userDetails() {
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", MySpUtils.getToken(this));
        HttpController.userDetails(new BaseObserver<ApplicationResp>() {
            @Override
            public void onNext(ApplicationResp value) {
                Log.e("PwdLoginActiity", GsonUtil.toJson(value));
                // A failed reply or a network error ends the chain silently; the dialog was
                // already closed by appLogin.
                if (value.isSuccess()) {

                    if (value.getData() != null) {
                        //极光推送，记录
                        String code = value.getData().getCurrentUser().getCode();
                        MySpUtils.setCode(PwdLoginActiity.this, code);
                        checkMultiLogin(code);
                        registerJG(value.getData().getCurrentUser());
                    }


                }

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

        }, map);
    }

    /**
     * 检测多端登录，完成后进入首页
     *
     * @param userName
     */
    private void checkMultiLogin(String userName) {
        // Sends this device's push registration ID together with the user's code so the server can
        // check logins on other devices.
        String registrationId = JPushInterface.getRegistrationID(this);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("userName", userName);
        paramMap.put("registrationId", registrationId);
        paramMap.put("configCode", "zalvaRelApp");
        HttpController.checkMultiLogin(new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp value) {
                // Any reply, success or not, opens the home page with the H5 home URL and closes
                // this screen; a network error leaves the user here with no message.
                Intent intent = new Intent(PwdLoginActiity.this, H5HomeActivity.class);
                intent.putExtra("h5url", urlBean.getH5HomeUrl());
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, paramMap);
    }

    /**
     * 极光推送
     *
     * @param currentUserBean
     */
    private void registerJG(ApplicationResp.DataBean.CurrentUserBean currentUserBean) {
        // Saves the same code that userDetails stored and registers this device's push ID under
        // it; the server's reply changes nothing here.
        String code = currentUserBean.getCode();
        MySpUtils.setCode(this, code);
        String registrationId = JPushInterface.getRegistrationID(this);
        JGuangReq jGuangReq = new JGuangReq();
        jGuangReq.setUserName(code);
        jGuangReq.setConfigCode("zalvaRelApp");
        jGuangReq.setRegistrationId(registrationId);
        HttpController.register(new BaseObserver<BaseResp>() {
            @Override
            public void onNext(BaseResp value) {
                value.getSuccess().equals("true");

            }
        }, jGuangReq);
    }

    /**
     * Asks whether this account must be stopped for a doctor application; the mobile value is the
     * account box text, not trimmed.
     */
    private void checkDoctorApply(String phoneNo, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNo);
        map.put("appid", "YOUR_APP_ID");
        map.put("orgCode", "001489");
        map.put("code", "caauth");
        HttpController.checkDoctorApply(new Observer<checkDoctorApplyResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(checkDoctorApplyResp value) {
                String result = value.getResult();
                if (result.equals("SUCCESS")) {
                    // When intercepted, the home screen opens with only the phone number, skipping
                    // changeLogin, appLogin and the user lookup; otherwise the normal chain
                    // continues through changeLogin.
                    boolean intercept = value.getData().isIsIntercept();
                    if (intercept) {
                        Intent intent = new Intent(PwdLoginActiity.this, H5HomeActivity.class);
                        intent.putExtra("phone", edit_phone.getText().toString());
                        startActivity(intent);
                        finish();
                    } else {

                        changeLogin();
                    }
                } else {
                    // A result other than "SUCCESS" ends the login with the server's message.
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(PwdLoginActiity.this, value.getResultMsg(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

}
