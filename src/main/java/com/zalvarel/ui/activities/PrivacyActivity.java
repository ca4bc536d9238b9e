/*
 * Shows a web page in a WebView with JavaScript enabled and a bridge object registered under the
 * name "Android", and finishes when the back icon is tapped. onCreate inflates the layout first,
 * then initView must run before initWebView, because initWebView uses the webView field that
 * initView assigns. Two helper methods turn a Base64 string into a Bitmap and store a Bitmap in
 * the device image store; used together, a failed decode gives null and ends in the failure toast.
 */
package com.zalvarel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalvarel.R;
import com.zalvarel.ui.base.BaseActivity;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Fixed address that initWebView loads once; nothing else in this class changes it.
     */
    String url="https://agreement.example/crm/h5/#/business-agreement?title=开欣医生隐私保护政策&type=zalvaRelPrivacy";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        initView();
        initWebView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        webView=findViewById(R.id.webview);
    }


    /**
     * All settings are applied before loadUrl so they already hold for the first page load.
     */
    private void initWebView() {
        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);//H5缓存
        webSettings.setLoadsImagesAutomatically(true);
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置字体
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // Added before loadUrl because an added interface only shows up in pages loaded after the
        // call; page scripts reach it as window.Android.
        webView.addJavascriptInterface(new JavaScriptinterface(PrivacyActivity.this), "Android");
        webView.loadUrl(url);
    }

    /**
     * Only the back icon registers this listener, so any click here finishes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    //定义一个与JavaScript交互的内部类
    public   class  JavaScriptinterface {

        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * 供页面调用，仅输出日志
         */
        @JavascriptInterface
        public   void  getRecordId() {
            Log.e("zuobiao", "getRecordId");
        }

    }

    /**
     * to save canvas to camera roll
     *
     * @param context
     * @param b
     */
    public void savePictureToAlbum(Context context, Bitmap b) {
        // A null Bitmap stops here with the failure toast, such as the null base64ToPicture
        // returns for bytes that are not an image.
        if (b == null) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
            return;
        } else {
            Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
            MediaStore.Images.Media
                    .insertImage(context.getContentResolver(), b, null, null);
            // Sends a media scan request for one fixed file URI after the insert.
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file:///sdcard/namecard/")));

        }
    }

    // base64图片转Bitmap
    public Bitmap base64ToPicture(String base64Pic) {
        // Base64.decode throws IllegalArgumentException on malformed input, while valid Base64
        // that is not an image makes decodeByteArray return null.
        byte[] decode = Base64.decode(base64Pic, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }



}
