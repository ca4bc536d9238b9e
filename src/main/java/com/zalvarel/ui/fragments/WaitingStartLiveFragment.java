/*
 * Shows the live rooms whose status is 1, optionally filtered by a search keyword, and opens the
 * matching live screen when a room is tapped. getData is the single loader. It runs on view
 * creation, after sarach, on pull-to-refresh, on pageSelected, and whenever a CreateLiveEvent or
 * EndLiveEvent arrives on EventBus. It replaces the adapter contents wholesale. The key field
 * keeps the last search term across those reloads, and EventBus registration made in onCreateView
 * lasts until onDestroy.
 */
package com.zalvarel.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.trtc.TRTCCloudDef;
import com.zalvarel.R;
import com.zalvarel.event.CreateLiveEvent;
import com.zalvarel.event.EndLiveEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.ui.activities.CompereLiveActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.StudioActivvity;
import com.zalvarel.ui.adapter.LiveListAdapter;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.util.GsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitingStartLiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    RecyclerView rv_live;
    LinearLayout ll_empty_layout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LiveListAdapter adapter;
    int page=1;
    int pageSize=10;
    /**
     * Loading dialog of the most recent getData call; each call that shows one replaces this
     * reference.
     */
    LoadingDialog dialog;
    /**
     * Search keyword set by sarach; while non-empty, every reload adds it to the request.
     */
    String key;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting_start_live_layout, null);
        initView(view);
        getData();
        // The view may be built again while the instance lives on; it stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(EndLiveEvent endLiveEvent) {
        getData();
    }
    public void sarach(String key) {
        // A null or empty key returns to the unfiltered list on this and later loads.
        this.key=key;
        getData();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createLive(CreateLiveEvent createLive) {
        getData();
    }
    private void getData() {

        String url;
        // Uri.encode percent-escapes the keyword, so "a b&c" becomes "a%20b%26c" and cannot break
        // the query string.
        if (!TextUtils.isEmpty(key)){
           // The query always asks for page 1 with 20 rooms, so rooms past the twentieth are not
           // loaded.
           url = Constant.API_URL + "/live/service/getLiveRoomList?status=1&page=1&pageSize=20&keyword="+Uri.encode(key);
        }else {
           url = Constant.API_URL + "/live/service/getLiveRoomList?status=1&page=1&pageSize=20";
        }

        // The dialog is only shown while the fragment has a context and its activity is alive;
        // otherwise the request still runs without one.
        if (getContext() != null && !getActivity().isDestroyed()) {
            dialog = new LoadingDialog(getContext());
            dialog.show();
        }

        HttpController.getLiveRoomList(new Observer<LiveListResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveListResp liveListResp) {
                if (liveListResp.getResult().equals("SUCCESS")) {
                    Log.e("WaitingStartLiveFragment", GsonUtil.toJson(liveListResp));
                    List<LiveListResp.MapBean.DataBean> data = liveListResp.getMap().getData();
                    // A success with rooms swaps the adapter contents and shows the list; a
                    // success with null or no rooms shows the empty layout instead.
                    if (data!=null&&data.size()>0){
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        ll_empty_layout.setVisibility(View.GONE);
                        adapter.getData().clear();
                        adapter.addData(data);
                        adapter.notifyDataSetChanged();
                    }else {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        ll_empty_layout.setVisibility(View.VISIBLE);
                    }
                }
                // Dismissed whatever the result, but only while the activity is alive and the
                // dialog is still showing.
                if (getActivity() != null && !getActivity().isDestroyed() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors only close the dialog; the list keeps its previous contents.
                if (getActivity() != null && !getActivity().isDestroyed() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        }, url);
    }

    private void initView(View view) {
        rv_live = view.findViewById(R.id.rv_live);
        ll_empty_layout = view.findViewById(R.id.ll_empty_layout);
        mSwipeRefreshLayout = view.findViewById(R.id.sfl);
        initRecycler();
        view.findViewById(R.id.tv_create_live).setOnClickListener(this);
        initSwipeRefreshLayout();
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#2474FF"));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }
    public void pageSelected() {
        // Shows the refresh spinner for one second, then hides it and reloads; the loading dialog
        // covers the request itself.
        mSwipeRefreshLayout.setRefreshing(true);
        // Handler() binds to the calling thread's looper, so the delayed reload runs on the main
        // thread.
        new Handler().postDelayed(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            getData();
        }, 1000);

    }
    private void initRecycler() {
        rv_live.setLayoutManager(new LinearLayoutManager(getContext()));
        List<LiveListResp.MapBean.DataBean> list = new ArrayList<>();
        // The list starts empty; getData fills it.
        adapter = new LiveListAdapter(R.layout.item_live_list_waiting_start, list);
        rv_live.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Reads from the adapter's current data, which getData replaces as a whole, so the
            // position matches the rows on screen.
            LiveListResp.MapBean.DataBean dataBean = adapter.getData().get(position);
            Log.e("WaitingStartLiveFragment", GsonUtil.toJson(dataBean));
           int roomUserType= dataBean.getRoomUserType();
           // Room user type 3 opens CompereLiveActivity, type 1 opens StudioActivvity in the
           // anchor role; any other type does nothing.
           if (roomUserType==3){
               Intent intent = new Intent(getContext(), CompereLiveActivity.class);

               intent.putExtra("live_id", String.valueOf(dataBean.getId()));
               intent.putExtra("room_id", String.valueOf(dataBean.getRoomId()));
               // user_id here is a fixed value, not taken from the room.
               intent.putExtra("user_id", String.valueOf(4444));

                startActivity(intent);
           }else if (roomUserType==1){
               Intent intent = new Intent(getContext(), StudioActivvity.class);
               intent.putExtra("role_type", TRTCCloudDef.TRTCRoleAnchor);
               // A zero room id ends the click with a toast and starts nothing.
               if (dataBean.getRoomId() == 0) {
                   Toast.makeText(getContext(), "RoomId出错", Toast.LENGTH_LONG).show();
                   return;
               }

               intent.putExtra("room_id", String.valueOf(dataBean.getRoomId()));
               intent.putExtra("live_id", String.valueOf(dataBean.getId()));
               String anchor = dataBean.getAnchor();

               // user_id is only added when the room has a non-empty anchor; otherwise the intent
               // is sent without it.
               if (!TextUtils.isEmpty(anchor)) {
                   Log.e("zhangsan", dataBean.getId());

                   intent.putExtra("user_id", String.valueOf(anchor));
               }
               startActivity(intent);
           }

        });

    }

    @Override
    public void onRefresh() {

        // The swipe layout shows its own spinner; it is hidden after one second, just before the
        // reload starts.
        new Handler().postDelayed(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            getData();
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Opens the create screen; this list reloads when a CreateLiveEvent arrives.
        startActivity(new Intent(getContext(), CreateOrEditLiveActivity.class));

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, so a destroyed fragment stops receiving the
        // create and end events.
        EventBus.getDefault().unregister(this);
    }
}
