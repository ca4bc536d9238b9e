/*
 * Shows the summary after a live room ends. The room id from the intent drives two requests: a
 * statistics request that fills the duration, viewer and comment counts, and a room-detail request
 * that fills the host name, the avatar and the playback marker. Both requests run again from
 * onNewIntent when the activity receives a new intent. The activity registers with the default
 * EventBus in onCreate and unregisters in onDestroy, and closing posts two events before it
 * finishes.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarel.R;
import com.zalvarel.event.CreateLiveEvent;
import com.zalvarel.event.FinishEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.getLiveRoomStatisticsResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.GsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EndLiveActivity extends BaseActivity implements View.OnClickListener {
    String live_id;
    TextView tvv_shichang;
    TextView tv_guankan;
    TextView tv_pinglun;
    TextView tv_name;
    TextView tv_play_back;
    ImageView iv_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_live);
        live_id = getIntent().getStringExtra("live_id");
        // EventBus rejects a subscriber class with no @Subscribe method, so the empty
        // finishActivity handler is what lets this call succeed.
        EventBus.getDefault().register(this);
        getData();
        initView();
        getLiveDetail();
    }

    private void getLiveDetail() {

        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp liveDetailResp) {
                if (liveDetailResp.getResult().equals("SUCCESS")) {
                    int playback = liveDetailResp.getObj().getPlayback();
                    // Playback 0 hides the marker but keeps its layout space, 1 shows it, and any
                    // other value leaves it as it was.
                    if (playback == 0) {
                        tv_play_back.setVisibility(View.INVISIBLE);
                    } else if (playback == 1) {
                        tv_play_back.setVisibility(View.VISIBLE);
                    }

                    tv_name.setText(liveDetailResp.getObj().getAnchorUser().getName());
                    String portrait = liveDetailResp.getObj().getAnchorUser().getPortrait();
                    if (!TextUtils.isEmpty(portrait)) {
                        // A response can arrive after the user has left, so the avatar load is
                        // skipped once the activity is destroyed.
                        if (isDestroyed()) return;
                        GlideManager.loadRoundImage(EndLiveActivity.this, portrait, iv_icon);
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
     * 获取直播间统计数据
     */
    private void getData() {
        // With no id no request is made, and the counters keep their layout defaults.
        if (TextUtils.isEmpty(live_id)) {
            Log.e("kaixinyisheng", "live_id不能为空");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("id", live_id);

        String url = Constant.API_URL + "/live/service/getLiveRoomStatistics";
        HttpController.getLiveRoomStatistics1(new Observer<getLiveRoomStatisticsResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(getLiveRoomStatisticsResp statisticsResp) {
                Log.e("statslog", GsonUtil.toJson(statisticsResp));
                if (statisticsResp.getResult().equals("SUCCESS")) {

                    setData(statisticsResp);

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, param);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored id so both refreshes ask for the new room, reusing the views bound
        // in onCreate.
        live_id = intent.getStringExtra("live_id");
        getData();
        getLiveDetail();


    }

    private void setData(getLiveRoomStatisticsResp statisticsResp) {
        if (statisticsResp.getObj() == null) return;

        String timeString = DataUtils.getTimeString(statisticsResp.getObj().getLiveDuration());
        // A five-character result gets an hour field, so 12:34 becomes 00:12:34; longer strings
        // are shown unchanged.
        if (timeString.length() == 5) {
            timeString = "00:" + timeString;
        }

        tvv_shichang.setText(timeString);

        tv_guankan.setText(String.valueOf(statisticsResp.getObj().getCumulativeCount()));
        tv_pinglun.setText(String.valueOf(statisticsResp.getObj().getMessageRecordCount()));

    }

    private void initView() {
        findViewById(R.id.tv_close).setOnClickListener(this);
        tvv_shichang = findViewById(R.id.tvv_shichang);
        tv_guankan = findViewById(R.id.tv_guankan);
        tv_pinglun = findViewById(R.id.tv_pinglun);
        tv_name = findViewById(R.id.tv_name);
        tv_play_back = findViewById(R.id.tv_play_back);
        iv_icon = findViewById(R.id.iv_icon);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                // Both events go out before finish; this activity is still registered, so its own
                // finishActivity also receives the FinishEvent and does nothing with it.
                EventBus.getDefault().post(new CreateLiveEvent());
                EventBus.getDefault().post(new FinishEvent());
                finish();

                break;
        }
    }

    /**
     * Has an empty body; receiving FinishEvent here has no effect on this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(FinishEvent finishEvent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);

    }
}
