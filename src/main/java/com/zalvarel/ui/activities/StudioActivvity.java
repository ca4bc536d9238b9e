/*
 * Shows the detail page of one live room, named by the live_id intent extra, and keeps it current
 * over a STOMP connection. onCreate registers with EventBus, binds the views, fetches the room
 * detail over HTTP and then opens the socket. Each successful detail response is drawn by setData
 * and kept in value and resp, which the click handlers and the share dialog read. Topic messages
 * become EventBus events, re-fetch the detail, or close the screen when the status becomes 3; an
 * EndLiveEvent or CreateLiveEvent on the bus also closes it. onDestroy disconnects the socket,
 * disposes the subscriptions and unregisters from EventBus.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.trtc.TRTCCloudDef;
import com.zalvarel.BancatMananger;
import com.zalvarel.R;
import com.zalvarel.event.ChatStatusEvent;
import com.zalvarel.event.CreateLiveEvent;
import com.zalvarel.event.EndLiveEvent;
import com.zalvarel.event.ReceiveEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.UpdateLiveStatus;
import com.zalvarel.ui.adapter.ShowLiveDetialFileAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.OperationLiveDialog;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.LogUtils;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.WxShareUtils;
import com.zalvarel.view.FolderTextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

public class StudioActivvity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back_img;
    TextView tv_zhankai_xiangqing;
    TextView tv_yi_yuyue;
    TextView tv_zhibo_xiangqing;
    TextView tv_detail;

    TextView tv_zhibo_jianjie;
    FolderTextView tv_description;
    TextView tv_live_time;
    TextView tv_live_name;
    ImageView iv_to_live;
    TextView tv_liveint;
    String roomId;
    /**
     * Room id from the live_id extra; it is appended to every topic path, to the detail request,
     * to the share link and to the extras passed to the next screens.
     */
    public String live_id;
    RelativeLayout rl_title;
    TextView tv_start_time;
    ImageView iv_edit_icon;
    TextView iv_start_live;
    /**
     * Last successful detail response, assigned just after setData has stored the same object in
     * value.
     */
    LiveDetailResp resp;
    /**
     * Holds the lifecycle and topic subscriptions of the current connection only;
     * resetSubscriptions disposes the old set and starts an empty one.
     */
    private CompositeDisposable compositeDisposable;
    LiveDetailResp value;
    RecyclerView rv_file;
    ShowLiveDetialFileAdapter adapter;
    TextView tv_live_title;
    ImageView iv_more;

    /**
     * Created once in initSocket; connectStomp reuses this same client each time it reconnects
     * after a close.
     */
    private StompClient mStompClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_layout);
        roomId = getIntent().getStringExtra("room_id");
        live_id = getIntent().getStringExtra("live_id");

        // Registered before the socket opens, so the EndLiveEvent this class posts on status 3
        // also reaches endLive.
        EventBus.getDefault().register(this);
        initView();
        getDetail();

        // initSocket must come first because connectStomp uses mStompClient and the composite it
        // creates.
        initSocket();
        connectStomp();
    }

    /**
     * Both subscribers close the screen and run on the main thread because of ThreadMode.MAIN,
     * whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent event) {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finish(CreateLiveEvent event) {
        this.finish();
    }

    /**
     * Builds the client against the stored chat URL plus /wxStomp with OkHttp as the transport,
     * but does not connect; connectStomp does that.
     */
    private void initSocket() {
        String chaturl = MySpUtils.getChaturl(this);
        Log.e("StudioActivvity", chaturl);
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, chaturl + "/wxStomp");
        resetSubscriptions();
    }

    private void resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    public void connectStomp() {
        mStompClient.withClientHeartbeat(1000).withServerHeartbeat(1000);
        // Disposes the previous connection's subscriptions before new ones are added, so a
        // reconnect after CLOSED does not run each topic handler twice.
        resetSubscriptions();
        Disposable dispLifecycle = mStompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case CLOSED:
                            // A closed connection drops every topic subscription with it; only
                            // connectStomp adds them again, and connects again. It waits ten seconds,
                            // so that a network that is down is not retried without a pause.
                            iv_more.postDelayed(() -> {
                                if (!isDestroyed()) connectStomp();
                            }, 10000);
                            break;
                        case FAILED_SERVER_HEARTBEAT:
                            break;
                    }
                });
        compositeDisposable.add(dispLifecycle);
        // Chat messages of the live room
        Disposable dispMessage = mStompClient.topic("/topic/liveRoom/message/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    Log.e("liveroom_log", "Received " + topicMessage.getPayload());
                    // The payload is only logged; listeners get an empty ReceiveEvent as a signal
                    // that a new message arrived.
                    EventBus.getDefault().post(new ReceiveEvent());
                }, throwable -> {
                });
        Disposable dispParams = mStompClient.topic("/topic/liveRoom/updateParams/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    Log.e("liveroom_log", "Received " + topicMessage.getPayload());
                    // Any non-empty payload re-fetches the room detail so the page shows the
                    // changed parameters, and is then sent on as one of two event types.
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        getDetail();
                        Gson gson = new Gson();
                        UpdateLiveStatus updateLiveStatus = gson.fromJson(topicMessage.getPayload(), UpdateLiveStatus.class);
                        // A payload containing the text currentCount is parsed again as a
                        // ReceiveEvent and posted whole; any other payload only forwards its chat
                        // status inside a ChatStatusEvent.
                        if (!topicMessage.getPayload().contains("currentCount")) {
                            ChatStatusEvent event = new ChatStatusEvent();
                            event.setChatStatus(updateLiveStatus.getChatStatus());
                            EventBus.getDefault().post(event);
                        } else {
                            if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                                ReceiveEvent event = gson.fromJson(topicMessage.getPayload(), ReceiveEvent.class);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                }, throwable -> {
                });
        Disposable dispStatus = mStompClient.topic("/topic/liveRoom/updateStatus/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    Log.e("liveroom_status", "Received " + topicMessage.getPayload());
                    Gson gson = new Gson();
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        UpdateLiveStatus updateLiveStatus = gson.fromJson(topicMessage.getPayload(), UpdateLiveStatus.class);
                        // Status 2 leaves the page as it is, and status 3 posts EndLiveEvent and
                        // then finishes this screen; other values are ignored here.
                        if (updateLiveStatus.getStatus() == 2) {
                            // still live: nothing to change
                        } else if (updateLiveStatus.getStatus() == 3) {
                            EventBus.getDefault().post(new EndLiveEvent());
                            this.finish();
                        }
                    }
                }, throwable -> {
                });
        // A second observer on the same status topic, which only logs every payload under the
        // liveroom_log tag, empty ones included.
        Disposable dispStatusLog = mStompClient.topic("/topic/liveRoom/updateStatus/" + live_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    Log.e("liveroom_log", "Received " + topicMessage.getPayload());
                }, throwable -> {
                });
        compositeDisposable.add(dispMessage);
        compositeDisposable.add(dispParams);
        compositeDisposable.add(dispStatus);
        compositeDisposable.add(dispStatusLog);
        // connect is called last, after every observer for this connection has been added to the
        // composite.
        mStompClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reconnect already scheduled by a CLOSED event checks isDestroyed before calling
        // connectStomp, so it does nothing after this.
        mStompClient.disconnect();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called at start and on each updateParams message. A SUCCESS result is drawn; any other
     * result shows its resultMsg in a toast, and a network error is only logged.
     */
    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom" + "?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp resp) {
                if (resp.getResult().equals("SUCCESS")) {
                    setData(resp);
                    StudioActivvity.this.resp = resp;
                    // The shared BancatMananger list is replaced by this room's banned usernames,
                    // or emptied when that list is null or empty, so names from an earlier
                    // response do not remain.
                    if (resp.getObj() != null && resp.getObj().getBanChatUsernames() != null && resp.getObj().getBanChatUsernames().size() > 0) {
                        BancatMananger.getInstance().getStringList().clear();
                        BancatMananger.getInstance().add(resp.getObj().getBanChatUsernames());
                    } else {
                        BancatMananger.getInstance().getStringList().clear();
                    }
                } else {
                    Toast.makeText(StudioActivvity.this, resp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    /**
     * value is set before the null check, so it is non-null even when obj is null and nothing else
     * gets drawn.
     */
    private void setData(LiveDetailResp resp) {
        value = resp;
        LiveDetailResp.ObjBean obj = resp.getObj();
        if (obj == null) return;
        String detailFigure = null;
        if (!TextUtils.isEmpty(resp.getObj().getTitle())) {
            tv_live_name.setText(resp.getObj().getTitle());
        }
        // A PC room gets a grey label instead of a start button; the click handler also refuses
        // any room not classified MOBILE.
        if (resp.getObj().getClassify().equals("PC")) {
            iv_start_live.setText("请至PC端开启直播");
            iv_start_live.setBackgroundResource(R.drawable.bg_gred);
        }
        if (!TextUtils.isEmpty(obj.getStartTime())) {
            // startTime is read as a long timestamp and formatted twice, with patterns MM/dd and "
            // HH:mm", joined by " |".
            String dateTime = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), "MM/dd") + " |" + DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), " HH:mm");
            tv_live_time.setText(dateTime);
        }
        tv_yi_yuyue.setText("已预约:" + obj.getSubscriptionCount() + "人");
        // Url stays null when detailFigure is empty; the detail section below uses that to decide
        // whether to hide its heading.
        String[] Url = null;
        // Each reload shows the room's images afresh.
        adapter.getData().clear();
        if (!TextUtils.isEmpty(resp.getObj().getDetailFigure())) {
            detailFigure = resp.getObj().getDetailFigure();
            // A comma-separated value adds one image per non-empty item, so "a.png,,b.png" adds
            // two; a value without commas is added whole as a single image.
            if (detailFigure.contains(",")) {
                Url = detailFigure.split(",");
                for (int i = 0; i < Url.length; i++) {
                    if (!TextUtils.isEmpty(Url[i])) {
                        adapter.addData(Url[i]);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                Url = new String[]{detailFigure};
                adapter.addData(detailFigure);
            }
        }
        // Status 2 and 5 switch to the live layout: the play icon replaces the start button, time
        // and booking count are hidden, and the more button gets the share icon. Status 1 hides
        // edit, 0 changes nothing, and any other value makes edit invisible while keeping its
        // space.
        switch (obj.getStatus()) {

            case 1:
                iv_edit_icon.setVisibility(View.GONE);
                break;
            case 0:
                break;
            case 2:
            case 5:
                iv_start_live.setVisibility(View.GONE);
                iv_to_live.setVisibility(View.VISIBLE);
                iv_to_live.setImageResource(R.mipmap.icon_play_zhibozhong);
                tv_liveint.setVisibility(View.VISIBLE);
                tv_live_time.setVisibility(View.GONE);
                tv_yi_yuyue.setVisibility(View.GONE);
                tv_start_time.setVisibility(View.INVISIBLE);
                iv_more.setImageResource(R.mipmap.icon_share_hei);
                iv_edit_icon.setVisibility(View.VISIBLE);
                break;
            default:
                iv_edit_icon.setVisibility(View.INVISIBLE);
                break;
        }
        if (!TextUtils.isEmpty(obj.getTitle())) {
            tv_live_title.setText(obj.getTitle());
        }
        if (!TextUtils.isEmpty(obj.getDescription())) {
            tv_description.setText(obj.getDescription());
        } else {
            tv_description.setVisibility(View.GONE);
            tv_zhibo_jianjie.setVisibility(View.GONE);
        }
        if (resp.getObj() != null) {
            if (!TextUtils.isEmpty(resp.getObj().getCoverPlot())) {
                GlideManager.loadImg(this, resp.getObj().getCoverPlot(), iv_back_img);
            }
        }

        // With no detail text, the heading is hidden only when there are no images either: Url is
        // null for an empty detailFigure, and "," splits to an empty array of length 0.
        if (!TextUtils.isEmpty(obj.getDetail())) {
            tv_detail.setText(obj.getDetail());
        } else {
            tv_detail.setVisibility(View.GONE);
            if (Url != null && Url.length == 0) {
                tv_zhibo_xiangqing.setVisibility(View.GONE);
            }
            if (Url == null) {
                tv_zhibo_xiangqing.setVisibility(View.GONE);
            }
        }

        // The listener removes itself on its first pre-draw, so it runs once per setData call;
        // returning false cancels that one draw pass.
        tv_description.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tv_description.getLineCount();
                tv_description.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Must run before getDetail, since setData writes to these fields and to the adapter that
     * initRecycler creates.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_live_time = findViewById(R.id.tv_live_time);
        tv_live_title = findViewById(R.id.tv_live_title);
        tv_description = findViewById(R.id.tv_description);
        tv_detail = findViewById(R.id.tv_detail);
        iv_more = findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_start_live = findViewById(R.id.iv_start_live);
        iv_start_live.setOnClickListener(this);
        rv_file = findViewById(R.id.rv_file);
        findViewById(R.id.iv_data_tongji).setOnClickListener(this);
        tv_zhankai_xiangqing = findViewById(R.id.tv_zhankai_xiangqing);
        tv_zhankai_xiangqing.setOnClickListener(this);
        tv_yi_yuyue = findViewById(R.id.tv_yi_yuyue);
        iv_back_img = findViewById(R.id.iv_back_img);
        tv_zhibo_jianjie = (TextView) findViewById(R.id.tv_zhibo_jianjie);
        tv_zhibo_xiangqing = (TextView) findViewById(R.id.tv_zhibo_xiangqing);
        tv_live_name = (TextView) findViewById(R.id.tv_live_name);
        iv_to_live = findViewById(R.id.iv_to_live);
        iv_to_live.setOnClickListener(this);
        tv_liveint = (TextView) findViewById(R.id.tv_liveint);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_start_time = findViewById(R.id.tv_start_time);
        iv_edit_icon = findViewById(R.id.iv_edit_icon);
        iv_edit_icon.setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler() {
        ArrayList<String> urls = new ArrayList<>();
        // Four-column grid; the adapter starts with an empty list that setData clears and refills
        // on each response.
        rv_file.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ShowLiveDetialFileAdapter(R.layout.item_live_detail_file, urls);
        rv_file.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_start_live:
            case R.id.iv_to_live:
                // value and resp are both set only by a successful detail response; the extras
                // below are read from resp. Before it arrives, or after it failed, value is null
                // and the tap does nothing.
                if (value == null) break;
                // Only a MOBILE room opens the player, as an audience member, with the room id and
                // username taken from resp; any other room shows the PC toast.
                if (value.getObj() != null && value.getObj().getClassify().equals("MOBILE")) {
                    intent = new Intent(this, LivePlayActivity.class);
                    intent.putExtra("room_id", String.valueOf(resp.getObj().getRoomId()));
                    intent.putExtra("user_id", String.valueOf(resp.getObj().getAccessUser().getUsername()));
                    intent.putExtra("LIVE_ID", live_id);
                    intent.putExtra("role_type", TRTCCloudDef.TRTCRoleAudience);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请至PC端开启直播", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.iv_edit_icon:
                intent = new Intent(this, CreateOrEditLiveActivity.class);
                intent.putExtra("live_id", live_id);
                startActivity(intent);
                break;
            case R.id.iv_data_tongji:
                intent = new Intent(this, DataStatisticsActivity.class);
                intent.putExtra("live_id", String.valueOf(live_id));
                startActivity(intent);
                break;
            case R.id.iv_more:
                showDialog();
                break;
        }
    }

    /**
     * Edit in the dialog opens the same editor as iv_edit_icon.
     */
    private void showDialog() {
        OperationLiveDialog dialog = new OperationLiveDialog(this, new OperationLiveDialog.onOperationQuestion() {
            @Override
            public void onEdit() {
                Intent intent = new Intent(StudioActivvity.this, CreateOrEditLiveActivity.class);
                intent.putExtra("live_id", live_id);
                startActivity(intent);
            }

            @Override
            public void shared() {
                String shareUrl = MySpUtils.getShareUrl(StudioActivvity.this);
                // Sharing needs a stored share URL; without one only a toast appears.
                if (TextUtils.isEmpty(shareUrl)) {
                    Toast.makeText(StudioActivvity.this, "暂未开启分享", Toast.LENGTH_LONG).show();
                    return;
                }
                // The room id is added as a query, so a stored base x becomes x?id=42 for room 42.
                // The room title is the share title when a detail response is present, else a
                // fixed default.
                shareUrl = shareUrl + "?" + "id=" + live_id;
                WxShareUtils.shareWeb(StudioActivvity.this, shareUrl, value != null && value.getObj() != null
                        ? value.getObj().getTitle() : "直播分享", "直播分享", true);
            }
        });
        dialog.show();
    }

}
