/*
 * Runs a landscape live-room screen that joins a TRTC room as an audience member, shows the
 * anchor's video, a running duration clock and the chat history, and lets the host mute single
 * users or the whole room and share the room. onCreate reads the intent extras, binds views,
 * starts the one-second clock, enters the room, registers for EventBus and loads the room detail
 * and message history over HTTP. From then on, EventBus events, TRTC callbacks and HTTP responses
 * all update the same shared state: time, showChat, live_id and the list of popups. Pause and
 * resume events stop and restart the clock; an end event replaces this screen with
 * EndLiveActivity.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.BancatMananger;
import com.zalvarel.R;
import com.zalvarel.bean.MessageContent;
import com.zalvarel.event.ChatStatusEvent;
import com.zalvarel.event.EndLiveEvent;
import com.zalvarel.event.FinishEvent;
import com.zalvarel.event.LivePauseEvent;
import com.zalvarel.event.ReceiveEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.MessageRecordResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.adapter.CommentListAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.WxShareUtils;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主持人横屏观看直播页面
 */
public class LivePlayCompereHenPingActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_live_icon;
    TRTCCloud mTRTCCloud;
    String mUserId = "1235";
    /**
     * Room number as a string from the intent; enterRoom parses it to an int, so it must be
     * numeric or Integer.parseInt throws.
     */
    String mRoomId;
    protected TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Elapsed live time in whole seconds, seeded from the liveDuration extra and advanced by the
     * handler's tick.
     */
    long time;
    TXCloudVideoView live_cloud_view;
    /**
     * Drives the clock: each message adds one second to time, redraws tv_time and posts the next
     * tick with what 10001 one second later. The loop keeps going until 10001 is removed, which is
     * how pause, lost video and onDestroy stop it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time++;
            tv_time.setText(countTime(time));
            handler.sendEmptyMessageDelayed(10001, 1000);
            Log.e("LivePlayCompereHenPingActivity", countTime(time));
        }
    };
    TextView tv_time;
    ImageView iv_fengmiantu;
    TextView tv_name;
    TextView tv_count;
    String status;
    String live_id;
    TextView tv_live_pause;
    RecyclerView rv_live_comment;
    CommentListAdapter adapter;
    EditText edt_content;
    TextView tv_send;
    ImageView iv_char;
    TextView tv_quanyuan_jinyan;
    /**
     * The popup most recently created by showPop; the click lambda passed from initRecycler
     * dismisses this one after sending the mute change.
     */
    PopupWindow popWnd;
    String liveDuration;
    String comperesUserName;
    /**
     * Account names of the anchor and of the first compere, filled by getDetail; initRecycler
     * compares chat authors against them so neither can be muted from the list.
     */
    String anchorUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_zhuchiren_heng_ping);
        mRoomId = getIntent().getStringExtra("roomid");
        live_id = getIntent().getStringExtra("live_id");
        // Overwrites the default user id; this value becomes the TRTC userId and the input to the
        // generated user signature.
        mUserId = getIntent().getStringExtra("userId");
        status = getIntent().getStringExtra("status");
        liveDuration = getIntent().getStringExtra("liveDuration");
        // Without a liveDuration extra, time stays 0 and the clock starts from 00:00:00.
        if (!TextUtils.isEmpty(liveDuration)) {
            time = Long.valueOf(liveDuration);
        }
        initView();
        tv_time.setText(countTime(time));
        // A zero delay makes the first tick run right away, so the shown time moves one second
        // past the seed almost at once. For example, a seed of 120 shows 00:02:00 and then
        // 00:02:01.
        handler.sendEmptyMessageDelayed(10001, 0);
        inittx();
        EventBus.getDefault().register(this);
        initRecycler();
        getDetail();
        getMessageRecord();
        // The status extra must be present, since equals is called on it. Status "5" shows the
        // cover image and pause label and cancels the tick that was just started.
        if (status.equals("5")) {
            tv_live_pause.setVisibility(View.VISIBLE);
            iv_fengmiantu.setVisibility(View.VISIBLE);
            handler.removeMessages(0);
            handler.removeMessages(10001);
        }
    }

    protected void hideStatusBar() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    /**
     * Formats a count of seconds as HH:mm:ss by treating it as epoch milliseconds.
     * SimpleDateFormat renders in the default time zone, so subtracting the raw offset moves the
     * value back to local midnight. For example, 3725 seconds gives 3725000 ms, which prints as
     * 01:02:05. Because the pattern has no day field, the hours wrap after 24.
     */
    public static String countTime(Long time) {
        long hh = time * 1000 - TimeZone.getDefault().getRawOffset();

        return new SimpleDateFormat("HH:mm:ss").format(hh);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseLive(LivePauseEvent event) {
        // Status 2 resumes: pending ticks are removed before a new one is posted, so only one tick
        // chain runs. Two chains would each add a second and make the clock run twice as fast.
        if (event.getStatus() == 2) {
            handler.removeMessages(0);
            handler.removeMessages(10001);
            handler.sendEmptyMessageDelayed(10001, 0);
            iv_fengmiantu.setVisibility(View.GONE);
            tv_live_pause.setVisibility(View.GONE);
        } else if (event.getStatus() == 5) {
            tv_live_pause.setVisibility(View.VISIBLE);
            iv_fengmiantu.setVisibility(View.VISIBLE);
            handler.removeMessages(0);
            handler.removeMessages(10001);
        }
    }

    //禁言
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatStatus(ChatStatusEvent event) {
        // chatStatus 1 means the room is not muted as a whole: the banner is hidden and showChat
        // is false. Any other value shows the banner and sets showChat to true. getDetail applies
        // the same mapping.
        if (event.getChatStatus() == 1) {
            tv_quanyuan_jinyan.setVisibility(View.GONE);
            showChat = false;
            iv_char.setImageResource(R.mipmap.icon_shengying_bai_open);
        } else {
            showChat = true;
            tv_quanyuan_jinyan.setVisibility(View.VISIBLE);
            iv_char.setImageResource(R.mipmap.icon_shengying_bai_close);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent event) {
        Log.e("LivePlayCompereHenPingActivity", "endLive");
        // FinishEvent is posted before EndLiveActivity starts, so other screens subscribed to it
        // can close. This screen then finishes itself.
        EventBus.getDefault().post(new FinishEvent());
        Intent intent = new Intent(LivePlayCompereHenPingActivity.this, EndLiveActivity.class);
        intent.putExtra("live_id", live_id);
        startActivity(intent);
        finish();
    }

    private void getDetail() {
        //直播间信息详情
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp liveDetailResp) {
                // Only a SUCCESS result is applied. Errors and other results leave the views as
                // they are, because onError is empty.
                if (liveDetailResp.getResult().equals("SUCCESS")) {
                    if (liveDetailResp.getObj().getAnchorUser() != null) {
                        tv_name.setText(liveDetailResp.getObj().getAnchorUser().getName());
                    }
                    tv_count.setText(liveDetailResp.getObj().getCumulativeCount() + "人观看");
                    if (liveDetailResp.getObj() != null && !TextUtils.isEmpty(liveDetailResp.getObj().getCoverPlot())) {
                        if (!isDestroyed()) {
                            GlideManager.loadImg(LivePlayCompereHenPingActivity.this, liveDetailResp.getObj().getCoverPlot(), iv_fengmiantu);
                        }
                    }
                    if (liveDetailResp.getObj().getAnchorUser() != null) {
                        anchorUserName = liveDetailResp.getObj().getAnchorUser().getUsername();
                    }
                    if (liveDetailResp.getObj().getComperes() != null && !liveDetailResp.getObj().getComperes().isEmpty()) {
                        comperesUserName = liveDetailResp.getObj().getComperes().get(0).getUsername();
                    }
                    if (liveDetailResp.getObj().getAnchorUser() != null && !TextUtils.isEmpty(liveDetailResp.getObj().getAnchorUser().getPortrait()))
                        GlideManager.loadRoundImage(LivePlayCompereHenPingActivity.this, liveDetailResp.getObj().getAnchorUser().getPortrait(),
                                iv_live_icon);
                    // Replaces the intent's live_id with the id from the server. Later mute, send
                    // and share requests use this value.
                    live_id = liveDetailResp.getObj().getId();
                    if (liveDetailResp.getObj().getChatStatus() == 1) {
                        tv_quanyuan_jinyan.setVisibility(View.GONE);
                        iv_char.setImageResource(R.mipmap.icon_shengying_bai_open);
                        showChat = false;
                    } else {
                        tv_quanyuan_jinyan.setVisibility(View.VISIBLE);
                        showChat = true;
                        iv_char.setImageResource(R.mipmap.icon_shengying_bai_close);
                    }
                    // Uses the same status codes as pauseLive: 2 restarts the clock and hides the
                    // cover, and 5 stops the clock and shows the cover with the pause label.
                    int status = liveDetailResp.getObj().getStatus();
                    if (status == 2) {
                        handler.removeMessages(0);
                        handler.removeMessages(10001);
                        handler.sendEmptyMessageDelayed(10001, 0);
                        iv_fengmiantu.setVisibility(View.GONE);
                        tv_live_pause.setVisibility(View.GONE);
                    } else if (status == 5) {
                        tv_live_pause.setVisibility(View.VISIBLE);
                        iv_fengmiantu.setVisibility(View.VISIBLE);
                        handler.removeMessages(0);
                        handler.removeMessages(10001);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input row.
        layoutManager.setStackFromEnd(true);  //列表从底部开始展示

        rv_live_comment.setLayoutManager(layoutManager);
        List<MessageRecordResp.ListBean> data = new ArrayList<>();
        adapter = new CommentListAdapter(R.layout.item_live__comment, data);
        rv_live_comment.setAdapter(adapter);
        // Runs for the adapter's custom listener on a chat row. jinyancop records whether the
        // author is currently in BancatMananger's list, and jinyan holds the opposite, which is
        // the action to request. A listed user is offered unmute and an unlisted user is offered
        // mute.
        adapter.setLisenter((view, position) -> {
            String username = adapter.getData().get(position).getUsername();
            jinyancop = BancatMananger.getInstance().getStringList().contains(username);
            jinyan = jinyancop;
            jinyan = !jinyan;
            Log.e("LivePlayCompereHenPingActivity", GsonUtil.toJson(BancatMananger.getInstance().getStringList()) + "   " + jinyan + "  " + username);
            //主持人不能禁言自己
            if (username.equals(comperesUserName) || username.equals(anchorUserName)) {

            } else {
                // The click handler reads the jinyan field when it is tapped, not when the popup
                // opens. Because showPop dismisses every earlier popup, the field still matches
                // the one popup that can be visible.
                showPop(view, jinyancop, view1 -> {
                    jinyan(jinyan, username);
                    if (popWnd.isShowing()) {
                        popWnd.dismiss();
                    }
                });
            }
        });
        // Tapping a row body closes any open mute popup.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (popupWindows.size() > 0) {
                for (PopupWindow popupWindow : popupWindows) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shared between the row listener and the popup click; see initRecycler.
     */
    boolean jinyan;
    boolean jinyancop;

    /**
     * Sends a per-user mute change. true sends chatStatus 0 (mute) and false sends chatStatus 1
     * and removes the name from the local banned list right away, before the server answers. The
     * room id goes with it as id.
     */
    public void jinyan(boolean jinyan, String username) {
        Map<String, Object> params = new HashMap<>();
        if (jinyan) {
            params.put("chatStatus", 0);
        } else {
            BancatMananger.getInstance().getStringList().remove(username);
            params.put("chatStatus", 1);
        }
        params.put("username", username);
        params.put("id", live_id);
        updateParams(params);
    }

    /**
     * Posts the parameter map to updateParams. The response and any error are ignored, so the
     * screen only changes when a later event or detail load reports the new state.
     */
    private void updateParams(Map<String, Object> map) {
        String url = Constant.API_URL + "/live/service/updateParams";
        HttpController.updateParams(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    /**
     * Every popup ever shown is kept here, so the video view, row taps, message refreshes and new
     * popups can dismiss whichever one is still open.
     */
    List<PopupWindow> popupWindows = new ArrayList<>();

    public void showPop(View view, boolean jinyan, View.OnClickListener onClickListener) {
        if (popupWindows.size() > 0) {
            for (PopupWindow popupWindow : popupWindows) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
        View v = LayoutInflater.from(LivePlayCompereHenPingActivity.this).inflate(R.layout.popup_layout, null);
        TextView tv_title = v.findViewById(R.id.tv_title);
        popWnd = new PopupWindow(LivePlayCompereHenPingActivity.this, null, R.style.Transparent_Dialog);
        // The jinyan argument here is the current state (already muted), so true offers the unmute
        // label and false offers the mute label.
        if (jinyan) {
            tv_title.setBackgroundResource(R.mipmap.icon_quxiao_jinyan);
            tv_title.setText("取消禁言");
        } else {
            tv_title.setBackgroundResource(R.mipmap.icon_jinyan_hong);
            tv_title.setText("禁言该用户");
        }
        popupWindows.add(popWnd);
        popWnd.setContentView(v);
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative y offset places the popup above the tapped row. For example, a 40px row
        // gives (int)(40 × -2.5) = -100.
        popWnd.showAsDropDown(view, 0, (int) (view.getHeight() * -2.5), Gravity.TOP);
        tv_title.setOnClickListener(onClickListener);
    }


    private void initView() {
        tv_time = findViewById(R.id.tv_time);
        live_cloud_view = findViewById(R.id.live_cloud_view);
        rv_live_comment = findViewById(R.id.rv_live_comment);
        edt_content = findViewById(R.id.edt_content);
        tv_send = findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_count = findViewById(R.id.tv_count);
        iv_char = findViewById(R.id.iv_char);
        iv_char.setOnClickListener(this);
        iv_live_icon = findViewById(R.id.iv_live_icon);
        iv_fengmiantu = findViewById(R.id.iv_fengmiantu);
        tv_live_pause = findViewById(R.id.tv_live_pause);
        tv_quanyuan_jinyan = findViewById(R.id.tv_quanyuan_jinyan);
        findViewById(R.id.iv_fine).setOnClickListener(this);
        // Tapping the video area closes any open mute popup.
        live_cloud_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindows.size() > 0) {
                    for (PopupWindow p : popupWindows) {
                        if (p.isShowing()) {
                            p.dismiss();
                        }
                    }
                }
            }
        });
        findViewById(R.id.iv_zhuchiren_fanhui).setOnClickListener(view -> {
            finish();
        });
        edt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionID, KeyEvent event) {
                // Send, Done and a hardware Enter key-down all submit. The text is trimmed and
                // blank input is not sent. Returning true consumes every editor action, so the
                // field never gets default handling.
                if (actionID == EditorInfo.IME_ACTION_SEND ||
                        actionID == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                KeyEvent.ACTION_DOWN == event.getAction())) {
                    String string = edt_content.getText().toString().trim();
                    if (!TextUtils.isEmpty(string)) {
                        sentMessage(string);
                        edt_content.setText("");
                    }
                    hideSoftKeyboard(edt_content);
                }
                return true;
            }
        });
    }

    //收起键盘
    public void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciverMeg(ReceiveEvent event) {
        // Every receive event updates the viewer count. The full history is reloaded only when the
        // event carries no ban list.
        tv_count.setText(event.getCurrentCount() + "人观看");
        //刷新消息列表
        if (event.getBanChatUsernames() == null) {
            getMessageRecord();
        }
    }

    private void inittx() {
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener());
        enterRoom();
    }

    protected void enterRoom() {
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = GenerateTestUserSig.SDKAPPID;
        mTRTCParams.userId = mUserId;
        // The user signature is generated locally from the userId. The screen enters the room in
        // live scene as an audience member, so it only plays remote streams.
        mTRTCParams.roomId = Integer.parseInt(mRoomId);
        mTRTCParams.userSig = GenerateTestUserSig.genTestUserSig(mTRTCParams.userId);
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);

