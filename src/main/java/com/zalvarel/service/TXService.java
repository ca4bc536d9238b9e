/*
 * Runs a one-to-one video call in windows drawn over other apps through WindowHelper, driven by
 * EventBus events rather than by binding. A StartCallEvent shows the full-screen call view and
 * joins a TRTC room, publishing local audio and a camera preview. The TRTC listener attaches the
 * remote stream once it appears, and it tears everything down when the remote side leaves or stops
 * its video. Taps and an activity-pause event move the video views between the full-screen layout
 * and a small draggable floating window, tracked by showBigWindow and mainRemote. Hanging up
 * reports to the server using the stored StartCallEvent, so startCall must run before any button
 * handler.
 */
package com.zalvarel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvarel.R;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.OnActivityPauseEvent;
import com.zalvarel.event.StartCallEvent;
import com.zalvarel.helper.WindowHelper;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.VideoHangUpResp;
import com.zalvarel.tx.GenerateTestUserSig;
import com.zalvarel.util.DisplayUtil;
import com.zalvarel.util.GsonUtil;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TXService extends Service implements View.OnClickListener {

    private TRTCCloud mTRTCCloud;
    RelativeLayout rl_user_info,rl_small_video,rl_video_small_video;
    ImageView iv_mkf,iv_handsfree,iv_shrink;
    /**
     * txc_big_view carries the local camera preview and trtc_small_video the remote stream;
     * switchUser and showSmall move them between containers, so their names do not describe their
     * current size.
     */
    TXCloudVideoView txc_big_view,trtc_small_video,samll_small_video;
    private View mFullVideoView;
    /**
     * Floating window shown while the call is minimized; showSmall moves trtc_small_video into its
     * rl_small_video container.
     */
    View mSmallVidioView;
    private WindowManager.LayoutParams lpSmallView;
    private int mLastY;
    private int mLastX;
    private boolean isMove = false;
    private boolean isDrag = false;
    /**
     * True while the full-screen view is shown and false after showSmall; it decides what a tap on
     * trtc_small_video does and whether a drag moves the floating window.
     */
    boolean showBigWindow =true;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Set by the touch listener, whose return value is isclick; true means the gesture was a drag
     * and the click is swallowed.
     */
    private boolean isclick = false;
    /**
     * Both start true to match startLocalAudio in enterRoom; onClick flips each one before
     * muteAudio or audioRoute reads it.
     */
    boolean isOpenMkf=true;
    boolean isHandsFree=true;
    private RelativeLayout  video_big_video;
    /**
     * Remote user id, set only when that user's video becomes available; if it is empty, hangup
     * picks the invite URL and switchUser skips rebinding the remote view.
     */
    String mUserId ;
    /**
     * Last StartCallEvent received; hangup reads its ids, so it is null until the first call
     * starts.
     */
    StartCallEvent event;

    /**
     * switchUser flips this before laying out, so true means local preview full-size and remote in
     * the corner.
     */
    boolean  mainRemote=true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The views are built before registering, so they exist by the time a StartCallEvent can
        // be delivered.
        initWindow();
        EventBus.getDefault().register(this);
    }

    private void initWindow() {
        mFullVideoView = WindowHelper.getInstance().getView(R.layout.layout_chat_video);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mFullVideoView.setLayoutParams(layoutParams);
        rl_user_info = mFullVideoView.findViewById(R.id.rl_user_info);
        iv_mkf =mFullVideoView.findViewById(R.id.iv_mkf);
        iv_mkf.setOnClickListener(this);
        iv_handsfree=mFullVideoView.findViewById(R.id.iv_handsfree);
        iv_handsfree.setOnClickListener(this);
        final View video_ll_hangup = mFullVideoView.findViewById(R.id.video_ll_hangup);

        video_ll_hangup.setOnClickListener(this);

        iv_shrink = mFullVideoView.findViewById(R.id.iv_shrink);
        txc_big_view =mFullVideoView.findViewById(R.id.txc_big_view);
        iv_shrink.setOnClickListener(this);
        trtc_small_video =mFullVideoView.findViewById(R.id.trtc_small_video);
        trtc_small_video.setOnClickListener(this);
        video_big_video = mFullVideoView.findViewById(R.id.video_big_video);
        rl_video_small_video = mFullVideoView.findViewById(R.id.rl_video_small_video);
        rl_video_small_video.setOnClickListener(this);
        // This must run after trtc_small_video is looked up above, because the drag listener is
        // attached to it.
        createSmallVidioView();
    }

    private void createSmallVidioView() {
        lpSmallView = WindowHelper.getInstance().createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
        mSmallVidioView = WindowHelper.getInstance().getView(R.layout.layout_chat_small_audio);
        rl_small_video=mSmallVidioView.findViewById(R.id.rl_small_video);


        // This listener both drags the floating window and, through its return value, decides
        // whether a touch counts as a click on trtc_small_video.
        trtc_small_video.setOnTouchListener(new FloatingOnTouchListener());



    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityPauseEvent(OnActivityPauseEvent event) {
        // An activity pausing while the call window is up collapses the call into the floating
        // window.
        if (WindowHelper.getInstance().isShowing()) {
            showSmall();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through EventBus events.
        return null;
    }

    /**
     * Delivered on the main thread because it shows windows and drives views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startCall(StartCallEvent event){
        WindowHelper.getInstance().showView(mFullVideoView);
        this.event=event;
        // The room id must be a decimal int string; otherwise parseInt throws
        // NumberFormatException after the full window is already shown.
        enterRoom(event.getUsername(),Integer.parseInt(event.getRoomId()));
    }

    private void enterRoom(String username,int roomId) {
        // 创建 rtcCloud实例
        String userId = username;
        int appId = GenerateTestUserSig.SDKAPPID;
        // The signature is generated locally from the user id.
        String userSig = GenerateTestUserSig.genTestUserSig(userId);
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        // The shared TRTC instance gets a new listener on every call.
        mTRTCCloud.setListener(new TRTCCloudImplListener());

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = appId;
        params.userId = userId;
        params.roomId = roomId;
        params.userSig = userSig;
        // The anchor role lets this user publish audio and video, not just watch.
        params.role = TRTCCloudDef.TRTCRoleAnchor;

        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        mTRTCCloud.startLocalAudio();
        //开启本地视频的预览画面
        mTRTCCloud.startLocalPreview(true, txc_big_view);

        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyLevel(5);
        //美白
        beautyManager.setWhitenessLevel(1);

        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();

        // The encoder is set to 640x360 with portrait mode, so the sent frames are taller than
        // wide.
        param.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(param);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private class TRTCCloudImplListener extends TRTCCloudListener {

        /**
         * SDK errors are ignored; the call continues or ends only through the other callbacks.
         */
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            // When the remote user leaves, the service exits the room and removes both windows,
            // whichever one is showing.
            mTRTCCloud.exitRoom();
            WindowHelper.getInstance().hideView(mSmallVidioView);
            WindowHelper.getInstance().hideView(mFullVideoView);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (available) {
                if (mTRTCCloud != null) {
                    mUserId =userId;
                    // The remote stream is bound to trtc_small_video, and the caller info panel is
                    // hidden once video arrives.
                    mTRTCCloud.startRemoteView(userId, trtc_small_video);
                    rl_user_info.setVisibility(View.GONE);
                }
            } else {
                // Losing remote video is treated as a hang-up: the service exits the room, hides
                // both windows, restores the info panel and shows a toast.
                mTRTCCloud.exitRoom();
                WindowHelper.getInstance().hideView(mSmallVidioView);
                WindowHelper.getInstance().hideView(mFullVideoView);
                rl_user_info.setVisibility(View.VISIBLE);
                Toast.makeText(TXService.this,"对方已挂断",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.video_ll_hangup:
                // The server is told first; the room is then left and the window hidden whether or
                // not that request succeeds.
                hangup();
                mTRTCCloud.exitRoom();
                rl_user_info.setVisibility(View.VISIBLE);
                WindowHelper.getInstance().hideView(mFullVideoView);
                break;
            case  R.id.iv_shrink:
                //缩小化
                showSmall();
                break;

            case R.id.trtc_small_video:
                //缩小化切换
                WindowHelper.getInstance().initWindow(this);
                // In full-screen mode a tap swaps the two views. From the floating window it
                // restores full-screen: switchUser also pulls trtc_small_video out of
                // rl_small_video, where showSmall put it.
                if(showBigWindow){
                    switchUser();
                }else{
                    //显示全屏
                    WindowHelper.getInstance().initWindow(this);
                    showBigWindow =true;
                    WindowHelper.getInstance().hideView(mSmallVidioView);
                    switchUser();
                    WindowHelper.getInstance().showView(mFullVideoView);

                }
                break;

            case R.id.rl_video_small_video:
                switchUser();
                break;

            case R.id.iv_mkf:
                // The flag is flipped first, so muteAudio applies the new state.
                isOpenMkf=!isOpenMkf;
                muteAudio();
                break;
            case R.id.iv_handsfree:
                isHandsFree=!isHandsFree;
                audioRoute();
                break;

        }


    }

    /**
     * Moves trtc_small_video, the remote stream, into the floating window at 120x200 dp, anchored
     * right, and hides the full view. removeView needs the view to have a parent, which holds
     * because every path re-adds it.
     */
    private void showSmall() {
        WindowHelper.getInstance().initSmallWindow(this);
        showBigWindow =false;
        ((ViewGroup) trtc_small_video.getParent()).removeView(trtc_small_video);

        rl_small_video.addView(trtc_small_video);
        //关闭全屏化
        WindowHelper.getInstance().hideView(mFullVideoView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this, 200));
        layoutParams.gravity = Gravity.RIGHT;
        mSmallVidioView.setLayoutParams(layoutParams);

        //显示缩小化
        WindowHelper.getInstance().showView(mSmallVidioView);
    }

    private void  muteAudio(){


        // Stops or starts local audio capture and swaps the icon to match.
        if(!isOpenMkf){
            mTRTCCloud.stopLocalAudio();
            iv_mkf.setBackground(getResources().getDrawable(R.mipmap.icon_voce_close));

        }else {
            mTRTCCloud.startLocalAudio();
            iv_mkf.setBackground(getResources().getDrawable(R.mipmap.icon_voce_open));
        }
    }

    private void audioRoute(){

        // Routes audio to the speaker when hands-free is on, otherwise to the earpiece.
        if(isHandsFree){
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);//设置为扬声器
            iv_handsfree.setBackground(getResources().getDrawable(R.mipmap.rtc_audio_route_on));

        }else {
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);//设置为听筒
            iv_handsfree.setBackground(getResources().getDrawable(R.mipmap.rtc_audio_route_off));
        }

    }
    /**
     * 大小屏切换用户
     */
    private void switchUser(){
       // Starting from true, the first call flips this to false and takes the else branch, putting
       // the remote view full-size and the local preview in a 120x180 dp corner with a 10 dp right
       // margin.
       mainRemote =!mainRemote;
        if(mainRemote){
            ((ViewGroup) trtc_small_video.getParent()).removeView(trtc_small_video);
            ((ViewGroup) txc_big_view.getParent()).removeView(txc_big_view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            txc_big_view.setLayoutParams(layoutParams);
            video_big_video.addView(txc_big_view);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this,180));
            layoutParams1.gravity = Gravity.RIGHT;
            layoutParams1.rightMargin =DisplayUtil.dp2px(this,10);
            trtc_small_video.setLayoutParams(layoutParams1);
            rl_video_small_video.addView(trtc_small_video);
        }else{
            ((ViewGroup) trtc_small_video.getParent()).removeView(trtc_small_video);
            ((ViewGroup) txc_big_view.getParent()).removeView(txc_big_view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(this, 120), DisplayUtil.dp2px(this,180));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin =DisplayUtil.dp2px(this,10);
            txc_big_view.setLayoutParams(layoutParams);
            rl_video_small_video.addView(txc_big_view);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            trtc_small_video.setLayoutParams(layoutParams1);
            video_big_video.addView(trtc_small_video);
            // Only this branch re-binds the remote stream after moving its view, and only once the
            // remote user id is known.
            if(!TextUtils.isEmpty(mUserId)){
                mTRTCCloud.startRemoteView(mUserId,trtc_small_video);
            }
        }


    }
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Last raw screen position; it is reset on every move so each move applies only the offset
         * since the previous event.
         */
        private int x;
        private int y;
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw coordinates are screen-based, so the deltas stay right while the window
                    // itself moves.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    isclick =false;
                    startTime = System.currentTimeMillis();
                    //判断第一次点击的时间
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    isclick = true;
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Example: a pointer going from x=300 to x=310 gives movedX 10 and moves the
                    // floating window 10 px right.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    Log.d("悬浮窗", "movedX = " + movedX + ", movedY =" + movedY);
                    x = nowX;
                    y = nowY;
                    // In full-screen mode the motion is tracked but nothing is moved.
                    if(!showBigWindow){
                        WindowHelper.getInstance().updateViewLayout(mSmallVidioView, movedX, movedY);
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    endTime = System.currentTimeMillis();
                    //按下时间超过100毫秒视为拖动
                    if (endTime - startTime > 100) {
                        isclick = true;
                        Log.e("tag", "拖动");
                    } else {
                        isclick =false;
                        Log.e("tag", "点击");
                    }
                    System.out.println("执行顺序up");
                }

            }
            // Returning false lets the view's own touch handling run, so a short tap reaches
            // onClick; returning true on a move or a long press consumes it, and no click fires.
            return isclick;
        }
    }
    /**
     * 挂断界面回调
     */
    private void hangup(){
        // If remote video was ever seen, the videoHangUp endpoint is used; otherwise the call is
        // reported through videoInviteEnter. Both send inviteResult 0.
        String url = "";
        if(!TextUtils.isEmpty(mUserId)){
            url = Constant.API_URL + "/chat/access/videoHangUp";
        }else{
            url = Constant.API_URL + "/chat/access/videoInviteEnter";
        }
        Map<String,Object> payload = new HashMap<>();
        // These values come from the StartCallEvent saved by startCall.
        payload.put("assemblyId", event.getAssemblyId());
        payload.put("orgId", event.getOrgId());
        payload.put("sessionId", event.getSessionId());
        payload.put("recordId", event.getRecordId());
        payload.put("userId", event.getUserId());
        payload.put("inviteResult",0);
        HttpController.videoHangUp(new Observer<VideoHangUpResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoHangUpResp videoHangUpResp) {
                Log.e("huanguang", GsonUtil.toJson(videoHangUpResp));
                // Only an exact "SUCCESS" result posts GroupVdeoHangUpEvent; any other result is
                // only logged.
                if(videoHangUpResp.getResult().equals("SUCCESS")){
                    EventBus.getDefault().post(new GroupVdeoHangUpEvent());
                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed request is only logged; the local call has already been ended by
                // onClick.
                Log.e("huanguang", "onError"+e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        },url,payload);
    }
}
