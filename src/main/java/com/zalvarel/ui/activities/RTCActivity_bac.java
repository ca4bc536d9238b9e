/*
 * Runs a one-to-one video call screen on Tencent's TRTC SDK. onCreate reads the call details from
 * the Intent, builds the views and registers on EventBus. If a room id is present, it then enters
 * the TRTC room as an anchor and starts local audio and the camera preview. A listener on the SDK
 * tracks remote users' video: it keeps their ids in mRemoteUidList, binds them to views through
 * refreshRemoteVideoViews, and starts a one-second Handler tick that shows and broadcasts the call
 * time. Hang-up buttons and bus events send HttpController requests and finish on the reply, and
 * onDestroy leaves the room.
 */
package com.zalvarel.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.zalvarel.BaseUIActivity;
import com.zalvarel.R;
import com.zalvarel.event.DissimFloatingViewEvent;
import com.zalvarel.event.FinishRTCActivityEvent;
import com.zalvarel.event.FinishSingleVoiceCallEvent;
import com.zalvarel.event.FishCallPageEvent;
import com.zalvarel.event.FlotingViewEvent;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.event.SingleVideoUserInEvent;
import com.zalvarel.event.UpdataCallTimeEvent;
import com.zalvarel.helper.CallFloatViewHelper;
import com.zalvarel.helper.FloatViewHelper;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.VideoHangUpResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.dialog.VideoFullScreenDialog;
import com.zalvarel.util.DisplayUtil;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.SystemUI;
import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is also the click listener for the switch-camera, mute, audio-route, full-screen
 * and camera-toggle buttons, which onClick tells apart by view id.
 */
public class RTCActivity_bac extends BaseUIActivity implements View.OnClickListener {

    /**
     * onRequestPermissionsResult acts only on this request code; results for other codes go only
     * to super.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;

    /**
     * Set in enterRoom and cleared in exitRoom; it stays null when onCreate got no roomId, because
     * then no room is entered.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Every startLocalPreview call in this class passes this flag to choose the camera.
     */
    private boolean mIsFrontCamera = true;

    private ImageView mMuteAudio;
    private ImageView mBtnAudioRoute;
    private ImageView iv_is_open_video;
    private ImageView iv_switch_camera;

    private TXCloudVideoView mLocalPreviewView;
    /**
     * Holds the single view trtc_tc_cloud_view_1; position i is paired with position i of
     * mRemoteUidList.
     */
    private List<TXCloudVideoView> mRemoteViewList;
    /**
     * Ids of remote users whose video is available, in arrival order; the listener adds and
     * removes entries.
     */
    private List<String> mRemoteUidList;
    private RelativeLayout mRLocationVideo;
    private ImageView mIvFullScreen;

    /**
     * Counts granted results within one permission callback and is reset to 0 afterwards, so
     * earlier callbacks never add to the count.
     */
    private int mGrantedCount = 0;
    /**
     * The what-code of the timer message; handleMessage removes and re-sends it to keep exactly
     * one tick pending.
     */
    private int H_TIME = 20001;
    private LinearLayout mLlTop;
    /**
     * 以下为界面UI
     */
    ImageView iv_handsfree1, iv_mkf1, iv_user_icon;
    TextView tv_user_name;
    /**
     * Same view as mLlTop, because both are looked up by R.id.ll_top; this strip receives
     * whichever video is shown small.
     */
    LinearLayout ll_top;
    RelativeLayout rl_call_view;
    static TextView mTvtime;
    /*********************/

    /**
     * 以下为界面数据
     */
    String roomId, userId, orgId, sessionId, assemblyId, calleeName, icon, name;
    String recordId, callerPortrait, username;
    String beCalled;
    /**
     * Seconds elapsed, one per timer tick; it restarts at 0 when the first remote video arrives.
     */
    private int mTimeCount;//计时时长
    FloatViewHelper helper;
    /**
     * Compared with a departing user's index to decide whether the full-screen dialog must be
     * closed.
     */
    private int mIndex;
    /**
     * Set by showBigvideo, and checked for null before dismissal in onUserVideoAvailable.
     */
    private VideoFullScreenDialog dialog;
    /**
     * One reused event object; each tick overwrites its time and tag before posting it.
     */
    UpdataCallTimeEvent event = new UpdataCallTimeEvent();

