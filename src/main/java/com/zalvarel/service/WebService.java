/*
 * Runs the call socket as a sticky service. onStartCommand opens one connection when none exists,
 * and every close schedules a reconnect five seconds later until onDestroy sets stopped. Incoming
 * text is posted to the main thread and parsed with Gson into JpushBean to read messageType. It is
 * then parsed again into the type each case needs and mostly relayed as EventBus events. client
 * and stopped are read and written only on the main thread; the socket callbacks just post to
 * mainHandler.
 */
package com.zalvarel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvarel.R;
import com.zalvarel.bean.CallInfo;
import com.zalvarel.event.CallEvent;
import com.zalvarel.event.DissimFloatingViewEvent;
import com.zalvarel.event.FinishRTCActivityEvent;
import com.zalvarel.event.FishShowCallActivity;
import com.zalvarel.event.FlotingViewEvent;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.event.StartCallEvent;
import com.zalvarel.event.StartRTCActivityEvent;
import com.zalvarel.event.UserInEvent;
import com.zalvarel.net.entity.CountdownBean;
import com.zalvarel.net.entity.JpushBean;
import com.zalvarel.ui.activities.SingleVideoCallAnswerActivity;
import com.zalvarel.util.LogUtils;
import com.zalvarel.util.MySpUtils;

import org.greenrobot.eventbus.EventBus;

import java.net.URI;

import cn.jpush.android.api.JPushInterface;

/**
 * Keeps the call-signalling socket (JWebSocketClient on {@code <chatUrl>/callSocket/<user code>}) connected
 * while the home runs, and turns the server's call messages into what the call screens wait for.
 * Started by the home page, stopped by the login screen.
 */
public class WebService extends Service {
    private static final String CHANNEL_ID = "call";
    /**
     * Milliseconds: a dropped socket waits 5000 ms, that is 5 s, before the next attempt.
     */
    private static final long RECONNECT_DELAY = 5000;

