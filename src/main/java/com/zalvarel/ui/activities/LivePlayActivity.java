/*
 * Runs the broadcaster's side of a live room identified by the LIVE_ID extra. It loads the room
 * over HTTP to restore the name, viewer count, elapsed clock and live or paused state, and it
 * joins the TRTC room to publish camera and microphone. It keeps a STOMP connection and repeats a
 * heartbeat every ten seconds through heartHandler, while handler ticks the on-screen clock once a
 * second. EventBus events refresh the viewer count and comments, switch the chat icon and end the
 * session. Status codes 2, 3 and 5 go to updateStatus, and chat or voice flags go to updateParams.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.BancatMananger;
import com.zalvarel.R;
import com.zalvarel.event.ChatStatusEvent;
import com.zalvarel.event.EndLiveEvent;
import com.zalvarel.event.FinishEvent;
import com.zalvarel.event.ReceiveEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.EndLiveResp;
import com.zalvarel.net.entity.HeartReq;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.MessageRecordResp;
import com.zalvarel.net.entity.StartLiveResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.adapter.CommentListAdapter;
import com.zalvarel.ui.dialog.EndLiveDialog;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.WxShareUtils;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloudDef;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

public class LivePlayActivity extends LiveBaseActivity implements View.OnClickListener {


    /**
     * Created in initSocket and reused for the whole screen: connectStomp and every heartHandler
     * tick call connect() and send() on this one client, and onDestroy disconnects it.
     */
    private StompClient mStompClient;
    /**
     * Holds the STOMP lifecycle subscription; resetSubscriptions swaps in a new container after
     * disposing the old one.
     */
    private CompositeDisposable compositeDisposable;
    private Button mLinkMicButton;
    private LinearLayout mLicMicLayout;
    /**
     * Room id from the intent; it goes into every HTTP query, status map and heartbeat as the room
     * id.
     */
    String live_id;
    /**
     * Room details from the last successful getRoomInfo; it stays null until then, so the share
     * branches fall back to a fixed title.
     */
    LiveDetailResp.ObjBean obj;
    TextView tv_count;
    TextView tv_name1;
    TextView tv_count1;

    RelativeLayout rl_bottom;
    RelativeLayout rl_pause_view;
    RelativeLayout rl_share;
    RecyclerView rv_live_comment;
    /**
     * Seconds shown by tv_time, seeded from the room's live duration and raised by one on each
     * clock tick.
     */
    long time = 0;
    TextView tv_name;
    ImageView iv_char;
    ImageView iv_dot;
    TextView tv_time;
    ImageView iv_live_icon;
    CommentListAdapter adapter;
    /**
     * Set by the comment listener: jinyancop records whether the tapped name is in the shared
     * BancatMananger list and picks the popup label, and jinyan holds the opposite value, which is
     * passed to jinyan() when the label is clicked.
     */
    boolean jinyan;
    boolean jinyancop;
    PopupWindow popWnd;
    ImageView iv_voce;

    /**
     * Both start false; muteAudio follows the microphone toggle and muteChat follows the room-wide
     * chat toggle on iv_voce.
     */
    boolean muteAudio;
    boolean muteChat;
   ImageView iv_fore;
  /**
   * Filled from room details; comments by either of these names get no popup in the comment
   * listener.
   */
  String anchorUserName;
  String comperesUserName;

    /**
     * iv_voce is looked up before initView because initView attaches the click listener to it.
     * initRecycler relies on rv_live_comment, which initView assigns, so initView runs whether or
     * not the camera and microphone are allowed yet (and again once they are granted).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("huanguang", "onCreate");
        live_id = getIntent().getStringExtra("LIVE_ID");
        iv_voce = findViewById(R.id.iv_voce);
        EventBus.getDefault().register(this);

        checkPermission();
        initView();


        tv_name = findViewById(R.id.tv_name);
        getRoomInfo();
        iv_live_icon = findViewById(R.id.iv_live_icon);

        initRecycler();

        getMessageRecord();
        hideStatusBar();

        initSocket();

        // Starts the camera preview into mAnchorPreviewView now, so the camera shows before the
        // room is joined by enterRoom.
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mAnchorPreviewView);

    }

    /**
     * Builds the client from the chat URL saved in preferences plus the /wxStomp path, using the
     * OkHttp transport, then connects at once.
     */
    private void initSocket() {
        String chaturl = MySpUtils.getChaturl(this);
        Log.e("LivePlayActivity", chaturl);
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, chaturl + "/wxStomp");
        connectStomp();
    }

    /**
     * Disposing before replacing ends every subscription held so far, so no lifecycle observer
     * from an earlier connect stays alive.
     */
    private void resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Heartbeats are set to 1000 ms in each direction before connecting. One frame is sent
     * directly, and then heartHandler starts the repeating ten-second loop.
     */
    public void connectStomp() {
        mStompClient.withClientHeartbeat(1000).withServerHeartbeat(1000);
        resetSubscriptions();

        Disposable dispLifecycle = mStompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {

                        case OPENED:
                            // This disposes the container that holds this very lifecycle
                            // subscription, so after the first OPENED no further lifecycle events
                            // reach this switch.
                            resetSubscriptions();
                            Log.e("LivePlayActivity", "forlan debug stomp connection open");
                            break;
                        case ERROR:
                            Log.e("LivePlayActivity", "forlan debug stomp connection error is ", lifecycleEvent.getException());
                            break;
                        case CLOSED:
                            Log.e("LivePlayActivity", "forlan debug stomp connection closed");

                            break;
                        default:
                            break;
                    }
                });

        compositeDisposable.add(dispLifecycle);
        // The heartbeat payload carries the room id and the base class's mUserId, serialized with
        // GsonUtil.
        HeartReq heartReq = new HeartReq();
        heartReq.setRoomId(live_id);
        heartReq.setUsername(mUserId);
        String heartReqJson = GsonUtil.toJson(heartReq);
        mStompClient.connect();
        mStompClient.send("/app/live/roomAnchorHeart", heartReqJson).subscribe(() -> {
        }, throwable -> {
        });
        // Message code 1000 is only an identifier here; the first loop tick runs immediately and
        // later ones are spaced by heartHandler.
        heartHandler.sendEmptyMessage(1000);
    }

    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Fetches the full stored comment history for the room and replaces the list contents, rather
     * than appending new items.
     */
    private void getMessageRecord() {
        String url = Constant.API_URL + "/live/access/getMessageRecord?roomId=" + live_id;
        HttpController.getMessageRecord(new Observer<MessageRecordResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MessageRecordResp messageRecordResp) {

                if (messageRecordResp.getResult().equals("SUCCESS")) {
                    // A failed result or an empty or null list leaves the comments already shown
                    // unchanged.
                    if (messageRecordResp.getList() != null && messageRecordResp.getList().size() > 0) {
                        List<MessageRecordResp.ListBean> list = messageRecordResp.getList();
                        adapter.getData().clear();
                        adapter.addData(list);
                        // Scrolls to the last index, e.g. 12 records scroll to position 11, so the
                        // newest comment is visible.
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


    /**
     * Heartbeat loop: each message calls connect() again, sends one frame to
     * /app/live/roomAnchorHeart, then reposts itself for ten seconds later, so it runs until
     * message 1000 is removed.
     */
    Handler heartHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            HeartReq heartReq = new HeartReq();
            heartReq.setRoomId(live_id);
            heartReq.setUsername(mUserId);
            String heartReqJson = GsonUtil.toJson(heartReq);
            Log.e("huanguang", heartReqJson);
            mStompClient.connect();
            mStompClient.send("/app/live/roomAnchorHeart", heartReqJson).subscribe(() -> {
            }, throwable -> {
            });

            // The reposted code must stay 1000 because onDestroy removes exactly that code to stop
            // the loop.
            heartHandler.sendEmptyMessageDelayed(1000, 10000);
        }
    };

    /**
     * Must run after initView, since it uses rv_live_comment; the adapter starts empty and is
     * filled by getMessageRecord.
     */
    private void initRecycler() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short comment list pinned to the bottom of the view.
        layoutManager.setStackFromEnd(true);
        rv_live_comment.setLayoutManager(layoutManager);
        List<MessageRecordResp.ListBean> list = new ArrayList<>();
        adapter = new CommentListAdapter(R.layout.item_live__comment, list);
        rv_live_comment.setAdapter(adapter);


        // The name is looked up in the shared BancatMananger list to decide whether the popup
        // offers to undo or to apply the action.
        adapter.setLisenter((view, position) -> {
           String name=( adapter.getData().get(position)).getUsername();

            List<String> stringList = BancatMananger.getInstance().getStringList();
            jinyan = stringList.contains(name);
            jinyancop = jinyan;
            jinyan = !jinyan;
            // The anchor and the first compere are skipped before any popup, so neither can be
            // targeted from the comment list.
            if (name.equals(anchorUserName)||name.equals(comperesUserName)){
                return;
            }

            showPop(view, jinyancop, v -> {
                jinyan(jinyan, name);
                if (popWnd.isShowing()) {
                    popWnd.dismiss();
                }

            });
        });

        // A normal item click only closes whatever popup is still showing.
        adapter.setOnItemClickListener((adapter, view, position) -> {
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
     * When mute is true, chatStatus 0 is sent for the name. When mute is false, the name is first
     * removed from the shared local list and chatStatus 1 is sent. No path here adds a name to
     * that list.
     */
    public void jinyan(boolean mute, String name) {
        Map<String, Object> map = new HashMap<>();

        if (mute) {
            map.put("chatStatus", 0);
        } else {
            List<String> stringList = BancatMananger.getInstance().getStringList();

            stringList.remove(name);
            map.put("chatStatus", 1);
        }
        map.put("username", name);
        map.put("id", live_id);

        updateParams(map);

    }

    /**
     * Every popup ever shown is kept here so any of them can be dismissed later; entries are never
     * removed.
     */
    List<PopupWindow> popupWindows = new ArrayList<>();

    /**
     * Closes any showing popup first, so at most one from this list is open after the call.
     */
    public void showPop(View v, boolean showJinyan, View.OnClickListener onClickListener) {
        if (popupWindows.size() > 0) {
            for (PopupWindow popupWindow : popupWindows) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
        View bottomView = LayoutInflater.from(LivePlayActivity.this).inflate(R.layout.popup_layout, null);
        TextView mTxtTitle = (TextView) bottomView.findViewById(R.id.tv_title);

        popWnd = new PopupWindow(LivePlayActivity.this, null, R.style.Transparent_Dialog);
        // showJinyan true means the name is already in the shared list, so the label offers the
        // reverse action.
        if (showJinyan) {

            mTxtTitle.setBackgroundResource(R.mipmap.icon_quxiao_jinyan);
            mTxtTitle.setText("取消禁言");
        } else {
            mTxtTitle.setBackgroundResource(R.mipmap.icon_jinyan_hong);
            mTxtTitle.setText("禁言该用户");
        }
        popupWindows.add(popWnd);
        // Both sizes wrap content, and the drop-down is shifted up by 2.5 anchor heights, e.g. a
        // 40 px row gives a y offset of -100 px, which places the popup above the tapped comment.
        popWnd.setContentView(bottomView);
//设置宽度
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//宽
//设置高度
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高
//显示窗口
        popWnd.showAsDropDown(v, 0, (int) (v.getHeight() * (-2.5)), Gravity.TOP);
        mTxtTitle.setOnClickListener(onClickListener);

    }


    /**
     * Each received message updates both count labels with the live current count and reloads the
     * whole comment history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciverMeg(ReceiveEvent receiveEvent) {
    tv_count.setText(receiveEvent.getCurrentCount()+"人观看");
        tv_count1.setText(receiveEvent.getCurrentCount()+"人观看");
        getMessageRecord();
    }

    /**
     * Ends the screen the same way the end button does, but sends no status update, since that
     * event has already ended the live.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent endLiveEvent) {
        EventBus.getDefault().post(new FinishEvent());
        Intent intent = new Intent(LivePlayActivity.this, EndLiveActivity.class);
        intent.putExtra("live_id", live_id);
        startActivity(intent);
        finish();
    }
    /**
     * Chat status 1 shows the open icon; any other value shows the closed one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatStatus(ChatStatusEvent chatStatus) {
        if (chatStatus.getChatStatus()==1) {
            iv_voce.setImageResource(R.mipmap.icon_shengying_bai_open);
        }else {
            iv_voce.setImageResource(R.mipmap.icon_shengying_bai_close);
        }
    }

    /**
     * Sends a partial parameter map to updateParams; the reply and any error are ignored, so the
     * UI does not wait for or react to the result.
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
     * Restores the screen from the server: names, counts and avatar, the clock start value, and
     * the live or paused state from the status code.
     */
    private void getRoomInfo() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp liveDetailResp) {
                if (liveDetailResp.getResult().equals("SUCCESS")) {
                    Log.e("LivePlayActivity", GsonUtil.toJson(liveDetailResp));
                    obj = liveDetailResp.getObj();

                    if (obj != null) {
                        LiveDetailResp.ObjBean.AnchorUserBean anchorUserBean = obj.getAnchorUser();
                        if (anchorUserBean != null) {
                            if (!TextUtils.isEmpty(anchorUserBean.getName())) {
                                tv_name.setText(anchorUserBean.getName());
                                tv_name1.setText(anchorUserBean.getName());
                            }

                        }
                        // Both labels show the cumulative count here, while later ReceiveEvents
                        // replace them with the current count.
                        tv_count.setText(obj.getCumulativeCount() + "人观看");
                        tv_count1.setText(obj.getCumulativeCount() + "人观看");
                        String portrait = anchorUserBean != null ? anchorUserBean.getPortrait() : null;
                        if (!TextUtils.isEmpty(portrait))
                            GlideManager.loadRoundImage(LivePlayActivity.this, portrait, iv_live_icon);

                    }

                    // The clock resumes from the server's duration, e.g. 125 seconds makes the
                    // next tick show 00:02:06.
                    time = obj.getLiveDuration();


                    int status = obj.getStatus();
                    // Status 2 restores a live session: it shows the live controls, starts the
                    // clock at once and joins the room without stream or record ids.
                    if (status == 2) {
                        rl_bottom.setVisibility(View.VISIBLE);
                        rl_share.setVisibility(View.GONE);
                        tv_count.setVisibility(View.VISIBLE);
                        kaibo = true;
                        iv_dot.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(10001, 0);
                        enterRoom("", "");
                    }

                    // Status 5 is the value sent by the pause button. The room is entered but
                    // shown paused: muteVideo() turns the camera and microphone off as the pause
                    // button does and sets isPause, so the next muteVideo() call turns them back
                    // on, and any pending tick is removed so the clock stays still.
                    if (status == 5) {
                        enterRoom("", "");
                        rl_bottom.setVisibility(View.VISIBLE);
                        rl_share.setVisibility(View.GONE);
                        tv_count.setVisibility(View.VISIBLE);
                        kaibo = true;
                        muteVideo();
                        iv_dot.setVisibility(View.VISIBLE);
                        rl_pause_view.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeMessages(10001);
                            }
                        }).start();

                    }

                    // Stored for the comment listener, which compares tapped names against them.
                    if (liveDetailResp.getObj().getAnchorUser()!=null){
                         anchorUserName = liveDetailResp.getObj().getAnchorUser().getUsername();
                    }
                    // Only the first compere in the list is stored, so others are treated like any
                    // viewer.
                    if (liveDetailResp.getObj().getComperes()!=null && !liveDetailResp.getObj().getComperes().isEmpty()){
                        List<LiveDetailResp.ObjBean.ComperesBean> comperes = liveDetailResp.getObj().getComperes();
                        LiveDetailResp.ObjBean.ComperesBean firstCompere = comperes.get(0);
                         comperesUserName = firstCompere.getUsername();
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

    /**
     * @param seconds
     * @return 根据秒数计算时分秒
     */
    public static String countTime(Long seconds) {
        // Subtracting the zone's raw offset cancels the formatter's local-time shift, e.g. 3725
        // seconds becomes 01:02:05; values of 24 hours or more wrap past 23:59:59.
        long millis = seconds * 1000 - TimeZone.getDefault().getRawOffset();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(millis);
    }

    /**
     * Clock ticker on the main looper: each message code 10001 adds one second, redraws tv_time
     * and reposts itself one second later, so it runs until the code is removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            time++;
            String s = countTime(time);
            tv_time.setText(s);
            handler.sendEmptyMessageDelayed(10001, 1000);
            Log.e("LivePlayActivity",  countTime(time));
        }
    };

    /**
     * True once the live controls are shown; the back button uses it to ask for confirmation
     * instead of closing at once.
     */
    boolean kaibo = false;
    /**
     * False at first, so the first tap on iv_char hides the comment list.
     */
    boolean showChat = false;


    @Override
    protected void initView() {
        super.initView();
        mLinkMicButton = findViewById(R.id.live_iv_link_mic);
        mLicMicLayout = findViewById(R.id.live_ll_switch_role);

        mMuteVideoButton.setOnClickListener(this);
        mMuteAudioButton.setOnClickListener(this);
        mSwitchCameraButton.setOnClickListener(this);
        mLinkMicButton.setOnClickListener(this);
        rl_pause_view = findViewById(R.id.rl_pause_view);
        rl_share = findViewById(R.id.rl_share);
        rv_live_comment = findViewById(R.id.rv_live_comment);
        findViewById(R.id.tv_end_live).setOnClickListener(this);
        iv_fore = findViewById(R.id.iv_fore);
        iv_fore.setOnClickListener(this);
        findViewById(R.id.tv_continue_live).setOnClickListener(this);
        findViewById(R.id.iv_fine).setOnClickListener(this);
        findViewById(R.id.tv_start_live).setOnClickListener(this);
        findViewById(R.id.iv_two).setOnClickListener(this);
        findViewById(R.id.iv_swich).setOnClickListener(this);
        iv_voce.setOnClickListener(this);
        iv_char = findViewById(R.id.iv_char);
        iv_char.setOnClickListener(this);
        tv_count = findViewById(R.id.tv_count);
        // TRTC callbacks go to the base class listener, set here so that they are in place before
        // enterRoom runs.
        mTRTCCloud.setListener(new LiveBaseActivity.TRTCCloudImplListener(this));
        findViewById(R.id.ll_shard_friend).setOnClickListener(this);
        findViewById(R.id.tv_shard_friend_circle).setOnClickListener(this);
        findViewById(R.id.ic_back).setOnClickListener(this);
        tv_name1 = findViewById(R.id.tv_name1);
        tv_count1 = findViewById(R.id.tv_count1);
        rl_bottom = findViewById(R.id.rl_bottom);
        tv_time = findViewById(R.id.tv_time);
        iv_dot = findViewById(R.id.iv_dot);
        // Tapping the preview closes any open comment popup.
        mAnchorPreviewView.setOnClickListener(new View.OnClickListener() {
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
    }

    @Override
    protected void enterRoom(String streamId, String userDefineRecordId) {
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = GenerateTestUserSig.SDKAPPID;
        mTRTCParams.userId = mUserId;

        // Stream and record ids are applied only when both are non-empty; the empty strings used
        // for a restored session skip them.
        if (!TextUtils.isEmpty(streamId) && !TextUtils.isEmpty(userDefineRecordId)) {
            mTRTCParams.streamId = streamId;
            mTRTCParams.userDefineRecordId = userDefineRecordId;
        }
        // mRoomId must be a decimal integer string, or parseInt throws before the room is entered.
        mTRTCParams.roomId = Integer.parseInt(mRoomId);
        mTRTCParams.userSig = GenerateTestUserSig.genTestUserSig(mTRTCParams.userId);
        mTRTCParams.role = mRoleType;

        mLicMicLayout.setVisibility(View.VISIBLE);
        mSwitchCameraButton.setVisibility(View.VISIBLE);
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        //设置美颜和美白级别



        TXBeautyManager txBeautyManager = mTRTCCloud.getBeautyManager();
        // Sets the smooth beauty style with beauty level 5 and whiteness level 1.
        txBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleSmooth);
        txBeautyManager.setBeautyLevel(5);
        txBeautyManager.setWhitenessLevel(1);



        if (mTRTCCloud != null) {
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mAnchorPreviewView);
            // The remote view for the main anchor id uses the same view as the local preview.
            mTRTCCloud.startRemoteView(mMainRoleAnchorId, mAnchorPreviewView);
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            mTRTCCloud.muteLocalVideo(false);
            mTRTCCloud.startLocalAudio();
            Log.e("LivePlayActivity", "muteLocalVideo");
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: toggle the camera state, leave the room, stop both tickers, then close
        // the socket and unregister from EventBus.
        super.onDestroy();
        muteVideo();
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
        // handler is set to null after its messages are removed, so no tick can be posted through
        // this field later.
        if (null != handler) {
            handler.removeMessages(0);
            handler.removeMessages(10001);
            handler = null;
        }
        // the heartbeat loop stops with the screen; else it keeps reconnecting after the live
        heartHandler.removeMessages(1000);

        mStompClient.disconnect();

        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.live_iv_link_mic) {
            linkMic();

        } else if (id == R.id.live_btn_mute_video) {

        } else if (id == R.id.live_btn_mute_audio) {
            muteAudio();
        } else if (id == R.id.live_btn_switch_camera) {
            switchCamera();

        } else if (id == R.id.iv_fore) {
            // Pause: stop the clock, report status 5, mute camera and microphone and show the
            // pause overlay.
            handler.removeMessages(0);
            handler.removeMessages(10001);
            Map<String, Object> map = new HashMap<>();
            map.put("id", live_id);
            map.put("status", 5);
            updateStatus(map);
            muteVideo();
            rl_pause_view.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_end_live) {
            // The status 3 update is sent without waiting for its reply before this screen closes
            // and opens the summary screen.
            new EndLiveDialog(this, () -> {
                Map<String, Object> map = new HashMap<>();
                map.put("id", live_id);
                map.put("status", 3);
                updateStatus(map);
                rl_pause_view.setVisibility(View.GONE);
                EventBus.getDefault().post(new FinishEvent());
                Intent intent = new Intent(LivePlayActivity.this, EndLiveActivity.class);
                intent.putExtra("live_id", live_id);
                startActivity(intent);
                finish();

            }).show();
        } else if (id == R.id.tv_continue_live) {
            // muteVideo() toggles isPause, so it resumes the camera only when the screen is
            // paused, as after pause or a restored status 5.
            muteVideo();
            Map<String, Object> map = new HashMap<>();
            map.put("id", live_id);
            map.put("status", 2);
            updateStatus(map);
            if (mTRTCCloud!=null){
                mTRTCCloud.muteLocalVideo(false);

            }
            // Posting from another thread is accepted because handler is bound to the main looper;
            // removing first prevents two ticks from running together.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.removeMessages(0);
                    handler.removeMessages(10001);
                    handler.sendEmptyMessage(10001);
                }
            }).start();
            rl_pause_view.setVisibility(View.GONE);

        } else if (id == R.id.iv_fine) {
            // Opens the share link built from the saved share URL with the room id appended.
            String shareUrl = MySpUtils.getShareUrl(this);
            shareUrl = shareUrl + "?id=" + live_id;
            if (TextUtils.isEmpty(shareUrl)) {
                Toast.makeText(this, "暂未开启分享", Toast.LENGTH_LONG).show();
            } else {
                WxShareUtils.shareWeb(this, shareUrl, "直播分享", "直播分享", true);
            }
        } else if (id == R.id.tv_start_live) {
            // Shows the live controls right away, while startLive's reply joins the room and
            // starts the clock.
            rl_bottom.setVisibility(View.VISIBLE);
            rl_share.setVisibility(View.GONE);
            tv_count.setVisibility(View.VISIBLE);
            kaibo = true;
            iv_dot.setVisibility(View.VISIBLE);
            startLive();
        } else if (id == R.id.iv_two) {
            switchCamera();
        } else if (id == R.id.iv_swich) {
            switchCamera();
        } else if (id == R.id.iv_voce) {
            // The icon is switched before muteChat flips, so the icon reflects the new state.
            if (muteChat) {
                iv_voce.setImageResource(R.mipmap.icon_voice_open);
            }else {
                iv_voce.setImageResource(R.mipmap.icon_voice_close);
            }
            muteChat = !muteChat;
            Map<String, Object> map = new HashMap<>();
            map.put("id", live_id);
            if (muteChat) {
                map.put("chatStatus", 0);
            } else {
                map.put("chatStatus", 1);
            }
            // An empty username sends the chat flag to the whole room rather than to one person.
            map.put("username", "");
            updateParams(map);
        } else if (id == R.id.iv_char) {
            // The comment list and its icon flip together with showChat on each tap.
            if (showChat) {
                rv_live_comment.setVisibility(View.VISIBLE);
                iv_char.setImageResource(R.mipmap.icon_show_char);
            } else {
                rv_live_comment.setVisibility(View.GONE);
                iv_char.setImageResource(R.mipmap.icon_char);
            }
            showChat = !showChat;

        } else if (id == R.id.ll_shard_friend) {
            // An empty saved share URL shows a toast instead of sharing; this branch passes true
            // as the last argument and the next one passes false.
            String shareUrl1 = MySpUtils.getShareUrl(this);
            if (TextUtils.isEmpty(shareUrl1)) {
                Toast.makeText(LivePlayActivity.this, "暂未开启分享", Toast.LENGTH_LONG).show();
            } else {
                WxShareUtils.shareWeb(LivePlayActivity.this, shareUrl1 + "?id=" + live_id, obj != null ? obj.getTitle() : "直播分享", "直播分享", true);
            }
        } else if (id == R.id.tv_shard_friend_circle) {
            String shareUrl1 = MySpUtils.getShareUrl(this);
            if (TextUtils.isEmpty(shareUrl1)) {
                Toast.makeText(LivePlayActivity.this, "暂未开启分享", Toast.LENGTH_LONG).show();
            } else {
                WxShareUtils.shareWeb(LivePlayActivity.this, shareUrl1 + "?id=" + live_id, obj != null ? obj.getTitle() : "直播分享", "直播分享", false);
            }
        } else if (id == R.id.ic_back) {
            // Once kaibo is set, leaving requires confirming in EndLiveDialog; before that the
            // room is marked ended with status 3 and closed at once.
            if (kaibo) {
                new EndLiveDialog(this, () -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", live_id);
                    map.put("status", 3);
                    updateStatus(map);
                    rl_pause_view.setVisibility(View.GONE);
                    Intent intent = new Intent(LivePlayActivity.this, EndLiveActivity.class);
                    intent.putExtra("live_id", live_id);
                    startActivity(intent);
                    finish();


                }).show();
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("id", live_id);
                map.put("status", 3);
                updateStatus(map);
                rl_pause_view.setVisibility(View.GONE);
                finish();
            }
        }
    }

    /**
     * Posts a status change such as 2 (live), 3 (ended) or 5 (paused); the reply and errors are
     * ignored.
     */
    private void updateStatus(Map<String, Object> map) {
        String url = Constant.API_URL + "/live/service/updateStatus";

        HttpController.updateStatus(new Observer<EndLiveResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(EndLiveResp endLiveResp) {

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
     * Sends the same status update as updateStatus, but opens the summary screen and closes this
     * one only after a reply arrives.
     */
    private void updateStatusAndEnd(Map<String, Object> map) {
        String url = Constant.API_URL + "/live/service/updateStatus";

        HttpController.updateStatus(new Observer<EndLiveResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(EndLiveResp endLiveResp) {


                EventBus.getDefault().post(new FinishEvent());
                Intent intent = new Intent(LivePlayActivity.this, EndLiveActivity.class);
                intent.putExtra("live_id", live_id);
                startActivity(intent);
                finish();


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
     * The button's selected state decides the direction: selected steps down to audience and stops
     * microphone and preview, unselected returns to anchor with the encoder settings from
     * setVideoConfig.
     */
    private void linkMic() {
        boolean selected = mLinkMicButton.isSelected();
        if (selected) {
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mLinkMicButton.setBackgroundResource(R.mipmap.live_linkmic_stop);
            mSwitchCameraButton.setVisibility(View.GONE);
        } else {
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            mTRTCCloud.startLocalAudio();
            setVideoConfig();

            mLinkMicButton.setBackgroundResource(R.mipmap.live_linkmic_start);
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        }
        mLinkMicButton.setSelected(!selected);

    }

    /**
     * True while camera and microphone are muted by muteVideo; each muteVideo call flips it.
     */
    boolean isPause;

    /**
     * Flips isPause first, then applies the new state: pausing mutes video and audio and stops the
     * preview, and resuming undoes all three.
     */
    private void muteVideo() {
        isPause = !isPause;
        if (isPause) {
            if (null == mTRTCCloud) {
                return;
            }
            mTRTCCloud.muteLocalVideo(true);
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.muteLocalAudio(true);
        } else {
            if (null == mTRTCCloud) {
                return;
            }
            mTRTCCloud.muteLocalVideo(false);
            mTRTCCloud.muteLocalAudio(false);
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mAnchorPreviewView);
        }
    }

    /**
     * muteAudio true means the microphone is stopped; each call switches the microphone and the
     * iv_voce icon, then reports the new state.
     */
    private void muteAudio() {
       if (muteAudio){
           iv_voce.setImageResource(R.mipmap.icon_voice_open);
           mTRTCCloud.startLocalAudio();

       }else {
           mTRTCCloud.stopLocalAudio();
           iv_voce.setImageResource(R.mipmap.icon_voice_close);
       }

        muteAudio = !muteAudio;
        Map<String, Object> map = new HashMap<>();

        // voiceStatus 1 is sent after the microphone has just been stopped, and 0 after it has
        // restarted.
        if (muteAudio) {
            map.put("voiceStatus", 1);
        } else {
            map.put("voiceStatus", 0);
        }
        map.put("id", live_id);

        updateParams(map);
    }

    /**
     * Portrait 480x270 at 15 fps and 400 kbps, applied only when linkMic returns to anchor role.
     */
    private void setVideoConfig() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
        encParam.videoFps = 15;
        encParam.videoBitrate = 400;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
    }


    /**
     * Asks the server to start the live; once the reply arrives, the room is joined and the clock
     * starts from the current value of time.
     */
    public void startLive() {
        String URL = Constant.API_URL + "/live/service/startLive";
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", live_id);
        HttpController.startLive(new Observer<StartLiveResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(StartLiveResp startLiveResp) {
                // Playback 1 passes the access user's record id as both the stream id and the
                // record id, so enterRoom applies both.
                if (startLiveResp.getObj().getPlayback() == 1) {
                    enterRoom(startLiveResp.getObj().getAccessUser().getUserDefineRecordId(), startLiveResp.getObj().getAccessUser().getUserDefineRecordId());
                } else {
                    enterRoom("", "");
                }

                // A delay of 0 queues the first tick right away, after which it repeats every
                // second.
                handler.sendEmptyMessageDelayed(10001, 0);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, URL, map);
    }

}
