/*
 * Robolectric tests that drive the screens used after a live (PlayBackActivity, EndLiveActivity,
 * DataStatisticsActivity and LiveDataStatisticsActivity) against the local server. Each test first
 * builds its data over HTTP with the helpers imported from LiveRoomJobsTest, then opens a screen
 * through open with a "live_id" extra. It then waits with AppTestSupport.idleUntil until the
 * asynchronous loads have filled the views, and only then asserts. signIn runs before every test
 * and restores the cached token and API URL, because one test points Constant.API_URL at a dead
 * port and another clears the share URL. Every controller that open builds is recorded so
 * closeScreens can tear it down.
 */
package com.zalvarel;

import static com.zalvarel.LiveRoomJobsTest.createRoom;
import static com.zalvarel.LiveRoomJobsTest.field;
import static com.zalvarel.LiveRoomJobsTest.post;
import static com.zalvarel.LiveRoomJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvarel.net.Constant;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.ui.activities.DataStatisticsActivity;
import com.zalvarel.ui.activities.EndLiveActivity;
import com.zalvarel.ui.activities.LiveDataStatisticsActivity;
import com.zalvarel.ui.activities.PlayBackActivity;
import com.zalvarel.ui.fragments.StatisticsFragment;
import com.zalvarel.util.MySpUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** After a live: play back, the end summary, one live's statistics and the overall statistics (user liuyang). */
@RunWith(RobolectricTestRunner.class)
public class LiveSummaryJobsTest {
    /**
     * Static so the login through the login screen happens only on the first signIn of the class;
     * every later test reuses these two values.
     */
    private static String userToken, apiUrl;
    /**
     * Filled by open during one test and emptied by nothing else; closeScreens walks it after the
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Anchor account token, fetched again for each test and used by post for the host's own server
     * calls.
     */
    private String anchor;

