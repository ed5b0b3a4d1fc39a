/*
 * Success page shown after a patent application, holding the business id and the total service
 * price passed in the intent. The contact-expert button opens the order details for that id and
 * closes this page. The pay button is shown only for a positive price. It asks the server for pay
 * info, then opens PayAct with the returned trade flag and order number and waits for its result.
 * When payment returns RESULT_OK for request 0, this page finishes.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 专利申请 申请成功页
 * 
 * 
 */
public class PatentApplicationSuccessAct extends BaseActivity {

    private Button payBtn;
    private Button waitForExpertBtn;

    /**
     * Identifies the application, both for the order-details screen and for the pay-info request.
     */
    private String businessId;
    // 服务总价格
    private String servicePrice;

    public static Intent newIntent(Context context, String businessId, String servicePrice) {
        Intent intent = new Intent(context, PatentApplicationSuccessAct.class);
        // The extra keys must match the ones read in initData.
        intent.putExtra("businessId", businessId);
        intent.putExtra("servicePrice", servicePrice);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_application_success;
    }

    @Override
    protected void initData() {
        // Without an intent both fields stay null, so the pay button is hidden and the
        // order-details screen gets a null id.
        if (getIntent() != null) {
            businessId = getIntent().getStringExtra("businessId");
            servicePrice = getIntent().getStringExtra("servicePrice");
        }
    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle(R.string.header_title_patent_application);
        header.setArrowBackListener(new BackListener());

        payBtn = (Button) findViewById(R.id.btn_patent_pay);
        waitForExpertBtn = (Button) findViewById(R.id.btn_contact_expert);
    }

    @Override
    protected void showContent() {
        waitForExpertBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(PatentOrderDetailsAct.newIntent(PatentApplicationSuccessAct.this, businessId));
                // Finishing here means pressing back from the details screen does not return to
                // this page.
                finish();
            }
        });

        // An empty price or one that parses to 0 or less hides the pay button, e.g. "" or "0"
        // hides it and "120.5" shows it. The click listener is only attached in the else branch.
        if (TextUtils.isEmpty(servicePrice) || Util.String2Double(servicePrice) <= 0) {
            payBtn.setVisibility(View.GONE);
        } else {
            payBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getOrderNumber(businessId);
                }
            });
        }
    }

    /**
     * 获取订单号
     * 
     * @param key
     *            申请id
     */
    private void getOrderNumber(String key) {
        // The callbacks show a loading view while the request runs and hide it in onFinish.
        APIClient.getPayInfo(key, "1", "0", new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse response;
                try {
                    // Parsed as a raw BaseResponse because only the status, message, trade flag
                    // and order number are needed.
                    response = new Gson().fromJson(content, BaseResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Request code 0 is the value matched in onActivityResult to close this page
                    // after payment.
                    startActivityForResult(PayAct.newIntent(PatentApplicationSuccessAct.this,
                            response.getTrade_flag(), response.getOrderNo()), 0);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 0 closes the page. A cancelled payment leaves it open, so
        // the user can tap pay again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                finish();
                break;
            default:
                break;
            }
        }
    }
}
