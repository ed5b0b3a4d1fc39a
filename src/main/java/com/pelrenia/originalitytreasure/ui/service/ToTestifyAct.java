/*
 * Screen where the user orders a certification for one creation and then pays for it. The creation
 * name and id come in through the launch intent. A price request fills the type radio buttons, the
 * price and any applicant or receiver the server already knows. The applicant, address and invoice
 * rows each open a picker screen, and the picker's result is written back in onActivityResult. The
 * user's choices collect in certificationSubmitBean, which checkAndSubmit validates and submit
 * sends; a successful order hands its order number to the payment screen.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
import com.pelrenia.originalitytreasure.model.CertificationInfoBean;
import com.pelrenia.originalitytreasure.model.CertificationPriceBean;
import com.pelrenia.originalitytreasure.model.CertificationSubmitBean;
import com.pelrenia.originalitytreasure.model.InvoiceBean;
import com.pelrenia.originalitytreasure.model.ReceiverBean;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiversListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.ApplicantsListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.InvoicesListAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.FormatMoneyUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.util.List;

public class ToTestifyAct extends BaseActivity{

    private Button payBtn;
    private HeaderView headerView;
    private TextView nameTV;
    private DefaultView mDefaultView;
    private RadioGroup menuRG;
    private RadioButton paperyRB;
    private RadioButton electronRB;
    private TitleValuePairView addressTVPair;
    private TitleValuePairView applicantTVPair;
    private TitleValuePairView invoiceTVPair;
    private TextView priceTV;

    /**
     * Both are read from the intent extras "oriName" and "oriId", and stay null if the intent
     * lacks them.
     */
    private String originalityName;
    private String originalityId;
    /**
     * Stays null until a price request succeeds; setContent and changeCertification do nothing
     * while it is null, so tapping a type before the data arrives has no effect.
     */
    private CertificationInfoBean certificationInfo;
    /**
     * The one request body for this screen. initData creates it, changeCertification sets the
     * price id and type, setContent and onActivityResult set the applicant, receiver and invoice
     * name, and submit sends it.
     */
    private CertificationSubmitBean certificationSubmitBean;

    /**
     * The extra keys here must match the ones initData reads, or the name and id arrive as null.
     */
    public static Intent newIntent(Context context, String oriName,String oriId){
        Intent intent = new Intent(context,ToTestifyAct.class);
        intent.putExtra("oriName", oriName);
        intent.putExtra("oriId",oriId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_to_testify;
    }

    @Override
    protected void initData() {
        if(getIntent() != null){
            originalityName = getIntent().getStringExtra("oriName");
            originalityId = getIntent().getStringExtra("oriId");
        }
        // Created before any view callback can write into it. The creation id is copied from
        // originalityId at this point, so the extras must already be read.
        certificationSubmitBean = new CertificationSubmitBean();
        certificationSubmitBean.setCreationId(originalityId);
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        nameTV = (TextView) findViewById(R.id.tv_to_testify_name);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        menuRG = (RadioGroup) findViewById(R.id.rg_to_testify_choose_type);
        paperyRB = (RadioButton) findViewById(R.id.rb_to_testify_type_papery);
        electronRB = (RadioButton) findViewById(R.id.rb_to_testify_type_election);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.to_testify_invoice);
        addressTVPair = (TitleValuePairView) findViewById(R.id.to_testify_address);
        applicantTVPair = (TitleValuePairView) findViewById(R.id.to_testify_applicant);
        priceTV = (TextView) findViewById(R.id.tv_to_testify_price);
        payBtn = (Button) findViewById(R.id.btn_to_testify_pay);

        // These run after every view above is found because they use those fields. setView also
        // shows originalityName, which only appears if initData has already run.
        setHeaderView();
        setDefaultView();
        setView();
    }

    private void setView() {
        nameTV.setText(originalityName);
        // certificate type: "2" = electronic, "1" = paper
        menuRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(electronRB.getId() == checkedId){
                    changeCertification("2");
                }else if(paperyRB.getId() == checkedId){
                    changeCertification("1");
                }
            }
        });
        applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        // Request code 5 routes the picked applicant to the matching branch of onActivityResult.
        // Codes 1, 4, 5 and 6 must stay distinct.
        applicantTVPair.setTitleValueClick(R.string.service_applicant, R.string.service_info_to_be_perfect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ApplicantsListAct.newIntent(ToTestifyAct.this,"totestify","");
                startActivityForResult(intent, 5);
            }
        });

        // Hidden at first because setContent selects the electronic type "2" by default.
        // changeCertification shows the row again when the paper type is chosen.
        addressTVPair.setVisibility(View.GONE);
        addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        addressTVPair.setTitleValueClick(R.string.service_address, R.string.service_info_to_be_perfect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ReceiversListAct.newIntent(ToTestifyAct.this,"","totestify");
                startActivityForResult(intent,4);
            }
        });
        invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        invoiceTVPair.setTitleValueClick(R.string.service_invoice, R.string.service_info_to_be_perfect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = InvoicesListAct.newIntent(ToTestifyAct.this,"","totestify");
                startActivityForResult(intent,6);
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   checkAndSubmit();
            }
        });
    }

    private void setDefaultView() {
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // The check stops repeated taps from starting several price requests while one is
                // still loading.
                if(mDefaultView.getStatus() != DefaultView.Status.loading){
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    getCertificationInfo();
                }
            }
        });
        // Starts in loading because showContent fires the price request right away; that request's
        // callbacks switch the view to showData or error.
        mDefaultView.setStatus(DefaultView.Status.loading);
    }

    private void setHeaderView() {
        headerView.setTitle(R.string.header_title_to_testify);
        headerView.setArrowBackListener(new BaseActivity.BackListener());
    }

    @Override
    protected void showContent() {
        getCertificationInfo();
    }

    private void checkAndSubmit() {
            // An applicant is always required, a receiver only for paper type "1", and the invoice
            // is optional. For example, type "2" with an applicant id and no receiver goes on to
            // submit, while type "1" without a receiver stops at the address toast.
            if(TextUtils.isEmpty(certificationSubmitBean.getApplicantId())){
                showToast(R.string.testify_select_person);
            }else if("1".equals(certificationSubmitBean.getCertificateType())&&
                    TextUtils.isEmpty(certificationSubmitBean.getReceiverId())){
                showToast(R.string.testify_address_not_null);
            }else{
                submit();
            }
    }

    private void getCertificationInfo() {
        APIClient.getCertificationPrices(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseAppResponse<CertificationInfoBean> response;
                try {
                    // The TypeToken keeps the generic type so Gson builds the data as a
                    // CertificationInfoBean. If parsing or checkResponse throws, the screen shows
                    // the error state and a format toast, and returns before the response is read.
                    response = new Gson().fromJson(content, new TypeToken<BaseAppResponse<CertificationInfoBean>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // Only a successful status stores the data and fills the screen. Any other status
                // shows the error view with the server's message, and a tap on that view retries.
                if (response.isSuccess()) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    certificationInfo = response.getData();
                    setContent();
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                mDefaultView.setStatus(DefaultView.Status.error);
            }
        });
    }

    private void setContent() {
        if(certificationInfo != null){
            // Price entry i labels the i-th child of menuRG, so the order of the list decides
            // which button gets which text. For example, an entry with type "2", price "30" and
            // unit u reads as the electronic label, two spaces, "30", then u; any type other than
            // "2" gets the paper label.
            List<CertificationPriceBean> pricesList = certificationInfo.getcertificationPrices();
            if(pricesList != null){
                for(int i = 0; i < pricesList.size(); i++){
                    CertificationPriceBean priceBean = pricesList.get(i);
                        if(priceBean != null){
                            RadioButton menuItemRB = (RadioButton) menuRG.getChildAt(i);
                            StringBuilder str = new StringBuilder();
                            if("2".equals(priceBean.getType())){
                                str.append(getString(R.string.certification_electron));
                            }else {
                                str.append(getString(R.string.certification_paper));
                            }
                            str.append("  ");
                            str.append(priceBean.getPrice());
                            str.append(priceBean.getPriceunit());
                            menuItemRB.setText(str.toString());
                            // This step and the prefill below run once for each non-null entry.
                            // Each pass applies the same default type "2" and the same applicant
                            // and receiver, so the result matches a single pass.
                            changeCertification("2");
                            // Any applicant or receiver from the server fills the bean, so the
                            // user need not pick one. A later pick in onActivityResult overwrites
                            // it.
                            ApplicantBean applicant = certificationInfo.getApplicant();
                            if(applicant != null){
                                applicantTVPair.setValue(Util.switchShowInfo(applicant.getName()));
                                applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                                certificationSubmitBean.setApplicantId(applicant.getId());
                            }
                            ReceiverBean receiver = certificationInfo.getReceiver();
                            if (receiver != null){
                                addressTVPair.setValue(Util.switchShowInfo(receiver.getAddress()));
                                addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                                certificationSubmitBean.setReceiverId(receiver.getId());
                            }
                        }
                }
            }
        }
    }

    /**
     * The first entry whose type equals the argument wins. For example, choosing "1" with list
     * types "2" then "1" selects the second entry. If no entry matches, the price text, address
     * visibility and bean all keep their previous values.
     */
    private void changeCertification(String certificationType) {
        if(certificationInfo != null){
            List<CertificationPriceBean> pricesList = certificationInfo.getcertificationPrices();
            if(pricesList != null) {
                CertificationPriceBean certificationPrice = null;
                for(int i = 0; i < pricesList.size();i ++){
                    CertificationPriceBean item = pricesList.get(i);
                    // Calling equals on the argument lets an entry with a null type simply fail to
                    // match.
                    if(certificationType.equals(item.getType())){
                        certificationPrice = item;
                        break;
                    }
                }
                if(certificationPrice != null){
                    // The price string is parsed before formatting, so "30" becomes 30.0 and
                    // FormatMoneyUtil turns it into the shown text. A non-numeric price throws
                    // NumberFormatException here.
                    Double price = Double.parseDouble(certificationPrice.getPrice());
                    String priceText = FormatMoneyUtil.formatMoney(this,price);
                    priceTV.setText(priceText);
                    // the delivery address is only needed for a paper certificate
                    if("2".equals(certificationType)){
                        addressTVPair.setVisibility(View.GONE);
                    }else{
                        addressTVPair.setVisibility(View.VISIBLE);
                    }
                    // The price id and type together say which option is bought, and
                    // checkAndSubmit reads the type to decide whether a receiver is required.
                    certificationSubmitBean.setPriceId(certificationPrice.getPriceId());
                    certificationSubmitBean.setCertificateType(certificationPrice.getType());
                }
            }
        }
    }

    private void submit() {
        // onPreExecute shows the loading view, and both the success and failure callbacks hide it
        // first so it never stays on screen.
        APIClient.toTestifyRegister(certificationSubmitBean, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                BaseResponse response;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // On success, the server's order number and trade flag go to PayAct under request
                // code 1. When payment returns RESULT_OK, this screen finishes.
                if(response.isSuccess()){
                    String orderNo = response.getOrderNo();
                    String trade_flag = response.getTrade_flag();
                    startActivityForResult(PayAct.newIntent(ToTestifyAct.this,trade_flag,orderNo),1);
                }else{
                    // A not-logged-in status opens the login screen instead of a toast, and this
                    // screen stays open so the order can be sent again afterwards.
                    if(StatusMsg.isNoLogin(response.getStatus())){
                        startActivity(LoginAct.newIntent(ToTestifyAct.this));
                    }else{
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                LogUtils.d(content);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of a picker, leave the bean and the
        // rows unchanged.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                // The receiver is read from the extra "receiver". If that extra is absent or null,
                // the current address choice is kept.
                case 4:
                    if(data != null){
                        ReceiverBean receiver = (ReceiverBean) data.getSerializableExtra("receiver");
                        if(receiver != null){
                            certificationSubmitBean.setReceiverId(receiver.getId());
                            addressTVPair.setValue(Util.switchShowInfo(receiver.getAddress()));
                            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                        }
                    }
                    break;
                // The picked applicant replaces any applicant from the server, in both the bean
                // and the row.
                case 5:
                    if(data != null){
                        ApplicantBean applicant = (ApplicantBean) data.getSerializableExtra("applicant");
                        if(applicant != null){
                            certificationSubmitBean.setApplicantId(applicant.getId());
                            applicantTVPair.setValue(Util.switchShowInfo(applicant.getName()));
                            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                        }
                    }
                    break;
                // Only the invoice name goes into the bean; no invoice id is kept. checkAndSubmit
                // does not need an invoice to proceed.
                case 6:
                    if(data !=null){
                        InvoiceBean invoice = (InvoiceBean) data.getSerializableExtra("invoice");
                        if(invoice != null){
                            certificationSubmitBean.setInvoiceName(invoice.getName());
                            invoiceTVPair.setValue(Util.switchShowInfo(invoice.getName()));
                            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                        }
                    }
                    break;
            }
        }
    }
}
