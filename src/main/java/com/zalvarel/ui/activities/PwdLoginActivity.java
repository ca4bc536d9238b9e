/*
 * Runs the password login screen and the chain of network calls that follows a successful login.
 * On creation it clears the stored login flag, loads the persisted count of failed attempts, stops
 * WebService and unregisters push if a user code is stored. A login tap checks the account field
 * and the agreement box, then calls login either directly or, after two or more stored failures,
 * only once a slider captcha is passed. A successful login runs getResource, then
 * checkDoctorApply, which either opens H5HomeActivity with the phone or continues through
 * changeLogin, appLogin, userDetails, checkMultiLogin and registerJG. The loading dialog created
 * by login is shared by these steps, and a failing step closes it.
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
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.JGuangReq;
import com.zalvarel.net.entity.LoginReq;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.net.entity.ValidateSliderResp;
import com.zalvarel.net.entity.checkDoctorApplyResp;
import com.zalvarel.net.entity.getResourceResp;
import com.zalvarel.service.WebService;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.ui.dialog.SwipeCaptchaViewDialog;
import com.zalvarel.ui.dialog.UserServiceDialog;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.MySpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class PwdLoginActivity extends BaseActivity implements View.OnClickListener{

    EditText edit_phone;
    EditText pwd;

    CheckBox cb_agreement;
    /**
     * Created anew by each login call; whichever step ends the chain dismisses it if it is still
     * showing.
     */
    LoadingDialog dialog;
    /**
     * Failed-attempt count, read from preferences in onCreate and written back after each failure,
     * so it outlives this screen; a successful login resets the stored value to 0 but leaves this
     * field unchanged.
     */
    int errorCount;

    private SwipeCaptchaViewDialog swipeCaptchaViewDialog;
    /**
     * Slider offset reported by the captcha dialog, stored by showSlidingVerificationCode and sent
     * by getSlidingVerificationResult.
     */
    int distance;

    /**
     * Parsed in getResource and read later by appLogin and checkMultiLogin, so those two can only
     * run after getResource has set it.
     */
    UrlBean urlBean;
    /**
     * API base address from getResource, with "crmappapi" replaced by "hcrm" before
     * checkDoctorApply uses it.
     */
    String h5Url;
    String access_token;

    //输入密码错误3次，是否允许登录标志
    boolean errorCountThreeCanLogin;
    /**
     * Each time this screen opens it treats the user as logged out: the login flag goes false,
     * WebService is stopped and push registration is removed. errorCountThreeCanLogin starts
     * false, so with a stored count of 2 or more the first tap goes to the captcha.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login_layout);
        findViewById(R.id.iv_login_bg).setOnClickListener(this);
        edit_phone=findViewById(R.id.edit_account);
        pwd=findViewById(R.id.edit_password);
        cb_agreement=findViewById(R.id.cb_agreement);

        findViewById(R.id.tv_phone_login).setOnClickListener(this);

        //登出后将登录flag置为false
        MySpUtils.setLogin(this,false);
        //获取输入错误密码次数
        errorCount=MySpUtils.getLoginErrorCount(this);
        //停止服务
        stopService(new Intent(getBaseContext(), WebService.class));

        findViewById(R.id.tv_user_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PwdLoginActivity.this,UserServiceAgreementActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_private_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PwdLoginActivity.this,PrivacyActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PwdLoginActivity.this,SecurityVerificationActivity.class);
                startActivity(intent);
            }
        });

        //退出登录时注销极光推送
        unRegisterJG();
    }

    /**
     * 注销极光推送
     */
    private void unRegisterJG() {
        String code= MySpUtils.getCode(this);
        // With no stored user code there is nothing to unregister; the server reply is ignored.
        if(TextUtils.isEmpty(code))return;
        HttpController.unregister(new BaseObserver<BaseResp>() {
            @Override
            public void onNext(BaseResp t) {
            }
        },code);


    }

    private void showDialog() {
        UserServiceDialog dialog=new UserServiceDialog(this);
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_login_bg://登录
                // Only the account is checked for emptiness; an empty password still reaches
                // login.
                if(TextUtils.isEmpty(edit_phone.getText().toString())){
                    Toast.makeText(PwdLoginActivity.this,"请输入账号",Toast.LENGTH_LONG).show();
                    return;
                }
                //是否同意用户协议
                if(cb_agreement.isChecked()){
                    //输入错误次数达到2次后，请求滑动验证码
                    if(errorCount>=2){
                        // Example: with a stored count of 2 and no captcha passed yet, the tap
                        // calls getSlidingVerificationCode; after a captcha succeeds the flag is
                        // true and later taps log in directly until a failure raises the count to
                        // 3 or more and clears it.
                        if(errorCountThreeCanLogin){
                            login();
                        }else{
                            getSlidingVerificationCode();
                        }
                    }else{
                        //调用登录接口
                        login();
                    }
                }else{
                    // Without the agreement box checked no request is made and the agreement
                    // dialog appears instead.
                    showDialog();
                }
                break;
            case R.id.tv_phone_login://手机快捷登录
                Intent intent=new Intent(PwdLoginActivity.this,LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 调用登录接口
     */
    private void login() {
        dialog=new LoadingDialog(this);
        dialog.show();

        String account=edit_phone.getText().toString().trim();
        String password=pwd.getText().toString().trim();
        LoginReq request=new LoginReq();
        request.setCode(account);
        request.setPassword(password);
        HttpController.loginNew(new BaseObserver<LoginResp>() {
            @Override
            public void onNext(LoginResp loginResp) {
                // On success the token is saved under both the user-token and token keys when
                // present, the stored failure count is reset, and getResource continues the chain
                // with the dialog still showing.
                if (loginResp.isSuccess()) {
                    if (loginResp.getData() != null) {
                        access_token = loginResp.getData().getAccess_token();
                        if (!TextUtils.isEmpty(access_token)) {
                            MySpUtils.setUserToken(PwdLoginActivity.this, access_token);
                            MySpUtils.setToken(PwdLoginActivity.this, access_token);
                        }
                    }
                    //请求成功登录计数器置0
                    MySpUtils.setLoginErrorCount(mContext,0);
                    getResource();
                } else {
                    //请求失败，计数器+1
                    errorCount++;
                    MySpUtils.setLoginErrorCount(mContext,errorCount);
                    // Any failure at a count of 3 or more withdraws captcha clearance, so the next
                    // tap needs a fresh slider check.
                    if(errorCount>=3){
                        errorCountThreeCanLogin =false;
                    }
                    Toast.makeText(PwdLoginActivity.this, loginResp.getMsg(), Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            // A transport error counts as a failed attempt just like a rejected password, but
            // shows no message.
            @Override
            public void onError(Throwable e) {
                    //请求失败，计数器+1
                    errorCount++;
                MySpUtils.setLoginErrorCount(mContext,errorCount);

                    if(errorCount>=3){
                        errorCountThreeCanLogin =false;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
        },request);
    }

    /**
     * 请求滑动验证码
     */
    private void getSlidingVerificationCode() {
        HttpController.getSliderCheck(new Observer<SliderCoderResp>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SliderCoderResp sliderCoderResp) {
                // Only a successful reply shows the captcha; errors and failed replies show
                // nothing.
                if(sliderCoderResp.isSuccess()){
                    showSlidingVerificationCode(sliderCoderResp);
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
     * 展示滑块验证
     */
    private void showSlidingVerificationCode(SliderCoderResp coderResp) {
        // One dialog is reused across captcha rounds and is given the new challenge instead of
        // being rebuilt.
        if(swipeCaptchaViewDialog==null){
            swipeCaptchaViewDialog=new SwipeCaptchaViewDialog(this, coderResp);
        }else{
            swipeCaptchaViewDialog.setSliderCoderResp(coderResp);
        }
        swipeCaptchaViewDialog.show();
        // The listener is set again on each show; it saves the offset in the field before
        // getSlidingVerificationResult reads it.
        swipeCaptchaViewDialog.setLisenter(distance -> {
            this.distance=distance;
            //滑动距离接口请求
            getSlidingVerificationResult(coderResp);
        });
    }

    /**
     * 滑块验证结果接口
     */
    private void getSlidingVerificationResult(SliderCoderResp coderResp) {
        // The offset is always sent, the token only when the challenge carried one.
        Map<String,Object> map=new HashMap<>();
        map.put("puzzleXAxis",distance);
        if(!TextUtils.isEmpty(coderResp.getData().getPuzzleXAxisToken())){
            map.put("puzzleXAxisToken",coderResp.getData().getPuzzleXAxisToken());
        }
        HttpController.validate(new Observer<ValidateSliderResp>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ValidateSliderResp validateSliderResp) {
                // Login is retried only if the dialog is still showing when validation succeeds;
                // otherwise the flag keeps its value and nothing more happens.
                if(validateSliderResp.isSuccess()){
                    if(swipeCaptchaViewDialog!=null && swipeCaptchaViewDialog.isShowing()){
                        swipeCaptchaViewDialog.dismiss();
                        //输入密码错误3次，滑动验证可以通过
                        errorCountThreeCanLogin =true;
                        login();
                    }
                }else{
                    //重新获取滑块验证码
                    getSlidingVerificationCode();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },map);
    }


    /**
     * 获取H5配置接口
     * appId	String	是	应用标识
     * pid	String	是	产品标识符
     */
    private void getResource() {
        // appId and pid identify the product; the reply's url field carries JSON text that is
        // parsed into UrlBean below.
        Map<String,Object> map=new HashMap<>();
        map.put("appId", Constant.HAPPY_APPID);
        map.put("pid",Constant.HAPPY_CODE);
        HttpController.getResource(new Observer<getResourceResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(getResourceResp r) {
                if(r.isSuccess()){
                    String url=r.getData().getUrl();
                    if(!TextUtils.isEmpty(url)){
                        Gson gson=new Gson();
                        // The url value is itself JSON, so it is parsed a second time into
                        // UrlBean; the API address is stored in raw form before the crmappapi
                        // replacement below.
                        urlBean = gson.fromJson(url, UrlBean.class);
                        MySpUtils.setH5url(PwdLoginActivity.this,urlBean.getH5Url());

                        h5Url = urlBean.getH5ApiUrl();
                        MySpUtils.setH5Apiurl(PwdLoginActivity.this,h5Url);
                        if(h5Url!=null && !TextUtils.isEmpty(h5Url) && h5Url.contains("crmappapi")){
                            // Example: "a/crmappapi/b" becomes "a/hcrm/b"; only this changed form
                            // goes to setDoctorApply and checkDoctorApply.
                            h5Url=h5Url.replace("crmappapi","hcrm");
                        }
                        String chatUrl=urlBean.getChatUrl();
                        //官网首页H5地址
                        MySpUtils.setH5Homeurl(PwdLoginActivity.this,urlBean.getH5HomeUrl());

                        //确定链接协议类型
                        if(chatUrl.contains("http")){
                            // Because "https" contains "http", an https address also takes this
                            // branch: the scheme "https" becomes "wss" and "http" becomes "ws",
                            // and replace changes every occurrence in the string.
                            chatUrl=chatUrl.replace("http","ws");
                        }else if(chatUrl.contains("https")){
                            chatUrl=chatUrl.replace("https","wss");
                        }
                        MySpUtils.setChaturl(PwdLoginActivity.this,chatUrl);
                        // With an empty API address nothing further runs, so no home page opens:
                        // the loading dialog closes with a message below.
                        if(!TextUtils.isEmpty(h5Url)){
                            MySpUtils.setDoctorApply(PwdLoginActivity.this,h5Url);

                            //检测是否需要弹出入驻审核
                            checkDoctorApply(edit_phone.getText().toString(),h5Url+"/rest/openapi/doctorApply/checkDoctorApply");
                            // return keeps the dialog open, since checkDoctorApply or a later step
                            // closes it.
                            return;
                        }
                    }
                }
                // A failed reply, or one without the addresses, ends the login here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A successful reply that lacks the addresses shows a generic message; a failed
                // reply shows the server's own message.
                Toast.makeText(PwdLoginActivity.this, r.isSuccess() ? "接口异常" : r.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActivity.this,"接口异常",Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        },map);
    }


    /**
     * 平台更改登录
     */
    private void changeLogin() {
        ChangeLoginReq req=new ChangeLoginReq();
        req.setAppId(Constant.HAPPY_APPID);
        HttpController.changeLogin(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp loginResp) {
                // On failure the chain ends here; on success the new token replaces the stored one
                // and appLogin follows.
                if (!loginResp.isSuccess()) {
                    Toast.makeText(PwdLoginActivity.this, loginResp.getMsg(), Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                String access_token=loginResp.getData().getAccess_token();
                MySpUtils.setToken(PwdLoginActivity.this,access_token);
                appLogin();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActivity.this,"接口异常",Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        },req);

    }

    //应用内用户登录
    private void appLogin() {
        // Uses the raw API address from urlBean, not the hcrm form held in h5Url.
        String url=urlBean.getH5ApiUrl()+"/user/appLogin";
        Map<String,Object> map=new HashMap<>();
        map.put("productIdentification",Constant.HAPPY_CODE);
        HttpController.appLogin(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {
                // Name and id are stored only when the reply includes the user; the dialog closes
                // either way before the result is checked.
                if(applicationLoginResp.getMap()!=null && applicationLoginResp.getMap().getSysusers()!=null){
                    if(!TextUtils.isEmpty(applicationLoginResp.getMap().getSysusers().getName())){
                        MySpUtils.setCurrnentName(PwdLoginActivity.this,applicationLoginResp.getMap().getSysusers().getName());
                    }
                    MySpUtils.setCurrnentId(PwdLoginActivity.this,String.valueOf(applicationLoginResp.getMap().getSysusers().getId()));
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only the result "SUCCESS" goes on to userDetails; any other result ends the
                // chain with the server message.
                if(applicationLoginResp.getResult().equals("SUCCESS")){
                    userDetails();
                }else{
                    Toast.makeText(PwdLoginActivity.this,applicationLoginResp.getResultMsg(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActivity.this,"接口异常",Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        },url,map);
    }

    //用户详情
    private void userDetails() {
        Map<String,Object>map=new HashMap<>();
        // Sends the token that changeLogin saved.
        map.put("access_token",MySpUtils.getToken(this));
        HttpController.userDetails(new BaseObserver<ApplicationResp>() {
            @Override
            public void onNext(ApplicationResp t) {
                Log.e("PwdLoginActivity", GsonUtil.toJson(t));
                if(t.isSuccess()){
                    if(t.getData()!=null){
                        String code=t.getData().getCurrentUser().getCode();
                        MySpUtils.setCode(PwdLoginActivity.this,code);
                        // Both requests start together; H5HomeActivity opens when checkMultiLogin
                        // gets any reply, whether or not registerJG has finished.
                        checkMultiLogin(code);
                        registerJG(t.getData().getCurrentUser());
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
        },map);
    }

    private void checkMultiLogin(String code) {
        String registrationID = JPushInterface.getRegistrationID(this);
        Map<String,Object> map=new HashMap<>();
        map.put("userName",code);
        map.put("registrationId",registrationID);
        map.put("configCode","zalvaRelApp");
        HttpController.checkMultiLogin(new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp baseResp) {
                // Any reply, successful or not, opens the home page with the stored home address
                // and closes this screen; an error leaves the user here.
                Intent intent=new Intent(PwdLoginActivity.this, H5HomeActivity.class);
                intent.putExtra("h5url",urlBean.getH5HomeUrl());
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },map);
    }

    //注册极光推送
    private void registerJG(ApplicationResp.DataBean.CurrentUserBean currentUserBean) {
        // Stores the same code again that userDetails has already saved.
        String code=currentUserBean.getCode();
        MySpUtils.setCode(PwdLoginActivity.this,code);
        String registrationID = JPushInterface.getRegistrationID(this);

        JGuangReq req=new JGuangReq();
        req.setUserName(code);
        req.setConfigCode("zalvaRelApp");
        req.setRegistrationId(registrationID);
        HttpController.register(new BaseObserver<BaseResp>() {
            @Override
            public void onNext(BaseResp t) {
                t.getSuccess().equals("true");
            }
        },req);
    }

    /**
     * 入驻弹窗拦截
     */
    private void checkDoctorApply(String mobile,String url) {
        Map<String,Object> map=new HashMap<>();
        // The mobile value is the account field's raw text, not the trimmed account that login
        // sent.
        map.put("mobile",mobile);
        map.put("appid",Constant.HAPPY_APPID);
        map.put("orgCode", Constant.HAPPY_ORGCODE);
        map.put("code", Constant.HAPPY_CODE);
        HttpController.checkDoctorApply(new Observer<checkDoctorApplyResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(checkDoctorApplyResp checkDoctorApplyResp) {
                if(checkDoctorApplyResp.getResult().equals("SUCCESS")){
                    // An intercepted user opens H5HomeActivity with only the phone extra and no
                    // h5url, skipping changeLogin and every step after it.
                    if(checkDoctorApplyResp.getData().isIsIntercept()){
                        Intent intent=new Intent(PwdLoginActivity.this, H5HomeActivity.class);
                        intent.putExtra("phone",edit_phone.getText().toString());
                        startActivity(intent);
                        finish();
                    }else{
                        //更改登录
                        changeLogin();
                    }
                }else{
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(PwdLoginActivity.this,checkDoctorApplyResp.getResultMsg(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PwdLoginActivity.this,"接口异常",Toast.LENGTH_LONG).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        },url,map);
    }
}
