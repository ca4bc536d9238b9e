/*
 * Lays out a sectioned grid of classification entries for picking and editing: header rows show a
 * section name, ordinary rows show a name with a delete icon, and an entry flagged as an add item
 * shows an input field instead. The edit flag, set from outside, decides whether ordinary rows are
 * restyled by their selected state, and it takes effect only on rows bound after it changes.
 * Delete taps and typing in the input field are both reported through the one TextLisenter.
 */
package com.zalvarel.ui.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.bean.ContentClassificationType;

import java.util.List;

public class ContentClasificationAdapter extends BaseSectionQuickAdapter<ContentClassificationType, BaseViewHolder> {

    public ContentClasificationAdapter(int layoutResId, int sectionHeadResId, List<ContentClassificationType> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    TextLisenter lisenter;

    /**
     * Read by convert on each bind; when true, the selected and unselected styling is skipped, so
     * a row keeps the background and text color its view already had.
     */
    boolean edit;

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setLisenter(TextLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ContentClassificationType dataBean) {
        TextView tvContentName = baseViewHolder.getView(R.id.tv_content_name);

        ImageView tvDelected = baseViewHolder.getView(R.id.tv_delected);
        EditText edt_add_item =  baseViewHolder.getView(R.id.edt_add_item);

        // An add-item row hides the name and delete icon and clears the input on every bind, so
        // typed text does not survive a rebind. On a view that already has its watcher, the
        // clearing fires onTextChanged, so onText is called with an empty string.
        if(dataBean.isAddItem()){
            tvContentName.setVisibility(View.GONE);
            edt_add_item.setVisibility(View.VISIBLE);
            edt_add_item.setText("");
            edt_add_item.setText("");

            tvDelected.setVisibility(View.GONE);

        }else{
            tvDelected.setVisibility(View.VISIBLE);
            tvContentName.setVisibility(View.VISIBLE);
            edt_add_item.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(dataBean.getName())){
                tvContentName.setText(  dataBean.getName());
            }
            if(!edit) {
                if (dataBean.isSelected()) {
                    tvContentName.setBackgroundResource(R.drawable.bg_item_blue);
                    tvContentName.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tvContentName.setBackgroundResource(R.drawable.bg_search);
                    tvContentName.setTextColor(Color.parseColor("#000000"));

                }
            }
            // The listener is replaced on every bind; the position is read at tap time, so the
            // row's current place is reported, or RecyclerView.NO_POSITION (-1) once the row is no
            // longer in the adapter.
            tvDelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(lisenter!=null){
                        lisenter.onDelete(baseViewHolder.getAdapterPosition());
                    }
                }
            });

        }
        // Every text change sends the field's whole current text, together with the field itself,
        // to onText. The watcher reads only the field, so the field keeps the one it got at its
        // first bind.
        if (edt_add_item.getTag() != null) {
            return;
        }
        // The tag marks a field that already has a watcher, so rebinding the same recycled view
        // does not stack extra watchers that would each call onText.
        edt_add_item.setTag(true);
        edt_add_item.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(lisenter!=null){
                    lisenter.onText(edt_add_item.getText().toString(),edt_add_item);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    protected void convertHeader(BaseViewHolder baseViewHolder, ContentClassificationType dataBean) {
        TextView tvHeadname = baseViewHolder.getView(R.id.tv_heard_name);
        // Header entries only set tv_heard_name. For any other entry the same view is searched for
        // tv_content_name and edt_add_item, and the add-item and content flags pick which one
        // shows; an entry with neither flag changes nothing.
        if(!dataBean.isHeader()){
            TextView tvContentName = baseViewHolder.getView(R.id.tv_content_name);
            EditText edt_add_item =  baseViewHolder.getView(R.id.edt_add_item);
            if(dataBean.isAddItem()){
                edt_add_item.setVisibility(View.VISIBLE);
                tvContentName.setVisibility(View.GONE);
            }else if(dataBean.isContent()){
                edt_add_item.setVisibility(View.GONE);
                tvContentName.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(dataBean.getName())){
                    tvContentName.setText(  dataBean.getName());
                }
            }

        }else{
            if(!TextUtils.isEmpty(dataBean.getName())){
                tvHeadname.setText(  dataBean.getName());
            }
        }
    }

    /**
     * onDelete receives the adapter position of the tapped delete icon. onText receives the full
     * input text on each change.
     */
    public interface TextLisenter{
         void onDelete(int position);
         void onText(String name,EditText editText);

    }

}
