/*
 * Shows the progress of one order as a list of state steps, with the order number in a list
 * header. The number comes from the launching intent and is sent to APIClient.getOrderState. The
 * JSON reply is parsed into a list of OrderStateBean and handed to OrderStateAdapter. A
 * DefaultView switches between loading, error and data states, and tapping it after an error
 * starts the request again.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OrderStateBean;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.List;

/**
 *申请专利->确认提交 之 取得订单状态
 * 
 *
 */
public class OrderStateAct extends BaseActivity {
    /**
     * Read from the "orderNum" extra in initData; findViews writes it into the list header, so it
     * must be set before that runs.
     */
    private String orderNum;
    private OrderStateAdapter adapter;

    private ListView mListView;

    private DefaultView mDefaultView;
    /**
     * The handler of the request in flight, kept so a new request can cancel the older one first.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context, String orderNum) {
        Intent intent = new Intent(context, OrderStateAct.class);
        intent.putExtra("orderNum", orderNum);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_order_state;
    }

    @Override
    protected void initData() {
        orderNum = getIntent().getStringExtra("orderNum");
    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle(R.string.header_title_order_state);
        header.setArrowBackListener(new BackListener());

        mListView = (ListView) findViewById(R.id.lv_order_state);
        View orderStateV = View.inflate(this, R.layout.header_order_state, null);
        TextView orderNumTv = (TextView) orderStateV.findViewById(R.id.tv_order_state_num);
        orderNumTv.setText(orderNum);
        // The header is added before setAdapter, which older platform versions require for
        // ListView headers.
        mListView.addHeaderView(orderStateV);
        adapter = new OrderStateAdapter(this);
        mListView.setAdapter(adapter);

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // Retry path: shows the loading state again and repeats the same request for the
                // same order number.
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData();
            }
        });
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData();
    }

    @Override
    protected void showContent() {

    }

    private void loadData() {
        APIClient.getOrderState(orderNum, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels any earlier request still running, then records this one, so only the
                // latest reply updates the screen.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<OrderStateBean>> response = null;
                try {
                    Gson g = new Gson();
                    // A TypeToken is needed because Gson cannot recover the generic
                    // List<OrderStateBean> type from a plain class object.
                    response = g.fromJson(content, new TypeToken<BaseResponse<List<OrderStateBean>>>() {
                    }.getType());
                    // Any exception from parsing or from this check lands in the catch below and
                    // ends the callback with the error state.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // Three outcomes: success shows the data, a not-logged-in status opens the login
                // screen, and any other status shows the server message.
                if (response.isSuccess()) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    updateView(response.getData());
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    // The page itself stays in the error state, so after login the user can tap to
                    // retry.
                    startActivity(LoginAct.newIntent(OrderStateAct.this));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared once the request ends, so a later cancel does not touch a finished
                // handler.
                mHttpHandler = null;
            }

        });
    }

    private void updateView(List<OrderStateBean> data) {
        // The adapter adds the list and refreshes the view itself.
        adapter.addAllDataAndNotify(data);
    }
}
