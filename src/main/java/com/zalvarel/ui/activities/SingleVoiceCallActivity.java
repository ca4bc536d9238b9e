/*
 * Shows a one-to-one audio call screen: it reads the call identifiers from the launching Intent,
 * fills in the caller's name and picture, and joins the TRTC room named by roomId. Two main-thread
 * Handler loops drive its timing. One closes the screen if no remote user has joined after about
 * 60 seconds, and the other counts the call's seconds once someone joins and posts the formatted
 * time on EventBus. EventBus subscriptions let other code close the screen, hand the call over to
 * RTCActivity for video, or show an extension countdown. Buttons switch the speaker, mute the
 * microphone, shrink to a floating window, request more time, and hang up through HTTP requests.
 * onDestroy leaves the room and posts GroupVdeoHangUpEvent unless the call moved to video, then
 * stops both loops and the countdown.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.zalvarel.BaseUIActivity;
import com.zalvarel.R;
import com.zalvarel.event.FinishSingleVoiceCallEvent;
import com.zalvarel.event.FishShowCallActivity;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.event.UpdataCallTimeEvent;
import com.zalvarel.event.UserInEvent;
import com.zalvarel.helper.CallFloatViewHelper;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.CountdownBean;
import com.zalvarel.net.entity.VideoHangUpResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频通话界面Activity
 */
