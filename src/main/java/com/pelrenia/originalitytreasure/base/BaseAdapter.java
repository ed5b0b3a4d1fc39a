/*
 * A list adapter over mData. getView inflates a row once per recycled view, caches its children in
 * a ViewHolder stored as the view's tag, and hands both to the subclass's getItemView. The data
 * methods change the backing list; only addAllDataAndNotify also redraws the list.
 */
package com.pelrenia.originalitytreasure.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * content: adapter基类. A row is inflated once from getItemResource(viewType) and carries a
 * ViewHolder as its tag; getItemView binds the row.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context mContext;
    /**
     * Never null: addAllData ignores null, and the list is cleared rather than replaced.
     */
    protected List<T> mData = new ArrayList<T>();

    public BaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * @return 行布局ID for the given view type
     */
    public abstract int getItemResource(int viewType);

    /**
     * Binds the row of position; convertView is never null here.
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Uses the base getItemViewType, which is 0 for all rows unless a subclass overrides
            // it together with getViewTypeCount. attachToRoot is false because the list view adds
            // the row itself.
            convertView = LayoutInflater.from(mContext).inflate(getItemResource(getItemViewType(position)), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view came from the branch above, so its tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    /**
     * The list itself, not a copy: changes made to it show on the next redraw.
     */
    public List<T> getData() {
        return mData;
    }

    public void addAllData(List<T> data) {
        if (data != null) {
            // No redraw here; callers must call notifyDataSetChanged or use addAllDataAndNotify.
            mData.addAll(data);
        }
    }

    public void addAllDataAndNotify(List<T> data) {
        addAllData(data);
        notifyDataSetChanged();
    }

    /**
     * The older screens' name for addAllDataAndNotify.
     */
    public void addAllDataAndNorify(List<T> data) {
        addAllDataAndNotify(data);
    }

    public void removeData(int position) {
        // Does not notify the list; an out-of-range position throws IndexOutOfBoundsException.
        mData.remove(position);
    }

    public void clearData() {
        mData.clear();
    }

    /**
     * Caches the row's child views by id.
     */
    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // An id absent from the row caches null, so each call searches the row again.
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked: asking for the wrong view type fails with ClassCastException where the
            // result is assigned.
            return (V) view;
        }
    }
}
