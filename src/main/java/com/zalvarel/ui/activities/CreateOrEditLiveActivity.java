/*
 * Drives one form that either creates a live room or edits one whose id arrives as the live_id
 * extra; in the edit case getDetail loads the room from the server and writes each value into both
 * a view and a field. Picked images are compressed with Luban. clientLogin then gets an access
 * token, and upLoadFile sends the file on a worker thread and stores the returned server path as
 * the cover (path) or as a detail image (fjs). Other screens send the chosen anchor, comperes and
 * labels back through EventBus, so the activity registers in onCreate and unregisters in
 * onDestroy. createLive checks the fields, turns them into one request map and posts it to
 * createLiveRoom. While status is 1 or 2, most picker taps are ignored.
 */
package com.zalvarel.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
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
import com.zalvarel.bean.Label;
import com.zalvarel.event.CreateLiveEvent;
import com.zalvarel.event.LeiberEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.LoadSignCaImgResp;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.OrgUserResp;
import com.zalvarel.net.entity.getLabelListResp;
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
import com.zalvarel.util.LogUtils;
import com.zalvarel.util.MySpUtils;
import com.zalvarel.view.SwitchButtonView;
import com.zalvarel.view.timepick.DatePickDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the click listener for every form control, as the cover-picture dialog's listener
 * (passed as this at tv_add_pic), and as the item listener of the detail-image grid.
 */
public class CreateOrEditLiveActivity extends BaseActivity implements View.OnClickListener, SelectPictureDialog.onItemClickLisenter, OnItemClickListener {

    TextView tv_qingxidu;
    ImageView iv_bg_img;
    RecyclerView rvFile;
    TextView tv_shichang;
    TextView tv_anchor_name;
    TextView tv_time;
    TextView tv_compere_name;
    ImageView iv_shu, iv_heng;
    TextView tv_jianjie_size;
    ImageView iv_bg_dianji;
    SwitchButtonView sbv_huifang;
    SwitchButtonView sbv_yuyue;
    ImageView iv_type_free, iv_tpye_pwd;
    EditText edt_title, edt_description, edt_detail, edt_pwd;
    TextView tv_xiangqing_size, tv_title;
    /**
     * tpye is sent as type; 2 shows edt_pwd and 1 hides it. orientation 1 is sent as classify
     * MOBILE and 2 as PC, and getDetail maps PC back to 2 and any other classify to 1.
     */
    int tpye = 1, orientation = 1;
    /**
     * Selects where a finished upload goes. True means the cover image, stored in path; false
     * means a detail image, appended to fjs. It is set to true by tv_add_pic and to false by
     * onItemClick. onActivityResult hands its value at the time of the pick through clientLogin
     * to upLoadFile, so a tap while the image uploads does not change its target.
     */
    boolean fengmian;
    /**
     * Both request codes are matched in onActivityResult to tell a camera result from a gallery
     * result.
     */
    public static final int CAMERA_REQUEST_CODE = 0x00;
    public static final int GALLERY_REQUEST_CODE = 0x01;
    private Uri mCameraUri;// 照相存放的uri
    /**
     * On Android 10 and above, onActivityResult fills this from mCameraUri, so both branches read
     * the photo from this field afterwards.
     */
    private String mCameraImagePath;// 拍照后存放的图片路径（小于Android 10）
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;// 是否是Android 10以上手机

