package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;
import com.pelrenia.originalitytreasure.model.InvoiceBean;
import com.pelrenia.originalitytreasure.model.OrderInfo;
import com.pelrenia.originalitytreasure.model.ReceiverBean;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiversListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.ApplicantsListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.CheckApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.InvoicesListAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.ShowBusinessFeeView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

/**
 * <p>Title:CopyrightOrderDetailsAct</p>
 * <p>Description: 著作权订单详情界面</p>
 */

public class CopyrightOrderDetailsAct extends BaseActivity {
    /**
     * 著作权业务ID
     */
    private String businessId;
    /**
     * 著作权信息
     */
    private CopyrightDetails mInfo;
    /**
     * 该页面主要是通过Status来改变展示的UI,loading,showData,error...
     */
    private DefaultView mDefaultView;
    /**
     * 头部的View
     */
    private HeaderView headerView;
    /**
     * 申请名字
     */
    private TextView nameTV;
    /**
     * 订单编号
     */
    private TextView orderNumTV;
    /**
     * 订单时间
     */
    private TextView dateTV;
    /**
     * 著作权基本信息那块的条目
     */
    private RelativeLayout headerRL;
    /**
     * bottom的View
     */
    private ShowBusinessFeeView businessFeeView;
    /**
     * 具体的条目
     */
    private TitleValuePairView stateTVPair;
    private TitleValuePairView selectServiceTVPair;
    /**
     * The applicant, address and invoice rows follow the same pattern: the value and status come
     * from the data, and the title click depends on the payment status.
     */
    private TitleValuePairView applicantTVPair;
    private TitleValuePairView addressTVPair;
    private TitleValuePairView invoiceTVPair;

