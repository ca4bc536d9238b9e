/*
 * Offers a second people picker: a department list in rv_title and a user list in rv_user, filled
 * from one server request. Selection limits for userType "1" (one person) and "2" (up to five) are
 * enforced while choosing rather than at confirm. Checking a department adds all its members to
 * selectedUseer at once, and tapping a user row toggles that one user. Each accepted row tap is
 * also posted through EventBus right away; both iv_back and tv_ok only close the screen.
 */
package com.zalvarel.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.OrgUserResp;
import com.zalvarel.ui.adapter.OrgUserAdapter;
import com.zalvarel.ui.adapter.OrgUserTitleAdapter;
import com.zalvarel.ui.base.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelecteUserActivity1 extends BaseActivity implements OnItemClickListener, View.OnClickListener {
    RecyclerView rv_user, rv_title;
    OrgUserAdapter adapter;
    OrgUserTitleAdapter orgUserTitleAdapter;


    List<OrgUserResp.MapBean.UsersBeanX> users;
    /**
     * Backing list handed to OrgUserAdapter; refilled through adapter.getData() when a department
     * is opened.
     */
    List<OrgUserResp.MapBean.UsersBeanX> usersBeans = new ArrayList<>();
    /**
     * Position of the department last opened through onNext.
     */
    int selectedOrgPos;
    TextView tv_org_title, tv_all, tv_title, tv_selecte_size;
    EditText edt_serach;

    String userType;


    /**
     * Shared by the department checkbox callback and row taps; its size drives both the limits and
     * the count label.
     */
    List<OrgUserResp.MapBean.UsersBeanX> selectedUseer = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecte_user_layout);
        userType = getIntent().getStringExtra("userType");
        initView();
        // Here userType is "1" or "2", in place of the names used by SelecteUserActivity.
        if (userType.equals("1")) {
            tv_title.setText("请选择主播");
        } else if (userType.equals("2")) {
            tv_title.setText("请选择主持人");
        }
        initRecycler();
        getData();
    }

    private void initRecycler() {
        rv_user.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrgUserAdapter(R.layout.item_org_user, usersBeans);
        rv_user.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        rv_title.setLayoutManager(new LinearLayoutManager(this));
        orgUserTitleAdapter = new OrgUserTitleAdapter(R.layout.item_user_title, new ArrayList<OrgUserResp.MapBean.UsersBeanX>());
        rv_title.setAdapter(orgUserTitleAdapter);
        orgUserTitleAdapter.setLisener(new OrgUserTitleAdapter.OnItemClickLisener() {
            @Override
            public void onNext(int position) {
                // Opening a department fills the user list with its members and hides the
                // department list.
                OrgUserResp.MapBean.UsersBeanX bean = orgUserTitleAdapter.getData().get(position);
                selectedOrgPos = position;
                // Cleared first so only the opened department's members show; a department with no
                // users leaves the list empty.
                adapter.getData().clear();
                if (bean.getUsers() != null && bean.getUsers().size() > 0) {
                    adapter.getData().addAll(bean.getUsers());
                }
                adapter.notifyDataSetChanged();
                rv_user.setVisibility(View.VISIBLE);
                rv_title.setVisibility(View.GONE);
                tv_org_title.setVisibility(View.VISIBLE);
                tv_org_title.setText(bean.getDept_name());
            }

            @Override
            public void checked(int position, boolean selected) {
                OrgUserResp.MapBean.UsersBeanX bean = orgUserTitleAdapter.getData().get(position);
                if (!selected) {
                    if (bean.getUsers() != null) {
                        if (userType.equals("1")) {
                            // The limit is checked on the combined size before anything is added;
                            // for example, with 0 chosen, a department of 2 gives 2 > 1 and is
                            // refused, and for "2", 3 chosen plus a department of 3 gives 6 > 5.
                            if (selectedUseer.size() + bean.getUsers().size() > 1) {
                                Toast.makeText(SelecteUserActivity1.this, "主播只能选一人", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else if (userType.equals("2")) {
                            if ((selectedUseer.size()) + bean.getUsers().size() > 5) {
                                Toast.makeText(SelecteUserActivity1.this, "主持人不能超过5人", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        selectedUseer.addAll(bean.getUsers());
                    }

                } else {
                    if (bean.getUsers() != null) {
                        // removeAll drops every entry equal to a member, including members that
                        // were picked one by one.
                        selectedUseer.removeAll(bean.getUsers());
                    }
                }
                if (selectedUseer.size() > 0) {
                    tv_selecte_size.setText("已选择" + selectedUseer.size() + "人");
                    tv_selecte_size.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getData() {
        String url = Constant.API_URL + "/user/getUsers";
        HttpController.getOrgUsers(new Observer<OrgUserResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(OrgUserResp value) {
                // On "SUCCESS" the same list goes into both adapters, so the user list starts out
                // showing the top-level entries too.
                if (value.getResult().equals("SUCCESS")) {
                    users = value.getMap().getUsers();
                    orgUserTitleAdapter.addData(users);
                    adapter.addData(users);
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

    private void initView() {
        rv_user = findViewById(R.id.rv_user);
        rv_title = findViewById(R.id.rv_title);
        tv_title = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_org_title = findViewById(R.id.tv_org_title);
        tv_all = findViewById(R.id.tv_all);

        edt_serach = findViewById(R.id.edt_serach);
        tv_selecte_size = findViewById(R.id.tv_selecte_size);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // Switches back to the department list without sending another request.
        tv_all.setOnClickListener((v) -> {
            tv_org_title.setVisibility(View.GONE);
            rv_user.setVisibility(View.GONE);
            rv_title.setVisibility(View.VISIBLE);

        });

        // The search action only hides the keyboard and consumes the event; the typed text does
        // not trigger a request.
        edt_serach.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                TextUtils.isEmpty(edt_serach.getText().toString());
                hideSoftKeyboard(edt_serach);
                return true;
            }
            return false;
        });

    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The branch is chosen by the bean's flag before it is flipped at the end. For "2", a size
        // above 4 means 5 are already chosen, so tapping a sixth shows the toast and returns
        // before the flag flip and post.
        if (!this.adapter.getData().get(position).isSelected()) {
            if (!selectedUseer.contains(this.adapter.getData().get(position))) {
                if (userType.equals("1")) {
                    if (selectedUseer.size() != 0) {
                        Toast.makeText(SelecteUserActivity1.this, "主播只能选一人", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        selectedUseer.add(this.adapter.getData().get(position));
                    }
                } else if (userType.equals("2")) {
                    if (selectedUseer.size() > 4) {
                        Toast.makeText(SelecteUserActivity1.this, "主持人不能超过5人", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        selectedUseer.add(this.adapter.getData().get(position));
                    }
                }
            }
        } else {
            if (selectedUseer.contains(this.adapter.getData().get(position))) {
                selectedUseer.remove(this.adapter.getData().get(position));
            }
        }
        // Unlike the department callback, this path hides the label when nothing is left.
        if (selectedUseer.size() > 0) {
            tv_selecte_size.setText("已选择" + selectedUseer.size() + "人");
            tv_selecte_size.setVisibility(View.VISIBLE);
        } else {
            tv_selecte_size.setVisibility(View.GONE);
        }
        // Posted on every tap that gets past the limit checks, whether it selects or deselects.
        EventBus.getDefault().post(this.adapter.getData().get(position));
        OrgUserResp.MapBean.UsersBeanX usersBean = this.adapter.getData().get(position);
        boolean isSelected = usersBean.isSelected();
        // The flag is flipped after the list update, so the next tap on the same row takes the
        // other branch.
        this.adapter.getData().get(position).setSelected(!isSelected);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
