/*
 * Shows a paged list of live rooms requested with status=0, optionally filtered by a keyword, with
 * pull-to-refresh and load-more. page, pageSize, totalCount and key are shared by getFistPage and
 * getNextPage: the first resets page to 1 and replaces the rows, and the second appends rows and
 * advances page. onLoadMore compares the row count with totalCount to decide whether to call
 * getNextPage. An EndLiveEvent or a new search also reloads the first page. Tapping a row opens
 * PlayBackActivity with the room id, and the create button opens CreateOrEditLiveActivity.
 */
package com.zalvarel.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.zalvarel.R;
import com.zalvarel.event.EndLiveEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.PlayBackActivity;
import com.zalvarel.ui.adapter.EndLiveListAdapter;
import com.zalvarel.ui.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EndLiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnLoadMoreListener {
    RecyclerView rv_live;
    SwipeRefreshLayout mSwipeRefreshLayout;
    EndLiveListAdapter adapter;
    LinearLayout ll_empty_layout;
    /**
     * Next page to request. It moves to 2 only after a first page with rows arrives.
     */
    int page = 1;
    int pageSize = 20;
    /**
     * Server's total row count, set from the first page and used by onLoadMore to stop loading.
     */
    int totalCount;
    /**
     * Search keyword. Null or empty means the keyword parameter is left out of the URL.
     */
    String key;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting_start_live_layout, null);
        initView(view);
        // The view may be built again while the instance lives on; it stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getFistPage();
        return view;
    }

    private void initView(View view) {
        rv_live = view.findViewById(R.id.rv_live);
        mSwipeRefreshLayout = view.findViewById(R.id.sfl);
        ll_empty_layout = view.findViewById(R.id.ll_empty_layout);
        initSwipeRefreshLayout();
        initRecycler();
        view.findViewById(R.id.tv_create_live).setOnClickListener(this);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#2474FF"));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initRecycler() {

        //设置RecyclerView 布局
        rv_live.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<LiveListResp.MapBean.DataBean> list = new ArrayList<>();
        adapter = new EndLiveListAdapter(R.layout.item_live_list_end, list);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rv_live.setAdapter(adapter);
        // The lambda's adapter parameter shadows the field, hence this.adapter. The row's numeric
        // id is passed as the string extra "live_id".
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getContext(), PlayBackActivity.class);
            intent.putExtra("live_id", String.valueOf(this.adapter.getData().get(position).getId()));
            startActivity(intent);
        });
    }

    /**
     * Stores key and reloads from page 1, so an empty key removes the filter on the next request.
     */
    public void sarach(String key) {
        this.key = key;
        getFistPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent event) {
        getFistPage();
    }

    /**
     * Always requests page 1. When rows arrive it replaces the list, stores totalCount and sets
     * page to 2. An empty first page hides the list and shows ll_empty_layout, and errors change
     * nothing.
     */
    private void getFistPage() {
        page = 1;
        String url;
        if (!TextUtils.isEmpty(key)) {
            url = Constant.API_URL + "/live/service/getLiveRoomList?status=0&page=" + page + "&pageSize=" + pageSize + "&keyword=" + key;
        } else {
            url = Constant.API_URL + "/live/service/getLiveRoomList?status=0&page=" + page + "&pageSize=" + pageSize;
        }

        HttpController.getLiveRoomList(new Observer<LiveListResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveListResp resp) {
                if (resp.getResult().equals("SUCCESS")) {
                    List<LiveListResp.MapBean.DataBean> list = resp.getMap().getData();
                    if (list != null && list.size() > 0) {
                        // page becomes 2 here, so the next getNextPage asks for the second page.
                        page++;
                        totalCount = resp.getMap().getTotalCount();
                        adapter.getData().clear();
                        adapter.addData(list);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        ll_empty_layout.setVisibility(View.GONE);
                    } else {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        ll_empty_layout.setVisibility(View.VISIBLE);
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
     * Requests the current page and appends it. page advances only when rows arrive, so an empty
     * reply makes the next load ask for the same page again. A non-SUCCESS result or an error
     * calls loadMoreFail.
     */
    private void getNextPage() {
        String url;
        if (!TextUtils.isEmpty(key)) {
            url = Constant.API_URL + "/live/service/getLiveRoomList?status=0&page=" + page + "&pageSize=" + pageSize + "&keyword=" + key;
        } else {
            url = Constant.API_URL + "/live/service/getLiveRoomList?status=0&page=" + page + "&pageSize=" + pageSize;
        }
        HttpController.getLiveRoomList(new Observer<LiveListResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveListResp resp) {
                if (resp.getResult().equals("SUCCESS")) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                    List<LiveListResp.MapBean.DataBean> list = resp.getMap().getData();
                    if (list != null && list.size() > 0) {
                        adapter.addData(list);
                        page++;
                    }
                } else {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    @Override
    public void onClick(View v) {
        // Only tv_create_live is registered with this listener, so any click opens the create
        // screen.
        startActivity(new Intent(getContext(), CreateOrEditLiveActivity.class));
    }

    @Override
    public void onRefresh() {
        // Waits one second on a Handler bound to the calling thread, then stops the spinner,
        // resets the load-more state and reloads page 1.
        new Handler().postDelayed(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            adapter.getLoadMoreModule().loadMoreComplete();
            getFistPage();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        if (adapter != null) {
            // With pageSize 20 and totalCount 45, loads run after 20 and 40 rows and stop at 45
            // with loadMoreEnd. A totalCount of 0 ends loading at once.
            if (adapter.getData().size() < totalCount) {
                getNextPage();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, so the fragment stays subscribed across
        // view rebuilds until it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
