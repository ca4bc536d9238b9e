/*
 * Drives the live-room screens end to end on Robolectric: a server reached over HTTP, STOMP
 * subscriptions for room broadcasts, and the shared TRTCCloud instance read by reflection. Each
 * test signs in through signIn, which also sets the API address and TRTC app settings, then
 * creates its own room with createRoom. Screens are opened with open and recorded in opened, so
 * closeScreens can tear them down. Other users' actions go straight to the server through token,
 * post and get. The tests then wait with idleUntil until both the server's state (detail,
 * detailJson) and the screens' views agree.
 */
package com.zalvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.net.entity.TXConfigResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.activities.CompereLiveActivity;
import com.zalvarel.ui.activities.EndLiveActivity;
import com.zalvarel.ui.activities.LivePlayCompereHenPingActivity;
import com.zalvarel.ui.activities.LivePlayCompereVerticalActivity;
import com.zalvarel.ui.activities.LivePlayActivity;
import com.zalvarel.ui.activities.StudioActivvity;
import com.zalvarel.util.MySpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live jobs on the stand-in server, its STOMP topics and the TRTC stand-in: anchor, compere, viewer. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest {
    /**
     * The compere form value every test passes to createRoom: an objStr id string and a one-entry
     * objs array whose id matches that string (102).
     */
    static final String COMPERE_LINA = "{\"objStr\":\"102\",\"objs\":[{\"code\":\"lina\",\"name\":\"李娜\",\"id\":102,\"dept_name\":\"\"}]}";
    /**
     * One OkHttpClient reused by token, post and get, which act as other accounts without going
     * through the app's HttpController or its stored session.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Every controller a test starts, in order. Tests index into it: opened.get(1) is the second
     * screen opened, which some tests destroy themselves.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs after each test so no screen's timers, sockets or TRTC listener carry into the next
     * test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Skips screens the test already destroyed, such as the live screen at opened.get(1)
            // or the page destroyed directly in the last test.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // The condition holds at once, so this returns on idleUntil's first check.
        AppTestSupport.idleUntil("screens closed", () -> true);
    }

    // ---- the anchor goes live ---------------------------------------------------------------------

    @Test
    public void anchorStartsPausesContinuesMutesAndEndsTheLive() throws Exception {
        // Signs in as the anchor account; signIn also sets Constant.API_URL and the TRTC app id
        // used when the live screen enters its room.
        signIn("13800000001", "Zw123456");
        // A MOBILE room with playback 1 and anchor id 101; the returned list item supplies both
        // ids: getId (string) for the REST calls and getRoomId (number) for TRTC.
        LiveListResp.MapBean.DataBean room = createRoom("主播直播", "MOBILE", 1, COMPERE_LINA, null, 101);
        // Granted before any screen opens, so the live screen does not stop at a permission
        // request (the reopened-room test leaves these ungranted).
        shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The anchor's studio, as the waiting list opens it, subscribes to the room's topics.
        Intent studioIntent = new Intent(AppTestSupport.app(), StudioActivvity.class)
                .putExtra("role_type", 20).putExtra("room_id", String.valueOf(room.getRoomId()))
                .putExtra("live_id", room.getId()).putExtra("user_id", room.getAnchor());
        // The studio is opened.get(0); the live screen opened below becomes opened.get(1), which
        // the end of the test destroys by index.
        Activity studio = open(StudioActivvity.class, studioIntent);
        // The title appears only once the studio's detail request has answered, so the start tap
        // below acts on a loaded room.
        AppTestSupport.idleUntil("the studio's detail", () -> "主播直播".contentEquals(
                ((TextView) studio.findViewById(R.id.tv_live_title)).getText()));
        studio.findViewById(R.id.iv_start_live).performClick();
        // The studio's start only queues an intent under Robolectric; the test takes it and opens
        // the live screen itself with the same extras.
        Intent playIntent = shadowOf(studio).getNextStartedActivity();
        Activity play = open(LivePlayActivity.class, playIntent);
        // Lets the live screen's STOMP client subscribe before the tap, so the status and message
        // broadcasts that follow are not missed.
        settle();

        play.findViewById(R.id.tv_start_live).performClick();
        // The server reports status 2 once the start request has been handled.
        AppTestSupport.idleUntil("the room to go live", () -> detail(room.getId()).getStatus() == 2);
        // trtcRoom stays null until the screen has called enterRoom on the shared TRTCCloud.
        AppTestSupport.idleUntil("TRTC room entered", () -> trtcRoom() != null);
        assertEquals(room.getRoomId(), trtcRoom().roomId);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtcRoom().role);
        // The TRTC user id is the anchor's account code, not the numeric anchor id 101 used when
        // creating the room.
        assertEquals("zhangwei", trtcRoom().userId);
        assertNotNull("recorded stream", trtcRoom().userDefineRecordId);
        // The field is JSON null until the first heartbeat reaches the server, and becomes a value
        // afterwards.
        AppTestSupport.idleUntil("the heartbeat", () -> detailJson(room.getId()).get("anchorHeartTime").isJsonPrimitive());
        // The clock has ticked at least once past its zero text.
        AppTestSupport.idleUntil("the clock", () -> !"00:00:00".contentEquals(((TextView) play.findViewById(R.id.tv_time)).getText()));

        // A viewer's comment reaches the anchor's list through the room's message topic.
        post(token("wangfang", "Wf123456"), "/live/service/sendMessage", "roomId", room.getId(),
                "content", "{\"type\":0,\"content\":\"主播好\"}");
        // The viewer's message is posted with that viewer's own token, so it reaches this screen
        // only through the room's message broadcast.
        RecyclerView comments = play.findViewById(R.id.rv_live_comment);
        // getChildCount counts laid-out rows, so 1 means the broadcast arrived and the list has
        // drawn it.
        AppTestSupport.idleUntil("the comment", () -> comments.getChildCount() == 1);
        assertEquals("主播好", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // Mute that viewer from the comment list.
        comments.getChildAt(0).findViewById(R.id.tv_name).performClick();
        // Tapping a commenter's name opens a popup; its title view holds the mute-this-user
        // option.
        TextView ban = shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_title);
        assertEquals("禁言该用户", ban.getText().toString());
        ban.performClick();
        // The ban is recorded on the server in banChatUsernames under the viewer's account code.
        AppTestSupport.idleUntil("the viewer banned", () -> detail(room.getId()).getBanChatUsernames().contains("wangfang"));

        // The mic goes off and on again.
        play.findViewById(R.id.live_btn_mute_audio).performClick();
        // trtcFlag reads the private field on the shared TRTCCloud; the first tap stops local
        // audio at once, before any server reply.
        assertFalse(trtcFlag("mLocalAudioStarted"));
        settle(); // a user's pace: the first request is through before the second tap
        play.findViewById(R.id.live_btn_mute_audio).performClick();
        // The second tap restarts local audio; the server's voiceStatus then reads 0.
        assertTrue(trtcFlag("mLocalAudioStarted"));
        AppTestSupport.idleUntil("voice on", () -> detailJson(room.getId()).get("voiceStatus").getAsInt() == 0);

        // Mute the whole room.
        play.findViewById(R.id.iv_voce).performClick();
        // A room-wide mute sets chatStatus to 0; reopening (in the compere test) sets it back to
        // 1.
        AppTestSupport.idleUntil("room-wide mute", () -> detail(room.getId()).getChatStatus() == 0);
        // The mic keeps its own state: the next tap turns it off.
        play.findViewById(R.id.live_btn_mute_audio).performClick();
        // The mic was on after the second tap, so this third tap turns it off; the room-wide mute
        // did not change it.
        assertFalse(trtcFlag("mLocalAudioStarted"));

        // Pause and continue.
        play.findViewById(R.id.iv_fore).performClick();
        // The pause overlay is shown synchronously by the tap, before the server's status changes
        // to 5.
        assertEquals(View.VISIBLE, play.findViewById(R.id.rl_pause_view).getVisibility());
        AppTestSupport.idleUntil("paused", () -> detail(room.getId()).getStatus() == 5);
        play.findViewById(R.id.tv_continue_live).performClick();
        assertEquals(View.GONE, play.findViewById(R.id.rl_pause_view).getVisibility());
        // Continuing hides the overlay at once and returns the server status to 2.
        AppTestSupport.idleUntil("continued", () -> detail(room.getId()).getStatus() == 2);

        // End through the dialog: the summary opens, the studio closes on the status broadcast.
        play.findViewById(R.id.tv_end_live).performClick();
        // The end button opens a confirm dialog; its ensure button finishes the screen right away.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        assertTrue(play.isFinishing());
        Intent end = shadowOf(play).getNextStartedActivity();
        assertEquals(EndLiveActivity.class.getName(), end.getComponent().getClassName());
        // The summary screen is given the room's string id under live_id.
        assertEquals(room.getId(), end.getStringExtra("live_id"));
        AppTestSupport.idleUntil("ended", () -> detail(room.getId()).getStatus() == 3);
        // The studio learns of the end only through its status subscription, so this waits for
        // that broadcast.
        AppTestSupport.idleUntil("the studio to close", studio::isFinishing);

        // Closed, the live screen sends no more heartbeats.
        opened.get(1).pause().stop().destroy();
        // Read after the live screen is destroyed; any later beat would change it.
        String lastBeat = detailJson(room.getId()).get("anchorHeartTime").getAsString();
        // Moves the main looper's clock 11 seconds, running every task posted there within that
        // span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // Gives any request started during that span real time to reach the server.
        settle();
        assertEquals(lastBeat, detailJson(room.getId()).get("anchorHeartTime").getAsString());
    }

    // ---- the compere's page, then watching and moderating ------------------------------------------

    @Test
    public void compereFollowsTheRoomOverStompThenWatchesAndModerates() throws Exception {
        // Signs in as the compere account; the anchor acts only through REST with the token
        // fetched below.
        signIn("13800000002", "Ln123456");
        LiveListResp.MapBean.DataBean room = createRoom("主持直播", "MOBILE", 0, COMPERE_LINA, null, 101);
        String anchor = token("zhangwei", "Zw123456");
        // The list reports 3 as the signed-in account's user type for this room.
        assertEquals(3, room.getRoomUserType());
        // user_id is passed as given; room_id is the numeric TRTC room as a string.
        Activity page = open(CompereLiveActivity.class, new Intent(AppTestSupport.app(), CompereLiveActivity.class)
                .putExtra("live_id", room.getId()).putExtra("room_id", String.valueOf(room.getRoomId())).putExtra("user_id", "4444"));
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The pager gets its adapter only when the page's detail arrives.
        AppTestSupport.idleUntil("the page's detail", () -> pager.getAdapter() != null);
        assertEquals("主持直播", ((TextView) page.findViewById(R.id.tv_live_name)).getText().toString());
        // Not started: no comments tab, only the introduction.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.iv_to_live).getVisibility());
        // createRoom builds the description as title plus 简介, so 主持直播 becomes 主持直播简介.
        AppTestSupport.idleUntil("the introduction", () -> "主持直播简介".equals(text(pager, 0, R.id.tv_description)));
        // The page's STOMP subscription must be in place before startLive, or the status broadcast
        // would be missed.
        settle();

        // The anchor starts through the REST API: the status broadcast turns the page live, with comments.
        post(anchor, "/live/service/startLive", "id", room.getId());
        // Both changes come from the same status broadcast; waiting on both avoids reading a
        // half-updated page.
        AppTestSupport.idleUntil("the live page", () -> pager.getAdapter().getCount() == 2
                && page.findViewById(R.id.iv_to_live).getVisibility() == View.VISIBLE);
        // Runs the view updates already posted to the main looper before checking the live label.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_liveint).getVisibility());
        settle();

        // The comments tab: an empty message is not sent; a message goes out and its broadcast reloads the list.
        View tab = page(pager, 0);
        ((EditText) tab.findViewById(R.id.edt_content)).setText("");
        // Empty text: the single item counted below shows this tap sent nothing.
        tab.findViewById(R.id.tv_send).performClick();
        ((EditText) tab.findViewById(R.id.edt_content)).setText("欢迎大家");
        tab.findViewById(R.id.tv_send).performClick();
        RecyclerView list = tab.findViewById(R.id.rv_comments);
        // Only the non-empty message went out; its own broadcast reloads the list to one item.
        AppTestSupport.idleUntil("the comment", () -> list.getAdapter().getItemCount() == 1);
        post(token("wangfang", "Wf123456"), "/live/service/sendMessage", "roomId", room.getId(),
                "content", "{\"type\":0,\"content\":\"来了\"}");
        // The viewer's message reaches the tab only through the broadcast, reloading the list to
        // two items.
        AppTestSupport.idleUntil("the broadcast comment", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("收到消息", ShadowToast.getTextOfLatestToast());
        // A viewer's item tapped (no mute chosen), then the room-wide button: the room is muted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The list has not been laid out at this point; measuring and laying it out at a fixed
        // 1080 by 2000 creates the rows getChildAt needs.
        list.layout(0, 0, 1080, 2000);
        // Row 1 is the viewer's message, since the compere's own message was sent first; the popup
        // it opens is left untouched.
        list.getChildAt(1).findViewById(R.id.tv_name).performClick();
        // The tab's room-wide button toggles: the first tap mutes (chatStatus 0), the second
        // reopens (1).
        tab.findViewById(R.id.iv_quan_yuan_jinyan).performClick();
        AppTestSupport.idleUntil("the room muted from the tab", () -> detail(room.getId()).getChatStatus() == 0);
        tab.findViewById(R.id.iv_quan_yuan_jinyan).performClick();
        AppTestSupport.idleUntil("the room open from the tab", () -> detail(room.getId()).getChatStatus() == 1);
        // The server's message record holds two entries, again showing the empty send never
        // reached it; read with the page's own token.
        assertEquals(2, new Gson().fromJson(get(MySpUtils.getToken(page), "/live/access/getMessageRecord?roomId="
                + room.getId()), JsonObject.class).getAsJsonArray("list").size());

        // Entering the live (a portrait room) opens the portrait screen at the live's elapsed time.
        page.findViewById(R.id.iv_to_live).performClick();
        // The intent is queued asynchronously after the tap, so it is peeked until present before
        // being taken.
        AppTestSupport.idleUntil("the live screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent watchIntent = shadowOf(page).getNextStartedActivity();
        // A MOBILE room opens the portrait screen; the PC room in the next test opens the
        // landscape one.
        assertEquals(LivePlayCompereVerticalActivity.class.getName(), watchIntent.getComponent().getClassName());
        Activity watch = open(LivePlayCompereVerticalActivity.class, watchIntent);
        // The compere watches as an audience member in the same numeric TRTC room.
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtcRoom().role);
        assertEquals(room.getRoomId(), trtcRoom().roomId);
        // The anchor's video arrives (the cloud tells the screen) and shows in the big view.
        TRTCCloudListener cloud = (TRTCCloudListener) field(TRTCCloud.sharedInstance(watch), "mListener");
        cloud.onUserVideoAvailable("zhangwei", true);
        // The big view's background after the anchor's video is reported available.
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32),
                ((ColorDrawable) watch.findViewById(R.id.live_cloud_view).getBackground()).getColor());
        TextView clock = watch.findViewById(R.id.tv_time);
        // Both earlier messages load onto this screen's list.
        AppTestSupport.idleUntil("the messages", () -> ((RecyclerView) watch.findViewById(R.id.rv_live_comment)).getChildCount() == 2);
        String before = clock.getText().toString();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The clock text is fixed-width HH:MM:SS, so string order matches time order: for example
        // 00:01:05 sorts before 00:01:08 after three seconds.
        assertTrue(clock.getText().toString().compareTo(before) > 0);

        // Sending from the live screen; empty text is not sent.
        watch.findViewById(R.id.tv_send).performClick();
        ((EditText) watch.findViewById(R.id.edt_content)).setText("请提问");
        // The first send above had no text and added nothing; this one makes the third row.
        watch.findViewById(R.id.tv_send).performClick();
        RecyclerView live = watch.findViewById(R.id.rv_live_comment);
        AppTestSupport.idleUntil("the sent comment", () -> live.getChildCount() == 3);
        assertEquals("请提问", ((TextView) live.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());

        // Mute the viewer, then the whole room, and open it again.
        live.getChildAt(1).findViewById(R.id.tv_name).performClick();
        // The popup's title option bans the viewer.
        shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_title).performClick();
        // Here the ban is checked in BancatMananger's local list rather than on the server.
        AppTestSupport.idleUntil("the viewer banned", () -> BancatMananger.getInstance().getStringList().contains("wangfang"));
        // iv_char toggles the room-wide mute; the comments tab on the page behind shows
        // tv_quanyuan_jinyan only while the room is muted.
        watch.findViewById(R.id.iv_char).performClick();
        AppTestSupport.idleUntil("room muted on the comments tab", () -> detail(room.getId()).getChatStatus() == 0
                && tab(pager).findViewById(R.id.tv_quanyuan_jinyan).getVisibility() == View.VISIBLE);
        watch.findViewById(R.id.iv_char).performClick();
        AppTestSupport.idleUntil("room open again", () -> detail(room.getId()).getChatStatus() == 1
                && tab(pager).findViewById(R.id.tv_quanyuan_jinyan).getVisibility() != View.VISIBLE);

        // The anchor pauses and continues: the overlay follows; the end opens the summary and closes the page.
        Object tabs = pager.getAdapter();
        // Status 5 pauses; the watch screen learns of it only through its status subscription.
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "5");
        AppTestSupport.idleUntil("the pause overlay", () -> watch.findViewById(R.id.tv_live_pause).getVisibility() == View.VISIBLE);
        settle(); // the page reloads the room on each status
        // The page reloads the room on each status, yet keeps its existing adapter rather than
        // building a new one.
        assertSame("the tabs stay", tabs, pager.getAdapter());
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "2");
        AppTestSupport.idleUntil("the overlay gone", () -> watch.findViewById(R.id.tv_live_pause).getVisibility() == View.GONE);
        settle();
        // Status 3 ends the live: the watch screen opens the summary and finishes, and the page
        // behind finishes too.
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "3");
        AppTestSupport.idleUntil("the end", watch::isFinishing);
        assertEquals(EndLiveActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // opened.get(1) is the watch screen; destroying it must clear the listener it set on the
        // shared cloud.
        opened.get(1).pause().stop().destroy();
        assertNull("the closed screen no longer hears the cloud", field(TRTCCloud.sharedInstance(watch), "mListener"));
    }

    /**
     * The room is started and paused before any screen opens, so the page's first detail already
     * reports the pause.
     */
    @Test
    public void pausedPcRoomOpensTheLandscapeScreenPausedUntilTheAnchorContinues() throws Exception {
        signIn("13800000002", "Ln123456");
        LiveListResp.MapBean.DataBean room = createRoom("横屏直播", "PC", 0, COMPERE_LINA, null, 101);
        String anchor = token("zhangwei", "Zw123456");
        post(anchor, "/live/service/startLive", "id", room.getId());
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "5");
        Activity page = open(CompereLiveActivity.class, new Intent(AppTestSupport.app(), CompereLiveActivity.class)
                .putExtra("live_id", room.getId()).putExtra("room_id", String.valueOf(room.getRoomId())).putExtra("user_id", "4444"));
        // Waiting for the name means the page's detail has arrived before the entry button is
        // tapped.
        AppTestSupport.idleUntil("the page's detail", () -> "横屏直播".contentEquals(((TextView) page.findViewById(R.id.tv_live_name)).getText()));
        settle();
        page.findViewById(R.id.iv_to_live).performClick();
        AppTestSupport.idleUntil("the live screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent watchIntent = shadowOf(page).getNextStartedActivity();
        // A PC room opens the landscape screen.
        assertEquals(LivePlayCompereHenPingActivity.class.getName(), watchIntent.getComponent().getClassName());
        Activity watch = open(LivePlayCompereHenPingActivity.class, watchIntent);
        View pause = watch.findViewById(R.id.tv_live_pause);
        // The overlay is visible right after open, before this screen's own detail has arrived.
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtcRoom().role);
        // The screen's own detail (still paused) arrives before the anchor continues.
        AppTestSupport.idleUntil("the screen's detail", () -> ((TextView) watch.findViewById(R.id.tv_name)).length() > 0);

        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "2");
        // The continue broadcast hides the overlay.
        AppTestSupport.idleUntil("the overlay gone", () -> pause.getVisibility() == View.GONE);
        settle();
        watch.findViewById(R.id.iv_char).performClick();
        AppTestSupport.idleUntil("the room muted", () -> detail(room.getId()).getChatStatus() == 0
                && watch.findViewById(R.id.tv_quanyuan_jinyan).getVisibility() == View.VISIBLE);
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "3");
        AppTestSupport.idleUntil("the end", watch::isFinishing);
        assertEquals(EndLiveActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
        // opened.get(1) is the landscape screen; its destroy must clear the cloud listener.
        opened.get(1).pause().stop().destroy();
        assertNull("the closed screen no longer hears the cloud", field(TRTCCloud.sharedInstance(watch), "mListener"));
    }

    /**
     * The room is started and paused through REST before the live screen is built.
     */
    @Test
    public void anchorReopensHisPausedRoomPausedBeforeAllowingTheCamera() throws Exception {
        signIn("13800000001", "Zw123456");
        LiveListResp.MapBean.DataBean room = createRoom("暂停重开", "MOBILE", 0, COMPERE_LINA, null, 101);
        String anchor = token("zhangwei", "Zw123456");
        post(anchor, "/live/service/startLive", "id", room.getId());
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "5");
        // Camera and microphone not allowed yet: the screen asks for them and opens.
        ActivityController<LivePlayActivity> c = Robolectric.buildActivity(LivePlayActivity.class, new Intent(AppTestSupport.app(),
                LivePlayActivity.class).putExtra("room_id", String.valueOf(room.getRoomId())).putExtra("user_id", "zhangwei")
                .putExtra("LIVE_ID", room.getId()).putExtra("role_type", 21)).create();
        // Built with create only and recorded for teardown; no grantPermissions call precedes it,
        // unlike the first test.
        opened.add(c);
        Activity play = c.get();
        // Sharing before the room's detail has arrived.
        play.findViewById(R.id.ll_shard_friend).performClick();
        // Sharing before the detail has arrived shows this toast rather than failing.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // The screen is brought up only after the tap, so the share ran on a created but not yet
        // started screen.
        c.start().resume().visible();
        // The screen learns the room is paused and shows the pause view without any tap.
        AppTestSupport.idleUntil("shown paused", () -> play.findViewById(R.id.rl_pause_view).getVisibility() == View.VISIBLE);
        AppTestSupport.idleUntil("TRTC room entered", () -> trtcRoom() != null);
        // While paused, both local camera and mic stay muted after entering the TRTC room.
        assertTrue("camera off while paused", trtcFlag("mLocalVideoMuted"));
        assertTrue("mic off while paused", trtcFlag("mLocalAudioMuted"));
    }

    @Test
    public void comperePageSharedBeforeItsDetailAndClosedBeforeItArrives() throws Exception {
        // Only live_id is passed; the page is created and never started.
        signIn("13800000002", "Ln123456");
        LiveListResp.MapBean.DataBean room = createRoom("早关主持", "MOBILE", 0, COMPERE_LINA, null, 101);
        ActivityController<CompereLiveActivity> c = Robolectric.buildActivity(CompereLiveActivity.class,
                new Intent(AppTestSupport.app(), CompereLiveActivity.class).putExtra("live_id", room.getId())).create();
        c.get().findViewById(R.id.iv_share).performClick();
        // The share dialog's share option, tapped before the detail request has answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Destroyed before the detail arrives, so the answer lands on a closed page.
        c.destroy();
        settle(); // the detail arrives after the page has closed
        // Reads webSocket inside the page's mStompClient; null means no socket remains after the
        // late answer.
        assertNull("no socket left open", field(field(c.get(), "mStompClient"), "webSocket"));
    }

    /** The view of the pager's page at position (the fragment the adapter gives for it). */
    static View page(ViewPager pager, int position) {
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Position 0 is the comments tab once the room is live; before that it is the introduction.
     */
    static View tab(ViewPager pager) {
        return page(pager, 0);
    }

    /**
     * Reads a TextView's text from the page at position.
     */
    static String text(ViewPager pager, int position, int id) {
        return ((TextView) page(pager, position).findViewById(id)).getText().toString();
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Logs in; then what the home and the live list set up: the API address and the TRTC app (getAuth). */
    static void signIn(String phone, String password) {
        // After logIn, the saved H5 API address becomes Constant.API_URL, so every later request
        // built from it goes to that server.
        AppTestSupport.logIn(phone, password);
        Constant.API_URL = MySpUtils.getH5Apiurl(AppTestSupport.app());
        // getAuth answers with the TRTC app id, the secret used for user signatures, and the share
        // address.
        TXConfigResp auth = call(o -> HttpController.getAuth(o, Constant.API_URL + "/live/config/getAuth"));
        // These static fields are what GenerateTestUserSig reads; Integer.valueOf throws if the
        // app id is not numeric.
        GenerateTestUserSig.SDKAPPID = Integer.valueOf(auth.getObj().getSdkAppId());
        GenerateTestUserSig.SECRETKEY = auth.getObj().getSecretKey();
        MySpUtils.setShareUrl(AppTestSupport.app(), auth.getObj().getShareUrl());
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Lets the screens' STOMP clients connect and subscribe. */
    static void settle() {
        // Waits three seconds of wall-clock time, not looper time, looping through idleUntil so
        // the STOMP clients' background work and posted callbacks keep running.
        long end = System.currentTimeMillis() + 3000;
        AppTestSupport.idleUntil("STOMP connecting", () -> System.currentTimeMillis() > end);
    }

    /**
     * The params passed to enterRoom on the shared instance; null before any screen enters a room.
     */
    static TRTCCloudDef.TRTCParams trtcRoom() {
        return (TRTCCloudDef.TRTCParams) field(TRTCCloud.sharedInstance(AppTestSupport.app()), "mRoomParams");
    }

    /**
     * Unboxes a private boolean field by name; a null value would throw here.
     */
    static boolean trtcFlag(String name) {
        return (Boolean) field(TRTCCloud.sharedInstance(AppTestSupport.app()), name);
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses; a missing field
     * becomes an AssertionError that fails the test.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates a room through the app's HttpController (the create screen's form), as the signed-in user. */
    static LiveListResp.MapBean.DataBean createRoom(String title, String classify, int playback, String compere, String label, int anchor) {
        // The same fields the create screen's form sends; numbers stay Integer and duration stays
        // a string.
        Map<String, Object> form = new HashMap<>();
        form.put("title", title);
        form.put("coverPlot", Constant.BASEURL + "files/cover.png");
        // Description and detail derive from the title: 主持直播 becomes 主持直播简介 and 主持直播详情.
        form.put("description", title + "简介");
        form.put("detail", title + "详情");
        form.put("type", 1);
        form.put("classify", classify);
        form.put("playback", playback);
        form.put("subscription", 0);
        form.put("duration", "60");
        form.put("definition", 2);
        form.put("anchor", anchor);
        // Compere and label are left out of the form entirely when null.
        if (compere != null) form.put("compere", compere);
        if (label != null) form.put("label", label);
        // The response is not used; the call only waits for the create to answer, and fails the
        // test on error.
        LiveRoomJobsTest.<com.zalvarel.net.entity.ApplicationLoginResp>call(o -> HttpController.createLiveRoom(o, Constant.API_URL + "/live/service/createLiveRoom", new HashMap<>(form)));
        // Searches rooms with status 1 by the URL-encoded title and takes the first match; each
        // test gives its room a distinct title, and an empty result throws.
        LiveListResp list = call(o -> HttpController.getLiveRoomList(o, Constant.API_URL
                + "/live/service/getLiveRoomList?status=1&page=1&pageSize=20&keyword=" + Uri.encode(title)));
        return list.getMap().getData().get(0);
    }

    static LiveDetailResp.ObjBean detail(String id) {
        // Goes through the app's HttpController, so it uses the signed-in account's stored
        // session.
        LiveDetailResp resp = call(o -> HttpController.getLiveRoom(o, Constant.API_URL + "/live/service/getLiveRoom?id=" + id));
        return resp.getObj();
    }

    static JsonObject detailJson(String id) {
        // The raw JSON, for fields the test needs whether or not ObjBean maps them and to tell
        // JSON null from a value.
        return new Gson().fromJson(get(MySpUtils.getToken(AppTestSupport.app()), "/live/service/getLiveRoom?id=" + id),
                JsonObject.class).getAsJsonObject("obj");
    }

    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Observer<T>> request) {
        // Holds either the first item or the error, whichever the request delivers.
        AtomicReference<Object> got = new AtomicReference<>();
        request.accept(new Observer<T>() {
            public void onSubscribe(Disposable d) { }
            public void onNext(T t) { got.set(t); }
            public void onError(Throwable e) { got.set(e); }
            public void onComplete() { }
        });
        // Waits until onNext or onError has run; a request that only completes would leave this
        // waiting until idleUntil gives up.
        AppTestSupport.idleUntil("the server's answer", () -> got.get() != null);
        // An error from the request fails the test with the cause attached.
        if (got.get() instanceof Throwable) throw new AssertionError((Throwable) got.get());
        return (T) got.get();
    }

    /** Another user's token, as that user's own app would get it. */
    static String token(String account, String password) throws Exception {
        // Logs in at BASEURL's auth path, not under API_URL, with the account code and password as
        // JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                "{\"code\":\"" + account + "\",\"password\":\"" + password + "\"}");
        try (Response r = HTTP.newCall(new Request.Builder().url(Constant.BASEURL + "auth-app/auth/login").post(body).build()).execute()) {
            // The token is read from data.access_token in the reply.
            return new Gson().fromJson(r.body().string(), JsonObject.class).getAsJsonObject("data").get("access_token").getAsString();
        }
    }

    /**
     * form holds key, value pairs in turn: ("id", x, "status", "5") gives id=x and status=5.
     */
    static String post(String token, String path, String... form) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) b.add(form[i], form[i + 1]);
        // The token goes in the access_token header; the reply body is returned without checking
        // the HTTP status.
        try (Response r = HTTP.newCall(new Request.Builder().url(Constant.API_URL + path).header("access_token", token)
                .post(b.build()).build()).execute()) {
            return r.body().string();
        }
    }

    static String get(String token, String path) {
        // Same header as post, with an IOException turned into an AssertionError so callers need
        // no throws clause.
        try (Response r = HTTP.newCall(new Request.Builder().url(Constant.API_URL + path).header("access_token", token).build()).execute()) {
            return r.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
