/*
 * Lists space price packages, lets the user pick one, and starts a purchase whose order is then
 * paid on a separate payment screen. The price load and the buy request share one tracked handler,
 * so starting either cancels the other if it is still running, and onDestroy cancels whatever
 * remains. The DefaultView shows the price load as loading, showData or error, and tapping it
 * reloads. The selection lives in the adapter: a row tap stores its id, and the pay button in the
 * list footer reads it back. When the payment screen returns RESULT_OK, this screen passes
 * RESULT_OK on and closes.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.BuySpaceResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.SpacePrices;
import com.pelrenia.originalitytreasure.ui.adapter.PaySpaceAdapter;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.PayButtonView;

import java.lang.reflect.Type;
import java.util.List;

public class PaySpaceAct extends BaseActivity {
    private static final int REQUEST_CODE_PAY = 1;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.def_view)
    DefaultView mDefView;
    private PaySpaceAdapter mAdapter;
    /**
     * A single slot shared by loadData and buySpacey; each request cancels the slot's previous
     * occupant before taking it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, PaySpaceAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_pay_space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("空间购买");
        mAdapter = new PaySpaceAdapter(this);
        PayButtonView pay = new PayButtonView(this);
        pay.getPay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // An empty selection id means no package has been tapped yet, so nothing is sent.
                if (TextUtils.isEmpty(mAdapter.getSelectId())) {
                    showToast("请选择购买套餐");
                } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    buySpacey(mAdapter.getSelectId());
                }
            }
        });
        // The pay button sits in the footer, so it scrolls with the list and takes the position
        // just after the last package row.
        mListView.addFooterView(pay);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row reports a position equal to getCount, so skipping positions at or
                // beyond it keeps the cast below away from the footer; with 3 packages, positions
                // 0 to 2 are rows and 3 is the footer.
                if (position >= mAdapter.getCount()) {
                    return;
                }
                SpacePrices item = (SpacePrices) mAdapter.getItem(position);
                // The selection is kept in the adapter by id, and notifyDataSetChanged redraws the
                // rows so the chosen one can be shown as selected.
                mAdapter.setSelectId(item.getId());
                mAdapter.notifyDataSetChanged();
            }
        });

        mDefView.setHidenOtherView(mListView);
        // Tapping the default view runs loadData again, which serves as the retry after an error.
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        APIClient.getSpacePrices(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // The loading status is set before the request goes out; onSuccess and onFailure
                // then move it to showData or error.
                mDefView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                // Only clears the slot; the DefaultView status was already set by onSuccess or
                // onFailure.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<List<SpacePrices>> data = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<SpacePrices>>>() {
                    }.getType();
                    data = (BaseResponse<List<SpacePrices>>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    // A parse failure or a rejected response marks the view as error and returns
                    // before data is used.
                    ResponseUtil.checkResponse(data);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (data.isSuccess()) {
                    mAdapter.addAllDataAndNorify(data.getData());
                    mDefView.setStatus(DefaultView.Status.showData);
                } else {
                    // A not-logged-in status leaves the error view in place and opens the login
                    // screen.
                    if (StatusMsg.isNoLogin(data.getStatus())) {
                        mDefView.setStatus(DefaultView.Status.error);
                        startActivity(LoginAct.newIntent(PaySpaceAct.this));

                    } else {
                        mDefView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(data.getStatus(), data.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefView.setStatus(DefaultView.Status.error);
                showToast(R.string.load_server_failure);
            }
        });
    }

    private void buySpacey(String typeId) {
        APIClient.buySpace(typeId, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // The loading view covers the whole purchase request and is hidden in onFinish
                // after either success or failure.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BuySpaceResponse data = null;
                try {
                    Gson gson = new Gson();
                    data = (BuySpaceResponse) NBSGsonInstrumentation.fromJson(gson, content, BuySpaceResponse.class);
                    ResponseUtil.checkResponse(data);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (data.isSuccess()) {
                    // The server's trade flag and order number are handed to the payment screen,
                    // whose result comes back through onActivityResult.
                    startActivityForResult(PayAct.newIntent(PaySpaceAct.this, data.getTrade_flag(), data.getOrderno()), REQUEST_CODE_PAY);
                } else {
                    if (StatusMsg.isNoLogin(data.getStatus())) {
                        startActivity(LoginAct.newIntent(PaySpaceAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(data.getStatus(), data.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure only shows a toast; the selection stays in the adapter, so the
                // user can press pay again.
                showToast(R.string.load_server_failure);
            }

        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Any request code counts here, so an OK from the payment screen is passed up to this
        // screen's caller and this screen closes.
        if (arg1 == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a price load or purchase that is still running once the screen is gone.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
