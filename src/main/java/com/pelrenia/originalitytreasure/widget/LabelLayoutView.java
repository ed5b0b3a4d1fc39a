/*
 * Shows the chosen labels as removable chips in a flow layout. Two lists are kept at matching
 * indexes: names feed the adapter, and the Tag objects supply ids. updateUI replaces both lists.
 * Tapping a chip's delete icon removes the entry at that index from both lists, and
 * getSelectedLabelIds joins the remaining ids with commas.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.widget.flowlayout.FlowLayout;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagAdapter;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示已选标签的视图，每个标签可点击删除
 */

public class LabelLayoutView extends LinearLayout {

    private TagFlowLayout mLabelsLayout;
    private LayoutInflater mInflater;
    private TagAdapter<String> mLabelAdapter;
    /**
     * Kept at the same size and order as selectedLabels; index i in both lists refers to the same
     * label.
     */
    private List<String> labelNamesList;
    private List<Tag> selectedLabels;
    private Context mContext;

    public LabelLayoutView(Context context) {
        super(context);
        WeakReference<Context> weakReference = new WeakReference<>(context);
        mContext = weakReference.get();
        init();
    }

    public LabelLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WeakReference<Context> weakReference = new WeakReference<>(context);
        mContext = weakReference.get();
        init();
    }

    private void init() {
        // Both lists must exist before initView, because the adapter is built from labelNamesList.
        labelNamesList = new ArrayList<>();
        selectedLabels = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.widget_label_layout, null, false);
        addView(mView);
        initView(mView);
    }

    private void initView(View mView) {
        mLabelsLayout = (TagFlowLayout) mView.findViewById(R.id.ly_container_label_text);
        mLabelAdapter = new TagAdapter<String>(labelNamesList) {
            @Override
            public View getView(FlowLayout parent, final int position, String s) {
                View labelNameView = mInflater.inflate(R.layout.widage_selected_label,
                        mLabelsLayout, false);
                final TextView labelName = (TextView) labelNameView.findViewById(R.id.widage_selected_label_name);
                ImageView deleteLabel = (ImageView) labelNameView.findViewById(R.id.widage_selected_label_delete);
                labelName.setText(s);
                deleteLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is removed at the same index from both lists so they stay
                        // aligned; the adapter is then notified so it redraws.
                        labelNamesList.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        // The container is hidden when the last chip goes, and updateUI shows it
                        // again once labels are supplied.
                        if (mLabelAdapter.getCount() < 1) {
                            mLabelsLayout.setVisibility(View.GONE);
                        }
                    }
                });
                return labelNameView;

            }

        };
        mLabelsLayout.setAdapter(mLabelAdapter);
    }

    /**
     * 用新的标签列表更新显示
     */
    public void updateUI(List<Tag> labels) {
        // A null list is ignored, so the labels already shown stay as they are. An empty list
        // clears everything, but the container's visibility is left unchanged.
        if(labels != null){
            labelNamesList.clear();
            selectedLabels.clear();
            for(int i=0;i<labels.size();i++){
                labelNamesList.add(labels.get(i).getName());
                selectedLabels.add(labels.get(i));
            }
            if(selectedLabels.size() > 0 && mLabelsLayout.getVisibility()==View.GONE){
                mLabelsLayout.setVisibility(View.VISIBLE);
            }
            mLabelAdapter.notifyDataChanged();
        }
    }

    /**
     * Example: tags with ids 3 and 7 give "3,7". With no tags the buffer stays empty and "" is
     * returned.
     */
    public String getSelectedLabelIds() {
        String selectIds="";
        if(selectedLabels != null){
            StringBuffer selectedIdSB = new StringBuffer();
            for(int i=0;i<selectedLabels.size();i++){
                Tag label = selectedLabels.get(i);
                selectedIdSB.append(label.getId()).append(",");
            }
            // Removes the trailing comma that the loop leaves after the last id.
            if(!TextUtils.isEmpty(selectedIdSB.toString())){
                selectIds = selectedIdSB.toString().substring(0,selectedIdSB.toString().length()-1);
            }
        }
        return selectIds;
    }
    public List<Tag> getSelectedLabels(){
        // This is the internal list itself, so changes made by the caller also change what is
        // tracked here.
        return selectedLabels;
    }
}
