/*
 * Lets the user pick labels for a piece of content from two panes: a left list of label types and
 * a right three-column grid holding the chosen type's header, its labels and, where the type
 * allows it, an add cell. Labels chosen earlier arrive as a serialized Label extra and seed
 * mSelectList. Each toggle in the grid updates mSelectList and posts the whole list on EventBus as
 * a LeiberEvent. getList loads the types once and fills both panes. A left click rebuilds the grid
 * from the cached rows, which refreshRows reloads after a label is saved or removed. A long press
 * turns on edit mode, where a label can be deleted after a confirm dialog; typing a name and then
 * hiding the keyboard saves a new label of the shown type.
 */
package com.zalvarel.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.R;
import com.zalvarel.bean.ContentClassificationLeftBean;
import com.zalvarel.bean.ContentClassificationType;
import com.zalvarel.bean.Label;
import com.zalvarel.event.LeiberEvent;
import com.zalvarel.net.Constant;
import com.zalvarel.net.HttpController;
import com.zalvarel.net.entity.SaveLabelResp;
import com.zalvarel.net.entity.getLabelListResp;
import com.zalvarel.ui.adapter.ContentClasificationAdapter;
import com.zalvarel.ui.adapter.ContentClassificationLeftAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.dialog.DetectedLebelDialog;
import com.zalvarel.ui.dialog.LoadingDialog;
import com.zalvarel.lisenter.SoftKeyBoardListener;
import com.zalvarel.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ContentClassificationActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView rv_left;
    RecyclerView rv_right;

    ContentClassificationLeftAdapter adapter;
    ContentClasificationAdapter contentClasificationAdapter;
    private LoadingDialog mDialog;
    /**
     * Current selection, sent to listeners on every change. A toggle-off takes a cell out with
     * List.remove, so the entry for a shown label must be the displayed cell itself; choose swaps
     * it in for that reason.
     */
    List<ContentClassificationType> mSelectList = new ArrayList<>();

    List<ContentClassificationLeftBean> lists = new ArrayList<>();
    int leftPos;
    /**
     * Type rows from the last getLabelList reply, indexed by left-list position. getList and
     * refreshRows both replace it.
     */
    private List<getLabelListResp.MapBean.RowsBean> rows;
    /**
     * Type currently shown in the grid. A newly typed label is saved under its typeId.
     */
    getLabelListResp.MapBean.RowsBean rowsBean;
    /**
     * Latest text from the grid's edit field, set through onText and read when the keyboard hides.
     */
    String textname;
    /**
     * Last name saved with a SUCCESS reply, so hiding the keyboard again with the same text does
     * not save it twice.
     */
    String lasttextname;
    /**
     * Labels passed in by the caller; any grid cell whose ListBean equals one of them starts
     * selected.
     */
    private Label label;
    /**
     * Intent extra key under which the caller passes its Label.
     */
    public static final String CLASSIFICATION = "classification";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_classification_layout);
        if (getIntent() != null){
            label = (Label) getIntent().getSerializableExtra(CLASSIFICATION);
        }
        // Every label chosen before is in the selection from the start, whichever type shows it.
        if (label != null && label.getLabels() != null) {
            for (getLabelListResp.MapBean.RowsBean.ListBean chosen : label.getLabels()) {
                ContentClassificationType cell = new ContentClassificationType();
                cell.setListBean(chosen);
                cell.setSelected(true);
                mSelectList.add(cell);
            }
        }
        // Order matters: initView finds the RecyclerViews that initRecycler uses, and initRecycler
        // creates both adapters before getList's reply calls setData on them.
        initView();
        initRecycler();
        getList();
    }

    /**
     * Puts a preselected cell in the selection, in the place of the earlier cell of its label, so
     * each label is chosen once and a toggle of the cell shown removes it.
     */
    private void choose(ContentClassificationType cell, getLabelListResp.MapBean.RowsBean.ListBean bean) {
        // Example: a seeded cell A for label L sits at index 2. When L's type is shown, its new
        // cell B replaces A at index 2; switching away and back replaces B with cell C. Without
        // the swap, L would be in the list twice and untoggling C would leave a stale entry.
        for (int s = 0; s < mSelectList.size(); s++) {
            if (bean.equals(mSelectList.get(s).getListBean())) {
                mSelectList.set(s, cell);
                return;
            }
        }
        mSelectList.add(cell);
    }

    private void getList(){
        if (!isDestroyed()) {
            // The loading dialog is shown only on a live activity and is dismissed in both onNext
            // and onError.
            mDialog = new LoadingDialog(this);
            mDialog.show();
        }
        String url = Constant.API_URL+"/label/getLabelList";
        Map<String,Object> map =new HashMap<>();
        // Fixed type value and a page size of 1000, so all types and their labels come back in one
        // page.
        map.put("type","直播");
        map.put("pageSize","1000");
        HttpController.list(new Observer<getLabelListResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                
            }

            @Override
            public void onNext(getLabelListResp resp) {
                // Only a SUCCESS result fills the panes; otherwise the server's message is shown.
                // The dialog is closed in both cases.
                if (resp.getResult().equals("SUCCESS")){
                    setData(resp);
                }else{
                    ToastUtil.showShortTip(resp.getResultMsg());
                }

                if (!mContext.isDestroyed()) {
                    if (mContext != null && mDialog != null)
                        mDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showShortTip("接口异常");
                if (!mContext.isDestroyed()) {
                    if (mContext != null && mDialog != null)
                        mDialog.dismiss();
                }
            }

            @Override
            public void onComplete() {

            }
        },url,map);
    }

    private void refreshRows(){

        String url = Constant.API_URL+"/label/getLabelList";
        Map<String,Object> map =new HashMap<>();
        map.put("type","直播");
        map.put("pageSize","1000");
        HttpController.list(new Observer<getLabelListResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(getLabelListResp resp) {
                // Replaces only the cache; neither pane is redrawn. The next left click reads the
                // new rows. Errors and result codes are ignored here.
                rows = resp.getMap().getRows();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },url,map);
    }

    private void setData(getLabelListResp resp) {
        // Clears both adapters, then adds one left item per row. Only the first row is marked
        // selected and expanded into the grid.
        adapter.getData().clear();
        contentClasificationAdapter.getData().clear();
        rows = resp.getMap().getRows();
        if (rows != null && rows.size() > 0){
            for (int i = 0;i < rows.size();i++){
                ContentClassificationLeftBean contentClassificationLeftBean = new ContentClassificationLeftBean();
                contentClassificationLeftBean.setName(rows.get(i).getTypeName());
                contentClassificationLeftBean.setSelected(false);
                adapter.addData(contentClassificationLeftBean);
                // Example: rows [A with 3 labels and allowCreate 1, B] give a left list of A
                // (selected) and B. The grid then holds header A, 3 label cells and an add cell, 5
                // items in all.
                if (i == 0){
                    adapter.getData().get(0).setSelected(true);
                    adapter.notifyDataSetChanged();
                    rowsBean = rows.get(0);
                    ContentClassificationType contentClassificationType1 = new ContentClassificationType();
                    contentClassificationType1.setName(rowsBean.getTypeName());
                    contentClassificationType1.setHeader(true);
                    contentClasificationAdapter.getData().clear();
                    contentClasificationAdapter.addData(contentClassificationType1);
                    for (int j = 0;j < rowsBean.getList().size();j++){
                        ContentClassificationType contentClassificationType = new ContentClassificationType();
                        getLabelListResp.MapBean.RowsBean.ListBean listBean = rowsBean.getList().get(j);
                        contentClassificationType.setName(listBean.getLabelName());
                        contentClassificationType.setHeader(false);
                        // A cell starts selected when its ListBean equals one of the passed-in
                        // labels, and choose puts it in the selection.
                        if (label != null && label.getLabels() != null && !label.getLabels().isEmpty()){
                            List<getLabelListResp.MapBean.RowsBean.ListBean> list = label.getLabels();
                            for (int l = 0; l < list.size(); l++) {
                                if (list.get(l).equals(listBean)){
                                    contentClassificationType.setSelected(true);
                                    choose(contentClassificationType, listBean);
                                    break;
                                }
                            }
                        }
                        contentClassificationType.setId(listBean.getLabelId());
                        contentClassificationType.setListBean(listBean);
                        contentClasificationAdapter.addData(contentClassificationType);
                    }
                    // A value of 1 appends the add cell as the last item; 0 or any other value
                    // adds nothing. A saved label is inserted before the last item, which is the
                    // add cell only when that cell exists.
                    switch (rowsBean.getAllowCreateByPersonal()){
                        case 0:
                            break;
                        case 1:
                            ContentClassificationType contentClassificationType = new ContentClassificationType();
                            contentClassificationType.setAddItem(true);
                            contentClassificationType.setHeader(false);
                            contentClasificationAdapter.addData(contentClassificationType);
                            break;
                    }
                }
            }
        }


    }

    private void initRecycler() {

        rv_left.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContentClassificationLeftAdapter(R.layout.item_content_classification_left,lists);
        rv_left.setAdapter(adapter);
        // Marks only the clicked type as selected, then rebuilds the grid from rows at the same
        // position, the way setData does for the first row. Because rows may have been refreshed
        // since, new or removed labels show up here.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            List<ContentClassificationLeftBean> data = ContentClassificationActivity.this.adapter.getData();
            leftPos = position;
            for (ContentClassificationLeftBean lefBean:data){
                lefBean.setSelected(false);
            }
            data.get(position).setSelected(true);
            ContentClassificationActivity.this.adapter.notifyDataSetChanged();
                rowsBean = rows.get(position);
                ContentClassificationType contentClassificationType1 = new ContentClassificationType();
                contentClassificationType1.setName(rowsBean.getTypeName());
                contentClassificationType1.setHeader(true);
                contentClasificationAdapter.getData().clear();
                contentClasificationAdapter.addData(contentClassificationType1);
                for (int j = 0;j < rowsBean.getList().size();j++){
                    ContentClassificationType contentClassificationType = new ContentClassificationType();

                    if (label != null && label.getLabels() != null && !label.getLabels().isEmpty()) {
                        List<getLabelListResp.MapBean.RowsBean.ListBean> list = label.getLabels();
                        for (int l = 0; l < list.size(); l++) {
                            // Equality of ListBean decides the preselection; the matched passed-in
                            // bean is handed to choose, so it is found there by the same equals.
                            if (list.get(l).equals(rowsBean.getList().get(j))){
                                contentClassificationType.setSelected(true);
                                choose(contentClassificationType, list.get(l));
                                break;
                            }
                        }
                    }

                        contentClassificationType.setName(rowsBean.getList().get(j).getLabelName());
                        contentClassificationType.setHeader(false);
                        contentClassificationType.setId(rowsBean.getList().get(j).getLabelId());
                        contentClassificationType.setListBean(rowsBean.getList().get(j));
                        contentClasificationAdapter.addData(contentClassificationType);

                    }

                switch (rowsBean.getAllowCreateByPersonal()){
                    case 0:
                        break;
                    case 1:
                        ContentClassificationType contentClassificationType = new ContentClassificationType();
                        contentClassificationType.setAddItem(true);
                        contentClassificationType.setHeader(false);
                        contentClasificationAdapter.addData(contentClassificationType);
                        break;
                }
        });


        // Three cells per row; the header and add cell are items in the same list as the labels.
        rv_right.setLayoutManager(new GridLayoutManager(this,3));
        ArrayList<ContentClassificationType> lists = new ArrayList<>();
        contentClasificationAdapter = new ContentClasificationAdapter(R.layout.item_content_classification_heard,R.layout.item_content_classification_content,lists);
        rv_right.setAdapter(contentClasificationAdapter);

        // A long press on any cell turns on edit mode for the whole grid. Returning true consumes
        // the long press, so it does not also toggle the cell.
        contentClasificationAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            contentClasificationAdapter.setEdit(true);
            contentClasificationAdapter.notifyDataSetChanged();
            return true;
        });

        // A tap on the header or the add cell does nothing. On a label cell it flips the flag,
        // redraws that item, adds the cell to or removes it from mSelectList, and posts the whole
        // list.
        contentClasificationAdapter.setOnItemClickListener((adapter, view, position) -> {
            ContentClassificationType contentClassificationType = contentClasificationAdapter.getData().get(position);
            if (contentClassificationType.isHeader()){
                return;
            }
            if (contentClassificationType.isAddItem()){
                return;
            }
            contentClassificationType.setSelected(!contentClassificationType.isSelected());
            contentClasificationAdapter.notifyItemChanged(position);
            if (contentClassificationType.isSelected()){
                //添加
                mSelectList.add(contentClassificationType);
            }else {
                mSelectList.remove(contentClassificationType);
            }
            LeiberEvent leiberEvent = new LeiberEvent();
            leiberEvent.setList(mSelectList);
            EventBus.getDefault().post(leiberEvent);
        });
        // onText only records the text; the save request is sent from keyBoardHide.
        contentClasificationAdapter.setLisenter(new ContentClasificationAdapter.TextLisenter() {
            @Override
            public void onText(String text,EditText editText) {
                textname = text;
            }

            @Override
            public void onDelete(int position) {
                // The delete runs only after the dialog calls end. position is the index passed to
                // onDelete, so the grid must not have changed in between.
                new DetectedLebelDialog(ContentClassificationActivity.this,new DetectedLebelDialog.Lisenter(){

                    @Override
                    public void end() {
                        //网络回收
                        remove(contentClasificationAdapter.getData().get(position).getId());
                        // A deleted label leaves the selection too, and the form hears of it.
                        if (mSelectList.remove(contentClasificationAdapter.getData().get(position))) {
                            LeiberEvent leiberEvent = new LeiberEvent();
                            leiberEvent.setList(mSelectList);
                            EventBus.getDefault().post(leiberEvent);
                        }
                        // The cell is removed from the grid last, because both lines above read it
                        // by position.
                        contentClasificationAdapter.getData().remove(position);
                        contentClasificationAdapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        rv_left = (RecyclerView) findViewById(R.id.rv_left);
        rv_right = (RecyclerView) findViewById(R.id.rv_right);
        findViewById(R.id.ll_body).setOnClickListener(this);
        // When the keyboard hides, the typed text is saved as a new label of the shown type. Empty
        // text and text equal to the last saved name are skipped.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                if (TextUtils.isEmpty(textname)){
                    return;
                }
                // Example: saving "x" succeeds, so lasttextname becomes "x". Hiding again with "x"
                // returns early, while typing "y" sends a new save.
                if (!TextUtils.isEmpty(lasttextname)){
                    if (lasttextname.equals(textname)){
                        return;
                    }
                }
                //网络请求添加 adapter addData
                String url = Constant.API_URL+"/label/save";
                Map<String,Object> map = new HashMap<>();
                // The new label goes under the type of rowsBean, the type shown in the grid when
                // the keyboard hides.
                map.put("type",rowsBean.getTypeId());
                map.put("name",textname);

                HttpController.save(new Observer<SaveLabelResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SaveLabelResp resp) {
                        if (resp == null){
                            return;
                        }
                        // lasttextname changes only on SUCCESS, so a failed save is sent again on
                        // the next hide with the same text.
                        if (resp.getResult().equals("SUCCESS")){
                            lasttextname = textname;
                            ContentClassificationType contentClassificationType = new ContentClassificationType();
                            SaveLabelResp.MapBean.LabelBean labelBean = resp.getMap().getLabel();
                            if (labelBean == null){
                                return;
                            }
                            if (!TextUtils.isEmpty(labelBean.getName())){
                                contentClassificationType.setName(labelBean.getName());
                            }
                            contentClassificationType.setId(labelBean.getId());
                            // The form reads the chosen label from its ListBean, so a new label gets one too.
                            getLabelListResp.MapBean.RowsBean.ListBean listBean = new getLabelListResp.MapBean.RowsBean.ListBean();
                            listBean.setLabelId(labelBean.getId());
                            listBean.setLabelName(labelBean.getName());
                            contentClassificationType.setListBean(listBean);
                            contentClassificationType.setAddItem(false);
                            contentClassificationType.setContent(true);
                            contentClassificationType.setHeader(false);
                            // Inserts at size minus one, before the last item. Example: [header, 3
                            // labels, add cell] has size 5, so the new cell goes to index 4 and
                            // the add cell moves to index 5.
                            contentClasificationAdapter.addData(contentClasificationAdapter.getData().size()-1,contentClassificationType);
                            contentClasificationAdapter.notifyDataSetChanged();

                            // Reloads the cached rows, so the new label is still there after
                            // switching types away and back.
                            refreshRows();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                },url,map);
            }
        });
    }
    /**
     * Asks the server to delete the label with this id. Any reply, whatever its result, reloads
     * the cached rows; errors are ignored.
     */
    private void remove(String id){
        String url = Constant.API_URL+"/label/remove";
        Map<String,Object> map = new HashMap<>();
        map.put("id",id);
        HttpController.remove(new Observer<SaveLabelResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SaveLabelResp resp) {
                refreshRows();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },url,map);
    }
    @Override
    public void onClick(View view) {
        // The back icon closes the screen; a tap on the body hides the soft keyboard.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_body:
                hideInputKeyboard(findViewById(R.id.ll_body));
                break;
        }
    }

    /**
     * Hides the soft keyboard for the window that v belongs to, using its window token and no
     * flags.
     */
    public static void hideInputKeyboard(View v) {
        ((InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                v.getWindowToken(), 0);
    }

}
