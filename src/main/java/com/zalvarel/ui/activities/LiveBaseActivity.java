package com.zalvarel.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zalvarel.R;
import com.zalvarel.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * The anchor's TRTC room screen: the layout, the camera preview view, the room and user from the
 * intent ("room_id", "user_id", "role_type"), the camera and microphone permissions, and the
 * camera switch. Subclasses enter the room and handle the rest of the screen.
 */
public abstract class LiveBaseActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQ_PERMISSION_CODE = 0x1000;

    protected TRTCCloud mTRTCCloud;
    protected TRTCCloudDef.TRTCParams mTRTCParams;
    protected TXCloudVideoView mAnchorPreviewView;
    protected View mMuteVideoButton;
    protected View mMuteAudioButton;
    protected View mSwitchCameraButton;

    protected boolean mIsFrontCamera = true;
    protected boolean mIsMuteVideo = false;
    protected String mUserId;
    /**
     * The TRTC room number as text; it must parse as an int.
     */
    protected String mRoomId;
    protected int mRoleType;
    /**
     * The user whose video the screen shows: on the anchor's screen, the anchor.
     */
    protected String mMainRoleAnchorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_base);
        mRoomId = getIntent().getStringExtra("room_id");
        mUserId = getIntent().getStringExtra("user_id");
        mRoleType = getIntent().getIntExtra("role_type", TRTCCloudDef.TRTCRoleAnchor);
        mMainRoleAnchorId = mUserId;
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mAnchorPreviewView = findViewById(R.id.live_cloud_view_main);
    }

    /**
     * True when the camera and microphone may be used; otherwise asks for them and returns
     * false, and initView runs once they are granted.
     */
    protected boolean checkPermission() {
        if (checkPermissions(Manifest.permission.CAMERA) && checkPermissions(Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQ_PERMISSION_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSION_CODE) {
            return;
        }
        if (checkPermissions(Manifest.permission.CAMERA) && checkPermissions(Manifest.permission.RECORD_AUDIO)) {
            initView();
        } else {
            Toast.makeText(this, "需要相机和麦克风权限才能直播", Toast.LENGTH_LONG).show();
        }
    }

    protected void initView() {
        mMuteVideoButton = findViewById(R.id.live_btn_mute_video);
        mMuteAudioButton = findViewById(R.id.live_btn_mute_audio);
        mSwitchCameraButton = findViewById(R.id.live_btn_switch_camera);
    }

    /**
     * Enters the room; subclasses build mTRTCParams. streamId and userDefineRecordId name the
     * relayed stream and its recording.
     */
    protected abstract void enterRoom(String streamId, String userDefineRecordId);

    /**
     * The camera button turns the local video off and on; the other controls belong to the
     * subclass.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_btn_mute_video) {
            mIsMuteVideo = !mIsMuteVideo;
            mTRTCCloud.muteLocalVideo(mIsMuteVideo);
            mMuteVideoButton.setSelected(mIsMuteVideo);
        }
    }

    protected void switchCamera() {
        mIsFrontCamera = !mIsFrontCamera;
        mTRTCCloud.switchCamera();
    }

    /**
     * Reports room errors to the anchor.
     */
    protected static class TRTCCloudImplListener extends TRTCCloudListener {

        private final WeakReference<Activity> mContext;

        public TRTCCloudImplListener(Activity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.e("LiveBaseActivity", "onError " + errCode + " " + errMsg);
            Activity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "直播出错: " + errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
