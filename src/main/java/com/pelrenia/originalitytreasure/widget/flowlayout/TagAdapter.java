/*
 * Wraps a list that the caller keeps and builds one view per entry when asked. The list is held by
 * reference, so later changes to it show on the next read. A single listener, set by the layout
 * that shows this adapter, is told when notifyDataChanged() is called; the layout then reads the
 * count, items and views again by position.
 */
package com.pelrenia.originalitytreasure.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list the caller keeps; after changing that list
 * the caller calls notifyDataChanged() and the layout rebuilds its tags.
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        // A null list counts as empty, so a layout shows no tags instead of failing.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
