/*
 * Shows one trademark order, looked up by business id, and lets the user fill in or view its
 * applicant, receiving address, invoice, trademark categories and power-of-attorney file, then
 * pay. newIntent stores the id, initData reads it back, and findViews binds the views and puts the
 * DefaultView into loading. showContent calls loadData, which parses the reply and on success
 * hands it to setContentData to fill each row and wire its click. Each row branches on whether the
 * order's final-pay-fee status equals "3": if not, it opens an editing screen for a result; if so,
 * it only shows saved data or a toast. Any child screen that returns RESULT_OK triggers a fresh
 * loadData through onActivityResult.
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
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
import com.pelrenia.originalitytreasure.model.InvoiceBean;
import com.pelrenia.originalitytreasure.model.OrderInfo;
import com.pelrenia.originalitytreasure.model.ReceiverBean;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.TrademarkTypeBean;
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
import java.util.List;

/**
 * 商标办理订单详情
 */
public class TrademarkOrderDetailsAct extends BaseActivity {
    /**
     * Read from the "businessId" extra; it stays null if the extra is absent. It is passed to
     * every API call and child screen below.
     */
    private String businessId;
    private RelativeLayout headerRL;
    private TextView nameTV, orderNumTV, dateTV;
    private HeaderView headerView;
    private TitleValuePairView stateTVPair, applicantTVPair, addressTVPair, invoiceTVPair, classifyTVPair,proxyTVPair;
    private ShowBusinessFeeView businessFeeView;

    private DefaultView mDefaultView;
    /**
     * Holds the last successfully loaded details. It is set only in loadData's success branch and
     * checked by the header click.
     */
    private TrademarkDetails mInfo;

