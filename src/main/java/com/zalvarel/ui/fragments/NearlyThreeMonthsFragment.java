/*
 * Shows live-room statistics for the last ninety days: four totals, a date range and a pie chart
 * built from per-label counts. Data is fetched only from onPageSelected, because onCreateView just
 * inflates and binds the views. getData sends num=90 and key=DAY through HttpController. On a
 * "SUCCESS" result with a non-null obj, the callback fills the text views, rebuilds the list field
 * from the label map and calls initPicChart to draw one slice per label. setData repeats the
 * text-view part of that update for a response passed in directly, without touching the chart.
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
import com.github.mikephil.charting.components.Legend;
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

public class NearlyThreeMonthsFragment extends BaseFragment {
    PieChart pic_chart;
    TextView tv_zhongchangci, tv_zongshichang, tv_zongguankan, tv_zongpinglun,tv_time;
    public static int index;
    /**
     * Holds one Bean per label from the latest successful response. onNext rebuilds it and
     * initPicChart reads it.
     */
    List<Bean> list=new ArrayList<>();


    /**
     * No fetch happens here, so the totals and chart stay as the layout defines them until
     * onPageSelected runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_statistics, null);
        initView(view);
        return view;
    }
    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Each selection sends a new request. The callback clears list before refilling it, so
        // results replace each other instead of piling up.
        getData();
    }


    /**
     * 获取统计信息
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();

            // Matches the pair StatisticsFragment sends for index 3.
            map.put("num", 90);
            map.put("key", "DAY");
        // Logs the request parameters as JSON at error level before the call is made.
        Log.e("NearlyThreeMonthsFragment", GsonUtil.toJson(map));
        String url=Constant.API_URL+"/live/service/getLiveRoomStatistics";
        HttpController.getLiveRoomStatistics(new Observer<StatisticsResp>() {
                                                 @Override
                                                 public void onSubscribe(Disposable d) {

                                                 }

                                                 @Override
                                                 public void onNext(StatisticsResp statisticsResp) {
                                                     // Only an exact "SUCCESS" result with a non-null obj
                                                     // changes the views. Other results, and any error,
                                                     // leave the earlier values on screen.
                                                     if (statisticsResp.getResult().equals("SUCCESS")){
                                                         StatisticsResp.ObjBean obj = statisticsResp.getObj();
                                                         if (obj!=null) {
                                                             // Clearing here drops labels from the previous
                                                             // fetch. Without it a second page selection would
                                                             // add every slice again.
                                                             list.clear();
                                                             tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
                                                             // The duration is divided by 60 before display, the
                                                             // same as in setData.
                                                             tv_zongshichang.setText(String.valueOf(obj.getLiveDuration()/60));
                                                             tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
                                                             tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));
                                                             String startDateTime = DataUtils.getDateTime(obj.getStartTime(), " yyyy-MM-dd");
                                                             String endDateTime = DataUtils.getDateTime(obj.getEndTime(), " yyyy-MM-dd");
                                                             // Start and end dates are formatted with the same
                                                             // pattern and joined as "start/end".
                                                             tv_time.setText(startDateTime+"/"+endDateTime);
                                                             Map<String, Integer> labelStatistics = obj.getLabelStatistics();
                                                             // With a null label map, list stays empty and
                                                             // initPicChart is skipped, so the chart keeps
                                                             // whatever it showed before.
                                                             if (labelStatistics!=null){
                                                                 // Beans are added in the map's iteration order,
                                                                 // which becomes the slice order and so decides which
                                                                 // colour each label gets.
                                                                 for (String key : labelStatistics.keySet()) {
                                                                     System.out.println("key = " + key + ", value = " + labelStatistics.get(key));
                                                                     Bean bean = new Bean();
                                                                     bean.setKey(key);
                                                                     bean.setValue(labelStatistics.get(key));
                                                                     list.add(bean);
                                                                 }
                                                                 // An empty map sets GONE here, but initPicChart then
                                                                 // sets INVISIBLE, so the chart keeps its space.
                                                                 if (list.size()>0){
                                                                     pic_chart.setVisibility(View.VISIBLE);
                                                                 }else {
                                                                     pic_chart.setVisibility(View.GONE);
                                                                 }
                                                                 initPicChart();

                                                             }
                                                         }
                                                     }
                                                 }

                                                 @Override
                                                 public void onError(Throwable e) {

                                                 }

                                                 // No work on completion; all view updates happen in
                                                 // onNext.
                                                 @Override
                                                 public void onComplete() {

                                                 }
                                             },
                url, map);
    }




    /**
     * Needs a response with a non-null obj, since obj is used without a check. It writes the same
     * five text views as the success branch of onNext but leaves list and the chart alone.
     */
    private void setData(StatisticsResp statisticsResp) {
        StatisticsResp.ObjBean obj = statisticsResp.getObj();
        tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
            tv_zongshichang.setText(String.valueOf(obj.getLiveDuration()/60));

        tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
        tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));
        String startDateTime = DataUtils.getDateTime(obj.getStartTime(), " yyyy-MM-dd");
        String endDateTime = DataUtils.getDateTime(obj.getEndTime(), " yyyy-MM-dd");
        tv_time.setText(startDateTime+"/"+endDateTime);

    }

    /**
     * Must run before any response is handled, because the callback and initPicChart use these
     * fields without null checks.
     */
    private void initView(View view) {
        pic_chart = view.findViewById(R.id.pic_chart);
        tv_zhongchangci = view.findViewById(R.id.tv_zhongchangci);
        tv_zongshichang = view.findViewById(R.id.tv_zongshichang);
        tv_zongguankan = view.findViewById(R.id.tv_zongguankan);
        tv_zongpinglun = view.findViewById(R.id.tv_zongpinglun);
        tv_time=view.findViewById(R.id.tv_time);
    }

    /**
     * Creates a fresh data set from list each time, so stale entries cannot carry over between
     * calls.
     */
    private void initPicChart() {
        List<PieEntry> yVals1 = new ArrayList<PieEntry>();
        yVals1.clear();
        if (list.size()>0){
            for (Bean bean:list) {

                // The Integer count becomes a float slice value and the key becomes its legend
                // label.
                yVals1.add(new PieEntry(bean.getValue(), bean.getKey()));
            }

        }else {
            // With no labels the chart is hidden, but an empty data set is still attached below.
            pic_chart.setVisibility(View.INVISIBLE);
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colours are applied by slice index modulo six. The last three are the same, so the
        // fourth to sixth labels share one colour and a seventh wraps back to the first.
        colors.add(Color.parseColor("#B2DFEE"));
        colors.add(Color.parseColor("#8B7355"));
        colors.add(Color.parseColor("#F9CDA5"));
        colors.add(Color.parseColor("#5AD8A6"));
        colors.add(Color.parseColor("#5AD8A6"));
        colors.add(Color.parseColor("#5AD8A6"));
        pic_chart.setDrawHoleEnabled(false);
        pic_chart.getDescription().setEnabled(false);
        // Slice labels are hidden, so labels appear only in the legend, which is moved down by 10.
        pic_chart.setDrawEntryLabels(false);
        Legend legend = pic_chart.getLegend();
        legend.setYOffset(10f);
        // Values sit outside the slices on lines drawn in each slice's colour. The zero selection
        // shift keeps tapped slices in place.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setSelectionShift(0f);
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        pic_chart.setData(data);
        // The formatter is attached to the data already on the chart and applies at the redraw
        // below. (int) truncates, so 4.8 shows as "4".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                return String.valueOf((int)value);
            }
        });

        pic_chart.invalidate();

    }


}
