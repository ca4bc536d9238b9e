/*
 * Shows statistics for one live room: it reads the room id from the launching intent, binds the
 * views and builds a two-line chart, then starts two independent requests whose callbacks fill the
 * counters, the title and the date range. The statistics request sends the id as a parameter,
 * while the room-detail request appends it to the URL query. Both callbacks write only on an exact
 * SUCCESS result and ignore errors, so a failed call leaves the layout's own text in place. The
 * back icon is the only click target and closes the screen.
 */
package com.zalvarel.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.StatisticsResp;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.util.DataUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStatisticsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound once in initView; the network callbacks write to these views, so they have to be bound
     * before any response arrives.
     */
    TextView tv_live_duration;
    TextView tv_cumulativeCount;
    TextView tv_messageRecordCount;
    TextView tv_subscriptionCount;
    TextView tv_time;
    TextView tv_live_title;
    LineChart lineChart;

    /**
     * Room id taken from the "live_id" extra and used by both requests.
     */
    String live_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_statisticas);
        // initView runs first so the views exist before either callback writes to them; getData
        // and getDetail run independently and may finish in either order.
        initView();
        live_id = getIntent().getStringExtra("live_id");
        getData();
        getDetail();
    }


    private void getDetail() {

        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp liveDetailResp) {
                // Only an exact SUCCESS result touches the views; any other result is dropped
                // without a message.
                if (liveDetailResp.getResult().equals("SUCCESS")) {

                    String title = liveDetailResp.getObj().getTitle();
                    // An empty title keeps whatever text the layout supplies.
                    if (!TextUtils.isEmpty(title)) {
                        tv_live_title.setText(title);
                    }

                    LiveDetailResp.ObjBean obj = liveDetailResp.getObj();

                    // Without a start time the date range view is not written at all, even if an
                    // end time exists.
                    if (!TextUtils.isEmpty(obj.getStartTime())) {
                        // Long.valueOf throws NumberFormatException on non-numeric text. An empty
                        // end time (a room still live) leaves the end blank. The leading space in
                        // the pattern carries into the shown text.
                        String startDate = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), " yyyy-MM-dd");
                        String endDate = TextUtils.isEmpty(obj.getEndTime()) ? "" : DataUtils.getDateTime(Long.valueOf(obj.getEndTime()), " yyyy-MM-dd");
                        // The two dates are joined with a slash, so a blank end leaves the text
                        // ending in the slash.
                        tv_time.setText(startDate + "/" + endDate);
                    }


                }
            }

            // Errors are swallowed here, so the title and dates keep their layout defaults.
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
        // The id travels in a parameter map here, unlike getDetail, which puts it into the query
        // string.
        Map<String, Object> param = new HashMap<>();
        param.put("id", live_id);

        String url = Constant.API_URL + "/live/service/getLiveRoomStatistics";
        HttpController.getLiveRoomStatistics(new Observer<StatisticsResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(StatisticsResp statisticsResp) {
                if (statisticsResp.getResult().equals("SUCCESS")) {
                    StatisticsResp.ObjBean obj = statisticsResp.getObj();
                    // A SUCCESS reply with a null obj leaves all four counters untouched.
                    if (obj != null) {

                        // Shows the duration divided by 60; with an integral duration the
                        // remainder is dropped, so 150 shows as 2.
                        tv_live_duration.setText(String.valueOf(obj.getLiveDuration() / 60));
                        tv_cumulativeCount.setText(String.valueOf(obj.getCumulativeCount()));
                        tv_messageRecordCount.setText(String.valueOf(obj.getMessageRecordCount()));
                        tv_subscriptionCount.setText(String.valueOf(obj.getSubscriptionCount()));

                    }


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

    private void setData(StatisticsResp statisticsResp) {
        if (statisticsResp.getObj() == null) return;
        if (!TextUtils.isEmpty(String.valueOf(statisticsResp.getObj().getLiveDuration()))) {
            tv_live_duration.setText(statisticsResp.getObj().getLiveDuration() / 60 + "");
        }
        if (!TextUtils.isEmpty(String.valueOf(statisticsResp.getObj().getCumulativeCount()))) {
            tv_cumulativeCount.setText(statisticsResp.getObj().getCumulativeCount() + "");
        }
        if (!TextUtils.isEmpty(String.valueOf(statisticsResp.getObj().getSubscriptionCount()))) {
            tv_subscriptionCount.setText(statisticsResp.getObj().getSubscriptionCount() + "");
        }
        if (!TextUtils.isEmpty(String.valueOf(statisticsResp.getObj().getMessageRecordCount()))) {
            tv_messageRecordCount.setText(statisticsResp.getObj().getMessageRecordCount() + "");
        }

    }

    /**
     * Looks up each view once and wires the back icon; initChart has to come after lineChart is
     * bound, since it configures that view.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        lineChart = findViewById(R.id.lineChart);
        tv_live_duration = findViewById(R.id.tv_live_duration);
        tv_cumulativeCount = findViewById(R.id.tv_cumulativeCount);
        tv_subscriptionCount = findViewById(R.id.tv_subscriptionCount);
        tv_messageRecordCount = findViewById(R.id.tv_messageRecordCount);
        tv_time = findViewById(R.id.tv_time);
        tv_live_title = findViewById(R.id.tv_live_title);


        initChart();
    }

    /**
     * Builds the chart from fixed lists: six x labels and two series of six points each, both
     * using x positions 0 to 5.
     */
    private void initChart() {
        // An empty description with zero text size keeps the chart's description label from
        // showing.
        Description description = new Description();
        description.setText("");
        description.setTextColor(Color.GRAY);
        description.setTextSize(0);
        lineChart.setDescription(description);
        // Empty no-data text keeps the chart blank instead of showing a message while it has no
        // data.
        lineChart.setNoDataText("");
        lineChart.setNoDataTextColor(Color.BLUE);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);

        // Label i names the point at x == i in both series, so the label list and the series must
        // cover the same x range or the axis formatter will index past the end.
        final List<String> xValues = new ArrayList<>();
        xValues.add("2019-01");
        xValues.add("2019-02");
        xValues.add("2019-03");
        xValues.add("2019-04");
        xValues.add("2019-05");
        xValues.add("2019-06");

        ArrayList<Entry> values1 = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();
        values1.add(new Entry(0, 50));
        values1.add(new Entry(1, 10));
        values1.add(new Entry(2, 15));
        values1.add(new Entry(3, 20));
        values1.add(new Entry(4, 5));
        values1.add(new Entry(5, 30));
        values2.add(new Entry(0, 20));
        values2.add(new Entry(1, 70));
        values2.add(new Entry(2, 30));
        values2.add(new Entry(3, 13));
        values2.add(new Entry(4, 85));
        values2.add(new Entry(5, 10));

        // A fresh chart has no data yet, so the call from initView takes the else branch; on a
        // chart that already holds data, sets 0 and 1 are refilled in place and both the data and
        // the chart are notified so the bounds are recomputed, which requires both sets to exist.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet lineDataSet2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            lineDataSet1.setValues(values1);
            lineDataSet2.setValues(values2);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet1 = new LineDataSet(values1, "观看量");
            lineDataSet1.setColor(Color.parseColor("#73A0FA"));
            lineDataSet1.setDrawCircles(false);
            lineDataSet1.setLineWidth(1f);
            lineDataSet1.setHighlightLineWidth(0.5f);
            lineDataSet1.setHighlightEnabled(true);
            lineDataSet1.setHighLightColor(Color.parseColor("#73A0FA"));
            lineDataSet1.setValueTextSize(10f);
            lineDataSet1.setDrawFilled(false);
            // Point labels are truncated, not rounded: 12.7 prints as 12.
            lineDataSet1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });


            // The second series is styled like the first but keeps the default highlight settings;
            // its circle colour has no visible effect while circles are off.
            LineDataSet lineDataSet2 = new LineDataSet(values2, "评论量");
            lineDataSet2.setColor(Color.parseColor("#73DEB3"));
            lineDataSet2.setCircleColor(Color.parseColor("#73DEB3"));
            lineDataSet2.setLineWidth(1f);
            lineDataSet2.setDrawCircles(false);


            lineDataSet2.setValueTextSize(10f);
            lineDataSet2.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });

            List<ILineDataSet> iLineDataSets = new ArrayList<>();
            iLineDataSets.add(lineDataSet1);
            iLineDataSets.add(lineDataSet2);

            LineData lineData = new LineData(iLineDataSets);
            lineChart.setData(lineData);
            lineChart.setDoubleTapToZoomEnabled(false);
            // With touch disabled the chart ignores all gestures, so the highlight set on the
            // first series is never triggered by a tap.
            lineChart.setTouchEnabled(false);
            lineChart.invalidate();

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawAxisLine(true);
            // Labels that land on a fractional x are truncated by the formatter's int cast, so 2.5
            // reads as index 2.
            xAxis.setLabelCount(5);
            xAxis.setAvoidFirstLastClipping(true);
            // This angle is overwritten by the later setLabelRotationAngle(10f), which is the one
            // that takes effect.
            xAxis.setLabelRotationAngle(-5);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Looks up by truncated x; any x outside 0 to 5 would throw
                    // IndexOutOfBoundsException, and setAxisMinimum(0) keeps the lower edge at 0.
                    return xValues.get((int) value);
                }
            });
            xAxis.setAxisLineColor(Color.parseColor("#EBEBEB"));

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.enableGridDashedLine(10, 10, 0);
            xAxis.setAxisMinimum(0);
            xAxis.setLabelRotationAngle(10f);
            xAxis.setAxisLineWidth(1);
            xAxis.setDrawGridLines(false);

            // Only the left axis stays on, drawing grid lines from 0 without labels or an axis
            // line.
            lineChart.getAxisRight().setEnabled(false);
            YAxis yAxis = lineChart.getAxisLeft();
            yAxis.setDrawZeroLine(true);
            yAxis.setDrawLabels(false);
            yAxis.setAxisMinimum(0);
            yAxis.setDrawAxisLine(false);
            yAxis.setDrawGridLines(true);
            yAxis.setGridColor(Color.parseColor("#EBEBEB"));

            yAxis.setGridLineWidth(1);


        }
    }


    @Override
    public void onClick(View view) {
        // Only the back icon uses this listener.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

}
