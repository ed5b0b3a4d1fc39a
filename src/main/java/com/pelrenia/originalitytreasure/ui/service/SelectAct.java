package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.ui.adapter.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.MyOriginalityAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class SelectAct extends BaseActivity {

    /**
     * Serves two roles: the request code for BusinessRegisterAct and the what value of mHandler's
     * page-1 message.
     */
    private static final int REQUEST_CODE_BUSINESS = 0;
    /**
     * 列表
     */
    @ViewInject(R.id.list_view)
    PullRefreshListView mListView;
    private AsyncHttpResponseHandler mHttpHandler;
    private OriginalityListAdapter mAdapter;

    /**
     * Holds the "total" field of the most recent parsed response. It is sent to mHandler as the
     * count used when the adapter is created.
     */
    private int originalityNum;
    /**
     * Filter value sent with every creations request. getCacheKey also returns it unchanged as the
     * cache key.
     */
    private String mSecretstate = "3";

    @ViewInject(R.id.ly_business)
    RelativeLayout businessLayout;


    @ViewInject(R.id.tv_ori_sum)
    TextView originalitySum;
    @ViewInject(R.id.folders_defult)
    DefaultView mDefView;
    @ViewInject(R.id.iv_header_select_all)
    private TextView selectAllView;
    @ViewInject(R.id.tv_show_number)
    TextView showSelected;
    OriginalityHeaderView mLayout;
    /**
     * Last page shown. Load-more requests mPage + 1.
     */
    private int mPage;
    private AsyncHttpResponseHandler responseHandler;

    /**
     * what codes for myHandler, one for each kind of cached JSON read from the database.
     */
    private static final int COUNT_DB_SUCCESS = 1;
    private static final int INFO_DB_SUCCESS = 2;
    /**
     * Handles page-1 data on the main thread. The adapter and the "所有创意" total are created only on
     * the first such message, so later page-1 messages just refill the existing adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE_BUSINESS:
                    int sum = Integer.valueOf(msg.arg1);
                    int page = msg.arg2;
                    List<OriginalityList> list = (List<OriginalityList>) msg.obj;
                    if (mAdapter == null) {
                        mAdapter = new OriginalityListAdapter(SelectAct.this, sum, 2);
                        mListView.setAdapter(mAdapter);
                        originalitySum.setText("所有创意：" + sum);
                    }
                    // arg2 is 1 from both senders, so updateUI clears the list before adding this
                    // data.
                    updateUI(list, page, getCacheKey(mSecretstate));
                    updateUILayout();
                    break;
                default:
                    break;
            }
        }
    };

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SelectAct.class);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.my_originality_frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.app_name);
        // Starts loading page 1 while the default view below shows its loading state.
        refreshUI();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indexes, so position 3 toggles item 2,
                // and position 0 is ignored.
                if (position >= 1) {
                    BaseAdapter.ViewHolder viewHolder = (BaseAdapter.ViewHolder) view.getTag();
                    CheckBox cBox = viewHolder.getView(R.id.iv_originality_selected);
                    cBox.toggle();
                    mAdapter.getIsSelected().put(
                            position - 1, cBox.isChecked());
                    // The label switches to "取消全选" only once every loaded item is selected.
                    if (!isSelectAll()) {
                        selectAllView.setText("全选");
                    } else {
                        selectAllView.setText("取消全选");
                    }
                    mAdapter.notifyDataSetChanged();
                    updateUILayout();
                }
            }
        });
        // Pull-to-refresh does nothing here and is turned off below. New data comes only from
        // load-more or from tapping the default view.
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
            }

            @Override
            public void onListViewLoadMore() {
                loadData(mPage + 1, mSecretstate);
            }
        });
        mDefView.setHidenOtherView(mListView);
        // Tapping the default view, for example after an error, reloads page 1.
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefView.setStatus(DefaultView.Status.loading);
                loadData(1, mSecretstate);
            }
        });
        mDefView.setStatus(DefaultView.Status.loading);
        mListView.setCanRefresh(false);

        businessLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the true values for keys 0 to size()-1 of the selection map. It returns 0 before the
     * adapter exists.
     */
    private int getSelectedNumber() {
        int count = 0;
        if (mAdapter != null && mAdapter.getIsSelected() != null) {
            for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
                boolean isSelect = mAdapter.getIsSelected().get(i);
                if (isSelect) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * For select-all, the current label text decides whether to select every item or clear them
     * all.
     */
    @OnClick({R.id.iv_header_cacel, R.id.iv_header_select_all,
            R.id.copyright_rigister_myori, R.id.patent_apply_myori})
    public void action(View v) {
        switch (v.getId()) {
            // 取消
            case R.id.iv_header_cacel:
                finish();
                break;
            // 全选
            case R.id.iv_header_select_all:
                if (mAdapter == null || mAdapter.getData() == null) {
                    return;
                }
                if ("全选".equals(selectAllView.getText())) {
                    selectAll();
                } else if ("取消全选".equals(selectAllView.getText())) {
                    selectNone();
                }
                break;
            // 申请版权
            case R.id.copyright_rigister_myori:

                // getSelectedId returns null when nothing is picked, and TextUtils.isEmpty treats
                // null as empty.
                if (TextUtils.isEmpty(getSelectedId())) {
                    showToast("请先选择创意");
                } else {
                    // At most 20 items may be submitted. With 20 the screen opens, and with 21
                    // only the toast is shown.
                    if (getSelectedNumber() <= 20) {
                        startActivityForResult(BusinessRegisterAct.newIntent(SelectAct.this, getSelectedId(), "", "copyright"), REQUEST_CODE_BUSINESS);
                    } else {
                        showToast("您暂时最多能选择20条创意");
                    }
                }

                break;

            // 申请专利
            case R.id.patent_apply_myori:
                if (TextUtils.isEmpty(getSelectedId())) {
                    showToast("请先选择创意");
                } else {
                    if (getSelectedNumber() <= 20) {
                        startActivityForResult(BusinessRegisterAct.newIntent(SelectAct.this, getSelectedId(), "", "patent"), REQUEST_CODE_BUSINESS);
                    } else {
                        showToast("您暂时最多能选择20条创意");
                    }
                }
                break;
        }
    }

    /**
     * 全不选
     */
    private void selectNone() {
        // Clears indexes 0 to data size - 1, then refreshes the rows, the count and the label.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            mAdapter.getIsSelected().put(i, false);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
        selectAllView.setText("全选");
    }

    /**
     * 全选
     */
    private void selectAll() {
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            mAdapter.getIsSelected().put(i, true);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();

        selectAllView.setText("取消全选");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from BusinessRegisterAct closes this screen. Any other result
        // keeps the current selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BUSINESS:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }




    /**
     * Joins the ids of the selected items with commas and drops the trailing comma. Selected ids 5
     * and 9 build "5,9," and return "5,9". It returns null when nothing is selected.
     */
    private String getSelectedId() {
        StringBuffer id = new StringBuffer();
        if (mAdapter != null && mAdapter.getIsSelected() != null) {
            for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
                boolean isSelect = mAdapter.getIsSelected().get(i);
                if (isSelect) {
                    OriginalityList originalityList = mAdapter.getItem(i);
                    id.append(originalityList.getId());
                    id.append(",");
                }
            }
        }
        return TextUtils.isEmpty(id.toString()) ? null : id.toString().substring(0, id.toString().length() - 1);
    }

    /**
     * 全选
     */
    public void selectAll(int count) {
        if (mAdapter == null || mAdapter.getData() == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            mAdapter.getIsSelected().put(i, true);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
    }


    private void updateUILayout() {
        showSelected.setText("已选择创意：" + getSelectedNumber());
    }

    /**
     * Writes a JSON cache entry to the database off the main thread. The name "originalitycontent"
     * used below is the key ReadOriginatityFromDB looks up.
     */
    private class SaveJsonThread extends Thread {
        private String jsonStr;
        private String content;
        private String version;

        public SaveJsonThread(String jsonName, String jsonContent, String jsonVersion) {
            this.jsonStr = jsonName;
            this.content = jsonContent;
            this.version = jsonVersion;
        }

        @Override
        public void run() {
            super.run();
            JsonCache jsonCache = new JsonCache(jsonStr, content, version);
            DBManager.getInstance(SelectAct.this).saveJsonCache(jsonCache);
        }
    }

    private void loadData(final int start, String secretstate) {
        // Each request asks for ten items.
        int collected = -1;

        APIClient.getCreations(start, 10, collected,
                secretstate, "", new AsyncHttpResponseHandler() {

                    // Set only when the server reports success. onFinish uses it to choose between
                    // the error state and the data state, so a parse failure or a failed status
                    // ends in the error state.
                    boolean _isSuccess;

                    @Override
                    protected void onPreExecute() {
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                        if (!_isSuccess) {
                            mDefView.setStatus(DefaultView.Status.error);
                        } else {
                            mDefView.setStatus(DefaultView.Status.showData);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {

                        LogUtils.d(content);
                        BaseResponse<List<OriginalityList>> response;
                        try {

                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse<List<OriginalityList>>>() {
                            }.getType();
                            response = gson.fromJson(content, type);
                            // The total is read from the raw JSON separately. If "total" is
                            // missing, getString throws and the whole response is treated as a
                            // format error.
                            JSONObject jsonObject = new JSONObject(content);
                            originalityNum = Util.String2Int(jsonObject.getString("total"));
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            _isSuccess = true;
                            // 将第一次获取到的全部创意信息数据，存入到数据库里
                            if (start == 1) {
                                // Only page 1 is cached, so the offline fallback can show at most
                                // that page.
                                new SelectAct.SaveJsonThread("originalitycontent", content, "1").start();

                            }
                            // Page 1 goes through mHandler because the adapter may not exist yet.
                            // updateUI does nothing without an adapter, so later pages rely on
                            // page 1 having created it.
                            if (start == 1) {
                                Message message = Message.obtain();
                                message.what = REQUEST_CODE_BUSINESS;
                                message.arg1 = originalityNum;
                                message.arg2 = start;
                                message.obj = response.getData();
                                mHandler.sendMessage(message);
                            } else {
                                updateUI(response.getData(), start, getCacheKey(mSecretstate));
                            }
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(SelectAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(
                                    response.getStatus(), response.getMsg()));
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                        // On failure, falls back to the cached page-1 JSON, which is read on a new
                        // thread.
                        readOriginatityFromDB = new ReadOriginatityFromDB();
                        new Thread(readOriginatityFromDB).start();
                    }
                });
    }

    private String getCacheKey(String secretstate) {
        return secretstate;
    }

    /**
     * Page 1 clears the list first. Any new data resets the label to "全选", because added items
     * start unselected. Load-more stays on only after a full page: 10 items keep it on, while 9
     * items or null data turn it off.
     */
    private void updateUI(final List<OriginalityList> data, final int page, String cacheKey) {
        mPage = page;
        if (mAdapter != null) {
            if (page == 1 && mAdapter != null) {
                mAdapter.clearData();
            }
            mAdapter.addAllData(data);
            if ("取消全选".equals(selectAllView.getText())) {
                selectAllView.setText("全选");
            }
            mAdapter.notifyDataSetChanged();
            if (data != null && data.size() >= 10
                    ) {
                mListView.setCanLoadMore(true);
            } else {
                mListView.setCanLoadMore(false);

            }
        }
    }


    private ReadOriginatityFromDB readOriginatityFromDB;

    /**
     * Reloads page 1 with the current filter.
     */
    public void refreshUI() {
        loadData(1, mSecretstate);
    }

    private void refreshListViewHeader(OriginalitySum sum) {


    }


    /**
     * Cancels the pending requests and removes any queued database reads from myHandler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(responseHandler);
        myHandler.removeCallbacks(readCountFromDB);
        myHandler.removeCallbacks(readOriginatityFromDB);
    }

    /**
     * True only when every loaded index is selected. With no items it returns true, and with no
     * adapter it returns false.
     */
    public boolean isSelectAll() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                boolean isall = mAdapter.getIsSelected()
                        .get(i);
                if (!isall) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the "originalitycount" cache entry on a worker thread and posts it to myHandler as
     * COUNT_DB_SUCCESS.
     */
    private class ReadCountFromDB implements Runnable {

        @Override
        public void run() {
            JsonCache jsonChache = DBManager.getInstance(SelectAct.this).findJsonCache("originalitycount");
            Message msg = myHandler.obtainMessage();
            msg.what = COUNT_DB_SUCCESS;  //消息(一个整型值)
            msg.obj = jsonChache.getContent();// 消息(一个对象)
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Reads the cached page-1 JSON on a worker thread. Sending it through myHandler moves the
     * parsing and the UI update back to the main thread.
     */
    private class ReadOriginatityFromDB implements Runnable {

        @Override
        public void run() {
            JsonCache jsonChache = DBManager.getInstance(SelectAct.this).findJsonCache("originalitycontent");
            Message msg = myHandler.obtainMessage();
            msg.what = INFO_DB_SUCCESS;  //消息(一个整型值)
            msg.obj = jsonChache.getContent();// 消息(一个对象)
            myHandler.sendMessage(msg);
        }
    }

    private ReadCountFromDB readCountFromDB;

    /**
     * Parses cached JSON on the main thread. For COUNT_DB_SUCCESS, the parsed sum is handed to
     * refreshListViewHeader.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DB_SUCCESS:
                    Gson gson = new Gson();
                    String datastr1 = (String) msg.obj;
                    Type type1 = new TypeToken<BaseResponse<OriginalitySum>>() {
                    }.getType();
                    BaseResponse<OriginalitySum> response1 = gson.fromJson(datastr1, type1);
                    OriginalitySum originalitySum = response1.getData();
                    refreshListViewHeader(originalitySum);
                    break;
                case INFO_DB_SUCCESS:
                    String content = (String) msg.obj;
                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<BaseResponse<List<OriginalityList>>>() {
                    }.getType();

                    BaseResponse<List<OriginalityList>> response2 = gson2.fromJson(content, type2);
                    // Cached content always counts as page 1, replacing whatever the list holds.
                    // It goes through mHandler, which builds the adapter if no page has loaded.
                    mHandler.obtainMessage(REQUEST_CODE_BUSINESS, Util.String2Int(response2.getTotal()), 1,
                            response2.getData()).sendToTarget();
                    // Overrides the error state that onFinish set for the failed request, since
                    // cached data is now about to be shown.
                    mDefView.setStatus(DefaultView.Status.showData);
                    break;
            }
        }
    };
}
