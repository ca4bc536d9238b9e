/*
 * Fetches live-room statistics for a time window chosen by the index field and shows the totals in
 * four text views. A fragment is made through createFragment, which stores the index that getData
 * later maps to request parameters. getData runs once when the view is created and again on every
 * onPageSelected call. setData covers a second display path for a response passed in directly: it
 * fills the totals, using a different duration divisor, and draws a four-slice pie chart of them
 * through initPicChart.
 */
package com.zalvarel.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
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

/**
 * Statistics page whose time window comes from the index given to createFragment. Its response
 * handler fills only the four totals and gives the chart no data.
 */
public class StatisticsFragment extends BaseFragment {
    PieChart pic_chart;
    TextView tv_zhongchangci, tv_zongshichang, tv_zongguankan, tv_zongpinglun;
    /**
     * Read by getData on each fetch. A fragment built with new instead of createFragment keeps the
     * default 0, so it asks for the three-day window.
     */
    public int index;

    /**
     * Each instance keeps the index it was created with.
     */
    public static StatisticsFragment createFragment(int index) {
        StatisticsFragment fragment = new StatisticsFragment();
        fragment.index = index;
        return fragment;
    }

    /**
     * The view is bound before getData, because the response callback writes into these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_statistics, null);
        initView(view);

        getData();
        return view;
    }
  /**
   * Every page selection shows a long toast and then sends a new request.
   */
  @Override
    public void onPageSelected() {
      Toast.makeText(getContext(),"sfsdfdsf",Toast.LENGTH_LONG).show();
        getData();
    }

    /**
     * 获取统计信息
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The index mapping is 0 to num 3/DAY, 1 to 7/DAY, 2 to 30/DAY and 3 to 90/DAY (num counts
        // days, as on the other statistics tabs). Any other value sends an empty parameter map.
        if (index == 0) {
            map.put("num", 3);
            map.put("key", "DAY");
        } else if (index == 1) {
            map.put("num", 7);
            map.put("key", "DAY");
        } else if (index == 2) {
            map.put("num", 30);
            map.put("key", "DAY");
        } else if (index == 3) {
            map.put("num", 90);
            map.put("key", "DAY");
        }
        // Logs the chosen parameters as JSON, which shows "{}" when index is outside 0 to 3.
        Log.e("StatisticsFragment",GsonUtil.toJson(map));
        String url=Constant.API_URL+"/live/service/getLiveRoomStatistics";
        HttpController.getLiveRoomStatistics(new Observer<StatisticsResp>() {
                                                 @Override
                                                 public void onSubscribe(Disposable d) {

                                                 }

                                                 @Override
                                                 public void onNext(StatisticsResp statisticsResp) {
                                                     // Only an exact "SUCCESS" result with a non-null obj
                                                     // updates the totals; other results and errors leave
                                                     // the views unchanged.
                                                     if (statisticsResp.getResult().equals("SUCCESS")){
                                                         StatisticsResp.ObjBean obj = statisticsResp.getObj();
                                                         if (obj!=null) {
                                                             tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
                                                             // Here the duration is divided by 60, while setData
                                                             // and initPicChart divide the same value by 3600. A
                                                             // value of 7200 gives 120 here and 2 there.
                                                             tv_zongshichang.setText(String.valueOf(obj.getLiveDuration()/60));
                                                             tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
                                                             tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));
                                                             String startDateTime = DataUtils.getDateTime(obj.getStartTime(), " yyyy-MM-dd");
                                                             String endDateTime = DataUtils.getDateTime(obj.getEndTime(), " yyyy-MM-dd");
                                                         }
                                                     }
                                                     // Logs the whole response as JSON whether or not the
                                                     // result was "SUCCESS".
                                                     Log.e("tester",GsonUtil.toJson(statisticsResp));
                                                 }

                                                 @Override
                                                 public void onError(Throwable e) {

                                                 }

                                                 @Override
                                                 public void onComplete() {

                                                 }
                                             },
                url, map);
    }


    /**
     * Requires a non-null obj, since it is dereferenced without a check. The same obj fills the
     * text views and then the four chart slices.
     */
    private void setData(StatisticsResp statisticsResp) {
        StatisticsResp.ObjBean obj = statisticsResp.getObj();
        tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
        tv_zongshichang.setText(String.valueOf(obj.getLiveDuration() / 3600));

        tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
        tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));

        initPicChart(obj);
    }

    private void initView(View view) {
        pic_chart = view.findViewById(R.id.pic_chart);
        tv_zhongchangci = view.findViewById(R.id.tv_zhongchangci);
        tv_zongshichang = view.findViewById(R.id.tv_zongshichang);
        tv_zongguankan = view.findViewById(R.id.tv_zongguankan);
        tv_zongpinglun = view.findViewById(R.id.tv_zongpinglun);
    }

    /**
     * Always builds exactly four slices in a fixed order from one response's totals: times,
     * duration over 3600, cumulative count and message count. Their names appear only in the
     * legend.
     */
    private void initPicChart(StatisticsResp.ObjBean obj) {
        List<PieEntry> yVals1 = new ArrayList<PieEntry>();

        yVals1.add(new PieEntry(obj.getTotalTimes(), "总场次"));
        yVals1.add(new PieEntry(obj.getLiveDuration() / 3600, "总时长"));
        yVals1.add(new PieEntry(obj.getCumulativeCount(), "总观看人数"));
        yVals1.add(new PieEntry(obj.getMessageRecordCount(), "总评论"));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Four colours for four slices, so each slice gets its own colour and none wraps around.
        colors.add(Color.parseColor("#B2DFEE"));
        colors.add(Color.parseColor("#8B7355"));
        colors.add(Color.parseColor("#F9CDA5"));
        colors.add(Color.parseColor("#5AD8A6"));
        pic_chart.setDrawHoleEnabled(false);
        pic_chart.getDescription().setEnabled(false);
        pic_chart.setDrawEntryLabels(false);
        Legend legend = pic_chart.getLegend();
        legend.setYOffset(10f);
        // Values are drawn outside the slices on lines tinted with the slice colour, and a tapped
        // slice does not move outward.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setSelectionShift(0f);
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        // No value formatter is set here, so the chart's default formatting applies to the slice
        // values.
        data.setDrawValues(true);
        pic_chart.setData(data);
        // invalidate redraws the chart so the new data shows at once.
        pic_chart.invalidate();

    }


}
