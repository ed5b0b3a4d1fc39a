/*
 * List adapter that shows each Folder's name in an adp_folders row and sends clicks and long
 * clicks on the row container to listeners the caller supplies.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Folder;

public class FoldersAdapter extends BaseAdapter<Folder> {

    private View.OnClickListener mClickLis;
    private View.OnLongClickListener mLongClickLis;

    public FoldersAdapter(Context context) {
        super(context);
    }

    /**
     * Rows take the listener that is current when they are bound, so set listeners before the list
     * is shown.
     */
    public void setClickLis(View.OnClickListener clickLis) {
        this.mClickLis = clickLis;
    }


    public void setLongClickLis(View.OnLongClickListener longClickLis) {
        this.mLongClickLis = longClickLis;
    }


    @Override
    public int getItemResource(int index) {
        return R.layout.adp_folders;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        TextView mTextView = vh.getView(R.id.tv_folder_1);
        View mLlFolder = vh.getView(R.id.rl_folder_1);

        Folder folder = mData.get(index);
        mLlFolder.setOnClickListener(mClickLis);
        mLlFolder.setOnLongClickListener(mLongClickLis);
        // The Folder is stored as the view's tag so one shared listener can tell which folder was
        // clicked.
        mLlFolder.setTag(folder);

        mTextView.setText(folder.getFoldername());
        return convertView;
    }

    @Override
    public int getCount() {
        int size = mData.size();

        return size;
    }
}
