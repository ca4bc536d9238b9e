/*
 * Screen for a running live room. It joins a TRTC room as audience and shows the remote video,
 * runs a one-second elapsed-time counter, loads room details and the chat record over HTTP, sends
 * chat text, changes chat status for the room or for one user, and shares the room. onCreate reads
 * the intent extras, binds views, starts the timer, enters the room, registers for EventBus and
 * fires the two HTTP loads. Server responses, EventBus events and video-availability callbacks all
 * start or stop the same handler tick chain and toggle the pause label and cover image. Popups for
 * the comment entries are tracked in one shared list so that any tap can close them.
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
import android.view.Window;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import io.reactivex.annotations.NonNull;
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

public class LivePlayCompereVerticalActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_time, tv_send, tv_name, tv_count, tv_live_pause;
    TXCloudVideoView live_cloud_view;
    RecyclerView rv_live_comment;
    EditText edt_content;
    TRTCCloud mTRTCCloud;
    protected TRTCCloudDef.TRTCParams mTRTCParams;
    String mRoomId;
    String mUserId = "1235";
    String live_id;
    CommentListAdapter adapter;
    ImageView iv_char;
    /**
     * Set to true after the chat toggle sends chatStatus 0 or a ChatStatusEvent with status 0
     * arrives. It decides which status the next iv_char tap sends.
     */
    boolean showChat = false;
    ImageView iv_fengmiantu, iv_live_icon;
    String liveDuration;
    /**
     * Each delivered message adds one second to time, redraws tv_time and queues message 10001
     * again after a second. The chain runs until message 10001 is removed. Posting it twice
     * without removing it first would leave two chains, counting two seconds per second.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time++;
            tv_time.setText(countTime(time));
            handler.sendEmptyMessageDelayed(10001, 1000);
            Log.e("LivePlayCompereVerticalActivity", countTime(time));
        }
    };
    /**
     * Elapsed live time in seconds, seeded from the liveDuration extra and advanced by the
     * handler.
     */
    long time;
    /**
     * Raw status extra; onCreate compares it with "5" to open the screen with the pause label
     * shown and the timer stopped.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_compere_shu_ping);
        // All extras are read as strings. roomid must parse as an int in enterRoom, liveDuration
        // as a long, and status must not be null because equals is called on it.
        mRoomId = getIntent().getStringExtra("roomid");
        live_id = getIntent().getStringExtra("live_id");
        mUserId = getIntent().getStringExtra("userId");
        liveDuration = getIntent().getStringExtra("liveDuration");
        status = getIntent().getStringExtra("status");
        if (!TextUtils.isEmpty(liveDuration)) {
            // Long.valueOf throws NumberFormatException for non-numeric text; a missing or empty
            // duration leaves time at 0.
            time =Long.valueOf(liveDuration);
        }
        initView();
        // Shows the seeded value first. The tick posted next runs at once and advances it by a
        // second, so "120" shows 00:02:00 and then 00:02:01.
        tv_time.setText(countTime(time));
        handler.sendEmptyMessageDelayed(10001, 0);
        inittx();
        EventBus.getDefault().register(this);
        // Must run before getMessageRecord, whose callback writes into adapter.
        initRecycler();
        getDetail();
        getMessageRecord();
        // Status "5" stops the tick chain just started; getDetail can restart it if the server
        // reports status 2.
        if (status.equals("5")) {
            tv_live_pause.setVisibility(View.VISIBLE);
            handler.removeMessages(0);
            handler.removeMessages(10001);
        }
    }

    /**
     * Formats a count of seconds as HH:mm:ss. It turns the seconds into epoch milliseconds and
     * subtracts the zone's raw offset, so formatting in the default zone gives back the plain
     * duration. Example: 3725 becomes 3,725,000 ms and prints 01:02:05. Hours come from a clock
     * field, so 24 hours or more wrap around: 90000 prints 01:00:00.
     */
    public static String countTime(Long longTime) {
        longTime *= 1000;
        long time = longTime - TimeZone.getDefault().getRawOffset();
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(time);
    }


    /**
     * onCreate calls this before setContentView, so the window is full-screen from the start.
     */
    protected void hideStatusBar() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Filled by getDetail and compared in the comment-tap handler. Both stay null until the
     * response arrives, and until then every tapped entry opens the popup.
     */
    String anchorUserName;
    String comperesUserName;

    /**
     * Fetches the room details once. onNext returns early when obj is null. The name and viewer
     * count are set only on "SUCCESS", while the portrait, cover, usernames and status are applied
     * whatever the result.
     */
    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull LiveDetailResp liveDetailResp) {
                if (liveDetailResp.getObj() == null) return;
                if (liveDetailResp.getResult().equals("SUCCESS")) {
                    if (liveDetailResp.getObj().getAnchorUser() != null) {
                        tv_name.setText(liveDetailResp.getObj().getAnchorUser().getName());
                    }
                    tv_count.setText(liveDetailResp.getObj().getCurrentCount() + "人观看");
                }
                if (liveDetailResp.getObj().getAnchorUser() != null && !TextUtils.isEmpty(liveDetailResp.getObj().getAnchorUser().getPortrait())) {
                    GlideManager.loadRoundImage(LivePlayCompereVerticalActivity.this, liveDetailResp.getObj().getAnchorUser().getPortrait(), iv_live_icon);
                }
                if (liveDetailResp.getObj() != null && !TextUtils.isEmpty(liveDetailResp.getObj().getCoverPlot())) {
                    // The response can arrive after the screen has closed, so the cover is skipped
                    // once the activity is destroyed.
                    if (!isDestroyed()) GlideManager.loadImg(LivePlayCompereVerticalActivity.this, liveDetailResp.getObj().getCoverPlot(), iv_fengmiantu);
                }
                if (liveDetailResp.getObj().getAnchorUser() != null) {
                    anchorUserName = liveDetailResp.getObj().getAnchorUser().getUsername();
                }
                if (liveDetailResp.getObj().getComperes() != null && !liveDetailResp.getObj().getComperes().isEmpty()) {
                    // Only the first entry of getComperes is kept.
                    comperesUserName = liveDetailResp.getObj().getComperes().get(0).getUsername();
                }
                // Status 2 restarts the timer and hides the cover and pause label. Status 5 shows
                // them and stops the timer. Any other value leaves the screen unchanged, the same
                // rules pauseLive applies to pushed events.
                int status = liveDetailResp.getObj().getStatus();
                if (status == 2) {
                    // Removing message 10001 before posting keeps a single tick chain even when
                    // the timer is already running.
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

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest comments at the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        rv_live_comment.setLayoutManager(linearLayoutManager);
        List<MessageRecordResp.ListBean> messageContents = new ArrayList<>();
        adapter = new CommentListAdapter(R.layout.item_live__comment, messageContents);
        rv_live_comment.setAdapter(adapter);
        // After the three assignments, jinyancop holds whether username is in the BancatMananger
        // list and jinyan holds the opposite. The popup label follows jinyancop and its tap sends
        // jinyan. For example, an unlisted name gets a request with chatStatus 0, while a listed
        // name is removed locally and sent with chatStatus 1.
        adapter.setLisenter((view, position) -> {
            String username = adapter.getData().get(position).getUsername();
            boolean contains = BancatMananger.getInstance().getStringList().contains(username);
            jinyan = contains;
            jinyancop = contains;
            jinyan = !contains;

            Log.e("LivePlayCompereVerticalActivity", GsonUtil.toJson(BancatMananger.getInstance().getStringList()) + "   " + jinyan + "  " + username);
            // Entries written by the two room users known from getDetail get no popup; tapping
            // them only closes open popups.
            if (username.equals(comperesUserName) || username.equals(anchorUserName)) {
                if (popupWindows.size() > 0) {
                    for (PopupWindow popupWindow : popupWindows) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            } else {
                showPop(view, jinyancop, v -> {
                    jinyan(jinyan, username);
                    if (popWnd.isShowing()) {
                        popWnd.dismiss();
                    }
                });
            }
        });
        // Plain item clicks only close any popup that is showing.
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (popupWindows.size() > 0) {
                    for (PopupWindow popupWindow : popupWindows) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });

    }

    PopupWindow popWnd;
    boolean jinyancop;

    /**
     * Closes any popup still showing so that at most one is visible. It then builds a new one from
     * popup_layout, with a label and background chosen by the jinyan argument.
     */
    public void showPop(View anchor, boolean jinyan, View.OnClickListener listener) {

        if (popupWindows.size() > 0) {
            for (PopupWindow popupWindow : popupWindows) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_layout, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        popWnd = new PopupWindow(this, null, R.style.Transparent_Dialog);
        if (jinyan) {
            tv_title.setBackgroundResource(R.mipmap.icon_quxiao_jinyan);
            tv_title.setText("取消禁言");
        } else {
            tv_title.setBackgroundResource(R.mipmap.icon_jinyan_hong);
            tv_title.setText("禁言该用户");
        }
        // Every popup created stays in popupWindows so the dismiss loops can reach it; the list
        // only grows.
        popupWindows.add(popWnd);//加入管理列表
        popWnd.setContentView(view);
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int xPos = 0;
        int actionHeight = anchor.getHeight();
        // The negative y offset lifts the popup above the anchor: for a 40 px tall entry it moves
        // up 100 px.
        popWnd.showAsDropDown(anchor, xPos, (int) (-2.5 * actionHeight), Gravity.TOP);
        // Only the label gets the listener, so taps elsewhere in the popup trigger nothing here.
        tv_title.setOnClickListener(listener);
    }

    List<PopupWindow> popupWindows = new ArrayList<>();
    boolean jinyan;

    /**
     * Builds the chat-status request for one named user: true sends chatStatus 0, and false first
     * removes the name from the BancatMananger list and sends 1. The local removal happens before
     * the server answers and stays even if the request fails.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent event) {
        EventBus.getDefault().post(new FinishEvent());
        Intent intent = new Intent(this, EndLiveActivity.class);
        intent.putExtra("live_id", live_id);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseLive(LivePauseEvent event) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciverMeg(ReceiveEvent msg) {
        tv_count.setText(msg.getCurrentCount() + "人观看");
        getMessageRecord();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatStatus(ChatStatusEvent msg) {
        // 0 is the room-wide mute (as HenPing and CommentsFragment read it)
        if (msg.getChatStatus() == 0) {
            // Status 0 hides only the send button and leaves the edit field as it is; any other
            // status shows both the field and the button.
            iv_char.setImageResource(R.mipmap.icon_shengying_bai_close);
            tv_send.setVisibility(View.INVISIBLE);
            showChat = true;
        } else {
            edt_content.setVisibility(View.VISIBLE);
            tv_send.setVisibility(View.VISIBLE);
            iv_char.setImageResource(R.mipmap.icon_shengying_bai_open);
            showChat = false;
        }
    }

    /**
     * Binds every view field. onCreate runs it before anything that touches those fields.
     */
    private void initView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        live_cloud_view = (TXCloudVideoView) findViewById(R.id.live_cloud_view);
        rv_live_comment = findViewById(R.id.rv_live_comment);
        edt_content = findViewById(R.id.edt_content);
        tv_send = findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_count = findViewById(R.id.tv_count);
        iv_char = findViewById(R.id.iv_char);
        iv_char.setOnClickListener(this);
        iv_fengmiantu = findViewById(R.id.iv_fengmiantu);
        tv_live_pause = findViewById(R.id.tv_live_pause);
        findViewById(R.id.iv_fine).setOnClickListener(this);
        findViewById(R.id.ic_back).setOnClickListener(this);
        iv_live_icon = findViewById(R.id.iv_live_icon);
        // Tapping the video closes any open popup.
        live_cloud_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindows.size() > 0) {
                    for (PopupWindow popupWindow : popupWindows) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
        edt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Send, Done or an Enter key-down sends non-empty text and then clears the field.
                // The keyboard is hidden even when the text was empty. Returning true consumes
                // every editor action, matched or not.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String content = edt_content.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        sentMessage(content);
                        edt_content.setText("");
                    }

                    hideSoftKeyboard(edt_content);
                }
                return true;
            }
        });
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the given view, so it must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void inittx() {

        // TRTCCloud is a shared instance taken from the application context. The listener is set
        // before enterRoom so that callbacks from joining reach it.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener());
        enterRoom();
    }

    /**
     * 进入房间
     */
    protected void enterRoom() {
        // Joins the TRTC room in live scene as audience. Integer.parseInt throws for a non-numeric
        // roomid. The user signature is generated locally from mUserId.
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = GenerateTestUserSig.SDKAPPID;
        mTRTCParams.userId = mUserId;
        mTRTCParams.roomId = Integer.parseInt(mRoomId);
        mTRTCParams.userSig = GenerateTestUserSig.genTestUserSig(mTRTCParams.userId);
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        TXBeautyManager txBeautyManager = mTRTCCloud.getBeautyManager();
        txBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleSmooth);
        //美颜级别
        txBeautyManager.setBeautyLevel(5);
        //美白
        txBeautyManager.setWhitenessLevel(1);
        // The role is set to audience again after the beauty settings, matching the role used to
        // enter.
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);


    }


    /**
     * On "SUCCESS" with a non-empty list, replaces the adapter contents with the full server list
     * and scrolls to the last entry. Otherwise the current entries stay as they are, and errors
     * are ignored.
     */
    private void getMessageRecord() {
        String url = Constant.API_URL + "/live/access/getMessageRecord?roomId=" + live_id;
        HttpController.getMessageRecord(new Observer<MessageRecordResp>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull MessageRecordResp messageRecordResp) {
                if (messageRecordResp.getResult().equals("SUCCESS")) {
                    if (messageRecordResp.getList() != null && messageRecordResp.getList().size() > 0) {
                        List<MessageRecordResp.ListBean> list = messageRecordResp.getList();
                        adapter.getData().clear();
                        adapter.addData(list);
                        // The list size is at least 1 here, so the index is never negative.
                        rv_live_comment.scrollToPosition(list.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.iv_char:
                // The icon and showChat change before the request is sent. A true showChat sends
                // chatStatus 0 and false sends 1, with an empty username, unlike jinyan, which
                // sends one user's name.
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
                params.put("username", "");
                params.put("id", live_id);
                updateParams(params);

                break;
            case R.id.tv_send:
                // Clears the field before sending; empty text does nothing.
                String content = edt_content.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    edt_content.setText("");
                    sentMessage(content);
                }
                break;
            case R.id.iv_fine:
                // The share link is the stored prefix plus "?id=" and live_id, so prefix P and id
                // 42 give P?id=42. An empty prefix shows a toast and returns without sharing.
                String shareUrl = MySpUtils.getShareUrl(this);
                String url = shareUrl + "?id=" + live_id;
                if (TextUtils.isEmpty(shareUrl)) {
                    Toast.makeText(this, "暂未开启分享", Toast.LENGTH_LONG).show();
                    return;
                }
                WxShareUtils.shareWeb(this, url, "直播分享", "直播分享", true);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the params to the updateParams endpoint. The response and errors are both ignored, so
     * callers never learn whether the change succeeded.
     */
    private void updateParams(Map<String, Object> params) {
        String url = Constant.API_URL + "/live/service/updateParams";

        HttpController.updateParams(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ApplicationLoginResp applicationLoginResp) {
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, params);
    }

    /**
     * Wraps the text in a type-0 MessageContent serialized to JSON under "content". Any response
     * reloads the record, so the sent text appears once the server returns it, not locally. Errors
     * are ignored.
     */
    private void sentMessage(String content) {
        String url = Constant.API_URL + "/live/service/sendMessage";
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", live_id);
        MessageContent messageContent = new MessageContent();
        messageContent.setType(0);
        messageContent.setContent(content);
        params.put("content", GsonUtil.toJson(messageContent));

        HttpController.sendMessage(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ApplicationLoginResp applicationLoginResp) {
                getMessageRecord();
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, params);
    }

    /**
     * Receives TRTC room callbacks. Remote users entering or leaving are only logged.
     */
    class TRTCCloudImplListener extends TRTCCloudListener {
        public TRTCCloudImplListener() {
            super();
        }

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
            // When a user's video becomes available it is rendered into live_cloud_view. When it
            // is lost, the pause label shows and the timer stops. Hiding the label again happens
            // only through the status 2 paths, not here.
            if (available) {
                mTRTCCloud.startRemoteView(userId, live_cloud_view);
            } else {
                tv_live_pause.setVisibility(View.VISIBLE);
                handler.removeMessages(0);
                handler.removeMessages(10001);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTRTCCloud.exitRoom();
        // The cloud is shared: its later callbacks must not reach this closed screen.
        mTRTCCloud.setListener(null);
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(10001);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
