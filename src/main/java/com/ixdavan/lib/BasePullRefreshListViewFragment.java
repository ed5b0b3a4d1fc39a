/*
 * Base list fragment whose layout holds a PullRefreshListView under android.R.id.list; it
 * registers itself as that list's item-click and pull-refresh listener. Its click, refresh and
 * load-more callbacks do nothing, so subclasses override the ones they need.
 */
package com.ixdavan.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

public class BasePullRefreshListViewFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullRefreshListView.PullRefreshListener {

	protected PullRefreshListView mListView;

	@Override
	protected int getContentView() {
		return R.layout.fragment_pull_refresh_list_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The lookup runs here because the fragment's view exists by now; the layout must hold a
		// PullRefreshListView with this id.
		mListView = (PullRefreshListView) getView().findViewById(
				android.R.id.list);

		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onListViewRefresh() {

	}

	@Override
	public void onListViewLoadMore() {

	}

}
