/*
 * Shows live-room statistics for the last three days: four totals, a start/end date range and a
 * pie chart of per-label counts. getData sends num=3 and key=DAY to the statistics endpoint
 * through HttpController. It runs once when the view is created and again on each onPageSelected
 * call. On a successful response the callback writes the totals into the text views, refills the
 * list field from the label map and calls initPicChart, which turns that list into pie slices.
 * initView must run first, because the callback and initPicChart both use the bound views.
 */
package com.zalvarel.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearlyThreeDaysFragment extends BaseFragment {
    PieChart pic_chart;
    TextView tv_zhongchangci, tv_zongshichang, tv_zongguankan, tv_zongpinglun,tv_time;
    /**
     * Label counts from the latest successful response. onNext clears and refills it, and
     * initPicChart reads it to build one slice per entry.
     */
    List<Bean> list=new ArrayList<>();
    /**
     * Inflates with no parent, so container is not used. Views are bound before getData because
     * the response callback writes straight into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_statistics, null);
        initView(view);
        getData();
        return view;
    }

    /**
     * Each page selection fetches again. onNext clears list first, so repeated calls replace the
     * slices instead of adding to them.
     */
    @Override
    public void onPageSelected() {
        super.onPageSelected();
        getData();
    }

    /**
     * 获取统计信息
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();

            // The same num/key pair StatisticsFragment sends for index 0.
            map.put("num", 3);
            map.put("key", "DAY");
        String url=Constant.API_URL+"/live/service/getLiveRoomStatistics";
        HttpController.getLiveRoomStatistics(new Observer<StatisticsResp>() {
                                                 @Override
                                                 public void onSubscribe(Disposable d) {

                                                 }

                                                 @Override
                                                 public void onNext(StatisticsResp statisticsResp) {
                                                     // Only a result of exactly "SUCCESS" with a non-null
                                                     // obj updates the screen; anything else leaves the
                                                     // previous values in place.
                                                     if (statisticsResp.getResult().equals("SUCCESS")){
                                                         StatisticsResp.ObjBean obj = statisticsResp.getObj();
                                                         if (obj!=null) {
                                                             // Without this clear, beans from earlier fetches
                                                             // would stay in the list and show up again as extra
                                                             // slices.
                                                             list.clear();
                                                             tv_zhongchangci.setText(String.valueOf(obj.getTotalTimes()));
                                                             // The raw duration is divided by 60 before it is
                                                             // shown.
                                                             tv_zongshichang.setText(String.valueOf(obj.getLiveDuration()/60));
                                                             tv_zongguankan.setText(String.valueOf(obj.getCumulativeCount()));
                                                             tv_zongpinglun.setText(String.valueOf(obj.getMessageRecordCount()));
                                                             String startDateTime = DataUtils.getDateTime(obj.getStartTime(), " yyyy-MM-dd");
                                                             String endDateTime = DataUtils.getDateTime(obj.getEndTime(), " yyyy-MM-dd");
                                                             tv_time.setText(startDateTime+"/"+endDateTime);
                                                             Map<String, Integer> labelStatistics = obj.getLabelStatistics();
                                                             // When the label map is null, list stays empty but
                                                             // initPicChart is not called, so the chart keeps its
                                                             // last drawing and visibility.
                                                             if (labelStatistics!=null){
                                                                 // One Bean per key, in the map's iteration order.
                                                                 // That order sets the slice order and so the colour
                                                                 // each label gets.
                                                                 for (String key : labelStatistics.keySet()) {
                                                                     System.out.println("key = " + key + ", value = " + labelStatistics.get(key));
                                                                     Bean bean = new Bean();
                                                                     bean.setKey(key);
                                                                     bean.setValue(labelStatistics.get(key));
                                                                     list.add(bean);
                                                                 }
                                                                 // For an empty map this GONE does not last, because
                                                                 // initPicChart runs next and sets INVISIBLE, so the
                                                                 // chart still takes up layout space.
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

                                                 // A failed request changes nothing on screen.
                                                 @Override
                                                 public void onError(Throwable e) {

                                                 }

                                                 @Override
                                                 public void onComplete() {

                                                 }
                                             },
                url, map);
    }




    private void initView(View view) {
        pic_chart = view.findViewById(R.id.pic_chart);
        tv_zhongchangci = view.findViewById(R.id.tv_zhongchangci);
        tv_zongshichang = view.findViewById(R.id.tv_zongshichang);
        tv_zongguankan = view.findViewById(R.id.tv_zongguankan);
        tv_zongpinglun = view.findViewById(R.id.tv_zongpinglun);
        tv_time=view.findViewById(R.id.tv_time);
    }

    /**
     * Builds a new data set on every call, so the chart shows only the current contents of list.
     */
    private void initPicChart() {
        List<PieEntry> yVals1 = new ArrayList<PieEntry>();
        if (list.size()>0){
                for (Bean bean:list) {
                    // The Integer count becomes the slice value. The key is used as the label,
                    // which appears only in the legend because slice labels are turned off below.
                    yVals1.add(new PieEntry(bean.getValue(), bean.getKey()));
                }
        }else {
            // An empty list still gets an empty data set set on the chart, so nothing is drawn
            // even if it is made visible again.
            pic_chart.setVisibility(View.INVISIBLE);
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // The data set picks colours by slice index modulo the list size. With six entries and the
        // last three the same, slices four to six share a colour and a seventh slice reuses the
        // first.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.parseColor("#B2DFEE"));
        colors.add(Color.parseColor("#8B7355"));
        colors.add(Color.parseColor("#F9CDA5"));
        colors.add(Color.parseColor("#5AD8A6"));
        colors.add(Color.parseColor("#5AD8A6"));
        colors.add(Color.parseColor("#5AD8A6"));
        pic_chart.setDrawHoleEnabled(false);
        pic_chart.getDescription().setEnabled(false);
        pic_chart.setDrawEntryLabels(false);
        Legend legend = pic_chart.getLegend();
        legend.setYOffset(10f);
        // Values are drawn outside each slice on a connector line that takes the slice's colour. A
        // selection shift of zero keeps a tapped slice from moving outward.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setSelectionShift(0f);
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        pic_chart.setData(data);
        // Setting the formatter after setData still takes effect, since PieData passes it to its
        // data sets and invalidate redraws afterwards. The cast truncates, so 12.9 is shown as
        // "12".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                return String.valueOf((int)value);
            }
        });

        pic_chart.invalidate();

    }

}
