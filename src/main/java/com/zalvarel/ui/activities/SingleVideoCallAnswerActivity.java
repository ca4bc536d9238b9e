package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zalvarel.R;
import com.zalvarel.event.FishShowCallActivity;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.LogoutEvent;
import com.zalvarel.helper.CallFloatViewHelper;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.VideoInviteEnterResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.util.GlideManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一对一视频通话接听页
 */
public class SingleVideoCallAnswerActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_user_icon;
    TextView tv_user_name;
    TextView tv_comin_info;
    String assemblyId;
    String sessionId; //用户sessionId
    String userId; //用户id
    String orgId; //机构Id
    String roomId;  // 通话的房间id
    String recordId;   // 通话记录Id
    String calleeName; // 被叫名
    String username;
    String callerPortrait; //主叫头像
    String appName;
    /**
     * The same endpoint is used for both accepting and declining.
     */
    String url = Constant.API_URL + "/chat/access/videoInviteEnter";

    LinearLayout ll_comin_info;
    int time = 0;
    int H_TIME = 20001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video_call_answer_call);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Registered here and unregistered in onDestroy, so the cancel and logout events can close
        // this page.
        EventBus.getDefault().register(this);
        getIntentData();
        initView();
        // Start the countdown at once; each tick schedules the next one second later.
        handler.sendEmptyMessage(H_TIME);
    }

    private void getIntentData() {
        roomId = getIntent().getStringExtra("roomId");
        orgId = getIntent().getStringExtra("orgId");
        userId = getIntent().getStringExtra("userId");
        sessionId = getIntent().getStringExtra("sessionId");
        assemblyId = getIntent().getStringExtra("assemblyId");
        calleeName = getIntent().getStringExtra("calleeName");
        recordId = getIntent().getStringExtra("recordId");
        callerPortrait = getIntent().getStringExtra("callerPortrait");
        username = getIntent().getStringExtra("username");
        appName = getIntent().getStringExtra("appName");
    }

    private void initView() {
        findViewById(R.id.iv_access_call).setOnClickListener(this);
        findViewById(R.id.iv_hang_up).setOnClickListener(this);
        iv_user_icon = findViewById(R.id.iv_user_icon);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_comin_info = findViewById(R.id.tv_comin_info);
        findViewById(R.id.iv_shrink).setOnClickListener(this);
        ll_comin_info = findViewById(R.id.ll_comin_info);
        setData();
    }

    private void setData() {
        if (!TextUtils.isEmpty(callerPortrait)) {
            GlideManager.loadImg(this, callerPortrait, iv_user_icon);
        }
        if (!TextUtils.isEmpty(calleeName)) {
            tv_user_name.setText(calleeName);
        }
        // The "incoming from" row is shown only when an app name was passed in.
        if (!TextUtils.isEmpty(appName)) {
            ll_comin_info.setVisibility(View.VISIBLE);
            tv_comin_info.setText(getString(R.string.txt_phone_come_from)+appName);

        }
    }
    // 每秒计时一次，超过60秒未接听则挂断
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The next tick is queued before the check, so ticks keep coming after finish() until
            // onDestroy removes them.
            handler.sendEmptyMessageDelayed(H_TIME,1000);
            time++;
            // The first tick runs at about 0s and sets time to 1, so the 61st tick, about 60
            // seconds in, is the first where time exceeds 60.
            if (time>60){
                // A timeout only posts the hang-up event and closes the page; no inviteResult is
                // sent to the server.
                EventBus.getDefault().post(new GroupVdeoHangUpEvent());
                SingleVideoCallAnswerActivity.this.finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_access_call:
                // 接听
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap.put("orgId", orgId);
                stringObjectMap.put("userId", userId);
                stringObjectMap.put("sessionId", sessionId);
                stringObjectMap.put("assemblyId", assemblyId);
                stringObjectMap.put("recordId", recordId);
                // inviteResult 1 accepts the invite; the hang-up branch sends 0 to the same url.
                stringObjectMap.put("inviteResult", 1);
                HttpController.videoInviteEnter(new Observer<VideoInviteEnterResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(VideoInviteEnterResp videoInviteEnterResp) {
                        if (videoInviteEnterResp.getResult().equals("SUCCESS")) {
                            // After a successful accept the call screen opens only when both
                            // roomId and userId are present; otherwise this page stays open.
                            if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(userId)) {
                                Intent intent = new Intent(SingleVideoCallAnswerActivity.this, RTCActivity.class);
                                intent.putExtra("roomId", roomId);  //房间号
                                intent.putExtra("userId", userId);
                                intent.putExtra("orgId", orgId);
                                intent.putExtra("sessionId", sessionId);
                                intent.putExtra("assemblyId", assemblyId);
                                intent.putExtra("calleeName", calleeName);
                                // "userName" carries the name passed in to this page, while
                                // "username" carries the callee returned by the server.
                                intent.putExtra("userName", username);
                                intent.putExtra("username", videoInviteEnterResp.getMap().getCallee());
                                intent.putExtra("recordId", recordId);
                                intent.putExtra("callerPortrait", callerPortrait);
                                intent.putExtra("beCalled", "YES");
                                startActivity(intent);
                                // Close this page so going back from the call screen does not
                                // return to the answer prompt.
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the accept request fails, the page closes without opening the call
                        // screen.
                        SingleVideoCallAnswerActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                }, url, stringObjectMap);

                break;
            case R.id.iv_hang_up:
                // 挂断
                Map<String, Object> stringObjectMap1 = new HashMap<>();
                stringObjectMap1.put("orgId", orgId);
                stringObjectMap1.put("userId", userId);
                stringObjectMap1.put("sessionId", sessionId);
                stringObjectMap1.put("assemblyId", assemblyId);
                stringObjectMap1.put("recordId", recordId);
                stringObjectMap1.put("inviteResult", 0);
                HttpController.videoInviteEnter(new Observer<VideoInviteEnterResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(VideoInviteEnterResp resp) {
                        // The page closes only on a SUCCESS result; a failed or errored hang-up
                        // request leaves it open.
                        if (resp.getResult().equals("SUCCESS")) {
                            SingleVideoCallAnswerActivity.this.finish();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, url, stringObjectMap1);

                break;
            case R.id.iv_shrink:
                // The activity moves to the back but stays alive, so the 60-second countdown keeps
                // running while the floating window shows.
                moveTaskToBack(true);
                CallFloatViewHelper.getInstance().showFloatingWindowView(this, R.mipmap.icon_xuanfu_ship, getString(R.string.txt_wait_for_anster),
                        SingleVideoCallAnswerActivity.class, CallFloatViewHelper.VIDEO_WAITING_FOR_THE_ANSWER, false, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drop the queued tick so the countdown stops once the page is destroyed.
        if (handler != null){
            handler.removeMessages(H_TIME);
            handler = null;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callCancle(FishShowCallActivity event) {
        Toast.makeText(this, R.string.txt_cancle_phone, Toast.LENGTH_LONG).show();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        finish();
    }
}
