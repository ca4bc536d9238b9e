/*
 * Shows a live room's introduction. onCreateView reads roomid, and getDetail fetches the room by
 * that id. On SUCCESS, setData fills the title, description and detail text and loads the
 * comma-separated detail images into a four-column grid. A non-SUCCESS result shows the server's
 * message in a toast, and network errors are ignored.
 */
package com.zalvarel.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.ui.adapter.ShowLiveDetialFileAdapter;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.view.FolderTextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class IntroduceFragment extends BaseFragment implements View.OnClickListener {
    TextView tv_live_title;
    FolderTextView tv_description;
    TextView tv_detail;
    RecyclerView rv_file;
    TextView tv_zhankai_xiangqing;
    TextView tv_xiangqing;
    TextView tv_jianjie;
    ShowLiveDetialFileAdapter adapter;
    String roomid;
    /**
     * Last successful detail response, stored after setData has run.
     */
    LiveDetailResp resp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_live_introduce, null);
        initView(view);
        roomid = getArguments().getString("roomid");
        getDetail();

        return view;
    }

    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + roomid;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp resp) {
                // setData runs before resp is stored, so anything it triggers sees the previous
                // value of the field.
                if (resp.getResult().equals("SUCCESS")) {
                    setData(resp);
                    IntroduceFragment.this.resp = resp;
                } else {
                    Toast.makeText(getContext(), resp.getResultMsg(), Toast.LENGTH_LONG).show();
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

    private void setData(LiveDetailResp resp) {
        LiveDetailResp.ObjBean bean = resp.getObj();

        // An empty title keeps the inflated text. Visibility is decided separately below by status
        // alone.
        if (!TextUtils.isEmpty(bean.getTitle()))
            tv_live_title.setText(bean.getTitle());

        // An empty description hides the tv_jianjie header but leaves tv_description as inflated;
        // the detail text and tv_xiangqing follow the same rule.
        if (!TextUtils.isEmpty(bean.getDescription())) {
            tv_description.setText(bean.getDescription());
        } else {
            tv_jianjie.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getDetail())) {
            tv_detail.setText(bean.getDetail());
        } else {
            tv_xiangqing.setVisibility(View.GONE);
        }
        // The title is shown only when status is 1, whatever text it holds.
        if (bean.getStatus() == 1) {
            tv_live_title.setVisibility(View.VISIBLE);
        } else {
            tv_live_title.setVisibility(View.GONE);
        }
        // Detail images come as a comma-separated list
        if (!TextUtils.isEmpty(resp.getObj().getDetailFigure())) {
            String imgs = resp.getObj().getDetailFigure();
            // Empty pieces are skipped. For example, "a.jpg,,b.jpg" gives three pieces and two
            // grid cells. Trailing commas add nothing, because String.split drops trailing empty
            // strings.
            String[] list = imgs.split(",");
            for (int i = 0; i < list.length; i++) {
                if (!TextUtils.isEmpty(list[i])) {
                    adapter.addData(list[i]);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void initView(View view) {
        tv_live_title = view.findViewById(R.id.tv_live_title);
        tv_description = view.findViewById(R.id.tv_description);
        tv_detail = view.findViewById(R.id.tv_detail);
        rv_file = view.findViewById(R.id.rv_file);
        tv_zhankai_xiangqing = view.findViewById(R.id.tv_zhankai_xiangqing);
        tv_zhankai_xiangqing.setOnClickListener(this);
        tv_xiangqing = view.findViewById(R.id.tv_xiangqing);
        tv_jianjie = view.findViewById(R.id.tv_jianjie);
        initRecycler();
    }

    private void initRecycler() {
        ArrayList<String> list = new ArrayList<>();
        // Four images per row. The adapter starts empty and setData appends to it.
        rv_file.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new ShowLiveDetialFileAdapter(R.layout.item_live_detail_file, list);
        rv_file.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
