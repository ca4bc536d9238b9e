/*
 * Shows an ended live room, whose id comes from the "live_id" extra, and plays its recording.
 * onCreate shows a loading dialog and requests the room detail. The reply fills in the text views,
 * the image grid and the cover, and decides whether the play button appears. It also keeps obj for
 * sharing and playbackUrl for playVideo. Once playback starts, a Handler loop refreshes the time
 * labels and progress bar every second; pausing and onDestroy remove its pending message to stop
 * it. The full-screen controls switch between portrait and landscape by resizing the player and
 * hiding the title and bottom bars.
 */
package com.zalvarel.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.ui.adapter.ShowLiveDetialFileAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.util.WxShareUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

public class PlayBackActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView rv_file;
    ImageView iv_back_img;
    /**
     * Null until the detail reply arrives; the share buttons check it before building a link.
     */
    LiveDetailResp.ObjBean obj;
    TextView tv_live_time;
    TextView tv_live_title;
    TextView tv_description;
    TextView tv_detail;
    ImageView iv_play;
    LinearLayout ll_bottom_view;
    RelativeLayout rl_title_view;
    RelativeLayout rl_container;
    VideoView videoView;
    TextView tv_live_duration;
    TextView tv_cumulativeCount;
    ImageView iv_full;
    ShowLiveDetialFileAdapter adapter;
    TextView tv_live_start_time;
    TextView tv_zhzibo_jian_jie;
    TextView tv_zhibo_xiangqing;
    String live_id;
    ZzHorizontalProgressBar progressBar;
    ImageView iv_zhanting;
    TextView tv_time;
    TextView tv_time_total;
    /**
     * handleMessage ignores msg.what. Any message refreshes the views and then posts what=1000
     * again one second later. A single message therefore starts a loop that runs until message
     * 1000 is removed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String currTime = stringForTime(videoView.getCurrentPosition());
            tv_time.setText(currTime);
            String totalTime = stringForTime(videoView.getDuration());
            tv_time_total.setText(totalTime);
            handler.sendEmptyMessageDelayed(1000, 1000);
            int currentPosition = videoView.getCurrentPosition();//当前播放位置
            int duration = videoView.getDuration();//视频总长度
            // Played share as a percentage, for example 30000 ms of 120000 ms gives 25.
            float percent = (Float.valueOf(currentPosition) / Float.valueOf(duration) * 100);
            Log.e("PlayBackActivity", currentPosition + "                 " + duration + "   " + percent);
            int progress = (int) percent;
            // Values above 98 snap to 100, so the bar fills at the end even if the last one-second
            // tick lands just short of the full duration.
            if (progress > 98) {
                progress = 100;
            }
            progressBar.setProgress(progress);

        }
    };
    LinearLayout botton_contonee;
    ImageView iv_shared;
    ImageView iv_back_bai;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * Set only when the room's playback flag is non-zero; while empty, playVideo shows a toast and
     * returns.
     */
    String playbackUrl;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        // The id goes into the detail URL and the statistics intent; a missing extra becomes the
        // text "null" in the URL.
        live_id = getIntent().getStringExtra("live_id");
        initView();
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The dialog is dismissed in both onNext and onError, so it closes whatever the outcome.
        if (!isDestroyed()) {
            mDialog = new LoadingDialog(this);
            mDialog.show();
        }
        getDetail();
    }

    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        Observer<LiveDetailResp> observer = new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp livePublicInfo) {
                // On a result other than "SUCCESS", the views keep their layout defaults, but the
                // dialog below is still dismissed.
                if (livePublicInfo.getResult().equals("SUCCESS")) {
                    obj = livePublicInfo.getObj();
                    if (!TextUtils.isEmpty(obj.getStartTime())) {
                        // The start time is parsed as a long, so non-numeric text throws
                        // NumberFormatException.
                        String dateTime = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), " yyyy-MM-dd HH:mm:ss");
                        tv_live_start_time.setText(dateTime);
                    }
                    if (!TextUtils.isEmpty(obj.getTitle())) {
                        tv_live_title.setText(obj.getTitle());
                    }
                    String time = DataUtils.getTimeString(obj.getLiveDuration());
                    // A five-character time is padded with an hour field, for example "12:34"
                    // becomes "00:12:34".
                    if (time.length() == 5) {
                        time = "00:" + time;
                    }
                    tv_live_duration.setText("直播时长" + time);
                    if (!TextUtils.isEmpty(obj.getDescription())) {
                        tv_description.setText(obj.getDescription());
                    } else {
                        // With no description, both the text and its heading are hidden.
                        tv_description.setVisibility(View.GONE);
                        tv_zhzibo_jian_jie.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(obj.getDetail())) {
                        tv_detail.setText(obj.getDetail());
                    } else {
                        // The detail heading stays visible when there are detail images but no
                        // detail text; it is hidden only when both are empty.
                        if (!TextUtils.isEmpty(livePublicInfo.getObj().getDetailFigure())) {

                        } else {
                            tv_zhibo_xiangqing.setVisibility(View.GONE);
                        }

                        tv_detail.setVisibility(View.GONE);
                    }
                    tv_cumulativeCount.setText("观看人数" + ":" + obj.getCumulativeCount() + "人");
                    // DetailFigure is a comma-separated list of image URLs, and empty pieces are
                    // skipped, for example "a,,b" adds a and b.
                    if (!TextUtils.isEmpty(livePublicInfo.getObj().getDetailFigure())) {
                        String urls = livePublicInfo.getObj().getDetailFigure();
                        if (urls.contains(",")) {
                            String split[] = urls.split(",");
                            for (int i = 0; i < split.length; i++) {
                                if (!TextUtils.isEmpty(split[i])) {
                                    adapter.addData(split[i]);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            adapter.addData(urls);
                        }
                    }
                    if (livePublicInfo.getObj() != null) {
                        // The cover loads only while the activity is alive, since Glide rejects a
                        // destroyed activity.
                        if (!TextUtils.isEmpty(livePublicInfo.getObj().getCoverPlot()) && !isDestroyed()) {
                            GlideManager.loadImg(PlayBackActivity.this, livePublicInfo.getObj().getCoverPlot(), iv_back_img);
                        }
                    }
                    // A playback flag of 0 hides the play button. Otherwise an empty URL also
                    // hides it and replaces the duration and start-time text with "replay being
                    // generated" messages.
                    if (livePublicInfo.getObj().getPlayback() == 0) {
                        iv_play.setVisibility(View.INVISIBLE);
                    } else {
                        playbackUrl = livePublicInfo.getObj().getPlaybackUrl();
                        if (TextUtils.isEmpty(playbackUrl)) {
                            iv_play.setVisibility(View.INVISIBLE);
                            tv_live_duration.setText("回放视频生成中");
                            tv_live_start_time.setText("直播结束后半小时可查看回放");
                        } else {
                            iv_play.setVisibility(View.VISIBLE);
                        }
                    }

                }


                if (!mContext.isDestroyed() && mContext != null && mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A request failure shows an error toast and leaves the detail views unfilled.
                Toast.makeText(PlayBackActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                if (!mContext.isDestroyed() && mContext != null && mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        };
        HttpController.getLiveRoom(observer, url);
    }

    private void initView() {
        iv_zhanting = findViewById(R.id.iv_zhanting);
        tv_time = findViewById(R.id.tv_time);
        botton_contonee = findViewById(R.id.botton_contonee);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_live_time = findViewById(R.id.tv_live_time);
        tv_live_title = findViewById(R.id.tv_live_title);
        tv_description = findViewById(R.id.tv_description);
        tv_detail = findViewById(R.id.tv_detail);
        iv_play = findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        findViewById(R.id.iv_full).setOnClickListener(this);
        ll_bottom_view = findViewById(R.id.ll_bottom_view);
        rl_title_view = findViewById(R.id.rl_title_view);
        rl_container = findViewById(R.id.rl_container);
        videoView = findViewById(R.id.videoView);
        tv_cumulativeCount = findViewById(R.id.tv_cumulativeCount);
        tv_live_duration = findViewById(R.id.tv_live_duration);
        tv_live_start_time = findViewById(R.id.tv_live_start_time);
        findViewById(R.id.iv_live_statistics).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        iv_full = findViewById(R.id.iv_full);
        iv_full.setOnClickListener(this);
        rv_file = findViewById(R.id.rv_file);
        iv_back_img = findViewById(R.id.iv_back_img);
        tv_zhzibo_jian_jie = findViewById(R.id.tv_zhzibo_jian_jie);
        tv_zhibo_xiangqing = findViewById(R.id.tv_zhibo_xiangqing);
        progressBar = findViewById(R.id.pb);
        progressBar.setMax(100);
        iv_zhanting.setOnClickListener(this);
        tv_time_total = findViewById(R.id.tv_time_total);
        iv_back_bai = findViewById(R.id.iv_back_bai);
        iv_back_bai.setOnClickListener(this);
        iv_shared = findViewById(R.id.iv_shared);
        iv_shared.setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler() {
        ArrayList<String> list = new ArrayList<>();
        // Four-column grid whose adapter starts empty and is filled by getDetail.
        rv_file.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ShowLiveDetialFileAdapter(R.layout.item_live_detail_file, list);
        rv_file.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        String shareUrl;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_back_bai:
                // Leaves full screen: restores the bars and the full-screen icon, sets the player
                // to 500 px high and forces portrait.
                iv_back_bai.setVisibility(View.GONE);
                iv_shared.setVisibility(View.GONE);
                iv_full.setVisibility(View.VISIBLE);
                Log.i("info", "landscape");
                ll_bottom_view.setVisibility(View.VISIBLE);
                rl_title_view.setVisibility(View.VISIBLE);
                rl_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_full:
                iv_full.setVisibility(View.GONE);
                iv_back_bai.setVisibility(View.VISIBLE);
                iv_shared.setVisibility(View.VISIBLE);
                // Both branches show the back and share icons. From landscape the player shrinks
                // to 350 px and portrait is forced; from portrait it fills the screen, landscape
                // is forced and the bars are hidden.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.i("info", "landscape");
                    ll_bottom_view.setVisibility(View.VISIBLE);
                    rl_title_view.setVisibility(View.VISIBLE);
                    rl_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 350));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 350));
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Log.i("info", "portrait");
                    rl_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ll_bottom_view.setVisibility(View.GONE);
                    rl_title_view.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_live_statistics:
                Intent intent = new Intent(PlayBackActivity.this, DataStatisticsActivity.class);
                intent.putExtra("live_id", String.valueOf(live_id));
                startActivity(intent);
                break;
            case R.id.iv_play:
                // The full-screen icon appears only once playback has been requested.
                iv_full.setVisibility(View.VISIBLE);
                playVideo();
                break;
            case R.id.iv_zhanting:
                // Pausing removes the pending 1000 message, which stops the refresh loop. Resuming
                // removes any pending one first, then posts a single immediate message. Without
                // that removal, two loops would run and refresh twice per second.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_zhanting.setImageResource(R.mipmap.icon_play);
                    handler.removeMessages(0);
                    handler.removeMessages(1000);
                } else {
                    videoView.start();
                    handler.removeMessages(0);
                    handler.removeMessages(1000);
                    handler.sendEmptyMessage(1000);
                    iv_zhanting.setImageResource(R.mipmap.icon_bofang);

                }
                break;
            case R.id.iv_shared:
            case R.id.iv_share:
                // Sharing waits for the detail. The link is the stored base URL plus "?id=" and
                // the room id; an empty base shows a "sharing not enabled" toast.
                if (obj == null) {
                    break;
                }
                shareUrl = MySpUtils.getShareUrl(PlayBackActivity.this);
                Log.e("zuobiao", shareUrl);
                if (!TextUtils.isEmpty(shareUrl)) {
                    WxShareUtils.shareWeb(this, shareUrl + "?id=" + obj.getId(), obj.getTitle(), "直播分享", true);

                } else {
                    Toast.makeText(this,
                            "暂未开启分享",
                            Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    private void playVideo() {
        // The player is made visible before the URL check, so it shows even when the toast path
        // returns.
        videoView.setVisibility(View.VISIBLE);
        botton_contonee.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(playbackUrl)) {
            Toast.makeText(PlayBackActivity.this, "回放视频未生成", Toast.LENGTH_LONG).show();
            return;
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(playbackUrl));
        MediaController controller = new MediaController(this);
        controller.setMediaPlayer(videoView);
        // The MediaController is attached but kept invisible, so the screen's own buttons and
        // progress bar drive playback.
        controller.setVisibility(View.INVISIBLE);
        videoView.setMediaController(controller);
        videoView.start();
        // Starts the refresh loop; because handleMessage ignores the what value, each later post
        // uses 1000, which pause and onDestroy remove.
        handler.sendEmptyMessage(100);
    }

    private String stringForTime(int timeMs) {

        // Splits milliseconds into hours, minutes and seconds, for example 3725000 ms is 3725 s: 1
        // h, 2 min, 5 s.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;

        int minutes = (totalSeconds / 60) % 60;

        int hours = totalSeconds / 3600;

        /**

         * 设置为两位数

         */

        mFormatBuilder = new StringBuilder();

        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mFormatBuilder.setLength(0);

        // Hours appear only when non-zero, so 3725000 ms gives "1:02:05" and 65000 ms gives
        // "01:05"; hours are not wrapped at 24.
        if (hours > 0) {

            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)

                    .toString();

        } else {

            return mFormatter.format("%02d:%02d", minutes, seconds).toString();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending 1000 message ends the loop, so it no longer reads videoView after
        // destruction.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1000);
        }
    }
}
