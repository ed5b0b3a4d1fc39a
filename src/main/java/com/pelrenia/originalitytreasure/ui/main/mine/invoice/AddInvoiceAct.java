/*
 * Lets the user type an invoice name and save it to the server. The save button checks that the
 * trimmed text is at most 60 characters and that the device is online, then loadData sends it
 * through APIClient.addInvoice. The request handler is kept in mHttpHandler, so a newer request
 * cancels an older one and onDestroy cancels whatever is still pending. A successful response sets
 * RESULT_OK and closes the screen. A not-logged-in status opens the login screen instead, and any
 * other status or failure shows a toast and keeps the screen open.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class AddInvoiceAct extends BaseActivity {
    private EditText content;
    private Button submit;
    /**
     * Handler of the add request now in progress, or null when there is none. It is set in
     * onPreExecute and cleared in onFinish, so a second tap or onDestroy can pass it to
     * HttpHanderUtil.cancel.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_add_invoices;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.THREE_TEXT);
        mHeaderView.setTitle(R.string.header_title_add_invoice);
        // The left header text serves as the cancel action and goes through BackListener without
        // sending anything.
        mHeaderView.setLeftTVListener(R.string.common_cancel, new BackListener());

        content = (EditText) findViewById(R.id.et_add_receipts_input);
        submit = (Button) findViewById(R.id.btn_add_receipts_save);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming keeps leading and trailing spaces out of both the length check and the
                // request. Only the upper limit is checked, so an empty string still goes on to
                // the network check.
                String contents = content.getText().toString().trim();
                // Example: 61 characters after trimming shows the length tip and nothing is sent,
                // while exactly 60 passes.
                if (contents.length() > 60) {
                    showToast(R.string.tip_length_invoice);
                } else {
                    // The connectivity check runs before any request, so offline taps only show a
                    // toast and never reach loadData.
                    if (!HttpStateUtil.isConnect(getApplicationContext())) {
                        showToast(R.string.tip_net_no_collect);
                    } else {
                        loadData(contents);
                    }
                }
            }
        });
    }

    @Override
    protected void showContent() {

    }

    private void loadData(String content) {
        APIClient.addInvoice(content, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels the previous add request before recording this one, so repeated taps
                // leave only the latest handler live.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                // Cleared when the request ends, so onDestroy and the next onPreExecute have
                // nothing stale to cancel.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                StringResponse response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content,
                            new TypeToken<StringResponse>() {
                            }.getType());
                    // checkResponse runs inside the try, so anything it throws is reported like a
                    // Gson parse error, and the method returns before the unset response is read.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // RESULT_OK with no data tells the calling screen that the save succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A not-logged-in status sends the user to login and leaves this screen open,
                    // so the text is still there afterwards.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(AddInvoiceAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                // Network or HTTP failures only show a generic toast, and the typed text stays in
                // place for another try.
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request that may still be pending when the activity is torn down.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
