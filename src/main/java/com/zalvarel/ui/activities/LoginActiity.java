/*
 * Drives a phone-number sign-in screen: a code request passes a slider puzzle and then an SMS
 * send, while login goes through a chain of server calls that ends on H5HomeActivity. For the code
 * request, getSlidingVerificationCode shows the puzzle, getSlidingVerificationResult checks the
 * dragged offset, and sendSms starts a 60-second countdown on the handler. For login, login runs
 * loginByPhone, then getResource loads and stores the server addresses in urlBean, then
 * checkDoctorApply either opens the H5 screen at once or runs changeLogin and then appLogin. The
 * shared LoadingDialog is created only in login, and every failure path closes it and shows a
 * toast.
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
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.CodeReq;
import com.zalvarel.net.entity.CodeResp;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.PhoneLoginReq;
import com.zalvarel.net.entity.RegistResp;
import com.zalvarel.net.entity.RegisterReq;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.net.entity.ValidateSliderResp;
import com.zalvarel.net.entity.checkDoctorApplyResp;
import com.zalvarel.net.entity.getResourceResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.ui.dialog.SwipeCaptchaViewDialog;
import com.zalvarel.ui.dialog.UserServiceDialog;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.TextUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the get-code and login clicks through onClick; the other links get their own listeners
 * in initView.
 */
