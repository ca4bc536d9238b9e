/*
 * Shares a page to a WeChat chat as a mini program card through the WeChat OpenSDK, or shows a
 * long toast and returns when WeChat is not installed. The same webpageUrl serves as both the
 * fallback web link and the mini program page path.
 */
package com.zalvarel.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {
    public static void shareWeb(Context context, String webpageUrl, String title, String description, boolean isThumb) {
        //AppId是在微信开发平台注册应用的时候分配的
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        //检查是否安装了微信
        if (!wxApi.isWXAppInstalled()) {
            //提醒用户没有安装微信
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        //初始化一个 WXMiniProgramObject，填写跳转 URL
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版
        miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始id
        // The caller's URL string is reused unchanged as the page path.
        miniProgramObj.path = webpageUrl;//小程序页面路径
        //用 WXMiniProgramObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        msg.thumbData = "test".getBytes();                      // 小程序消息封面图片
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed tag, so every request sent from here carries the same transaction value.
        req.transaction = "miniProgram";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
        //向微信发送请求
        wxApi.sendReq(req);
    }
}
