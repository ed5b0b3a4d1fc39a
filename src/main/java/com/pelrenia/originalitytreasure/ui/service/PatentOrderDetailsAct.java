/*
 * Shows the details of one patent order and lets the user fill in or view its parts and pay for
 * it. The business id is read from the launching Intent and passed to APIClient.patentInfo, and
 * the parsed PatentDetails fills the header, state, service name, applicant, address, invoice and
 * power-of-attorney rows plus the fee bar. DefaultView shows loading, error or data, and a tap on
 * it retries the load. Each row's title click depends on the order's final pay fee status: at "3"
 * it opens read-only screens, otherwise editing screens started for a result, and a RESULT_OK from
 * those reloads the whole page.
 */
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
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
import com.pelrenia.originalitytreasure.model.InvoiceBean;
import com.pelrenia.originalitytreasure.model.OrderInfo;
import com.pelrenia.originalitytreasure.model.PatentDetails;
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

import java.lang.reflect.Type;

public class PatentOrderDetailsAct extends BaseActivity {

    private HeaderView headerView;
    private DefaultView mDefaultView;

    private TextView nameTV;
    private TextView orderNumTV;
    private TextView dateTV;
    private RelativeLayout headerRL;
    private ShowBusinessFeeView businessFeeView;

    private TitleValuePairView stateTVPair;
    private TitleValuePairView applicantTVPair;
    private TitleValuePairView addressTVPair;

    /**
     * 没有申请人、接收人、发票信息就已这个设置
     */
    private TitleValuePairView invoiceTVPair;
    private TitleValuePairView proxyTVPair;

    private TitleValuePairView serviceNameTVPair;//服务名称

    /**
     * Read from the "businessId" extra in initData and sent to patentInfo, getPayInfo and every
     * editing screen; it stays null when the Intent is missing.
     */
    private String businessId;

    /**
     * Set only after a successful load, so the header click opens BusinessDetailsAct only once
     * data has arrived.
     */
    private PatentDetails mInfo;

    /**
     * The extra key must match the one read back in initData.
     */
    public static Intent newIntent(Context context, String businessId) {
        Intent intent = new Intent(context, PatentOrderDetailsAct.class);
        intent.putExtra("businessId", businessId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_order_details;
    }

    @Override
    protected void initData() {
        if (null != this.getIntent()) {
            businessId = this.getIntent().getStringExtra("businessId");
        }
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) this.findViewById(R.id.header);
        mDefaultView = (DefaultView) this.findViewById(R.id.default_view);
        nameTV = (TextView) this.findViewById(R.id.business_order_details_name);
        orderNumTV = (TextView) this.findViewById(R.id.business_order_details_id);
        dateTV = (TextView) this.findViewById(R.id.business_order_details_date);
        headerRL = (RelativeLayout) this.findViewById(R.id.rl_business_order_details_header);
        businessFeeView = (ShowBusinessFeeView) this.findViewById(R.id.bottom_business_order);
        stateTVPair = (TitleValuePairView) this.findViewById(R.id.business_order_details_state);//订单状态
        applicantTVPair = (TitleValuePairView) this.findViewById(R.id.business_order_details_applicant);//申请人
        addressTVPair = (TitleValuePairView) this.findViewById(R.id.business_order_details_address);//接收邮寄地址
        invoiceTVPair = (TitleValuePairView) this.findViewById(R.id.business_order_details_invoice);
        serviceNameTVPair = (TitleValuePairView) this.findViewById(R.id.patent_order_details_service);//服务名称
        proxyTVPair = (TitleValuePairView) this.findViewById(R.id.business_proxy);
        proxyTVPair.isBottom();

        initHeader();
        // The loading state is set here so the page shows progress before the first loadData
        // result arrives.
        this.setDefaultView();
    }

    @Override
    protected void showContent() {
        loadData();
    }

    private void setDefaultView() {
        mDefaultView.setStatus(DefaultView.Status.loading);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Taps are ignored while a request is already running, so repeated taps cannot
                // start duplicate loads; only the error or data state triggers a retry.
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

    private void loadData() {
        APIClient.patentInfo(businessId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseResponse<PatentDetails> response;
                try {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // a PatentDetails for the data field instead of a generic map.
                    Type type = new TypeToken<BaseResponse<PatentDetails>>() {
                    }.getType();
                    response = new Gson().fromJson(responseString, type);
                    // Any exception from parsing or from checkResponse lands in the catch block,
                    // which shows the error state and returns early, so an unassigned response is
                    // never read.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    mInfo = response.getData();
                    setContentData(mInfo);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    Intent intent = LoginAct.newIntent(PatentOrderDetailsAct.this);
                    startActivity(intent);
                    mDefaultView.setStatus(DefaultView.Status.error);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    mDefaultView.setStatus(DefaultView.Status.error);
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // On a network failure the raw response text goes only to the debug log.
                mDefaultView.setStatus(DefaultView.Status.error);
                PatentOrderDetailsAct.this.showToast(R.string.tip_http_request_error);
                LogUtils.d(responseString);
            }
        });
    }

