/*
 * Binds one row of the file picker: the icon for the entry's type code and its name. Each icon
 * gets the click listener set through setOnClickListener and holds its FileInfo as its tag, so the
 * listener can tell which entry was tapped.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.FileInfo;

public class SelectFileAdapter extends BaseAdapter<FileInfo> {

    private View.OnClickListener mOnclic;

    public SelectFileAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(View.OnClickListener onclic) {
        mOnclic = onclic;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_select_files;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        FileInfo item = getItem(position);
        ImageView icon = (ImageView) holder.getView(R.id.iv_icon);
        // The listener and tag are set again on each bind, because recycled views would otherwise
        // point at the previous item.
        icon.setOnClickListener(mOnclic);
        icon.setTag(item);
        TextView name = (TextView) holder.getView(R.id.tv_name);
        // The type code maps to an icon through FileInfo.Type.getRes; SelectFileAct sets 13 for
        // directories.
        int res = FileInfo.Type.getRes(item.getType());
        icon.setImageResource(res);
        name.setText(item.getName());
        return convertView;
    }
}