    /**
     * Bound to the main looper, so handle and reconnect run on the same thread as onStartCommand
     * and onDestroy, and the shared fields need no locks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private JWebSocketClient client;
    /**
     * Set once in onDestroy and never cleared; it blocks connect and any retry still pending after
     * shutdown.
     */
    private boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands keep the existing socket instead of opening a second one.
        if (client == null) {
            connect();
        }
        // Asks the system to recreate the service after it is killed. The intent may then be null,
        // but this method never reads it.
        return START_STICKY;
    }

    private void connect() {
        String chatUrl = MySpUtils.getChaturl(this);
        String code = MySpUtils.getCode(this);
        // Without a saved chat address or user code, nothing connects and no retry is scheduled.
        // client stays null, so the next onStartCommand tries again.
        if (stopped || TextUtils.isEmpty(chatUrl) || TextUtils.isEmpty(code)) {
            return;
        }
        // For example, address A and code 42 give A/callSocket/42. URI.create throws
        // IllegalArgumentException if the joined text is not a valid URI.
        client = new JWebSocketClient(URI.create(chatUrl + "/callSocket/" + code)) {
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                // Socket callbacks run off the main thread, so parsing and event posting move to
                // the handler.
                mainHandler.post(() -> handle(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                // Every close, local or remote, schedules a retry. A retry queued after onDestroy
                // finds stopped true and does nothing.
                mainHandler.postDelayed(WebService.this::reconnect, RECONNECT_DELAY);
            }
        };
        client.connect();
    }

    private void reconnect() {
        // Guards against stale timers: only a still-closed socket of a running service is
        // replaced. If a newer socket is open, nothing happens.
        if (!stopped && client != null && client.isClosed()) {
            // Cleared first because connect may return early without assigning a client. That
            // leaves client null, so a later onStartCommand can retry.
            client = null;
            connect();
        }
    }

    /**
     * One server message: an invite opens the answer page (a group call goes to TXService); an answer tells
     * the caller's screens and brings a shrunk call back; a refusal, cancel or hang-up closes the call
     * screens and their floating windows; a countdown shows the extend card on the video call; a login
     * elsewhere asks to log out.
     */
    void handle(String message) {
        // This first pass reads only messageType. Malformed JSON makes Gson throw
        // JsonSyntaxException out of this handler.
        JpushBean bean = gson.fromJson(message, JpushBean.class);
        // Gson returns null for empty input, and a message without messageType leaves it null, so
        // both checks come before the switch.
        if (bean == null || bean.getMessageType() == null) {
            return;
        }
        LogUtils.e("WebService " + message);
        // Types not listed fall through the switch and are ignored.
        switch (bean.getMessageType()) {
            case "CHAT_VIDEO_INVITE":
                CallInfo callInfo = gson.fromJson(message, CallInfo.class);
                // Only type 1 opens the answer page here; every other type is passed on as
                // StartCallEvent.
                if (callInfo.getType() == 1) {
                    openAnswerPage(callInfo);
                } else {
                    EventBus.getDefault().post(gson.fromJson(message, StartCallEvent.class));
                }
                break;
            case "CHAT_VIDEO_ACCEPT":
                // Both events go out in this order to EventBus subscribers.
                EventBus.getDefault().post(gson.fromJson(message, UserInEvent.class));
                EventBus.getDefault().post(new CallEvent());
                break;
            case "CHAT_VIDEO_REFUSE":
            case "CHAT_VIDEO_CANCEL":
            case "CHAT_VIDEO_HANGUP":
                // Refuse, cancel and hang-up share one path: the same four events go out whichever
                // call screens are open.
                EventBus.getDefault().post(new FlotingViewEvent());
                EventBus.getDefault().post(new DissimFloatingViewEvent());
                EventBus.getDefault().post(new FishShowCallActivity());
                EventBus.getDefault().post(new FinishRTCActivityEvent());
                break;
            case "CHAT_COUNTDOWN_NOTICE":
                EventBus.getDefault().post(gson.fromJson(message, CountdownBean.class));
                EventBus.getDefault().post(new StartRTCActivityEvent());
                break;
            case "USER_MULTI_LOGIN_NOTICE":
                // Parsed into the private Registration type just to read registrationId. If the
                // message lacks it, the value is null, which never equals a non-null local id, so
                // the user is logged out.
                String registrationId = gson.fromJson(message, Registration.class).registrationId;
                // A notice carrying this device's own push registration id is ignored; any other
                // id triggers logout.
                if (!TextUtils.equals(registrationId, JPushInterface.getRegistrationID(this))) {
                    LogoutEvent event = new LogoutEvent();
                    event.setShowDialog(true);
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

    private void openAnswerPage(CallInfo callInfo) {
        Intent intent = new Intent(this, SingleVideoCallAnswerActivity.class);
        // A Service has no task of its own; starting an activity from it without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("roomId", callInfo.getRoomId());
        intent.putExtra("orgId", callInfo.getOrgId());
        intent.putExtra("userId", callInfo.getUserId());
        intent.putExtra("sessionId", callInfo.getSessionId());
        intent.putExtra("assemblyId", callInfo.getAssemblyId());
        intent.putExtra("calleeName", callInfo.getCalleeName());
        intent.putExtra("recordId", callInfo.getRecordId());
        // The callee's icon is passed under the key callerPortrait.
        intent.putExtra("callerPortrait", callInfo.getCalleeIcon());
        intent.putExtra("username", callInfo.getUsername());
        startActivity(intent);
        notifyCall(callInfo.getCalleeName());
    }

    /** A notification of the incoming call; tapping it goes through NotificationClickReceiver to the home. */
    private void notifyCall(String name) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from API 26. Creating one with an existing id again is allowed, so
        // calling this on every call is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.txt_calling), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent click = new Intent(this, NotificationClickReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls. Targets
        // from API 31 must state mutability, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.icon_video_calling)
                .setContentTitle(getString(R.string.txt_calling))
                .setContentText(name)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Notification id 0 is fixed, so a new incoming call replaces the previous notification
        // instead of stacking.
        manager.notify(0, builder.build());
    }

    @Override
    public void onDestroy() {
        // Set before closing, so the onClose that close triggers cannot lead to a new connection.
        stopped = true;
        // Drops queued retries and any messages not yet handled.
        mainHandler.removeCallbacksAndMessages(null);
        if (client != null) {
            client.close();
            client = null;
        }
        super.onDestroy();
    }

    /**
     * Gson fills this field by reflection from the registrationId key, so it needs no getter.
     */
    private static class Registration {
        String registrationId;
    }
}
