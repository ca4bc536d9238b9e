/*
 * Runs a form screen that creates a live room, or edits one when an id arrives in the intent, and
 * submits it to the createLiveRoom endpoint. In edit mode getDetail fills the widgets and the same
 * fields that createLive reads: tpye, orientation, huifang, yuyue, time, shichang, qingxidu,
 * anchor, users, the cover path and fjs. Picked images flow from onActivityResult through Luban
 * compression to clientLogin, which fetches an access token, and then to upLoadFile on a new
 * thread. The fengmian flag, taken as cover when the image returns, decides whether the uploaded
 * URL becomes the cover path or a detail entry in fjs. Anchor, compere and classification picks
 * come back from other screens as EventBus events.
 */
package com.zalvarel.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.zalvarel.R;
import com.zalvarel.bean.Compere;
import com.zalvarel.bean.ContentClassificationType;
import com.zalvarel.bean.FileBean;
import com.zalvarel.bean.Fj;
import com.zalvarel.event.CreateLiveEvent;
import com.zalvarel.event.LeiberEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.LoadSignCaImgResp;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.OrgUserResp;
import com.zalvarel.ui.adapter.ShowFileAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.CameraPermissionDialog;
import com.zalvarel.ui.dialog.LiveSampleDialog;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.ui.dialog.SelectPictureDialog;
import com.zalvarel.ui.dialog.WheelPickDialog;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;
import com.zalvarel.util.GsonUtil;
import com.zalvarel.util.LoadFileUtil;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.view.SwitchButtonView;
import com.zalvarel.view.timepick.DatePickDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The activity is its own click listener, its own camera/album chooser for the cover, and the
 * item-click listener of the detail-image grid.
 */
public class CreateOrEditLiveActivityBack extends BaseActivity implements View.OnClickListener, SelectPictureDialog.onItemClickLisenter, OnItemClickListener {
    TextView tv_anchor_name;
    ImageView iv_type_free, iv_tpye_pwd;
    EditText edt_description, edt_detail, edt_pwd;
    TextView tv_jianjie_size, tv_xiangqing_size, tv_time;
    /**
     * Requested by verifyStoragePermissions under REQUEST_EXTERNAL_STORAGE. That code is 1, the
     * same number as GALLERY_REQUEST_CODE, but the two arrive through different callbacks, so they
     * do not collide.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    RecyclerView rvFile;
    TextView tv_shichang;
    TextView tv_qingxidu;
    SwitchButtonView sbv_huifang;
    SwitchButtonView sbv_yuyue;

    /**
     * Request codes that onActivityResult switches on to tell a camera capture from a gallery
     * pick.
     */
    public static final int CAMERA_REQUEST_CODE = 0;
    public static final int GALLERY_REQUEST_CODE = 1;
    /**
     * Camera output Uri set by takePhoto, or the picked Uri set in the gallery branch. It is shown
     * in grid tiles before the upload finishes.
     */
    Uri imageUri;
    /**
     * File path behind the camera Uri. The camera branch compresses this file rather than reading
     * a path back from imageUri.
     */
    String mTempPhotoPath;
    ImageView iv_bg_img;
    ImageView iv_bg_dianji;
    EditText edt_title;
    TextView tv_selected_leiber;
    /**
     * Compere list sent by createLive. It is replaced wholesale by a selection event or by the
     * comperes loaded in getDetail.
     */
    List<OrgUserResp.MapBean.UsersBeanX> users;
    TextView tv_compere_name;
    LoadingDialog dialog;
    ImageView iv_shu, iv_heng;
    /**
     * anchor supplies the id sent as "anchor". It starts as the current user and is created in
     * setCurrentUser before getDetail can set its id.
     */
    OrgUserResp.MapBean.UsersBeanX anchor, compere;
    TextView tv_title;
    /**
     * shichang and qingxidu hold the picked labels, not numbers. createLive turns them into
     * duration and definition. live_id is non-empty only in edit mode.
     */
    String shichang, qingxidu,live_id;
    /**
     * Start time in "yyyy-MM-dd HH:mm" form. createLive appends ":00" to it.
     */
    String time;
    /**
     * True while a cover image is being picked (set by tv_add_pic) and false for detail images
     * (set by onItemClick). onActivityResult reads it to route the result.
     */
    boolean fengmian;