    Uri imageUri;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together by verifyStoragePermissions, and only when write
     * access is not yet granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Server path of the cover image, sent as coverPlot; createLive refuses to save while it is
     * empty. getDetail sets it from the loaded room and upLoadFile replaces it after a cover
     * upload.
     */
    String path;
    /**
     * A new loading dialog is made for each upload and hidden again when that upload fails or gets
     * a response.
     */
    LoadingDialog dialog;
    boolean isEdit = true;
    ShowFileAdapter adapter;
    /**
     * Both start true, to match the switches that initView turns on, and follow each switch
     * through its change callback. createLive sends them as 1 or 0.
     */
    boolean huifang = true, yuyue = true;
    String live_id;
    LiveDetailResp.ObjBean obj;
    /**
     * time holds a minute-precision date string, and createLive appends ":00" to it. shichang
     * holds a duration label such as "30分钟", and createLive strips the suffix from it. qingxidu
     * holds one of the three definition labels, and createLive maps it to 1, 2 or 3.
     */
    String time, shichang, qingxidu;
    /**
     * status comes only from a loaded room. A new room keeps 0, so no picker is locked; 1 or 2
     * makes onClick ignore taps on orientation, type, anchor, definition, duration and compere.
     */
    int status, subscriptionCount;
    TextView tv_selected_leiber;
    private Label label;
    /**
     * Server URLs of the uploaded detail images, in upload order. createLive joins them into
     * detailFigure, and onItemClick caps new picks once nine are stored.
     */
    List<Fj> fjs = new ArrayList<>();
    /**
     * Comperes sent by createLive. getDetail builds this list from the loaded room, and each
     * compere selection replaces it as a whole.
     */
    List<OrgUserResp.MapBean.UsersBeanX> users;
    /**
     * Chooses which field the next user event fills in onSelectedUser: 1 fills the anchor, 2 fills
     * the comperes. It is set when SelecteUserActivity is launched.
     */
    int userType = 1;
    OrgUserResp.MapBean.UsersBeanX compere;
    OrgUserResp.MapBean.UsersBeanX anchor;
    List<OrgUserResp.MapBean.UsersBeanX> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live_layout);
        // Registration comes before any selection screen can post, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Must run before getDetail, whose callback writes into these views, the adapter and the
        // anchor object that initView creates.
        initView();
        verifyStoragePermissions(this);
        // A non-empty id switches the screen to edit mode: it changes the title, loads the room,
        // and later makes createLive send the id.
        live_id = getIntent().getStringExtra("live_id");
        if (!TextUtils.isEmpty(live_id)) {
            tv_title.setText("编辑信息");
            getDetail();
        }
    }

    String mTempPhotoPath;

    /**
     * Loads the room by live_id and copies every returned value into the matching view and field,
     * so a save without further edits sends the loaded state back. If the result is anything other
     * than SUCCESS, the form keeps the defaults set by initView.
     */
    private void getDetail() {
        String url = Constant.API_URL + "/live/service/getLiveRoom" + "?" + "id=" + live_id;
        HttpController.getLiveRoom(new Observer<LiveDetailResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LiveDetailResp baseResp) {
                if (baseResp.getResult().equals("SUCCESS")) {
                    obj = baseResp.getObj();
                    subscriptionCount = obj.getSubscriptionCount();
                    if (!TextUtils.isEmpty(obj.getTitle())) {
                        edt_title.setText(obj.getTitle());
                    }
                    tv_time.setText("");
                    // The duration is shown with the picker's suffix, e.g. 60 becomes "60分钟". This
                    // matches a wheel entry, and createLive turns it back into "60".
                    tv_shichang.setText(obj.getDuration() + "分钟");
                    // Definition values 1 to 3 map to the three labels in the order used by the
                    // wheel picker. Any other value leaves the default label from initView.
                    if (obj.getDefinition() == 1) {
                        tv_qingxidu.setText("流畅");
                    } else if (obj.getDefinition() == 2) {
                        tv_qingxidu.setText("标清");
                    } else if (obj.getDefinition() == 3) {
                        tv_qingxidu.setText("高清");
                    }
                    status = obj.getStatus();
                    tv_anchor_name.setText(obj.getAnchorUser().getName());
                    // startTime is parsed as a Long timestamp. The display format includes
                    // seconds, while the field written next keeps minutes only, because createLive
                    // adds ":00" itself.
                    String data = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), " yyyy-MM-dd HH:mm:ss");
                    tv_time.setText(data);
                    // The loaded values are what a save sends back unless the user picks others.
                    time = DataUtils.getDateTime(Long.valueOf(obj.getStartTime()), "yyyy-MM-dd HH:mm");
                    shichang = tv_shichang.getText().toString();
                    qingxidu = tv_qingxidu.getText().toString();
                    tpye = obj.getType();
                    orientation = "PC".equals(obj.getClassify()) ? 2 : 1;
                    (orientation == 2 ? iv_heng : iv_shu).setImageResource(R.mipmap.icon_cb_selected);
                    (orientation == 2 ? iv_shu : iv_heng).setImageResource(R.mipmap.icon_cb_un_selected);
                    (tpye == 2 ? iv_tpye_pwd : iv_type_free).setImageResource(R.mipmap.icon_cb_selected);
                    (tpye == 2 ? iv_type_free : iv_tpye_pwd).setImageResource(R.mipmap.icon_cb_un_selected);
                    edt_pwd.setVisibility(tpye == 2 ? View.VISIBLE : View.GONE);
                    edt_pwd.setText(obj.getPassword());
                    // Only the value 1 turns a switch on; any other value turns it off.
                    huifang = obj.getPlayback() == 1;
                    yuyue = obj.getSubscription() == 1;
                    sbv_huifang.setChecked(huifang);
                    sbv_yuyue.setChecked(yuyue);
                    // anchor already exists because setCurrentUser created it in initView, so only
                    // its id is replaced. createLive sends only that id.
                    anchor.setId(obj.getAnchorUser().getId());
                    String pic = obj.getCoverPlot();
                    GlideManager.loadImg(CreateOrEditLiveActivity.this, pic, iv_bg_img);
                    // The hint image is hidden as soon as a cover exists, just as it is after a
                    // new cover pick.
                    iv_bg_dianji.setVisibility(View.GONE);
                    // Keeping the server URL means a save without a new pick sends the existing
                    // cover again.
                    path = pic;
                    if (!TextUtils.isEmpty(obj.getDescription())) {
                        edt_description.setText(obj.getDescription());
                    }
                    if (!TextUtils.isEmpty(obj.getDetail())) {
                        edt_detail.setText(obj.getDetail());
                    }
                    // A label is kept only when it has display text. Otherwise the field stays
                    // null, and createLive leaves label out.
                    if (obj.getLabel() != null) {
                        if (!TextUtils.isEmpty(obj.getLabel().getLabelStr())) {
                            label = obj.getLabel();
                            tv_selected_leiber.setText(obj.getLabel().getLabelStr());
                            tv_selected_leiber.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    int status = obj.getStatus();
                    List<LiveDetailResp.ObjBean.ComperesBean> users = obj.getComperes();
                    StringBuilder builder = new StringBuilder();
                    // Each compere becomes a user object with id, name and code (taken from
                    // username), so createLive can rebuild the compere payload. Names are joined
                    // with ";" and the last separator is cut off, so "A;B;" becomes "A;B". The
                    // size check guarantees the string is not empty.
                    if (users != null && users.size() > 0) {
                        if (users != null && users.size() > 0) {
                            CreateOrEditLiveActivity.this.users = new ArrayList<>();
                            for (LiveDetailResp.ObjBean.ComperesBean users1 : users) {
                                builder.append(users1.getName() + ";");
                                OrgUserResp.MapBean.UsersBeanX user = new OrgUserResp.MapBean.UsersBeanX();
                                user.setId(users1.getId());
                                user.setName(users1.getName());
                                user.setCode(users1.getUsername());
                                CreateOrEditLiveActivity.this.users.add(user);
                            }
                        }
                        tv_compere_name.setTextColor(Color.parseColor("#000000"));
                        tv_compere_name.setText(builder.toString().substring(0, builder.toString().length() - 1));
                    }
                    // detailFigure is a comma-joined URL list, in the same form createLive writes.
                    // Java's split drops trailing empty parts, so "u1,u2," gives u1 and u2. Each
                    // is inserted at grid position 0, which shows u2, u1 and then the add tile,
                    // while fjs keeps u1, u2. That is the mirrored order that the delete handler
                    // in initRecycler expects.
                    String s = obj.getDetailFigure();
                    if (!TextUtils.isEmpty(s)) {
                        String[] urls = s.split(",");
                        for (int i = 0; i < urls.length; i++) {
                            String url = urls[i];
                            if (!TextUtils.isEmpty(url)) {
                                FileBean fileBean = new FileBean();
                                fileBean.setUrl(url);
                                fileBean.setLast(false);
                                adapter.addData(0, fileBean);
                                adapter.notifyDataSetChanged();
                                Fj fj = new Fj();
                                fj.setUrl(url);
                                fjs.add(fj);
                            }
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
            }

            @Override
            public void onComplete() {
                LogUtils.e("onComplete");
            }
        }, url);
    }

    /**
     * Checks only the write permission; if it is missing, both storage permissions are requested.
     * The request is asynchronous, and onCreate carries on without waiting for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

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
        // Sets up the adapter, the text counters and the anchor before anything else reads them.
        initRecycler();
        addInputLisenter();
        setCurrentUser();
        sbv_huifang.setChecked(true);
        tv_title = findViewById(R.id.tv_title);
        // Defaults let a new room be saved without opening any picker: the start time is today,
        // the duration 30 minutes, and the definition the first label. createLive appends ":00" to
        // whatever time holds.
        tv_time.setText(DataUtils.getToday());
        time = DataUtils.getToday();
        shichang = "30分钟";
        qingxidu = "流畅";
        // The fields are kept in step through the switch callbacks. createLive reads the fields,
        // not the switches.
        sbv_huifang.setOnCheckedChanged(isOn -> this.huifang = isOn);
        sbv_yuyue.setChecked(true);
        sbv_yuyue.setOnCheckedChanged(isYuyue -> this.yuyue = isYuyue);
    }

    /**
     * Shows the stored current user as the default anchor. After this call anchor is never null,
     * but it carries an id only when a stored id exists. Integer.valueOf throws
     * NumberFormatException if that id is not numeric.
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
            anchor.setId(Integer.valueOf(currnentId));
        }
    }

    /**
     * The counters only display the current length against 150 and 500; for example, 12 characters
     * in the description show "12/150".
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
     * A four-column grid that starts with one FileBean marked last, which acts as the add tile.
     * Pictures are inserted in front of it, so the tile stays at the end, and onItemClick opens
     * the picker only for that tile.
     */
    private void initRecycler() {
        rvFile.setLayoutManager(new GridLayoutManager(this, 4));
        List<FileBean> data = new ArrayList<>();
        FileBean fileBean = new FileBean();
        fileBean.setLast(true);
        data.add(fileBean);
        adapter = new ShowFileAdapter(R.layout.item_file_layout, data);
        adapter.setOnItemClickListener(this);
        rvFile.setAdapter(adapter);
        rvFile.setHasFixedSize(true);
        rvFile.setNestedScrollingEnabled(false);
        // Pictures go in at the front of the grid but at the end of fjs, so the grid's position
        // counts fjs from its end.
        adapter.setLisenter(position -> {
            adapter.getData().remove(position);
            adapter.notifyDataSetChanged();
            // Example: with a grid of c, b, a and the add tile, and fjs holding a, b, c, deleting
            // grid position 0 (c) removes fjs index 3 - 1 - 0 = 2, which is c.
            fjs.remove(fjs.size() - 1 - position);
        });
    }

    @Override
    public void onClick(View view) {
        // Each locked case returns early while status is 1 or 2. The start time, classification,
        // sample dialogs, cover picture and save stay usable in every status.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_heng:
                if (status == 1 || status == 2) {
                    return;
                }
                iv_heng.setImageResource(R.mipmap.icon_cb_selected);
                iv_shu.setImageResource(R.mipmap.icon_cb_un_selected);
                orientation = 2;
                break;
            case R.id.iv_shu:
                if (status == 1 || status == 2) {
                    return;
                }
                iv_shu.setImageResource(R.mipmap.icon_cb_selected);
                iv_heng.setImageResource(R.mipmap.icon_cb_un_selected);
                orientation = 1;
                break;
            case R.id.iv_tpye_pwd:
                if (status == 1 || status == 2) {
                    return;
                }
                tpye = 2;
                iv_type_free.setImageResource(R.mipmap.icon_cb_un_selected);
                iv_tpye_pwd.setImageResource(R.mipmap.icon_cb_selected);
                edt_pwd.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_type_free:
                if (status == 1 || status == 2) {
                    return;
                }
                iv_type_free.setImageResource(R.mipmap.icon_cb_selected);
                iv_tpye_pwd.setImageResource(R.mipmap.icon_cb_un_selected);
                tpye = 1;
                edt_pwd.setVisibility(View.GONE);
                break;
            case R.id.ll_anchor:
                if (status == 1 || status == 2) {
                    return;
                }
                Intent intent = new Intent(this, SelecteUserActivity.class);
                intent.putExtra("userType", "zhubo");
                startActivity(intent);
                // startActivity does not run the selection screen at once, so setting userType
                // after it is still early enough: the user event only arrives later on the main
                // thread.
                userType = 1;
                break;
            case R.id.ll_content_classification:
                // Passes the current label so the classification screen can start from it. The new
                // choice comes back as a LeiberEvent to onLeiBer.
                startActivity(new Intent(this, ContentClassificationActivity.class).putExtra("classification", label));
                break;
            case R.id.ll_live_qingxidu:
                if (status == 1 || status == 2) {
                    return;
                }
                List<String> qingxidu = new ArrayList<>();
                qingxidu.add("流畅");
                qingxidu.add("标清");
                qingxidu.add("高清");
                WheelPickDialog wheelPickDialog = new WheelPickDialog(this, new WheelPickDialog.onOperationQuestion() {
                    @Override
                    public void selected(String text) {
                        // A choice writes both the label and the field; createLive later maps the
                        // label to a definition number.
                        CreateOrEditLiveActivity.this.qingxidu = text;
                        tv_qingxidu.setText(text);
                        tv_qingxidu.setTextColor(Color.parseColor("#000000"));
                    }
                });
                wheelPickDialog.show();
                wheelPickDialog.setData(qingxidu);
                break;
            case R.id.ll_live_shichang:
                if (status == 1 || status == 2) {
                    return;
                }
                // Durations run in 30-minute steps from 30 to 240. createLive strips the suffix,
                // so "90分钟" is sent as "90".
                List<String> shichang = new ArrayList<>();
                shichang.add("30分钟");
                shichang.add("60分钟");
                shichang.add("90分钟");
                shichang.add("120分钟");
                shichang.add("150分钟");
                shichang.add("180分钟");
                shichang.add("210分钟");
                shichang.add("240分钟");
                WheelPickDialog wheelPickDialog1 = new WheelPickDialog(this, new WheelPickDialog.onOperationQuestion() {
                    @Override
                    public void selected(String text) {
                        tv_shichang.setText(text);
                        tv_shichang.setTextColor(Color.parseColor("#000000"));
                        CreateOrEditLiveActivity.this.shichang = text;
                    }
                });
                wheelPickDialog1.show();
                wheelPickDialog1.setData(shichang);
                break;
            case R.id.ll_live_start_time:
                showDatePickDialog(DatePickDialog.TYPE_YEAR, DatePickDialog.TYPE_MONTH, DatePickDialog.TYPE_DAY, DatePickDialog.TYPE_HOUR, DatePickDialog.TYPE_MINUTE);
                break;
            case R.id.ll_selected_compere:
                if (status == 1 || status == 2) {
                    return;
                }
                Intent intent1 = new Intent(this, SelecteUserActivity.class);
                intent1.putExtra("userType", "zhuchiren");
                startActivity(intent1);
                userType = 2;
                break;
            case R.id.tv_sample_shu:
                LiveSampleDialog dialog = new LiveSampleDialog(this);
                dialog.show();
                dialog.setInfo("竖屏直播", "竖屏直播，可与观众交流互动，交流更方便", R.mipmap.icon_live_shuping);
                break;
            case R.id.tv_heng_ping_live_sample:
                LiveSampleDialog dialog1 = new LiveSampleDialog(this);
                dialog1.show();
                dialog1.setInfo("横屏直播", "适用于真人演示类直播", R.mipmap.icon_live_heng);
                break;
            case R.id.tv_add_pic:
                // The target is set to cover before the permission check. If camera permission is
                // missing, the dialog offers the permission screen instead, and the gallery path
                // is blocked as well until the permission is granted.
                fengmian = true;
                if (!checkPermissions(Manifest.permission.CAMERA)) {
                    new CameraPermissionDialog(this, new CameraPermissionDialog.Lisenter() {
                        @Override
                        public void onCancle() {
                        }

                        @Override
                        public void onOpenPermission() {
                            toPermission();
                        }
                    }).show();
                    return;
                }
                // Passing this routes the dialog's choice to camera() and album() below. Those
                // call the same openCamera and choosePhoto as the grid's dialog; only the fengmian
                // value differs.
                new SelectPictureDialog(this, this).show();
                break;
            case R.id.tv_create:
                createLive();
                break;
        }
    }

    /**
     * The selectable range runs from now to one year ahead, and the picker opens on the current
     * moment.
     */
    private void showDatePickDialog(int... types) {
        Calendar calendar = Calendar.getInstance();
        Calendar mincalendar = Calendar.getInstance();
        Calendar maxcalendar = Calendar.getInstance();
        maxcalendar.add(Calendar.YEAR, 1);
        new DatePickDialog.Builder().
                setTypes(types)
                .setCurrentDate(calendar.getTime())
                .setStartDate(mincalendar.getTime())
                .setEndDate(maxcalendar.getTime())
                .setOnSureListener(date -> {
                    // Minute precision only: picking 14:05 stores "yyyy-MM-dd 14:05", and
                    // createLive sends it as "...14:05:00".
                    time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    tv_time.setText(time);
                    tv_time.setTextColor(Color.parseColor("#000000"));
                })
                .show(this);
    }

    /**
     * Delivered on the main thread, and userType decides which field the user fills. For the
     * anchor, the department fields and userId are copied from the raw ones before the user
     * replaces anchor. For comperes, the event's nested user list replaces users.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUser(OrgUserResp.MapBean.UsersBeanX user) {
        if (userType == 1) {
            user.setDeptName(user.getDept_name());
            user.setDeptId(user.getDept_id());
            user.setUserId(user.getId());
            anchor = user;
            tv_anchor_name.setText(user.getName());
        } else if (userType == 2) {
            users = user.getUsers();
            user.setDeptName(user.getDept_name());
            user.setDeptId(user.getDept_id());
            user.setUserId(user.getId());
            this.compere = user;
            list.add(user);
            // The display text is the names from the nested list joined with ";", with the last
            // separator removed.
            StringBuilder builder = new StringBuilder();
            if (users != null && users.size() > 0) {
                List<OrgUserResp.MapBean.UsersBeanX> rows = users;
                for (OrgUserResp.MapBean.UsersBeanX rowsBean : rows) {
                    String name = rowsBean.getName();
                    builder.append(name + ";");
                }
            }
            tv_compere_name.setTextColor(Color.parseColor("#000000"));
            tv_compere_name.setText(builder.toString().substring(0, builder.toString().length() - 1));
        }

    }

    /**
     * Turns the chosen classification entries into one Label: names joined with "," (A and B give
     * "A,B") plus the entry list. An empty or null list clears label, so createLive then leaves
     * label out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeiBer(LeiberEvent event) {
        List<ContentClassificationType> list = event.getList();
        if (list != null && list.size() > 0) {
            label = new Label();
            StringBuilder builder = new StringBuilder();
            List<getLabelListResp.MapBean.RowsBean.ListBean> beans = new ArrayList<>();
            for (ContentClassificationType bean : list) {
                getLabelListResp.MapBean.RowsBean.ListBean listBean = bean.getListBean();
                builder.append(listBean.getLabelName());
                builder.append(",");
                beans.add(listBean);
            }
            label.setLabelStr(builder.toString().substring(0, builder.toString().length() - 1));
            label.setLabels(beans);
            tv_selected_leiber.setTextColor(Color.parseColor("#000000"));
            tv_selected_leiber.setText(label.getLabelStr());
        } else {
            label = null;
            tv_selected_leiber.setText(null);
        }

    }

    /**
     * Gathers the form into one map and posts it to createLiveRoom; an id in the map marks an
     * edit. Checks run in this order: title, cover path, anchor, duration, definition. The first
     * that fails shows a toast and returns before any request is sent.
     */
    private void createLive() {
        Map<String, Object> maps = new HashMap<>();
        if (TextUtils.isEmpty(edt_title.getText().toString())) {
            Toast.makeText(this, "直播标题不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!TextUtils.isEmpty(live_id)) {
            maps.put("id", live_id);
        }
        maps.put("title", edt_title.getText().toString());
        if (!TextUtils.isEmpty(edt_description.getText().toString())) {
            maps.put("description", edt_description.getText().toString());
        }
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, "请上传封面图", Toast.LENGTH_LONG).show();
            return;
        }
        maps.put("coverPlot", path);
        maps.put("type", tpye);
        if (!TextUtils.isEmpty(edt_pwd.getText().toString())) {
            maps.put("password", edt_pwd.getText().toString());
        }
        if (orientation == 1) {
            maps.put("classify", "MOBILE");
        } else {
            maps.put("classify", "PC");
        }
        if (huifang) {
            maps.put("playback", 1);
        } else {
            maps.put("playback", 0);
        }
        Log.e("LivePlayback", "" + huifang);
        if (yuyue) {
            maps.put("subscription", 1);
        } else {
            maps.put("subscription", 0);
        }
        if (!TextUtils.isEmpty(time)) {
            // Adds the seconds the server format expects: "...14:05" becomes "...14:05:00".
            maps.put("startTime", time + ":00");
        }
        maps.put("duration", shichang.replace("分钟", ""));
        // A label outside the three known ones adds no definition key at all.
        if (qingxidu.equals("流畅")) {
            maps.put("definition", 1);
        } else if (qingxidu.equals("标清")) {
            maps.put("definition", 2);
        } else if (qingxidu.equals("高清")) {
            maps.put("definition", 3);
        }
        if (!TextUtils.isEmpty(edt_detail.getText().toString())) {
            maps.put("detail", edt_detail.getText().toString());
        }
        // URLs are joined with a trailing comma, e.g. u1 and u2 give "u1,u2,". getDetail's split
        // reads this form back.
        if (fjs != null && fjs.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Fj fj : fjs) {
                builder.append(fj.getUrl() + ",");
            }
            maps.put("detailFigure", builder.toString());
        }
        if (anchor == null) {
            Toast.makeText(this, "主播不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(shichang)) {
            Toast.makeText(this, "请选择直播时长", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(qingxidu)) {
            Toast.makeText(this, "请选择清晰度", Toast.LENGTH_LONG).show();
            return;
        }
        maps.put("anchor", anchor.getId());
        Compere compere1 = new Compere();
        List<Compere.CompereBean> list1 = new ArrayList<>();
        // Compere ids are joined without a trailing comma, so ids 7 and 9 give objStr "7,9". objs
        // carries code, name, id and department for each compere, and the whole object is sent as
        // JSON.
        if (users != null && users.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (OrgUserResp.MapBean.UsersBeanX user : users) {
                builder.append(user.getId() + ",");
                Compere.CompereBean bean = new Compere.CompereBean();
                bean.setCode(user.getCode());
                bean.setName(user.getName());
                bean.setId(user.getId());
                bean.setDept_name(user.getDept_name());
                list1.add(bean);
            }
            compere1.setObjStr(builder.toString().substring(0, builder.toString().length() - 1));
            compere1.setObjs(list1);
            maps.put("compere", GsonUtil.toJson(compere1));
        }
        // Sent only when the label has entries. A label loaded with display text but no entry list
        // is not sent again.
        if (label != null && label.getLabels() != null && !label.getLabels().isEmpty()) {
            maps.put("label", GsonUtil.toJson(label));
        }
        Log.e("LiveCompere", GsonUtil.toJson(compere1));
        String url = Constant.API_URL + "/live/service/createLiveRoom";
        HttpController.createLiveRoom(new Observer<ApplicationLoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApplicationLoginResp baseResp) {
                // On SUCCESS a CreateLiveEvent is posted for any subscribers, the list screen
                // opens and this screen closes. On any other result the server's message is shown
                // and the form stays open for another try.
                if (baseResp.getResult().equals("SUCCESS")) {
                    EventBus.getDefault().post(new CreateLiveEvent());
                    if (TextUtils.isEmpty(live_id)) {
                        Toast.makeText(CreateOrEditLiveActivity.this, "创建成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CreateOrEditLiveActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
                    }
                    startActivity(new Intent(CreateOrEditLiveActivity.this, MyLiveActivity.class));
                    CreateOrEditLiveActivity.this.finish();
                } else {
                    Toast.makeText(CreateOrEditLiveActivity.this, baseResp.getResultMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, url, maps);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any tap in the grid sets the upload target to detail images, but only the add tile opens the
     * picker. The limit counts fjs, that is the uploads already stored, so nine stored URLs block
     * a tenth pick.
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

    private void showDialog() {
        SelectPictureDialog dialog = new SelectPictureDialog(this,
                new SelectPictureDialog.onItemClickLisenter() {
                    @Override
                    public void camera() {
                        openCamera();
                    }

                    @Override
                    public void album() {
                        choosePhoto();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
        dialog.show();
    }

    @Override
    public void onCancle() {

    }

    @Override
    public void camera() {
        openCamera();
    }

    @Override
    public void album() {
        choosePhoto();
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering on; at 90 or 270 degrees the
     * width and height swap.
     */
    public Bitmap rotateImage(Bitmap image, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns a result other than RESULT_OK, so nothing in the form
        // changes.
        if (resultCode == RESULT_OK) {
            final boolean cover = fengmian;
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // On Android 10 and above the camera wrote into a MediaStore URI, so the file
                    // path is looked up from that URI before the shared code below reads
                    // mCameraImagePath.
                    if (isAndroidQ) {
                        // Android 10 使用图片uri加载
                        mCameraImagePath = getRealPathFromURI(mCameraUri);
                    }
                    // The preview uses the local file at once, while the server path only arrives
                    // after compression and upload.
                    if (fengmian) {
                        GlideManager.loadImg(mContext, mCameraImagePath, iv_bg_img);
                        iv_bg_dianji.setVisibility(View.GONE);
                    } else {
                        FileBean bean = new FileBean();
                        bean.setImageurl(mCameraImagePath);
                        bean.setLast(false);
                        adapter.addData(0, bean);
                        adapter.notifyDataSetChanged();
                    }
                    File file = new File(mCameraImagePath);
                    // Luban writes the compressed copy next to the original. Files under 20 KB are
                    // left as they are, and the result goes to clientLogin along with the target
                    // captured above.
                    Luban.with(this)
                            .load(file)
                            .ignoreBy(20)
                            .setTargetDir(file.getParent())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    clientLogin(file, cover);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogUtils.eTag("Luban", e);
                                }
                            }).launch();
                } else {
                    Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                try {
                    imageUri = data.getData();
                    // 可以使用图片uri加载
                    if (imageUri != null) {

                        // The path is resolved before the cover branch so the same file can be
                        // compressed and uploaded below.
                        File file = new File(getRealPathFromURI(imageUri));
                        if (fengmian) {
                            ContentResolver resolver = getContentResolver();
                            InputStream inputStream = resolver.openInputStream(imageUri);
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            int squareWidth = Math.min(iv_bg_img.getWidth(), bitmap.getWidth());
                            int squareHeight = Math.min(iv_bg_img.getHeight(), bitmap.getHeight());
                            Bitmap.createBitmap(bitmap, 0, 0, squareWidth, squareHeight);
                            iv_bg_img.setImageBitmap(rotateImage(bitmap, 0));
                            iv_bg_dianji.setVisibility(View.GONE);
                        }
                        Luban.with(CreateOrEditLiveActivity.this)
                                .load(file)
                                .ignoreBy(20)
                                .setTargetDir(file.getParent())
                                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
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
                                        LogUtils.eTag("Luban", e);
                                    }
                                }).launch();
                        // The grid shows the picked image from its URI right away, while fjs only
                        // gains the URL once the upload succeeds.
                        if (!fengmian) {
                            FileBean fileBean = new FileBean();
                            fileBean.setImageUri(imageUri);
                            fileBean.setLast(false);
                            adapter.addData(0, fileBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * First logs in with the client credentials to get an access token, then uploads the file with
     * that token on a new thread, because upLoadFile expects to run off the main thread and posts
     * its view changes back itself. If the login fails or the file is null, nothing is uploaded
     * and no message is shown.
     */
    public void clientLogin(File file, boolean cover) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("clientId", "YOUR_CLIENT_ID");
        maps.put("clientSecret", "YOUR_CLIENT_SECRET");
        HttpController.login(new Observer<LoginResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LoginResp baseResp) {
                if (baseResp.isSuccess()) {
                    String access_token = baseResp.getData().getAccess_token();
                    if (file != null) {
                        Map<String, Object> fileds = new HashMap<>();
                        // These form fields are sent with the file on every upload.
                        fileds.put("channelId", "ALI_OSS");
                        fileds.put("objectName", "objectName");
                        String url = Constant.BASEURL + "storage-service/storage/uploadFile";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                upLoadFile(url, fileds, file, access_token, cover);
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
        }, maps);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            Uri photoUri = null;
            // Android 10 and above get a MediaStore URI. Older versions get a file in the app's
            // picture directory, exposed through FileProvider on Android 7 and above, because
            // plain file URIs cannot be passed to another app there.
            if (isAndroidQ) {
                photoUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }

            // Kept for onActivityResult, which resolves this URI to a path on Android 10 and
            // above.
            mCameraUri = photoUri;
            // Without a target URI, for example when the file could not be created, the camera is
            // not launched.
            if (photoUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    /**
     * The file name is the timestamp in the pattern yyyyMMdd_HHmmss. Returns null when the storage
     * for that file is not mounted, and openCamera then skips the camera.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File tempFile = new File(storageDir, timeStamp);
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
            return null;
        }
        return tempFile;
    }

    /**
     * Inserts an empty image row into external MediaStore storage when it is mounted, or into
     * internal storage otherwise. The returned content URI is where the camera writes the photo.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Called from the worker thread started in clientLogin, so every view and toast change goes
     * through runOnUiThread. The server path of the uploaded file becomes the cover (path) or a
     * new detail entry (fjs), depending on cover.
     */
    public void upLoadFile(String url, Map<String, Object> fileds, File imgFile, String access_token, boolean cover) {
        runOnUiThread(() -> {
            dialog = new LoadingDialog(CreateOrEditLiveActivity.this);
            dialog.show();
        });
        LoadFileUtil.upLoadFile(url, fileds, imgFile, access_token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Log.e("LiveUpload", "onFailure" + e.getMessage());
                    Toast.makeText(CreateOrEditLiveActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.hide();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("LiveUpload", "onResponse");
                runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.hide();
                    }
                });
                // The body can be read only once, so it is read here, before the status check.
                String mJsonData = response.body().string();
                if (response.isSuccessful()) {
                    Gson gsondata = new Gson();
                    Log.e("LiveUpload", mJsonData);
                    // The cover flag chosen at pick time decides where the returned path goes:
                    // into path for the cover, or into a new fjs entry for a detail image.
                    LoadSignCaImgResp uploadResp = gsondata.fromJson(mJsonData, LoadSignCaImgResp.class);
                    if (uploadResp.isSuccess()) {
                        boolean flag = false;
                        if (uploadResp != null && uploadResp.getData() != null && uploadResp.getData().getPath() != null) {
                            flag = true;
                            if (cover) {
                                path = uploadResp.getData().getPath();
                            } else {
                                if (uploadResp.isSuccess()) {
                                    if (uploadResp != null && uploadResp.getData() != null && uploadResp.getData().getPath() != null) {
                                        Fj fj=new Fj();
                                        fj.setUrl(uploadResp.getData().getPath());
                                        fj.setName(imgFile.getName());
                                        // The stored size is the compressed file's length in
                                        // bytes, as a string.
                                        fj.setSize(imgFile.length()+"");
                                        fjs.add(fj);
                                        Log.e("LiveUpload", fjs.toString());
                                    }

                                }
                            }
                            Log.e("LiveUpload", uploadResp.getData().getPath());
                        }
                        // A successful reply without a path still counts as a failed upload and
                        // shows the same toast.
                        if (!flag) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CreateOrEditLiveActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CreateOrEditLiveActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            }
        });
    }

    private String getRealPathFromURI(Uri contentUri) {
        try {
            File file = new File(contentUri.getPath());
            if (file.exists() && file.isFile()) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void takePhoto() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTempPhotoPath = Environment.getExternalStorageDirectory()
                + File.separator + "photo.jpeg";
        imageUri = FileProvider.getUriForFile(CreateOrEditLiveActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(mTempPhotoPath));
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takeIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * Opens the external image collection limited to image/jpeg; the result comes back to
     * onActivityResult under GALLERY_REQUEST_CODE.
     */
    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/jpeg");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

}
