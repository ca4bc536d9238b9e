/*
 * Tests the logged-in user's live list, opened through the home page's JavaScript bridge. Rooms
 * are created and ended directly through the API with call, then MyLiveActivity is opened, its
 * first loads are awaited, and its two tabs are searched by a per-test tag. Rows are laid out by
 * hand so the tests can read titles, tap rows and trigger paging. Other tests bind LiveListAdapter
 * directly, rebuild the tab fragments, destroy an activity before its replies arrive, and make the
 * next page fail by pointing the API base at an unreachable port.
 */
package com.zalvarel.ui;

import static com.zalvarel.AppTestSupport.app;
import static com.zalvarel.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvarel.AppTestSupport;
import com.zalvarel.H5HomeActivity;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.ui.activities.MyLiveActivity;
import com.zalvarel.ui.activities.PlayBackActivity;
import com.zalvarel.ui.activities.StudioActivvity;
import com.zalvarel.ui.activities.CompereLiveActivity;
import com.zalvarel.ui.adapter.LiveListAdapter;
import com.zalvarel.ui.fragments.EndLiveFragment;
import com.zalvarel.ui.fragments.WaitingStartLiveFragment;
import com.zalvarel.util.MySpUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My lives, from the home's openLive bridge: both tabs, search, paging, the empty view, opening a row. */
@RunWith(RobolectricTestRunner.class)
public class MyLivesTest {
    /**
     * A random prefix put in titles, so that searching for it shows only this test's rooms.
     */
    private String tag;
    /**
     * The intent that logIn returns for the home screen, reused to build H5HomeActivity.
     */
    private Intent homeIntent;

    @Before
    public void logIn() {
        homeIntent = AppTestSupport.logIn("13800000001", "Zw123456");
        tag = UUID.randomUUID().toString().substring(0, 8);
    }

    /** Creates a room on the server as the logged-in user would (anchor 101 zhangwei unless compere). */
    static String createRoom(String title, int anchor, String comperes) throws IOException {
        // Every room gets the same cover, classify MOBILE and 60 minutes; only the title, anchor
        // id and optional compere JSON vary.
        FormBody.Builder f = new FormBody.Builder().add("title", title).add("coverPlot", "http://127.0.0.1:8866/files/c.jpg")
                .add("anchor", String.valueOf(anchor)).add("classify", "MOBILE").add("duration", "60");
        if (comperes != null) f.add("compere", comperes);
        return call("/live/service/createLiveRoom", f.build()).getAsJsonObject("obj").get("id").getAsString();
    }

    /**
     * Sends a GET when form is null and a POST of the form otherwise, to the stored API base plus
     * path, with the stored token as bearer. The whole body is parsed as one JSON object, and
     * try-with-resources closes the response.
     */
    static JsonObject call(String path, FormBody form) throws IOException {
        Request.Builder r = new Request.Builder().url(MySpUtils.getH5Apiurl(app()) + path)
                .header("Authorization", "Bearer " + MySpUtils.getToken(app()));
        if (form != null) r.post(form);
        try (Response resp = new OkHttpClient().newCall(r.build()).execute()) {
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        }
    }

    private static void end(String id) throws IOException {
        // The tests expect a room passed here, with status 3, to show in the ended tab.
        call("/live/service/updateStatus", new FormBody.Builder().add("id", id).add("status", "3").build());
    }

    private MyLiveActivity openLive() {
        // Granted before the home opens, so no permission request interrupts the way to the list.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        H5HomeActivity home = Robolectric.buildActivity(H5HomeActivity.class, homeIntent).setup().get();
        WebView web = home.findViewById(R.id.webview);
        // The page's "Android" interface is the bridge, and calling openLive on it does what a web
        // page's call would do.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        ((H5HomeActivity.JavaScriptinterface) bridge).openLive();
        // The bridge must start MyLiveActivity, and its intent is used to build the list.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyLiveActivity.class.getName(), started.getComponent().getClassName());
        return firstLoads(Robolectric.buildActivity(MyLiveActivity.class, started).setup().get());
    }

