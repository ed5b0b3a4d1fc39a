/*
 * Lets the user write a comment for the item whose id is passed in the intent, and posts it with
 * APIClient.WriteComment when the header's right-hand button is tapped. A success response sets
 * RESULT_OK and closes the screen so the caller can react; any other outcome shows a toast and
 * leaves the text in place.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;

/**
 * 写评论
 *
 */
public class WriteCommentAct extends BaseActivity {

    @ViewInject(R.id.write_comment_edit)
    EditText comment;

    /**
     * The current request; each submit passes the previous one to HttpHanderUtil.cancel first, so
     * repeated taps track only the latest request.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * @param context
     * @return Intent
     */
    public static Intent newIntent(Context context,String id) {
        Intent intent = new Intent(context, WriteCommentAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeaderRightText("写评论", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id comes from the extra set by newIntent and is sent unchanged.
                String id = getIntent().getStringExtra("id");
                String comment1 = comment.getText().toString().trim();
                // Length is counted on the trimmed text: 1000 characters are accepted, and 1001
                // are rejected before any request is made.
                if (comment1.length()>1000){
                    showToast("评论内容不得超过一千字");
                    return;
                }
                submit(id, comment1);

            }
        });
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_write_comment;
    }


    /**
     * 提交
     */
    private void submit(String id, String info) {
        APIClient.WriteComment(id, info, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // An empty body makes Gson return null, so isSuccess throws inside the try and
                    // the user sees the data-format toast, the same as for malformed JSON.
                    BaseResponse mBaseResponse = new Gson().fromJson(content, BaseResponse.class);
                    if (mBaseResponse.isSuccess()) {
                        setResult(RESULT_OK);
                        getIntent();
                        finish();

                    } else {
                        showToast(StatusMsg.getStatusMsg(mBaseResponse.getStatus(), mBaseResponse.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }
}