    private void setContentData(final PatentDetails info) {

        // With null details or no order info the method returns without touching any view, while
        // DefaultView has already switched to showData, so the layout's default texts stay
        // visible.
        if ((null == info) || (null == info.getOrderInfo())) {
            //数据为空
            return;
        }
        //设置名称和订单编号、时间
        nameTV.setText(info.getName());
        orderNumTV.setText(info.getOrderNumber());
        dateTV.setText(info.getCtime());

        headerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mInfo) {
                    startActivity(BusinessDetailsAct.newIntent(PatentOrderDetailsAct.this, "patent", info));
                }
            }
        });

        // Declared final so the click listeners below can capture it; they read
        // getFinalPayFeeStatus again each time they are clicked.
        final OrderInfo orderInfo = info.getOrderInfo();

        //设置订单状态
        if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
            stateTVPair.setValue(R.string.my_orders_already_pay);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            stateTVPair.setValue(R.string.my_orders_need_pay);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }
        stateTVPair.setTitleClick(R.string.service_order_state, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OrderStateAct.newIntent(PatentOrderDetailsAct.this, info.getOrderNumber()));
            }
        });

        //服务名称

        final String serviceName = info.getServiceTypeName();
        // A null or empty service type name shows the needs-confirmation text.
        serviceNameTVPair.setTitle(R.string.copyright_select_service);
        if (!TextUtils.isEmpty(serviceName)) {
            serviceNameTVPair.setValue(serviceName);
        } else {
            serviceNameTVPair.setValue(R.string.order_need_confirm);
        }

        //设置申请人信息
        final ApplicantBean applicant = info.getApplicant();
        // The applicant, address and invoice rows share one rule: a non-empty value is shown
        // through Util.switchShowInfo as COMPLETE; a missing value with a status other than "3"
        // asks for completion as INCOMPLETE; a missing value at "3" shows not-input as END.
        if ((null != applicant) && (!TextUtils.isEmpty(applicant.getName()))) {
            applicantTVPair.setValue(Util.switchShowInfo(applicant.getName()));
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
            applicantTVPair.setValue(R.string.service_info_to_be_perfect);
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            applicantTVPair.setValue(R.string.service_info_not_input);
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
        }

        applicantTVPair.setTitleClick(R.string.service_applicant, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At status "3" the row is read-only: it shows the saved applicant or a toast when
                // none was entered; any other status opens the applicant list for selection.
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if ((null != applicant) && (!TextUtils.isEmpty(applicant.getName()))) {
                        startActivity(CheckApplicantAct.newIntent(PatentOrderDetailsAct.this, applicant, "patent"));
                    } else {
                        showToast(R.string.tip_order_info_has_not_edited);
                    }
                } else {
                    // Request code 5 is the only one whose result also sets this activity's own
                    // result in onActivityResult.
                    startActivityForResult(ApplicantsListAct.newIntent(PatentOrderDetailsAct.this, "patent", businessId), 5);
                }
            }
        });

        //设置接收邮寄地址
        final ReceiverBean receiver = info.getReceiver();
        if ((null != receiver) && (!TextUtils.isEmpty(receiver.getAddress()))) {
            addressTVPair.setValue(Util.switchShowInfo(receiver.getAddress()));
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
            addressTVPair.setValue(R.string.service_info_to_be_perfect);
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            addressTVPair.setValue(R.string.service_info_not_input);
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
        }

        addressTVPair.setTitleClick(R.string.service_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if ((null != receiver) && (!TextUtils.isEmpty(receiver.getAddress()))) {
                        startActivity(CheckReceiveAddressAct.newIntent(PatentOrderDetailsAct.this, receiver));
                    } else {
                        showToast(R.string.tip_order_info_has_not_edited);
                    }
                } else {
                    // Request code 4 reloads the page when the address list returns RESULT_OK.
                    startActivityForResult(ReceiversListAct.newIntent(PatentOrderDetailsAct.this, businessId, "patent"), 4);
                }
            }
        });

        //设置发票信息
        final InvoiceBean invoice = info.getInvoice();
        if ((null != invoice) && (!TextUtils.isEmpty(invoice.getName()))) {
            invoiceTVPair.setValue(Util.switchShowInfo(invoice.getName()));
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
            invoiceTVPair.setValue(R.string.service_info_to_be_perfect);
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            invoiceTVPair.setValue(R.string.service_info_not_input);
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
        }
        invoiceTVPair.setTitleClick(R.string.service_invoice_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if ((null != invoice) && (!TextUtils.isEmpty(invoice.getName()))) {
                        // Only the invoice name is passed on, not the whole InvoiceBean.
                        startActivity(CheckInvoiceAct.newIntent(PatentOrderDetailsAct.this, invoice.getName()));
                    } else {
                        showToast(R.string.tip_order_info_has_not_edited);
                    }
                } else {
                    // Request code 2 reloads the page when the invoice list returns RESULT_OK.
                    startActivityForResult(InvoicesListAct.newIntent(PatentOrderDetailsAct.this, businessId, "patent"), 2);
                }
            }
        });

        final String powerAttorneyFileKey = info.getPowerAttorneyFileKey();
        // This row differs from the three above: a missing file key before status "3" shows the
        // click prompt with COMPLETE status, not INCOMPLETE.
        if (TextUtils.isEmpty(powerAttorneyFileKey)) {
            if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
                proxyTVPair.setValue(R.string.trademark_detail_click);
                proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            } else {
                proxyTVPair.setValue(R.string.service_info_not_upload);
                proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            }
        } else {
            proxyTVPair.setValue(R.string.trademark_look);
            proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        proxyTVPair.setTitleClick(R.string.header_title_service_upload_proxy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if (TextUtils.isEmpty(powerAttorneyFileKey)) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else {
                        // The file key is handed to ProxyDisplayAct, which passes it to the image
                        // loader as the image URI.
                        startActivity(ProxyDisplayAct.newIntent(PatentOrderDetailsAct.this, powerAttorneyFileKey));
                    }
                } else {
                    // Request code 7; the current key is passed even when it is empty.
                    startActivityForResult(UploadProxyAct.newIntent(PatentOrderDetailsAct.this, businessId, "patent", powerAttorneyFileKey), 7);
                }
            }
        });

        //设置底部的订单金额信息
        businessFeeView.updateView(1, info.getOrderInfo(), new ShowBusinessFeeView.OnClickPayListener() {
            @Override
            public void onClick(boolean isPatent, boolean isChecked) {
                if (isPatent) {
                    if (isChecked) {
                        buyPatent("1", "1");//1是购买服务费，1是购买官费
                    } else {
                        buyPatent("1", "0");//1是购买服务费，0是不购买官费
                    }
                }
            }
        });

    }

    /**
     * Asks the server for payment data and opens PayAct with it. The loading overlay shown in
     * onPreExecute is hidden first in both onSuccess and onFailure, so no path leaves it visible.
     */
    private void buyPatent(String payServiceFee, String payOfficialFee) {
        APIClient.getPayInfo(businessId, payServiceFee, payOfficialFee, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                hideLoadingView();
                BaseResponse response;
                try {
                    // The raw BaseResponse class is enough here, because only the status, message,
                    // trade flag and order number are read.
                    response = new Gson().fromJson(responseString, BaseResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    Intent intent = PayAct.newIntent(PatentOrderDetailsAct.this, response.getTrade_flag(), response.getOrderNo());
                    // Request code 3 reloads the page when PayAct returns RESULT_OK, so the state
                    // row and fee bar show the new payment status.
                    startActivityForResult(intent, 3);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    Intent intent = LoginAct.newIntent(PatentOrderDetailsAct.this);
                    startActivity(intent);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                hideLoadingView();
                PatentOrderDetailsAct.this.showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled editing screen, leaves the page as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2: //修改发票信息
                case 3: //返回支付结果页
                case 4: //修改接受邮寄信息
                case 6:
                case 7: //上传代理委托书
                    loadData();
                    break;
                case 5: //选择申请人后返回
                    loadData();

                    // Marks this activity's own result as OK, so the screen that opened it gets
                    // RESULT_OK when this page finishes after an applicant was chosen.
                    setResult(RESULT_OK);

                    break;
            }
        }
    }
}