public class LoginActiity extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds left in the get-code countdown; sendSms sets it to 60 and each handler tick lowers
     * it by one.
     */
    int conut = 60;

    EditText edit_phone;
    EditText edit_code;
    CheckBox cb_agreement;
    TextView tv_getcode;
    /**
     * Created anew on every login call, so it stays null until the first login; for that reason
     * each close below checks for null and isShowing.
     */
    LoadingDialog dialog;
    SwipeCaptchaViewDialog swipeCaptchaViewDialog;
    SliderCoderResp sliderCoderResp;
    /**
     * Gate for the get-code button; the handler sets it false while counting and true again once
     * the count runs out.
     */
    boolean isCanGetCode = true;
    /**
     * Runs on the main thread, so its ticks never overlap the network callbacks that reset conut.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Example: after sendSms sets conut to 60, the first tick makes it 59 and shows
            // "59s后重新获取". The 60th tick makes it 0, which restores the blue label and lets the
            // user ask for a code again.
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
            // The handler reschedules itself on every tick, including after the countdown ends.
            // The loop stops only when pending messages with what 0 are removed, at the latest
            // when the screen is destroyed. Once conut reaches zero or below, every later tick
            // keeps the label reset and isCanGetCode true.
            handler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });
    /**
     * Read after a passed slider check: false sends an SMS and true calls login; the get-code
     * click sets it false.
     */
    boolean isLogin = false;
    /**
     * Last horizontal offset the user dragged on the puzzle; sendSms sends it again next to the
     * puzzle token.
     */
    int distance;
    /**
     * Grows by one for each failed login reply that is not the register case.
     */
    int errorCount;
    /**
     * API address with "crmappapi" rewritten to "hcrm"; it is used only to build the doctor-apply
     * check address.
     */
    String h5Url;
    /**
     * Address set parsed in getResource; changeLogin and appLogin read it later, so it must be
     * filled before they run.
     */
    UrlBean urlBean;
    //是否可以登陆
    boolean isCanLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // Clears the stored token and, further on, the login flag, so the screen always starts
        // signed out.
        MySpUtils.setToken(this,"");
        initView();
        requestPermiss();
        MySpUtils.setLogin(this,false);
        // Runs after the token has been cleared; it makes no request when no code is stored.
        unRegisterJG();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick, which is the only way the countdown loop stops.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the stored code to the unregister call; the reply is ignored.
     */
    private void unRegisterJG() {
        String code = MySpUtils.getCode(this);
        if (TextUtils.isEmpty(code)){
            return;
        }
        HttpController.unregister(new BaseObserver<BaseResp>() {
            @Override
            public void onNext(BaseResp baseResp) {

            }
        },code);
    }

    /**
     * Asks for the permissions BaseActivity defines; both outcomes are ignored, so sign-in goes on
     * either way.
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
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout.
     */
    private void initView() {
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        findViewById(R.id.iv_login).setOnClickListener(this);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        // Finishes this screen before it opens the password login, so that login replaces this
        // one.
        findViewById(R.id.tv_accout_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
                startActivity(new Intent(LoginActiity.this, PwdLoginActiity.class));
            }
        });
        findViewById(R.id.tv_user_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActiity.this, UserServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.tv_private_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActiity.this, PrivacyActivity.class));
            }
        });

        // Replaces the listener set a few lines above, so tapping forget-password opens the
        // security check and never reaches onClick.
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActiity.this, SecurityVerificationActivity.class));
            }
        });
    }

    private void showDialog() {
        UserServiceDialog userServiceDialog = new UserServiceDialog(this);
        userServiceDialog.show();
    }

    /**
     * Login waits for the agreement checkbox; without it, only the service dialog is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login:
                if (cb_agreement.isChecked()) {
                    login();
                } else {
                    showDialog();
                }
                break;
            case R.id.tv_getcode:
                // Marks this as a code request, so a passed slider check leads to sendSms.
                isLogin = false;
                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();

                } else {
                    boolean isMobile = TextUtil.isMobile(edit_phone.getText().toString());
                    if (!isMobile) {
                        Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
                    } else {
                        // The phone must be non-empty and pass TextUtil.isMobile before the
                        // countdown gate is checked.
                        if (isCanGetCode) {
                            getSlidingVerificationCode();
                        } else {
                            Toast.makeText(this, "请稍后再获取", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Starts the login chain with the trimmed phone and code. It is called again after a
     * successful registration, and each call opens a fresh loading dialog.
     */
    private void login() {
        dialog = new LoadingDialog(this);
        dialog.show();
        String phone = edit_phone.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        PhoneLoginReq phoneLoginReq = new PhoneLoginReq();
        phoneLoginReq.setCode(code);
        phoneLoginReq.setPhone(phone);
        // On success the dialog stays open while later calls run; each failure branch closes it.
        HttpController.loginByPhone(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp loginResp) {
                // The token is saved under both keys only when data is present, but getResource
                // runs in either case.
                if (loginResp.isSuccess()) {
                    if (loginResp.getData() != null) {
                        String token = loginResp.getData().getAccess_token();
                        MySpUtils.setUserToken(LoginActiity.this, token);
                        MySpUtils.setToken(LoginActiity.this, token);
                    }
                    // Next step of the chain: fetch the server addresses that the later calls
                    // need.
                    getResource();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // 返回11037时先注册，注册成功后重新登录
                    if (loginResp.getCode().equals("11037")) {
                        // Registers with the same phone and code. On success login is retried; on
                        // failure nothing is shown, and the dialog is already closed.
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
                                    // A new loginByPhone call that this time should find the
                                    // account registered.
                                    login();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                        }, registerReq);
                    } else {
                        // Shows the server's own message for any other failure code.
                        String msg = loginResp.getMsg();
                        Toast.makeText(LoginActiity.this, msg, Toast.LENGTH_LONG).show();
                        errorCount += 1;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, phoneLoginReq);
    }

    /**
     * Requests the address resource for the "caauth" pid. A successful reply holds a JSON string
     * in data.url, which is parsed into UrlBean.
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
            public void onNext(getResourceResp getResourceResp) {
                if (getResourceResp.isSuccess()) {
                    // Any failure from here on, such as an empty string, falls through to the
                    // close-and-toast step below.
                    String data = getResourceResp.getData().getUrl();
                    if (!TextUtils.isEmpty(data)) {
                        Gson gson = new Gson();
                        // Parses the JSON string into UrlBean; the three addresses are then stored
                        // with MySpUtils for other screens.
                        urlBean = gson.fromJson(data, UrlBean.class);
                        MySpUtils.setH5Apiurl(LoginActiity.this, urlBean.getH5ApiUrl());
                        MySpUtils.setH5url(LoginActiity.this, urlBean.getH5Url());
                        // Only this local copy gets the host rewrite; the stored H5 API address
                        // and urlBean keep the original, and changeLogin uses the original.
                        h5Url = urlBean.getH5ApiUrl();
                        MySpUtils.setH5Homeurl(LoginActiity.this,urlBean.getH5HomeUrl());
                        //网关返回的host中crmappapi替换成hcrm
                        if (h5Url != null && !TextUtils.isEmpty(h5Url) && h5Url.contains("crmappapi")) {
                            h5Url = h5Url.replace("crmappapi", "hcrm");
                        }
                        String chatUrl = urlBean.getChatUrl();
                        if (chatUrl.contains("http")) {
                            chatUrl = chatUrl.replace("http", "ws");
                        } else if (chatUrl.contains("https")) {
                            chatUrl = chatUrl.replace("https", "wss");
                        }
                        MySpUtils.setChaturl(LoginActiity.this, chatUrl);
                        if (!TextUtils.isEmpty(h5Url)) {
                            MySpUtils.setDoctorApply(LoginActiity.this, h5Url);
                            // The check is skipped when the API URL is empty, which ends the chain
                            // at this step: the loading dialog closes with a message below.
                            checkDoctorApply(edit_phone.getText().toString(), h5Url + "/rest/openapi/doctorApply/checkDoctorApply");
                            return;
                        }
                    }
                }
                // A failed reply, or one without the addresses, ends the login here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(LoginActiity.this, getResourceResp.isSuccess() ? "接口异常" : getResourceResp.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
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
     * Fetches a new slider puzzle and shows it. Its listener sends the dragged offset for
     * checking. It also runs again after each failed check.
     */
    private void getSlidingVerificationCode() {
        HttpController.getSliderCheck(new Observer<SliderCoderResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SliderCoderResp coderResp) {
                // Kept so that sendSms can read the puzzle token after the check passes.
                sliderCoderResp = coderResp;
                // A single dialog is reused: the first reply creates it and later replies only
                // swap in new puzzle data.
                if (swipeCaptchaViewDialog == null) {
                    if (coderResp != null) {
                        swipeCaptchaViewDialog = new  SwipeCaptchaViewDialog(LoginActiity.this, coderResp);
                    }
                } else {
                    swipeCaptchaViewDialog.setSliderCoderResp(coderResp);
                }

                swipeCaptchaViewDialog.show();
                // The listener is set again on each fetch, so it always uses the latest reply's
                // token.
                swipeCaptchaViewDialog.setLisenter(distance -> {
                    LoginActiity.this.distance = distance;
                    Map<String, Object> map = new HashMap<>();
                    map.put("puzzleXAxis", distance);
                    if (coderResp.getData().getPuzzleXAxisToken() != null) {
                        map.put("puzzleXAxisToken", coderResp.getData().getPuzzleXAxisToken());
                    }
                    getSlidingVerificationResult(map);
                });
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Checks the offset and token map with the server. On success the next step depends on
     * isLogin; on failure a new puzzle is fetched.
     */
    private void getSlidingVerificationResult(Map<String, Object> map) {
        HttpController.validate(new Observer<ValidateSliderResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ValidateSliderResp validateSliderResp) {
                // The next step runs only if the puzzle dialog is still showing; if it has already
                // closed, a passed check does nothing more.
                if (validateSliderResp.isSuccess()) {
                    if (swipeCaptchaViewDialog != null && swipeCaptchaViewDialog.isShowing()) {
                        swipeCaptchaViewDialog.dismiss();
//滑动验证成功，执行短信验证或者登录
                        if (!isLogin) {
                            sendSms();
                        } else {
                            login();
                        }
                    }
                } else {
//滑动验证失败，重新滑动
                    getSlidingVerificationCode();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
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
     * Asks for an SMS code with the phone, the last offset and the puzzle token; it relies on
     * sliderCoderResp set by the last puzzle fetch.
     */
    private void sendSms() {
        CodeReq codeReq = new CodeReq();
        codeReq.setPhone(edit_phone.getText().toString());
        codeReq.setPuzzleXAxis(distance + "");
        codeReq.setIsMcSend("1");
        codeReq.setMsgType("1");
        codeReq.setAppId("YOUR_SMS_APP_ID");
        // Uses the stored reply, which is the same puzzle whose offset was just checked.
        codeReq.setPuzzleXAxisToken(sliderCoderResp.getData().getPuzzleXAxisToken());
        HttpController.getCode(new Observer<CodeResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CodeResp codeResp) {
                if (codeResp.isSuccess()) {
                    // Clears any running countdown before a new one starts, so two tick loops
                    // never run at once.
                    handler.removeMessages(0);
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(0, 1000);
                    // Setting it after scheduling works because the first tick comes only after
                    // this callback returns, one second later.
                    conut = 60;
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActiity.this, codeResp.getMsg(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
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
     * Exchanges the current session for a token under the app id, stores it, and then calls
     * appLogin against the original H5 API address.
     */
    private void changeLogin() {
        ChangeLoginReq changeLoginReq = new ChangeLoginReq();
        changeLoginReq.setAppId("YOUR_APP_ID");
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
                    Toast.makeText(LoginActiity.this, loginResp.getMsg(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Overwrites the token saved by login with the one from this exchange.
                String token = loginResp.getData().getAccess_token();
                MySpUtils.setToken(LoginActiity.this, token);
                Map<String, Object> param = new HashMap<>();
                param.put("productIdentification", "caauth");
                // Needs urlBean from getResource, which always runs earlier in this chain.
                String url = urlBean.getH5ApiUrl() + "/user/appLogin";
                appLogin(url, param);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, changeLoginReq);
    }

    /**
     * Asks the rewritten API address whether this mobile number must take the doctor-apply path;
     * the reply chooses between the H5 screen and changeLogin.
     */
    private void checkDoctorApply(String mobile, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("appid", "YOUR_APP_ID");
        map.put("orgCode", "001489");
        map.put("code","caauth");
        HttpController.checkDoctorApply(new Observer<checkDoctorApplyResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(checkDoctorApplyResp checkDoctorApplyResp) {
                // When intercepted, the phone number is passed to H5HomeActivity and this screen
                // finishes, skipping changeLogin and appLogin.
                if (checkDoctorApplyResp.getResult().equals("SUCCESS")) {
                    if (checkDoctorApplyResp.getData().isIsIntercept()) {
                        Intent intent = new Intent(LoginActiity.this, H5HomeActivity.class);
                        intent.putExtra("phone", edit_phone.getText().toString());
                        startActivity(intent);
                        finish();
                    } else {
                        // Not intercepted: the dialog stays open and the chain goes on.
                        changeLogin();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActiity.this, checkDoctorApplyResp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    /**
     * Last step of the login chain: posts the product id to the full appLogin address and saves
     * the returned user, then opens the H5 home page.
     */
    private void appLogin(String h5ApiUrl, Map<String, Object> param) {
        HttpController.appLogin(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {
                // The name is saved only when non-empty, while the id is saved whenever a user
                // object is present.
                if (applicationLoginResp.getMap() != null && applicationLoginResp.getMap().getSysusers() != null) {
                    if (!TextUtils.isEmpty(applicationLoginResp.getMap().getSysusers().getName())) {
                        MySpUtils.setCurrnentName(LoginActiity.this, applicationLoginResp.getMap().getSysusers().getName());
                    }
                    MySpUtils.setCurrnentId(LoginActiity.this, String.valueOf(applicationLoginResp.getMap().getSysusers().getId()));
                }
                // Closed before the result check, so both outcomes leave no dialog open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On success the stored H5 home address is passed on, and this screen finishes so
                // back does not return to it.
                if (applicationLoginResp.getResult().equals("SUCCESS")) {
                    Intent intent = new Intent(LoginActiity.this, H5HomeActivity.class);
                    intent.putExtra("h5url", urlBean.getH5HomeUrl());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActiity.this, applicationLoginResp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActiity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, h5ApiUrl, param);
    }

}
