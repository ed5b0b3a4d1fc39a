/*
 * Lets the user type feedback and send it to the server. The header's submit button checks that
 * the text is non-empty and at most 300 characters, hides the keyboard, checks connectivity and
 * calls submit. A text watcher shows the characters left once the input nears that limit.
 * mHttpHandler holds the one request in flight, so a new submit or onDestroy cancels it, and a
 * successful reply closes the screen.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class FeedbackAct extends BaseActivity {

    private EditText inputET;
    private TextView tipTV;
    /**
     * Handler of the submit request in flight, set in onPreExecute and cleared in onFinish; null
     * when nothing is running.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedbackAct.class);
    }

    public FeedbackAct() {
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_feedback;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_suggestion_feedback);
        headerView.setArrowBackListener(new BackListener());
        // The listener reads inputET, which is assigned a few lines below; this works because a
        // tap can only arrive after findViews has returned.
        headerView.setRightTextAndListener(R.string.header_view_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputET.getText().toString();
                // Empty input is ignored silently: no toast and no request.
                if (!TextUtils.isEmpty(content)) {
                    // 300 is the limit the counter in showContent counts down to.
                    if (content.length() > 300) {
                        showToast(R.string.feedback_count_tip);
                    } else {
                        // The keyboard is hidden before the network check, so it goes away even
                        // when the no-network toast follows.
                        KeyboardUtil.hideSoftInput(FeedbackAct.this);

                        if (!HttpStateUtil.isConnect(getApplicationContext())) {
                            showToast(R.string.tip_net_no_collect);
                        } else {
                            submit(content);
                        }
                    }
                }
            }
        });
        inputET = (EditText) findViewById(R.id.et_feedback_input);
        tipTV = (TextView) findViewById(R.id.et_feedback_tip);
    }

    @Override
    protected void showContent() {
        // Registered in showContent, after findViews has assigned both inputET and tipTV.
        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter appears only from 290 characters on. At 290 it shows 10 and at 300
                // it shows 0. Above 300 it goes negative, for example 305 gives -5, and the submit
                // button refuses such text.
                if (s.length() > 289) {
                    tipTV.setText("" + (300 - s.length()));
                } else {
                    tipTV.setText("");
                }
            }
        });
    }

    private void submit(String content) {
        APIClient.submitFeedback(content, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Any earlier submit is cancelled before this one takes its place, so only the
                // newest request is tracked.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the field here keeps onDestroy from cancelling a request that has
                // already ended.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The loading view is hidden before parsing, so it also goes away on the early
                // return below.
                hideLoadingView();
                StringResponse response;
                try {
                    response = new Gson().fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    return;
                }

                if (response.isSuccess()) {
                    showToast(R.string.tip_operation_success);
                    finish();
                } else {
                    // On a server-side failure the message comes from StatusMsg, built from the
                    // status code and the server's own message.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a transport failure the content is only logged, and the screen stays open
                // with the typed text intact.
                hideLoadingView();
                LogUtils.d(content);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still tracked when the screen is destroyed is cancelled, and the reference is
        // dropped.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
