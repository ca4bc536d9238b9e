/*
 * Verifies a phone number before a password reset. Requesting an SMS code first requires solving a
 * slider captcha. getSlidingVerificationCode fetches the puzzle and shows SwipeCaptchaViewDialog,
 * and the slid distance is checked by getSlidingVerificationResult. On a pass, sendSms requests
 * the code, reusing the stored captcha response and distance, and starts a 60-second countdown
 * driven by the Handler. On submit, validateCode checks the entered code and, if accepted, opens
 * ResetPasswordActivity with the phone and code.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarel.R;
import com.zalvarel.net.BaseObserver;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.CodeReq;
import com.zalvarel.net.entity.CodeResp;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.net.entity.ValidateSliderResp;
import com.zalvarel.net.entity.validateCodeResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.ui.dialog.SwipeCaptchaViewDialog;
import com.zalvarel.util.TextUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * des: 输入手机号验证码
 */

public class SecurityVerificationActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_ensure, tv_getcode;
    EditText edit_phone, edit_code;
    String phone, code;
    /**
     * Seconds left in the resend countdown. It is reset to 60 before each countdown starts, and
     * the Handler decrements it once per tick.
     */
    int conut = 60;
    /**
     * Gates the captcha request. The countdown sets it false and sets it back to true when the
     * count reaches zero.
     */
    boolean isCanGetCode = true;
    /**
     * The latest captcha response and slider distance. sendSms reads both, so they must be set by
     * the captcha flow before it runs.
     */
    SliderCoderResp sliderCoderResp;
    int distance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_verification);
        initView();
    }

    private void initView() {
        tv_ensure = findViewById(R.id.tv_ensure);
        tv_getcode = findViewById(R.id.tv_getcode);
        edit_phone = findViewById(R.id.edit_phone);
        edit_code = findViewById(R.id.edit_code);

        tv_ensure.setOnClickListener(this);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears focus from both inputs once the visible window frame reaches the bottom of the
        // decor view again. The non-zero checks skip layout passes that carry no real previous
        // bounds.
        getWindow().getDecorView().addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //r.bottom是可见区域底部的坐标
            if (bottom != 0 && oldBottom != 0 && bottom - r.bottom <= 0) {
                //隐藏
                edit_phone.clearFocus();
                edit_code.clearFocus();
            }
        });

    }


    /**
     * One countdown tick. For example, with conut = 60 the first message arrives after 1 s and
     * shows 59. Each later tick shows one less, until the value reaches 0, when the original label
     * returns and isCanGetCode becomes true.
     */
    Handler handler = new Handler(msg -> {
        conut--;
        if (conut > 0) {
            if (tv_getcode != null) {
                tv_getcode.setText(conut + "s" + "后重新获取");
                tv_getcode.setTextColor(Color.parseColor("#6A6A6A"));
                isCanGetCode = false;
            }
        } else {
            if (tv_getcode != null) {
                tv_getcode.setText(R.string.txt_get_verification);
                tv_getcode.setTextColor(Color.parseColor("#2474FF"));
            }
            isCanGetCode = true;
        }

        // 倒计时结束后不再继续
        if (conut > 0) {
            // Reposting only while the count is positive makes the chain stop by itself at zero.
            this.handler.sendEmptyMessageDelayed(0, 1000);
        }
        return false;
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ensure:
                // The phone is checked for emptiness and then format through TextUtil.isMobile,
                // each with a toast.
                phone = edit_phone.getText().toString();
                code = edit_code.getText().toString();
                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    Toast.makeText(this, R.string.txt_input_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!TextUtil.isMobile(phone)) {

                    Toast.makeText(this, R.string.txt_phone_format_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The phone is already known to be non-empty here, so only an empty code reaches
                // this return, and it shows no message.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    return;
                }

                // The loading dialog is dismissed in validateCode's onNext once a response
                // arrives.
                dialog = new LoadingDialog(this);
                dialog.show();
                validateCode(code, phone);
                break;

            case R.id.tv_getcode:
                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    Toast.makeText(this, R.string.txt_input_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!TextUtil.isMobile(edit_phone.getText().toString())) {

                    Toast.makeText(this, R.string.txt_phone_format_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // While the countdown runs, taps pass the phone checks but start no new captcha.
                if (isCanGetCode) {
                    getSlidingVerificationCode();

                }
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }


    LoadingDialog dialog;

    /**
     * Sends the code and phone for checking. On success it passes them on as the "phone" and
     * "code" extras, which ResetPasswordActivity reads, and finishes so Back does not return here.
     */
    private void validateCode(String code, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("phoneOrEmail", phone);
        map.put(" isDelete", true);
        HttpController.validateCode(new BaseObserver<validateCodeResp>() {
            @Override
            public void onNext(validateCodeResp o) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (o.isSuccess()) {
                    Intent i = new Intent(SecurityVerificationActivity.this, ResetPasswordActivity.class);
                    i.putExtra("phone", phone);
                    i.putExtra("code", code);
                    startActivity(i);
                    finish();

                } else {
                    Toast.makeText(SecurityVerificationActivity.this, o.getMsg(), Toast.LENGTH_LONG).show();
                }

            }
        }, map);

    }


    SwipeCaptchaViewDialog swipeCaptchaViewDialog;

    /**
     * Fetches a new slider puzzle each time. One dialog instance is reused after the first
     * response, with its data replaced. The listener is set again on each fetch so it always sees
     * the newest response.
     */
    private void getSlidingVerificationCode() {
        HttpController.getSliderCheck(new Observer<SliderCoderResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SliderCoderResp sliderCoderResp) {
                SecurityVerificationActivity.this.sliderCoderResp = sliderCoderResp;
                if (swipeCaptchaViewDialog == null) {
                    if (sliderCoderResp != null)
                        swipeCaptchaViewDialog = new SwipeCaptchaViewDialog(SecurityVerificationActivity.this, sliderCoderResp);

                } else {
                    swipeCaptchaViewDialog.setSliderCoderResp(sliderCoderResp);
                }
                swipeCaptchaViewDialog.show();
                // The slid distance is kept in a field for sendSms. The token is added only when
                // the response carries one.
                swipeCaptchaViewDialog.setLisenter(distance -> {
                    SecurityVerificationActivity.this.distance=distance;
                    Map<String, Object> map = new HashMap<>();
                    map.put("puzzleXAxis", distance);
                    if (sliderCoderResp.getData().getPuzzleXAxisToken() != null) {
                        map.put("puzzleXAxisToken", sliderCoderResp.getData().getPuzzleXAxisToken());
                    }
                    getSlidingVerificationResult(map);


                });

            }

            @Override
            public void onError(Throwable e) {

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
                // sendSms runs only after a successful validation while the dialog is still
                // showing. A failed attempt leaves the dialog open for another try, and errors are
                // ignored.
                if (validateSliderResp.isSuccess()) {
                    if (swipeCaptchaViewDialog != null && swipeCaptchaViewDialog.isShowing()) {
                        swipeCaptchaViewDialog.dismiss();
                        sendSms();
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
     * Requests the SMS using the phone field, the distance as text and the token from the same
     * captcha response. On success it restarts the countdown at 60 with its first tick after one
     * second. On failure it shows the server message.
     */
    private void sendSms() {
        CodeReq codeReq = new CodeReq();
        codeReq.setPhone(edit_phone.getText().toString());
        codeReq.setPuzzleXAxis(distance + "");
        codeReq.setPuzzleXAxisToken(sliderCoderResp.getData().getPuzzleXAxisToken());
        HttpController.getCode(new Observer<CodeResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CodeResp codeResp) {
                if (codeResp.isSuccess()) {

                    conut = 60;
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Toast.makeText(SecurityVerificationActivity.this, codeResp.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, codeReq);
    }

}