    /***********/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. handleIntent must run before initView, which reads beCalled, name
        // and icon. initView must run before enterRoom, which renders into mLocalPreviewView.
        // roomId must be a decimal integer string, because a non-numeric value makes
        // Integer.parseInt throw.
        super.onCreate(savedInstanceState);
        SystemUI.fixSystemUI(this);
        setContentView(R.layout.activity_rtc);
        handleIntent();
        initView();
        registEventBus();
        // Set to true here and back to false in onDestroy.
        Constant.RTCActivityShow = true;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Posted after this activity has registered on the bus, so it reaches the other
        // subscribers of FinishSingleVoiceCallEvent.
        EventBus.getDefault().post(new FinishSingleVoiceCallEvent());
        // username takes priority over userId as the TRTC user id. With an empty roomId no room is
        // entered, and mTRTCCloud stays null.
        if (!TextUtils.isEmpty(roomId)) {
            if (!TextUtils.isEmpty(username)) {
                enterRoom(username, Integer.parseInt(roomId));
            } else {
                enterRoom(userId, Integer.parseInt(roomId));
            }
        }
    }


    /**
     * 注册总线的监听
     */
    private void registEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Every field stays null when the Intent carries no such extra. Note that the "calleeIcon"
     * extra is stored in icon.
     */
    private void handleIntent() {
        if (getIntent() != null) {
            roomId = getIntent().getStringExtra("roomId");
            userId = getIntent().getStringExtra("userId");
            orgId = getIntent().getStringExtra("orgId");
            sessionId = getIntent().getStringExtra("sessionId");
            assemblyId = getIntent().getStringExtra("assemblyId");
            calleeName = getIntent().getStringExtra("calleeName");
            recordId = getIntent().getStringExtra("recordId");
            callerPortrait = getIntent().getStringExtra("callerPortrait");
            username = getIntent().getStringExtra("username");
            name = getIntent().getStringExtra("name");
            icon = getIntent().getStringExtra("calleeIcon");
            beCalled = getIntent().getStringExtra("beCalled");
        }
    }

    private void initView() {
        ll_top = findViewById(R.id.ll_top);
        mLocalPreviewView = findViewById(R.id.trtc_tc_cloud_view_main);
        rl_call_view = findViewById(R.id.rl_call_view);
        // Any non-empty beCalled hides the calling panel at once. Otherwise the listener hides it
        // when a remote user enters or reports video.
        if (!TextUtils.isEmpty(beCalled)) {
            rl_call_view.setVisibility(View.GONE);
        }
        iv_user_icon = findViewById(R.id.iv_user_icon);
        tv_user_name = findViewById(R.id.tv_user_name);
        iv_handsfree1 = findViewById(R.id.iv_handsfree1);
        // Only flips the local flag and the button's activated state; no SDK call is made here.
        iv_handsfree1.setOnClickListener(v -> {
            isHandsFree = !isHandsFree;
            iv_handsfree1.setActivated(isHandsFree);

        });
        iv_mkf1 = findViewById(R.id.iv_mkf1);
        iv_mkf1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpenMkf = !isOpenMkf;
                iv_mkf1.setActivated(isOpenMkf);
            }
        });
        // Sends the task to the background and shows a call floating window that carries the
        // current isOpenMkf flag.
        findViewById(R.id.iv_shrink).setOnClickListener(v -> {
            moveTaskToBack(true);
            CallFloatViewHelper.getInstance().showFloatingWindowView(this, R.mipmap.icon_xuanfu_ship, "呼叫中", RTCActivity_bac.class, CallFloatViewHelper.VIDEO_WAITING_FOR_THE_ANSWER, isOpenMkf, true);
        });
        mMuteAudio = findViewById(R.id.iv_mkf);
        mBtnAudioRoute = findViewById(R.id.iv_handsfree);
        mLlTop = findViewById(R.id.ll_top);
        mIvFullScreen = findViewById(R.id.iv_full_screen);
        mTvtime = findViewById(R.id.tv_time);
        mRLocationVideo = findViewById(R.id.rl_lacation_video);
        iv_switch_camera = findViewById(R.id.iv_switch_camera);
        iv_switch_camera.setOnClickListener(this);
        mMuteAudio.setOnClickListener(this);
        mBtnAudioRoute.setOnClickListener(this);
        mIvFullScreen.setOnClickListener(this);

        iv_is_open_video = findViewById(R.id.iv_is_open_video);
        iv_is_open_video.setOnClickListener(this);

        String url = Constant.API_URL + "/chat/access/videoHangUp";

        if (!TextUtils.isEmpty(name)) {
            tv_user_name.setText(name);
        }
        if (!TextUtils.isEmpty(icon)) {
            GlideManager.loadImg(this, callerPortrait, iv_user_icon);
        }
        // Sends a hang-up with inviteResult 0 and finishes on any reply. A result other than
        // "SUCCESS" first shows the server message in a toast. onError is empty, so on a network
        // failure the screen stays open.
        findViewById(R.id.iv_hang_up).setOnClickListener(v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("assemblyId", assemblyId);
            params.put("orgId", orgId);
            params.put("userId", userId);
            params.put("sessionId", sessionId);
            params.put("recordId", recordId);
            params.put("inviteResult", 0);
            HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(VideoHangUpResp s) {
                    if (!s.getResult().equals("SUCCESS")) {
                        Toast.makeText(RTCActivity_bac.this, s.getResultMsg(), Toast.LENGTH_LONG).show();
                    }
                    finish();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, url, params);
        });
        // This second hang-up button goes through hangup(), which finishes only on success.
        findViewById(R.id.iv_hang_up1).setOnClickListener(v -> {
            hangup();
        });
        // Only one remote view is registered, so at most one remote user's video is shown.
        mRemoteViewList = new ArrayList<>();
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_1));
        findViewById(R.id.trtc_tc_cloud_view_1).setOnClickListener(v -> {
            switchUser();
        });
        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRemoteUidList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishes only when the result is "SUCCESS", after posting GroupVdeoHangUpEvent. This
     * activity is itself subscribed to that event, so the post also reaches onHangUp here, which
     * sends its own request. Errors are only logged.
     */
    private void hangup() {
        String url = Constant.API_URL + "/chat/access/videoInviteEnter";
        Map<String, Object> params = new HashMap<>();
        params.put("assemblyId", assemblyId);
        params.put("orgId", orgId);
        params.put("sessionId", sessionId);
        params.put("recordId", recordId);
        params.put("userId", userId);
        params.put("inviteResult", 0);
        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoHangUpResp s) {
                if (s.getResult().equals("SUCCESS")) {
                    EventBus.getDefault().post(new GroupVdeoHangUpEvent());
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("huagnguang", e.toString());
            }

            @Override
            public void onComplete() {

            }
        }, url, params);
    }

    /**
     * 切换主次用户页面显示
     */
    private void switchUser() {
        // Each call flips mainRemote. When true, the local preview fills mRLocationVideo and the
        // remote view becomes a 120×180 dp tile in ll_top with a 10 dp right margin; when false,
        // the two swap places. Both views are detached first, because Android throws when a view
        // that already has a parent is added again.
        mainRemote = !mainRemote;
        if (mainRemote) {
            TXCloudVideoView remoteView1 = mRemoteViewList.get(0);
            ViewGroup parent = (ViewGroup) remoteView1.getParent();
            parent.removeView(remoteView1);
            ViewGroup parent1 = (ViewGroup) mLocalPreviewView.getParent();
            parent1.removeView(mLocalPreviewView);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLocalPreviewView.setLayoutParams(params1);
            mRLocationVideo.addView(mLocalPreviewView);

            // The same 120×180 dp size and 10 dp right margin for the small tile appear in
            // showBigvideo and onRestart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this, 180));
            params.gravity = Gravity.RIGHT;
            params.rightMargin = DisplayUtil.dp2px(this, 10);
            remoteView1.setLayoutParams(params);
            ll_top.addView(remoteView1);

        } else {
            ViewGroup parent = (ViewGroup) mRemoteViewList.get(0).getParent();
            parent.removeView(mRemoteViewList.get(0));
            ViewGroup parent1 = (ViewGroup) mLocalPreviewView.getParent();
            parent1.removeView(mLocalPreviewView);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this, 180));
            params1.gravity = Gravity.RIGHT;
            params1.rightMargin = DisplayUtil.dp2px(this, 10);
            mLocalPreviewView.setLayoutParams(params1);
            ll_top.addView(mLocalPreviewView);

            TXCloudVideoView remoteView1 = mRemoteViewList.get(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            remoteView1.setLayoutParams(params);
            mRLocationVideo.addView(remoteView1);
            // Before any remote user is listed there is no picture to show yet; refreshRemoteVideoViews
            // starts it in this view once the first one is.
            if (!mRemoteUidList.isEmpty()) {
                String userId = mRemoteUidList.get(0);
                mTRTCCloud.startRemoteView(userId, remoteView1);
            }
        }


    }

    /**
     * Moves a remote user's view into a full-screen dialog and restarts its rendering there. index
     * must be valid in both lists; mRemoteViewList holds a single view, so only 0 qualifies. The
     * dialog opens before the checks, so it still appears when no remote user is listed.
     */
    public void showBigvideo(int index) {
        dialog = new VideoFullScreenDialog(this);
        dialog.show();
        TXCloudVideoView remoteView1 = mRemoteViewList.get(index);
        if (mRemoteUidList != null && mRemoteUidList.size() >= 1) {
            String userId = mRemoteUidList.get(index);
            if (!TextUtils.isEmpty(userId) && remoteView1 != null) {
                mTRTCCloud.startRemoteView(userId, remoteView1);
                dialog.addView(remoteView1);
                // When the dialog calls back, rendering is restarted, the view is detached from
                // the dialog, and the view returns to the top strip as the small tile.
                dialog.setListenr(() -> {
                    mTRTCCloud.startRemoteView(userId, remoteView1);
                    ViewGroup parent = (ViewGroup) remoteView1.getParent();
                    if (parent != null) {
                        parent.removeView(remoteView1);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this, 180));
                    params.gravity = Gravity.RIGHT;
                    params.rightMargin = DisplayUtil.dp2px(this, 10);
                    remoteView1.setLayoutParams(params);
                    mLlTop.addView(remoteView1);
                });
            }
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom(String userId, int roomId) {
        // Gets the process-wide TRTC instance, attaches a listener that holds this activity
        // weakly, and joins as an anchor in the video-call scene. The user signature comes from
        // GenerateTestUserSig, keyed by the chosen user id. Local audio, the preview, beauty
        // settings and a 640×360 portrait encoder are all set right after the enterRoom call.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = GenerateTestUserSig.SDKAPPID;
        params.userId = userId;
        params.roomId = roomId;
        params.userSig = GenerateTestUserSig.genTestUserSig(params.userId);
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
        TXBeautyManager manager = mTRTCCloud.getBeautyManager();
        manager.setBeautyLevel(5);
        manager.setWhitenessLevel(1.0f);
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the room before the flag is cleared and the bus is unregistered.
        exitRoom();
        Constant.RTCActivityShow = false;
        Log.e("huanguang", "onDestroy");
        // Queues one last tick. The handler field is already null when that tick runs, so the tick
        // does not reschedule itself, and the one-second loop ends.
        handler.sendEmptyMessage(H_TIME);
        handler = null;
        mTimeCount = 0;
        // Posted while this activity is still registered, just before it unregisters.
        EventBus.getDefault().post(new FishCallPageEvent());
        EventBus.getDefault().unregister(this);
    }

    /**
     * The null check makes repeated calls harmless. onError calls this on a failed room entry, and
     * onDestroy calls it again later, by which time mTRTCCloud is already null. Destroying the
     * shared instance means the next enterRoom gets a fresh one.
     */
    private void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            if (mTRTCCloud != null) {
                mTRTCCloud.setListener(null);
            }
            mTRTCCloud = null;
            TRTCCloud.destroySharedInstance();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Example: two permissions with one granted gives a count of 1, not 2, so no room is
        // entered and the count returns to 0. When all are granted, the views are rebuilt and the
        // room is entered with userId.
        if (requestCode == REQ_PERMISSION_CODE) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++;
                }
            }
            if (mGrantedCount == permissions.length) {
                initView();
                enterRoom(userId, Integer.parseInt(roomId));
            }
            mGrantedCount = 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_mkf) {
            muteAudio();
        } else if (id == R.id.iv_handsfree) {
            audioRoute();
        } else if (id == R.id.iv_full_screen) {
            // Sends the task to the background and moves the local preview into a floating window.
            // When the helper hands the view back, the listener detaches it and adds it to ll_top.
            moveTaskToBack(true);
            if (mLocalPreviewView != null) {
                ViewGroup parent = (ViewGroup) mLocalPreviewView.getParent();
                if (parent != null) {
                    parent.removeView(mLocalPreviewView);
                }

                helper = new FloatViewHelper();
                RelativeLayout contentView = (RelativeLayout) View.inflate(this, R.layout.float_windon_layout, null);
                helper.showFloatingWindowView(this, contentView, mLocalPreviewView);
                helper.setLisenter(view -> {
                    if (view.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                    ll_top.addView(view);
                });
            }
        } else if (id == R.id.iv_is_open_video) {
            // The camera starts on. After this toggle, the button's selected state means the
            // camera is off, and the preview is stopped or restarted to match.
            isOpenCammera = !isOpenCammera;
            if (isOpenCammera) {
                mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
            } else {
                mTRTCCloud.stopLocalPreview();
            }
            iv_is_open_video.setSelected(!isOpenCammera);
        } else if (id == R.id.iv_switch_camera) {
            // The button's selected state is flipped along with each camera switch, and
            // mIsFrontCamera is derived from the state it had before the flip.
            boolean selected = iv_switch_camera.isSelected();
            mIsFrontCamera = !selected;
            mTRTCCloud.switchCamera();
            iv_switch_camera.setSelected(!selected);
        }
    }

    /**
     * These two flags drive only the calling-panel buttons and the floating window; they make no
     * SDK calls.
     */
    boolean isOpenMkf = false;
    boolean isHandsFree = false;
    boolean mainRemote = true;
    boolean isOpenCammera = true;
    /**
     * Starts true, so the first audioRoute tap flips it to false and moves audio to the earpiece.
     */
    boolean mianti = true;

    /**
     * Toggles between speaker and earpiece. The button background shows the new route:
     * rtc_audio_route_on for the speaker, rtc_audio_route_off for the earpiece.
     */
    private void audioRoute() {
        mianti = !mianti;
        if (mianti) {
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
            mBtnAudioRoute.setBackground(getResources().getDrawable(R.mipmap.rtc_audio_route_on));
        } else {
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
            mBtnAudioRoute.setBackground(getResources().getDrawable(R.mipmap.rtc_audio_route_off));
        }
    }

    boolean isSelected;

    /**
     * The button's selected state means muted. First tap: the button is not selected, so local
     * audio stops, the closed-voice icon is shown, and the button becomes selected. The next tap
     * reverses this.
     */
    private void muteAudio() {
        isSelected = mMuteAudio.isSelected();
        if (!isSelected) {
            mTRTCCloud.stopLocalAudio();
            mMuteAudio.setBackground(getResources().getDrawable(R.mipmap.icon_voce_close));
        } else {
            mTRTCCloud.startLocalAudio();
            mMuteAudio.setBackground(getResources().getDrawable(R.mipmap.icon_voce_open));
        }
        mMuteAudio.setSelected(!isSelected);
    }


    /**
     * Binds uid i to view i only while i is within the uid list. Extra uids get no view, and views
     * beyond the uid count are left as they are. With one view and two users, only the first user
     * is rendered.
     */
    private void refreshRemoteVideoViews() {
        for (int i = 0; i < mRemoteViewList.size(); i++) {
            if (i < mRemoteUidList.size()) {
                String userId = mRemoteUidList.get(i);
                mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                mTRTCCloud.startRemoteView(userId, mRemoteViewList.get(i));
            }
        }
    }

    /**
     * Example: 125 seconds gives minute 2 and second 5, shown as "通话时长:02:05". Minutes are not
     * capped, so 6000 seconds shows "100:00".
     */
    private String getShowTime(int time) {
        StringBuilder showTime = new StringBuilder();
        showTime.append("通话时长:");
        int minute = time / 60;
        int second = time % 60;
        if (minute < 10) {
            showTime.append("0").append(minute);
        } else {
            showTime.append(minute);
        }
        if (second < 10) {
            showTime.append(":0").append(second);
        } else {
            showTime.append(":").append(second);
        }
        return showTime.toString();
    }

    /**
     * 将时间转换成 00：00：00 的形式
     * @param time
     * @return
     */
    private String getShowSimpleTime(int time) {
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinish(FinishRTCActivityEvent event) {
        finish();
    }

    /**
     * Sends a hang-up with inviteResult 0 and finishes on any reply, whatever its result. On a
     * network error the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangUp(GroupVdeoHangUpEvent event) {
        String url = Constant.API_URL + "/chat/access/videoInviteEnter";
        Map<String, Object> params = new HashMap<>();
        params.put("assemblyId", assemblyId);
        params.put("orgId", orgId);
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("recordId", recordId);
        params.put("inviteResult", 0);
        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoHangUpResp s) {
                Log.e("huanguang", GsonUtil.toJson(s));
                finish();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, params);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void flotingEvent(FlotingViewEvent event) {
        if (event.isShow()) {
            moveTaskToBack(true);
            if (mLocalPreviewView != null) {
                ViewGroup parent = (ViewGroup) mLocalPreviewView.getParent();
                if (parent != null) {
                    parent.removeView(mLocalPreviewView);
                }

                helper = new FloatViewHelper();
                RelativeLayout contentView = (RelativeLayout) View.inflate(this, R.layout.float_windon_layout, null);
                helper.showFloatingWindowView(this, contentView, mLocalPreviewView);
                helper.setLisenter(view -> {
                    if (view.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                    ll_top.addView(view);
                });
            }
        } else {
            FloatViewHelper.dismiss();
        }
    }

    @Override
    protected void onRestart() {
        // Resets the layout params to fit the parent each view now has, because views may have
        // been moved by the floating window or the dialog. It ends by calling switchUser, which
        // flips mainRemote, so every restart swaps which video is large.
        super.onRestart();
        ViewParent parent = mLocalPreviewView.getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLocalPreviewView.setLayoutParams(params);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLocalPreviewView.setLayoutParams(params);
        }

        // In a RelativeLayout the small remote tile is right-aligned to rl_cloud_view_main; in a
        // LinearLayout it uses right gravity.
        ViewParent parent1 = mRemoteViewList.get(0).getParent();
        if (parent1 instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this, 180));
            params.gravity = Gravity.RIGHT;
            params.rightMargin = DisplayUtil.dp2px(this, 10);
            mRemoteViewList.get(0).setLayoutParams(params);
        } else if (parent1 instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this, 180));
            params.rightMargin = DisplayUtil.dp2px(this, 10);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rl_cloud_view_main);
            mRemoteViewList.get(0).setLayoutParams(params);
        }

        switchUser();


    }


    /**
     * Timer started by onUserVideoAvailable. Each tick adds a second, updates the label, clears
     * every pending message and callback, queues the next tick 1000 ms later, and posts the shared
     * event in "HH:MM:SS" form. Example: after 65 ticks the label reads "通话时长:01:05" and the event
     * carries "00:01:05".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            mTimeCount++;
            if (mTvtime != null) {
                mTvtime.setText(getShowTime(mTimeCount));
            }
            if (handler != null) {
                handler.removeMessages(H_TIME);
                handler.removeCallbacksAndMessages(null);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(H_TIME, 1000);
            }
            event.setTime(getShowSimpleTime(mTimeCount));
            event.setTag("TRTCAudioCallActivity");
            EventBus.getDefault().post(event);
        }
    };

    /**
     * Only onError goes through the weak reference. The other callbacks use the outer activity's
     * fields directly.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {
        private WeakReference<RTCActivity_bac> mContext;

        public TRTCCloudImplListener(RTCActivity_bac activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.e("huangguang", "onUserVideoAvailable" + available);
            rl_call_view.setVisibility(View.GONE);
            EventBus.getDefault().post(new SingleVideoUserInEvent());
            int index = mRemoteUidList.indexOf(userId);
            if (available) {
                if (index == -1) {
                    if (handler != null) {
                        handler.removeMessages(H_TIME);
                        handler.sendEmptyMessage(H_TIME);
                        mTimeCount = 0;
                    }
                    mRemoteUidList.add(userId);
                    refreshRemoteVideoViews();
                }
            } else {
                if (index == -1) {
                    finish();
                } else {
                    if (mIndex == index && dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    if (userId != null) {
                        mTRTCCloud.stopRemoteView(userId);
                        mRemoteUidList.remove(index);
                        refreshRemoteVideoViews();
                        if (mRemoteUidList.size() == 0) {
                            finish();
                        }
                    }
                }

            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            RTCActivity_bac activity = mContext.get();
            Log.e("TRTConError", errMsg);
            if (activity != null) {
                if (errCode == TXLiteAVCode.ERR_ROOM_ENTER_FAIL) {
                    activity.exitRoom();
                }
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            Log.e("huangguang", "onRemoteUserLeaveRoom");
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            Log.e("huangguang", "onRemoteUserEnterRoom");
            rl_call_view.setVisibility(View.GONE);
            if (mLocalPreviewView != null) {
                EventBus.getDefault().post(new DissimFloatingViewEvent());
                mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
            }
        }
    }
}