    /**
     * Registering with EventBus before anything else lets the user-selection and classification
     * events reach this screen. initView has to run before getDetail, because getDetail writes
     * into views, the adapter and anchor, which initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live_layout);
        EventBus.getDefault().register(this);
        initView();
        verifyStoragePermissions(this);
        live_id=getIntent().getStringExtra("live_id");
        // An empty or absent live_id means create mode: the defaults from initView stay and
        // createLive sends no id.
        if(!TextUtils.isEmpty(live_id)){
            tv_title.setText("编辑信息");
            getDetail();
        }
    }

    /**
     * Cover URL sent as coverPlot. It is set from the loaded room or from a finished cover upload,
     * and createLive refuses to submit while it is empty.
     */
    String path;
    /**
     * Fetches the room by id and copies each stored value into both its widget and its backing
     * field, so an unchanged form resends the same values. Nothing happens when the result is not
     * SUCCESS or the request errors; the create-mode defaults then stay.
     */
    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom?id=";
        url=url+live_id;
        Observer<LiveDetailResp>observer=new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp liveDetailResp) {
                // Only a SUCCESS result fills the form. Any other result leaves the defaults
                // untouched.
                if(liveDetailResp.getResult().equals("SUCCESS")){
                    LiveDetailResp.ObjBean obj = liveDetailResp.getObj();
                    if(!TextUtils.isEmpty(obj.getTitle())){
                        edt_title.setText(obj.getTitle());
                    }
                    tv_time.setText("");
                    // Appending the minutes suffix rebuilds the same label the duration picker
                    // uses. For example, 90 becomes "90分钟", and createLive strips the suffix back
                    // to "90".
                    tv_shichang.setText(obj.getDuration() + "分钟");
                    // Definition codes 1, 2 and 3 map to the three quality labels in the order the
                    // quality picker lists them. createLive maps them back to the same codes.
                    if (obj.getDefinition() == 1) {
                        tv_qingxidu.setText("流畅");
                    } else if (obj.getDefinition() == 2) {
                        tv_qingxidu.setText("标清");
                    } else if (obj.getDefinition() == 3) {
                        tv_qingxidu.setText("高清");
                    }

                    tv_anchor_name.setText(obj.getAnchorUser().getName());

                    String dateTime = DataUtils.getDateTime(obj.getStartTime(), " yyyy-MM-dd HH:mm:ss");
                    tv_time.setText(dateTime);
                    // The loaded values are what a save sends back unless the user picks others.
                    time = DataUtils.getDateTime(obj.getStartTime(), "yyyy-MM-dd HH:mm");
                    shichang = tv_shichang.getText().toString();
                    qingxidu = tv_qingxidu.getText().toString();
                    tpye = obj.getType();
                    // "PC" is the classify value createLive sends for orientation 2. Anything else
                    // falls back to 1, which is sent as MOBILE.
                    orientation = "PC".equals(obj.getClassify()) ? 2 : 1;
                    (orientation == 2 ? iv_heng : iv_shu).setImageResource(R.mipmap.icon_cb_selected);
                    (orientation == 2 ? iv_shu : iv_heng).setImageResource(R.mipmap.icon_cb_un_selected);
                    (tpye == 2 ? iv_tpye_pwd : iv_type_free).setImageResource(R.mipmap.icon_cb_selected);
                    (tpye == 2 ? iv_type_free : iv_tpye_pwd).setImageResource(R.mipmap.icon_cb_un_selected);
                    edt_pwd.setVisibility(tpye == 2 ? View.VISIBLE : View.GONE);
                    edt_pwd.setText(obj.getPassword());
                    // The server flags use 1 for on. Any other value turns the switch and its
                    // field off.
                    huifang = obj.getPlayback() == 1;
                    yuyue = obj.getSubscription() == 1;
                    sbv_huifang.setChecked(huifang);
                    sbv_yuyue.setChecked(yuyue);
                    // Only the id is copied into the existing anchor object, because createLive
                    // sends nothing but anchor.getId().
                    anchor.setId(obj.getAnchorUser().getId());

                    String coverPlot = obj.getCoverPlot();
                    iv_bg_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    GlideManager.loadImg(CreateOrEditLiveActivityBack.this, coverPlot, iv_bg_img);
                    iv_bg_dianji.setVisibility(View.GONE);
                    // The stored cover URL counts as already uploaded, so the cover check in
                    // createLive passes without a new pick.
                    path = coverPlot;

                    if(!TextUtils.isEmpty(obj.getDescription())){
                        edt_description.setText(obj.getDescription());
                    }
                    if(!TextUtils.isEmpty(obj.getDetail())){
                        edt_detail.setText(obj.getDetail());

                    }

                    obj.getStatus();
                    List<LiveDetailResp.ObjBean.ComperesBean> comperes = obj.getComperes();
                    StringBuilder builder = new StringBuilder();
                    // Each compere is rebuilt as a user bean carrying id, name and code (from
                    // username), the fields createLive reads when it builds the compere JSON.
                    if (comperes != null && comperes.size()>0) {
                        if (comperes != null && comperes.size() > 0) {
                            users = new ArrayList<>();
                            for (LiveDetailResp.ObjBean.ComperesBean data : comperes) {
                                builder.append(data.getName() + ";");
                                OrgUserResp.MapBean.UsersBeanX user = new OrgUserResp.MapBean.UsersBeanX();
                                user.setId(data.getId());
                                user.setName(data.getName());
                                user.setCode(data.getUsername());
                                users.add(user);
                            }
                        }

                        tv_compere_name.setTextColor(Color.parseColor("#000000"));
                        // Dropping the last character removes the trailing separator. For names A
                        // and B, "A;B;" becomes "A;B".
                        tv_compere_name.setText(builder.toString().substring(0, builder.toString().length() - 1));
                    }
                    // The stored detail images go into the grid and fjs as uploads do, so a save
                    // keeps them.
                    String figures = obj.getDetailFigure();
                    if (!TextUtils.isEmpty(figures)) {
                        for (String figure : figures.split(",")) {
                            if (!TextUtils.isEmpty(figure)) {
                                FileBean fileBean = new FileBean();
                                fileBean.setUrl(figure);
                                fileBean.setLast(false);
                                adapter.addData(0, fileBean);
                                Fj fj = new Fj();
                                fj.setUrl(figure);
                                fjs.add(fj);
                            }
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
        };

        // The observer fills the form whenever the response arrives. This call returns at once.
        HttpController.getLiveRoom(observer,url);
    }

    /**
     * Asks for both storage permissions in one request, but only when write access is not yet
     * granted. The outcome is not checked here.
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Binds every view and click target, then sets the create-mode defaults: today as start time,
     * the first duration and quality labels, both switches on, and the current user as anchor.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_selected_leiber = findViewById(R.id.tv_selected_leiber);
        findViewById(R.id.ll_content_classification).setOnClickListener(this);
        findViewById(R.id.ll_anchor).setOnClickListener(this);
        findViewById(R.id.tv_create).setOnClickListener(this);
        tv_anchor_name = findViewById(R.id.tv_anchor_name);
        iv_type_free = findViewById(R.id.iv_type_free);
        iv_tpye_pwd = findViewById(R.id.iv_tpye_pwd);
        edt_description = findViewById(R.id.edt_description);
        tv_xiangqing_size = findViewById(R.id.tv_xiangqing_size);
        edt_detail = findViewById(R.id.edt_detail);
        edt_title = findViewById(R.id.edt_title);
        tv_time = findViewById(R.id.tv_time);
        iv_bg_img = findViewById(R.id.iv_bg_img);
        tv_compere_name = findViewById(R.id.tv_compere_name);
        iv_shu = findViewById(R.id.iv_shu);
        iv_heng = findViewById(R.id.iv_heng);
        iv_type_free.setOnClickListener(this);
        iv_tpye_pwd.setOnClickListener(this);
        iv_shu.setOnClickListener(this);
        iv_heng.setOnClickListener(this);
        tv_jianjie_size = findViewById(R.id.tv_jianjie_size);
        findViewById(R.id.ll_live_start_time).setOnClickListener(this);
        findViewById(R.id.ll_selected_compere).setOnClickListener(this);
        findViewById(R.id.tv_add_pic).setOnClickListener(this);
        findViewById(R.id.tv_sample_shu).setOnClickListener(this);
        findViewById(R.id.tv_heng_ping_live_sample).setOnClickListener(this);
        findViewById(R.id.ll_live_shichang).setOnClickListener(this);
        rvFile = findViewById(R.id.rv_file);
        tv_shichang = findViewById(R.id.tv_shichang);
        findViewById(R.id.ll_live_qingxidu).setOnClickListener(this);
        tv_qingxidu = findViewById(R.id.tv_qingxidu);
        sbv_huifang = findViewById(R.id.sbv_huifang);
        sbv_yuyue = findViewById(R.id.sbv_yuyue);
        edt_pwd = findViewById(R.id.edt_pwd);
        iv_bg_dianji = findViewById(R.id.iv_bg_dianji);
        // The grid and adapter must exist before getDetail can add stored detail images to them.
        initRecycler();
        addInputLisenter();
        setCurrentUser();
        // The switch is set checked before its listener is attached, so huifang keeps its field
        // default of true instead of being written by the listener.
        sbv_huifang.setChecked(true);
        tv_title = findViewById(R.id.tv_title);
        // The displayed text and time both come from DataUtils.getToday, so createLive can append
        // ":00" only if that value is in "yyyy-MM-dd HH:mm" form.
        tv_time.setText(DataUtils.getToday());
        time=DataUtils.getToday();
        shichang="30分钟";
        qingxidu="流畅";
        sbv_huifang.setOnCheckedChanged(isChecked -> {
            huifang = isChecked;
        });
        sbv_yuyue.setChecked(true);
        sbv_yuyue.setOnCheckedChanged(isChecked -> {
            yuyue = isChecked;
        });

    }

    /**
     * Pre-fills the anchor from values stored by MySpUtils. anchor is always created, even with no
     * stored id, and its id is left unset when none is stored.
     */
    private void setCurrentUser() {
        String currnentId = MySpUtils.getCurrnentId(this);
        String currnentName = MySpUtils.getCurrnentName(this);
        if (!TextUtils.isEmpty(currnentName)) {
            tv_anchor_name.setText(currnentName);
            tv_anchor_name.setTextColor(Color.parseColor("#000000"));
        }
        anchor = new OrgUserResp.MapBean.UsersBeanX();
        if (!TextUtils.isEmpty(currnentId)) {
            // Integer.parseInt throws on a stored id that is not a number.
            anchor.setId(Integer.parseInt(currnentId));
        }

    }

    /**
     * Live character counters for the two text boxes. For example, 12 typed characters show
     * "12/150". The watchers only display the count and do not cut the text.
     */
    private void addInputLisenter() {
        edt_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_jianjie_size.setText(s.length() + "/150");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_xiangqing_size.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Grid data: uploaded or loaded images are inserted at index 0, and the add tile stays as the
     * last item.
     */
    ShowFileAdapter adapter;

    /**
     * Four-column grid that starts with one FileBean marked last, which acts as the add tile. Its
     * delete listener removes a tile and the matching fjs entry. For example, with fjs [A,B,C] the
     * grid is [C,B,A,add], so position 0 removes index 3-1-0=2, which is C.
     */
    private void initRecycler() {
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rvFile.setLayoutManager(manager);
        List<FileBean> list = new ArrayList<>();
        FileBean fileBean = new FileBean();
        fileBean.setLast(true);
        list.add(fileBean);
        adapter = new ShowFileAdapter(R.layout.item_file_layout, list);
        adapter.setOnItemClickListener(this);
        rvFile.setAdapter(adapter);
        rvFile.setHasFixedSize(true);
        rvFile.setNestedScrollingEnabled(false);
        // Pictures go in at the front of the grid but at the end of fjs, so the grid's position
        // counts fjs from its end.
        adapter.setLisenter(position -> {
            adapter.getData().remove(position);
            adapter.notifyDataSetChanged();
            fjs.remove(fjs.size() - 1 - position);
        });


    }

    /**
     * 1 is a free room and 2 is password protected. It is sent as "type", and the password box is
     * shown only for 2.
     */
    int tpye = 1;
    /**
     * 1 sends classify MOBILE and 2 sends PC.
     */
    int orientation = 1;
    /**
     * Mirror the two switches and are sent as playback and subscription, 1 or 0.
     */
    boolean huifang = true;
    boolean yuyue = true;

    /**
     * Dispatches every clickable view bound in initView. Pickers write straight into the backing
     * fields, and the selection screens answer later through the EventBus subscribers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ll_content_classification:
                Intent intent = new Intent(this, ContentClassificationActivity.class);
                startActivity(intent);
                break;
            // The two orientation icons act as a radio pair: each tap selects one, clears the
            // other and sets orientation.
            case R.id.iv_shu:
                iv_shu.setImageResource(R.mipmap.icon_cb_selected);
                iv_heng.setImageResource(R.mipmap.icon_cb_un_selected);
                orientation = 1;
                break;
            case R.id.iv_heng:
                iv_heng.setImageResource(R.mipmap.icon_cb_selected);
                iv_shu.setImageResource(R.mipmap.icon_cb_un_selected);
                orientation = 2;
                break;
            case R.id.iv_tpye_pwd:
                tpye = 2;
                iv_type_free.setImageResource(R.mipmap.icon_cb_un_selected);
                iv_tpye_pwd.setImageResource(R.mipmap.icon_cb_selected);
                edt_pwd.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_type_free:
                iv_type_free.setImageResource(R.mipmap.icon_cb_selected);
                iv_tpye_pwd.setImageResource(R.mipmap.icon_cb_un_selected);
                tpye = 1;
                edt_pwd.setVisibility(View.GONE);
                break;
            // userType is set here so that the selection event, which arrives after the selection
            // screen closes, is read as an anchor pick (1) rather than a compere pick (2).
            case R.id.ll_anchor://选择主播
                Intent intent1 = new Intent(this, SelecteUserActivity.class);
                intent1.putExtra("userType", "zhubo");
                startActivity(intent1);
                userType = 1;
                break;
            case R.id.ll_selected_compere://选择主持人
                Intent intent2 = new Intent(this, SelecteUserActivity.class);
                intent2.putExtra("userType", "zhuchiren");
                startActivity(intent2);
                userType = 2;


                break;
            // All validation and the network call happen in createLive.
            case R.id.tv_create://创建直播间
                createLive();
                break;
            case R.id.ll_live_start_time: //直播时间
                showDatePickDialog(DatePickDialog.TYPE_YEAR, DatePickDialog.TYPE_MONTH, DatePickDialog.TYPE_DAY, DatePickDialog.TYPE_HOUR, DatePickDialog.TYPE_MINUTE);

                break;
            case R.id.tv_add_pic://添加图片
                // Marks the coming pick as the cover. The camera permission is checked first, and
                // the dialog that opens settings appears only when it is missing.
                fengmian = true;
                if (!checkPermissions(Manifest.permission.CAMERA)) {
                    CameraPermissionDialog setDialog = new CameraPermissionDialog(this, new CameraPermissionDialog.Lisenter() {
                        @Override
                        public void onOpenPermission() {
                            toPermission();
                        }

                        @Override
                        public void onCancle() {

                        }
                    });
                    setDialog.show();
                } else {
                    SelectPictureDialog dialog = new SelectPictureDialog(this, this);
                    dialog.show();
                }
                break;
            case R.id.tv_sample_shu:
                LiveSampleDialog dialog1 = new LiveSampleDialog(CreateOrEditLiveActivityBack.this);
                dialog1.show();
                dialog1.setInfo("竖屏直播", "竖屏直播，可与观众交流互动，交流更方便", R.mipmap.icon_live_shuping);
                break;
            case R.id.tv_heng_ping_live_sample:
                LiveSampleDialog dialog2 = new LiveSampleDialog(CreateOrEditLiveActivityBack.this);
                dialog2.show();
                dialog2.setInfo("横屏直播", "适用于真人演示类直播", R.mipmap.icon_live_heng);
                break;
            // The duration picker offers 30 to 240 minutes in steps of 30. Its label becomes
            // shichang, which createLive strips to a number.
            case R.id.ll_live_shichang: //直播时长
                List<String> shichangList = new ArrayList<>();
                shichangList.add("30分钟");
                shichangList.add("60分钟");
                shichangList.add("90分钟");
                shichangList.add("120分钟");
                shichangList.add("150分钟");
                shichangList.add("180分钟");
                shichangList.add("210分钟");
                shichangList.add("240分钟");
                WheelPickDialog shichangdialog = new WheelPickDialog(this, new WheelPickDialog.onOperationQuestion() {
                    @Override
                    public void selected(String result) {
                        tv_shichang.setText(result);

                        tv_shichang.setTextColor(Color.parseColor("#000000"));
                        shichang = result;

                    }
                });
                shichangdialog.show();
                shichangdialog.setData(shichangList);

                break;
            // The quality labels here must match the strings createLive compares against. A label
            // outside that set sends no definition.
            case R.id.ll_live_qingxidu: //清晰度
                List<String> qingxiduList = new ArrayList<>();
                qingxiduList.add("流畅");
                qingxiduList.add("标清");
                qingxiduList.add("高清");
                WheelPickDialog qingxidudialog = new WheelPickDialog(this, new WheelPickDialog.onOperationQuestion() {
                    @Override
                    public void selected(String result) {
                        qingxidu = result;
                        tv_qingxidu.setText(result);
                        tv_qingxidu.setTextColor(Color.parseColor("#000000"));
                    }
                });
                qingxidudialog.show();
                qingxidudialog.setData(qingxiduList);
                break;
            default:
                break;
        }
    }

    /**
     * Date-time picker limited to the period from now to one year ahead. Confirming stores the
     * choice in time with minute precision and shows it.
     */
    private void showDatePickDialog(int... types) {
        Calendar calendar = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, 1);


        new DatePickDialog.Builder()
                .setTypes(types)
                .setCurrentDate(calendar.getTime())
                .setStartDate(min.getTime())
                .setEndDate(max.getTime())
                .setOnSureListener((Date current) -> {
                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    time = sd.format(current);

                    tv_time.setText(time);
                    tv_time.setTextColor(Color.parseColor("#000000"));
                })
                .show(this);

    }

    /**
     * userType records which selection screen was opened last. list collects compere beans as they
     * are picked.
     */
    int userType = 1;
    List<OrgUserResp.MapBean.UsersBeanX> list = new ArrayList<>();

    /**
     * Receives the user picked on the selection screen, on the main thread. userType decides
     * whether it becomes the anchor or supplies the compere list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUser(OrgUserResp.MapBean.UsersBeanX user) {
        // The snake-case dept and id values are copied into their camel-case fields on the same
        // bean before it is kept as anchor.
        if (userType == 1) {
            user.setDeptName(user.getDept_name());
            user.setDeptId(user.getDept_id());
            user.setUserId(user.getId());
            anchor = user;
            tv_anchor_name.setText(user.getName());
        } else if (userType == 2) {
            // For a compere pick, the event's nested users list replaces the whole compere list;
            // the outer bean is not added to it. createLive reads that list.
            users = user.getUsers();


            user.setDeptName(user.getDept_name());
            user.setDeptId(user.getDept_id());
            user.setUserId(user.getId());
            compere = user;
            list.add(user);

            StringBuilder builder = new StringBuilder();
            if (users != null && users.size() > 0) {
                for (OrgUserResp.MapBean.UsersBeanX data : users) {
                    builder.append(data.getName() + ";");
                }
            }
            tv_compere_name.setTextColor(Color.parseColor("#000000"));
            // Names are joined with ";" and the trailing separator is cut. For example, "A;B;"
            // becomes "A;B". An empty users list leaves an empty string, and substring with an end
            // index of -1 would throw.
            tv_compere_name.setText(builder.toString().substring(0, builder.toString().length() - 1));


        }

    }


    /**
     * Shows the picked classification names joined with ";". They are only displayed in
     * tv_selected_leiber; createLive sends nothing from this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeiBer(LeiberEvent leiberEvent) {
        List<ContentClassificationType> list = leiberEvent.getList();
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (ContentClassificationType data : list) {
                builder.append(data.getName() + ";");
            }
            tv_selected_leiber.setTextColor(Color.parseColor("#000000"));
            tv_selected_leiber.setText(builder.toString().substring(0, builder.toString().length() - 1));
        }
    }

    /**
     * Builds the request map from the backing fields and posts it to createLiveRoom, which handles
     * both create and edit. Validation runs in order: title, cover, anchor, duration, quality. A
     * failed check shows a toast and drops the partly built map.
     */
    private void createLive() {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(edt_title.getText().toString())) {
            Toast.makeText(this, "直播标题不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // The id in the map is what makes the same endpoint edit an existing room instead of
        // creating one.
        if(!TextUtils.isEmpty(live_id)){
            map.put("id",live_id);
        }
        map.put("title", edt_title.getText().toString());
        if (!TextUtils.isEmpty(edt_description.getText().toString())) {
            map.put("description", edt_description.getText().toString());
        }
        // The cover check uses the uploaded URL, not the preview. A picked cover whose upload has
        // not finished, or has failed, still counts as missing.
        if(TextUtils.isEmpty(path)){
            Toast.makeText(this,"请上传封面图",Toast.LENGTH_LONG).show();
            return;
        }
        map.put("coverPlot", path);
        map.put("type", tpye);
        // The password is sent whenever the box has text, even when tpye is 1 and the box is
        // hidden.
        if (!TextUtils.isEmpty(edt_pwd.getText().toString())) {
            map.put("password", edt_pwd.getText().toString());
        }
        if (orientation == 1) {
            map.put("classify", "MOBILE");
        } else {
            map.put("classify", "PC");
        }
        if (huifang == true) {
            map.put("playback", 1);
        } else {
            map.put("playback", 0);
        }
        Log.e("LivePlayback",""+huifang);
        if (yuyue == true) {
            map.put("subscription", 1);
        } else {
            map.put("subscription", 0);
        }
        // time has minute precision, so ":00" produces a full "yyyy-MM-dd HH:mm:ss" value.
        if (!TextUtils.isEmpty(time)) {
            String s = time+":00";
            map.put("startTime", s);
        }

        // The numeric duration comes from the label. For example, "60分钟" gives the string "60".
        map.put("duration", shichang.replace("分钟", ""));
        if (qingxidu.equals("流畅")) {
            map.put("definition", 1);
        } else if (qingxidu.equals("标清")) {
            map.put("definition", 2);
        } else if (qingxidu.equals("高清")) {
            map.put("definition", 3);
        }
        if (!TextUtils.isEmpty(edt_detail.getText().toString())) {
            map.put("detail", edt_detail.getText().toString());
        }
        // Detail URLs are joined in fjs order with a trailing comma, e.g. "u1,u2,". getDetail
        // splits on commas and skips the empty last piece.
        if (fjs != null && fjs.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Fj data : fjs) {
                String url = data.getUrl();
                builder.append(url + ",");
            }
            map.put("detailFigure", builder.toString());
        }
        // anchor is created in setCurrentUser, so this check only fails if the anchor were set to
        // null somewhere else.
        if (anchor == null) {
            Toast.makeText(this, "主播不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(shichang)){
            Toast.makeText(this, "请选择直播时长", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(qingxidu)){
            Toast.makeText(this, "请选择清晰度", Toast.LENGTH_LONG).show();
            return;
        }
        map.put("anchor", anchor.getId());

        Compere compereObj = new Compere();
        List<Compere.CompereBean> mList = new ArrayList<>();
        // Comperes go out as a JSON string holding their ids joined by commas and the full beans.
        // For example, ids 12 and 15 give objStr "12,15" after the trailing comma is cut. With no
        // comperes, no compere key is sent.
        if (users != null && users.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (OrgUserResp.MapBean.UsersBeanX data : users) {
                Integer id = data.getId();
                builder.append(id + ",");
                Compere.CompereBean bean = new Compere.CompereBean();
                bean.setCode(data.getCode());
                bean.setName(data.getName());
                bean.setId(data.getId());
                bean.setDept_name(data.getDept_name());
                mList.add(bean);
            }
            compereObj.setObjStr(builder.toString().substring(0, builder.toString().length() - 1));
            compereObj.setObjs(mList);
            map.put("compere", GsonUtil.toJson(compereObj));
        }
        Log.e("LiveCompere", GsonUtil.toJson(compereObj));


        String url = Constant.API_URL + "/live/service/createLiveRoom";

        Observer<ApplicationLoginResp> observer = new Observer<ApplicationLoginResp>() {


            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp liveCreateResp) {
                // On success, a CreateLiveEvent is posted so other subscribers can refresh, a
                // create or edit toast is chosen by live_id, and the screen closes. Any other
                // result shows the server message. onError does nothing, so a network failure
                // leaves the form open without feedback.
                if (liveCreateResp.getResult().equals("SUCCESS")) {
                    EventBus.getDefault().post(new CreateLiveEvent());
                   if(TextUtils.isEmpty(live_id)){
                       Toast.makeText(CreateOrEditLiveActivityBack.this,"创建成功",Toast.LENGTH_LONG).show();
                   }else {
                       Toast.makeText(CreateOrEditLiveActivityBack.this,"编辑成功",Toast.LENGTH_LONG).show();
                   }

                    finish();

                } else {
                    Toast.makeText(CreateOrEditLiveActivityBack.this, liveCreateResp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        HttpController.createLiveRoom(observer, url, map);


    }

    /**
     * Unregistering here pairs with the registration in onCreate, so events stop reaching a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * SelectPictureDialog callbacks used for the cover picker opened from tv_add_pic. The grid
     * uses its own listener in showDialog.
     */
    @Override
    public void camera() {
        takePhoto();
    }

    @Override
    public void album() {
        choosePhoto();
    }

    /**
     * Returns a new bitmap turned by the given degrees. With 0, as every caller here passes, the
     * copy has the same size as the source.
     */
    public Bitmap rotateImage(Bitmap bm, final float orientationDegree) {
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    /**
     * Handles only RESULT_OK. A cancelled camera or gallery leaves the grid and the cover
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The picked image goes where it was asked for, whatever is tapped while it uploads.
            final boolean cover = fengmian;
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    try {
                        // The camera wrote the full image to imageUri through EXTRA_OUTPUT, so the
                        // data Intent is not read in this branch.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                        if(fengmian){
                            Bitmap bitmap1 = rotateImage(bitmap, 0);

                            iv_bg_img.setImageBitmap(bitmap1);
                            iv_bg_dianji.setVisibility(View.GONE);
                        }else {
                            // A detail tile with the local Uri is added at once. Its URL joins fjs
                            // only when the upload succeeds, so a failed upload leaves a tile with
                            // no matching fjs entry.
                            FileBean fileBean = new FileBean();

                            fileBean.setImageUri(imageUri);
                            fileBean.setLast(false);
                            adapter.addData(0, fileBean);
                        }


                        // The photo to compress is the file takePhoto handed to the camera.
                        String path = mTempPhotoPath;
                        //您的向服务器上传的代码
                        final File file1 = new File(path);
                        // Luban compresses the file into its own folder. Files under 10 KB are
                        // passed through unchanged, and the filter skips GIFs and empty paths.
                        // Only a successful compression starts the login and upload chain.
                        Luban.with(this)
                                .load(file1)
                                .ignoreBy(10)
                                .setTargetDir(file1.getParent())
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                    }
                                })
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // cover is passed along, not fengmian, because fengmian
                                        // can change before this asynchronous callback runs.
                                        clientLogin(file, cover);
                                        Log.e("LiveCompress", "onSuccess" + file.length());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("LiveCompress", "onError" + e.getMessage());
                                    }
                                }).launch();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GALLERY_REQUEST_CODE:
                    try {

                        // The gallery returns the picked image's content Uri in the result Intent.
                        // It is resolved to a file path because Luban and the upload need a File.
                        imageUri = data.getData();
                        if (imageUri != null) {
                            // getRealPathFromURI reads the MediaStore DATA column. Any exception
                            // along this path is caught below and the pick is dropped.
                            String path = getRealPathFromURI(imageUri);
                            final File file = new File(path);
                            if(fengmian){
                                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                                Bitmap bitmap1 = rotateImage(bitmap, 0);
                                iv_bg_img.setImageBitmap(bitmap1);
                                iv_bg_dianji.setVisibility(View.GONE);
                            }

                            Luban.with(this)
                                    .load(file)
                                    .ignoreBy(10)
                                    .setTargetDir(file.getParent())
                                    .filter(new CompressionPredicate() {
                                        @Override
                                        public boolean apply(String path) {
                                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                        }
                                    })
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            clientLogin(file, cover);
                                            Log.e("LiveCompress", "onSuccess" + file.length());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.e("LiveCompress", "onError" + e.getMessage());
                                        }
                                    }).launch();

                            // Unlike the camera branch, the detail tile is added after compression
                            // has been launched. Compression runs asynchronously, so the tile
                            // still appears before the upload finishes.
                            if(!fengmian){
                                FileBean fileBean = new FileBean();
                                fileBean.setImageUri(imageUri);
                                fileBean.setLast(false);
                                adapter.addData(0, fileBean);
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * First step of an upload: it exchanges the client credentials for an access token through
     * HttpController.login. On success it hands the file and its cover flag to upLoadFile on a new
     * thread. A failed login ends the chain with no message.
     */
    public void clientLogin(File file1, boolean cover) {
        Map<String, Object> pair = new HashMap<>();
        pair.put("clientId", "YOUR_CLIENT_ID");
        pair.put("clientSecret", "YOUR_CLIENT_SECRET");

        Observer<LoginResp> observer = new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp loginResp) {
                if (loginResp.isSuccess()) {
                    String access_token = loginResp.getData().getAccess_token();
                    if (file1 != null) {
                        Map<String, Object> uploadImg = new HashMap<>();
                        // These form fields go with the file. The storage service URL is built
                        // from Constant.BASEURL, not API_URL.
                        uploadImg.put("channelId", "ALI_OSS");
                        uploadImg.put("objectName", "objectName");

                        String url = Constant.BASEURL + "storage-service/storage/uploadFile";

                        // upLoadFile is run off the calling thread. It switches back with
                        // runOnUiThread for every dialog and toast.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                upLoadFile(url, uploadImg, file1, access_token, cover);
                            }
                        }).start();

                    }
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        HttpController.login(observer, pair);
    }

    @Override
    public void onCancle() {

    }

    /**
     * Uploads the file with the token. The cover flag decides whether the returned path replaces
     * the cover path or is appended to fjs. The loading dialog held in the dialog field is
     * replaced on every call and hidden on any response or failure.
     */
    public void upLoadFile(String url, Map<String, Object> maps, File file, String access_token, boolean cover) {
        runOnUiThread(() -> {
            dialog = new LoadingDialog(CreateOrEditLiveActivityBack.this);
            dialog.show();
        });
        LoadFileUtil.upLoadFile(url, maps, file, access_token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Log.e("huangguang", "onFailure" + e.getMessage());
                    Toast.makeText(CreateOrEditLiveActivityBack.this, "上传失败", Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.hide();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("huangguang", "onResponse");
                runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.hide();
                    }
                });
                // The body is read once, before the status is checked. A non-2xx response only
                // hides the dialog, with no toast.
                String string = response.body().string();
                if (response.isSuccessful()) {

                    Gson gson = new Gson();
                    Log.e("LiveUpload", string);
                    // Gson maps the body onto LoadSignCaImgResp. Only a success flag together with
                    // a non-null path changes path or fjs.
                    LoadSignCaImgResp uploadResp = gson.fromJson(string, LoadSignCaImgResp.class);
                    if (uploadResp.isSuccess()) {
                        if (uploadResp != null && uploadResp.getData() != null && uploadResp.getData().getPath() != null) {
                            // cover is fengmian as it was when the image was picked. The uploaded
                            // URL becomes the cover path when it is true and a detail attachment
                            // in fjs when it is false.
                            if(cover){
                                path = uploadResp.getData().getPath();
                            }else {
                                if (uploadResp.isSuccess() && uploadResp != null && uploadResp.getData() != null && uploadResp.getData().getPath() != null) {
                                    Fj fj = new Fj();
                                    fj.setUrl(uploadResp.getData().getPath());
                                    // Name and size come from the compressed file, not the
                                    // original pick.
                                    fj.setName(file.getName());
                                    fj.setSize(String.valueOf(file.length()));
                                    fjs.add(fj);
                                    Log.e("huangguang", fjs.toString());
                                }
                            }


                            Log.e("huangguang", uploadResp.getData().getPath());
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CreateOrEditLiveActivityBack.this, "上传失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CreateOrEditLiveActivityBack.this, "上传失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }

            }
        });
    }

    /**
     * Detail image URLs in the order they were uploaded or loaded. createLive joins them, the grid
     * delete listener counts into it from the end, and onItemClick caps it at 9.
     */
    List<Fj> fjs = new ArrayList<>();

    /**
     * Queries the DATA column of the content Uri and returns the first row's value.
     * loadInBackground runs the query on the calling thread, here the UI thread.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Sends the camera a FileProvider Uri for a fixed file name in external storage, so each
     * capture overwrites the previous one. The authority is the package name plus ".fileprovider",
     * which has to match a provider declared in the manifest.
     */
    private void takePhoto() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String filename = "photo.jpeg";

        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + filename;
        imageUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".fileprovider", new File(mTempPhotoPath));

        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }


    /**
     * Opens a picker over external images, filtered to JPEG. The chosen Uri comes back under
     * GALLERY_REQUEST_CODE.
     */
    private void choosePhoto() {
        Intent intentToPickPic = new Intent(Intent.ACTION_PICK, null);
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startActivityForResult(intentToPickPic, GALLERY_REQUEST_CODE);
    }

    /**
     * Any tap on a grid item sets fengmian to false, so the next pick is a detail image. Only the
     * add tile opens the picker, and only while fewer than 9 uploads are recorded in fjs; tiles
     * still uploading are not counted.
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FileBean fileBean = (FileBean) adapter.getData().get(position);
        fengmian = false;
        if (fileBean.isLast()) {
            if (fjs.size() >= 9) {
                Toast.makeText(this, "最多只能选9张", Toast.LENGTH_LONG).show();
                return;
            }
            showDialog();
        }
    }

    /**
     * Opens the same camera/album chooser as the cover path, but with its own listener. The
     * fengmian value set by the caller is what routes the result.
     */
    private void showDialog() {
        SelectPictureDialog selectPictureDialog =
                new SelectPictureDialog(this, new SelectPictureDialog.onItemClickLisenter() {
                    @Override
                    public void camera() {
                        takePhoto();
                    }

                    @Override
                    public void album() {
                        choosePhoto();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
        selectPictureDialog.show();
    }
}