public class SingleVoiceCallActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Shared TRTC engine, fetched in initRTC and released in exitRoom, which also sets this field
     * to null; the speaker and mute buttons act on it.
     */
    TRTCCloud trtcCloud;
    /**
     * Message code for the call-time loop on `handler`, kept apart from H_WHAT, which belongs to
     * the wait loop on mHandler.
     */
    private int H_TIME = 20001;
    /**
     * Seconds the call has lasted, raised by one on each H_TIME message; it only starts moving
     * once the remote user enters the room.
     */
    private int mTimeCount;
    private CardView mExtensionTimeCv;
    private TextView mCountdownTime;
    private CardView mExtendCv;
    private TextView mExtendTv;
    /**
     * The one active extension countdown: Countdown replaces it, and a successful extend() and
     * onDestroy cancel it.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_voice_call);
        EventBus.getDefault().register(this);
        getIntentData();
        initView();
        initRTC();
        // roomId goes through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException. If roomId is missing or empty, no room is joined, but the wait
        // loop still closes the screen after about 60 seconds.
        if (!TextUtils.isEmpty(roomId)) {
            enterRoom(userId, Integer.parseInt(roomId));
        }
        // Starts the wait loop; this first message runs right away, and handleMessage reposts
        // itself every second after that.
        mHandler.sendEmptyMessage(H_WHAT);
    }

    /**
     * Missing extras come back as null. Countdown calls equals on assemblyId and sessionId, so
     * those two must be present for the extension card to work.
     */
    private void getIntentData() {
        roomId = getIntent().getStringExtra("roomId");     //房间号码
        userId = getIntent().getStringExtra("userId");     //用户id
        recordId = getIntent().getStringExtra("recordId");
        sessionId = getIntent().getStringExtra("sessionId");
        orgId = getIntent().getStringExtra("orgId");
        assemblyId = getIntent().getStringExtra("assemblyId");
        callerName = getIntent().getStringExtra("callerName");
        calleeUserId = getIntent().getStringExtra("calleeUserId");
        callerPortrait = getIntent().getStringExtra("callerPortrait");
        calleeIcon = getIntent().getStringExtra("calleeIcon");
    }

    /**
     * Local audio capture starts here, before the room is joined, and all SDK callbacks go to
     * TRTCCloudImplListener.
     */
    private void initRTC() {
        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.startLocalAudio();
        trtcCloud.setListener(new TRTCCloudImplListener(SingleVoiceCallActivity.this));

    }

    /**
     * The user signature is made on the device from userId by GenerateTestUserSig, and the room is
     * joined with the video-call scene. The encoder settings that follow (480x270 portrait, 15
     * fps, 350 kbps) only affect sent video, and this screen starts no camera preview.
     */
    public void enterRoom(String userId, int roomId) {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = GenerateTestUserSig.SDKAPPID;
        params.userId = userId;
        params.roomId = roomId;
        params.userSig = GenerateTestUserSig.genTestUserSig(userId);

        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        //开启本地音频采集
        trtcCloud.startLocalAudio();

        //设置视频编码参数，这里会影响对端用户看到的画面质量，也会影响云端录制出的视频质量
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
        encParam.videoFps = 15;
        encParam.videoBitrate = 350;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.setVideoEncoderParam(encParam);
    }

    ///////////////////// SDK 回调 //////////////////////////

    int H_WHAT = 10002;
    /**
     * Ticks of the wait loop since onCreate; the count is never reset, so the timeout check also
     * tests isInCall.
     */
    int waitSeconds = 0;
    // 每秒计数一次，超过60秒仍未接通则关闭界面
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitSeconds++;
            if (waitSeconds > 60 && !isInCall) {
                finish();
            }
            mHandler.sendEmptyMessageDelayed(H_WHAT, 1000);
        }
    };
    /**
     * Splits seconds into hours, minutes and seconds; for example, 3725 gives 1, 2 and 5, which
     * prints as "01:02:05". Hours are not capped, so 360000 prints as "100:00:00".
     */
    private String getShowSimpleTime(int time) {
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int second = time % 60;
        return String.format("%02d:%02d:%02d", hour,
                minute, second);
    }

    /**
     * Runs the SDK's call events on this activity: a join marks the call as live, and a leave ends
     * the screen.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {
        private WeakReference<SingleVoiceCallActivity> mContext;

        public TRTCCloudImplListener(SingleVoiceCallActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.e("finish", "finish");
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            isInCall = true;
            tv_waiting_for_the_answer.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(H_TIME);
            TextUtils.isEmpty(type);

        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            EventBus.getDefault().post(new GroupVdeoHangUpEvent());
            finish();
            Toast.makeText(SingleVoiceCallActivity.this, "对方已挂断", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {

        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
        }
    }

    ////////////////////// UI事件 //////////////////////////

    ImageView iv_mkf, iv_hang_up, iv_user_icon, iv_handsfree;
    /**
     * iv_user_icon is shared by the caller picture and the callee picture; see initView.
     */
    TextView tv_user_name, tv_waiting_for_the_answer, tv_call_time;

    /**
     * Finds the views and wires the clicks. Both picture loads target iv_user_icon, and Glide's
     * later request replaces the earlier one, so calleeIcon is shown whenever both picture extras
     * are present.
     */
    private void initView() {
        iv_mkf = findViewById(R.id.iv_mkf);
        iv_hang_up = findViewById(R.id.iv_hang_up);
        iv_user_icon = findViewById(R.id.iv_user_icon);
        iv_handsfree = findViewById(R.id.iv_handsfree);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_waiting_for_the_answer = findViewById(R.id.tv_waiting_for_the_answer);
        tv_call_time = findViewById(R.id.tv_call_time);
        mExtensionTimeCv = findViewById(R.id.extension_time_cv);
        mCountdownTime = findViewById(R.id.countdown_time);
        mExtendCv = findViewById(R.id.extend_cv);
        mExtendTv = findViewById(R.id.extend_tv);
        mExtendCv.setOnClickListener(this);
        findViewById(R.id.iv_shrink).setOnClickListener(this);
        iv_mkf.setOnClickListener(this);
        iv_hang_up.setOnClickListener(this);
        iv_handsfree.setOnClickListener(this);
        findViewById(R.id.iv_hang_up).setOnClickListener(this);
        if (!TextUtils.isEmpty(callerPortrait)) {
            GlideManager.loadImg(SingleVoiceCallActivity.this, callerPortrait, iv_user_icon);
        }
        if (!TextUtils.isEmpty(callerName)) {
            tv_user_name.setText(callerName);
        }
        if (!TextUtils.isEmpty(calleeIcon)) {
            GlideManager.loadImg(SingleVoiceCallActivity.this, calleeIcon, iv_user_icon);
        }
    }

    /**
     * isHandsFree true means the speaker is in use, and false means the earpiece. isOpenMKF true
     * means local audio capture has been stopped, so the user is muted.
     */
    boolean isHandsFree = false;
    boolean isOpenMKF = false;
    String calleeIcon, orgId, recordId, assemblyId, sessionId, roomId, userId, type, callerName, calleeUserId, callerPortrait;

    /**
     * Set only by onRemoteUserEnterRoom; the wait loop and the shrink button read it.
     */
    boolean isInCall = false;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimeCount++;
            if (tv_call_time != null) {
                tv_call_time.setText(getShowSimpleTime(mTimeCount));
            }
            if (handler != null) {
                handler.removeMessages(H_TIME);
                handler.removeCallbacksAndMessages(null);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(H_TIME, 1000);
            }
            // The same UpdataCallTimeEvent object is changed and posted on every tick, so
            // subscribers always receive that one instance.
            event.setTime(getShowSimpleTime(mTimeCount));
            event.setTag("TRTCAudioCallActivity");
            EventBus.getDefault().post(event);
        }
    };

    UpdataCallTimeEvent event = new UpdataCallTimeEvent();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIn(UserInEvent event) {
        if (event.getType().equals("1") && event.getMode().equals("2")) {
            Intent intent = new Intent(SingleVoiceCallActivity.this, RTCActivity.class);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("orgId", orgId);
            intent.putExtra("userId", userId);
            intent.putExtra("assemblyId", assemblyId);
            intent.putExtra("calleeName", callerName);
            intent.putExtra("recordId", recordId);
            intent.putExtra("callerPortrait", callerPortrait);
            intent.putExtra("roomId", roomId);
            intent.putExtra("username", event.getCalleeUsername());
            startActivity(intent);
            // The video call goes on in RTCActivity: this screen's teardown must not end it.
            isUpgraded = true;
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinish(FinishSingleVoiceCallEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Countdown(CountdownBean bean) {
        if (bean != null) {
            if (bean.isGone()) {
                mExtensionTimeCv.setVisibility(View.GONE);
            } else {
                if (assemblyId.equals(bean.getAssemblyId()) && sessionId.equals(bean.getSessionId())) {
                    mExtensionTimeCv.setVisibility(View.VISIBLE);
                    mExtendTv.setText("延长" + bean.getTimeLength() + "分钟");
                    // Cancelling the old timer first means a repeated bean restarts the countdown
                    // and does not start a second one.
                    if (mDownTimer != null) {
                        mDownTimer.cancel();
                    }
                    mDownTimer = new CountDownTimer(bean.getCountdown() * 1000L, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long second = millisUntilFinished / 1000;
                            mCountdownTime.setText(DataUtils.getTimeString((int) second));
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

    /**
     * Set only when the call moves to RTCActivity; it tells onDestroy to keep the TRTC room open.
     */
    boolean isUpgraded = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if (!isUpgraded) {
            exitRoom();
            EventBus.getDefault().post(new GroupVdeoHangUpEvent());
        }
        if (handler != null) {
            handler.removeMessages(H_TIME);
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(0);
            handler = null;
        }
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    private void exitRoom() {
        // Stops capture and preview, leaves the room, detaches the listener, and destroys the
        // shared instance; after this, trtcCloud is null.
        trtcCloud.stopLocalAudio();
        trtcCloud.stopLocalPreview();
        trtcCloud.exitRoom();
        if (trtcCloud != null) {
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.extend_cv:
                extend();
                break;
            // Switches the audio route between the speaker and the earpiece, and marks the button
            // as activated while the speaker is on.
            case R.id.iv_handsfree:
                isHandsFree = !isHandsFree;
                iv_handsfree.setActivated(isHandsFree);
                trtcCloud.setAudioRoute(isHandsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
                break;
            case R.id.iv_hang_up:
                Log.e("huagnguang", "hangup");
                hangup();
                break;
            // The first press stops local audio (mute) and activates the button; the next press
            // starts capture again.
            case R.id.iv_mkf:
                isOpenMKF = !isOpenMKF;
                iv_mkf.setActivated(isOpenMKF);
                if (isOpenMKF) {
                    trtcCloud.stopLocalAudio();
                } else {
                    trtcCloud.startLocalAudio();
                }
                break;
            // The activity goes to the back of the stack without finishing, so the room stays
            // joined. The floating window shows in-call mode with an empty label once connected,
            // or waiting mode with the "calling" text before that, and it receives the current
            // mute state.
            case R.id.iv_shrink:
                EventBus.getDefault().post(new GroupVdeoHangUpEvent());
                moveTaskToBack(true);
                if (isInCall) {
                    CallFloatViewHelper.getInstance().showFloatingWindowView(SingleVoiceCallActivity.this, R.mipmap.icon_calling, "",
                            SingleVoiceCallActivity.class, CallFloatViewHelper.AUDIO_IN_THE_CALL, isOpenMKF, true);
                } else {
                    CallFloatViewHelper.getInstance().showFloatingWindowView(SingleVoiceCallActivity.this, R.mipmap.icon_calling, getString(R.string.txt_calling),
                            SingleVoiceCallActivity.class, CallFloatViewHelper.AUDIO_WAITING_FOR_THE_ANSWER, isOpenMKF, true);
                }
                break;
        }
    }

    /**
     * 延长时长
     */
    private void extend() {
        // Sends assemblyId and sessionId to addCountdown through HttpController.videoHangUp. A
        // SUCCESS result hides the card and cancels the timer, any other result shows resultMsg,
        // and a request error changes nothing on screen.
        String url = Constant.API_URL + "/chat/service/addCountdown";
        Map<String, Object> map = new HashMap<>();
        map.put("assemblyId", assemblyId);
        map.put("sessionId", sessionId);
        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull VideoHangUpResp res) {
                if (res.getResult().equals("SUCCESS")) {
                    mExtensionTimeCv.setVisibility(View.GONE);
                    if (mDownTimer != null) {
                        mDownTimer.cancel();
                        mDownTimer = null;
                    }
                } else {
                    Toast.makeText(SingleVoiceCallActivity.this, res.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    private void hangup() {
        // Sends inviteResult 0 to videoInviteEnter with the call's identifiers. The screen closes
        // only on a SUCCESS result; otherwise, a toast appears and the call goes on.
        String url = Constant.API_URL + "/chat/access/videoInviteEnter";
        Map<String, Object> map = new HashMap<>();
        map.put("assemblyId", assemblyId);
        map.put("orgId", orgId);
        map.put("sessionId", sessionId);
        map.put("recordId", recordId);
        map.put("userId", userId);
        map.put("inviteResult", 0);
        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull VideoHangUpResp res) {
                if (res.getResult().equals("SUCCESS")) {
                    EventBus.getDefault().post(new GroupVdeoHangUpEvent());
                    // finish() brings onDestroy, which leaves the room because isUpgraded is
                    // false.
                    finish();
                } else {
                    Toast.makeText(SingleVoiceCallActivity.this, res.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                Log.e("huagnguang", e.toString());
                Toast.makeText(SingleVoiceCallActivity.this, "接口异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callCancle(FishShowCallActivity event) {
        Toast.makeText(SingleVoiceCallActivity.this, R.string.txt_cancle_phone, Toast.LENGTH_LONG).show();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        finish();
    }
}
