/*
 * Host-side detail screen for the live room named by the "live_id" intent extra. getDetail loads
 * the room over HTTP, and setData fills the header according to the room's status. On the first
 * response that has a room object, the screen connects a STOMP socket over OkHttp to three topics
 * keyed by live_id. Socket traffic becomes EventBus events for the fragments, status messages
 * reload the detail, and banned-user names are held in the BancatMananger singleton. Tabs are
 * built, and rebuilt, from the status. Tapping play calls accessRoom, which opens a player
 * activity chosen by the room's classify value. Any EndLiveEvent closes the screen.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalvarel.BancatMananger;
import com.zalvarel.R;
import com.zalvarel.event.ChatStatusEvent;
import com.zalvarel.event.EndLiveEvent;
import com.zalvarel.event.LivePauseEvent;
import com.zalvarel.event.ReceiveEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.UpdateLiveStatus;
import com.zalvarel.net.entity.accessRoomResp;
import com.zalvarel.ui.adapter.IndicatorAdapt;
import com.zalvarel.ui.adapter.LivePagerAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.ui.dialog.OperationLiveDialog;
import com.zalvarel.ui.fragments.CommentsFragment;
import com.zalvarel.ui.fragments.IntroduceFragment;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.WxShareUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

public class CompereLiveActivity extends BaseActivity implements View.OnClickListener, IndicatorAdapt.onTabClickLisenter {

    private ImageView iv_bg_img;
    List<BaseFragment> fragments;
    MagicIndicator mMagicIndicator;
    ViewPager mViewPager;
    ImageView iv_share;
    ImageView iv_to_live;
    String live_id;
    LiveDetailResp.ObjBean obj;
    TextView tv_live_time;
    TextView tv_live_title;
    TextView tv_description;
    TextView tv_detail;
    TextView yuyue_renshu;
    /**
     * Indicator labels in pager order: comments, then introduction.
     */
    String[] title = {"评论", "介绍"};
    TextView tv_liveint;
    /**
     * Latest detail response, which accessRoom reads; null until the first response arrives.
     */
    LiveDetailResp resp;
    RelativeLayout rl_title;
    private StompClient mStompClient;
    private CompositeDisposable compositeDisposable;
    TextView tv_live_name;
    String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compere_layout);
        // Both ids come from the launching intent; only live_id is used for requests, topics and
        // the extras passed on.
        roomId = getIntent().getStringExtra("room_id");
        live_id = getIntent().getStringExtra("live_id");
        initView();
        getDetail();
        initSocket();
        // Registration lets endLive receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Any EndLiveEvent posted on the bus closes this screen on the main thread, including the one
     * this class posts itself for status 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent endLiveEvent) {
        finish();
    }


    private void initSocket() {
        // The base chat URL is read from MySpUtils, and "/wxStomp" is appended to build the socket
        // endpoint.
        String chaturl = MySpUtils.getChaturl(CompereLiveActivity.this);
        Log.e("CompereLiveActivity", chaturl);
        // Stomp.over only builds the client; no connection is made until connectStomp calls
        // connect.
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, chaturl + "/wxStomp");
        resetSubscriptions();
    }

    /**
     * Disposes the current subscriptions and starts a fresh container, so a reconnect does not
     * stack a second set of topic listeners on the first.
     */
    private void resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    public void connectStomp() {
        // Asks for 1000 ms heartbeats in both directions.
        mStompClient.withClientHeartbeat(1000).withServerHeartbeat(1000);
        resetSubscriptions();

        // Lifecycle events are observed on the main thread so the CLOSED branch can post to a
        // view.
        Disposable dispLifecycle = mStompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case CLOSED:
                            // connectStomp subscribes and connects again, after ten seconds, so that
                            // a network that is down is not retried without a pause.
                            iv_share.postDelayed(() -> {
                                // The isDestroyed check stops the delayed reconnect once the
                                // screen is gone; iv_share serves only as a handler for the
                                // delayed post.
                                if (!isDestroyed()) connectStomp();
                            }, 10000);
                            break;
                        default:
                            break;
                    }
                });
        compositeDisposable.add(dispLifecycle);

        // The payload of these messages is not read; each one only posts an empty ReceiveEvent for
        // subscribers.
        Disposable dispMessage = mStompClient.topic("/topic/liveRoom/message/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    EventBus.getDefault().post(new ReceiveEvent());
                }, throwable -> Log.e("huangguang", "连接错误"));

        Disposable dispStatus = mStompClient.topic("/topic/liveRoom/updateStatus/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    // The detail is reloaded first on every status message, even one with an empty
                    // payload, so the header and tabs follow the new status.
                    getDetail();
                    Log.e("zuobiao", "Received " + topicMessage.getPayload());
                    Gson gson = new Gson();

                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        UpdateLiveStatus updateLiveStatus = gson.fromJson(topicMessage.getPayload(), UpdateLiveStatus.class);
                        // Status 2 and status 5 are forwarded as a LivePauseEvent that carries the
                        // number. Status 3 posts EndLiveEvent and closes the screen. Every other
                        // value forwards only the chat status.
                        if (updateLiveStatus.getStatus() == 2) {
                            LivePauseEvent livePauseEvent = new LivePauseEvent();
                            livePauseEvent.setStatus(updateLiveStatus.getStatus());
                            EventBus.getDefault().post(livePauseEvent);
                        } else if (updateLiveStatus.getStatus() == 3) {
                            // Other screens subscribed to EndLiveEvent receive it as well.
                            EventBus.getDefault().post(new EndLiveEvent());
                            finish();
                        } else if (updateLiveStatus.getStatus() == 5) {
                            LivePauseEvent livePauseEvent = new LivePauseEvent();
                            livePauseEvent.setStatus(updateLiveStatus.getStatus());
                            EventBus.getDefault().post(livePauseEvent);
                        } else {
                            ChatStatusEvent chatStatusEvent = new ChatStatusEvent();
                            chatStatusEvent.setChatStatus(updateLiveStatus.getChatStatus());
                            EventBus.getDefault().post(chatStatusEvent);
                        }


                    }
                }, throwable -> {

                });

        // 在线用户数和禁言用户信息
        Disposable dispParams = mStompClient.topic("/topic/liveRoom/updateParams/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        Log.e("CompereLiveActivity", topicMessage.getPayload());
                        Gson gson = new Gson();
                        UpdateLiveStatus updateLiveStatus = gson.fromJson(topicMessage.getPayload(), UpdateLiveStatus.class);
                        // The decision rests on the key's text appearing in the payload. A
                        // non-empty list is appended through add, while a null or empty list
                        // clears the whole set, e.g. {"banChatUsernames":[]} unbans everyone.
                        if (topicMessage.getPayload().contains("banChatUsernames")) {
                            if (updateLiveStatus.getBanChatUsernames() != null && updateLiveStatus.getBanChatUsernames().size() > 0) {
                                BancatMananger.getInstance().add(updateLiveStatus.getBanChatUsernames());
                            } else {
                                BancatMananger.getInstance().getStringList().clear();
                            }
                        }
                        // Any other payload is parsed twice: once as a ReceiveEvent that is posted
                        // unchanged, and once for its chat status.
                        if (!TextUtils.isEmpty(topicMessage.getPayload()) && !topicMessage.getPayload().contains("banChatUsernames")) {
                            ReceiveEvent receiveEvent = gson.fromJson(topicMessage.getPayload(), ReceiveEvent.class);
                            EventBus.getDefault().post(receiveEvent);
                            ChatStatusEvent chatStatusEvent = new ChatStatusEvent();
                            chatStatusEvent.setChatStatus(updateLiveStatus.getChatStatus());
                            EventBus.getDefault().post(chatStatusEvent);
                        }

                    }
                }, throwable -> {
                });
        // The lifecycle disposable was added earlier; these three join it, and resetSubscriptions
        // or onDestroy disposes them together.
        compositeDisposable.add(dispMessage);
        compositeDisposable.add(dispStatus);
        compositeDisposable.add(dispParams);
        // Connecting happens last, after every topic subscription is in place.
        mStompClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A CLOSED event raised around teardown cannot reconnect, because the delayed task checks
        // isDestroyed.
        mStompClient.disconnect();
        if (compositeDisposable != null) compositeDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Status 1 builds only the introduction tab and hides the indicator; every other status builds
     * comments followed by introduction.
     */
    private void initFragment(int status) {
        fragments = new ArrayList<>();
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        // Both fragments receive this same bundle, whose "roomid" key carries live_id, not the
        // roomId extra.
        bundle.putString("roomid", live_id);
        commentsFragment.setArguments(bundle);
        if (status != 1) {
            fragments.add(commentsFragment);
        } else {
            mMagicIndicator.setVisibility(View.GONE);
        }


        IntroduceFragment introduceFragment = new IntroduceFragment();
        introduceFragment.setArguments(bundle);
        fragments.add(introduceFragment);
        initPagerAdapter(fragments);

    }

    /**
     * Connects the pager, the fragment adapter and the indicator; a tab click comes back through
     * onTabClick.
     */
    private void initPagerAdapter(List<BaseFragment> fragments) {
        IndicatorAdapt indicatorAdapt = new IndicatorAdapt(title);
        CommonNavigator commonNavigator = new CommonNavigator(CompereLiveActivity.this);
        commonNavigator.setAdjustMode(true);
        LivePagerAdapter pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mMagicIndicator.setNavigator(commonNavigator);
        commonNavigator.setAdapter(indicatorAdapt);
        // Keeps the indicator's selection in step with swipes on the pager.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        indicatorAdapt.setOnTabClickLisenter(this);

    }

    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp liveDetailResp) {
                // A response that arrives after the screen is destroyed is dropped before it can
                // touch any view.
                if (isDestroyed()) return;
                setData(liveDetailResp);
                resp = liveDetailResp;
                // The detail response replaces the ban list wholesale, and a missing or empty list
                // clears it; the params topic, by contrast, appends.
                if (liveDetailResp.getObj() != null && liveDetailResp.getObj().getBanChatUsernames() != null && liveDetailResp.getObj().getBanChatUsernames().size() > 0) {
                    BancatMananger.getInstance().getStringList().clear();
                    Log.e("CompereLiveActivity", liveDetailResp.getObj().getBanChatUsernames().toString());
                    BancatMananger.getInstance().getStringList().addAll(liveDetailResp.getObj().getBanChatUsernames());
                } else {
                    BancatMananger.getInstance().getStringList().clear();
                }
                if (liveDetailResp.getObj() == null) return;
                // Each status message reloads the detail: the socket is connected once, and the
                // tabs are built again only when the comments tab comes or goes (none at status 1).
                if (fragments == null) {
                    connectStomp();
                }
                // Expected tab count is 1 for status 1 and 2 otherwise. Example: the first load at
                // status 2 finds fragments null, so it connects and builds 2 tabs. A later reload
                // at status 2 finds size 2 and rebuilds nothing.
                if (fragments == null || fragments.size() != (liveDetailResp.getObj().getStatus() == 1 ? 1 : 2)) {
                    initFragment(liveDetailResp.getObj().getStatus());
                }
                if (!TextUtils.isEmpty(liveDetailResp.getObj().getTitle())) {
                    tv_live_name.setText(liveDetailResp.getObj().getTitle());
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

    private void setData(LiveDetailResp liveDetailResp) {
        obj = liveDetailResp.getObj();
        if (obj == null) return;
        if (!TextUtils.isEmpty(obj.getStartTime()) && !TextUtils.isEmpty(obj.getStartTime())) {
            // The start time string is parsed as a long timestamp and shown as date and time, e.g.
            // "03/08 | 19:30".
            String date = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), "MM/dd");
            String time = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), "HH:mm");
            String liveTime = date + " | " + time;
            tv_live_time.setText(liveTime);
        }
        if (!TextUtils.isEmpty(obj.getTitle())) {
            tv_live_title.setText(obj.getTitle());
        }
        // A room without a start time counts as not started.
        long startTime = TextUtils.isEmpty(obj.getStartTime()) ? Long.MAX_VALUE : Long.valueOf(obj.getStartTime());
        // The subscription count is hidden once the start time has passed, but the status-1 branch
        // below runs afterwards and shows it again.
        if (System.currentTimeMillis() > startTime) {
            yuyue_renshu.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(obj.getDescription())) {
            tv_description.setText(obj.getDescription());
        }
        if (!TextUtils.isEmpty(obj.getDetail())) {
            tv_detail.setText(obj.getDetail());
        }
        int status = obj.getStatus();
        // Status 0 and any value not listed leave the views as the layout, or an earlier call,
        // left them.
        switch (status) {
            case 0:
                break;
            case 1:
                iv_to_live.setVisibility(View.GONE);
                rl_title.setVisibility(View.GONE);
                yuyue_renshu.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_to_live.setVisibility(View.VISIBLE);
                iv_to_live.setImageResource(R.mipmap.icon_play_zhibozhong);
                tv_liveint.setVisibility(View.VISIBLE);
                tv_live_time.setVisibility(View.GONE);
                rl_title.setVisibility(View.VISIBLE);
                yuyue_renshu.setVisibility(View.GONE);
                iv_share.setImageResource(R.mipmap.icon_share_hei);

                break;
        }
        if (liveDetailResp.getObj() != null && !TextUtils.isEmpty(liveDetailResp.getObj().getCoverPlot()) && !isDestroyed()) {
            GlideManager.loadImg(CompereLiveActivity.this, liveDetailResp.getObj().getCoverPlot(), iv_bg_img);
        }
        // The count text is set on every call; whether it shows was decided above.
        yuyue_renshu.setText("已预约:" + obj.getSubscriptionCount() + "人");
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_live_time = findViewById(R.id.tv_live_time);
        tv_live_title = findViewById(R.id.tv_live_title);
        tv_description = findViewById(R.id.tv_description);
        tv_detail = findViewById(R.id.tv_detail);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_to_live = findViewById(R.id.iv_to_live);
        iv_bg_img = findViewById(R.id.iv_bg_img);
        yuyue_renshu = findViewById(R.id.yuyue_renshu);
        iv_to_live.setOnClickListener(this);
        tv_liveint = findViewById(R.id.tv_liveint);
        tv_live_name = findViewById(R.id.tv_live_name);
        rl_title = findViewById(R.id.rl_title);
        findViewById(R.id.iv_edt_live).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edt_live:
                Intent intent = new Intent(this, CreateOrEditLiveActivity.class);
                intent.putExtra("live_id", live_id);
                startActivity(intent);
                break;
            case R.id.iv_to_live:
                accessRoom();
                break;
            case R.id.iv_share:
                // While the room is at status 2, share goes straight out if a share URL is
                // configured; at any other status, or before the detail loads, the options dialog
                // opens instead.
                if (obj != null && obj.getStatus() == 2) {
                    String shareUrl = MySpUtils.getShareUrl(CompereLiveActivity.this);
                    if (!TextUtils.isEmpty(shareUrl)) {
                        // The link is the configured base plus the room id as a query, e.g.
                        // base?id=42.
                        shareUrl = shareUrl + "?id=" + live_id;
                        WxShareUtils.shareWeb(this, shareUrl, obj.getTitle(), "直播分享", true);
                    } else {
                        Toast.makeText(this, "暂未开启分享", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showDialog();
                }
                break;
        }
    }

    /**
     * Edit opens the same editor as the edit icon. Share falls back to a fixed title when the
     * detail has not loaded.
     */
    private void showDialog() {
        OperationLiveDialog operationLiveDialog = new OperationLiveDialog(this, new OperationLiveDialog.onOperationQuestion() {
            @Override
            public void onEdit() {
                Intent intent = new Intent(CompereLiveActivity.this, CreateOrEditLiveActivity.class);
                intent.putExtra("live_id", live_id);
                startActivity(intent);
            }


            @Override
            public void shared() {
                String shareUrl = MySpUtils.getShareUrl(CompereLiveActivity.this);
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareUrl = shareUrl + "?id=" + live_id;
                    WxShareUtils.shareWeb(CompereLiveActivity.this, shareUrl, obj != null ? obj.getTitle() : "直播分享", "直播分享", true);
                } else {
                    Toast.makeText(CompereLiveActivity.this, "暂未开启分享", Toast.LENGTH_LONG).show();
                }
            }
        });
        operationLiveDialog.show();
    }

    /**
     * Sends the live id in the request map; the response supplies liveDuration, and the stored
     * detail supplies everything else passed to the player.
     */
    private void accessRoom() {
        String Url = Constant.API_URL + "/live/service/accessRoom";
        Map<String, Object> map = new HashMap<>();
        map.put("id", live_id);
        Log.e("CompereLiveActivity", live_id);
        HttpController.accessRoom(new Observer<accessRoomResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(accessRoomResp accessRoomResp) {
                // Taps made before the detail has loaded are ignored.
                if (resp == null || resp.getObj() == null) return;
                String classify = resp.getObj().getClassify();
                int status = resp.getObj().getStatus();
                int liveDuration = accessRoomResp.getObj().getLiveDuration();
                // "PC" opens the horizontal player and "MOBILE" the vertical one; any other
                // classify value opens nothing.
                if (classify.equals("PC")) {
                    Intent intent = new Intent(CompereLiveActivity.this, LivePlayCompereHenPingActivity.class);
                    // obj is set by setData from the same response stored in resp, so both
                    // describe the latest detail. Every extra is passed as a string.
                    intent.putExtra("roomid", String.valueOf(obj.getRoomId()));
                    intent.putExtra("userId", obj.getAccessUser().getUsername());
                    intent.putExtra("liveDuration", String.valueOf(liveDuration));
                    intent.putExtra("live_id", String.valueOf(live_id));
                    intent.putExtra("status", String.valueOf(status));
                    startActivity(intent);
                } else if (classify.equals("MOBILE")) {
                    Intent intent = new Intent(CompereLiveActivity.this, LivePlayCompereVerticalActivity.class);
                    intent.putExtra("live_id", String.valueOf(live_id));
                    intent.putExtra("userId", obj.getAccessUser().getUsername());
                    intent.putExtra("liveDuration", String.valueOf(liveDuration));
                    intent.putExtra("roomid", String.valueOf(obj.getRoomId()));
                    intent.putExtra("status", String.valueOf(status));
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, Url, map);
    }


    @Override
    public void onTabClick(int position) {
        mViewPager.setCurrentItem(position);
    }
}
