/*
 * Exercises the anchor's studio screen against the server: each test creates a room whose title
 * carries a fresh random tag, finds it in my lives by searching for that tag, and opens the studio
 * from its row. Changes made on the server through helper calls are then checked to reach the open
 * studio. The studio's start, statistics, share and edit actions are checked by the intents they
 * start. The share test makes WeChat appear installed and builds the SDK's reply intent, so the
 * WeChat entry activity can be checked to close.
 */
package com.zalvarel.ui;

import static com.zalvarel.AppTestSupport.app;
import static com.zalvarel.AppTestSupport.idleUntil;
import static com.zalvarel.ui.CreateLiveTest.row;
import static com.zalvarel.ui.CreateLiveTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalvarel.AppTestSupport;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.ui.activities.CompereLiveActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.DataStatisticsActivity;
import com.zalvarel.ui.activities.LivePlayActivity;
import com.zalvarel.ui.activities.MyLiveActivity;
import com.zalvarel.ui.activities.StudioActivvity;
import com.zalvarel.ui.fragments.WaitingStartLiveFragment;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.wxapi.WXEntryActivity;

import java.util.UUID;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The anchor's studio (details, STOMP updates, start, statistics), editing from it, and WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /** WeChat's signing certificate, the one the WeChat SDK checks the installed app against. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    /**
     * Random eight-character prefix put in each room's title; openStudio searches for it, so rooms
     * left by other tests or runs are not matched.
     */
    private String tag;

    @Before
    public void logIn() {
        AppTestSupport.logIn("13800000001", "Zw123456");
        Constant.API_URL = MySpUtils.getH5Apiurl(app());
        tag = UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Creates a room with a fixed anchor, duration, definition, description and start time, and
     * returns the new id from the response's obj. detailFigure is sent only when not null. extra
     * holds name/value pairs in turn, so its length must be even or the loop reads past the end.
     */
    private static String room(String title, String classify, String detailFigure, String... extra) throws Exception {
        FormBody.Builder f = new FormBody.Builder().add("title", title).add("coverPlot", "http://127.0.0.1:8866/files/c.jpg")
                .add("anchor", "101").add("classify", classify).add("duration", "60").add("definition", "2")
                .add("description", "直播简介").add("startTime", "2099-01-02 09:30:00");
        if (detailFigure != null) f.add("detailFigure", detailFigure);
        for (int i = 0; i < extra.length; i += 2) f.add(extra[i], extra[i + 1]);
        return MyLivesTest.call("/live/service/createLiveRoom", f.build()).getAsJsonObject("obj").get("id").getAsString();
    }

    /**
     * Posts name/value pairs, given in turn, to the path and ignores the response.
     */
    private static void send(String path, String... form) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) f.add(form[i], form[i + 1]);
        MyLivesTest.call(path, f.build());
    }

    /** Opens the studio as the anchor does: my lives, search, the room's row. */
    private StudioActivvity openStudio() {
        // Searches my lives for this test's tag and waits for exactly one room in the
        // waiting-to-start fragment's list. The studio is built from the intent that room's row
        // started, and the method returns once the details show the tagged title.
        MyLiveActivity list = MyLivesTest.firstLoads(Robolectric.buildActivity(MyLiveActivity.class).setup().get());
        EditText edt = list.findViewById(R.id.edt_serach);
        edt.setText(tag);
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaitingStartLiveFragment) rv = f.getView().findViewById(R.id.rv_live);
        }
        // A final copy, so the lambda below can read it.
        RecyclerView waiting = rv;
        idleUntil("my room", () -> rows(waiting) == 1);
        row(waiting, 0).performClick();
        StudioActivvity s = Robolectric.buildActivity(StudioActivvity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil("the room's details", () -> ((TextView) s.findViewById(R.id.tv_live_name)).getText().toString().startsWith(tag));
        return s;
    }

    /**
     * Class name of the next activity the given one started, or null when there is none;
     * Robolectric removes the intent it returns, so each start is seen once.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void studioShowsTheRoomFollowsUpdatesAndStarts() throws Exception {
        // The list ends with a comma, and the studio still shows exactly two images.
        String figures = "http://127.0.0.1:8866/files/a.jpg,http://127.0.0.1:8866/files/b.jpg,";
        String id = room(tag + " 手机直播", "MOBILE", figures);
        StudioActivvity s = openStudio();
        assertEquals("直播简介", ((TextView) s.findViewById(R.id.tv_description)).getText().toString());
        // The start time is shown as month/day, then hour:minute.
        assertEquals("01/02 | 09:30", ((TextView) s.findViewById(R.id.tv_live_time)).getText().toString());
        assertEquals(2, rows(s.findViewById(R.id.rv_file)));

        // Starting opens playback with the room id as LIVE_ID and role_type 21.
        s.findViewById(R.id.iv_start_live).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("LIVE_ID"));
        assertEquals(21, play.getIntExtra("role_type", 0));
        // Statistics then starts its own screen.
        s.findViewById(R.id.iv_data_tongji).performClick();
        assertEquals(DataStatisticsActivity.class.getName(), started(s));

        // Changed elsewhere: the room's parameters topic makes the studio reload the details.
        send("/live/service/createLiveRoom", "id", id, "title", tag + " 改名", "coverPlot", "c", "anchor", "101",
                "classify", "MOBILE", "startTime", "2099-01-02 09:30:00", "detailFigure", figures);
        TextView name = s.findViewById(R.id.tv_live_name);
        // Each poll sends a parameters update, which the studio should answer by reloading the
        // details, then checks for the new title. Sending inside the poll repeats the update until
        // the title changes, so one missed message does not fail the test.
        idleUntil("the update over STOMP", () -> {
            try {
                send("/live/service/updateParams", "id", id, "voiceStatus", "1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // An always-true wait only lets pending main-thread work run before the title is read.
            idleUntil("a moment", () -> true);
            return name.getText().toString().equals(tag + " 改名");
        });
        // The reload keeps both images.
        assertEquals(2, rows(s.findViewById(R.id.rv_file)));
        // Ended elsewhere: the status topic closes the studio.
        send("/live/service/updateStatus", "id", id, "status", "3");
        idleUntil("the studio to close", s::isFinishing);
    }

    @Test
    public void studioTappedBeforeItsDetailThenShowsItsOneImage() throws Exception {
        // One image with no trailing comma; the studio must still show it once.
        String id = room(tag + " 一图", "MOBILE", "http://127.0.0.1:8866/files/a.jpg");
        // The share address, as the live list stores it from the server's live config.
        MySpUtils.setShareUrl(app(), MyLivesTest.call("/live/config/getAuth", null).getAsJsonObject("obj").get("shareUrl").getAsString());
        // Run only as far as create, so the buttons are tapped while the details are still
        // missing.
        org.robolectric.android.controller.ActivityController<StudioActivvity> c = Robolectric.buildActivity(
                StudioActivvity.class, new Intent(app(), StudioActivvity.class).putExtra("live_id", id)).create();
        StudioActivvity s = c.get();
        s.findViewById(R.id.iv_start_live).performClick(); // the detail has not arrived yet
        // Start does nothing without details, and share with no WeChat installed only shows the
        // not-installed toast.
        assertEquals(null, started(s));
        s.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Completing the lifecycle lets the details load; the detail section is then visible with
        // its one image.
        c.start().resume().visible();
        idleUntil("the room's details", () -> ((TextView) s.findViewById(R.id.tv_live_name)).getText().toString().startsWith(tag));
        assertEquals(1, rows(s.findViewById(R.id.rv_file)));
        assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.tv_zhibo_xiangqing).getVisibility());
    }

    @Test
    public void pcRoomTellsTheAnchorToUseThePc() throws Exception {
        // A PC room: the start button's text tells the anchor to use the PC, and a tap repeats
        // that as a toast and starts nothing.
        room(tag + " 电脑直播", "PC", null);
        StudioActivvity s = openStudio();
        TextView start = s.findViewById(R.id.iv_start_live);
        assertEquals("请至PC端开启直播", start.getText().toString());
        start.performClick();
        assertEquals("请至PC端开启直播", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(s));
    }

    @Test
    public void shareSaysWhenWechatIsMissingHandsItTheRoomsPageAndTheEntryClosesOnTheReply() throws Exception {
        String id = room(tag + " 分享", "MOBILE", null);
        StudioActivvity s = openStudio();
        // At this point no WeChat package is installed, so share from the more menu only shows the
        // toast.
        s.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // With WeChat installed, a compere shares a room that is not live yet: WeChat gets the room's page.
        PackageInfo wechat = new PackageInfo();
        // The package name together with this signature is what makes WeChat appear installed.
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        // The compere's screen shares through the same dialog; the intent goes to WeChat's package
        // with the stored share address plus ?id= and the room id.
        Activity compere = Robolectric.buildActivity(CompereLiveActivity.class,
                new Intent(app(), CompereLiveActivity.class).putExtra("live_id", id)).setup().get();
        idleUntil("the room's details", () -> ((TextView) compere.findViewById(R.id.tv_live_name)).getText().length() > 0);
        compere.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        Intent sent = shadowOf(compere).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(MySpUtils.getShareUrl(app()) + "?id=" + id, sent.getStringExtra("_wxminiprogram_webpageurl"));

        // WeChat's reply to a share, as WeChat sends it: the response's bundle with the message channel's extras.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A cancel reply; the entry activity must still finish on it.
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The response's bundle plus the message-channel extras: token, content, SDK version, app
        // package, a checksum built from the same content, version and package, and the response's
        // command type.
        Intent reply = new Intent().putExtras(b).putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_content", "weixin://sendresp").putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("weixin://sendresp", Build.VERSION.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        // Building the entry from this intent hands the reply to the SDK, and the activity
        // finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void editFromTheStudioLoadsTheFormAndSavesTheChanges() throws Exception {
        String a = "http://127.0.0.1:8866/files/a.jpg", b = "http://127.0.0.1:8866/files/b.jpg";
        // A PC room with type 2, a password, playback and subscription off, two figures and a
        // compere given as JSON (objStr plus objs), so every field can be checked after the round
        // trip.
        String id = room(tag + " 编辑前", "PC", a + "," + b + ",", "type", "2", "password", "1234", "playback", "0",
                "subscription", "0", "compere", "{\"objStr\":\"102\",\"objs\":[{\"id\":102,\"code\":\"lina\",\"name\":\"李娜\"}]}");
        StudioActivvity s = openStudio();
        s.findViewById(R.id.iv_more).performClick();
        // Edit from the more menu starts the form with the room id as live_id.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(id, edit.getStringExtra("live_id"));
        CreateOrEditLiveActivity form = Robolectric.buildActivity(CreateOrEditLiveActivity.class, edit).setup().get();
        EditText title = form.findViewById(R.id.edt_title);
        idleUntil("the form filled from the server", () -> title.getText().toString().equals(tag + " 编辑前"));
        assertEquals("编辑信息", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        // Duration 60 shows as 60 minutes, and definition 2 as standard definition.
        assertEquals("60分钟", ((TextView) form.findViewById(R.id.tv_shichang)).getText().toString());
        assertEquals("标清", ((TextView) form.findViewById(R.id.tv_qingxidu)).getText().toString());
        RecyclerView files = form.findViewById(R.id.rv_file);
        assertEquals(3, rows(files)); // b, a, then the add tile
        // Deleting the first tile removes b, so only a with its trailing comma is saved.
        row(files, 0).findViewById(R.id.tv_delete).performClick();

        title.setText(tag + " 编辑后");
        // After saving, the server's copy must show the new title and the reduced figure list,
        // with the other fields, the anchor and compere users and the start time unchanged.
        form.findViewById(R.id.tv_create).performClick();
        idleUntil("the save", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject room = MyLivesTest.call("/live/service/getLiveRoom?id=" + id, null).getAsJsonObject("obj");
        assertEquals(tag + " 编辑后", room.get("title").getAsString());
        assertEquals(a + ",", room.get("detailFigure").getAsString());
        assertEquals(60, room.get("duration").getAsInt());
        assertEquals(2, room.get("definition").getAsInt());
        assertEquals("PC", room.get("classify").getAsString());
        assertEquals(2, room.get("type").getAsInt());
        assertEquals("1234", room.get("password").getAsString());
        assertEquals(0, room.get("playback").getAsInt() + room.get("subscription").getAsInt());
        assertEquals("lina", room.getAsJsonArray("comperes").get(0).getAsJsonObject().get("username").getAsString());
        assertEquals("zhangwei", room.getAsJsonObject("anchorUser").get("username").getAsString());
        // startTime comes back as epoch milliseconds and is formatted in the default zone to
        // compare with what was sent.
        assertEquals("2099-01-02 09:30", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(room.get("startTime").getAsLong())));
    }
}
