/*
 * Shows a live room's comment list, lets the user post to it, and lets the user mute single
 * commenters or the whole room. onCreateView reads roomid from the arguments, then loads the room
 * detail to learn which usernames cannot be muted, and loads the full message record. Each
 * ReceiveEvent from EventBus reloads that whole record rather than appending. Mute actions go
 * through jinyan or the room-wide button, and both end in updateParams, while a ChatStatusEvent
 * only changes the room-wide views' look. Popups built by showPop are tracked in popupWindows so
 * that a tap elsewhere can close them.
 */
package com.zalvarel.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.BancatMananger;
import com.zalvarel.R;
import com.zalvarel.bean.MessageContent;
import com.zalvarel.event.ChatStatusEvent;
import com.zalvarel.event.ReceiveEvent;
import com.zalvarel.lisenter.SoftKeyBoardListener;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.MessageRecordResp;
import com.zalvarel.ui.adapter.FragmentCommentListAdapter;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.util.GsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView rv_comments;
    EditText edt_content;
    LinearLayout tv_quanyuan_jinyan;
    ImageView iv_quan_yuan_jinyan;
    FragmentCommentListAdapter adapter;
    String roomid;
    /**
     * Filled by getDetail. Until that reply arrives this and comperesUserName are null, so the
     * equals checks in the row listener match no one.
     */
    String anchorUserName;
    String comperesUserName;
    /**
     * Latest popup built by showPop. The popup's click callback dismisses whichever popup this
     * field holds when the title is tapped.
     */
    PopupWindow popWnd;

    boolean jinyan;
    boolean jinyancop;
    /**
     * Room-wide state flipped by each tap on iv_quan_yuan_jinyan. It starts false, so the first
     * tap sends chatStatus 0.
     */
    boolean quanyuanJinyan;
    /**
     * Every popup showPop has built. Entries are added but never removed, so each dismiss loop
     * walks all of them and closes whichever is still showing.
     */
    List<PopupWindow> popupWindows = new ArrayList<PopupWindow>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_coments_layout, null);
        initView(view);
        // Read before getDetail and getMessageRecord below, because both build their URLs from it.
        roomid = getArguments().getString("roomid");
        initRecycler();
        // Guarded because onCreateView can run again for the same instance, and EventBus throws if
        // a subscriber registers twice. Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getDetail();
        getMessageRecord();
        return view;
    }

    /**
     * Fetches the room detail only to record the anchor's username and the first compere's
     * username. A non-SUCCESS result or a network error leaves both as they were.
     */
    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=" + roomid;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp resp) {
                if (resp.getResult().equals("SUCCESS")) {
                    if (resp.getObj().getAnchorUser() != null) {
                        anchorUserName = resp.getObj().getAnchorUser().getUsername();

                    }

                    if (resp.getObj().getComperes() != null && !resp.getObj().getComperes().isEmpty()) {
                        // Only index 0 is kept, so with two comperes the second one can still be
                        // offered the mute popup.
                        comperesUserName = resp.getObj().getComperes().get(0).getUsername();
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
     * Every incoming message triggers a full reload of the record rather than adding the event's
     * content, so the list follows the server's latest copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciverMeg(ReceiveEvent status) {
        Toast.makeText(getContext(), "收到消息", Toast.LENGTH_LONG).show();
        getMessageRecord();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatStatus(ChatStatusEvent event) {
        // chatStatus 1 is the value jinyan and the room button send to lift muting. Here it hides
        // tv_quanyuan_jinyan and shows the open icon, and any other value shows the layout and the
        // closed icon.
        if (event.getChatStatus() == 1) {
            tv_quanyuan_jinyan.setVisibility(View.INVISIBLE);
            iv_quan_yuan_jinyan.setImageResource(R.mipmap.icon_shengying_open);
        } else {
            tv_quanyuan_jinyan.setVisibility(View.VISIBLE);
            iv_quan_yuan_jinyan.setImageResource(R.mipmap.icon_shengying_close);
        }
    }

    /**
     * Replaces the whole list with the server's record for this room and scrolls to the newest
     * entry. An empty or missing list leaves the current rows as they are, and a non-SUCCESS
     * result or an error changes nothing.
     */
    private void getMessageRecord() {
        String url = Constant.API_URL + "/live/access/getMessageRecord?roomId=" + roomid;
        HttpController.getMessageRecord(new Observer<MessageRecordResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MessageRecordResp resp) {
                Log.e("CommentsFragment", GsonUtil.toJson(resp));
                if (resp.getResult().equals("SUCCESS")) {
                    if (resp.getList() != null && resp.getList().size() > 0) {
                        List<MessageRecordResp.ListBean> list = resp.getList();
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                        adapter.addData(list);
                        // Scrolls to the last index of the new data. For example, 30 records put
                        // position 29 on screen.
                        rv_comments.scrollToPosition(list.size() - 1);
                        adapter.notifyDataSetChanged();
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
     * Closes any popup still open, then builds a new one labelled for the current state: muted
     * true gets the icon_quxiao_jinyan background and its label, false gets the icon_jinyan_hong
     * background and its label. The new popup is stored in popupWindows and popWnd, and
     * clickListener is bound to its title view.
     */
    public void showPop(View view, boolean muted, View.OnClickListener clickListener) {
        if (popupWindows.size() > 0) {
            for (PopupWindow pop : popupWindows) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        }
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.popup_layout, null);
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        popWnd = new PopupWindow(getContext(), null, R.style.Transparent_Dialog);
        if (muted) {
            tv_title.setBackgroundResource(R.mipmap.icon_quxiao_jinyan);
            tv_title.setText("取消禁言");
        } else {
            tv_title.setBackgroundResource(R.mipmap.icon_jinyan_hong);
            tv_title.setText("禁言该用户");
        }
        popupWindows.add(popWnd);
        popWnd.setContentView(contentView);
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The y offset is -1.7 times the anchor's height. For a 100 px row the popup's top lands
        // 170 px above the row's bottom edge, which is 70 px above the row's top.
        popWnd.showAsDropDown(view, 0, (int) (view.getHeight() * -1.7), Gravity.TOP);
        tv_title.setOnClickListener(clickListener);
    }


    /**
     * Starts the adapter on an empty list that getMessageRecord later fills, and wires the two
     * adapter callbacks.
     */
    private void initRecycler() {
        //设置RecyclerView 布局
        rv_comments.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<MessageRecordResp.ListBean> list = new ArrayList<>();
        adapter = new FragmentCommentListAdapter(R.layout.item_comment, list);
        adapter.setHasStableIds(false);
        rv_comments.setAdapter(adapter);
        // muted is whether the tapped user is already in BancatMananger's list. jinyancop keeps that
        // state to pick the popup label, and jinyan holds its opposite as the state to request.
        // The room-wide button keeps its own state in quanyuanJinyan.
        adapter.setLisenter((view, position) -> {
            String username = adapter.getData().get(position).getUsername();
            boolean muted = BancatMananger.getInstance().getStringList().contains(username);
            jinyancop = muted;
            jinyan = muted;
            jinyan = !jinyan;
            // The room's anchor and host cannot be muted
            if (username.equals(anchorUserName) || username.equals(comperesUserName)) {
                return;
            }
            // jinyan and popWnd are fields read when the popup title is tapped, so they hold the
            // values from the most recent row tap.
            showPop(view, jinyancop, v -> {
                jinyan(jinyan, username);
                if (popWnd.isShowing())
                    popWnd.dismiss();
            });
        });

        // Tapping a row's body only closes open popups; it never opens one.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (popupWindows.size() > 0) {
                for (PopupWindow pop : popupWindows) {
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends a per-user chat status for this room: mute true sends chatStatus 0, and false sends 1.
     * Only the false path touches BancatMananger's list, removing the user there before the
     * request is made, so the next tap on that row treats the user as not muted whatever the
     * reply.
     */
    public void jinyan(boolean mute, String username) {
        Map<String, Object> map = new HashMap<>();
        if (mute) {
            map.put("chatStatus", 0);
        } else {
            BancatMananger.getInstance().getStringList().remove(username);
            map.put("chatStatus", 1);
        }
        map.put("username", username);
        map.put("id", roomid);
        updateParams(map);
    }

    /**
     * Looks up the views and routes the send button, the room-wide button and ll_view through
     * onClick.
     */
    private void initView(View view) {
        rv_comments = view.findViewById(R.id.rv_comments);
        edt_content = view.findViewById(R.id.edt_content);
        tv_quanyuan_jinyan = view.findViewById(R.id.tv_quanyuan_jinyan);
        view.findViewById(R.id.tv_send).setOnClickListener(this);
        iv_quan_yuan_jinyan = view.findViewById(R.id.iv_quan_yuan_jinyan);
        iv_quan_yuan_jinyan.setOnClickListener(this);
        view.findViewById(R.id.ll_view).setOnClickListener(this);
        // adapter is created in initRecycler, which onCreateView calls right after initView,
        // before this callback can fire. Showing the keyboard scrolls to the last row so the
        // newest comment stays in view.
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                rv_comments.scrollToPosition(adapter.getData().size() - 1);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_quan_yuan_jinyan:
                // Flips the local room-wide state first, then sends it. true sends chatStatus 0
                // and sets the closed icon; false sends 1 and sets the open icon.
                quanyuanJinyan = !quanyuanJinyan;
                Map<String, Object> map1 = new HashMap<String, Object>();
                if (quanyuanJinyan) {
                    map1.put("chatStatus", 0);
                    iv_quan_yuan_jinyan.setImageResource(R.mipmap.icon_shengying_close);
                } else {
                    iv_quan_yuan_jinyan.setImageResource(R.mipmap.icon_shengying_open);
                    map1.put("chatStatus", 1);
                }
                // Sent with an empty username, unlike the per-user requests built by jinyan.
                map1.put("username", "");
                map1.put("id", roomid);
                updateParams(map1);
                break;
            case R.id.tv_send:
                // Blank input is ignored. The reply to sentMessage does not touch the list, so the
                // sent text shows up only when getMessageRecord next runs.
                if (!TextUtils.isEmpty(edt_content.getText().toString())) {
                    sentMessage(edt_content.getText().toString());
                    edt_content.setText("");
                    rv_comments.scrollToPosition(adapter.getItemCount() - 1);
                }
                break;
            // A tap on ll_view closes any popup still showing.
            case R.id.ll_view:
                if (popupWindows.size() > 0) {
                    for (PopupWindow pop : popupWindows) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts the status map. The reply is only logged and errors are dropped, so the views do not
     * learn whether the change took effect.
     */
    private void updateParams(Map<String, Object> map) {
        String url = Constant.API_URL + "/live/service/updateParams";
        HttpController.updateParams(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {
                Log.e("CommentsFragment", GsonUtil.toJson(applicationLoginResp));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    /**
     * Wraps the text in a MessageContent of type 0 and serialises it to a JSON string, which goes
     * in the "content" field next to roomId. The server's reply is not used.
     */
    private void sentMessage(String realContent) {
        String url = Constant.API_URL + "/live/service/sendMessage";
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomid);
        MessageContent messageContent = new MessageContent();
        messageContent.setType(0);
        messageContent.setContent(realContent);
        String content = GsonUtil.toJson(messageContent);
        map.put("content", content);
        HttpController.sendMessage(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp applicationLoginResp) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, so the fragment stays subscribed across
        // view rebuilds until it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