    /** Waits for the tabs' first, unfiltered loads, so that their replies can't overtake a search's. */
    static MyLiveActivity firstLoads(MyLiveActivity a) {
        // A tab counts as loaded once it has rows or shows its empty layout.
        for (Class<?> c : new Class<?>[]{WaitingStartLiveFragment.class, EndLiveFragment.class}) {
            idleUntil("the first load", () -> rows(list(a, c)) > 0
                    || tab(a, c).findViewById(R.id.ll_empty_layout).getVisibility() == View.VISIBLE);
        }
        return a;
    }

    private static View tab(FragmentActivity a, Class<?> tab) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        // Fails the test when no attached fragment is of that class.
        throw new AssertionError("no tab " + tab);
    }

    private static RecyclerView list(FragmentActivity a, Class<?> tab) {
        return tab(a, tab).findViewById(R.id.rv_live);
    }

    private static int rows(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    private static View row(RecyclerView rv, int i) {
        // 40000 pixels tall, so all 21 rows in the paging tests get laid out; laying out the last
        // row is also what makes the list ask for the next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String titleAt(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.tv_title)).getText().toString();
    }

    private static String started(Activity a) {
        // Consumes the next started intent, so each call reads a new one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void search(Activity a, String key) {
        EditText edt = a.findViewById(R.id.edt_serach);
        edt.setText(key);
        // Firing the search action runs the field's editor-action listener, as the keyboard's
        // search key would.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void openLiveListsWaitingAndEndedRoomsAndSearchFiltersBoth() throws Exception {
        // One waiting room and one ended room share the tag, so each tab must show exactly one row
        // after the search.
        createRoom(tag + " 待开始", 101, null);
        String ended = createRoom(tag + " 已结束", 101, null);
        end(ended);
        MyLiveActivity a = openLive();
        androidx.viewpager.widget.PagerAdapter tabs = ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.view_pager)).getAdapter();
        // Exactly two tabs, for waiting and ended rooms.
        assertEquals(2, tabs.getCount());
        search(a, tag);
        RecyclerView waiting = list(a, WaitingStartLiveFragment.class);
        RecyclerView endedList = list(a, EndLiveFragment.class);
        idleUntil("both tabs to show the search", () -> rows(waiting) == 1 && rows(endedList) == 1);
        assertEquals(tag + " 待开始", titleAt(waiting, 0));
        assertEquals(tag + " 已结束", titleAt(endedList, 0));
    }

    @Test
    public void rowsOpenStudioComperePageOrPlayback() throws Exception {
        createRoom(tag + " 主播", 101, null);
        // Anchored by 102 with 101 as compere, so the user's role differs between the two waiting
        // rooms.
        createRoom(tag + " 主持", 102, "{\"objStr\":\"101\",\"objs\":[{\"id\":101,\"code\":\"zhangwei\",\"name\":\"张伟\"}]}");
        end(createRoom(tag + " 回放", 101, null));
        MyLiveActivity a = openLive();
        search(a, tag);
        RecyclerView waiting = list(a, WaitingStartLiveFragment.class);
        RecyclerView endedList = list(a, EndLiveFragment.class);
        idleUntil("the rooms", () -> rows(waiting) == 2 && rows(endedList) == 1);
        // Row order is not assumed: the ending of each row's title tells which room it is.
        for (int i = 0; i < 2; i++) {
            boolean anchor = titleAt(waiting, i).endsWith("主播");
            row(waiting, i).performClick();
            // The anchor's room must open StudioActivvity, and the compere's room
            // CompereLiveActivity.
            assertEquals((anchor ? StudioActivvity.class : CompereLiveActivity.class).getName(), started(a));
        }
        row(endedList, 0).performClick();
        // An ended room opens PlayBackActivity.
        assertEquals(PlayBackActivity.class.getName(), started(a));
    }

    @Test
    public void endedTabPagesAndNoMatchShowsEmptyView() throws Exception {
        // 21 ended rooms: a first page of 20, then one more row on the second page.
        for (int i = 0; i < 21; i++) end(createRoom(tag + " 第" + i + "场", 101, null));
        MyLiveActivity a = openLive();
        search(a, tag);
        RecyclerView endedList = list(a, EndLiveFragment.class);
        idleUntil("the first page", () -> rows(endedList) == 20);
        row(endedList, 19); // scrolling to the end asks for the next page
        idleUntil("the second page", () -> rows(endedList) == 21);

        // A key that no title contains must leave both tabs on their empty layouts, with sfl
        // hidden.
        search(a, "无此直播" + tag);
        for (Class<?> c : new Class<?>[]{WaitingStartLiveFragment.class, EndLiveFragment.class}) {
            View empty = tab(a, c).findViewById(R.id.ll_empty_layout);
            idleUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tab(a, c).findViewById(R.id.sfl).getVisibility());
        }
    }

    @Test
    public void aRowOfAnotherRoleShowsNoActionOfTheRowBeforeIt() {
        // Two rows with roomUserType 1 and 2, built from JSON without the server.
        List<LiveListResp.MapBean.DataBean> data = new ArrayList<>();
        for (int role : new int[]{1, 2}) {
            data.add(new Gson().fromJson("{\"title\":\"直播\",\"roomUserType\":" + role + "}", LiveListResp.MapBean.DataBean.class));
        }
        LiveListAdapter rows = new LiveListAdapter(R.layout.item_live_list_waiting_start, data);
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(rows);
        // The holder is created and bound by hand, so the same holder can be bound again for the
        // second row.
        BaseViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(0));
        rows.onBindViewHolder(holder, 0);
        assertEquals("去直播", ((TextView) holder.getView(R.id.tv_classify)).getText().toString());
        rows.onBindViewHolder(holder, 1); // the same holder, recycled for the other row
        // The second bind must set the text for its own role rather than keep the first row's
        // text.
        assertEquals("查看", ((TextView) holder.getView(R.id.tv_classify)).getText().toString());
    }

    @Test
    public void tabsRebuildTheirViewsAndLeavingBeforeTheAnswersIsSafe() {
        MyLiveActivity a = openLive();
        androidx.fragment.app.FragmentManager fm = a.getSupportFragmentManager();
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            // Detaching and reattaching each tab destroys and recreates its view, and firstLoads
            // then checks that the new views load again.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        firstLoads(a);

        List<Throwable> crashes = new ArrayList<>(); // what a reply's callback throws on the main thread
        // RxJavaPlugins' error handler is global, so it is reset in finally to keep it out of
        // other tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // A second list activity, built without the bridge's intent; its waiting tab is
            // refreshed and the activity is destroyed before any reply arrives.
            ActivityController<MyLiveActivity> left = Robolectric.buildActivity(MyLiveActivity.class).setup();
            for (androidx.fragment.app.Fragment f : left.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof WaitingStartLiveFragment) ((WaitingStartLiveFragment) f).onRefresh();
            }
            left.pause().stop().destroy();
            // Advances the main looper's clock by 2 seconds, so the delayed reload fires after the
            // destroy.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the refresh's delayed reload
            // Then waits 3 more real seconds for the replies, whose callbacks must not throw.
            long until = System.currentTimeMillis() + 3000;
            idleUntil("the replies", () -> System.currentTimeMillis() > until);
            // List equality compares elements, so this passes only when nothing was recorded.
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void endedTabsNextPageFailsWhenTheServerCantBeReached() throws Exception {
        for (int i = 0; i < 21; i++) end(createRoom(tag + " 第" + i + "场", 101, null));
        MyLiveActivity a = openLive();
        search(a, tag);
        RecyclerView endedList = list(a, EndLiveFragment.class);
        idleUntil("the first page", () -> rows(endedList) == 20);
        String api = Constant.API_URL;
        // Nothing listens on port 1, so the request fails to connect.
        Constant.API_URL = "http://127.0.0.1:1/crmappapi"; // nothing answers there
        try {
            // The first page came from the real base, so the next page must read API_URL at the
            // moment it is requested for this change to reach it.
            row(endedList, 19); // scrolling to the end asks for the next page
            BaseLoadMoreModule more = ((BaseQuickAdapter<?, ?>) endedList.getAdapter()).getLoadMoreModule();
            idleUntil("the page to fail", () -> more.getLoadMoreStatus() == LoadMoreStatus.Fail);
        } finally {
            // API_URL is static and shared with every later test, so it is restored even when the
            // wait fails.
            Constant.API_URL = api;
        }
    }
}
