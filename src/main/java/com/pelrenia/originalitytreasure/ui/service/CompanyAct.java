/*
 * Fetches the company's details once when the activity is created, then fills the labelled text
 * views and loads the license image from its URL. Views are bound by @ViewInject annotations, and
 * mHttpHandler tracks the single pending request from onPreExecute until onFinish. A parse
 * failure, an unsuccessful status or a network failure each shows a toast and leaves the views as
 * the layout defines them.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Company;

import java.lang.reflect.Type;

public class CompanyAct extends BaseActivity {

    /**
     * This is set in onPreExecute and cleared in onFinish, so it is non-null only while a request
     * is pending.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    @ViewInject(R.id.company_proposer)
    TextView person;
    @ViewInject(R.id.company_address)
    TextView address;
    @ViewInject(R.id.company_code)
    TextView code;
    @ViewInject(R.id.company_bill)
    TextView bill;
    @ViewInject(R.id.company_tel_person)
    TextView tel_person;
    @ViewInject(R.id.company_phone)
    TextView phone;
    @ViewInject(R.id.company_or)
    TextView or;
    @ViewInject(R.id.company_license)
    ImageView license;

    public static Intent newIntent(Context context) {
        return new Intent(context, CompanyAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_company;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("公司信息");
        // Data loads only once per creation, and there is no refresh path.
        loadData();
    }

    private void loadData() {
        APIClient.getCompanyInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Any earlier pending handler is passed to HttpHanderUtil.cancel before this
                // request becomes current.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<Company> response = null;

                try {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic Company type so Gson fills the data field
                    // with a Company object.
                    Type type = new TypeToken<BaseResponse<Company>>() {
                    }.getType();
                    response = (BaseResponse<Company>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                // The views are filled only on success. Each text is a fixed label followed by the
                // matching field of the response data.
                if (response.isSuccess()) {
                    person.setText("申请人：" + response.getData().getIname());
                    address.setText("邮寄地址：" + response.getData().getRaddress());
                    code.setText("邮政编码：" + response.getData().getRpostcode());
                    // The invoice-header line shows the same getIname value as the applicant line.
                    bill.setText("发票抬头：" + response.getData().getIname());
                    tel_person.setText("联系人：" + response.getData().getRname());
                    phone.setText("联系电话：" + response.getData().getRtel());
                    or.setText("组织机构代码：" + response.getData().getAcardnum());
                    // Universal Image Loader fetches the license image from its URL and sets it on
                    // the view asynchronously.
                    ImageLoader.getInstance().displayImage(response.getData().getLiceurl(), license);
                } else {
                    // On a non-success status, the status code and server message are turned into
                    // toast text by StatusMsg.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a network failure the raw content is logged and a generic load-failure toast
                // is shown.
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }
}