    public static Intent newIntent(Context packageContext, String businessId) {
        Intent intent = new Intent(packageContext, CopyrightOrderDetailsAct.class);
        // The key "businessId" must match the one initData reads back.
        intent.putExtra("businessId", businessId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_coryright_order_details;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // If the extra is absent, businessId stays null and is passed unchanged to both the
            // detail request and the buy request.
            businessId = getIntent().getStringExtra("businessId");
        }
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        nameTV = (TextView) findViewById(R.id.business_order_details_name);
        orderNumTV = (TextView) findViewById(R.id.business_order_details_id);
        dateTV = (TextView) findViewById(R.id.business_order_details_date);
        headerRL = (RelativeLayout) findViewById(R.id.rl_business_order_details_header);
        businessFeeView = (ShowBusinessFeeView) findViewById(R.id.bottom_business_order);
        stateTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_state);
        selectServiceTVPair = (TitleValuePairView) findViewById(R.id.copyright_select_service);
        applicantTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_address);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_invoice);
        invoiceTVPair.isBottom();
        // initHeader and setDefaultView run only after the views are bound, because both
        // dereference fields assigned above.
        initHeader();
        setDefaultView();
    }

    private void setDefaultView() {
        // The page starts in the loading state; a tap retries only when the view is not already
        // loading, so repeated taps cannot stack duplicate requests.
        mDefaultView.setStatus(DefaultView.Status.loading);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                if (mDefaultView.getStatus() != DefaultView.Status.loading) {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    loadData();
                }
            }
        });
    }

    private void initHeader() {
        headerView.setTitle(R.string.trademark_details);
        headerView.setArrowBackListener(new BackListener());
    }

    @Override
    protected void showContent() {
        loadData();
    }

    private void loadData() {
        // There is no onPreExecute here; the DefaultView status is the only loading indicator for
        // this request.
        APIClient.getCopyrightDetail(businessId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseAppResponse<CopyrightDetails> response;
                try {
                    response = new Gson().fromJson(responseString,
                            new TypeToken<BaseAppResponse<CopyrightDetails>>() {
                            }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    // On a parse failure the view goes to the error state, which lets a tap on the
                    // default view retry through loadData.
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // mInfo is assigned before setContentData, so the header click guard below
                    // sees non-null data.
                    mInfo = response.getData();
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    setContentData(mInfo);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // Login is opened with startActivity rather than for a result, so returning
                    // from it does not reload; the user retries by tapping the error view.
                    mDefaultView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(CopyrightOrderDetailsAct.this));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure also leaves the error state, so the tap listener can retry.
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    private void setContentData(final CopyrightDetails info) {
        // If the details or the order info are missing, the rows are not filled, even though the
        // status is already showData.
        if (info == null || info.getOrderInfo() == null) return;
        nameTV.setText(info.getName());
        orderNumTV.setText(info.getOrderNumber());
        dateTV.setText(info.getCtime());
        headerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfo != null) {
                    startActivity(BusinessDetailsAct.newIntent(CopyrightOrderDetailsAct.this,
                            "copyright", info));
                }
            }
        });

        final OrderInfo orderInfo = info.getOrderInfo();
        // The status is compared as a string with "3" first, so a null status does not throw; any
        // other value, including null, is treated as unpaid. The rows below make the same test.
        if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
            stateTVPair.setValue(R.string.my_orders_already_pay);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            stateTVPair.setValue(R.string.my_orders_need_pay);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }
        // The state title opens the order state screen for this order's number.
        stateTVPair.setTitleClick(R.string.service_order_state, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OrderStateAct.newIntent(CopyrightOrderDetailsAct.this,
                        info.getOrderNumber()));
            }
        });

        String typeDesc = info.getTypeDesc();
        selectServiceTVPair.setTitle(R.string.copyright_select_service);
        if (!TextUtils.isEmpty(typeDesc)) {
            // Example: "其它" alone shows the needs-confirmation text, while "其它,X" contains a comma
            // and is shown as is. An empty or null description also shows the needs-confirmation
            // text.
            if (typeDesc.contains("其它") && !typeDesc.contains(",")) {
                selectServiceTVPair.setValue(R.string.order_need_confirm);
            } else {
                selectServiceTVPair.setValue(typeDesc);
            }
        } else {
            selectServiceTVPair.setValue(R.string.order_need_confirm);
        }

        final ApplicantBean applicant = info.getApplicant();
        // A missing applicant shows "to be perfected" (INCOMPLETE) before payment and "not input"
        // (END) after; a present name is shown through Util.switchShowInfo as COMPLETE.
        if (applicant == null || TextUtils.isEmpty(applicant.getName())) {
            if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
                applicantTVPair.setValue(R.string.service_info_to_be_perfect);
                applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
            } else {
                applicantTVPair.setValue(R.string.service_info_not_input);
                applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            }
        } else {
            applicantTVPair.setValue(Util.switchShowInfo(applicant.getName()));
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        applicantTVPair.setTitleClick(R.string.service_applicant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After payment the click is view-only: a toast if there is no applicant,
                // otherwise CheckApplicantAct. Before payment the list opens with request code 5,
                // which reloads on RESULT_OK.
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if (applicant == null || TextUtils.isEmpty(applicant.getName())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else {
                        startActivity(CheckApplicantAct.newIntent(
                                CopyrightOrderDetailsAct.this, applicant, "copyright"));
                    }
                } else {
                    startActivityForResult(ApplicantsListAct.newIntent(
                            CopyrightOrderDetailsAct.this, "copyright", businessId),
                            5);
                }
            }
        });

        final ReceiverBean receiver = info.getReceiver();
        // The address row uses the same rule as the applicant row, keyed on an empty or missing
        // receiver address.
        if (receiver == null || TextUtils.isEmpty(receiver.getAddress())) {
            if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
                addressTVPair.setValue(R.string.service_info_to_be_perfect);
                addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
            } else {
                addressTVPair.setValue(R.string.service_info_not_input);
                addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            }
        } else {
            addressTVPair.setValue(Util.switchShowInfo(receiver.getAddress()));
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        addressTVPair.setTitleClick(R.string.service_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After payment the address can only be viewed; before payment the receiver list
                // opens with request code 4.
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if (receiver == null || TextUtils.isEmpty(receiver.getAddress())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else {
                        startActivity(CheckReceiveAddressAct.newIntent(
                                CopyrightOrderDetailsAct.this, receiver));
                    }
                } else {
                    startActivityForResult(ReceiversListAct.newIntent(
                            CopyrightOrderDetailsAct.this, businessId,
                            "copyright"), 4);
                }
            }
        });

        final InvoiceBean invoice = info.getInvoice();
        // The invoice row uses the same rule again, keyed on the invoice name.
        if (invoice == null || TextUtils.isEmpty(invoice.getName())) {
            if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
                invoiceTVPair.setValue(R.string.service_info_to_be_perfect);
                invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
            } else {
                invoiceTVPair.setValue(R.string.service_info_not_input);
                invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            }
        } else {
            invoiceTVPair.setValue(Util.switchShowInfo(invoice.getName()));
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        invoiceTVPair.setTitleClick(R.string.service_invoice_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After payment CheckInvoiceAct receives only the invoice name; before payment the
                // invoice list opens with request code 2.
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if (invoice == null || TextUtils.isEmpty(invoice.getName())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else {
                        startActivity(CheckInvoiceAct.newIntent(
                                CopyrightOrderDetailsAct.this, invoice.getName()));
                    }
                } else {
                    startActivityForResult(InvoicesListAct.newIntent(
                            CopyrightOrderDetailsAct.this, businessId, "copyright"),
                            2);
                }
            }
        });

        // The pay listener ignores both flags, so every pay click runs the same buy request.
        businessFeeView.updateView(2, info.getOrderInfo(),
                new ShowBusinessFeeView.OnClickPayListener() {
                    @Override
                    public void onClick(boolean isNeedSupplement, boolean needSpeedy) {
                        buyCopyright();
                    }
                });
    }

    /**
     * Asks the server to start payment for this business id; success hands the trade flag and
     * order number to PayAct.
     */
    private void buyCopyright() {
        APIClient.buyCopyright(businessId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // The loading view shown here is hidden on both success and failure.
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                hideLoadingView();
                BuyPatentResponse response;
                try {
                    // A parse failure here shows the request-error toast rather than the
                    // format-error toast used in loadData.
                    response = new Gson().fromJson(responseString, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_http_request_error);
                    return;
                }
                if (response.isSuccess()) {
                    // PayAct uses request code 3, which onActivityResult treats differently from
                    // the edit screens.
                    startActivityForResult(PayAct.newIntent(CopyrightOrderDetailsAct.this,
                            response.getTrade_flag(), response.getOrderNo()),
                            3);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(CopyrightOrderDetailsAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code leaves the page unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Codes 1, 2, 4, 5, 6 and 7 reload the details so the rows show edited data.
                    loadData();
                    break;
                case 3:
                    loadData();
                    // After payment the page reloads and also marks its own result as OK for
                    // whoever opened it; the page stays open.
                    setResult(RESULT_OK);
                    break;
            }
        }
    }
}
