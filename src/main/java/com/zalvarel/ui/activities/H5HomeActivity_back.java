/*
 * Hosts a web page in a WebView and bridges it to native Android features. onCreate measures the
 * bottom bar height, builds the start URL from stored preferences and the "phone" extra, loads it,
 * then requests a config whose fields are copied into static values and preferences. Page
 * navigation is handed to H5HomeActivity.openUrl. A file request from the page stores its callback
 * and shows a picture dialog; the camera or gallery result returns through onActivityResult to
 * that callback. Page scripts call the object exposed as "Android" to save base64 images, close
 * this screen or open others, and clientLogin gets a token, uploads a file and hands the returned
 * path to a page script.
 */
package com.zalvarel.ui.activities;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.zalvarel.BaseUIActivity;
import com.zalvarel.H5HomeActivity;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.SendVoiceResp;
import com.zalvarel.net.entity.TXConfigResp;
import com.zalvarel.net.entity.VoiceH5Bean;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.dialog.SelectPictureDialog;
import com.zalvarel.util.AndroidBug5497Workaround;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.LoadFileUtil;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.RecordHelper;
import com.zalvarel.util.SystemUI;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class H5HomeActivity_back extends BaseUIActivity {

    WebView webview;
    String phone;
    String h5Url;
    /**
     * Static flag, true from onCreate until onDestroy, so other code can tell whether this screen
     * exists without holding a reference to it.
     */
    public static boolean isShow;
    private Uri mImageUri;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
     * and photo codes are the ones launched in this class.
     */
    private static final int REQ_PHOTO = 4;
    private static final int REQ_CAMERA = 2;
    private static final int REQ_VIDEO = 3;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending chooser callbacks: the Uri[] one comes from onShowFileChooser, the single-Uri one
     * from the openFileChooser overloads. Each is answered once with onReceiveValue and then set
     * to null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Three seconds in milliseconds (3 * 1000 = 3000).
     */
    private static final long HEART_BEAT_RATE = 3 * 1000;
    private Handler mHandler = new Handler();

    /**
     * statusBarHeight and phone are set before initWebView because the start URL embeds the first
     * and the second picks which URL is built.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUI.fixSystemUI(this);
        setContentView(R.layout.activity_h5_home);
        AndroidBug5497Workaround.assistActivity(this);
        webview=findViewById(R.id.webview);
        statusBarHeight =getVirtualBarHeight(this);
        recordHelper = new RecordHelper();
        isShow=true;
        phone=getIntent().getStringExtra("phone");
        h5Url=getIntent().getStringExtra("h5url");
        initWebView();
        getConfig();
    }

    /**
     * Constant.API_URL is read here, after initWebView has replaced it with the stored API URL, so
     * the config request goes to that stored host.
     */
    private void getConfig() {
        String url = Constant.API_URL + "/live/config/getAuth";
        HttpController.getAuth(new Observer<TXConfigResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TXConfigResp resp) {
                // Only a "SUCCESS" result with a body changes anything; errors and other results
                // are ignored and earlier values stay.
                if (resp.getResult().equals("SUCCESS") && resp.getObj()!=null){
                    if (!TextUtils.isEmpty(resp.getObj().getSdkAppId())){
                        // The app id comes as a string and is parsed to int; an empty value keeps
                        // the previous static value.
                        GenerateTestUserSig.SDKAPPID= Integer.valueOf( resp.getObj().getSdkAppId());
                    }
                    if (!TextUtils.isEmpty(resp.getObj().getSecretKey())){
                        GenerateTestUserSig.SECRETKEY=resp.getObj().getSecretKey();
                    }
                    if (resp.getObj()!=null){
                        // An empty or missing share URL stores "" instead of keeping an older
                        // stored URL.
                        if (TextUtils.isEmpty(resp.getObj().getShareUrl())){
                            MySpUtils.setShareUrl(H5HomeActivity_back.this,"");
                        }else{
                            MySpUtils.setShareUrl(H5HomeActivity_back.this,resp.getObj().getShareUrl());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    /**
     * 获取底部虚拟按键栏高度
     */
    int statusBarHeight;
    /**
     * Calls getRealMetrics by reflection to get the full display height, including system bars,
     * and subtracts the app-usable height from getHeight. Example: real 2340 px minus usable 2210
     * px gives 130. Any exception leaves the result at 0.
     */
    public int getVirtualBarHeight(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - display.getHeight();


        } catch (Exception e) {
            e.printStackTrace();


        }
        return vh;
    }

    private void initWebView() {
        webview.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.getSettings().setSupportZoom(true); //设置可以支持缩放
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setDomStorageEnabled(true); //DOM Storage
        webview.getSettings().setLoadsImagesAutomatically(true); //加载图片
        webview.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webview.getSettings().setLoadWithOverviewMode(true);

        // Page scripts reach the JavaScriptinterface methods through the global name "Android".
        webview.addJavascriptInterface(new JavaScriptinterface(this), "Android"); //与js交互
        String token=MySpUtils.getToken(this);

        String url="";
        // With no phone extra (null or ""), the home URL carries the token, the bar height and
        // isApplication=true, e.g. "...&statusBarHeight=130&isApplication=true", and the login
        // flag is set true. Otherwise a transfer page URL is built with a "bearer " user token and
        // the phone, and the flag is set false.
        if (TextUtils.isEmpty(phone)){
            url=MySpUtils.getH5HomeUrl(this) + "?access_token="+token+"&statusBarHeight="+statusBarHeight+"&isApplication="+true;
            MySpUtils.setLogin(this,true);
        }else{
            url=MySpUtils.getH5Url(this) + "/doctor-apply-transfer?access_token=bearer " + MySpUtils.getUserToken(H5HomeActivity_back.this)
                    + "&phone=" + phone + "&appId=YOUR_APP_ID"
                    + "&orgCode=001489&code=caauth&projectType=2" ;
            MySpUtils.setLogin(this,false);
        }
        // Must run before getConfig, which builds its request URL from this value.
        Constant.API_URL=MySpUtils.getH5Apiurl(this);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            //H5的网页在当前界面显示,其他网页跳转到浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows goes to openUrl, and returning true stops the
                // WebView from loading it itself.
                H5HomeActivity.openUrl(H5HomeActivity_back.this, view, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // This overload is only invoked on API 21 and later; it still returns true, so the
                // WebView never loads the link itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    H5HomeActivity.openUrl(H5HomeActivity_back.this, webView, request.getUrl().toString());
                }

                return true;
            }
        });
        //选择上传图片
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true makes this code responsible for answering filePathCallback, which
                // the dialog cancel or onActivityResultAboveL does.
                mUploadCallbackAboveL = filePathCallback;
                showDialog();
                return true;
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API;
            // older WebView versions find them by signature and pass a single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                showDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                showDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                showDialog();
            }
        });
    }

    /**
     * Camera and album start activities whose results come back through onActivityResult. Cancel
     * answers whichever callback is pending with null and clears it, so the page's file input is
     * released.
     */
    private void showDialog(){

        SelectPictureDialog pictureDialog = new SelectPictureDialog(this,
                new SelectPictureDialog.onItemClickLisenter() {


                    @Override
                    public void camera() {
                        takePhoto();
                    }

                    @Override
                    public void album() {
                        pickPhoto();
                    }

                    @Override
                    public void onCancle() {
                        if (null != mUploadCallbackAboveL) {
                            mUploadCallbackAboveL.onReceiveValue(null);
                            mUploadCallbackAboveL = null;
                        }
                        if (null != mUploadMessage) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    }
                });

        pictureDialog.show();
    }


    /**
     * 保存图片到相册中
     *
     * @param context
     * @param bitmap
     */
    public void savePictureToAlbum(Context context, Bitmap bitmap) {

        // A null bitmap, which comes from undecodable data, is reported as a failure. The success
        // toast is shown before the image is inserted into MediaStore, and the scanner broadcast
        // names a fixed path.
        if (bitmap != null) {
            Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file:///sdcard/namecard/")));
        } else {
            Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * base64 转为图片
     *
     * @param base64Data
     * @return
     */
    public Bitmap base64ToPicture(String base64Data) {
        // Invalid base64 makes Base64.decode throw IllegalArgumentException; bytes that are not an
        // image make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and closes the screen only when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {

            finish();
        }
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.webview);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate.
        isShow=false;

    }

    public class JavaScriptinterface {
        Context context;

        /** Instantiate the interface and set the context */
        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void downloadImage(String base64) {
            // Logs the whole base64 string before decoding and saving it.
            Log.e("zuobiao", base64);
            Bitmap bitmap = base64ToPicture(base64);
            savePictureToAlbum(context, bitmap);
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the whole screen, unlike the system back key, which first steps back in page
            // history.
            finish();

        }
        @JavascriptInterface
        public void backToLogin(){
            // Opens the login screen without finishing this one.
            startActivity(new Intent(H5HomeActivity_back.this, LoginActivity.class));
        }
        @JavascriptInterface
        public void openLive(){
            startActivity(new Intent(H5HomeActivity_back.this, MyLiveActivity.class));

        }
        @JavascriptInterface
        public void createLive(){
            startActivity(new Intent(H5HomeActivity_back.this, CreateOrEditLiveActivity.class));
        }
        /*
                认证信息
            */
        @JavascriptInterface
        public void AuthInfo(){
            // AuthInfo and the handlers below that only log take no native action when the page
            // calls them.
            Log.e("huanguang","AboutUs");
        }
        /*
                消息设置
            */
        @JavascriptInterface
        public void MessageSetting(){
            // Opens the message settings screen.
            Intent intent=new Intent();
            intent.setClass(H5HomeActivity_back.this,MessageManagerActivity.class);
            startActivity(intent);
        }
        /*
                医师CA认证
            */
        @JavascriptInterface
        public void MedicalCA(){
            Log.e("huanguang","AboutUs");
        }
        /*
                重置交易密码
            */
        @JavascriptInterface
        public void ResetPassword(){
            Log.e("huanguang","AboutUs");
        }
        /*
                切换医院
            */
        @JavascriptInterface
        public void SwitchHospital(){
            Log.e("huanguang","AboutUs");
        }
        /*
                修改密码
            */
        @JavascriptInterface
        public void ModifyPassword(){
            Log.e("huanguang","AboutUs");
        }
        /*
                关于我们
            */
        @JavascriptInterface
        public void AboutUs(){
            Log.e("huanguang","AboutUs");
        }
        /*
                个人信息
            */
        @JavascriptInterface
        public void PersonalInfo(){
            Log.e("huanguang","AboutUs");
        }
        /*
                多语言设置
            */
        @JavascriptInterface
        public void LanguageSetting(){
            Log.e("huanguang","AboutUs");
        }
        /*
                邀请加盟
            */
        @JavascriptInterface
        public void InviteJoin(){
            Log.e("huanguang","AboutUs");
        }
        /*
                关闭当前webview，返回上次选择应用网页
            */
        @JavascriptInterface
        public void backToSelectedApplication(){
            finish();
        }
        /*
                取消发送语音
            */
        @JavascriptInterface
        public void cancelSendVoice(){
            // Written from the JavaScript thread into the field declared near the end of the
            // class.
            isCancle=true;
        }
        /*
                结束发送语音
            */
        @JavascriptInterface
        public void endSendVoice(){
            Log.e("H5HomeActivity_back","endSendVoice");

        }
        /*
                获取自定义菜单信息
            */
        @JavascriptInterface
        public String getMenuInfo(){

            // The page receives an empty string as the menu info.
            return "";

        }

    }
    /**
     * Logs in with fixed client credentials, then uploads the file with the returned access token.
     * A null file means the token is fetched but nothing is uploaded. A failed login shows the
     * server message.
     */
    private void clientLogin(File file) {
        Map<String, Object> map = new HashMap<>();
        map.put("clientId", "1000");
        map.put("clientSecret", "YOUR_CLIENT_SECRET");
        HttpController.login(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp resp) {
                if (resp.isSuccess()) {
                    String access_token = resp.getData().getAccess_token();
                    if (file != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("channelId", "ALI_OSS");
                        map.put("objectName", "objectName");
                        String url = Constant.BASEURL + "storage-service/storage/uploadFile";
                        Log.e("H5HomeActivity_back", url);
                        // The OkHttp callbacks run on a background thread, so toasts and WebView
                        // calls are posted with runOnUiThread.
                        LoadFileUtil.upLoadVideo(url, map, file, access_token, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.e("H5HomeActivity_back", e.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(H5HomeActivity_back.this, "发送失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response resp) throws IOException {
                                // The response body can be read only once, so it is stored in
                                // result and used for both the log and parsing.
                                String result = resp.body().string();
                                Log.e("H5HomeActivity_back", result);

                                final SendVoiceResp sendVoiceResp = new Gson().fromJson(result, SendVoiceResp.class);
                                if (sendVoiceResp.isSuccess()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VoiceH5Bean voiceH5Bean=new VoiceH5Bean();
                                            voiceH5Bean.setPath(sendVoiceResp.getData().getPath());
                                            String json= GsonUtil.toJson(voiceH5Bean);
                                            Log.e("huanguang",json);
                                            // Calls the page function getVoiceMessage with the
                                            // JSON object literal as its argument, so the page
                                            // receives the uploaded file path.
                                            webview.loadUrl("javascript:getVoiceMessage("+json+")");

                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(H5HomeActivity_back.this, "发送失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        });

                    }
                } else {
                    Toast.makeText(H5HomeActivity_back.this, resp.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                Log.e("huanguang", e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }


    private void takePhoto() {
        // The photo goes under the app-specific external pictures folder in "images", named from
        // the calling thread's CPU time in milliseconds.
        String IMAGE_PATH = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "images" + File.separator;
        File image = new File(IMAGE_PATH, SystemClock.currentThreadTimeMillis() + ".jpg");
        if (!image.getParentFile().exists()) image.getParentFile().mkdirs();
        // mImageUri is kept in a field because a camera given EXTRA_OUTPUT may return no data, and
        // onActivityResultAboveL then falls back to this URI.
        mImageUri = Uri.fromFile(image);
        //自7.0开始，直接使用本地真实路径的Uri被认为是不安全的，会抛FileUriExposedException异常。
        //而FileProvider是一种特殊的内容提供者，使用了和内容提供者类似的机制来对数据进行保护，可以选择性的将封装过的Uri共享给外部，从而提高了应用的安全性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, a content URI from the FileProvider replaces the file URI, and
            // the grant flags below let the camera app write to it.
            mImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
            //getPackageName()+".fileprovider"作为唯一授权,需要在manifests中添加provider标签
        }

        Intent intentCamera = new Intent();
        //自7.0开始，在系统中开启另一个app的组件需要在intent中开启临时读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intentCamera, REQ_CAMERA);
    }

    //跳转相册
    private void pickPhoto() {
        Intent intentPhoto = new Intent();
        // Opens an image picker; the chosen image returns as the result intent's data URI.
        intentPhoto.setAction(Intent.ACTION_PICK);
        intentPhoto.setType("image/*");
        startActivityForResult(intentPhoto, REQ_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CAMERA || requestCode == REQ_VIDEO || requestCode == REQ_PHOTO) {
            // Ignores results when no chooser callback is pending, e.g. after the dialog was
            // cancelled.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // Only the single-Uri path uses this value; null data or a result other than RESULT_OK
            // gives null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data == null || requestCode == REQ_CAMERA && data.getData() == null) {
                results = new Uri[]{mImageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
        } else {
            results = new Uri[]{};
            mUploadCallbackAboveL.onReceiveValue(results);
        }
        // Cleared after answering, so a later chooser request starts fresh.
        mUploadCallbackAboveL = null;
    }

    /**
     * Set to true by cancelSendVoice from the page.
     */
    boolean isCancle=false;
    /**
     * Created in onCreate.
     */
    RecordHelper recordHelper;


}
