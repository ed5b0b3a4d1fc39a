/*
 * Fragment listing the employees the current user follows, paged from the server 15 per request
 * through a pull-to-refresh list. loadData fetches a page; on success it fills the two count
 * labels, hands the rows to updateView, and switches between the list and an empty placeholder
 * based on the list count. mHttpHandler holds the one tracked request: each new request cancels
 * the previous one as it starts and clears the field when it finishes. Long-pressing a row asks
 * for confirmation, unfollows that employee, then refreshes. An OK result from the employee
 * selection screen also refreshes. A DefaultView covers the content while loading and after
 * errors.
 */
package com.pelrenia.originalitytreasure.ui.main.boss;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BossConcernedUserResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.FollowedEmployee;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.report.PersonalReportAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

public class BossFrag extends BaseFragment {

    /**
     * Last page shown; it only changes in updateView after a successful response.
     */
    private int mPageIndex = 1;
    private HeaderView headerView;
    private TextView allCountTV, selectedCountTV;
    private LinearLayout emptyLL;
    private PullRefreshListView mListView;
    private BaseAdapter mListAdapter;
    private DefaultView mDefaultView;
    /**
     * Shared by loadData and removeConcernUser, so a new list load cancels a pending unfollow and
     * the reverse.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentView() {
        return R.layout.frag_boss;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = (HeaderView) view.findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_boss_home);
        headerView.setPersonalListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BossHomeAct.newIntent(getActivity()));
            }
        });
        headerView.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1; onActivityResult refreshes on any OK result.
                startActivityForResult(SelectEmployeesAct.newIntent(getActivity()), 1);
            }
        });

        allCountTV = (TextView) view.findViewById(R.id.tv_boss_employee_all);
        selectedCountTV = (TextView) view.findViewById(R.id.tv_boss_employee_selected);
        emptyLL = (LinearLayout) view.findViewById(R.id.ll_boss_employee_empty);
        // Tapping the empty placeholder shows the list again and asks it to refresh.
        emptyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLL.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.triggerRefresh(true);
            }
        });

        mListAdapter = new FollowedEmployeesAdapter(getActivity());
        mListView = (PullRefreshListView) view.findViewById(R.id.lv_pull_refresh);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FollowedEmployee item = (FollowedEmployee) adapterView.getItemAtPosition(i);
                // The report screen gets the member's id, while unfollowing below uses the
                // FollowedEmployee's own id.
                Intent intent = PersonalReportAct.newIntent(getActivity(), item.getMember().getRealName(),
                        item.getMember().getId(), item.getLastReportTime());
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final FollowedEmployee item = (FollowedEmployee) adapterView.getItemAtPosition(i);
                // The prompt names the employee and warns that their updated daily reports will no
                // longer arrive.
                String msg = "不再关注" + item.getMember().getRealName() + "后" + "将不再收到其更新的日报";
                AlertDialogUtil.showMsgDialog(getActivity(), msg, new AlertDialogUtil.ConfirmListener() {
                    @Override
                    public void success() {
                        removeConcernUser(item.getId());
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Because mPageIndex only advances on success, a failed load-more asks for the
                // same page again.
                loadData(mPageIndex + 1);
            }
        });
        mListView.setCanRefresh(true);

        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(view.findViewById(R.id.ll_frag_boss_content));
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });
        // First load on view creation shows the loading state while page 1 is fetched.
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1);
    }

    /**
     * Counts are inserted unescaped into HTML and shown in an accent colour; for example all="12"
     * shows "全部员工：12人" with 12 highlighted. The local selectedCountTV shadows the field, hence
     * this.selectedCountTV.
     */
    private void updateCountTV(String all, String selected) {
        String allALL = "全部员工：<font color=#ff8051>" + all + "</font>人";
        String selectedCountTV = "列表人数：<font color=#ff8051>" + selected + "</font>人";
        allCountTV.setText(Html.fromHtml(allALL));
        this.selectedCountTV.setText(Html.fromHtml(selectedCountTV));
    }

    private void loadData(final int pageId) {
        // When offline, no request is sent; the error view lets the user tap to retry.
        if (!HttpStateUtil.isConnect(getActivity())) {
            showShortToast(R.string.tip_net_no_collect);
            mDefaultView.setStatus(DefaultView.Status.error);
        } else {
            APIClient.getConcernedUsers(pageId, 15, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Cancels whatever request is pending before this one becomes the tracked
                    // handler.
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFailure(Throwable throwable, String responseStr) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showShortToast(R.string.tip_http_request_error);
                    LogUtils.d(responseStr);
                }

                @Override
                public void onSuccess(int i, String responseStr) {
                    BossConcernedUserResponse<List<FollowedEmployee>> resp;
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BossConcernedUserResponse<List<FollowedEmployee>>>() {
                        }.getType();
                        // Any exception from parsing or from checkResponse is reported as a data
                        // format error, and nothing else changes.
                        resp = gson.fromJson(responseStr, type);
                        ResponseUtil.checkResponse(resp);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showShortToast(R.string.tip_data_format_error);
                        return;
                    }
                    if (resp.isSuccess()) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                        updateCountTV(resp.getUserCounts(), resp.getListCounts());
                        updateView(pageId, resp.getData());
                        // Visibility follows the server's list count, not the size of this page; a
                        // count of "0" shows the empty placeholder and hides the list.
                        if (Util.String2Int(resp.getListCounts()) > 0) {
                            emptyLL.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyLL.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showShortToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Both the refresh and the load-more indicators are reset, because either
                    // gesture may have started this request.
                    mHttpHandler = null;
                    mListView.onRefreshComplete(null);
                    mListView.onLoadMoreComplete();
                }
            });
        }
    }

    private void updateView(int pageId, List<FollowedEmployee> data) {
        // Page 1 replaces the adapter contents; higher pages append.
        mPageIndex = pageId;
        if (1 == pageId && mListAdapter != null) {
            mListAdapter.clearData();
        }
        mListAdapter.addAllDataAndNotify(data);
        // Load-more stays on when a page holds at least 10 rows. A full page of 15 keeps it on; 9
        // rows turn it off.
        if (data != null && data.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    private void removeConcernUser(String id) {
        // Uses the same handler slot, so starting an unfollow cancels a pending page load.
        APIClient.removeConcernUser(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int i, String responseStr) {
                StringResponse resp;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    resp = gson.fromJson(responseStr, type);
                    ResponseUtil.checkResponse(resp);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }
                if (resp.isSuccess()) {
                    // After unfollowing, the whole list reloads from page 1 so the counts update
                    // too.
                    mListView.triggerRefresh(true);
                } else {
                    showShortToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseStr) {
                // Failures only show a toast; the list and DefaultView are left as they were.
                showShortToast(R.string.tip_http_request_error);
                LogUtils.d(responseStr);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request before the views it updates are released.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the selection screen is launched for a result here, so any OK result means the
        // followed list may have changed.
        if (RESULT_OK == resultCode) {
            emptyLL.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.triggerRefresh(true);
        }
    }
}
