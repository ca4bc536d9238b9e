/*
 * Runs a one-to-one video call on the TRTC SDK. It reads call details from the launching Intent,
 * joins a room as an anchor, and moves two video views between a full-size container and a small
 * top-row tile. When the inner listener reports remote video, it hides the calling overlay,
 * restarts a one-second Handler tick that counts call seconds and broadcasts them over EventBus,
 * and rebinds camera and remote stream. The hang-up, decline and extend buttons post form maps to
 * server endpoints. Incoming EventBus events can show an extension countdown, force a decline or
 * close the screen, and onDestroy leaves the room and unregisters.
 */
package com.zalvarel.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.zalvarel.R;
import com.zalvarel.event.FinishRTCActivityEvent;
import com.zalvarel.event.FinishSingleVoiceCallEvent;
import com.zalvarel.event.FishCallPageEvent;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.event.SingleVideoUserInEvent;
import com.zalvarel.event.UpdataCallTimeEvent;
import com.zalvarel.helper.CallFloatViewHelper;
import com.zalvarel.helper.FloatViewHelper;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.CountdownBean;
import com.zalvarel.net.entity.VideoHangUpResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.VideoFullScreenDialog;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.DisplayUtil;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.SystemUI;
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

public class RTCActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;
    LinearLayout ll_top;
    private TRTCCloud mTRTCCloud;
    private TXCloudVideoView mLocalPreviewView;
    /**
     * User ids of remote users whose video is available, in arrival order; position i pairs with
     * position i of mRemoteViewList.
     */
    private List<String> mRemoteUidList;
    /**
     * Holds only the single view added in initView, so switchUser, refreshRemoteVideoViews and the
     * camera toggle all work on index 0.
     */
    private List<TXCloudVideoView> mRemoteViewList;
    /**
     * Filled from Intent extras by handleIntent, except userId, which onCreate reads itself; a
     * non-empty username is preferred over userId as the room identity.
     */
    String roomId, orgId, userId, sessionId, assemblyId, calleeName, recordId, callerPortrait, username, name, icon;
    private ImageView mMuteAudio,            // 开关麦克风
            mBtnAudioRoute,         // 切换扬声器和听筒
            iv_switch_camera,      //切换摄像头
            iv_is_open_video;
    LinearLayout mLlTop;
    /**
     * Message code for the call-duration tick; onUserVideoAvailable removes and resends it to
     * restart counting.
     */
    private final int H_TIME = 20001;
    private VideoFullScreenDialog dialog;
    /**
     * Passed to every startLocalPreview call, so restarting the preview on another view keeps the
     * chosen camera.
     */
    private boolean mIsFrontCamera = true;//默认前置摄像头
    private ImageView mIvFullScreen;
    TextView tv_user_name;
    CardView mExtensionTimeCv, mExtendCv;
    private TextView mTvNetworkUnavailable, mCountdownTime, mExtendTv;
    ImageView iv_handsfree1;
    ImageView iv_mkf1, iv_user_icon;
    RelativeLayout mRLocationVideo, rl_call_view;
    /**
     * When non-empty, the calling overlay rl_call_view is hidden straight away, both in onCreate
     * and in onNewIntent.
     */
    String beCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUI.fixSystemUI(this);
        setContentView(R.layout.activity_rtc);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // handleIntent must run before initView, because initView reads name and icon to fill the
        // caller header.
        handleIntent(getIntent());
        userId = getIntent().getStringExtra("userId");
        initView();
        if (!TextUtils.isEmpty(beCalled)) {
            rl_call_view.setVisibility(View.GONE);
            Log.e("wenbo", beCalled);
        }
        // Registration makes the @Subscribe methods below receive events until onDestroy
        // unregisters.
        registEventBus();
        // This class has no subscriber for FinishSingleVoiceCallEvent, so the post only reaches
        // other registered receivers.
        EventBus.getDefault().post(new FinishSingleVoiceCallEvent());
        // roomId must be a decimal integer string, for example "1234" becomes 1234; parseInt
        // throws on null or on any other text.
        if (!TextUtils.isEmpty(username)) {
            enterRoom(username, Integer.parseInt(roomId));
        } else {
            enterRoom(userId, Integer.parseInt(roomId));

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only beCalled is re-read here; handleIntent is not called, so the room and user fields
        // keep their values from the first launch.
        beCalled = intent.getStringExtra("beCalled");
        // The room is entered again with the same ids whenever a roomId is already known.
        if (!TextUtils.isEmpty(roomId)) {
            if (!TextUtils.isEmpty(username)) {
                enterRoom(username, Integer.parseInt(roomId));
            } else {
                enterRoom(userId, Integer.parseInt(roomId));

            }
        }
        if (!TextUtils.isEmpty(beCalled)) {
            Log.e("wenbo", beCalled);
            rl_call_view.setVisibility(View.GONE);
        }
    }

    private void registEventBus() {
        EventBus.getDefault().register(this);
    }

    private void handleIntent(Intent intent) {
        // A null intent leaves every field unchanged.
        if (intent != null) {
            roomId = intent.getStringExtra("roomId");
            orgId = intent.getStringExtra("orgId");
            sessionId = intent.getStringExtra("sessionId");
            assemblyId = intent.getStringExtra("assemblyId");
            calleeName = intent.getStringExtra("calleeName");
            recordId = intent.getStringExtra("recordId");
            callerPortrait = intent.getStringExtra("callerPortrait");
            username = intent.getStringExtra("username");
            name = intent.getStringExtra("name");
            // icon is read from the "calleeIcon" extra.
            icon = intent.getStringExtra("calleeIcon");
            beCalled = intent.getStringExtra("beCalled");
        }

    }

    /**
     * Binds views and wires listeners; onRequestPermissionsResult also calls it a second time,
     * which recreates the remote lists below.
     */
    private void initView() {
        ll_top = findViewById(R.id.ll_top);
        mLocalPreviewView = findViewById(R.id.trtc_tc_cloud_view_main);
        rl_call_view = findViewById(R.id.rl_call_view);
        iv_user_icon = findViewById(R.id.iv_user_icon);
        tv_user_name = findViewById(R.id.tv_user_name);
        iv_handsfree1 = findViewById(R.id.iv_handsfree1);
        // This only flips isHandsFree and the button's activated state; the SDK audio route is
        // changed only by audioRoute, through iv_handsfree.
        iv_handsfree1.setOnClickListener(v -> {
            isHandsFree = !isHandsFree;
            iv_handsfree1.setActivated(isHandsFree);
        });
        iv_mkf1 = findViewById(R.id.iv_mkf1);
        iv_mkf1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpenMkf is not passed to the SDK here; it is only handed to the floating call
                // window when the screen is shrunk.
                isOpenMkf = !isOpenMkf;
                iv_mkf1.setActivated(isOpenMkf);
            }
        });
        findViewById(R.id.iv_shrink).setOnClickListener(v -> {
            // Sends the task to the background and shows the call floating window, passing the
            // current isOpenMkf state.
            moveTaskToBack(true);
            CallFloatViewHelper.getInstance().showFloatingWindowView(this, R.mipmap.icon_xuanfu_ship, "呼叫中", RTCActivity.class, CallFloatViewHelper.VIDEO_WAITING_FOR_THE_ANSWER, isOpenMkf, true);
        });
        mMuteAudio = findViewById(R.id.iv_mkf);
        mBtnAudioRoute = findViewById(R.id.iv_handsfree);
        mLlTop = findViewById(R.id.ll_top);
        mIvFullScreen = findViewById(R.id.iv_full_screen);
        mTvtime = findViewById(R.id.tv_time);
        mRLocationVideo = findViewById(R.id.rl_lacation_video);
        mTvNetworkUnavailable = findViewById(R.id.tv_network_unavailable);
        iv_switch_camera = findViewById(R.id.iv_switch_camera);
        iv_switch_camera.setOnClickListener(this);
        mMuteAudio.setOnClickListener(this);
        mBtnAudioRoute.setOnClickListener(this);
        mIvFullScreen.setOnClickListener(this);
        mTvNetworkUnavailable.setOnClickListener(this);
        iv_is_open_video = findViewById(R.id.iv_is_open_video);
        iv_is_open_video.setOnClickListener(this);
        mExtensionTimeCv = findViewById(R.id.extension_time_cv);
        mCountdownTime = findViewById(R.id.countdown_time);
        mExtendCv = findViewById(R.id.extend_cv);
        mExtendTv = findViewById(R.id.extend_tv);
        mExtendCv.setOnClickListener(this);
        // An empty name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(name)) {
            tv_user_name.setText(name);
        }
        // The check is on the calleeIcon extra, while the image that gets loaded comes from
        // callerPortrait.
        if (!TextUtils.isEmpty(icon)) {
            GlideManager.loadImg(this, callerPortrait, iv_user_icon);
        }
        // Hang up: posts the call ids to videoHangUp and finishes on any response, with a toast of
        // resultMsg when the result is not SUCCESS. onError is empty, so a network failure leaves
        // the screen open.
        findViewById(R.id.iv_hang_up).setOnClickListener(v -> {
            String url = Constant.API_URL + "/chat/access/videoHangUp";
            Map<String, Object> map = new HashMap<>();
            map.put("assemblyId", assemblyId);
            map.put("orgId", orgId);
            map.put("userId", userId);
            map.put("sessionId", sessionId);
            map.put("recordId", recordId);
            HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(VideoHangUpResp videoHangUpResp) {
                    // getResult() is the receiver of equals, so a null result would throw
                    // NullPointerException.
                    if (!videoHangUpResp.getResult().equals("SUCCESS")) {
                        Toast.makeText(RTCActivity.this, videoHangUpResp.getResultMsg(), Toast.LENGTH_LONG).show();
                    }
                    finish();

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, url, map);

        });
        // Decline: sends the same ids to videoInviteEnter with inviteResult 0 through the
        // videoHangUp helper; the url argument selects the endpoint. The screen finishes only on
        // SUCCESS.
        findViewById(R.id.iv_hang_up1).setOnClickListener(v -> {
            String url = Constant.API_URL + "/chat/access/videoInviteEnter";
            Map<String, Object> map = new HashMap<>();
            map.put("assemblyId", assemblyId);
            map.put("orgId", orgId);
            map.put("userId", userId);
            map.put("sessionId", sessionId);
            map.put("recordId", recordId);
            map.put("inviteResult", 0);

            HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(VideoHangUpResp videoHangUpResp) {
                    if (videoHangUpResp.getResult().equals("SUCCESS")) {
                        finish();
                    }

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, url, map);

        });
        mRemoteUidList = new ArrayList<>();
        mRemoteViewList = new ArrayList<>();
        mRemoteViewList.add(findViewById(R.id.trtc_tc_cloud_view_1));
        // Tapping the small tile sets mIndex to 0 and swaps which view is large.
        findViewById(R.id.trtc_tc_cloud_view_1).setOnClickListener(v -> {
            mIndex = 0;
            switchUser();
        });

        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts true, so the first switchUser call flips it to false and takes the else branch.
     */
    private boolean mainRemote = true;

    /**
     * Both branches detach the two views and put one full size into mRLocationVideo and the other,
     * 100 by 160 dp with a 20 dp right margin, into ll_top. Both branches then bind the remote
     * stream to mLocalPreviewView and the camera to the list view, so the branches differ only in
     * where each view sits. It needs a non-empty mRemoteUidList, because get(0) throws otherwise,
     * and it needs an entered room.
     */
    private void switchUser() {
        mainRemote = !mainRemote;
        Log.e("wenbo", "" + mainRemote);

        if (mainRemote) {
            TXCloudVideoView txCloudVideoView = mRemoteViewList.get(0);
            ((ViewGroup) txCloudVideoView.getParent()).removeView(txCloudVideoView);
            ((ViewGroup) mLocalPreviewView.getParent()).removeView(mLocalPreviewView);
            // Both views are detached first because a View may have only one parent, and addView
            // on an attached view throws IllegalStateException.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLocalPreviewView.setLayoutParams(layoutParams);
            mRLocationVideo.addView(mLocalPreviewView);
            layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 100), DisplayUtil.dp2px(this, 160));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = DisplayUtil.dp2px(RTCActivity.this, 20);
            txCloudVideoView.setLayoutParams(layoutParams);
            ll_top.addView(txCloudVideoView);
            String remoteUserId = mRemoteUidList.get(0);
            // The remote stream follows mLocalPreviewView wherever that view now sits.
            mTRTCCloud.startRemoteView(remoteUserId, mLocalPreviewView);
            // The preview is stopped before startLocalPreview so that the camera output moves to
            // the other view.
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.startLocalPreview(mIsFrontCamera, txCloudVideoView);
        } else {
            ((ViewGroup) mRemoteViewList.get(0).getParent()).removeView(mRemoteViewList.get(0));
            ((ViewGroup) mLocalPreviewView.getParent()).removeView(mLocalPreviewView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 100),
                    DisplayUtil.dp2px(this, 160));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = DisplayUtil.dp2px(RTCActivity.this, 20);
            mLocalPreviewView.setLayoutParams(layoutParams);
            ll_top.addView(mLocalPreviewView);

            TXCloudVideoView txCloudVideoView = mRemoteViewList.get(0);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            txCloudVideoView.setLayoutParams(layoutParams1);
            mRLocationVideo.addView(txCloudVideoView);
            String remoteUserId = mRemoteUidList.get(0);
            mTRTCCloud.startRemoteView(remoteUserId, mLocalPreviewView);
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.startLocalPreview(mIsFrontCamera, txCloudVideoView);
        }


    }

    /**
     * Set to 0 by a tap on the tile; onUserVideoAvailable compares it with a departing user's
     * index to close the full-screen dialog.
     */
    private int mIndex;

    /**
     * The dialog is created on first use and then reused. It is shown before the checks below, so
     * with no remote users it opens empty, and index must already be valid for mRemoteViewList.
     * When the dialog is closed, its listener moves the view back into mLlTop.
     */
    public void showBigvideo(int index) {
        if (dialog == null) {
            dialog = new VideoFullScreenDialog(this);
        }
        dialog.show();
        TXCloudVideoView txCloudVideoView = mRemoteViewList.get(index);
        if (mRemoteUidList == null || mRemoteUidList.size() < 1) {
            return;
        }
        String remoteUid = mRemoteUidList.get(index);
        if (TextUtils.isEmpty(remoteUid)) {
            return;
        }
        if (txCloudVideoView == null) {
            return;
        }
        mTRTCCloud.startRemoteView(remoteUid, txCloudVideoView);
        dialog.addView(txCloudVideoView);
        // On close, the remote stream is rebound and the view is detached from the dialog. It is
        // then re-added right-aligned at a raw 400 by 550 pixels, not dp.
        dialog.setListenr(() -> {
            mTRTCCloud.startRemoteView(remoteUid, txCloudVideoView);
            ViewGroup parent = (ViewGroup) txCloudVideoView.getParent();
            if (parent != null) {
                parent.removeView(txCloudVideoView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(400, 550);
            layoutParams.gravity = Gravity.RIGHT;
            txCloudVideoView.setLayoutParams(layoutParams);
            mLlTop.addView(txCloudVideoView);
        });
    }

    /**
     * Holds the mute button's selected state as read at the start of muteAudio.
     */
    private boolean isSelected;

    /**
     * 进房操作
     */
    private void enterRoom(String userId, int roomId) {
        // Uses the process-wide TRTC singleton and replaces its listener on every call. Entry
        // happens from onCreate, onNewIntent and a successful permission result.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(RTCActivity.this));
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = GenerateTestUserSig.SDKAPPID;
        trtcParams.userId = userId;
        trtcParams.roomId = roomId;
        // The user signature is generated locally from the user id by GenerateTestUserSig.
        trtcParams.userSig = GenerateTestUserSig.genTestUserSig(trtcParams.userId);
        // The anchor role lets this user publish audio and video, not only watch.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Only the microphone starts here; the camera preview begins later, in
        // refreshRemoteVideoViews, switchUser or the camera toggle.
        mTRTCCloud.startLocalAudio();
        TXBeautyManager txBeautyManager = mTRTCCloud.getBeautyManager();
        txBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
        txBeautyManager.setBeautyLevel(5);
        txBeautyManager.setWhitenessLevel(1);
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // Video is encoded at 640x360 in portrait mode, 15 fps, 550 kbps.
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        encParam.videoFps = 15;
        encParam.videoBitrate = 550;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);


    }

    /**
     * A new FloatViewHelper is created on each full-screen click and kept here.
     */
    FloatViewHelper helper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The room is left first, so the SDK stops using the views before the activity is torn
        // down.
        exitRoom();
        // Setting handler to null ends the tick chain. handleMessage reschedules only while the
        // field is non-null, so queued messages still run once each but post no further ticks.
        handler.sendEmptyMessage(H_TIME);
        handler = null;
        mTimeCount = 0;
        // Other screens receive FishCallPageEvent; this class does not subscribe to it, and it
        // unregisters right after posting.
        EventBus.getDefault().post(new FishCallPageEvent());
        EventBus.getDefault().unregister(this);
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    /**
     * 退房操作
     */
    private void exitRoom() {
        // mTRTCCloud is set to null after teardown, so a repeated call does nothing.
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            if (mTRTCCloud != null) {
                mTRTCCloud.setListener(null);
            }
            mTRTCCloud = null;
            // After destroySharedInstance, the next enterRoom gets a fresh instance from
            // sharedInstance.
            TRTCCloud.destroySharedInstance();
        }
    }

    /**
     * On API 23 and above, collects any storage, camera and microphone permission not yet granted.
     * If one is missing, it requests them all at once and returns false, and the answer arrives in
     * onRequestPermissionsResult. Below API 23 it always returns true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }

        }
        return true;
    }

    /**
     * Counts granted results within one callback and is reset to 0 at the end of each.
     */
    private int mGrantedCount = 0;

    /**
     * 权限申请结果回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 允许
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            for (int ret : grantResults) {
                if (PackageManager.PERMISSION_GRANTED == ret) {
                    mGrantedCount++;
                }
            }
            // The room is entered only when every requested permission was granted, for example 3
            // of 3; with 2 of 3 nothing happens. This path uses userId, not username.
            if (mGrantedCount == permissions.length) {
                initView();
                enterRoom(userId, Integer.parseInt(roomId));

            }
            mGrantedCount = 0;
        }
    }

    private boolean isOpenMkf = false;//是否开启麦克风
    private boolean isHandsFree = false;//是否开启免提
    /**
     * Starts true, so the first tap on iv_is_open_video stops the preview.
     */
    private boolean isOpenCammera = true;//是否开启 摄像头

    /**
     * UI点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Handles only the views registered with setOnClickListener(this) in initView, dispatching
        // by id.
        int id = v.getId();
        if (id == R.id.iv_mkf) {
            // 关闭/开启扬麦克风
            muteAudio();
        } else if (id == R.id.iv_handsfree) {
            // 切换听筒和扬声器
            audioRoute();
        } else if (id == R.id.iv_full_screen) {
            // Sends the task to the background and moves mLocalPreviewView into a floating window.
            // The listener later re-adds the returned view to mRLocationVideo, detaching it first
            // if it still has a parent.
            moveTaskToBack(true);
            if (mLocalPreviewView != null) {
                ViewGroup parent = (ViewGroup) mLocalPreviewView.getParent();
                if (parent != null) {
                    parent.removeView(mLocalPreviewView);
                }
                helper = new FloatViewHelper();
                RelativeLayout inflate = (RelativeLayout) View.inflate(this, R.layout.float_windon_layout, null);
                helper.showFloatingWindowView(this, inflate, mLocalPreviewView);
                helper.setLisenter(view -> {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    mRLocationVideo.addView(view);
                });
            }
        } else if (id == R.id.tv_network_unavailable) {
            // Opens the system Wi-Fi settings.
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.iv_is_open_video) {
            isOpenCammera = !isOpenCammera;
            if (isOpenCammera) {
                // The camera goes back to the view that showed it (refreshRemoteVideoViews, switchUser).
                mTRTCCloud.startLocalPreview(mIsFrontCamera, mRemoteViewList.get(0));
            } else {
                mTRTCCloud.stopLocalPreview();
            }
            // The button is selected while the camera is off.
            iv_is_open_video.setSelected(!isOpenCammera);
        } else if (id == R.id.iv_switch_camera) {
            // mIsFrontCamera is set from the button's selected state as read before this tap
            // toggles it.
            boolean b = iv_switch_camera.isSelected();
            mIsFrontCamera = !b;
            mTRTCCloud.switchCamera();
            iv_switch_camera.setSelected(!b);
        } else if (id == R.id.extend_cv) {
            extend();
        }
    }

    /**
     * Posts assemblyId and sessionId to addCountdown. On SUCCESS it hides the extension card and
     * cancels the countdown; otherwise it shows the server message. Errors are ignored.
     */
    private void extend() {
        String url = Constant.API_URL + "/chat/service/addCountdown";
        Map<String, Object> map = new HashMap<>();
        map.put("assemblyId", assemblyId);
        map.put("sessionId", sessionId);
        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoHangUpResp videoHangUpResp) {
                if (videoHangUpResp.getResult().equals("SUCCESS")) {

                    mExtensionTimeCv.setVisibility(View.GONE);
                    if (mDownTimer != null) {
                        mDownTimer.cancel();
                        mDownTimer = null;
                    }
                } else {
                    Toast.makeText(RTCActivity.this, videoHangUpResp.getResultMsg(), Toast.LENGTH_SHORT).show();
                }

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
     * Starts true, so the first audioRoute call switches to the earpiece.
     */
    private boolean mianti = true;

    /**
     * 切换软听筒和扬声器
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

    /**
     * 开关本地麦克风
     */
    private void muteAudio() {
        // The button's selected state is the muted flag. An unselected button stops the microphone
        // and becomes selected, and a selected one restarts the microphone and becomes unselected.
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
     * 刷新远端视频view
     */
    private void refreshRemoteVideoViews() {
        // For each view slot that has a matching user id, the view is shown, the camera is started
        // on it, and that user's stream is bound to mLocalPreviewView. With the single slot, only
        // the first id is used. When the id list is empty, the loop changes nothing, so a view
        // stays visible.
        for (int i = 0; i < mRemoteViewList.size(); i++) {
            if (i < mRemoteUidList.size()) {
                String userId = mRemoteUidList.get(i);
                mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                mTRTCCloud.startLocalPreview(mIsFrontCamera, mRemoteViewList.get(i));
                mTRTCCloud.startRemoteView(userId, mLocalPreviewView);
            }
        }
    }


    /**
     * As an inner class it reads and writes the activity's fields directly; the weak reference is
     * read only in onError.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {

        private WeakReference<RTCActivity> mContext;

        public TRTCCloudImplListener(RTCActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Every call hides the overlay and posts SingleVideoUserInEvent, including calls where
            // available is false.
            rl_call_view.setVisibility(View.GONE);
            EventBus.getDefault().post(new SingleVideoUserInEvent());
            int index = mRemoteUidList.indexOf(userId);
            if (available) {
                // A user already in the list is ignored, so repeated availability reports do not
                // add duplicates.
                if (index != -1) {
                    return;
                }
                if (handler != null) {
                    handler.removeMessages(H_TIME);
                    // The pending tick is dropped and a new one is queued before the count is
                    // zeroed. On the main thread the queued tick runs after this returns, so the
                    // first display is "通话时长:00:01".
                    handler.sendEmptyMessage(H_TIME);
                    mTimeCount = 0;
                }
                mRemoteUidList.add(userId);


                refreshRemoteVideoViews();
            } else {
                // Unavailability for a user that was never added is ignored.
                if (index == -1) {
                    return;
                }
                if (mIndex == index) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (userId != null) {
                    mTRTCCloud.stopRemoteView(userId);
                    // remove(int) removes by position, so the index found above drops exactly that
                    // user.
                    mRemoteUidList.remove(index);
                    refreshRemoteVideoViews();
                }
            }

        }


        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            // The calling overlay is hidden as soon as any remote user enters, before their video
            // arrives.
            rl_call_view.setVisibility(View.GONE);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // SDK errors are only logged; the call state is not changed.
            RTCActivity activity = mContext.get();
            Log.e("wenbo", errMsg);
        }
    }

    /**
     * Seconds since the counter was last reset, incremented once per tick.
     */
    private int mTimeCount;

    /**
     * Minutes are not wrapped at 60. For example, 75 gives "通话时长:01:15", 45 gives "通话时长:00:45" and
     * 3725 gives "通话时长:62:05".
     */
    private String getShowTime(int i) {
        StringBuilder showTime = new StringBuilder();
        if (i / 60 > 0) {
            showTime.append(String.format("%02d:%02d", i / 60, i % 60));
        } else {
            showTime.append(String.format("00:%02d", i % 60));
        }
        return "通话时长:" + showTime.toString();
    }

    /**
     * Example: 3725 gives 3725/3600 = 1, (3725/60)%60 = 62%60 = 2 and 3725%60 = 5, so the result
     * is "01:02:05".
     */
    private String getShowSimpleTime(int i) {
        return String.format("%02d:%02d:%02d", i / 3600, (i / 60) % 60, i % 60);
    }

    /**
     * Static, so it is shared across instances and reassigned by each initView; handleMessage
     * skips the update while it is null.
     */
    static TextView mTvtime;
    /**
     * A single event object is reused: its time and tag are overwritten before each post.
     */
    UpdataCallTimeEvent event = new UpdataCallTimeEvent();
    // Ticks once per second to update the call duration
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimeCount++;

            if (mTvtime != null) {
                mTvtime.setText(getShowTime(mTimeCount));
            }
            if (handler != null) {
                handler.removeMessages(H_TIME);
                // removeCallbacksAndMessages(null) clears every pending message, so only one
                // delayed tick is queued at a time, even after an extra sendEmptyMessage.
                handler.removeCallbacksAndMessages(null);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(H_TIME, 1000);
            }
            // Subscribers receive the time in hh:mm:ss form with a fixed tag.
            event.setTime(getShowSimpleTime(mTimeCount));
            event.setTag("TRTCAudioCallActivity");
            EventBus.getDefault().post(event);
        }
    };


    /**
     * Shows the seconds left to extend the call. It is restarted by Countdown and cancelled by a
     * successful extend or by onDestroy.
     */
    private CountDownTimer mDownTimer;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Countdown(CountdownBean bean) {
        if (bean != null) {
            if (bean.isGone()) {
                mExtensionTimeCv.setVisibility(View.GONE);
            } else {
                if (assemblyId.equals(bean.getAssemblyId()) && sessionId.equals(bean.getSessionId())) {
                    mExtensionTimeCv.setVisibility(View.VISIBLE);
                    mExtendTv.setText("延长" + bean.getTimeLength() + "分钟");
                    // Any running countdown is cancelled first, so only one timer updates the
                    // card.
                    if (mDownTimer != null) {
                        mDownTimer.cancel();
                    }
                    // getCountdown is in seconds and the timer ticks every 1000 ms. For example,
                    // 90 gives a 90000 ms timer.
                    mDownTimer = new CountDownTimer(bean.getCountdown() * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // Integer division truncates, so 89,400 ms left shows as 89 seconds.
                            long time = l / 1000;
                            mCountdownTime.setText(DataUtils.getTimeString((int) time));
                        }

                        @Override
                        public void onFinish() {
                            mExtensionTimeCv.setVisibility(View.GONE);
                        }
                    };
                    mDownTimer.start();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinish(FinishRTCActivityEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangUp(GroupVdeoHangUpEvent event) {
        String url = Constant.API_URL + "/chat/access/videoInviteEnter";
        Map<String, Object> map = new HashMap<>();
        map.put("assemblyId", assemblyId);
        map.put("orgId", orgId);
        map.put("userId", userId);
        map.put("sessionId", sessionId);
        map.put("recordId", recordId);
        map.put("inviteResult", 0);

        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(VideoHangUpResp videoHangUpResp) {
                if (videoHangUpResp.getResult().equals("SUCCESS")) {
                    Toast.makeText(getApplicationContext(), "对方已挂断", Toast.LENGTH_LONG).show();
                    finish();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        finish();
    }

}