    /** Logs liuyang in on the login screen once; later tests of the class keep that login. */
    @Before
    public void signIn() throws Exception {
        // Only the first test pays for the UI login; the token and H5 API URL it leaves in
        // MySpUtils are copied out for reuse.
        if (userToken == null) {
            AppTestSupport.logIn("13800000004", "Ly123456");
            userToken = MySpUtils.getToken(AppTestSupport.app());
            apiUrl = MySpUtils.getH5Apiurl(AppTestSupport.app());
        }
        AppTestSupport.server();
        // Written back every time because a test may have changed the stored state or
        // Constant.API_URL, for example to the unreachable address used for the failed-request
        // case.
        MySpUtils.setToken(AppTestSupport.app(), userToken);
        Constant.API_URL = apiUrl;
        anchor = token("liuyang", "Ly123456");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // A controller whose activity is already destroyed is skipped, so it is not driven
            // through pause, stop and destroy a second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** A live of liuyang's that went out, was watched by one viewer who wrote two comments, and ended. */
    private LiveListResp.MapBean.DataBean endedLive(String title, int playback, String label) throws Exception {
        // Room created with the given playback flag and label; the tests pass 1 to get a recording
        // and 0 for none.
        LiveListResp.MapBean.DataBean room = createRoom(title, "MOBILE", playback, null, label, 104);
        // The live is started before the viewer joins, so the join counts toward this live's
        // single viewer.
        post(anchor, "/live/service/startLive", "id", room.getId());
        String viewer = token("wangfang", "Wf123456");
        post(viewer, "/live/service/accessRoom", "id", room.getId());
        for (String text : new String[]{"第一条", "第二条"}) {
            // Each message body is a JSON object with type 0 built by concatenation; the texts
            // contain no quotes, so no escaping is needed. Two sends give the two comments the
            // summary tests expect.
            post(viewer, "/live/service/sendMessage", "roomId", room.getId(), "content", "{\"type\":0,\"content\":\"" + text + "\"}");
        }
        // Status 3 is sent last, after the viewer activity, so the ended live carries one viewer
        // and two comments.
        post(anchor, "/live/service/updateStatus", "id", room.getId(), "status", "3");
        return room;
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views and first requests exist on return.
     */
    private <T extends Activity> T open(Class<T> type, String liveId) {
        Intent intent = new Intent(AppTestSupport.app(), type);
        // The overall statistics screen is opened with null and gets no extra.
        if (liveId != null) intent.putExtra("live_id", liveId);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Assumes the id names a TextView; any other view type fails here with a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String today() {
        // The pattern begins with a space, matching the screens' date text; a range reads as this
        // string twice, joined by "/".
        return new SimpleDateFormat(" yyyy-MM-dd").format(new Date());
    }

    // ---- Play back ------------------------------------------------------------------------------

    @Test
    public void endedLiveIsPlayedBackWithProgressPauseAndFullScreen() throws Exception {
        LiveListResp.MapBean.DataBean room = endedLive("回放直播", 1, null);
        PlayBackActivity back = open(PlayBackActivity.class, room.getId());
        // The title only appears once the detail request has answered, so the later assertions
        // wait on it.
        AppTestSupport.idleUntil("the details", () -> "回放直播".equals(text(back, R.id.tv_live_title)));
        assertEquals("观看人数:1人", text(back, R.id.tv_cumulativeCount));
        assertEquals(View.VISIBLE, back.findViewById(R.id.iv_play).getVisibility());

        // Pressing play sets an .mp4 recording URI on the VideoView and starts it.
        back.findViewById(R.id.iv_play).performClick();
        VideoView video = back.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith(".mp4"));
        assertTrue(video.isPlaying());
        // The player reports a minute-long recording played halfway.
        player.setDuration(60_000);
        video.seekTo(30_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:30", text(back, R.id.tv_time));
        assertEquals("01:00", text(back, R.id.tv_time_total));

        // The pause button stops the video.
        back.findViewById(R.id.iv_zhanting).performClick();
        assertFalse(video.isPlaying());
        // Full screen asks for landscape and hides the title bar.
        back.findViewById(R.id.iv_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, back.getRequestedOrientation());
        assertEquals(View.GONE, back.findViewById(R.id.rl_title_view).getVisibility());
    }

    @Test
    public void liveWithoutPlaybackOffersNoVideo() throws Exception {
        // A live created with playback 0 leaves the play button invisible even though it was
        // streamed.
        PlayBackActivity off = open(PlayBackActivity.class, endedLive("无回放直播", 0, null).getId());
        AppTestSupport.idleUntil("the details", () -> "无回放直播".equals(text(off, R.id.tv_live_title)));
        assertEquals(View.INVISIBLE, off.findViewById(R.id.iv_play).getVisibility());

        // Playback on, but the live never went out: nothing was recorded.
        LiveListResp.MapBean.DataBean never = createRoom("未开播直播", "MOBILE", 1, null, null, 104);
        // The room is ended without ever being started, so nothing was recorded.
        post(anchor, "/live/service/updateStatus", "id", never.getId(), "status", "3");
        PlayBackActivity none = open(PlayBackActivity.class, never.getId());
        // Waits for the placeholder text the screen puts in the duration field when there is no
        // recording.
        AppTestSupport.idleUntil("the details", () -> "回放视频生成中".equals(text(none, R.id.tv_live_duration)));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void playBackOfAFailedRequestLetsGoAndItsShareDoesNothing() {
        // Nothing listens on port 1, so every request of the screen fails.
        Constant.API_URL = "http://127.0.0.1:1/crmappapi"; // nothing answers there
        PlayBackActivity back = open(PlayBackActivity.class, "1");
        AppTestSupport.idleUntil("the error", () -> "接口异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast count is taken before the share click; an equal count afterwards shows that
        // sharing an unloaded room does nothing.
        int toasts = ShadowToast.shownToastCount();
        back.findViewById(R.id.iv_share).performClick(); // no room to share
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void playBackShowsASingleDetailPictureAndNoShareWhileSharingIsOff() throws Exception {
        String picture = Constant.BASEURL + "files/detail.png";
        // Created through the raw createLiveRoom call with only a title, cover, anchor and one
        // detail picture; the room id is read from obj.id in the reply.
        String id = new Gson().fromJson(post(anchor, "/live/service/createLiveRoom", "title", "单图直播", "coverPlot",
                Constant.BASEURL + "files/cover.png", "anchor", "104", "detailFigure", picture), JsonObject.class)
                .getAsJsonObject("obj").get("id").getAsString();
        PlayBackActivity back = open(PlayBackActivity.class, id);
        AppTestSupport.idleUntil("the details", () -> "单图直播".equals(text(back, R.id.tv_live_title)));
        RecyclerView files = back.findViewById(R.id.rv_file);
        // The file list's adapter must hold exactly that one picture URL.
        assertEquals(List.of(picture), ((BaseQuickAdapter<?, ?>) files.getAdapter()).getData());
        // With the stored share URL set to empty, the share click shows a toast instead of
        // sharing.
        MySpUtils.setShareUrl(AppTestSupport.app(), ""); // the config has no share page
        back.findViewById(R.id.iv_share).performClick();
        assertEquals("暂未开启分享", ShadowToast.getTextOfLatestToast());
    }

    // ---- End summary ----------------------------------------------------------------------------

    @Test
    public void endSummaryShowsTheServersFiguresAndClosesToTheList() throws Exception {
        LiveListResp.MapBean.DataBean room = endedLive("总结直播", 1, null);
        EndLiveActivity end = open(EndLiveActivity.class, room.getId());
        // Waits on both the comment count and the anchor name, so both requests have landed before
        // the other fields are read.
        AppTestSupport.idleUntil("the figures", () -> "2".equals(text(end, R.id.tv_pinglun)) && "刘洋".equals(text(end, R.id.tv_name)));
        assertEquals("1", text(end, R.id.tv_guankan));
        // The pattern accepts any duration from 00:00:00 to 00:00:09, since the live lasted only
        // the few seconds the test took.
        assertTrue(text(end, R.id.tvv_shichang).matches("00:00:0\\d"));
        assertEquals(View.VISIBLE, end.findViewById(R.id.tv_play_back).getVisibility());
        // Closing finishes the summary screen.
        end.findViewById(R.id.tv_close).performClick();
        assertTrue(end.isFinishing());
    }

    // ---- One live's statistics ------------------------------------------------------------------

    @Test
    public void oneLivesStatisticsShowEachCountInItsField() throws Exception {
        LiveListResp.MapBean.DataBean room = endedLive("统计直播", 0, null);
        DataStatisticsActivity stats = open(DataStatisticsActivity.class, room.getId());
        // The wait covers the count, the title and a non-empty time range, so all three have
        // arrived before the single-value checks.
        AppTestSupport.idleUntil("the counts", () -> "2".equals(text(stats, R.id.tv_messageRecordCount))
                && "统计直播".equals(text(stats, R.id.tv_live_title)) && !text(stats, R.id.tv_time).isEmpty());
        assertEquals("1", text(stats, R.id.tv_cumulativeCount));
        assertEquals("0", text(stats, R.id.tv_subscriptionCount));
        assertEquals("0", text(stats, R.id.tv_live_duration));
        // The live started and ended today, so both ends of the range are today's date.
        assertEquals(today() + "/" + today(), text(stats, R.id.tv_time));
    }

    // ---- Overall statistics ---------------------------------------------------------------------

    @Test
    public void overallStatisticsOfEachPeriodCountTheNewLiveAndItsLabel() throws Exception {
        // The nanoTime suffix makes the label unique, so its pie slice can hold only this test's
        // live, with a value of 1.
        String label = "标签" + System.nanoTime();
        // Totals are compared as differences against a snapshot, because other tests add lives to
        // the same server.
        int[][] before = periods(label);
        endedLive("标签直播", 0, "{\"labelStr\":\"" + label + "\",\"labels\":[{\"labelId\":\"9\",\"labelName\":\"" + label + "\"}]}");
        int[][] after = periods(label);
        for (int tab = 0; tab < 4; tab++) {
            // Each of the four tabs must show one more live, one more viewer and two more
            // comments, from endedLive's single viewer and two messages.
            assertEquals("lives, tab " + tab, before[tab][0] + 1, after[tab][0]);
            assertEquals("viewers, tab " + tab, before[tab][1] + 1, after[tab][1]);
            assertEquals("comments, tab " + tab, before[tab][2] + 2, after[tab][2]);
            assertEquals("label slice, tab " + tab, 1, after[tab][3]);
        }
    }

    @Test
    public void statisticsPagesEachAskForTheirOwnWindowInDays() {
        LiveDataStatisticsActivity screen = open(LiveDataStatisticsActivity.class, null);
        // Page indexes 0 and 3 are the three-day and ninety-day windows.
        StatisticsFragment threeDays = StatisticsFragment.createFragment(0), threeMonths = StatisticsFragment.createFragment(3);
        // The log is cleared so that only the two fragments' request entries are counted.
        ShadowLog.clear();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, threeDays)
                .add(android.R.id.content, threeMonths).commitNow();
        // Each fragment logs its request window under this tag as JSON carrying num and key;
        // adding both fragments gives exactly two entries, in order.
        List<ShadowLog.LogItem> asked = ShadowLog.getLogsForTag("StatisticsFragment");
        assertEquals(2, asked.size());
        String[] expected = {"3 DAY", "90 DAY"};
        for (int i = 0; i < 2; i++) {
            JsonObject window = JsonParser.parseString(asked.get(i).msg).getAsJsonObject();
            assertEquals(expected[i], window.get("num").getAsInt() + " " + window.get("key").getAsString());
        }
    }

    /** Opens the overall statistics and reads each tab: lives, viewers, comments, and the slice of the test's label. */
    private int[][] periods(String label) {
        LiveDataStatisticsActivity screen = open(LiveDataStatisticsActivity.class, null);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Window lengths in days, in the same order as the pager's tabs.
        String[] days = {"3", "7", "30", "90"};
        int[][] out = new int[4][];
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            // The view of the adapter's fragment for the tab is used to read that page's fields.
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            TextView range = page.findViewById(R.id.tv_time);
            // Start of the window is now minus days times 86400000 ms; for tab 1 that is seven
            // days back, giving " <start>/ <today>".
            long from = System.currentTimeMillis() - Long.parseLong(days[tab]) * 86_400_000L;
            String expected = new SimpleDateFormat(" yyyy-MM-dd").format(new Date(from)) + "/" + today();
            // The range text only matches once this tab's statistics have loaded, so the counts
            // below are read after it.
            AppTestSupport.idleUntil("tab " + tab, () -> expected.equals(range.getText().toString()));
            int slice = 0;
            // The chart's data is read through reflection from its mData field.
            PieData pie = (PieData) field(page.findViewById(R.id.pic_chart), "mData");
            for (PieEntry e : pie.getDataSet().getEntries()) {
                // The slice stays 0 when no entry carries the label.
                if (e.getLabel().equals(label)) slice = (int) e.getValue();
            }
            out[tab] = new int[]{count(page, R.id.tv_zhongchangci), count(page, R.id.tv_zongguankan),
                    count(page, R.id.tv_zongpinglun), slice};
        }
        return out;
    }

    private static int count(View page, int id) {
        // Fails with NumberFormatException if the field holds anything but an integer.
        return Integer.parseInt(((TextView) page.findViewById(id)).getText().toString());
    }
}
