/*
 * Shows an agreement notice that cannot be cancelled, with two tappable ranges in its text that
 * open the service agreement and privacy policy screens. The user must choose agree or refuse, and
 * each closes the dialog and reports through the listener given at construction. setContent swaps
 * in a different message after creation.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvarel.R;
import com.zalvarel.ui.activities.PrivacyActivity;
import com.zalvarel.ui.activities.UserServiceAgreementActivity;

/**
 * 用户隐私政策dialog
 */
public class UserServiceUserPrivacyDialog extends Dialog {

    Lisenter lisenter;
    TextView tv_content;

    public UserServiceUserPrivacyDialog(@NonNull Context context, Lisenter lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_service_privacy);
        tv_content = findViewById(R.id.tv_content);
        // Outside touches and the back key are both blocked, so only the two buttons can close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        String str = "请您务必审慎阅读、充分理解 《服务协议》 和 《隐私政策》 各条款为了向您提供服务我们需要收集您的设备信息，操作日志等个人信息。您可以在 设置 中查看，变更，删除个人信息管理,您的授权请您阅读《服务协议》《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务";
        SpannableString spannableString = new SpannableString(str);
        // The whole text is made black first; the blue spans added afterwards over the offset
        // ranges recolour those characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These are character offsets into str, end exclusive, so editing the text means
        // recounting them or the wrong characters become links.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 96, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserServiceAgreementActivity.startActivity(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setUnderlineText(false);

            }
        }, 96, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 102, 108, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Unlike the first range, which goes through a static helper on its activity, this
                // one builds its own explicit Intent from the dialog's context.
                getContext().startActivity(new Intent(getContext(), PrivacyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setUnderlineText(false);

            }
        }, 102, 108, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannableString);
        // Without LinkMovementMethod the TextView does not send taps to ClickableSpans; a
        // transparent highlight hides the press background on the link.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On agree the listener runs before dismiss, but on refuse the dialog closes first
                // and then the listener runs.
                if (lisenter!=null){
                    lisenter.agree();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_refused).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (lisenter!=null){
                    lisenter.refused();
                }
            }
        });
    }

    /**
     * Replaces the whole text with a plain string, so the coloured, clickable ranges are gone;
     * tv_content is assigned in onCreate, so this must follow the first show. The argument is
     * placed inside the 【】 brackets.
     */
    public void setContent(String str){
        String s = "如果你担心App密钥的安全性，可以对App密钥进行重置操作，重置后需要去【"+str+"】中重新绑定新的App密钥，否则会影响登录，确定要重置吗?";
        tv_content.setText(s);
    }

    public interface Lisenter{
        void agree();
        void refused();
    }

}
