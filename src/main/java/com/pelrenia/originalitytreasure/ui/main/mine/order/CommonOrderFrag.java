/*
 * Shows one tab of the order list. fragIndex picks the business type sent to the server,
 * payStatusTemp is the pay-state filter, and rows are paged from page 1 with pull-to-refresh and
 * load-more. Each load replaces the rows when it fetches page 1 and appends them otherwise, while
 * a status view shows loading, error, no data or the list. The adapter reports row actions back
 * through IOrderOption: delete asks for confirmation, calls the server and drops the row; detail
 * opens the screen for the order type; and pay either opens the pay screen or first fetches an
 * order number. Every screen it starts uses request code 0, so a successful return refreshes the
 * list.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.CommonOrderBean;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

public class CommonOrderFrag extends BaseOrderFragment implements IOrderOption {
    private int fragIndex;
    /**
     * The last page that was shown successfully; load-more asks for the page after it.
     */
    private int page = 1;
    /**
     * Pay-state filter sent with each request. Its starting "0" matches the host's starting filter
     * id, and updatePayState changes it.
     */
    private String payStatusTemp = "0";
    private DefaultView defaultView;
    private PullRefreshListView mListView;
    private CommonOrderAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.frag_common_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments fragIndex stays 0, which maps to order type "0".
            fragIndex = getArguments().getInt("fragIndex");
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        mAdapter = new CommonOrderAdapter(getActivity());
        mAdapter.setiOrderOption(this);
        defaultView = (DefaultView) root.findViewById(R.id.default_view);
        mListView = (PullRefreshListView) root.findViewById(R.id.lv_my_order);
        setDefaultView();
        setListView();
        // The first load starts here, so each fragment fetches its rows only when its view is
        // first created.
        loadData(1);
    }

    private void setDefaultView() {
        defaultView.setStatus(DefaultView.Status.loading);
        defaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                if (defaultView.getStatus() != DefaultView.Status.loading) {
                    defaultView.setStatus(DefaultView.Status.loading);
                    // A retry reloads from page 1, which replaces the rows already shown.
                    loadData(1);
                }
            }
        });
    }

    private void setListView() {
        mListView.setAdapter(mAdapter);
        mListView.setCanRefresh(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                loadData(page + 1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are shifted by one: position 0 is ignored and position 1 reads
                // the first bean. Tapping a row opens its detail, the same as the info button.
                if (position >= 1 && mAdapter != null) {
                    CommonOrderBean bean = mAdapter.getItem(position - 1);
                    if (bean != null) {
                        checkBusinessOrderDetail(bean.getOrderType(), bean.getBusinessId());
                    }
                }
            }
        });
    }

    /**
     * The page parameter hides the field. The field changes only in updateUI once rows arrive, so
     * a failed or empty load-more leaves it unchanged.
     */
    private void loadData(final int page) {
        APIClient.getCommonOrderList(page, payStatusTemp, orderType(fragIndex), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseAppResponse<List<CommonOrderBean>> response;
                try {
                    Type type = new TypeToken<BaseAppResponse<List<CommonOrderBean>>>() {
                    }.getType();
                    response = new Gson().fromJson(responseString, type);
                    // Parse failures and any exception from the response check take the same path:
                    // error view, toast, and no change to the list.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    defaultView.setStatus(DefaultView.Status.error);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    List<CommonOrderBean> data = response.getData();
                    // An empty first page shows the no-data view; an empty later page ends load-more.
                    if (data == null || data.size() <= 0) {
                        if (page > 1) {
                            defaultView.setStatus(DefaultView.Status.showData);
                            mListView.setCanLoadMore(false);
                        } else {
                            defaultView.setStatus(DefaultView.Status.nodata);
                        }
                    } else {
                        defaultView.setStatus(DefaultView.Status.showData);
                        updateUI(page, response.getData());
                    }
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    defaultView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    defaultView.setStatus(DefaultView.Status.error);
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                defaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both completions are signalled whichever gesture started the load, including
                // after a failure.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }
        });
    }

    private void updateUI(int page, List<CommonOrderBean> data) {
        if (data == null || mAdapter == null) return;
        this.page = page;
        // Page 1 clears the old rows first, so refresh, retry and filter changes replace the list
        // instead of appending to it.
        if (page == 1) {
            mAdapter.clearData();
        }
        mAdapter.addAllDataAndNotify(data);
        // Fewer than ten rows marks the last page: 10 rows keep load-more on, while 7 turn it off.
        // A full last page is followed by an empty next page, which turns it off in loadData.
        if (data.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
    }

    /**
     * Maps the tab index to the server order type: 0 to "0", 1 to "4", 2 to "1", 3 to "2" and 4 to
     * "3". The detail and pay switches use the same type codes.
     */
    private String orderType(int fragIndex) {
        String orderType;
        switch (fragIndex) {
            case 1:
                orderType = "4";
                break;
            case 2:
                orderType = "1";
                break;
            case 3:
                orderType = "2";
                break;
            case 4:
                orderType = "3";
                break;
            default:
                orderType = "0";
                break;
        }
        return orderType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the detail and pay screens. Triggering a refresh reloads page
        // 1, so changed pay states show.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (mListView != null) {
                        mListView.triggerRefresh(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void payOrder(String orderType, String businessId) {
        businessPay(orderType, businessId);
    }

    @Override
    public void deleteOrder(final String orderId) {
        // The order is deleted only after the user confirms the dialog.
        AlertDialogUtil.showMsgDialog(getActivity(), getString(R.string.order_tip_delete), new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                deleteThisOrder(orderId);
            }
        });
    }

    @Override
    public void checkOrderDetail(String orderType, String businessId) {
        checkBusinessOrderDetail(orderType, businessId);
    }

    private void checkBusinessOrderDetail(String orderType, String businessId) {
        // A missing type or id, or any type other than "1" to "4", opens nothing.
        if (!TextUtils.isEmpty(orderType) && !TextUtils.isEmpty(businessId)) {
            switch (orderType) {
                case "1":
                    startActivityForResult(PatentOrderDetailsAct.newIntent(getActivity(), businessId), 0);
                    break;
                case "2":
                    startActivityForResult(TrademarkOrderDetailsAct.newIntent(getActivity(), businessId), 0);
                    break;
                case "3":
                    startActivityForResult(CopyrightOrderDetailsAct.newIntent(getActivity(), businessId), 0);
                    break;
                case "4":
                    startActivityForResult(ToTestifyOrderDetailsAct.newIntent(getActivity(), businessId), 0);
                    break;
                default:
                    break;
            }
        }
    }

    private void deleteThisOrder(String orderId) {
        ResponseHandler handler = new ResponseHandler(orderId);
        APIClient.deleteOrder(orderId, handler);
    }

    /**
     * Keeps the order id of one delete request, so a success can drop that row locally without a
     * reload.
     */
    class ResponseHandler extends TextHttpResponseHandler {
        private String orderId;

        public ResponseHandler(String orderId) {
            this.orderId = orderId;
        }

        @Override
        protected void onPreExecute() {
            // The loading view is hidden again in both onSuccess and onFailure.
            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            hideLoadingView();
            BaseAppResponse resp;
            try {
                Type type = new TypeToken<BaseAppResponse>() {
                }.getType();
                resp = new Gson().fromJson(responseString, type);
                ResponseUtil.checkResponse(resp);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
                return;
            }

            // On success only the local row is removed; the page and load-more state stay as they
            // were.
            if (resp.isSuccess()) {
                mAdapter.removeData(orderId);
            } else if (StatusMsg.isNoLogin(resp.getStatus())) {
                startActivity(LoginAct.newIntent(getActivity()));
            } else {
                showShortToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable e, String responseString) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }

    public void updatePayState(String state) {
        // Reloads from page 1 only when the filter actually changes, so picking the current filter
        // again does nothing.
        if (payStatusTemp != null && !payStatusTemp.equals(state)) {
            payStatusTemp = state;
            loadData(1);
        }
    }

    //去支付
    private void businessPay(String orderType, String businessId) {
        // No request is made for an empty business id, and an unknown order type is ignored.
        if (TextUtils.isEmpty(businessId)) return;
        switch (orderType) {
            case "1":   //专利
                APIClient.getPayInfo(businessId, "", "", new PayResponse());
                break;
            case "2":   //商标
                APIClient.buyTrademark(businessId, new PayResponse());
                break;
            case "3":   //版权
                APIClient.buyCopyright(businessId, new PayResponse());
                break;
            case "4":   //出证
                // Order type "4" needs no order request. It opens the pay screen at once, passing
                // "1" where PayResponse passes the trade flag and the business id where it passes
                // the order number.
                startActivityForResult(PayAct.newIntent(getActivity(), "1", businessId), 0);
                break;
            default:
                break;
        }
    }

    //获取订单号后跳转支付页面
    class PayResponse extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            hideLoadingView();
            BaseResponse resp;
            try {
                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                resp = new Gson().fromJson(responseString, type);
                ResponseUtil.checkResponse(resp);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
                return;
            }

            if (resp.isSuccess()) {
                // The server answer supplies the order number and trade flag the pay screen needs.
                // Returning with RESULT_OK then refreshes the list through onActivityResult.
                String orderNumber = resp.getOrderNo();
                String typeStr = resp.getTrade_flag();
                startActivityForResult(PayAct.newIntent(getActivity(), typeStr, orderNumber), 0);
            } else if (StatusMsg.isNoLogin(resp.getStatus())) {
                startActivity(LoginAct.newIntent(getActivity()));
            } else {
                showShortToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable e, String responseString) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }
}
