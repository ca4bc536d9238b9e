/*
 * Fetches live-room statistics for a 7-unit "DAY" range and shows four totals, a date range and a
 * pie chart of label counts. onCreateView binds the views through initView. Each onPageSelected
 * runs getData, whose observer refills the list field and then calls initPicChart to build the
 * chart from it. The list is the state shared between the response handler and the chart builder.
 * It is cleared at the start of each successful response that carries obj.
 */
package com.zalvarel.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.Bean;
import com.zalvarel.net.entity.StatisticsResp;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThisWeekFragment extends BaseFragment {
    TextView tv_zhongchangci;
    TextView tv_zongshichang;
    TextView tv_zongguankan;
    TextView tv_zongpinglun;
    TextView tv_time;
    PieChart pic_chart;
    /**
     * Label/count pairs from the latest response; written in onNext and read by initPicChart,
     * which must run after the list is filled.
     */
    List<Bean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_statistics, null);
        initView(view);
        return view;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Fetches again on every selection instead of caching the last response.
        getData();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        // Sends 7 with key "DAY"; ThisMonthFragment sends 30 to the same endpoint.
        map.put("num", 7);
        map.put("key", "DAY");
        // Logs the request parameters as JSON at error level before sending.
        Log.e("ThisWeekFragment", GsonUtil.toJson(map));
        String API = Constant.API_URL + "/live/service/getLiveRoomStatistics";
        HttpController.getLiveRoomStatistics(new Observer<StatisticsResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(StatisticsResp statisticsResp) {
                // Only a "SUCCESS" result updates the screen; other results and errors, whose
                // handler is empty, leave the previous values showing.
                if (statisticsResp.getResult().equals("SUCCESS")) {
                    StatisticsResp.ObjBean obj = statisticsResp.getObj();
                    if (obj != null) {
                        // Clearing keeps repeated selections from adding old labels to new ones; a
                        // response without obj skips this and keeps the old list.
                        list.clear();

                        tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
                        // Integer division drops the remainder, so a duration of 119 is shown as
                        // 1.
                        tv_zongshichang.setText(String.valueOf(obj.getLiveDuration() / 60));
                        tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
                        tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));
                        // The pattern begins with a space, so each date in tv_time carries a
                        // leading space around the "/" separator.
                        String startDateTime = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), " yyyy-MM-dd");
                        String endDateTime = DataUtils.getDateTime(Long.valueOf(obj.getEndTime()), " yyyy-MM-dd");
                        tv_time.setText(startDateTime + "/" + endDateTime);
                        Map<String, Integer> labelStatistics = obj.getLabelStatistics();
                        // A null label map leaves the list empty and skips initPicChart, so the
                        // chart keeps its previous drawing.
                        if (labelStatistics != null) {
                            for (Map.Entry<String, Integer> entry : labelStatistics.entrySet()) {
                                System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());
                                Bean bean = new Bean();
                                bean.setKey(entry.getKey());
                                bean.setValue(entry.getValue());
                                list.add(bean);
                            }
                            // Hides the chart completely when the server sent an empty label map.
                            if (list.size() > 0) {
                                pic_chart.setVisibility(View.VISIBLE);
                            } else {
                                pic_chart.setVisibility(View.GONE);
                            }
                            // Runs even when the list is empty; initPicChart then changes the
                            // chart from GONE to INVISIBLE and gives it a data set with no
                            // entries.
                            initPicChart();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, API, map);
    }

    /**
     * Fills only the summary text views, not the chart; unlike onNext it has no null check, so
     * statisticsResp.getObj() must not be null.
     */
    private void setData(StatisticsResp statisticsResp) {
        StatisticsResp.ObjBean obj = statisticsResp.getObj();

        tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
        tv_zongshichang.setText(String.valueOf(obj.getLiveDuration() / 60));
        tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
        tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));
        String startDateTime = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), " yyyy-MM-dd");
        String endDateTime = DataUtils.getDateTime(Long.valueOf(obj.getEndTime()), " yyyy-MM-dd");
        tv_time.setText(startDateTime + "/" + endDateTime);
    }

    private void initView(View view) {
        pic_chart = view.findViewById(R.id.pic_chart);
        tv_zhongchangci = view.findViewById(R.id.tv_zhongchangci);
        tv_zongshichang = view.findViewById(R.id.tv_zongshichang);
        tv_zongguankan = view.findViewById(R.id.tv_zongguankan);
        tv_zongpinglun = view.findViewById(R.id.tv_zongpinglun);
        tv_time = view.findViewById(R.id.tv_time);
    }

    private void initPicChart() {
        // Each Bean becomes one slice, sized by its count and named by its key for the legend.
        List<PieEntry> values = new ArrayList<>();
        if (list.size() > 0) {
            for (Bean data : list) {
                values.add(new PieEntry(data.getValue(), data.getKey()));
            }
        } else {
            pic_chart.setVisibility(View.INVISIBLE);
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        // MPAndroidChart cycles through this list by index modulo its size, so labels past the
        // sixth reuse earlier colors.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#B2DFEE"));
        colors.add(Color.parseColor("#8B7355"));
        colors.add(Color.parseColor("#F9CDA5"));
        colors.add(Color.parseColor("#5AD8A6"));
        colors.add(Color.parseColor("#5AD8A6"));
        colors.add(Color.parseColor("#5AD8A6"));
        pic_chart.setDrawHoleEnabled(false);
        pic_chart.getDescription().setEnabled(false);//说明文字
        pic_chart.setDrawEntryLabels(false);//不显示标签  即：名称
        pic_chart.getLegend().setYOffset(10f);
        // Values are drawn outside the slices on leader lines colored like their slice, since
        // entry labels are turned off.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setSelectionShift(0f);
        dataSet.setUsingSliceColorAsValueLineColor(true);//折线颜色
        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setDrawValues(true);
        pic_chart.setData(pieData);
        // Attached after setData, yet it still applies because the chart keeps this same PieData
        // and values are formatted when drawn, which invalidate below triggers.
        pieData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Truncates toward zero, so 4.0 shows as "4" and 4.9 also as "4".
                return String.valueOf((int) value);
            }
        });

        pic_chart.invalidate();
    }
}
