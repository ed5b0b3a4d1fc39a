/*
 * Searches originality items by keyword and pages the results into a pull-to-refresh list through
 * OriginalityListAdapter. With no business type, tapping a row opens its detail screen, and a
 * successful return refreshes the list. With a business type, the screen becomes a multi-select
 * picker. Picks are kept in two index-aligned lists and capped at 20. The confirm button sends
 * their comma-joined ids to the business registration screen, and a successful result there closes
 * this screen with RESULT_OK. Each search cancels the one tracked before it, and the tracked one
 * is cancelled on destroy.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.service.BusinessRegisterAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.ListViewHeader;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.widget.SearchHeaderView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchOriginalityAct extends BaseActivity {

    private ListViewHeader listViewHeader;
    private SearchHeaderView headerView;
    private Button confirmButton;

    private PullRefreshListView mListView;
    /**
     * Ensures the result-count header is added to the list only once, after the first successful
     * search.
     */
    private boolean isFirstShow = true;

    private OriginalityListAdapter mAdapter;
    /**
     * The search request currently tracked; each new request replaces it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Last page loaded; load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * Keyword of the last search, reused by refresh and load-more.
     */
    private String keyStr;

    private String businessType;
    /**
     * selectedItems and selectedItemsId grow and shrink together, so index i refers to the same
     * item in both.
     */
    private List<OriginalityItem> selectedItems;
    private List<String> selectedItemsId;
    private String oriName;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SearchOriginalityAct.class);
        return intent;
    }

    /**
     * Passing a business type switches the screen into multi-select mode.
     */
    public static Intent newIntent2(Context context, String businessType) {
        Intent intent = new Intent(context, SearchOriginalityAct.class);
        intent.putExtra("businessType", businessType);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_search_originality;
    }

    @Override
    protected void initData() {
        selectedItems = new ArrayList<>();
        selectedItemsId = new ArrayList<>();
        if (getIntent() != null) {
            businessType = getIntent().getStringExtra("businessType");
        }

        mAdapter = new OriginalityListAdapter(this);
        // A non-empty business type turns on the adapter's row checkboxes.
        if (!TextUtils.isEmpty(businessType)) {
            mAdapter.setFlag(1);
        }
    }

    @Override
    protected void findViews() {
        listViewHeader = new ListViewHeader(this);
        headerView = (SearchHeaderView) findViewById(R.id.header_view_search_ori);
        confirmButton = (Button) findViewById(R.id.btn_choose_ori_next);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        setView();
    }


    @Override
    protected void showContent() {

    }

    private void setView() {
        headerView.setOnClickSearchListener(new SearchHeaderView.OnClickSearchListener() {
            @Override
            public void search(String inputKey) {
                keyStr = inputKey;
                searchOri(1, inputKey);
            }
        });
        mListView.setCanRefresh(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                searchOri(1, keyStr);
            }

            @Override
            public void onListViewLoadMore() {
                searchOri(mPage + 1, keyStr);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions come before the adapter data, so position 2 maps to
                // adapter item 0.
                if (position >= 2) {
                    OriginalityItem originalityItem = mAdapter.getItem(position - 2);
                    if (originalityItem != null) {
                        // 如果是商标注册,则可以多选
                        if (!TextUtils.isEmpty(businessType)) {

                            // For the trademark business, items of type "4" cannot be picked;
                            // tapping one only shows a hint.
                            if ("trademark".equals(businessType) && "4".equals(originalityItem.getType())) {
                                showToast(R.string.trademark_select_video);
                            } else {
                                BaseAdapter.ViewHolder holder = (BaseAdapter.ViewHolder) view.getTag();
                                CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_search_selected);
                                // A new row cannot be checked once 20 are selected, but unchecking
                                // is always allowed. The box is toggled before addSelectedItem so
                                // that it sees the new state.
                                if (!checkBox.isChecked() && selectedItems.size() >= 20) {
                                    showToast(R.string.trademark_select_extra);
                                } else {
                                    checkBox.toggle();
                                    addSelectedItem(originalityItem, checkBox.isChecked());
                                }
                            }
                        } else {
                            // Request code 0: a RESULT_OK return triggers a refresh of the search.
                            startActivityForResult(OriginalityDetailsAct.newIntent(SearchOriginalityAct.this, originalityItem), 0);
                        }
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.size() > 0) {
                    // The limit of 20 is checked again before leaving. The name of the earliest
                    // selected item is sent along with the ids.
                    if (selectedItems.size() > 20) {
                        showToast(R.string.trademark_select_extra);
                    } else {
                        oriName = selectedItems.get(0).getName();
                        startActivityForResult(BusinessRegisterAct.newIntent(SearchOriginalityAct.this, getSelectedIds(), oriName, businessType), 1);
                    }
                } else {
                    showToast(R.string.hint_no_select);
                }

            }
        });
    }

    /**
     * 搜索原创
     */
    private void searchOri(final int page, String searchKeyStr) {
        APIClient.searchOri(page, searchKeyStr, null, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels the request tracked before this one, so only the latest search stays
                // tracked.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = null;

                // Runs after both success and failure, so the refresh and load-more indicators
                // stop whichever one started the request.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<OriginalityItem>> baseResponse;
                try {
                    // The TypeToken keeps the generic list type so Gson builds OriginalityItem
                    // objects. Any exception while parsing or checking the response shows a format
                    // error and stops here.
                    Type baseResponseType = new TypeToken<BaseResponse<List<OriginalityItem>>>() {
                    }.getType();
                    baseResponse = new Gson().fromJson(content, baseResponseType);
                    ResponseUtil.checkResponse(baseResponse);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (baseResponse.isSuccess()) {
                    updateUI(baseResponse, page);
                } else {
                    // A not-logged-in status opens the login screen instead of showing an error
                    // message.
                    if (StatusMsg.isNoLogin(baseResponse.getStatus())) {
                        startActivity(LoginAct.newIntent(SearchOriginalityAct.this));
                    } else {
                        hideLoadingView();
                        showToast(StatusMsg.getStatusMsg(baseResponse.getStatus(),
                                baseResponse.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    private void updateUI(BaseResponse<List<OriginalityItem>> baseResponse, int page) {
        List<OriginalityItem> items = baseResponse.getData();

        // Stored before rendering so the next load-more asks for the following page.
        mPage = page;

        // The count shown is the server's total, not the size of this page.
        int certCount = Util.String2Int(baseResponse.getTotal());

        // Page 1 replaces the list and later pages append to it.
        if (page == 1) {
            if (mAdapter != null) {
                //每次刷新(包括首次加载)的时候,清空所有数据
                mAdapter.clearData();
            }
        }
        mAdapter.addAllDataAndNotify(baseResponse.getData());
        if (isFirstShow) {
            listViewHeader.showTestifyStateBar();
            mListView.addHeaderView(listViewHeader);
            isFirstShow = false;
        }
        listViewHeader.setSearchResult(certCount + "");

        refreshUI();

        // A page of fewer than 10 items is treated as the last one. For example, page 2 returning
        // 7 items turns load-more off, while 10 items keeps it on for page 3.
        if (items == null || items.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Back from the detail screen: refresh the results.
                case 0:
                    mListView.triggerRefresh(true);
                    break;
                // Registration done: pass success back to the caller and close.
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removal finds the item by id in selectedItems and removes the same index from both lists to
     * keep them aligned. Adding does no duplicate check; the click handler only adds when a box
     * turns from unchecked to checked.
     */
    private void addSelectedItem(OriginalityItem originalityItem, Boolean isSelected) {
        //未选中则移除 选中则加入
        if (!isSelected) {
            for (int i = 0; i < selectedItems.size(); i++) {
                OriginalityItem item = selectedItems.get(i);
                if (originalityItem.getId().equals(item.getId())) {
                    selectedItems.remove(i);
                    selectedItemsId.remove(i);
                    return;
                }
            }
        } else {
            selectedItems.add(originalityItem);
            selectedItemsId.add(originalityItem.getId());
        }
        // The adapter gets the id list so that rows keep the right checkbox state when they are
        // bound again.
        mAdapter.setSelectedItemIds(selectedItemsId);
    }

    /**
     * 获取选择的原创ID
     */
    private String getSelectedIds() {
        // Returns null when nothing is selected. Otherwise it returns the ids joined with commas
        // in selection order, e.g. "12" and "15" give "12,15".
        String ids = null;
        if (selectedItemsId.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < selectedItemsId.size(); i++) {
                stringBuffer.append(selectedItemsId.get(i));
                if (i != selectedItemsId.size() - 1) {
                    stringBuffer.append(",");
                }
            }
            ids = stringBuffer.toString();
        }
        return ids;
    }

    private void refreshUI() {
        // Confirm is shown only in selection mode and only when there are results to pick from.
        if (!TextUtils.isEmpty(businessType) && mAdapter.getCount() > 0) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any search still tracked when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

}
