// Stand-in for the TRTC SDK's cloud object (com.tencent.trtc.TRTCCloud), a real-time media cloud and
// the device's camera and microphone. There is no media here: one object per process keeps the room
// it was asked to enter, the role, the mute flags, the audio route and which view shows which
// picture. A local preview paints its view one plain colour, a remote picture another. enterRoom
// answers on the main thread through the listener; remote users' events come from the real cloud
// only, so nothing here raises them.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static final int LOCAL_PREVIEW_COLOR = Color.rgb(0x45, 0x5A, 0x64);
    private static final int REMOTE_VIDEO_COLOR = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int NO_VIDEO_COLOR = Color.BLACK;

    private static TRTCCloud sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private TRTCCloudListener mListener;

    private TRTCCloudDef.TRTCParams mRoomParams;
    private int mScene;
    private TRTCCloudDef.TRTCVideoEncParam mEncParam;

    private boolean mLocalAudioStarted;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private boolean mAllRemoteAudioMuted;
    private int mAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;

    private TXCloudVideoView mLocalView;
    private boolean mFrontCamera = true;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /** Drops the process-wide object; the next sharedInstance makes a new one. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.mListener = null;
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the room and answers on the main thread: onEnterRoom with the elapsed time, or, for a
     * room without a user id or a positive room number, onError(ERR_ROOM_ENTER_FAIL) and
     * onEnterRoom with that code. Entering again while in a room replaces the room.
     */
    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        final boolean valid = params != null && !TextUtils.isEmpty(params.userId) && params.roomId > 0;
        mRoomParams = valid ? params : null;
        mScene = scene;
        mMainHandler.post(() -> {
            TRTCCloudListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            } else {
                listener.onError(TXLiteAVCode.ERR_ROOM_ENTER_FAIL, "enter room failed: no user id or room id", new Bundle());
                listener.onEnterRoom(TXLiteAVCode.ERR_ROOM_ENTER_FAIL);
            }
        });
    }

    /** Leaves the room and stops showing the remote users' pictures. */
    public void exitRoom() {
        mRoomParams = null;
        for (TXCloudVideoView view : mRemoteViews.values()) {
            paint(view, NO_VIDEO_COLOR);
        }
        mRemoteViews.clear();
    }

    public void switchRole(int role) {
        if (mRoomParams != null) {
            mRoomParams.role = role;
        }
    }

    public void startLocalAudio() {
        mLocalAudioStarted = true;
    }

    public void stopLocalAudio() {
        mLocalAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        mLocalVideoMuted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        mAllRemoteAudioMuted = mute;
    }

    public void setAudioRoute(int route) {
        mAudioRoute = route;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mEncParam = param;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    /** Shows the camera in view; a view that showed a remote picture shows the camera instead. */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mRemoteViews.values().remove(view);
        if (mLocalView != null && mLocalView != view) {
            paint(mLocalView, NO_VIDEO_COLOR);
        }
        mLocalView = view;
        paint(view, LOCAL_PREVIEW_COLOR);
    }

    public void stopLocalPreview() {
        if (mLocalView != null) {
            paint(mLocalView, NO_VIDEO_COLOR);
            mLocalView = null;
        }
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    /** Shows userId's picture in view; the view stops showing whatever it showed before. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        if (view == mLocalView) {
            mLocalView = null;
        }
        mRemoteViews.values().remove(view);
        TXCloudVideoView old = mRemoteViews.put(userId, view);
        if (old != null && old != view) {
            paint(old, NO_VIDEO_COLOR);
        }
        paint(view, REMOTE_VIDEO_COLOR);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = mRemoteViews.remove(userId);
        paint(view, NO_VIDEO_COLOR);
    }

    private static void paint(TXCloudVideoView view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
