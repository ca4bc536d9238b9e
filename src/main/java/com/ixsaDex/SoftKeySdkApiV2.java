/*
 * Wraps the certificate functions of NativeMethods (login, counting and listing certificates,
 * lookup by ID number, sync, apply, signing, fetching and parsing certificates, PIN change and
 * logout) behind asynchronous calls. Each public method checks its arguments on the caller's
 * thread and reports any failure at once through the GetSdkResult callback. Otherwise it stores
 * the callback, builds a JSON request from the project id and key plus the parameter objects, and
 * starts a worker thread. That thread calls the native method and posts an SdkResult to a
 * MainHandler, which calls the callback on the Looper of the thread that built this object. Apply,
 * sign and PIN change first show a PIN dialog, and only its confirm button lets the request go on.
 * Sync stores an application and container name pair in SharedPreferences; sign, getCert and PIN
 * change stop with 1238 or 1237 unless their names match that stored pair.
 */
package com.ixsaDex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.sdklibrary.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.ixsadex.cskeyboardPro.KeyboardEditText;

/**
 * Also serves as the click listener for the cancel buttons of both PIN dialogs.
 */
public class SoftKeySdkApiV2 implements View.OnClickListener{

    /**
     * Context used for SharedPreferences and the PIN dialogs. saveSyncData and the sign, apply,
     * getCert and PIN-change methods set it before they use it, so deleteSyncData and getSyncData
     * need one of those to have run first.
     */
    private Context mContext = null;
    /**
     * One native instance shared by every worker thread this object starts.
     */
    private NativeMethods api = new NativeMethods();
    /**
     * Base request holding ProjectId and ProjectKey from the constructor. Each request starts from
     * it, either passed to appendToJsonObj or copied through its string form when a PIN is added.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Return code of the latest native call. It is written by every worker thread and by the parse
     * helpers before they read it back.
     */
    private int code = 0;
    /**
     * The callback of the request being started. Each request's worker thread takes it into its
     * own MainHandler when it is made, so a later request does not take over an earlier result.
     */
    private GetSdkResult getSdkResult = null;
    /**
     * Value of Message.what for a finished request. MainHandler ignores any other value.
     */
    private static final int UPDATE = 1; //执行结果
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so that thread
     * needs a Looper. Results are delivered on it, through the MainHandler of each request.
     */
    private MainHandler handler = new MainHandler(this);
    /**
     * The PIN dialog currently shown. Each of the two dialog builders replaces it, and onClick and
     * the confirm buttons dismiss whichever one it holds.
     */
    private AlertDialog dialog;

