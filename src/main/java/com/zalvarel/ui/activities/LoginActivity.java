/*
 * Runs a phone-number and SMS-code sign-in screen: it requests codes, logs in, and after a
 * successful login fetches server addresses and decides how to open H5HomeActivity. Control passes
 * through chained asynchronous callbacks. login either registers and retries, or counts a failure;
 * on success it goes to getResource, then checkDoctorApply, which either opens the home screen
 * directly or goes through changeLogin and appLogin. A slider puzzle guards code requests once
 * Constant.count reaches 3, and guards logins once the stored error count reaches 2; isLogin
 * records which of the two the puzzle was opened for. The single LoadingDialog created in login is
 * shared by every later callback, and each callback dismisses it on failure.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvarel.H5HomeActivity;
import com.zalvarel.R;
import com.zalvarel.bean.UrlBean;
import com.zalvarel.net.BaseObserver;
import com.zalvarel.net.BaseResp;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.CodeReq;
import com.zalvarel.net.entity.CodeResp;
import com.zalvarel.net.entity.getResourceResp;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.PhoneLoginReq;
import com.zalvarel.net.entity.RegistResp;
import com.zalvarel.net.entity.RegisterReq;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.net.entity.ValidateSliderResp;
import com.zalvarel.net.entity.checkDoctorApplyResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.ui.dialog.SwipeCaptchaViewDialog;
import com.zalvarel.ui.dialog.UserServiceDialog;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.TextUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText edit_phone;
    EditText edit_code;
    CheckBox cb_agreement;
    SliderCoderResp sliderCoderResp;
    TextView tv_getcode;
    LoadingDialog dialog;
    /**
     * Last horizontal offset the user dragged the slider to. It is sent as puzzleXAxis in sendSms
     * and stays 0 until the first drag.
     */
    int distance;
    /**
     * Seconds left on the resend countdown. sendSms resets it to 60 after each successful send,
     * and each handler tick decrements it before displaying it.
     */
    int conut = 60;
    /**
     * Cleared by countdown ticks while conut is above zero and set back to true once conut reaches
     * zero; onClick refuses new code requests while it is false.
     */
    boolean isCanGetCode = true;
    UrlBean urlBean;
    String h5Url;
    SwipeCaptchaViewDialog swipeCaptchaViewDialog;
    /**
     * Becomes true only after a passed slider check started from the login button, and false again
     * when a failed login leaves errorCount at 3 or more. While it is true, the login button skips
     * the puzzle; it starts false on each new instance.
     */
    boolean errorCountThreeCanLogin;
    /**
     * Count of failed logins, loaded from preferences in onCreate and saved after each failure.
     * The stored value is reset to 0 only on the direct H5HomeActivity path in checkDoctorApply.
     */
    int errorCount;
    /**
     * One-second countdown for the get-code button. Each tick reposts itself, so once started it
     * keeps running until the screen is destroyed. For example, with conut at 60 the first tick
     * shows "59s后重新获取", and after 60 ticks conut reaches 0 and requests are allowed again.
     * Below zero, every further tick keeps isCanGetCode true.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            conut--;
            if (conut > 0) {
                if (tv_getcode != null) {
                    tv_getcode.setText(conut + "s后重新获取");
                    tv_getcode.setTextColor(Color.parseColor("#6A6A6A"));
                    isCanGetCode = false;
                }
            } else {
                if (tv_getcode != null) {
                    tv_getcode.setText("获取验证码");
                    tv_getcode.setTextColor(Color.parseColor("#2474FF"));
                }
                isCanGetCode = true;
            }
            handler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });
    /**
     * True when the slider was opened from the login button and false when it was opened from
     * get-code. getSlidingVerificationResult reads it to choose between login() and sendSms().
     */
    boolean isLogin = false;
    boolean isCanLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // Opening this screen clears the stored token and the login flag, and passes any stored
        // code to HttpController.unregister, so the earlier session is dropped locally before a
        // new login starts.
        MySpUtils.setToken(this, "");
        initView();
        MySpUtils.setLogin(this, false);
        unRegisterJG();
        // Restoring the count from preferences means a new instance of the screen still demands
        // the slider after two earlier failures.
        errorCount = MySpUtils.getLoginErrorCount(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown reposts itself every second, so without this removal it would keep running
        // and keep referencing the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void unRegisterJG() {
        String code = MySpUtils.getCode(this);
        // With no stored code there is nothing to send; the reply is ignored by the empty onNext
        // below.
        if (TextUtils.isEmpty(code)) return;
        BaseObserver baseObserver = new BaseObserver<BaseResp>() {
            @Override
            public void onNext(BaseResp baseResp) {

            }
        };

        HttpController.unregister(baseObserver, code);
    }

    private void initView() {
        edit_phone = findViewById(R.id.edit_phone);
        edit_code = findViewById(R.id.edit_code);
        cb_agreement = findViewById(R.id.cb_agreement);
        findViewById(R.id.iv_login).setOnClickListener(this);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        // This screen finishes before PwdLoginActivity starts, so pressing back there does not
        // return here.
        findViewById(R.id.tv_accout_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
                startActivity(new Intent(LoginActivity.this, PwdLoginActivity.class));

            }
        });
        findViewById(R.id.tv_user_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.tv_private_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PrivacyActivity.class));
            }
        });
        // setOnClickListener keeps only one listener, so this replaces the activity listener set
        // above, and tapping tv_forget_pwd opens SecurityVerificationActivity without reaching
        // onClick.
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SecurityVerificationActivity.class));
            }
        });
    }

    /**
     * Shown instead of logging in when the agreement box is not ticked.
     */
    private void showDialog() {

        UserServiceDialog userServiceDialog = new UserServiceDialog(this);
        userServiceDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                // Marks the slider, if one is needed, as belonging to a code request, so a passed
                // check leads to sendSms.
                isLogin = false;
                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!TextUtil.isMobile(edit_phone.getText().toString())) {
                    Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
                    return;
                }
                if (isCanGetCode) {
                    // Constant.count is a static field, so it persists across instances within the
                    // process. Presses 1 to 3 raise it to 3 and send directly; from the fourth
                    // press on it stays at 3, and every request goes through the slider.
                    if (Constant.count < 3) {
                        Constant.count++;
                        sendSms();
                    } else {
                        getSlidingVerificationCode();
                    }
                } else {
                    Toast.makeText(this, "请稍后再获取", Toast.LENGTH_LONG).show();
                }


                break;
            case R.id.iv_login:

                if (!cb_agreement.isChecked()) {
                    showDialog();
                    return;
                }
                // With 0 or 1 earlier failures, login runs directly. From 2 on, the slider must be
                // passed unless errorCountThreeCanLogin is already set by an earlier passed check.
                if (errorCount >= 2) {
                    if (errorCountThreeCanLogin) {
                        login();
                    } else {
                        isLogin = true;
                        getSlidingVerificationCode();
                    }
                } else {
                    login();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows a new LoadingDialog and stores it in the shared dialog field. On success the dialog
     * stays up through getResource and the calls after it; each failure branch along the chain
     * dismisses it.
     */
    private void login() {
        dialog = new LoadingDialog(this);
        dialog.show();
        String phone = edit_phone.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        PhoneLoginReq phoneLoginReq = new PhoneLoginReq();
        phoneLoginReq.setCode(code);
        phoneLoginReq.setPhone(phone);
        HttpController.loginByPhone(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp loginResp) {
                if (loginResp.isSuccess()) {

                    // The access token is stored under two keys. If data is null, nothing is
                    // stored, yet the flow still continues to getResource.
                    if (loginResp.getData() != null) {
                        String access_token = loginResp.getData().getAccess_token();
                        MySpUtils.setUserToken(LoginActivity.this, access_token);// 存储用户信息
                        MySpUtils.setToken(LoginActivity.this, access_token);
                    }
                    getResource();
                } else {
                    // The dialog is dismissed before registering. A successful registration calls
                    // login() again with the same inputs, which shows a fresh dialog; an
                    // unsuccessful registration reply is ignored.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (loginResp.getCode().equals("11037")) { // 若返回11037 则调用注册接口，注册成功后再调用登录接口登录
                        RegisterReq registerReq = new RegisterReq();
                        registerReq.setPhone(edit_phone.getText().toString());
                        registerReq.setCode(edit_code.getText().toString().trim());
                        HttpController.registerUser(new Observer<RegistResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(RegistResp registResp) {
                                if (registResp.isSuccess()) {
                                    login();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        }, registerReq);
                    } else {
                        // Worked example: with errorCount 1, a failure makes it 2 and the flag
                        // stays false, so the next tap needs the slider. With errorCount 2 after a
                        // passed slider, a failure makes it 3, clears the flag, and the next tap
                        // needs the slider again.
                        errorCount += 1;
                        MySpUtils.setLoginErrorCount(mContext, errorCount);
                        if (errorCount >= 3) {
                            errorCountThreeCanLogin = false;
                        }
                        String msg = loginResp.getMsg();
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, phoneLoginReq);
    }

    private void getResource() {  // 调用此参数后 返回多个URL参数 存储 ，切换登录，使用
        Map<String, Object> map = new HashMap<>();
        map.put("appId", Constant.HAPPY_APPID);
        map.put("pid", Constant.HAPPY_CODE);
        HttpController.getResource(new Observer<getResourceResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(getResourceResp entity) {
                if (entity.isSuccess()) {
                    // The url field is itself a JSON string and is parsed into UrlBean. The bean
                    // is kept in a field because changeLogin and appLogin later read its H5 API
                    // and home addresses.
                    String urlStr = entity.getData().getUrl(); // 获取URL 存储到本地
                    if (!TextUtils.isEmpty(urlStr)) {
                        Gson gson = new Gson();
                        urlBean = gson.fromJson(urlStr, UrlBean.class);
                        MySpUtils.setH5Apiurl(LoginActivity.this, urlBean.getH5ApiUrl());
                        MySpUtils.setH5url(LoginActivity.this, urlBean.getH5Url());
                        h5Url = urlBean.getH5ApiUrl();
                        MySpUtils.setH5Homeurl(LoginActivity.this, urlBean.getH5HomeUrl());
                        // String.replace swaps every occurrence, so an address ending in
                        // "/crmappapi" ends in "/hcrm". The result becomes the doctor-apply base
                        // address and the prefix of the check endpoint.
                        if (h5Url != null && !TextUtils.isEmpty(h5Url) && h5Url.contains("crmappapi")) {
                            h5Url = h5Url.replace("crmappapi", "hcrm");
                        }
                        String httpChatUrl = urlBean.getChatUrl();
                        String chatUrl = httpChatUrl;
                        if (httpChatUrl.contains("http")) {
                            chatUrl = httpChatUrl.replace("http", "ws");
                        } else if (httpChatUrl.contains("https")) {
                            chatUrl = httpChatUrl.replace("https", "wss");
                        }
                        MySpUtils.setChaturl(LoginActivity.this, chatUrl);
                        // The flow continues only with a non-empty h5Url; the return skips the
                        // dismissal and toast below.
                        if (!TextUtils.isEmpty(h5Url)) {
                            MySpUtils.setDoctorApply(LoginActivity.this, h5Url);
                            checkDoctorApply(edit_phone.getText().toString(), h5Url + "/rest/openapi/doctorApply/checkDoctorApply");
                            return;
                        }


                    }

                }
                // A failed reply, or one without the addresses, ends the login here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On a failed reply the server message is shown; on a successful reply that lacked
                // the addresses, the generic text is shown.
                Toast.makeText(LoginActivity.this, entity.isSuccess() ? "接口异常" : entity.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    private void getSlidingVerificationCode() {  // 获取滑动验证码图片及数据

        HttpController.getSliderCheck(new Observer<SliderCoderResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SliderCoderResp sliderCoderResp) {

                // The reply is kept so that sendSms can attach the puzzle token to the code
                // request. The dialog is built once and then reused with each new puzzle.
                LoginActivity.this.sliderCoderResp = sliderCoderResp;
                if (swipeCaptchaViewDialog == null) {

                    if (sliderCoderResp != null) {
                        swipeCaptchaViewDialog = new SwipeCaptchaViewDialog(LoginActivity.this, sliderCoderResp);
                    }
                } else {
                    swipeCaptchaViewDialog.setSliderCoderResp(sliderCoderResp);
                }
                swipeCaptchaViewDialog.show();
                // The listener is set again on every show, so the lambda uses the token from this
                // reply. The drag offset is also kept in distance for sendSms.
                swipeCaptchaViewDialog.setLisenter(distance -> {
                    LoginActivity.this.distance = distance;
                    Map<String, Object> map = new HashMap<>();
                    map.put("puzzleXAxis", distance);
                    // The token is added only when the reply carries one; puzzleXAxis is always
                    // sent.
                    if (sliderCoderResp.getData().getPuzzleXAxisToken() != null) {
                        map.put("puzzleXAxisToken", sliderCoderResp.getData().getPuzzleXAxisToken());
                    }
                    getSlidingVerificationResult(map);// 拖拽成功后，验证状态 再获取验证码
                });
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getSlidingVerificationResult(Map<String, Object> map) {
        HttpController.validate(new Observer<ValidateSliderResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ValidateSliderResp validateSliderResp) {
                // A passed check continues only if the puzzle dialog is still showing. A failed
                // check fetches a new puzzle, so the user retries until it passes or a network
                // error ends the loop.
                if (validateSliderResp.isSuccess()) {
                    if (swipeCaptchaViewDialog != null && swipeCaptchaViewDialog.isShowing()) {
                        swipeCaptchaViewDialog.dismiss();
                        if (!isLogin) {
                            sendSms();
                        } else {
                            // The flag is set before login, so if this login fails but errorCount
                            // stays below 3, later taps skip the puzzle.
                            errorCountThreeCanLogin = true;
                            login();
                        }
                    }
                } else {
                    getSlidingVerificationCode();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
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
     * Sends the phone number with the last drag offset and, if a puzzle was ever fetched, that
     * puzzle's token. On the first three direct requests, distance is still 0 unless a slider was
     * solved earlier.
     */
    private void sendSms() {
        CodeReq codeReq = new CodeReq();
        codeReq.setPhone(edit_phone.getText().toString());
        codeReq.setPuzzleXAxis(distance + "");
        codeReq.setIsMcSend("1");
        codeReq.setMsgType("1");
        codeReq.setAppId("YOUR_APP_ID");
        if (sliderCoderResp != null) {
            codeReq.setPuzzleXAxisToken(sliderCoderResp.getData().getPuzzleXAxisToken());
        }

        HttpController.getCode(new Observer<CodeResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CodeResp codeResp) {
                if (codeResp.isSuccess()) {
                    // Pending ticks are removed first so that only one countdown chain runs.
                    // Setting conut after posting still works, because the tick runs a second
                    // later on the same thread, which first shows 59.
                    handler.removeMessages(0);
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(0, 1000);
                    conut = 60;
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, codeResp.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, codeReq);
    }

    /**
     * Reached only from checkDoctorApply, and so only after getResource has set urlBean. The
     * returned token replaces the stored one before appLogin is called on the H5 API address.
     */
    private void changeLogin(){  // 调用此参数 拿到返回的token
        ChangeLoginReq changeLoginReq = new ChangeLoginReq();
        changeLoginReq.setAppId(Constant.HAPPY_APPID);
        HttpController.changeLogin(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp loginResp) {
                if (!loginResp.isSuccess()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, loginResp.getMsg(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the general token key is overwritten; the user-token key keeps the value
                // from login.
                String token = loginResp.getData().getAccess_token();
                String appCode = Constant.HAPPY_CODE;
                MySpUtils.setToken(LoginActivity.this, token);
                Map<String, Object> map = new HashMap<>();
                map.put("productIdentification", appCode);
                String url = urlBean.getH5ApiUrl() + "/user/appLogin";
                appLogin(url, map);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, changeLoginReq);
    }

    private void checkDoctorApply(String phone, String url) { // 检查医生申请流程
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("appid", Constant.HAPPY_APPID);
        map.put("orgCode", Constant.HAPPY_ORGCODE);
        map.put("code", Constant.HAPPY_CODE);
        HttpController.checkDoctorApply(new Observer<checkDoctorApplyResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(checkDoctorApplyResp checkDoctorApplyResp) {
                // Only an exact "SUCCESS" result goes on; any other result dismisses the dialog
                // and shows the server message.
                if (checkDoctorApplyResp.getResult().equals("SUCCESS")) {
                    // When the interception flag is true, the home screen opens with the phone
                    // number and skips changeLogin; otherwise the flow switches tokens and logs in
                    // through appLogin.
                    if (checkDoctorApplyResp.getData().isIsIntercept()) {

                        Intent intent = new Intent(LoginActivity.this, H5HomeActivity.class);
                        intent.putExtra("phone", edit_phone.getText().toString());
                        startActivity(intent);
                        finish();
                        // This is the only place that resets the stored failure count; the
                        // appLogin success path leaves it unchanged.
                        MySpUtils.setLoginErrorCount(mContext, 0);
                    } else {
                        changeLogin(); // 切换 token
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, checkDoctorApplyResp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    private void appLogin(String url, Map<String, Object> map) {
        HttpController.appLogin(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {
                // The user name is stored only when non-empty, and the id is stored whenever
                // sysusers is present. Both are saved before the result is checked, so they are
                // kept even when the result is not "SUCCESS".
                if (applicationLoginResp.getMap() != null) {
                    if (applicationLoginResp.getMap().getSysusers() != null) {
                        if (!TextUtils.isEmpty(applicationLoginResp.getMap().getSysusers().getName())) {
                            MySpUtils.setCurrnentName(LoginActivity.this, applicationLoginResp.getMap().getSysusers().getName());
                        }
                        MySpUtils.setCurrnentId(LoginActivity.this, String.valueOf(applicationLoginResp.getMap().getSysusers().getId()));
                    }
                }


                // This is the last call in the chain, so the dialog is dismissed whatever the
                // result.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The two routes into H5HomeActivity pass different extras: "phone" from
                // checkDoctorApply and "h5url", the stored home address, from here.
                if (applicationLoginResp.getResult().equals("SUCCESS")) {
                    Intent intent = new Intent(LoginActivity.this, H5HomeActivity.class);
                    intent.putExtra("h5url", urlBean.getH5HomeUrl());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, applicationLoginResp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }
}
