/*
 * Shows patent services as expandable groups, with each service's steps as child rows carrying a
 * name, a price, a check box and a tip icon. Group and child data are read straight from the list
 * given to the constructor, with children taken from each bean's step list. At most one child is
 * checked, the one whose group and child positions match the stored SelectedIndexBean. Tapping a
 * row's tip icon passes that step's name to the registered OnClickTipsListener. Every refresh
 * re-expands all groups through the ExpandableListView held by the adapter, so the list always
 * shows every child.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.model.PatentServiceBean;
import com.pelrenia.originalitytreasure.model.PatentServicePriceBean;
import com.pelrenia.originalitytreasure.model.PatentServiceStepBean;
import com.pelrenia.originalitytreasure.model.SelectedIndexBean;
import com.pelrenia.originalitytreasure.util.Util;

import java.util.List;

/**
 * 可展开的列表 adapter
 * 
 */
public class ExListViewAdapter extends BaseExpandableListAdapter {
    /**
     * The caller's list reference is kept as is, so changes the caller makes to it show up after
     * the next notifyDataSetChanged.
     */
    private List<PatentServiceBean> mParentData;
    private LayoutInflater mInflater;
    private OnClickTipsListener mClickTipsListener;
    /**
     * Null until setSelectedIndex is called, and while null no child row is checked.
     */
    private SelectedIndexBean selectedIndex;
    /**
     * Used only by notifyDataSetChanged to expand each group after a refresh.
     */
    private ExpandableListView mListView;

    public ExListViewAdapter(Context context, List<PatentServiceBean> data, ExpandableListView listView) {
        mParentData = data;
        mInflater = LayoutInflater.from(context);
        mListView = listView;
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void setmClickTipsListener(OnClickTipsListener listener) {
        mClickTipsListener = listener;
    }

    /**
     * 设置指定选中的条目
     * 
     * @param index
     *            参数
     */
    public void setSelectedIndex(SelectedIndexBean index) {
        selectedIndex = index;
        // Redraws at once so the check boxes follow the new selection; through the override below
        // this also re-expands every group.
        notifyDataSetChanged();
    }

    /**
     * 响应点击事件接口
     * 
     */
    public interface OnClickTipsListener {
        /**
         * 查看标签
         */
        public void tip(String serviceName);
    }

    @Override
    public int getGroupCount() {
        return mParentData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each service bean must return a non-null step list here, because size() is called on it
        // directly.
        return mParentData.get(groupPosition).getStepList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParentData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mParentData.get(groupPosition).getStepList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so group 2 gets id 2 and the child at position 3 gets id 3 in
        // every group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 父布局视图
     * 
     */
    public class ViewHolder {
        TextView serviceTypeView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, and its holder is stored as
        // the tag so later binds skip findViewById.
        if (convertView == null) {
            ViewHolder mParentHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_select_service_patent, null);
            mParentHolder.serviceTypeView = (TextView) convertView.findViewById(R.id.tv_service_type);
            convertView.setTag(mParentHolder);
        }
        // Read from the tag on every call, whether the view was just inflated or recycled.
        ViewHolder mParentHolder = (ViewHolder) convertView.getTag();
        PatentServiceBean pareParentBean = mParentData.get(groupPosition);
        if (pareParentBean != null) {
            String serviceType = pareParentBean.getName();
            mParentHolder.serviceTypeView.setText(serviceType);
        }
        return convertView;
    }

    /**
     * 子布局视图
     * 
     */
    public class ViewHolderChild {
        TextView nameTv;
        TextView priceTv;
        CheckBox checkBox;
        ImageView tipsIv;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Same recycling pattern as the group view: inflate and cache the four child widgets only
        // once per row view.
        if (convertView == null) {
            ViewHolderChild mChildHolder = new ViewHolderChild();
            convertView = mInflater.inflate(R.layout.item_select_service, null);
            mChildHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_service_select);
            mChildHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_service_name);
            mChildHolder.priceTv = (TextView) convertView.findViewById(R.id.tv_service_price);
            mChildHolder.tipsIv = (ImageView) convertView.findViewById(R.id.iv_service_tips);
            convertView.setTag(mChildHolder);
        }

        PatentServiceBean parentBean = mParentData.get(groupPosition);
        if (parentBean != null) {
            List<PatentServiceStepBean> stepList = parentBean.getStepList();
            if (stepList != null) {
                final PatentServiceStepBean stepBean = stepList.get(childPosition);
                ViewHolderChild mChildHolder = (ViewHolderChild) convertView.getTag();
                // A null step returns before any rebinding, so the row keeps whatever the recycled
                // view showed last.
                if (stepBean == null) {
                    return convertView;
                }
                mChildHolder.nameTv.setText(stepBean.getName());
                // Both indexes must match, e.g. father 1 and son 2 checks only the third step of
                // the second service. Every other row is unchecked explicitly because recycled
                // rows may still be checked.
                if (selectedIndex != null && selectedIndex.getFatherIndex() == groupPosition
                        && selectedIndex.getSonIndex() == childPosition) {
                    mChildHolder.checkBox.setChecked(true);
                } else {
                    mChildHolder.checkBox.setChecked(false);
                }
                PatentServicePriceBean priceBean = stepBean.getPrice();
                // Returns early after the name and check have been set, hiding the recycled row's
                // price and tip.
                if (priceBean == null) {
                    mChildHolder.priceTv.setVisibility(View.GONE);
                    mChildHolder.tipsIv.setVisibility(View.GONE);
                    mChildHolder.tipsIv.setOnClickListener(null);
                    return convertView;
                }
                // The raw price string is shown after a yen sign and parsed separately below.
                mChildHolder.priceTv.setText("¥ " + priceBean.getPrice());

                // 小于等于0的时候不显示标签
                double price = Util.String2Double(priceBean.getPrice());
                // A price of 0 or less hides both the price and the tip icon. For example, "0"
                // hides both and "150" shows both.
                if (price <= 0) {
                    mChildHolder.tipsIv.setVisibility(View.GONE);
                    mChildHolder.priceTv.setVisibility(View.GONE);
                } else {
                    mChildHolder.tipsIv.setVisibility(View.VISIBLE);
                    mChildHolder.priceTv.setVisibility(View.VISIBLE);
                }

                // A fresh listener is set on every bind so that the final stepBean reported is the
                // one for this row, not for an earlier use of the view.
                mChildHolder.tipsIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // setmClickTipsListener must have been called before any tip icon with a
                        // positive price can be tapped, since the listener is used without a null
                        // check.
                        mClickTipsListener.tip(stepBean.getName());
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // After the base class notifies observers, every group from 0 to the count minus 1 is
        // expanded, so groups stay open after data or selection changes.
        int groupCount = getGroupCount();
        super.notifyDataSetChanged();
        for (int i = 0; i < groupCount; i++) {
            mListView.expandGroup(i);
        }
    }
}
