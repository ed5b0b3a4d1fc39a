/*
 * Shows a list of trademark types handed over by the caller in the intent; nothing is loaded here.
 * initData reads the list, findViews attaches the adapter and header, and showContent fills the
 * adapter. A missing or empty list shows the no-classify message instead of the list.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkTypeBean;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.io.Serializable;
import java.util.List;

/**
 *     Destription:商标类型listview
 */
public class TradeMarkCategoryAct extends BaseActivity {
	private PullRefreshListView mListView;// 显示数据的
    private HeaderView mHeaderView;
    private TrademarkTypeListAdapter mAdapter;
    private TextView showNoClassifyMsg;
    /**
     * Stays null when the intent carries no "data" extra.
     */
    private List<TrademarkTypeBean> data;
    
    public static Intent newIntent(Context context,List<TrademarkTypeBean> data) {
        Intent intent = new Intent(context, TradeMarkCategoryAct.class);
        // The cast to Serializable fails with a ClassCastException unless the runtime list class
        // is serializable, such as an ArrayList.
        intent.putExtra("data", (Serializable) data);
        return intent;
    }

	@Override
	protected int getContentViewResId() {
		return R.layout.act_trademark_category;
	}

	@Override
	protected void initData() {
		mAdapter = new TrademarkTypeListAdapter(this);
		if(getIntent() != null){
			// An unchecked cast of the extra written by newIntent under the same key.
			data = (List<TrademarkTypeBean>) getIntent().getSerializableExtra("data");
		}
		
	}

	@Override
	protected void findViews() {
		mHeaderView = (HeaderView) findViewById(R.id.header);        
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        showNoClassifyMsg = (TextView) findViewById(R.id.tv_trademark_no_classify);
        // The adapter is attached empty here and filled later in showContent.
        mListView.setAdapter(mAdapter);
        setHeaderView();
	}

	@Override
	protected void showContent() {
		// Both null and an empty list show the message and hide the list.
		if(data == null || data.size() < 1){
			showNoClassifyMsg.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			return;
		}
		showNoClassifyMsg.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mAdapter.addAllDataAndNotify(data);
	}
	
	private void setHeaderView() {
        mHeaderView.setTitle(R.string.trademark_category);
        mHeaderView.setArrowBackListener(new BackListener());
    }

}
