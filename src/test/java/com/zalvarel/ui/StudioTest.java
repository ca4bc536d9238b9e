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

/** J23 the anchor's studio (details, STOMP updates, start, statistics), J20 edit from it, J31 WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    private String tag;

    @Before
    public void logIn() {
        AppTestSupport.logIn("13800000001", "Zw123456");
        Constant.API_URL = MySpUtils.getH5Apiurl(app());
        tag = UUID.randomUUID().toString().substring(0, 8);
    }

    private static String room(String title, String classify, String detailFigure, String... extra) throws Exception {
        FormBody.Builder f = new FormBody.Builder().add("title", title).add("coverPlot", "http://127.0.0.1:8866/files/c.jpg")
                .add("anchor", "101").add("classify", classify).add("duration", "60").add("definition", "2")
                .add("description", "直播简介").add("startTime", "2099-01-02 09:30:00");
        if (detailFigure != null) f.add("detailFigure", detailFigure);
        for (int i = 0; i < extra.length; i += 2) f.add(extra[i], extra[i + 1]);
        return MyLivesTest.call("/live/service/createLiveRoom", f.build()).getAsJsonObject("obj").get("id").getAsString();
    }

    private static void send(String path, String... form) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) f.add(form[i], form[i + 1]);
        MyLivesTest.call(path, f.build());
    }

    /** Opens the studio as the anchor does: my lives, search, the room's row. */
    private StudioActivvity openStudio() {
        MyLiveActivity list = MyLivesTest.firstLoads(Robolectric.buildActivity(MyLiveActivity.class).setup().get());
        EditText edt = list.findViewById(R.id.edt_serach);
        edt.setText(tag);
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaitingStartLiveFragment) rv = f.getView().findViewById(R.id.rv_live);
        }
        RecyclerView waiting = rv;
        idleUntil("my room", () -> rows(waiting) == 1);
        row(waiting, 0).performClick();
        StudioActivvity s = Robolectric.buildActivity(StudioActivvity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil("the room's details", () -> ((TextView) s.findViewById(R.id.tv_live_name)).getText().toString().startsWith(tag));
        return s;
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void studioShowsTheRoomFollowsUpdatesAndStarts() throws Exception {
        String figures = "http://127.0.0.1:8866/files/a.jpg,http://127.0.0.1:8866/files/b.jpg,";
        String id = room(tag + " 手机直播", "MOBILE", figures);
        StudioActivvity s = openStudio();
        assertEquals("直播简介", ((TextView) s.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("01/02 | 09:30", ((TextView) s.findViewById(R.id.tv_live_time)).getText().toString());
        assertEquals(2, rows(s.findViewById(R.id.rv_file)));

        s.findViewById(R.id.iv_start_live).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("LIVE_ID"));
        assertEquals(21, play.getIntExtra("role_type", 0));
        s.findViewById(R.id.iv_data_tongji).performClick();
        assertEquals(DataStatisticsActivity.class.getName(), started(s));

        // Changed elsewhere: the room's parameters topic makes the studio reload the details.
        send("/live/service/createLiveRoom", "id", id, "title", tag + " 改名", "coverPlot", "c", "anchor", "101",
                "classify", "MOBILE", "startTime", "2099-01-02 09:30:00", "detailFigure", figures);
        TextView name = s.findViewById(R.id.tv_live_name);
        idleUntil("the update over STOMP", () -> {
            try {
                send("/live/service/updateParams", "id", id, "voiceStatus", "1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            idleUntil("a moment", () -> true);
            return name.getText().toString().equals(tag + " 改名");
        });
        assertEquals(2, rows(s.findViewById(R.id.rv_file)));
        // Ended elsewhere: the status topic closes the studio.
        send("/live/service/updateStatus", "id", id, "status", "3");
        idleUntil("the studio to close", s::isFinishing);
    }

    @Test
    public void pcRoomTellsTheAnchorToUseThePc() throws Exception {
        room(tag + " 电脑直播", "PC", null);
        StudioActivvity s = openStudio();
        TextView start = s.findViewById(R.id.iv_start_live);
        assertEquals("请至PC端开启直播", start.getText().toString());
        start.performClick();
        assertEquals("请至PC端开启直播", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(s));
    }

    @Test
    public void shareWithoutWechatSaysSoAndTheEntryClosesOnTheReply() throws Exception {
        room(tag + " 分享", "MOBILE", null);
        StudioActivvity s = openStudio();
        s.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat's reply to a share, as WeChat sends it: the response's bundle with the message channel's extras.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent reply = new Intent().putExtras(b).putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_content", "weixin://sendresp").putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("weixin://sendresp", Build.VERSION.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void editFromTheStudioLoadsTheFormAndSavesTheChanges() throws Exception {
        String a = "http://127.0.0.1:8866/files/a.jpg", b = "http://127.0.0.1:8866/files/b.jpg";
        String id = room(tag + " 编辑前", "PC", a + "," + b + ",", "type", "2", "password", "1234", "playback", "0",
                "subscription", "0", "compere", "{\"objStr\":\"102\",\"objs\":[{\"id\":102,\"code\":\"lina\",\"name\":\"李娜\"}]}");
        StudioActivvity s = openStudio();
        s.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(id, edit.getStringExtra("live_id"));
        CreateOrEditLiveActivity form = Robolectric.buildActivity(CreateOrEditLiveActivity.class, edit).setup().get();
        EditText title = form.findViewById(R.id.edt_title);
        idleUntil("the form filled from the server", () -> title.getText().toString().equals(tag + " 编辑前"));
        assertEquals("编辑信息", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("60分钟", ((TextView) form.findViewById(R.id.tv_shichang)).getText().toString());
        assertEquals("标清", ((TextView) form.findViewById(R.id.tv_qingxidu)).getText().toString());
        RecyclerView files = form.findViewById(R.id.rv_file);
        assertEquals(3, rows(files)); // b, a, then the add tile
        row(files, 0).findViewById(R.id.tv_delete).performClick();

        title.setText(tag + " 编辑后");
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
        assertEquals("2099-01-02 09:30", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(room.get("startTime").getAsLong())));
    }
}