//美颜风格：0 光滑， 1 自然
        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleSmooth);
// 美颜级别取值范围 0 - 9； 0表示关闭，9表示效果最明显
        float beautyLevel=5f;
        beautyManager.setBeautyLevel(beautyLevel);
// 美白级别取值范围 0 - 9； 0表示关闭，9表示效果最明显
        float whitenessLevel=1f;
        beautyManager.setWhitenessLevel(whitenessLevel);

        // Sets the audience role again after entering the room, along with the beauty settings
        // above.
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);

    }

    private void getMessageRecord() {
        String url = Constant.API_URL + "/live/access/getMessageRecord?roomId=" + live_id;
        HttpController.getMessageRecord(new Observer<MessageRecordResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MessageRecordResp messageRecordResp) {
                if (messageRecordResp.getResult().equals("SUCCESS")) {
                    if (messageRecordResp.getList() != null && messageRecordResp.getList().size() > 0) {
                        if (popupWindows.size() > 0) {
                            for (PopupWindow popWnd : popupWindows) {
                                if (popWnd.isShowing()) {
                                    popWnd.dismiss();
                                }
                            }
                        }
                        List<MessageRecordResp.ListBean> list = messageRecordResp.getList();
                        adapter.getData().clear();
                        adapter.addData(list);
                        // Scrolls to the last index of the new list, which is the newest message.
                        rv_live_comment.scrollToPosition(list.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the TRTC room so the shared cloud instance stops playing this room.
        mTRTCCloud.exitRoom();
        // The cloud is shared: its later callbacks must not reach this closed screen.
        mTRTCCloud.setListener(null);
        // Removing 10001 ends the tick loop. The field is then cleared so no further ticks are
        // posted.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(10001);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Unlike the editor-action path, this text is not trimmed before the blank check.
                String string = edt_content.getText().toString();
                if (!TextUtils.isEmpty(string)) {
                    sentMessage(string);
                    edt_content.setText("");
                }
                break;
            case R.id.iv_char:
                // The icon is set from the state before the toggle, then showChat flips. For
                // example, false sets the close icon and becomes true, which sends chatStatus 0
                // for the whole room. The empty username marks the change as room-wide rather than
                // for one user.
                if (showChat) {
                    iv_char.setImageResource(R.mipmap.icon_shengying_bai_open);
                } else {
                    iv_char.setImageResource(R.mipmap.icon_shengying_bai_close);
                }
                showChat = !showChat;
                Map<String, Object> params = new HashMap<>();
                if (showChat) {
                    params.put("chatStatus", 0);
                } else {
                    params.put("chatStatus", 1);
                }
                // The banner itself is not changed here; only onChatStatus and getDetail change
                // its visibility.
                params.put("username", "");
                params.put("id", live_id);
                updateParams(params);
                break;
            case R.id.iv_fine:
                // Appends the room id to the share base stored in preferences and opens the WeChat
                // web share.
                String shareUrl = MySpUtils.getShareUrl(this)+"?id=" + live_id;
                if (TextUtils.isEmpty(shareUrl)) {
                    Toast.makeText(this, "暂未开启分享", Toast.LENGTH_LONG).show();
                } else {
                    WxShareUtils.shareWeb(this, shareUrl,
                            "直播分享", "直播分享", true);
                }
                break;
        }
    }


    private void sentMessage(String string) {
        String url = Constant.API_URL + "/live/service/sendMessage";
        Map<String, Object> param = new HashMap<>();
        param.put("roomId", live_id);
        MessageContent content = new MessageContent();
        // Message type 0 carries the plain text; the content is sent as a JSON string inside the
        // form parameters.
        content.setType(0);
        content.setContent(string);
        param.put("content", GsonUtil.toJson(content));
        HttpController.sendMessage(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {
                // Any successful response reloads the whole history so the sent message appears. A
                // failure is silent.
                getMessageRecord();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, param);
    }

    /**
     * True while the whole room is muted (chatStatus 0), matching the visible banner and the close
     * icon.
     */
    boolean showChat = false;

    class TRTCCloudImplListener extends TRTCCloudListener {

        public TRTCCloudImplListener() {
            super();
        }


        // 当有用户或者主播进入房间
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            Log.e("huanguang", "onRemoteUserEnterRoom");

        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            Log.e("huanguang", "onRemoteUserEnterRoom");
        }


        @Override
        public void onUserVideoAvailable(String userId, boolean available) {

            if (available) {
                // Binds the remote user's video to the full-screen cloud view whenever it becomes
                // available.
                mTRTCCloud.startRemoteView(userId, live_cloud_view);
            } else {
                // When the video stops, the screen shows the same pause state as status 5 and
                // stops the clock. The clock only restarts through a status 2 event or detail
                // load.
                tv_live_pause.setVisibility(View.VISIBLE);
                iv_fengmiantu.setVisibility(View.VISIBLE);
                handler.removeMessages(0);
                handler.removeMessages(10001);
            }
        }
    }
}