    /**
     * Puts both strings into the base request. A JSONException is only printed and leaves the
     * object as far as it got.
     */
    public SoftKeySdkApiV2(String ProjectId, String ProjectKey) {
        try{
            jsonObject.put("ProjectId",ProjectId);
            jsonObject.put("ProjectKey",ProjectKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the application and container names last synced, as JSON with keys appName and
     * contName, under one key of the private preference file sdkSyncCommonData. It also sets
     * mContext, which the later name checks need. apply() writes to disk in the background, but
     * the in-memory preferences hold the value at once, so a check made right after sync still
     * finds it.
     */
    private void saveSyncData(SdkSyncCertParams sdkSyncCertParams){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName",sdkSyncCertParams.getAppName());
            jsonObject.put("contName",sdkSyncCertParams.getContName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mContext = sdkSyncCertParams.getContext();
        SharedPreferences.Editor editor = mContext.getSharedPreferences("sdkSyncCommonData",Context.MODE_PRIVATE).edit();
        editor.putString("sdkSyncCommonData",jsonObject.toString());
        editor.apply();
    }

    /**
     * Clears every key of the sdkSyncCommonData file, not just the stored pair. mContext must
     * already be set.
     */
    private void deleteSyncData(){
        SharedPreferences.Editor editor = mContext.getSharedPreferences("sdkSyncCommonData",Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }

    /**
     * Returns the stored JSON, or an empty string when nothing was saved.
     * checkAppNameWithInterface treats the empty string as "not initialised".
     */
    private String getSyncData(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sdkSyncCommonData",Context.MODE_PRIVATE);
        return sharedPreferences.getString("sdkSyncCommonData","");
    }

    /**
     * Compares the given names with the pair stored by saveSyncData. When nothing is stored the
     * result gets 1238, and when either name differs it gets 1237. On a match the result is
     * returned as constructed, and callers go on only when its code is 0. A stored value that is
     * not valid JSON or lacks a key is only printed, and the result is returned unchanged.
     */
    private SdkResult checkAppNameWithInterface(String appName, String contName){
        SdkResult sdkResult = new SdkResult();
        String dataString = getSyncData();
        if (dataString == null || dataString.length() <= 0){
            sdkResult.setCode(1238);
            sdkResult.setErrorMsg("证书尚未初始化或初始化失败，请确认后再操作");
            return sdkResult;
        }

        try {
            JSONObject jsonObject = new JSONObject(dataString);
            String appNameFromLocal = jsonObject.getString("appName");
            String contNameFromLocal = jsonObject.getString("contName");

            // Exact, case-sensitive comparison. Unlike checkCertWithPeriod, a substring does not
            // count as a match.
            if (!appName.equals(appNameFromLocal) || !contName.equals(contNameFromLocal)){
                sdkResult.setCode(1237);
                sdkResult.setErrorMsg("当前操作与当前初始化的证书索引不匹配，请确认参数");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sdkResult;
    }

    /**
     * 功能：用户登录
     * @param sdkCommonParams : 共有参数
     * @param userName: : 用户账号
     * @param password：用户密码
     * @param getSdkResult：SDK结果回调
     */
    public void loginSDK(final SdkCommonParams sdkCommonParams, String userName, String password, final GetSdkResult getSdkResult){
        // Argument errors are reported synchronously: the callback runs on the caller's thread
        // before this method returns, and no worker thread is started.
        SdkResult sdkResult = new SdkResult();
        if (userName == null || userName.length() <= 0){
            sdkResult.setCode(1201);
            sdkResult.setErrorMsg("项目账号接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (password == null || password.length() <= 0){
            sdkResult.setCode(1202);
            sdkResult.setErrorMsg("项目密码接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        // checkCommonParamsNull looks only at the server address, so 1203 is the only error code
        // it can return.
        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        // Login request: the base project fields, then the common parameters, then UserName and
        // PassWord.
        JSONObject jsonObjLogin = sdkCommonParams.appendToJsonObj(this.jsonObject);
        try {
            jsonObjLogin.put("UserName",userName);
            jsonObjLogin.put("PassWord",password);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Must be set before loginThread runs. The worker's MainHandler is built when the Runnable
        // is created, on this thread, and copies this field at that moment. Swapping these two
        // lines would send this login's result to the previous request's callback.
        this.getSdkResult = getSdkResult;
        loginThread(jsonObjLogin);
    }

    /**
     * Runs the blocking native login off the caller's thread. The return code is turned into an
     * SdkResult by parseCodeMsg and posted as an UPDATE message. An exception inside run() is only
     * printed and no message is sent, so the callback is not called for that request.
     */
    private void loginThread(final JSONObject jsonObjLogin) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    // getBytes() uses the platform default charset, which is UTF-8 on Android. The
                    // byte count, not the character count, is passed as the length.
                    byte[] reqJsonData = jsonObjLogin.toString().getBytes();
                    code = api.GL_Loginsdk(reqJsonData, reqJsonData.length);
                    sdkResult = parseCodeMsg(code);
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    // Queues the result. handleMessage then runs on the handler's Looper, not on
                    // this worker thread.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：获取证书列表
     * @param sdkCommonParams : 共有参数
     * @param pageNo: : 页号
     * @param pageSize：每页最大行数
     * @param getSdkResult：SDK结果回调
     */
    public void getCertList(final SdkCommonParams sdkCommonParams, int pageNo, int pageSize, final GetSdkResult getSdkResult){
        // PageNo and PageSize are sent as strings: 2 and 30 become "2" and "30".
        final JSONObject jsonObjGetCertList = sdkCommonParams.appendToJsonObj(this.jsonObject);
        try {
            jsonObjGetCertList.put("PageNo",String.valueOf(pageNo));
            jsonObjGetCertList.put("PageSize",String.valueOf(pageSize));
        }catch (JSONException e){
            e.printStackTrace();
        }

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        this.getSdkResult = getSdkResult;
        // pageSize is passed on because it also sets the size of the reply buffer.
        getCertListThread(jsonObjGetCertList,pageSize);
    }

    private void getCertListThread(final JSONObject jsonObjGetCertList, final int pageSize) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjGetCertList.toString().getBytes();
                    // The reply buffer allows 1024 bytes per row: pageSize 30 gives 30720 bytes,
                    // and pageSize 0 gives an empty buffer. The native call fills responseLen[0],
                    // which is then used as the decode length.
                    byte[] response = new byte[1024*pageSize];
                    int[] responseLen = new int[1];
                    code = api.GL_GetCertListsdk(reqJsonData,reqJsonData.length,response,responseLen);
                    if (code == 0){
                        // On success the raw JSON text goes into result. On failure parseCodeMsg
                        // supplies the code and the library's message.
                        sdkResult.setResult(new String(response,0,responseLen[0]));
                    }else {
                        sdkResult = parseCodeMsg(code);
                    }

                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：获取证书总张数
     * @param sdkCommonParams : 共有参数
     * @param getSdkResult：SDK结果回调
     */
    public void getCertCount(final SdkCommonParams sdkCommonParams, final GetSdkResult getSdkResult){
        // The count request carries only the base fields and the common parameters.
        final JSONObject jsonObjGetCertCount = sdkCommonParams.appendToJsonObj(this.jsonObject);

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        this.getSdkResult = getSdkResult;
        getCertCountThread(jsonObjGetCertCount);
    }

    private void getCertCountThread(final JSONObject jsonObjGetCertCount) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjGetCertCount.toString().getBytes();
                    // The count reply must fit in 32 bytes. It is JSON text, and
                    // getCertPaperMsgThread and checkCertWithPeriod read totalNum from it.
                    byte[] getCertRespMsg = new byte[32];
                    int[] getCertRespLen = new int[1];

                    code = api.GL_GetCertCount(reqJsonData,reqJsonData.length,getCertRespMsg,getCertRespLen);
                    if (code == 0){
                        sdkResult.setResult(new String(getCertRespMsg,0,getCertRespLen[0]));
                    }else {
                        sdkResult = parseCodeMsg(code);
                    }
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：根据身份证号查询证书信息
     * @param sdkCommonParams : 共有参数
     * @param personalCard : 身份证号
     * @param getSdkResult：SDK结果回调
     */
    public void getCertPaperMsg(final SdkCommonParams sdkCommonParams, final String personalCard, final GetSdkResult getSdkResult){
        // Starts from the same request as getCertCount. The ID number is not added to it; it is
        // only matched locally against the listed certificates.
        final JSONObject jsonObjGetCertCount = sdkCommonParams.appendToJsonObj(this.jsonObject);

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        // This check runs after the address check, so a missing address is reported as 1203 even
        // when the ID number is also empty. The same result object is reused here and gets 1230.
        if (personalCard == null || personalCard.length() <= 0){
            result.setCode(1230);
            result.setErrorMsg("身份证号接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        this.getSdkResult = getSdkResult;
        getCertPaperMsgThread(jsonObjGetCertCount, personalCard);
    }

    /**
     * Finds a certificate by ID number in three steps: count the certificates, page through the
     * list 30 at a time, and scan each page's summaryList for an entry whose cert_ou contains the
     * number. A match returns JSON with appName, contName, isUnicalPin and containerId, taken from
     * that entry's application_id, container_id, is_independent_pin and container_uniq_id.
     */
    private void getCertPaperMsgThread(final JSONObject jsonObjGetCertCount, final String personalCard) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjGetCertCount.toString().getBytes();
                    byte[] getCertRespMsg = new byte[32];
                    int[] getCertRespLen = new int[1];

                    code = api.GL_GetCertCount(reqJsonData,reqJsonData.length,getCertRespMsg,getCertRespLen);
                    if (code == 0){
                        String certCount = new String(getCertRespMsg,0,getCertRespLen[0]);
                        // A count reply that is not JSON, or that lacks totalNum, throws. The
                        // exception is printed and nothing is posted.
                        JSONObject jsonObject = new JSONObject(certCount);
                        int totalNum = jsonObject.getInt("totalNum");
                        if (totalNum > 0){
                            int PageSize = 30;
                            // Pages fetched = totalNum / 30 + 1. For totalNum 65 that is 2 + 1 = 3
                            // pages (rows 1-30, 31-60, 61-90). For exactly 60 it is also 3 pages,
                            // and the last one lies past the end of the list.
                            int PageCount = totalNum / PageSize;
                            JSONObject materialObj = new JSONObject();
                            // PageSize and PageNo are written into the request object passed in,
                            // so this loop changes that object.
                            jsonObjGetCertCount.put("PageSize",String.valueOf(PageSize));
                            for (int i=1;i <= PageCount+1; i++){
                                jsonObjGetCertCount.put("PageNo",String.valueOf(i));
                                byte[] reqJson = jsonObjGetCertCount.toString().getBytes();
                                // 30 rows at 1024 bytes each gives a 30720-byte buffer per page.
                                byte[] getCertRespMsgList = new byte[1024*PageSize];
                                int[] getCertRespLenList = new int[1];

                                code = api.GL_GetCertListsdk(reqJson,reqJson.length,getCertRespMsgList,getCertRespLenList);
                                if (code == 0){
                                    String certMsgList = new String(getCertRespMsgList,0,getCertRespLenList[0]);
                                    JSONObject jsonObjectList = new JSONObject(certMsgList);
                                    JSONArray jsonArray = jsonObjectList.getJSONArray("summaryList");
                                    for (int j=0;j < jsonArray.length();j++){
                                        JSONObject object = jsonArray.getJSONObject(j);
                                        String containerId = object.getString("cert_ou");
                                        // A cert_ou that holds the number inside longer text also
                                        // matches. The break ends only the scan of this page;
                                        // later pages are still fetched, and a match on one of
                                        // them overwrites materialObj and the result.
                                        if (containerId.contains(personalCard)){
                                            materialObj.put("appName",object.getString("application_id"));
                                            materialObj.put("contName",object.getString("container_id"));
                                            materialObj.put("isUnicalPin",object.getString("is_independent_pin"));
                                            materialObj.put("containerId",object.getString("container_uniq_id"));
                                            sdkResult.setResult(materialObj.toString());
                                            break;
                                        }
                                    }

                                } else {
                                    // A failed page fetch replaces the result with the library
                                    // error and stops paging.
                                    sdkResult = parseCodeMsg(code);
                                    break;
                                }
                            }

                            // When no entry matched, the code becomes -1 and the message text goes
                            // into result, not errorMsg. The empty-account case below does the
                            // same with 1232.
                            if (sdkResult.getResult().length() <= 0){
                                sdkResult.setCode(-1);
                                sdkResult.setResult("查询无匹配证书");
                            }

                        }else {
                            sdkResult.setCode(1232);
                            sdkResult.setResult("账户内查询无证书");
                        }


                    }else {
                        sdkResult = parseCodeMsg(code);
                    }
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：同步证书
     * @param sdkCommonParams : 共有参数
     * @param sdkSyncCertParams : 同步证书参数对象
     * @param getSdkResult：SDK结果回调
     */
    public void syncCert(final SdkCommonParams sdkCommonParams, final SdkSyncCertParams sdkSyncCertParams, final GetSdkResult getSdkResult){
        // Checks run in this order: appName 1215, contName 1216, containerId 1219, context 1229,
        // then address 1203. The first failure is reported synchronously and ends the call.
        SdkResult sdkResult = new SdkResult();
        if (sdkSyncCertParams.getAppName() == null || sdkSyncCertParams.getAppName().length() <= 0){
            sdkResult.setCode(1215);
            sdkResult.setErrorMsg("项目名称接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkSyncCertParams.getContName() == null || sdkSyncCertParams.getContName().length() <= 0){
            sdkResult.setCode(1216);
            sdkResult.setErrorMsg("用户标识接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkSyncCertParams.getContainerId() == null || sdkSyncCertParams.getContainerId().length() <= 0){
            sdkResult.setCode(1219);
            sdkResult.setErrorMsg("证书标识接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkSyncCertParams.getContext() == null){
            sdkResult.setCode(1229);
            sdkResult.setErrorMsg("当前context接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        // The name pair is saved before the native sync runs. A sync that fails therefore still
        // leaves the pair stored for later name checks.
        saveSyncData(sdkSyncCertParams);
        // Request: the base fields, then the common parameters, then the sync parameters, each
        // appended in turn.
        final JSONObject jsonObjSyncCert = sdkSyncCertParams.appendToJsonObj(sdkCommonParams.appendToJsonObj(this.jsonObject));
        this.getSdkResult = getSdkResult;
        syncCertThread(jsonObjSyncCert);

    }

    /**
     * Runs the native sync and posts back its code, with the library message when the code is not
     * zero.
     */
    private void syncCertThread(final JSONObject jsonObjSyncCert) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjSyncCert.toString().getBytes();
                    code = api.GL_SyncCertsdk(reqJsonData, reqJsonData.length);
                    sdkResult = parseCodeMsg(code);
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：申请证书(下载、延期证书)
     * @param sdkCommonParams : 共有参数
     * @param sdkApplyCertParams : 申请证书参数对象
     * @param getSdkResult：SDK结果回调
     */
    public void applyCert(final SdkCommonParams sdkCommonParams, final SdkApplyCertParams sdkApplyCertParams, final GetSdkResult getSdkResult){
        // Validation order: PIN 1208, certificate type 1210, name 1211, ID type 1217, appId 1214,
        // appName 1215, contName 1216, then the operation-type rules below, then context 1229 and
        // address 1203.
        SdkResult sdkResult = new SdkResult();
        if (sdkApplyCertParams.getPin() == null || sdkApplyCertParams.getPin().length() <= 0){
            sdkResult.setCode(1208);
            sdkResult.setErrorMsg("项目口令接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkApplyCertParams.getCertType() == null || sdkApplyCertParams.getCertType().length() <= 0){
            sdkResult.setCode(1210);
            sdkResult.setErrorMsg("证书类型接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkApplyCertParams.getCn() == null || sdkApplyCertParams.getCn().length() <= 0){
            sdkResult.setCode(1211);
            sdkResult.setErrorMsg("用户实名或企业名称接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkApplyCertParams.getCType() == null || sdkApplyCertParams.getCType().length() <= 0){
            sdkResult.setCode(1217);
            sdkResult.setErrorMsg("证件类型接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkApplyCertParams.getAppId() == null || sdkApplyCertParams.getAppId().length() <= 0){
            sdkResult.setCode(1214);
            sdkResult.setErrorMsg("项目id接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkApplyCertParams.getAppName() == null || sdkApplyCertParams.getAppName().length() <= 0){
            sdkResult.setCode(1215);
            sdkResult.setErrorMsg("项目名称接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkApplyCertParams.getContName() == null || sdkApplyCertParams.getContName().length() <= 0){
            sdkResult.setCode(1216);
            sdkResult.setErrorMsg("用户标识接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        // Operation type 1 needs a containerId. For other types, a non-empty ou is accepted
        // subject to the hasUnicalPin rule, and an empty ou is accepted only when cType is "6" and
        // otherOu is set. For example, cType "1" with an empty ou gives 1213, and cType "6" with
        // an empty ou and an empty otherOu gives 1212.
        if (sdkApplyCertParams.getCertOperateType() == 1){
            if (sdkApplyCertParams.getContainerId() == null || sdkApplyCertParams.getContainerId().length() <= 0){
                sdkResult.setCode(1218);
                sdkResult.setErrorMsg("更新延期时原证书标识接收为空，请确认参数及参数值");
                getSdkResult.getSdkResultCallback(sdkResult);
                return;
            }
        }else if (sdkApplyCertParams.getOu() != null && sdkApplyCertParams.getOu().length() > 0){
            // Operation type 0 combined with hasUnicalPin 1 is refused with 1223.
            if (sdkApplyCertParams.getCertOperateType() == 0 && sdkApplyCertParams.getHasUnicalPin() == 1){
                sdkResult.setCode(1223);
                sdkResult.setErrorMsg("下载证书时设置的hasUnicalPin值有误，请确认参数值");
                getSdkResult.getSdkResultCallback(sdkResult);
                return;
            }

            if (sdkApplyCertParams.getCertOperateType() == 1 && sdkApplyCertParams.getHasUnicalPin() == 0){
                sdkResult.setCode(1224);
                sdkResult.setErrorMsg("延期更新证书时设置的hasUnicalPin值有误，请确认参数值");
                getSdkResult.getSdkResultCallback(sdkResult);
                return;
            }

        }else {
            if (!sdkApplyCertParams.getCType().equals("6")){
                sdkResult.setCode(1213);
                sdkResult.setErrorMsg("用户证件号码或企业代码接收为空，请确认参数及参数值");
                getSdkResult.getSdkResultCallback(sdkResult);
                return;
            }

            if (sdkApplyCertParams.getOtherOu() == null || sdkApplyCertParams.getOtherOu().length() <= 0){
                sdkResult.setCode(1212);
                sdkResult.setErrorMsg("其他证件类型号码接收为空，请确认参数及参数值");
                getSdkResult.getSdkResultCallback(sdkResult);
                return;
            }
        }

        if (sdkApplyCertParams.getContext() == null) {
            sdkResult.setCode(1229);
            sdkResult.setErrorMsg("当前context接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        this.getSdkResult = getSdkResult;
        // getUnicalPin shows its dialog on this thread using mContext, so this method must run
        // where a dialog can be shown. Nothing is sent until the confirm button is pressed. Cancel
        // only dismisses the dialog, so no callback follows.
        mContext = sdkApplyCertParams.getContext();
        getUnicalPin(new UnicalPinForChange() {
            @Override
            public void unicalPinForChangeCallback(SdkResult result) {
                // An empty PIN (code 1222) goes straight to the caller's callback, on the thread
                // that handles the button.
                if (result.getCode() != 0){
                    getSdkResult.getSdkResultCallback(result);
                }else {
                    try {
                        // The PIN goes into a copy of the base object, so later requests do not
                        // carry it.
                        JSONObject jsonObjApplyCert = new JSONObject(jsonObject.toString());
                        jsonObjApplyCert.put("UnicalPin",result.getResult());
                        // Request: a copy of the base fields plus UnicalPin, then the common
                        // parameters, then the apply parameters.
                        jsonObjApplyCert = sdkCommonParams.appendToJsonObj(jsonObjApplyCert);
                        jsonObjApplyCert = sdkApplyCertParams.appendToJsonObj(jsonObjApplyCert);
                        // Another request may have been started while the PIN dialog was open.
                        SoftKeySdkApiV2.this.getSdkResult = getSdkResult;
                        applyCertThread(jsonObjApplyCert);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the apply request. A successful reply of up to 128 bytes is returned as text in
     * result.
     */
    private void applyCertThread(final JSONObject jsonObjApplyCert) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjApplyCert.toString().getBytes();
                    byte[] getCertRespMsg = new byte[128];
                    int[] getCertRespLen = new int[1];
                    code = api.GL_ApplyCertsdk(reqJsonData,reqJsonData.length,getCertRespMsg,getCertRespLen);
                    if (code == 0){
                        sdkResult.setResult(new String(getCertRespMsg,0,getCertRespLen[0]));
                    }else {
                        sdkResult = parseCodeMsg(code);
                    }
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：签名
     * @param sdkCommonParams : 共有参数
     * @param sdkSignParams : 签名参数对象
     * @param getSdkResult：SDK结果回调
     */
    public void signature(final SdkCommonParams sdkCommonParams, final SdkSignParams sdkSignParams, final GetSdkResult getSdkResult){
        // Validation order: data 1220, appName 1215, contName 1216, context 1229, address 1203,
        // then the stored-name match from checkAppNameWithInterface (1238 or 1237).
        SdkResult sdkResult = new SdkResult();
        if (sdkSignParams.getSignData() == null || sdkSignParams.getSignData().length() <= 0){
            sdkResult.setCode(1220);
            sdkResult.setErrorMsg("签名原文接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkSignParams.getAppName() == null || sdkSignParams.getAppName().length() <= 0){
            sdkResult.setCode(1215);
            sdkResult.setErrorMsg("项目名称接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkSignParams.getContName() == null || sdkSignParams.getContName().length() <= 0){
            sdkResult.setCode(1216);
            sdkResult.setErrorMsg("用户标识接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkSignParams.getContext() == null) {
            sdkResult.setCode(1229);
            sdkResult.setErrorMsg("当前context接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        // checkAppNameWithInterface reads the preferences through mContext, so mContext must be
        // taken from the parameters first.
        mContext = sdkSignParams.getContext();
        result = checkAppNameWithInterface(sdkSignParams.getAppName(),sdkSignParams.getContName());
        if (result.getCode() != 0){
            getSdkResult.getSdkResultCallback(result);
            return;
        }
        this.getSdkResult = getSdkResult;
        // Same PIN dialog as applyCert. Cancel gives no callback; confirm continues below.
        getUnicalPin(new UnicalPinForChange() {
            @Override
            public void unicalPinForChangeCallback(SdkResult result) {
                if (result.getCode() != 0){
                    getSdkResult.getSdkResultCallback(result);
                }else {
                    try {
                        JSONObject jsonObjSign = new JSONObject(jsonObject.toString());
                        // hasUnicalPin 0 sends the typed PIN under the key Pin; any other value
                        // sends it under UnicalPin.
                        if (sdkSignParams.getHasUnicalPin() == 0){
                            jsonObjSign.put("Pin",result.getResult());
                        }else {
                            jsonObjSign.put("UnicalPin",result.getResult());
                        }

                        jsonObjSign = sdkCommonParams.appendToJsonObj(jsonObjSign);
                        jsonObjSign = sdkSignParams.appendToJsonObj(jsonObjSign);
                        // Another request may have been started while the PIN dialog was open.
                        SoftKeySdkApiV2.this.getSdkResult = getSdkResult;
                        signatureThread(jsonObjSign,sdkSignParams);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Signs on a worker thread in up to three native steps. checkCertWithPeriod finds the
     * certificate's not_after, getCurrentTime turns an expired one into 1242, and GL_SignDatasdk
     * signs the data. For non-P7 output the type 2 certificate is also fetched and returned in
     * cert, next to the signature in result.
     */
    private void signatureThread(final JSONObject jsonObjSign, final SdkSignParams sdkSignParams) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                try {
                    SdkResult result = checkCertWithPeriod(jsonObjSign);
                    // Code 1 is the marker checkCertWithPeriod sets when it found an expiry time.
                    // Every other outcome, including library errors and 1232, is reported as 1241
                    // below, which replaces its code and message.
                    if (result.getCode() == 1){
                        // A non-negative value means not yet expired, or a time that could not be
                        // parsed.
                        int isTime = getCurrentTime(result.getResult());
                        if (isTime == -1){
                            result.setCode(1242);
                            result.setErrorMsg("当前证书已过期，请联系管理员处理");
                        }else {
                            byte[] reqJsonData = jsonObjSign.toString().getBytes();
                            byte[] srcData = sdkSignParams.getSignData().getBytes();
                            // The signature buffer is the data length plus 4096 bytes, and the
                            // same figure is passed as the maximum size: 100 bytes of data give a
                            // 4196-byte buffer.
                            byte[] respSignMsg = new byte[srcData.length + 1024 * 4];
                            int[] signMsgLen = new int[1];

                            code = api.GL_SignDatasdk(reqJsonData, reqJsonData.length, srcData, srcData.length,
                                    srcData.length + 1024 * 4, respSignMsg, signMsgLen);
                            if (code == 0){
                                String signMsg = new String(respSignMsg,0,signMsgLen[0]);
                                // result still holds code 1 from the period check, so it is reset
                                // to 0 here.
                                result.setCode(0);
                                result.setResult(signMsg);
                                // With isP7 true, only the signature is returned.
                                if (!sdkSignParams.getIsP7()){
                                    byte[] respCertMsg = new byte[1024*2];
                                    int[] certLen = new int[1];
                                    // Certificate type 2 is fetched into 2048 bytes. If this call
                                    // fails, parseCodeMsg replaces the whole result, so the
                                    // signature already set is not returned.
                                    code = api.GL_GetCertsdk(reqJsonData,reqJsonData.length,respCertMsg,certLen,2);
                                    if (code == 0){
                                        String certMsg = new String(respCertMsg,0,certLen[0]);
                                        result.setCert(certMsg);
                                    }else {
                                        result = parseCodeMsg(code);
                                    }
                                }
                            }else {
                                result = parseCodeMsg(code);
                            }

                        }

                    }else {
                        result.setCode(1241);
                        result.setErrorMsg("未获取到证书有效截至日期，请联系管理员处理");
                    }

                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns -1 when the current time is past certTime, and 0 otherwise. The text is read as
     * "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Text that does not parse is only
     * printed and gives 0, which signatureThread treats as not expired.
     */
    private int getCurrentTime(String certTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int result = 0;
        try{
            Date now = new Date();
            Date endTime = format.parse(certTime);
            result =  now.getTime() > endTime.getTime() ? -1 : 0;
        }catch (ParseException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds the not_after value of the certificate named in the sign request. It counts the
     * certificates, pages the list 30 at a time, and picks an entry whose container_id contains
     * ContName and whose application_id contains AppName, both read from the request. It returns
     * code 1 with not_after in result, 1232 for an empty account, or the library error.
     */
    private SdkResult checkCertWithPeriod (JSONObject jsonObjSign){
        SdkResult result = new SdkResult();
        try {
            byte[] reqJsonData = jsonObjSign.toString().getBytes();
            byte[] getCertRespMsg = new byte[32];
            int[] getCertRespLen = new int[1];

            code = api.GL_GetCertCount(reqJsonData,reqJsonData.length,getCertRespMsg,getCertRespLen);
            if (code == 0){
                String certCount = new String(getCertRespMsg,0,getCertRespLen[0]);
                JSONObject jsonObject = new JSONObject(certCount);
                int totalNum = jsonObject.getInt("totalNum");
                if (totalNum > 0){

                    String appName = jsonObjSign.getString("AppName");
                    String contName = jsonObjSign.getString("ContName");

                    int PageSize = 30;
                    int PageCount = totalNum / PageSize;

                    // PageSize and PageNo are put into jsonObjSign itself, so the request that is
                    // later signed carries them too.
                    jsonObjSign.put("PageSize",String.valueOf(PageSize));
                    // Same page count as getCertPaperMsgThread, totalNum / 30 + 1: 31 certificates
                    // give 2 pages.
                    for (int i=1; i<= PageCount + 1; i++){
                        jsonObjSign.put("PageNo",String.valueOf(i));
                        byte[] reqJson = jsonObjSign.toString().getBytes();
                        byte[] getCertRespMsgList = new byte[1024*PageSize];
                        int[] getCertRespLenList = new int[1];

                        code = api.GL_GetCertListsdk(reqJson,reqJson.length,getCertRespMsgList,getCertRespLenList);
                        if (code == 0){
                            String certMsgList = new String(getCertRespMsgList,0,getCertRespLenList[0]);
                            JSONObject jsonObjectList = new JSONObject(certMsgList);
                            JSONArray jsonArray = jsonObjectList.getJSONArray("summaryList");
                            for (int j=0; j < jsonArray.length(); j++){
                                JSONObject object = jsonArray.getJSONObject(j);
                                String containerId = object.getString("container_id");

                                // Both checks are substring tests, so a container_id of "ab12"
                                // matches a ContName of "b1". The break ends only this page's
                                // scan, and a match on a later page overwrites not_after.
                                if (containerId.contains(contName)){
                                    if (object.getString("application_id").contains(appName)){
                                        String not_after = object.getString("not_after");
                                        result.setCode(1);
                                        result.setResult(not_after);
                                        break;
                                    }
                                }
                            }

                        } else {
                            result = parseCodeMsg(code);
                            break;
                        }

                    }

                }else {
                    result.setCode(1232);
                    result.setResult("账户内查询无证书");
                }

            }else {
                result = parseCodeMsg(code);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：获取数字证书
     * @param sdkCommonParams : 共有参数
     * @param sdkGetCertParams : 获取数字证书参数对象
     * @param getSdkResult：SDK结果回调
     */
    public void getCert (final SdkCommonParams sdkCommonParams, final SdkGetCertParams sdkGetCertParams, final GetSdkResult getSdkResult){
        // Validation order: appName 1215, contName 1216, context 1229, address 1203, then the
        // stored-name match (1238 or 1237).
        SdkResult sdkResult = new SdkResult();
        if (sdkGetCertParams.getAppName() == null || sdkGetCertParams.getAppName().length() <= 0){
            sdkResult.setCode(1215);
            sdkResult.setErrorMsg("项目名称接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkGetCertParams.getContName() == null || sdkGetCertParams.getContName().length() <= 0){
            sdkResult.setCode(1216);
            sdkResult.setErrorMsg("用户标识接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkGetCertParams.getContext() == null) {
            sdkResult.setCode(1229);
            sdkResult.setErrorMsg("当前context接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        mContext = sdkGetCertParams.getContext();
        result = checkAppNameWithInterface(sdkGetCertParams.getAppName(),sdkGetCertParams.getContName());
        if (result.getCode() != 0){
            getSdkResult.getSdkResultCallback(result);
            return;
        }
        this.getSdkResult = getSdkResult;
        JSONObject jsonObject = sdkCommonParams.appendToJsonObj(this.jsonObject);
        jsonObject = sdkGetCertParams.appendToJsonObj(jsonObject);
        // The certificate type passed to the native call comes from sdkGetCertParams, whereas
        // signatureThread always uses 2.
        getCertThread(jsonObject,sdkGetCertParams);
    }

    /**
     * Fetches the certificate into a 2048-byte buffer and returns it in cert, not in result.
     */
    private void getCertThread(final JSONObject jsonObjGetCert, final SdkGetCertParams sdkGetCertParams) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjGetCert.toString().getBytes();
                    byte[] respCertMsg = new byte[1024*2];
                    int[] certLen = new int[1];
                    code = api.GL_GetCertsdk(reqJsonData,reqJsonData.length,respCertMsg,certLen,sdkGetCertParams.getCertType());
                    if (code == 0){
                        String certMsg = new String(respCertMsg,0,certLen[0]);
                        sdkResult.setCert(certMsg);
                    }else {
                        sdkResult = parseCodeMsg(code);
                    }

                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 功能：修改pin码
     * @param sdkCommonParams : 共有参数
     * @param sdkChangeUnicalPinParams : 修改pin码参数对象
     * @param getSdkResult：SDK结果回调
     */
    public void changeUnicalPin(final SdkCommonParams sdkCommonParams, final SdkChangeUnicalPinParams sdkChangeUnicalPinParams, final GetSdkResult getSdkResult){
        // Same validation order as getCert. It uses the three-field PIN-change dialog instead of
        // the single PIN dialog.
        SdkResult sdkResult = new SdkResult();
        if (sdkChangeUnicalPinParams.getAppName() == null || sdkChangeUnicalPinParams.getAppName().length() <= 0){
            sdkResult.setCode(1215);
            sdkResult.setErrorMsg("项目名称接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkChangeUnicalPinParams.getContName() == null || sdkChangeUnicalPinParams.getContName().length() <= 0){
            sdkResult.setCode(1216);
            sdkResult.setErrorMsg("用户标识接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (sdkChangeUnicalPinParams.getContext() == null) {
            sdkResult.setCode(1229);
            sdkResult.setErrorMsg("当前context接收为空，请确认参数及参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        SdkResult result = checkCommonParamsNull(sdkCommonParams);
        if (result.getCode() == 1203){
            getSdkResult.getSdkResultCallback(result);
            return;
        }

        mContext = sdkChangeUnicalPinParams.getContext();
        result = checkAppNameWithInterface(sdkChangeUnicalPinParams.getAppName(),sdkChangeUnicalPinParams.getContName());
        if (result.getCode() != 0){
            getSdkResult.getSdkResultCallback(result);
            return;
        }
        this.getSdkResult = getSdkResult;
        getUnicalPinForChange(new UnicalPinForChange() {
            @Override
            public void unicalPinForChangeCallback(SdkResult result) {
                if (result.getCode() != 0){
                    getSdkResult.getSdkResultCallback(result);
                }else {
                    try{
                        // The dialog result carries the old PIN in result and the confirmed new
                        // PIN in cert. Both go into a copy of the base fields as strOldPin and
                        // strNewPin.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.toString());
                        jsonObject2.put("strOldPin",result.getResult());
                        jsonObject2.put("strNewPin",result.getCert());
                        jsonObject2 = sdkCommonParams.appendToJsonObj(jsonObject2);
                        jsonObject2 = sdkChangeUnicalPinParams.appendToJsonObj(jsonObject2);
                        // Another request may have been started while the PIN dialog was open.
                        SoftKeySdkApiV2.this.getSdkResult = getSdkResult;
                        changeUnicalPinThread(jsonObject2);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Sends the PIN change. Only the code, plus the library message on failure, comes back.
     */
    private void changeUnicalPinThread(final JSONObject jsonObjChangeUnicalPin) {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {
                    byte[] reqJsonData = jsonObjChangeUnicalPin.toString().getBytes();
                    code = api.GL_ChangeUnicalPin(reqJsonData,reqJsonData.length);
                    sdkResult = parseCodeMsg(code);
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能：解析证书
     * @param certB64 : Base64证书
     * @param itemStr : 解析项
     * @param getSdkResult:SDK结果回调
     */
    public void parseCertItem(final String certB64, final String itemStr, final GetSdkResult getSdkResult){
        // Needs no common parameters, context or stored names, only the Base64 text and the item
        // list. Codes 1223 and 1224 are reused here with meanings of their own.
        SdkResult sdkResult = new SdkResult();
        if (certB64 == null || certB64.length() <= 0){
            sdkResult.setCode(1223);
            sdkResult.setErrorMsg("Base64证书接收为空，请确认参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        if (itemStr == null || itemStr.length() <= 0){
            sdkResult.setCode(1224);
            sdkResult.setErrorMsg("解析项接收为空，请确认参数值");
            getSdkResult.getSdkResultCallback(sdkResult);
            return;
        }

        this.getSdkResult = getSdkResult;
        parseCertItemThread(certB64,itemStr);
    }

    /**
     * Parses items of a certificate given as Base64 text. itemStr is either one number, or a list
     * split on ASCII commas or on full-width commas, but not both. 99 returns items 1 to 24 plus
     * the fingerprint (25) as one JSON object, 25 returns the fingerprint, and any other number
     * goes to GL_GetCertInfo. A list returns JSON keyed by each item as typed, and adds "code"
     * only when 25 is in it: "3,25" gives keys "3", "code" and "25".
     */
    private void parseCertItemThread(final String certB64, final String itemStr){

        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                // The Base64 text itself, as bytes, is what the native parsers receive; it is not
                // decoded here.
                byte[] cert = certB64.getBytes();
                try{
                    boolean isContainEnglishFlag = itemStr.contains(",");
                    boolean isContainChineseFlag = itemStr.contains("，");
                    // Without either comma, the whole string must be a single integer.
                    if (!isContainEnglishFlag && !isContainChineseFlag){
                        // A value that is not a number throws NumberFormatException, which is
                        // caught below and reported as a format error.
                        int item = Integer.parseInt(itemStr);
                        // 99 collects items 1 to 24 (i < 25) and then 25. The first failing item
                        // is posted on its own and ends the thread.
                        if (item == 99){
                            JSONObject totalObj = new JSONObject();
                            for (int i = 1; i < 25; i++){
                                sdkResult = parseCertWithOthers(cert, i);
                                if (sdkResult.getCode() != 0){
                                    //将消息发送到主线程
                                    Message msg = new Message();
                                    msg.what = SoftKeySdkApiV2.UPDATE;
                                    msg.obj = sdkResult;
                                    handler.sendMessage(msg);
                                    return;
                                }

                                String key = String.valueOf(i);
                                // "code" is set to 0 on every pass, so the object ends with "code"
                                // and the keys "1" to "25".
                                totalObj.put("code",0);
                                totalObj.put(key,sdkResult.getResult());
                            }

                            sdkResult = parseCertWithFingerPrint(cert);
                            if (sdkResult.getCode() != 0){
                                //将消息发送到主线程
                                Message msg = new Message();
                                msg.what = SoftKeySdkApiV2.UPDATE;
                                msg.obj = sdkResult;
                                handler.sendMessage(msg);
                                return;
                            }else {
                                totalObj.put("25",sdkResult.getResult());
                            }

                            // sdkResult is the fingerprint result at this point, so its code is
                            // kept and only result is replaced with the combined JSON.
                            sdkResult.setResult(totalObj.toString());
                        }else if (item == 25){
                            sdkResult = parseCertWithFingerPrint(cert);
                        }else {
                            sdkResult = parseCertWithOthers(cert,item);
                            if (sdkResult.getCode() != 0){
                                //将消息发送到主线程
                                Message msg = new Message();
                                msg.what = SoftKeySdkApiV2.UPDATE;
                                msg.obj = sdkResult;
                                handler.sendMessage(msg);
                                return;
                            }
                        }

                    }else if (itemStr.contains("99")){
                        sdkResult.setCode(1224);
                        sdkResult.setErrorMsg("解析项不能包含有99，请确认参数值");
                    }else if (itemStr.contains(",") && itemStr.contains("，")){
                        // A mix of both comma kinds gives 1240.
                        sdkResult.setCode(1240);
                        sdkResult.setErrorMsg("格式错误，请确认参数");
                    }else {
                        JSONObject totalObj = new JSONObject();
                        boolean isError = false;
                        String[] items = null;
                        // split drops trailing empty strings, so "1,2," gives two items. ",1"
                        // starts with an empty item, which parseInt rejects and the catch reports
                        // as 1240. A string made only of commas gives no items and an empty JSON
                        // object.
                        if (itemStr.contains(",")){
                            items = itemStr.split(",");
                        }else if (itemStr.contains("，")){
                            items = itemStr.split("，");
                        }
                        // Keys are stored as typed, so "03" is stored under "03"; item 25 is
                        // always stored under "25" together with "code": 0.
                        for (String item1 : items){
                            // Spaces are not trimmed, so "1, 2" throws NumberFormatException. It
                            // is caught below and reported as a format error.
                            int item2 = Integer.parseInt(item1);
                            if (item2 == 25){
                                sdkResult = parseCertWithFingerPrint(cert);
                                if (sdkResult.getCode() == 0){
                                    totalObj.put("code",0);
                                    totalObj.put("25",sdkResult.getResult());
                                }else {
                                    isError = true;
                                    break;
                                }
                            }else {
                                sdkResult = parseCertWithOthers(cert,item2);
                                if (sdkResult.getCode() == 0){
                                    totalObj.put(item1,sdkResult.getResult());
                                }else {
                                    isError = true;
                                    break;
                                }
                            }
                        }

                        // On error, sdkResult is the failing item's result, and none of the
                        // collected items are returned.
                        if (!isError){
                            sdkResult.setResult(totalObj.toString());
                        }

                    }

                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);

                }catch (Exception e){
                    e.printStackTrace();
                    // An item or a certificate version that is not a number ends here as a
                    // format error.
                    sdkResult = new SdkResult();
                    sdkResult.setCode(1240);
                    sdkResult.setErrorMsg("格式错误，请确认参数");
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Reads one numbered item through GL_GetCertInfo into 128 bytes (2048 / 16). Item 22 is raw
     * bytes and is Base64-encoded without line breaks; every other item is decoded as text.
     */
    private SdkResult parseCertWithOthers(final byte[] certByte, int item){
        SdkResult sdkResult = new SdkResult();
        byte[] infoData = new byte[1024*2/16];
        int[] infoDataLen = new int[1];
        code = api.GL_GetCertInfo(certByte,certByte.length,infoData,infoDataLen,item);
        if (code == 0){
            String certItem;
            if (item == 22){
                //对公钥进行Base64编码
                byte[] data = new byte[infoDataLen[0]];
                System.arraycopy(infoData,0,data,0,infoDataLen[0]);
                certItem = new String(Base64.encode(data,Base64.NO_WRAP));
            }else {
                certItem = new String(infoData,0,infoDataLen[0]);
            }
            // Item 1 is a version number shown one higher with a V prefix: a returned "2" becomes
            // "V3".
            if (item == 1){
                certItem = "V" + String.valueOf(Integer.parseInt(certItem) + 1);
            }
            sdkResult.setResult(certItem);
        }else {
            sdkResult = parseCodeMsg(code);
        }
        return sdkResult;
    }

    /**
     * Gets the fingerprint with a null OID and returns it as uppercase hex, two characters per
     * byte: a 20-byte value gives 40 characters.
     */
    private SdkResult parseCertWithFingerPrint(final byte[] certByte){
        SdkResult sdkResult = new SdkResult();
        byte[] oid = null;
        byte[] infoData = new byte[1024*2/16];
        int[] infoDataLen = new int[1];
        code = api.GL_GetCertInfoByOid(certByte,certByte.length,oid,infoData,infoDataLen);
        if (code == 0){
            sdkResult.setResult(hexStringFormByte(infoData, infoDataLen[0]));
        }else {
            sdkResult = parseCodeMsg(code);
        }

        return sdkResult;
    }

    /**
     * Hex-encodes the first length bytes, two digits per byte. & 0xFF stops sign extension, so
     * byte -1 gives "ff" and not "ffffffff". 0x0A gives "a", which is padded to "0a", and the
     * final text is uppercased: {0x0A, 0xFF} becomes "0AFF".
     */
    private String hexStringFormByte(byte[] infoData, int length){
        String result = "";
        for (int i=0; i<length; i++){
            String hex = Integer.toHexString(infoData[i] & 0xFF);
            int len = hex.length();
            if (len == 1){
                result = String.format("%s0%s",result,hex);
            }else {
                result += hex;
            }
        }
        return result.toUpperCase();
    }

    /**
     * Base64.DEFAULT wraps lines at 76 characters and ends with a newline. decodeForBase64String
     * accepts that form.
     */
    private String base64EncodeForString(final String dataStr){
        return Base64.encodeToString(dataStr.getBytes(),Base64.DEFAULT);
    }

    /**
     * Decodes with DEFAULT flags and builds the text in the platform charset.
     */
    private String decodeForBase64String(final String contB64){
        return new String(Base64.decode(contB64.getBytes(),Base64.DEFAULT));
    }

    /**
     * 功能：退出登录
     * @param getSdkResult：SDK结果回调
     */
    public void logoutSDK(final GetSdkResult getSdkResult){
        // Logout has no arguments to check, so it always starts a thread.
        this.getSdkResult = getSdkResult;
        logoutThread();
    }

    private void logoutThread() {
        new Thread(new Runnable() {
            private final MainHandler handler = new MainHandler(SoftKeySdkApiV2.this);
            @Override
            public void run() {
                SdkResult sdkResult = new SdkResult();
                try {

                    // The logout request is empty: zero bytes, with length 0.
                    byte[] reqJsonData = new byte[0];
                    code = api.GL_Logoutsdk(reqJsonData,0);
                    sdkResult = parseCodeMsg(code);
                    //将消息发送到主线程
                    Message msg = new Message();
                    msg.what = SoftKeySdkApiV2.UPDATE;
                    msg.obj = sdkResult;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the result for a native return code. 0 gives a result with only the code set; any
     * other code asks GL_GetErrorMsg for its text in a 256-byte buffer.
     */
    private SdkResult parseCodeMsg(int returnCode){
        SdkResult sdkResult = new SdkResult();
        sdkResult.setCode(returnCode);
        if (returnCode != 0){
            byte[] errorMsg = new byte[256];
            int[] errorMsgLen = new int[1];
            api.GL_GetErrorMsg(returnCode,errorMsg,errorMsgLen);
            sdkResult.setErrorMsg(new String(errorMsg,0,errorMsgLen[0]));
        }
        return sdkResult;
    }

    /**
     * The class is static and keeps a WeakReference so that queued messages do not hold this
     * object. If it has been collected, the result is dropped. It keeps the callback held when it
     * is made, on the Looper of this object's first handler.
     */
    private static class MainHandler extends Handler {
        private WeakReference<SoftKeySdkApiV2> weakReference;
        private final GetSdkResult getSdkResult;
        MainHandler(SoftKeySdkApiV2 softKeySdkApiV2){
            // While this object's fields are being initialised, handler is still null, so that
            // first MainHandler takes the constructing thread's Looper. Each later one is built
            // when a worker's Runnable is created and reuses that Looper, so results come back on
            // the same thread whichever thread started the request.
            super(softKeySdkApiV2.handler == null ? Looper.myLooper() : softKeySdkApiV2.handler.getLooper());
            weakReference = new WeakReference<>(softKeySdkApiV2);
            // Copied once at construction. The first handler copies null, but this object uses
            // that handler only for its Looper.
            getSdkResult = softKeySdkApiV2.getSdkResult;
        }
        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null){
                if(msg.what == UPDATE){
                    SdkResult sdkResult = (SdkResult) msg.obj;
                    // The result goes to the callback held when the request's thread was made.
                    getSdkResult.getSdkResultCallback(sdkResult);
                }
            }
        }
    }

    /**
     * SDK结果回调
     */
    public interface GetSdkResult {
        /**
         * Receives every result: argument errors synchronously on the caller's thread, and worker
         * results on the handler's Looper.
         */
        void getSdkResultCallback(SdkResult sdkResult);
    }

    /**
     * Shows the single-PIN dialog on the calling thread, using mContext and the dialog_keyboard
     * layout. Confirm passes the typed PIN in result, or code 1222 when the field is empty, to the
     * callback and then dismisses the dialog. Cancel goes through onClick and only dismisses.
     */
    private void getUnicalPin(final UnicalPinForChange unicalPinForChange) {
        LayoutInflater factory = LayoutInflater.from(this.mContext);
        final View mRootView = factory.inflate(R.layout.dialog_keyboard, null, false);
        dialog = new AlertDialog.Builder(this.mContext).setView(mRootView).setTitle("请输入签名pin码").create();
        TextView title = new TextView(this.mContext);
        title.setText("请输入签名pin码");
        title.setPadding(100, 10, 60, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        // This centred custom title replaces the text given to setTitle above.
        dialog.setCustomTitle(title);
        final KeyboardEditText keyboardEditText = mRootView.findViewById(R.id.keyboardEditText);
        SpannableString ss = new SpannableString("请输入您的PIN码");//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(17, true);//设置字体大小 true表示单位是dp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        keyboardEditText.setHint(new SpannedString(ss));
        final Button sure = mRootView.findViewById(R.id.sure);
        final Button cancle = mRootView.findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        dialog.show();
        Window m = dialog.getWindow();
        WindowManager.LayoutParams p = m.getAttributes();
        m.setGravity(Gravity.TOP);
        // y and width are in pixels: the dialog sits 250 px below the top and is 900 px wide
        // whatever the screen size.
        p.y = 250;
        p.width = 900;
        m.setAttributes(p);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkResult sdkResult = new SdkResult();
                // Below API 19 the field is not read, and the untouched result goes to the
                // callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.requireNonNull(keyboardEditText.getText()).toString().length() <= 0){
                        sdkResult.setCode(1222);
                        sdkResult.setErrorMsg("输入的pin码为空，请确认输入值");
                    }else {
                        sdkResult.setResult(Objects.requireNonNull(keyboardEditText.getText()).toString());
                    }
                }
                unicalPinForChange.unicalPinForChangeCallback(sdkResult);
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles both cancel buttons the same way: it dismisses the dialog held in the dialog field,
     * which is the one shown most recently.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancle) {
            dialog.dismiss();
        } else if (id == R.id.cancleChange) {
            dialog.dismiss();
        }
    }

    /**
     * Carries the dialog outcome. A single PIN comes in result. A PIN change puts the old PIN in
     * result, the new one in errorMsg and the repeat in cert. Empty or mismatched input gives code
     * 1222.
     */
    public interface UnicalPinForChange {
         void unicalPinForChangeCallback(SdkResult sdkResult);
    }

    /**
     * Shows the three-field PIN-change dialog from the changepin_keyboard layout. Before calling
     * back, it checks old, new and repeat for emptiness, then checks that the two new entries are
     * equal.
     */
    private void getUnicalPinForChange(final UnicalPinForChange unicalPinForChange){
        LayoutInflater factory = LayoutInflater.from(this.mContext);
        final View mRootView = factory.inflate(R.layout.changepin_keyboard, null, false);
        dialog = new AlertDialog.Builder(this.mContext).setView(mRootView).create();
        TextView title = new TextView(this.mContext);
        title.setText("修改签名pin码");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        dialog.setCustomTitle(title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        final KeyboardEditText oldPinEditText = mRootView.findViewById(R.id.oldPinEditText);
        SpannableString ss1 = new SpannableString("请输入原来的pin码");//定义hint的值
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(17, true);//设置字体大小 true表示单位是dp
        ss1.setSpan(ass1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPinEditText.setHint(new SpannedString(ss1));


        final KeyboardEditText newPinEditText = mRootView.findViewById(R.id.newPinEditText);
        SpannableString ss2 = new SpannableString("请输入新的pin码");//定义hint的值
        // The size span made for ss1 is attached to ss2 and ss3 as well.
        ss2.setSpan(ass1, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newPinEditText.setHint(new SpannedString(ss2));



        final KeyboardEditText secondPinEditText = mRootView.findViewById(R.id.secondPinEditText);
        SpannableString ss3 = new SpannableString("请再次输入新的pin码");//定义hint的值
        ss3.setSpan(ass1, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondPinEditText.setHint(new SpannedString(ss3));


        final Button sure = mRootView.findViewById(R.id.sureChange);
        final Button cancle = mRootView.findViewById(R.id.cancleChange);
        cancle.setOnClickListener(this);
        dialog.show();
        Window m = dialog.getWindow();
        WindowManager.LayoutParams p = m.getAttributes();
        m.setGravity(Gravity.TOP);
        p.y = 250;
        p.width = 900;
        m.setAttributes(p);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkResult sdkResult = new SdkResult();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.requireNonNull(oldPinEditText.getText()).toString().length() <= 0){
                        sdkResult.setCode(1222);
                        sdkResult.setErrorMsg("原来的pin码为空，请确认输入值");
                    }else if (Objects.requireNonNull(newPinEditText.getText()).toString().length() <= 0){
                        sdkResult.setCode(1222);
                        sdkResult.setErrorMsg("新的pin码为空，请确认输入值");
                    }else if (Objects.requireNonNull(secondPinEditText.getText()).toString().length() <= 0){
                        sdkResult.setCode(1222);
                        sdkResult.setErrorMsg("再次输入新的pin码为空，请确认输入值");
                    }else if (!Objects.requireNonNull(newPinEditText.getText()).toString().equals(Objects.requireNonNull(secondPinEditText.getText()).toString())){
                        sdkResult.setCode(1222);
                        sdkResult.setErrorMsg("2次输入新的pin码不一致，请确认输入值");
                    }else {
                        // On success the three PINs travel in result, errorMsg and cert.
                        // changeUnicalPin reads result and cert, and cert equals the new PIN
                        // because the two entries were just compared.
                        sdkResult.setResult(
                                Objects.requireNonNull(oldPinEditText.getText()).toString());
                        sdkResult.setErrorMsg(Objects.requireNonNull(newPinEditText.getText()).toString());
                        sdkResult.setCert(Objects.requireNonNull(secondPinEditText.getText()).toString());
                    }
                }
                unicalPinForChange.unicalPinForChangeCallback(sdkResult);
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks only the server address: a null or empty address gives 1203, anything else a fresh
     * result.
     */
    private SdkResult checkCommonParamsNull(SdkCommonParams sdkCommonParams){
        SdkResult sdkResult = new SdkResult();
        if (sdkCommonParams.getAddrIp() == null || sdkCommonParams.getAddrIp().length() <= 0){
            sdkResult.setCode(1203);
            sdkResult.setErrorMsg("服务器ip地址接收为空，请确认参数及参数值");
            return sdkResult;
        }

        return sdkResult;
    }

    /**
     * Stores the string through a new CacheData; nothing is kept on this object.
     */
    public void saveData(String dataString, Context context){
        new CacheData().saveDataForInternal(dataString,context);
    }

    /**
     * Loads through a new CacheData, so it reads whatever saveData stored for that context.
     */
    public String loadData(Context context){
        return new CacheData().loadDataForInternal(context);
    }
}
