/*
 * Lets the user pick people from an organization list loaded from the server, shown on two levels:
 * a first level of departments and single users, and a second level with one department's members.
 * Checkbox callbacks on both levels flip the bean's own selected flag and add or remove user beans
 * in the shared seletedList, whose size feeds the count label. Searching and the tv_all label
 * reload the first level through getData. tv_ok checks the count against the limit for userType
 * and posts the result through EventBus before finishing. initView must run before initRecycler
 * and getData, because both use the views it looks up.
 */
package com.zalvarel.ui.activities;

import android.content.Context;
import android.net.Uri;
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
import com.zalvarel.ui.adapter.SelectedUserLeveOneAdapter;
import com.zalvarel.ui.adapter.SelectedUserLeveTwoAdapter;
import com.zalvarel.ui.base.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelecteUserActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {
    RecyclerView rv_Leve_one;

    SelectedUserLeveOneAdapter adapter;
    SelectedUserLeveTwoAdapter adapter2;
    /**
     * Backing list created in initRecycler and handed to the first-level adapter.
     */
    List<OrgUserResp.MapBean.UsersBeanX> data;
    RecyclerView rv_Leve_two;
    TextView tv_org_title, tv_all, tv_title, tv_selecte_size;
    EditText edt_serach;

    List<OrgUserResp.MapBean.UsersBeanX> users;
    /**
     * Read from the "userType" intent extra; "zhubo" and "zhuchiren" choose the title text and the
     * selection limit applied by tv_ok.
     */
    String userType;


    /**
     * Shared by both levels' checkbox callbacks and read by tv_ok; contains, remove and removeAll
     * match entries through UsersBeanX equality.
     */
    List<OrgUserResp.MapBean.UsersBeanX> seletedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecte_user_layout);
        userType = getIntent().getStringExtra("userType");
        initView();
        if (userType.equals("zhubo")) {
            tv_title.setText("请选择主播");
        } else if (userType.equals("zhuchiren")) {
            tv_title.setText("请选择主持人");
        }
        // The adapters must exist before getData, since its response callback writes into the
        // first-level adapter.
        initRecycler();
        getData("");
    }

    private void initRecycler() {
        data = new ArrayList<>();
        rv_Leve_one.setLayoutManager(new LinearLayoutManager(this));
        rv_Leve_two.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectedUserLeveOneAdapter(data, new SelectedUserLeveOneAdapter.OnClickLisenter() {
            @Override
            public void onCheckBoxClick(int checkedPos) {
                // The flag lives on the bean itself, so the redraw right after shows the new
                // checkbox state.
                OrgUserResp.MapBean.UsersBeanX bean = adapter.getData().get(checkedPos);
                bean.setSelected(!bean.isSelected());
                adapter.notifyDataSetChanged();
                if (bean.isSelected()) {
                    if (bean.isIs_dept()) {
                        tv_org_title.setVisibility(View.VISIBLE);
                        tv_org_title.setText(bean.getDept_name());
                        // A checked department adds each of its members rather than itself, so
                        // unchecking it has to remove that same member list with removeAll. A
                        // member already chosen on the second level is not added twice.
                        seletedList.removeAll(bean.getUsers());
                        seletedList.addAll(bean.getUsers());
                    } else {
                        seletedList.add(bean);
                    }
                } else {
                    //选中
                    if (bean.isIs_dept()) {
                        seletedList.removeAll(bean.getUsers());
                    } else {
                        seletedList.remove(bean);
                    }
                }
                // The label shows the running total; for example, checking a department with 3
                // members and then one single user shows 4.
                if (seletedList.size() > 0) {
                    tv_selecte_size.setText("已选择" + seletedList.size() + "人");
                    tv_selecte_size.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(int position) {
                // Opening a department swaps the first level for a second level listing that
                // department's members, with its name shown in tv_org_title.
                OrgUserResp.MapBean.UsersBeanX bean = adapter.getData().get(position);
                List<OrgUserResp.MapBean.UsersBeanX> beans = bean.getUsers();
                // Clearing before adding makes the second level show only the department just
                // opened, not ones opened before.
                adapter2.getData().clear();
                adapter2.addData(beans);
                adapter2.notifyDataSetChanged();
                rv_Leve_two.setVisibility(View.VISIBLE);
                rv_Leve_one.setVisibility(View.GONE);
                tv_org_title.setVisibility(View.VISIBLE);
                tv_org_title.setText(bean.getDept_name());
            }
        });
        // Starts empty and is filled only by the first level's onNext.
        adapter2 = new SelectedUserLeveTwoAdapter(R.layout.item_org_user, new ArrayList<>(), new SelectedUserLeveTwoAdapter.OnClickLisenter() {
            @Override
            public void onCheckBoxClick(int checkedPos) {
                // The second level holds only single users, so each check adds or removes at most
                // one entry; a member already chosen with its department is not added again.
                OrgUserResp.MapBean.UsersBeanX bean = adapter2.getData().get(checkedPos);
                bean.setSelected(!bean.isSelected());
                adapter2.notifyDataSetChanged();
                if (bean.isSelected()) {
                    //未选中 加入
                    if (!seletedList.contains(bean)) {
                        seletedList.add(bean);
                    }
                } else {
                    //选中
                    seletedList.remove(bean);
                }
                if (seletedList.size() > 0) {
                    tv_selecte_size.setText("已选择" + seletedList.size() + "人");
                    tv_selecte_size.setVisibility(View.VISIBLE);
                }
            }
        });
        // Both adapters are attached only after both are built, because the first-level callbacks
        // refer to adapter2.
        rv_Leve_one.setAdapter(adapter);
        rv_Leve_two.setAdapter(adapter2);
    }

    /**
     * A non-empty name is sent as an encoded query parameter; Uri.encode escapes spaces and
     * non-ASCII characters, so "a b" becomes "?name=a%20b". An empty name asks for the full list.
     */
    private void getData(String name) {
        String url;
        if (!TextUtils.isEmpty(name)) {
            url = Constant.API_URL + "/user/getUsers?name=" + Uri.encode(name);
        } else {
            url = Constant.API_URL + "/user/getUsers";
        }
        HttpController.getOrgUsers(new Observer<OrgUserResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(OrgUserResp value) {
                // Only a "SUCCESS" result replaces the first level; any other result, and onError,
                // leave the current list on screen.
                if (value.getResult().equals("SUCCESS")) {
                    users = value.getMap().getUsers();
                    // Clearing first keeps repeated searches from stacking results; a null or
                    // empty user list leaves the first level empty.
                    adapter.getData().clear();
                    if (users != null && users.size() > 0) {
                        adapter.addData(users);
                    }
                    adapter.notifyDataSetChanged();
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
        rv_Leve_one = findViewById(R.id.rv_Leve_one);
        rv_Leve_two = findViewById(R.id.rv_Leve_two);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_org_title = findViewById(R.id.tv_org_title);
        tv_all = findViewById(R.id.tv_all);
        tv_title = findViewById(R.id.tv_title);


        edt_serach = findViewById(R.id.edt_serach);
        tv_selecte_size = findViewById(R.id.tv_selecte_size);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        initLisnter();

        // Returns from a department's members to the first level and reloads the unfiltered list.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_Leve_two.setVisibility(View.GONE);
                rv_Leve_one.setVisibility(View.VISIBLE);
                getData("");
                tv_org_title.setVisibility(View.GONE);
            }
        });

    }

    private void initLisnter() {
        edt_serach.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is handled; returning true consumes it, and any other action
            // returns false so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty text falls back to the full list, the same as tv_all.
                if (!TextUtils.isEmpty(edt_serach.getText().toString())) {
                    String str = edt_serach.getText().toString();
                    getData(str);
                } else {
                    getData("");
                }
                hideSoftKeyboard(edt_serach);
                return true;
            }
            return false;
        });
    }

    /**
     * Hides the keyboard tied to the given view's window.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Empty; taps are handled by the adapters' own checkbox and next callbacks.
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // The selection is checked only here, at confirm time, not while boxes are ticked.
                if (seletedList.size() == 0) {
                    Toast.makeText(SelecteUserActivity.this, "请选择主播或者主持人", Toast.LENGTH_LONG).show();
                    return;
                }
                // "zhubo" accepts exactly one person and posts that single bean.
                if (userType.equals("zhubo")) {
                    if (seletedList.size() > 1) {
                        Toast.makeText(SelecteUserActivity.this, "主播只能选一人", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (seletedList.size() > 0) {
                        EventBus.getDefault().post(seletedList.get(0));
                    }

                } else if (userType.equals("zhuchiren")) {
                    // "zhuchiren" accepts up to 5 and posts one new UsersBeanX whose users list is
                    // the selection; for example, 3 chosen gives one event carrying 3 users.
                    if (seletedList.size() > 5) {
                        Toast.makeText(SelecteUserActivity.this, "主持人不能超过5人", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (seletedList.size() > 0) {
                        if (seletedList.get(0) != null) {
                            OrgUserResp.MapBean.UsersBeanX users = new OrgUserResp.MapBean.UsersBeanX();
                            users.setUsers(seletedList);
                            EventBus.getDefault().post(users);
                        }
                    }
                }
                // Reached after a successful post, and also when userType matches neither value,
                // so the screen closes without posting.
                finish();
                break;
        }
    }
}
