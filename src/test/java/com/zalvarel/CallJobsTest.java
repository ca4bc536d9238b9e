/*
 * Runs the app's call flows end to end on Robolectric, against the local HTTP server on port 8866
 * and its call socket on 8867. Each job first logs in, opens H5HomeActivity and connects
 * WebService's socket. The other party acts only through HTTP posts, and her own WebSocket queues
 * what the server sends her. Where the TRTC cloud would call the app, the test calls the listener
 * the screen registered on TRTCCloud's shared instance, and reads its private fields to check
 * room, audio and camera state. Every activity and service controller is collected in one list and
 * torn down in reverse order after each test; RecordingSubscriber records the names of EventBus
 * events.
 */
package com.zalvarel;

import static com.zalvarel.AppTestSupport.app;
import static com.zalvarel.AppTestSupport.idleUntil;
import static com.zalvarel.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zalvarel.helper.CallFloatViewHelper;
import com.zalvarel.helper.FloatViewHelper;
import com.zalvarel.service.NotificationClickReceiver;
import com.zalvarel.service.TXService;
import com.zalvarel.service.WebService;
import com.zalvarel.ui.activities.PwdLoginActivity;
import com.zalvarel.ui.activities.RTCActivity;
import com.zalvarel.ui.activities.RTCActivity_bac;
import com.zalvarel.ui.activities.SingleVideoCallAnswerActivity;
import com.zalvarel.ui.activities.SingleVoiceCallActivity;
import com.zalvarel.ui.dialog.LogoutAppDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/**
 * Calls, floating windows, push and call signalling, run from their start on the stand-ins. The user
 * zhangwei is logged in on the app; lina is the other party: her page places or answers calls through the
 * server's HTTP endpoints and her socket receives what the server tells her. Where the TRTC cloud would call the
 * app (the peer joins, shows video), the test calls the listener the screen set.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Base for relative paths in post(); callers pass absolute URLs for other endpoints on the
     * same server.
     */
    private static final String API = "http://127.0.0.1:8866/crmappapi";
    /**
     * Holds ActivityController and ServiceController objects in creation order. signedInWithSocket
     * adds the home first, which groupCallOverlay relies on when it takes index 0.
     */
    private final List<Object> controllers = new ArrayList<>();
    /**
     * The peers' sockets, closed after each test.
     */
    private final List<WebSocketClient> peers = new ArrayList<>();
    /**
     * Set by signedInWithSocket or callSignalling; bridge() and shadowOf(home) fail until it is
     * set.
     */
    private H5HomeActivity home;

    @Before
    public void overlayAllowed() {
        // Overlay permission is granted by default; videoCall denies it for a moment to reach the
        // settings path.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Reverse order destroys the most recently started screen or service first and the home
        // last.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Object c = controllers.get(i);
            // Anything that is not an ActivityController is cast to ServiceController, so only
            // these two kinds may be added.
            if (c instanceof ActivityController) {
                ((ActivityController<?>) c).pause().stop().destroy();
            } else {
                ((ServiceController<?>) c).destroy();
            }
        }
        for (WebSocketClient p : peers) {
            p.close();
        }
        // Runs the work posted by the destroy calls and socket closes before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the jobs ---------------------------------------------------------------------------------

    @Test
    public void voiceCall() throws Exception {
        signedInWithSocket();
        // The peer's socket is opened before the call is placed, so the queue captures every
        // message the server sends her about it.
        BlockingQueue<String> lina = peer("lina");
        // Mode 1 is the voice call here. The call lasts 61 s, so the server's countdown notice
        // comes during the test.
        JsonObject call = placeFromPage(1, 61);
        // The voice screen is started on the application context, whereas video calls go through
        // the home, which is why this reads shadowOf(app()).
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SingleVoiceCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("李娜", started.getStringExtra("callerName"));
        assertEquals(call.get("roomId").getAsString(), started.getStringExtra("roomId"));
        SingleVoiceCallActivity voice = start(SingleVoiceCallActivity.class, started);
        assertEquals("李娜", text(voice, R.id.tv_user_name));
        // The screen's room parameters on the shared cloud show it joined as the logged-in user,
        // in the room the server assigned to the call.
        TRTCCloudDef.TRTCParams room = field(trtc(), "mRoomParams");
        assertEquals("zhangwei", room.userId);
        assertEquals(call.get("roomId").getAsInt(), room.roomId);

        answer(call, "lina", 1);
        // The test plays the cloud's role and reports the peer entering the room, which hides the
        // waiting text.
        trtcListener().onRemoteUserEnterRoom("lina");
        assertEquals(View.INVISIBLE, voice.findViewById(R.id.tv_waiting_for_the_answer).getVisibility());
        // Two seconds of looper time; the regex takes a reading of 02 or 03 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(text(voice, R.id.tv_call_time).matches("00:00:0[23]"));

        // The microphone button stops local audio capture, which the cloud's private flag shows.
        voice.findViewById(R.id.iv_mkf).performClick();
        assertFalse((Boolean) field(trtc(), "mLocalAudioStarted"));
        // The hands-free button toggles: the first click activates it and routes audio to the
        // speaker, the second goes back to the earpiece. Remote audio stays unmuted throughout.
        voice.findViewById(R.id.iv_handsfree).performClick();
        assertTrue(voice.findViewById(R.id.iv_handsfree).isActivated());
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, (int) field(trtc(), "mAudioRoute"));
        voice.findViewById(R.id.iv_handsfree).performClick();
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, (int) field(trtc(), "mAudioRoute"));
        assertFalse((Boolean) field(trtc(), "mAllRemoteAudioMuted"));

        // The call has 61 s: the server's countdown notice comes a second after the answer.
        View card = voice.findViewById(R.id.extension_time_cv);
        // The card appears once the countdown notice arrives over the app's socket; idleUntil
        // keeps pumping the looper until then.
        idleUntil("the countdown card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("延长10分钟", text(voice, R.id.extend_tv));
        // Extending asks the server for more time, and the card hides once the reply is handled.
        voice.findViewById(R.id.extend_cv).performClick();
        idleUntil("the extension", () -> card.getVisibility() == View.GONE);

        voice.findViewById(R.id.iv_hang_up).performClick();
        idleUntil("the voice screen to close", voice::isFinishing);
        // Other messages queued on the peer's socket before the hang-up are skipped by receives.
        receives(lina, "CHAT_VIDEO_HANGUP");
    }

    @Test
    public void videoCall() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        // With overlay permission denied, handing a video call to the bridge opens the system's
        // overlay settings instead of the call screen.
        ShadowSettings.setCanDrawOverlays(false);
        JsonObject call = placeFromPage(2, 61);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // After the permission is granted, the same CallInfo JSON is handed to the bridge again,
        // and this time the call screen opens from the home.
        bridge().startCallSomeone(call.toString());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RTCActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("李娜", started.getStringExtra("calleeName"));
        RTCActivity rtc = start(RTCActivity.class, started);
        assertEquals("李娜", text(rtc, R.id.tv_user_name));
        assertEquals("zhangwei", ((TRTCCloudDef.TRTCParams) field(trtc(), "mRoomParams")).userId);

        answer(call, "lina", 1);
        trtcListener().onRemoteUserEnterRoom("lina");
        // Once the peer's video is available, the calling view is gone, the main view shows the
        // remote picture and the small one the local picture, as told by their background colours.
        trtcListener().onUserVideoAvailable("lina", true);
        View main = rtc.findViewById(R.id.trtc_tc_cloud_view_main);
        View small = rtc.findViewById(R.id.trtc_tc_cloud_view_1);
        assertEquals(View.GONE, rtc.findViewById(R.id.rl_call_view).getVisibility());
        assertEquals(REMOTE, color(main));
        assertEquals(LOCAL, color(small));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(text(rtc, R.id.tv_time).matches("通话时长:00:0[23]"));

        // Clicking the small view swaps the two: the small view moves into rl_lacation_video and
        // the main view into ll_top. A second click puts the small view back into ll_top.
        small.performClick();
        assertEquals(rtc.findViewById(R.id.rl_lacation_video), small.getParent());
        assertEquals(rtc.findViewById(R.id.ll_top), main.getParent());
        small.performClick();
        assertEquals(rtc.findViewById(R.id.ll_top), small.getParent());
        // The camera button turns the local picture off, which changes the small view's
        // background, and a second click turns it back on; the remote picture stays in the main
        // view both times.
        rtc.findViewById(R.id.iv_is_open_video).performClick();
        assertEquals(REMOTE, color(main));
        assertFalse(color(small) == LOCAL);
        rtc.findViewById(R.id.iv_is_open_video).performClick();
        assertEquals(REMOTE, color(main));
        assertEquals(LOCAL, color(small));
        // One click of the switch button leaves the cloud on the rear camera.
        rtc.findViewById(R.id.iv_switch_camera).performClick();
        assertFalse((Boolean) field(trtc(), "mFrontCamera"));
        rtc.findViewById(R.id.iv_mkf).performClick();
        assertFalse((Boolean) field(trtc(), "mLocalAudioStarted"));
        // A single click here gives the earpiece route, whereas on the voice screen the first
        // click gives the speaker.
        rtc.findViewById(R.id.iv_handsfree).performClick();
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, (int) field(trtc(), "mAudioRoute"));

        View card = rtc.findViewById(R.id.extension_time_cv);
        // The same 61 s call, so the countdown card appears and the extension hides it, as in the
        // voice call.
        idleUntil("the countdown card", () -> card.getVisibility() == View.VISIBLE);
        rtc.findViewById(R.id.extend_cv).performClick();
        idleUntil("the extension", () -> card.getVisibility() == View.GONE);

        rtc.findViewById(R.id.iv_hang_up).performClick();
        idleUntil("the video call to close", rtc::isFinishing);
        receives(lina, "CHAT_VIDEO_HANGUP");
    }

    @Test
    public void answerVideoCall() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        SingleVideoCallAnswerActivity answer = start(SingleVideoCallAnswerActivity.class, invitedBy("lina"));
        assertEquals("李娜", text(answer, R.id.tv_user_name));
        // Accepting closes the answer page, tells the caller through the server, and starts the
        // video call with beCalled set to "YES".
        answer.findViewById(R.id.iv_access_call).performClick();
        idleUntil("the answer page to close", answer::isFinishing);
        receives(lina, "CHAT_VIDEO_ACCEPT");
        Intent video = shadowOf(answer).getNextStartedActivity();
        assertEquals(RTCActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("YES", video.getStringExtra("beCalled"));
        RTCActivity rtc = start(RTCActivity.class, video);
        // As the callee, the video screen hides the calling view at once, with no video event from
        // the peer needed.
        assertEquals(View.GONE, rtc.findViewById(R.id.rl_call_view).getVisibility());
        assertEquals("zhangwei", ((TRTCCloudDef.TRTCParams) field(trtc(), "mRoomParams")).userId);
    }

    @Test
    public void floatingWindows() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        // A 600 s call, so no countdown notice takes part in this test.
        JsonObject call = placeFromPage(1, 600);
        SingleVoiceCallActivity voice = start(SingleVoiceCallActivity.class, shadowOf(app()).getNextStartedActivity());
        // Shrinking puts a floating window in place of the screen; CallFloatViewHelper keeps it in
        // a static field, which floatingWindow() reads.
        voice.findViewById(R.id.iv_shrink).performClick();
        View waiting = floatingWindow();
        assertEquals("呼叫中", ((TextView) waiting.findViewById(R.id.tv_call_status)).getText().toString());
        // The answer brings the call back.
        answer(call, "lina", 1);
        // The peer's answer, reaching the app over its socket, removes the waiting window and
        // starts the voice screen again.
        idleUntil("the call back", () -> !waiting.isAttachedToWindow());
        assertEquals(SingleVoiceCallActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        trtcListener().onRemoteUserEnterRoom("lina");

        // Once the peer is in the room, a shrunk window shows the elapsed time instead of the
        // calling status; after two seconds of looper time it reads 02 to 04 seconds.
        voice.findViewById(R.id.iv_shrink).performClick();
        View window = floatingWindow();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(((TextView) window.findViewById(R.id.tv_call_status)).getText().toString().matches("00:00:0[2-4]"));
        // Clears earlier starts so that the next assertion sees only what the tap on the window
        // started.
        shadowOf(app()).clearNextStartedActivities();
        window.performClick();
        idleUntil("the window to go", () -> !window.isAttachedToWindow());
        assertEquals(SingleVoiceCallActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        voice.findViewById(R.id.iv_shrink).performClick();
        View again = floatingWindow();
        // The peer hangs up through the server: the voice screen finishes and the window it left
        // is removed.
        hangUpAs(call, "lina");
        idleUntil("the call to end", voice::isFinishing);
        idleUntil("the window to go", () -> !again.isAttachedToWindow());
    }

    @Test
    public void groupCallOverlay() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        // TXService is created directly, without a start command, and it shows the group-call
        // overlay itself when the call arrives.
        ServiceController<TXService> service = Robolectric.buildService(TXService.class).create();
        controllers.add(service);
        // Here the peer calls the logged-in user with type 2, the group call, rather than the page
        // placing a call.
        JsonObject call = post("/chat/access/startCall", "callerCode", "lina", "calleeCode", "zhangwei", "mode", "2", "type", "2")
                .getAsJsonObject("obj");
        View full = field(service.get(), "mFullVideoView");
        idleUntil("the group-call overlay", full::isAttachedToWindow);
        TRTCCloudDef.TRTCParams room = field(trtc(), "mRoomParams");
        assertEquals(call.get("roomId").getAsInt(), room.roomId);
        assertEquals("zhangwei", room.userId);
        trtcListener().onUserVideoAvailable("lina", true);

        // Index 0 is the home, which signedInWithSocket added first. Pausing it makes the service
        // trade the full overlay for its small window; the home is resumed right after.
        ActivityController<H5HomeActivity> homeController = (ActivityController<H5HomeActivity>) controllers.get(0);
        homeController.pause();
        View small = field(service.get(), "mSmallVidioView");
        idleUntil("the small window", small::isAttachedToWindow);
        assertFalse(full.isAttachedToWindow());
        homeController.resume();

        // Tapping the small window brings the full overlay back.
        small.findViewById(R.id.trtc_small_video).performClick();
        idleUntil("the full overlay back", full::isAttachedToWindow);
        // Hanging up from the overlay tells the peer, leaves the room (the room parameters become
        // null) and then removes the overlay.
        full.findViewById(R.id.video_ll_hangup).performClick();
        receives(lina, "CHAT_VIDEO_HANGUP");
        assertNull(field(trtc(), "mRoomParams"));
        idleUntil("the overlay to close", () -> !full.isAttachedToWindow());
    }

    @Test
    public void pushMessages() {
        signedInWithSocket();
        // A multi-login push makes the app show its logout dialog.
        push("{\"messageType\":\"USER_MULTI_LOGIN_NOTICE\"}");
        assertTrue(logoutDialogShown());

        shadowOf(app()).clearNextStartedActivities();
        // An invite push with mode 2 starts the video screen straight away. The push is received
        // outside any activity, so the intent carries FLAG_ACTIVITY_NEW_TASK.
        push("{\"messageType\":\"CHAT_VIDEO_INVITE\",\"roomId\":\"123456\",\"userId\":\"zhangwei\",\"username\":\"zhangwei\","
                + "\"sessionId\":\"s1\",\"assemblyId\":\"a1\",\"recordId\":\"r1\",\"orgId\":\"o1\",\"calleeName\":\"李娜\",\"type\":1,\"mode\":2}");
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals(RTCActivity.class.getName(), video.getComponent().getClassName());
        assertTrue((video.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        RTCActivity rtc = start(RTCActivity.class, video);
        assertEquals("李娜", text(rtc, R.id.tv_user_name));
        // broadcast() idles the looper before it returns, so the card is already visible when this
        // line finishes.
        push("{\"messageType\":\"CHAT_COUNTDOWN_NOTICE\",\"assemblyId\":\"a1\",\"sessionId\":\"s1\",\"timeLength\":10,\"countdown\":60}");
        assertEquals(View.VISIBLE, rtc.findViewById(R.id.extension_time_cv).getVisibility());
        assertEquals("延长10分钟", text(rtc, R.id.extend_tv));

        // Opening the arrived notification brings the home.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app()).clearNextStartedActivities();
        // Takes the first notification the app posted, recovers the intent saved in its content
        // PendingIntent, and delivers it to the receivers the manifest declares for it.
        broadcast(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(H5HomeActivity.class.getName(), opened.getComponent().getClassName());

        // A click broadcast with a link opens the home and passes the link on as an extra of the
        // same name.
        broadcast(new Intent(app(), NotificationClickReceiver.class).putExtra("link", "/message?id=7"));
        Intent linked = shadowOf(app()).getNextStartedActivity();
        assertEquals(H5HomeActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals("/message?id=7", linked.getStringExtra("link"));
    }

    @Test
    public void callSignalling() throws Exception {
        // Logs in by hand, without signedInWithSocket, so the test can check that the home itself
        // starts WebService.
        Intent homeIntent = logIn("13800000001", "Zw123456");
        home = start(H5HomeActivity.class, homeIntent);
        Intent service = null;
        // Drains every started service and keeps the last WebService intent; a queue holding no
        // WebService start leaves service null.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (WebService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        assertNotNull(service);
        // The service is then run under a controller, since Robolectric does not run a service
        // from the started-service queue.
        ServiceController<WebService> web = socket();
        // Registered before the call is placed, so that no event about it is missed.
        RecordingSubscriber events = new RecordingSubscriber();

        // An invite opens the answer page with its extras and a notification.
        Intent answerIntent = invitedBy("lina");
        assertEquals(SingleVideoCallAnswerActivity.class.getName(), answerIntent.getComponent().getClassName());
        assertEquals("zhangwei", answerIntent.getStringExtra("username"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The invite also posted a notification with id 0.
        assertNotNull(shadowOf(nm).getNotification(0));

        // zhangwei calls lina: her answer, the countdown and her hang-up reach the app as events.
        JsonObject call = post("/chat/access/startCall", "callerCode", "zhangwei", "calleeCode", "lina", "mode", "2", "seconds", "61")
                .getAsJsonObject("obj");
        answer(call, "lina", 1);
        // The peer's answer reaches the app as two events, and the countdown of the 61 s call as a
        // third.
        idleUntil("the answer", () -> events.has("UserInEvent") && events.has("CallEvent"));
        idleUntil("the countdown", () -> events.has("CountdownBean"));
        hangUpAs(call, "lina");
        idleUntil("the hang-up", () -> events.has("FishShowCallActivity") && events.has("FinishRTCActivityEvent")
                && events.has("DissimFloatingViewEvent"));

        // A login on another device asks this one to log out.
        post("http://127.0.0.1:8866/notification/app/checkMultiLogin?userName=zhangwei&registrationId=other-device");
        idleUntil("the logout dialog", this::logoutDialogShown);
        post("http://127.0.0.1:8866/notification/app/logout", "userName", "zhangwei");

        // The login screen stops the service.
        while (shadowOf(app()).getNextStoppedService() != null) {
        }
        // Opening the login screen stops WebService.
        start(PwdLoginActivity.class, new Intent());
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(WebService.class.getName(), stopped.getComponent().getClassName());
        events.close();
    }

    // ---- rules and error paths --------------------------------------------------------------------

    /** The voice call: no answer closes it after 60 s; an answer with video opens the video call, which goes on. */
    @Test
    public void voiceCallWatchdogAndUpgrade() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        placeFromPage(1, 600);
        SingleVoiceCallActivity unanswered = start(SingleVoiceCallActivity.class, shadowOf(app()).getNextStartedActivity());
        // Fifty-nine seconds of looper time with no answer leave the voice screen open; three
        // more, 62 in all, close it.
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS);
        assertFalse(unanswered.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(unanswered.isFinishing());

        JsonObject call = placeFromPage(1, 600);
        SingleVoiceCallActivity voice = start(SingleVoiceCallActivity.class, shadowOf(app()).getNextStartedActivity());
        // The answer comes with mode 2, which switches the call to video: the voice screen
        // finishes and starts the video screen with the username extra.
        answer(call, "lina", 2);
        idleUntil("the video call to open", voice::isFinishing);
        Intent video = shadowOf(voice).getNextStartedActivity();
        assertEquals(RTCActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("zhangwei", video.getStringExtra("username"));
        RTCActivity rtc = start(RTCActivity.class, video);
        ((ActivityController<?>) controllers.get(controllers.size() - 2)).pause().stop().destroy();
        controllers.remove(controllers.size() - 2);
        // One second of looper time, a real 300 ms pause and another idle let work posted by the
        // destroyed voice screen, including any network replies, run before the video screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rtc.isFinishing());
        assertEquals("zhangwei", ((TRTCCloudDef.TRTCParams) field(trtc(), "mRoomParams")).userId);
        trtcListener().onUserVideoAvailable("lina", true);
        assertEquals(REMOTE, color(rtc.findViewById(R.id.trtc_tc_cloud_view_main)));
        // Each poll waits up to 300 ms, so the loop ends after the first quiet gap. No message the
        // peer got may be a hang-up or a cancel.
        for (String m; (m = lina.poll(300, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(m, m.contains("HANGUP") || m.contains("CANCEL"));
        }
    }

    /** The video call's full-screen float: the peer's video moves into a window and back; the call's end removes it. */
    @Test
    public void videoFloatingWindow() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        JsonObject call = placeFromPage(2, 600);
        RTCActivity rtc = start(RTCActivity.class, shadowOf(home).getNextStartedActivity());
        // Waits for the answer's CallEvent and then unregisters, so later events are not recorded.
        RecordingSubscriber events = new RecordingSubscriber();
        answer(call, "lina", 1);
        idleUntil("the answer", () -> events.has("CallEvent"));
        events.close();
        trtcListener().onUserVideoAvailable("lina", true);
        View main = rtc.findViewById(R.id.trtc_tc_cloud_view_main);
        View content = rtc.findViewById(R.id.rl_lacation_video);

        // Full-screen mode moves the main video view into a window that FloatViewHelper keeps in a
        // static field; 100 ms of looper time lets the window be added.
        rtc.findViewById(R.id.iv_full_screen).performClick();
        View window = field(com.zalvarel.helper.FloatViewHelper.class, "mShowView");
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(window.isAttachedToWindow());
        assertEquals(window.findViewById(R.id.fl_video_content), main.getParent());
        assertEquals(REMOTE, color(main));
        shadowOf(app()).clearNextStartedActivities();
        // Tapping the window removes it, returns the main view to rl_lacation_video and starts the
        // video screen again.
        window.performClick();
        idleUntil("the window to go", () -> !window.isAttachedToWindow());
        assertEquals(content, main.getParent());
        assertEquals(RTCActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The window that is gone no longer answers a later call's countdown notice.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.zalvarel.event.StartRTCActivityEvent());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A second float, ended by the peer's hang-up: both the screen and the window go.
        rtc.findViewById(R.id.iv_full_screen).performClick();
        View again = field(com.zalvarel.helper.FloatViewHelper.class, "mShowView");
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(again.isAttachedToWindow());
        hangUpAs(call, "lina");
        idleUntil("the call to end", () -> rtc.isFinishing() && !again.isAttachedToWindow());
    }

    /** The caller cancels an unanswered video call; the server tells the callee. */
    @Test
    public void videoCallCancelTellsServer() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        JsonObject call = placeFromPage(2, 600);
        RTCActivity rtc = start(RTCActivity.class, shadowOf(home).getNextStartedActivity());
        // On an unanswered video call the caller's button is iv_hang_up1, and it sends a cancel to
        // the callee rather than a hang-up.
        rtc.findViewById(R.id.iv_hang_up1).performClick();
        idleUntil("the video call to close", rtc::isFinishing);
        receives(lina, "CHAT_VIDEO_CANCEL");
    }

    /** The callee declines (the caller hears of it), or the caller cancels first (the answer page closes). */
    @Test
    public void answerPageDeclineAndCancel() throws Exception {
        signedInWithSocket();
        BlockingQueue<String> lina = peer("lina");
        SingleVideoCallAnswerActivity declined = start(SingleVideoCallAnswerActivity.class, invitedBy("lina"));
        // Declining from the answer page closes it and tells the caller.
        declined.findViewById(R.id.iv_hang_up).performClick();
        idleUntil("the answer page to close", declined::isFinishing);
        receives(lina, "CHAT_VIDEO_REFUSE");

        Intent second = invitedBy("lina");
        SingleVideoCallAnswerActivity cancelled = start(SingleVideoCallAnswerActivity.class, second);
        // An inviteResult of "0" from the caller cancels the invite; the open answer page closes
        // and shows a toast.
        post("/chat/access/videoInviteEnter", "assemblyId", second.getStringExtra("assemblyId"),
                "sessionId", second.getStringExtra("sessionId"), "userId", "lina", "inviteResult", "0");
        idleUntil("the answer page to close", cancelled::isFinishing);
        assertEquals("对方已取消通话", ShadowToast.getTextOfLatestToast());
    }

    /** The voice call's window: a drag moves it without opening the call; a new shrink and a later call's answer find no old window. */
    @Test
    public void voiceFloatingWindowDragAndLaterCall() throws Exception {
        signedInWithSocket();
        JsonObject call = placeFromPage(1, 600);
        SingleVoiceCallActivity voice = start(SingleVoiceCallActivity.class, shadowOf(app()).getNextStartedActivity());
        voice.findViewById(R.id.iv_shrink).performClick();
        View window = floatingWindow();
        // The window's layout parameters are kept in a static field; a drag changes their x
        // coordinate.
        WindowManager.LayoutParams lp = field(CallFloatViewHelper.class, "mFloatParams");
        int x = lp.x;
        shadowOf(app()).clearNextStartedActivities();
        // The drag moves the raw position 100 px right, so x grows by exactly 100; nothing is
        // started, since a drag is not taken as a tap.
        drag(window);
        assertEquals(x + 100, lp.x);
        assertTrue(window.isAttachedToWindow());
        assertNull(shadowOf(app()).getNextStartedActivity());

        window.performClick();
        idleUntil("the window to go", () -> !window.isAttachedToWindow());
        // Registered before the later video call, so that its answer events and any subscriber
        // exception are recorded.
        RecordingSubscriber events = new RecordingSubscriber();
        voice.findViewById(R.id.iv_shrink).performClick();
        View again = floatingWindow();
        hangUpAs(call, "lina");
        idleUntil("the call to end", () -> voice.isFinishing() && !again.isAttachedToWindow());
        ((ActivityController<?>) controllers.remove(controllers.size() - 1)).pause().stop().destroy();
        JsonObject video = placeFromPage(2, 600);
        shadowOf(app()).clearNextStartedActivities();
        // Answering the later video call must post CallEvent without any subscriber throwing
        // (EventBus posts SubscriberExceptionEvent when one does) and without any old window
        // starting a screen.
        answer(video, "lina", 1);
        idleUntil("the answer", () -> events.has("CallEvent"));
        events.close();
        assertFalse(events.has("SubscriberExceptionEvent"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** RTCActivity_bac: back from home before the peer's video, the switch, the peer full screen and back, its float dragged and tapped, the hang-up. */
    @Test
    public void olderVideoCallScreen() throws Exception {
        signedInWithSocket();
        JsonObject call = placeFromPage(2, 600);
        // Reuses the intent the home started for the video call, retargeted to RTCActivity_bac.
        ActivityController<RTCActivity_bac> c = Robolectric.buildActivity(RTCActivity_bac.class,
                shadowOf(home).getNextStartedActivity().setClass(app(), RTCActivity_bac.class)).setup();
        controllers.add(c);
        RTCActivity_bac rtc = c.get();
        // Going to the background and back before the peer's video arrives.
        c.pause().stop().restart().resume();
        trtcListener().onUserVideoAvailable("lina", true);
        View small = rtc.findViewById(R.id.trtc_tc_cloud_view_1);
        View top = rtc.findViewById(R.id.ll_top);
        // After this click the small view sits in ll_top.
        small.performClick();
        assertEquals(top, small.getParent());
        // showBigvideo opens a dialog kept in the screen's dialog field; dismissing it leaves the
        // small view in ll_top, now showing the remote picture.
        rtc.showBigvideo(0);
        ((android.app.Dialog) field(rtc, "dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, small.getParent());
        assertEquals(REMOTE, color(small));

        rtc.findViewById(R.id.iv_full_screen).performClick();
        View window = field(FloatViewHelper.class, "mShowView");
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The drag leaves the window attached; the tap after it removes the window and puts the
        // main view back into ll_top.
        drag(window);
        assertTrue(window.isAttachedToWindow());
        window.performClick();
        idleUntil("the window to go", () -> !window.isAttachedToWindow());
        assertEquals(top, rtc.findViewById(R.id.trtc_tc_cloud_view_main).getParent());
        // The hang-up must end the screen without any subscriber throwing.
        RecordingSubscriber events = new RecordingSubscriber();
        hangUpAs(call, "lina");
        idleUntil("the call to end", rtc::isFinishing);
        events.close();
        assertFalse(events.has("SubscriberExceptionEvent"));
    }

    /** The group-call overlay leaves the room when the peer's video goes, and when the peer leaves. */
    @Test
    public void groupCallPeerGone() throws Exception {
        signedInWithSocket();
        ServiceController<TXService> service = Robolectric.buildService(TXService.class).create();
        controllers.add(service);
        View full = field(service.get(), "mFullVideoView");
        // Two rounds on the same service and overlay: in the first the peer's video goes away, in
        // the second the peer leaves the room. Each round must leave the room and close the
        // overlay.
        for (int i = 0; i < 2; i++) {
            post("/chat/access/startCall", "callerCode", "lina", "calleeCode", "zhangwei", "mode", "2", "type", "2");
            // Waits for the room parameters too, because the previous round set them to null.
            idleUntil("the group-call overlay", () -> full.isAttachedToWindow() && field(trtc(), "mRoomParams") != null);
            trtcListener().onUserVideoAvailable("lina", true);
            if (i == 0) {
                trtcListener().onUserVideoAvailable("lina", false);
            } else {
                trtcListener().onRemoteUserLeaveRoom("lina", 0);
            }
            assertNull(field(trtc(), "mRoomParams"));
            idleUntil("the overlay to close", () -> !full.isAttachedToWindow());
        }
    }

    /** A voice call's hang-up that the server refuses (a call it does not know) says so; the call stays. */
    @Test
    public void voiceHangUpRefused() throws Exception {
        signedInWithSocket();
        placeFromPage(1, 600);
        // The assemblyId extra is replaced with one the server does not know, so it refuses the
        // hang-up with a toast and the screen stays open.
        SingleVoiceCallActivity voice = start(SingleVoiceCallActivity.class,
                shadowOf(app()).getNextStartedActivity().putExtra("assemblyId", "unknown"));
        voice.findViewById(R.id.iv_hang_up).performClick();
        idleUntil("the refusal", () -> "通话不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(voice.isFinishing());
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static final int LOCAL = 0xFF455A64, REMOTE = 0xFF2E7D32;

    /** zhangwei logged in, the home open and its call-signalling service connected. */
    private void signedInWithSocket() {
        Intent homeIntent = logIn("13800000001", "Zw123456");
        // Zeroed so that the wait below can tell when the home has loaded the value; one left over
        // from an earlier test would satisfy the wait at once.
        com.zalvarel.tx.GenerateTestUserSig.SDKAPPID = 0;
        home = start(H5HomeActivity.class, homeIntent);
        idleUntil("the media key", () -> com.zalvarel.tx.GenerateTestUserSig.SDKAPPID != 0);
        // The socket is connected after the home is up; placeFromPage and the push tests use both.
        socket();
    }

    /**
     * Only a LogoutAppDialog that is still showing counts.
     */
    private boolean logoutDialogShown() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LogoutAppDialog && d.isShowing()) return true;
        }
        return false;
    }

    private ServiceController<WebService> socket() {
        // Creates WebService and gives it one start command (flags 0, startId 1), then waits until
        // its private client socket is open.
        ServiceController<WebService> web = Robolectric.buildService(WebService.class).create().startCommand(0, 1);
        controllers.add(web);
        idleUntil("the call socket", () -> {
            WebSocketClient client = field(web.get(), "client");
            return client != null && client.isOpen();
        });
        return web;
    }

    /**
     * Every screen goes into controllers, so tearDown destroys it.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * The object the home registered on its WebView under the name "Android", the one the H5 page
     * calls.
     */
    private H5HomeActivity.JavaScriptinterface bridge() {
        return (H5HomeActivity.JavaScriptinterface) shadowOf((WebView) home.findViewById(R.id.webview))
                .getJavascriptInterface("Android");
    }

    /** zhangwei's page places a call to lina and hands its CallInfo to the bridge, as the H5 page does. */
    private JsonObject placeFromPage(int mode, int seconds) throws Exception {
        JsonObject call = post("/chat/access/startCall", "callerCode", "zhangwei", "calleeCode", "lina",
                "mode", String.valueOf(mode), "seconds", String.valueOf(seconds)).getAsJsonObject("obj");
        // Clears earlier starts so the caller reads the call screen that the bridge starts.
        shadowOf(app()).clearNextStartedActivities();
        bridge().startCallSomeone(call.toString());
        return call;
    }

    /** The caller's page places a video call to zhangwei; returns the answer page's intent that arrives. */
    private Intent invitedBy(String caller) throws Exception {
        // Clears first so that the wait ends on the invite's own start rather than an older one.
        shadowOf(app()).clearNextStartedActivities();
        post("/chat/access/startCall", "callerCode", caller, "calleeCode", "zhangwei", "mode", "2");
        idleUntil("the invite", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * inviteResult "1" accepts, with the mode the answer uses; the server must reply with a result
     * of "SUCCESS".
     */
    private static void answer(JsonObject call, String callee, int mode) throws Exception {
        JsonObject r = post("/chat/access/videoInviteEnter", "assemblyId", call.get("assemblyId").getAsString(),
                "sessionId", call.get("sessionId").getAsString(), "userId", callee, "inviteResult", "1", "mode", String.valueOf(mode));
        assertEquals("SUCCESS", r.get("result").getAsString());
    }

    /**
     * The server's reply is not checked here; tests look for its effects instead.
     */
    private static void hangUpAs(JsonObject call, String user) throws Exception {
        post("/chat/access/videoHangUp", "assemblyId", call.get("assemblyId").getAsString(),
                "sessionId", call.get("sessionId").getAsString(), "userId", user);
    }

    /** The push cloud delivers a notification with these extras to the app's receiver. */
    private static void push(String extras) {
        // The message id comes from the extras' hash, so two different pushes usually get
        // different ids, while the same extras sent twice give the same id.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, String.valueOf(extras.hashCode()))
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    /**
     * Delivers a broadcast to the receivers the manifest declares for it, as the system does (Robolectric
     * registers no manifest receivers when it reads the binary manifest).
     */
    private static void broadcast(Intent intent) {
        // Fails if the manifest declares no receiver for the intent. Each receiver is built
        // through its no-argument constructor and its onReceive called directly, then the looper
        // is idled so the work it posted runs.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse(receivers.isEmpty());
        for (ResolveInfo r : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app(), intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the window 100 px right and down; the window follows it, so the touch stays on one spot of it. */
    private static void drag(View window) {
        // Down at raw (200, 300), then move and up at (300, 400), 50 ms apart. setLocation keeps
        // the window-local point at (10, 10), so only the raw coordinates change, by 100 px each
        // way.
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], i == 0 ? 200 : 300, i == 0 ? 300 : 400, 0);
            e.setLocation(10, 10);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View floatingWindow() {
        // Reads CallFloatViewHelper's static window field; 100 ms of looper time lets the window
        // be added before the check.
        View window = field(com.zalvarel.helper.CallFloatViewHelper.class, "view");
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(window.isAttachedToWindow());
        return window;
    }

    private static JsonObject post(String path, String... form) throws Exception {
        // A path that starts with "http" is used as it is; any other path is appended to API.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : API + path).openConnection();
        // Without form pairs the request goes out as a GET. Form entries alternate key and value;
        // only the values are URL-encoded, and an odd count runs past the end of the array.
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an HTTP error status, so any failing request fails the test.
        // The body must be a JSON object.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The other party's call socket, as her page keeps it. */
    private BlockingQueue<String> peer(String code) throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Connects to the call socket under the peer's code; every text message she receives goes
        // into the returned queue.
        WebSocketClient p = new WebSocketClient(URI.create("ws://127.0.0.1:8867/callSocket/" + code)) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
                got.add(m);
            }

            public void onClose(int c, String r, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        // Waits up to 5 s for the connection, then keeps the client so tearDown can close it.
        assertTrue(p.connectBlocking(5, TimeUnit.SECONDS));
        peers.add(p);
        return got;
    }

    /** The peer's socket gets a message of this type (within 10 s; others before it are skipped). */
    private static void receives(BlockingQueue<String> socket, String type) throws InterruptedException {
        // Each poll waits up to 10 s, so a steady flow of other messages can stretch the wait.
        // Skipped messages are gone from the queue, and each message must be a JSON object with a
        // messageType.
        for (String m; (m = socket.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (type.equals(JsonParser.parseString(m).getAsJsonObject().get("messageType").getAsString())) {
                return;
            }
        }
        throw new AssertionError("no " + type + " on the peer's socket");
    }

    private static TRTCCloud trtc() {
        // The app and the test share this one instance, so state a screen set is readable here.
        return TRTCCloud.sharedInstance(app());
    }

    private static TRTCCloudListener trtcListener() {
        // The listener the current screen or service registered; the test calls it in the cloud's
        // place.
        return field(trtc(), "mListener");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(View v) {
        // Works only for a background that is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Records the names of the call events the app posts. */
    public static class RecordingSubscriber {
        private final List<String> seen = new ArrayList<>();

        RecordingSubscriber() {
            // Stays registered until close() is called, so every test that creates one closes it.
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        /**
         * A subscriber for Object receives every event posted on the default bus, since EventBus
         * delivers events to subscribers of their supertypes by default.
         */
        @org.greenrobot.eventbus.Subscribe
        public void on(Object event) {
            seen.add(event.getClass().getSimpleName());
        }

        /**
         * Matches simple class names, with no package.
         */
        boolean has(String name) {
            return seen.contains(name);
        }

        void close() {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }
}
