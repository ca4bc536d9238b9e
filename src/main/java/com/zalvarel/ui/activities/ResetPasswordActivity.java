/*
 * Lets the user set a new password once a phone number and verification code have been checked.
 * The phone and code arrive as Intent extras. The screen then runs a client login and stores the
 * returned access token through MySpUtils. Two password fields each get a clear icon and a
 * show/hide icon, kept in step with their text and focus. On submit, the input is validated and
 * sent as a ForgetPwdReq through HttpController.forgetPassword, and the screen closes when the
 * server reports success.
 */
package com.zalvarel.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarel.R;
import com.zalvarel.net.BaseResp;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ForgetPwdReq;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.AlterPwdDialog;
import com.zalvarel.util.MySpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * des: 忘记密码 重置密码 登录相关
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    EditText edit_new_pwd, edit_confirm_pwd;
    ImageView iv_delecte_confirm, iv_delecte_new;
    ImageView img_show_new_password, img_show_confirm_password;
    /**
     * Tracks whether each field currently shows plain text. Both start false, so the first tap on
     * an eye icon switches that field to HideReturnsTransformationMethod.
     */
    boolean showConfirmPassword, showNewPassword;
    TextView tv_modify;
    /**
     * Filled from the launching Intent and copied unchanged into the reset request. getStringExtra
     * yields null when the extra is absent.
     */
    String phone, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password_layout);
        initView();
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        img_show_new_password.setOnClickListener(this);
        img_show_confirm_password.setOnClickListener(this);
        addInputLisenter();
        // A tap on the page body hides both clear icons, whichever field has focus.
        findViewById(R.id.ll_body).setOnClickListener(v -> {
            iv_delecte_new.setVisibility(View.GONE);
            iv_delecte_confirm.setVisibility(View.GONE);
        });
        // The login request runs asynchronously on every creation of the activity, so its token
        // may be stored after the user starts typing.
        clientLogin();
    }

    /**
     * Posts the client id and secret to HttpController.login. Only a response whose isSuccess is
     * true has its access_token saved with MySpUtils.setToken. A failed response or an error
     * leaves the stored token untouched.
     */
    public void clientLogin() {
        Map<String, Object> params = new HashMap<>();
        params.put("clientId", "YOUR_CLIENT_ID");
        params.put("clientSecret", "YOUR_CLIENT_SECRET");
        HttpController.login(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(LoginResp loginResp) {
                if (loginResp.isSuccess()) {
                    String token = loginResp.getData().getAccess_token();
                    MySpUtils.setToken(ResetPasswordActivity.this,token);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, params);
    }


    /**
     * Registers a text watcher and a focus listener on each password field. Together they decide
     * when that field's eye icon and clear icon are visible.
     */
    private void addInputLisenter() {

        edit_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Editing the new-password field hides the confirm field's clear icon, so only the
                // field being edited shows one.
                iv_delecte_confirm.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The icons follow the text length. Typing the first character shows both the eye
                // and the clear icon, and deleting the last one (length 0) hides both again.
                if (charSequence.length() > 0) {
                    img_show_new_password.setVisibility(View.VISIBLE);
                    iv_delecte_new.setVisibility(View.VISIBLE);
                } else {
                    img_show_new_password.setVisibility(View.GONE);
                    iv_delecte_new.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                iv_delecte_new.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    img_show_confirm_password.setVisibility(View.VISIBLE);
                    iv_delecte_confirm.setVisibility(View.VISIBLE);
                } else {
                    img_show_confirm_password.setVisibility(View.GONE);
                    iv_delecte_confirm.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // On gaining focus the clear icon appears only if the field already holds text. On losing
        // focus it is hidden 500 ms later through a Handler on the main thread rather than at
        // once.
        edit_new_pwd.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (edit_new_pwd.getText().toString().length() > 0) {
                    iv_delecte_new.setVisibility(View.VISIBLE);
                }
            } else {
                new Handler().postDelayed(() -> {
                    iv_delecte_new.setVisibility(View.GONE);
                }, 500);
            }
        });

        edit_confirm_pwd.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (edit_confirm_pwd.getText().toString().length() > 0) {
                    iv_delecte_confirm.setVisibility(View.VISIBLE);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_delecte_confirm.setVisibility(View.GONE);
                    }
                }, 500);

            }
        });
    }

    /**
     * Binds the views and routes the clear icons, the submit button and the back button to
     * onClick. The two eye icons are registered separately in onCreate.
     */
    private void initView() {
        edit_new_pwd = findViewById(R.id.edit_new_pwd);
        iv_delecte_confirm = findViewById(R.id.iv_delecte_confirm);
        iv_delecte_confirm.setOnClickListener(this);
        iv_delecte_new = findViewById(R.id.iv_delecte_new);
        iv_delecte_new.setOnClickListener(this);
        edit_confirm_pwd = findViewById(R.id.edit_confirm_pwd);
        tv_modify = findViewById(R.id.tv_modify);
        img_show_new_password = findViewById(R.id.img_show_new_password);
        tv_modify.setOnClickListener(this);
        img_show_confirm_password = findViewById(R.id.img_show_confirm_password);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify:
                // Both values are trimmed before every check, so "  abc123 " is validated and
                // later sent as "abc123".
                String newPwd = edit_new_pwd.getText().toString().trim();
                String confirmPwd = edit_confirm_pwd.getText().toString().trim();
                // The checks run in a fixed order, and the first failure stops submission: empty
                // new password, empty confirmation, mismatch, then length. For example, "12345"
                // typed twice passes the equality check but fails 5 < 6, so AlterPwdDialog is
                // shown instead of sending.
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.txt_new_pwd_notbe_null, Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.txt_the_comfire_not_be_null, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.txt_pwd_no_same_comfirm, Toast.LENGTH_LONG).show();
                    return;
                }
                if (newPwd.length() < 6 || confirmPwd.length() < 6) {
                    new AlterPwdDialog(this, null).show();
                    return;
                }

                reSetPwd();

                break;
            case R.id.img_show_new_password:
                // Toggles masking. When the field is currently shown it is masked again, otherwise
                // it is unmasked. setSelection then puts the cursor back at the end of the text
                // after the switch.
                if (showNewPassword) {
                    edit_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_new_pwd.setSelection(edit_new_pwd.getText().toString().length());
                } else {
                    edit_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_new_pwd.setSelection(edit_new_pwd.getText().toString().length());
                }
                showNewPassword = !showNewPassword;

                break;
            case R.id.img_show_confirm_password:


                if (showConfirmPassword) {
                    edit_confirm_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_confirm_pwd.setSelection(edit_confirm_pwd.getText().toString().length());
                } else {
                    edit_confirm_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_confirm_pwd.setSelection(edit_confirm_pwd.getText().toString().length());
                }
                showConfirmPassword = !showConfirmPassword;
                break;

            case R.id.iv_delecte_new:
                // Emptying the text fires onTextChanged with length 0, which also hides this
                // field's eye and clear icons. The hint is then set again.
                edit_new_pwd.setText("");
                edit_new_pwd.setHint(R.string.code_200_5_24_6);
                break;

            case R.id.iv_delecte_confirm:
                edit_confirm_pwd.setText("");
                edit_confirm_pwd.setHint(R.string.code_200_5_24_6);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    /**
     * Builds the reset request from the Intent's phone and code, the two trimmed passwords and the
     * client credentials. On success it shows a confirmation and finishes the activity. Otherwise
     * it shows the server's message, or a generic toast on a transport error.
     */
    private void reSetPwd() {
        ForgetPwdReq forgetPwdReq = new ForgetPwdReq();
        forgetPwdReq.setCheckCode(code);
        forgetPwdReq.setPhoneOrEmail(phone);
        forgetPwdReq.setPassword(edit_new_pwd.getText().toString().trim());
        forgetPwdReq.setRepassword(edit_confirm_pwd.getText().toString().trim());
        forgetPwdReq.setClientid("YOUR_CLIENT_ID");
        forgetPwdReq.setSecret("YOUR_CLIENT_SECRET");
        HttpController.forgetPassword(new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp baseResp) {
                // The success flag is a string here, and only the exact text "true" counts as
                // success.
                if (baseResp.getSuccess().equals("true")) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.txt_alter_sucess, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ResetPasswordActivity.this, baseResp.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ResetPasswordActivity.this, "接口异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        }, forgetPwdReq);
    }

}