    /**
     * The extra key must match the one read in initData, or businessId stays null.
     */
    public static Intent newIntent(Context context, String businessId) {
        Intent i = new Intent(context, TrademarkOrderDetailsAct.class);
        i.putExtra("businessId", businessId);
        return i;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_trademark_order_details;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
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
        applicantTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_address);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.business_order_details_invoice);
        classifyTVPair = (TitleValuePairView) findViewById(R.id.trademark_order_details_classify);
        proxyTVPair= (TitleValuePairView) findViewById(R.id.business_proxy);

        proxyTVPair.isBottom();

        initHeader();
        setDefaultView();
    }

    private void setDefaultView() {
        // Starting in loading means the first request, fired from showContent, shows the loading
        // state rather than an empty page.
        mDefaultView.setStatus(DefaultView.Status.loading);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Taps are ignored while a request is in flight, so repeated taps cannot start
                // duplicate loads. A retry re-enters loading before it calls loadData.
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
        // The only place the first fetch is started; later fetches come from a retry tap or from
        // onActivityResult.
        loadData();
    }

    private void loadData() {
        APIClient.getTrademarkInfo(businessId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseAppResponse<TrademarkDetails> response;
                try {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // the data as TrademarkDetails rather than a generic map.
                    Type responseType = new TypeToken<BaseAppResponse<TrademarkDetails>>() {
                    }.getType();
                    response = new Gson().fromJson(responseString, responseType);
                    // Any exception from parsing or from checkResponse is treated as a format
                    // error: error state, a toast, and no content update.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // There are three outcomes. Success shows the data; not-logged-in opens login;
                // anything else shows the server status message. The page does not reload by
                // itself after login, because LoginAct is started without a request code.
                if (response.isSuccess()) {
                    mInfo = response.getData();
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    setContentData(mInfo);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(TrademarkOrderDetailsAct.this));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // A network failure leaves the error state up, so the user can tap the default
                // view to retry.
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(responseString);
            }
        });
    }

    private void setContentData(final TrademarkDetails info) {
        // If info or its order info is null, the method returns before filling any row. The
        // default view has already switched to showData by then, so the rows keep whatever they
        // showed before.
        if (info == null || info.getOrderInfo() == null) {
            return;
        }
        nameTV.setText(info.getName());
        orderNumTV.setText(info.getOrderNumber());
        dateTV.setText(info.getCtime());
        // The header listener captures this load's info. Each successful load sets a new listener
        // in its place.
        headerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfo != null) {
                    startActivity(BusinessDetailsAct.newIntent(TrademarkOrderDetailsAct.this, "trademark", info));
                }
            }
        });

        // Every click handler below reads the status from this captured snapshot, so it reflects
        // the load that created it until the next reload rebinds the rows.
        final OrderInfo orderInfo = info.getOrderInfo();
        // 订单状态
        if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
            stateTVPair.setValue(R.string.my_orders_already_pay);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            stateTVPair.setValue(R.string.my_orders_need_pay);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }
        stateTVPair.setTitleClick(R.string.service_order_state, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(OrderStateAct.newIntent(TrademarkOrderDetailsAct.this, info.getOrderNumber()));
            }
        });

        // 申请人
        final ApplicantBean applicant = info.getApplicant();
        // The rule is shared by the address and invoice rows. A non-empty name is shown through
        // Util.switchShowInfo with COMPLETE. When the name is empty and the status is not "3", the
        // row asks for it with INCOMPLETE. When it is empty and the status is "3", the row shows
        // the not-entered text with END.
        if (applicant != null && !TextUtils.isEmpty(applicant.getName())) {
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
                // When the status is "3", the click shows the saved applicant or toasts that
                // nothing was entered. Otherwise it opens the applicant picker under request code
                // 5, whose RESULT_OK reloads the page.
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if (applicant != null && !TextUtils.isEmpty(applicant.getName())) {
                        startActivity(CheckApplicantAct.newIntent(TrademarkOrderDetailsAct.this, applicant, "trademark"));
                    } else {
                        showToast(R.string.tip_order_info_has_not_edited);
                    }
                } else {
                    startActivityForResult(ApplicantsListAct.newIntent(TrademarkOrderDetailsAct.this, "trademark", businessId), 5);
                }
            }
        });

        //地址信息
        final ReceiverBean receiver = info.getReceiver();
        // The address row follows the applicant pattern, keyed on the address text.
        if (receiver != null && !TextUtils.isEmpty(receiver.getAddress())) {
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
                    if (receiver != null && !TextUtils.isEmpty(receiver.getAddress())) {
                        startActivity(CheckReceiveAddressAct.newIntent(TrademarkOrderDetailsAct.this, receiver));
                    } else {
                        showToast(R.string.tip_order_info_has_not_edited);
                    }
                } else {
                    // The picker uses request code 4. Note that the argument order here is
                    // (businessId, "trademark"), which is the reverse of
                    // ApplicantsListAct.newIntent.
                    startActivityForResult(ReceiversListAct.newIntent(TrademarkOrderDetailsAct.this, businessId, "trademark"), 4);
                }
            }
        });

        // 发票信息
        final InvoiceBean invoice = info.getInvoice();
        // The invoice row follows the same pattern, keyed on the invoice name. Only that name is
        // handed to CheckInvoiceAct.
        if (invoice != null && !TextUtils.isEmpty(invoice.getName())) {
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
                    if (invoice != null && !TextUtils.isEmpty(invoice.getName())) {
                        startActivity(CheckInvoiceAct.newIntent(TrademarkOrderDetailsAct.this, invoice.getName()));
                    } else {
                        showToast(R.string.tip_order_info_has_not_edited);
                    }
                } else {
                    // Request code 2 reloads the page on RESULT_OK.
                    startActivityForResult(InvoicesListAct.newIntent(TrademarkOrderDetailsAct.this, businessId, "trademark"), 2);
                }
            }
        });

        // 商标类别
        final List<TrademarkTypeBean> trademarkTypes = info.getTrademarkTypes();
        // A null or empty list shows the no-category text, with END when the status is "3" and
        // COMPLETE otherwise. A non-empty list shows the finished text with COMPLETE.
        if (trademarkTypes == null || trademarkTypes.size() < 1) {
            if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                classifyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            } else {
                classifyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            }
            classifyTVPair.setValue(R.string.trademark_detail_category_no);
        } else {
            classifyTVPair.setValue(R.string.trademark_detail_category_finish);
            classifyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        classifyTVPair.setTitleClick(R.string.trademark_detail_kind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not depend on the status or on the list being empty. It always
                // opens the category screen with the list as loaded, which may be null, and it is
                // not started for a result.
                startActivity(TradeMarkCategoryAct.newIntent(TrademarkOrderDetailsAct.this, trademarkTypes));
            }
        });

        // 上传授权书
        final String powerAttorneyFileKey=info.getPowerAttorneyFileKey();
        // With no file key, the row shows the click-to-upload prompt with COMPLETE before status
        // "3", and the not-uploaded text with END once the status is "3". With a key present, it
        // shows the view text with COMPLETE.
        if(TextUtils.isEmpty(powerAttorneyFileKey)){
            if (!"3".equals(orderInfo.getFinalPayFeeStatus())) {
                proxyTVPair.setValue(R.string.trademark_detail_click);
                proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            } else {
                proxyTVPair.setValue(R.string.service_info_not_upload);
                proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            }
        }else{
            proxyTVPair.setValue(R.string.trademark_look);
            proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        }
        proxyTVPair.setTitleClick(R.string.header_title_service_upload_proxy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the status is "3", the click views an existing file or toasts that none was
                // supplied. Otherwise it opens the upload screen with the current key, which may
                // be empty, under request code 7.
                if ("3".equals(orderInfo.getFinalPayFeeStatus())) {
                    if (TextUtils.isEmpty(powerAttorneyFileKey)) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else {
                        startActivity(ProxyDisplayAct.newIntent(TrademarkOrderDetailsAct.this, powerAttorneyFileKey));
                    }
                } else {
                    startActivityForResult(UploadProxyAct.newIntent(TrademarkOrderDetailsAct.this, businessId, "trademark",powerAttorneyFileKey), 7);
                }
            }
        });


        // 支付状态
        businessFeeView.updateView(0, info.getOrderInfo(), new ShowBusinessFeeView.OnClickPayListener() {
            @Override
            public void onClick(boolean isBuyPatent, boolean clickButton) {
                // Both flags from the fee view are ignored. Every pay click starts buyTrademark
                // for the id field, not for the loaded info.
                buyTrademark(businessId);
            }
        });
    }

    /**
     * Requests a payment order for the business. On success, the returned trade flag and order
     * number open PayAct under request code 3.
     */
    private void buyTrademark(String businessId) {
        APIClient.buyTrademark(businessId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // The loading overlay shown here is hidden as the first step of both onSuccess and
                // onFailure, so every outcome clears it.
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                hideLoadingView();
                StringResponse response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(responseString, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    // A parse or check failure here shows the request-error toast, not the
                    // format-error toast that loadData uses, and leaves the page as it is.
                    showToast(R.string.tip_http_request_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Nothing here refreshes the page. The refresh happens only when PayAct
                    // returns RESULT_OK for code 3.
                    startActivityForResult(PayAct.newIntent(TrademarkOrderDetailsAct.this, response.getTrade_flag(), response.getOrderNo()), 3);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(TrademarkOrderDetailsAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                showToast(R.string.tip_http_request_error);
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled child screen leaves the page unchanged. Codes
        // 2, 4, 5 and 7 come from the invoice, address, applicant and upload rows; codes 1 and 6
        // reload as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    loadData();
                    break;
                case 3:
                    loadData();
                    // After payment, the page reloads and also passes RESULT_OK on to whoever
                    // started it, so the caller can refresh as well.
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
        }
    }

}
