/*
 * Receives JPush callbacks; most only log, while opened notifications and arriving notification
 * extras drive the app. Opening a notification brings up H5HomeActivity. An arriving
 * notification's extras JSON is read for a message type, which either posts a logout event, starts
 * the video call screen, or posts a countdown bean on the default EventBus.
 */
package com.zalvarel.jpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.zalvarel.H5HomeActivity;
import com.zalvarel.bean.CallInfo;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.net.entity.CountdownBean;
import com.zalvarel.net.entity.JpushBean;
import com.zalvarel.ui.activities.RTCActivity;
import com.zalvarel.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class XReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtils.e("[onMessage] " + customMessage.toString());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtils.e("[onNotifyMessageOpened] " + message.toString());


        Intent intent=new Intent(context, H5HomeActivity.class);
        // NEW_TASK is required because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // CLEAR_TOP with SINGLE_TOP reuses a running H5HomeActivity at the top of its task and
        // clears activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtils.e("[onMultiActionClicked] 用户点击了通知栏按钮");
        // The clicked button is identified by this extra. A missing value ends the handler, and an
        // unknown one falls to the last branch.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        if (nActionExtra == null) {
            LogUtils.d("ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            LogUtils.e("[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtils.e("[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtils.e("[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtils.e("[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        String notificationExtras=message.notificationExtras;
        Log.e("huanguangg",String.valueOf(notificationExtras));
        // Null or empty extras skip all handling.
        if (!TextUtils.isEmpty(notificationExtras)) {
            Gson gson=new Gson();
            // When needed, the extras are parsed twice: first here for the type, then again into
            // that type's own bean.
            JpushBean bean = gson.fromJson(notificationExtras, JpushBean.class);
            // A USER_MULTI_LOGIN_NOTICE posts a LogoutEvent with showDialog true to subscribers on
            // the default EventBus.
            if(bean.getMessageType().equals("USER_MULTI_LOGIN_NOTICE")){
                LogoutEvent event = new LogoutEvent();
                event.setShowDialog(true);
                EventBus.getDefault().post(event);
            }
            else if(bean.getMessageType().equals("CHAT_VIDEO_INVITE")){
                // The same JSON is read as CallInfo, and its fields are copied into string-keyed
                // intent extras for RTCActivity.
                CallInfo callInfo=gson.fromJson(notificationExtras,CallInfo.class);
                Intent intent=new Intent(context,RTCActivity.class);
                intent.putExtra("roomId",callInfo.getRoomId());
                intent.putExtra("userId",callInfo.getUserId());
                intent.putExtra("recordId",callInfo.getRecordId());
                intent.putExtra("sessionId",callInfo.getSessionId());
                intent.putExtra("orgId",callInfo.getOrgId());
                intent.putExtra("assemblyId",callInfo.getAssemblyId());
                intent.putExtra("calleeName",callInfo.getCalleeName());
                intent.putExtra("calleeIcon",callInfo.getCalleeIcon());
                intent.putExtra("name",callInfo.getCalleeName());
                intent.putExtra("username",callInfo.getUsername());
                intent.putExtra("name",callInfo.getCalleeName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // This check is a separate if, but the type strings differ, so at most one of the
            // three branches runs for a message.
            if(bean.getMessageType().equals("CHAT_COUNTDOWN_NOTICE")){
                CountdownBean countdownBean = gson.fromJson(notificationExtras, CountdownBean.class);
                // The whole CountdownBean is posted as the event, so subscribers for that class
                // receive it.
                EventBus.getDefault().post(countdownBean);
            }

        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtils.e("[onNotifyMessageDismiss] " + message.toString());
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtils.e("[onRegister] " + registrationId);

    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogUtils.e("[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtils.e("[onCommandResult] " + cmdMessage.toString());
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        LogUtils.e("[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
