/*
 * Screen that switches one item between encrypted and unencrypted on the server. onCreate reads
 * the current state from the launch intent, reveals one of two input fields and installs a header
 * "提交" button for that mode. The button calls submit, which sends the item id, the typed password
 * and the target state through APIClient.decodeEncryption. A successful reply returns RESULT_OK
 * and closes the screen; other outcomes show a toast. The mHttpHandler field keeps at most one
 * request running.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;

public class EncryptionAct extends BaseActivity {

    @ViewInject(R.id.decode)
    EditText decode;
    @ViewInject(R.id.encryption)
    EditText encryption;

    private String password;
    private String url;
    private String id;
    private String cryptstate;

    /**
     * Handler of the request in progress. onPreExecute sets it and onFinish clears it, so a second
     * tap cancels the earlier request.
     */
    private com.ixdavan.lib.http.AsyncHttpResponseHandler mHttpHandler;

    /**
     * The extra keys written here must match the ones onCreate reads; any of the values may be
     * null.
     */
    public static Intent newIntent(Context context,String cryptstate, String originalityId,String url) {
        final Bundle args = new Bundle();
        args.putString("cryptstate", cryptstate);
        args.putString("originalityId", originalityId);
        args.putString("url", url);
        final Intent result = new Intent(context, EncryptionAct.class);
        result.putExtras(args);
        return result;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_encryption;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url=getIntent().getStringExtra("url");
        id=getIntent().getStringExtra("originalityId");
        cryptstate=getIntent().getStringExtra("cryptstate");
        password="PASSWORD_PLACEHOLDER";

        // State "2" means the item is already encrypted, so submitting sends target state "0" with
        // the typed password to unlock it.
        if("2".equals(cryptstate)){//当前为加密状态，显示encryption输入框，提交后解密
            encryption.setVisibility(View.VISIBLE);
            initHeaderRightText("解密", "提交", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The decrypt path does no format check, so an empty trimmed string is still
                    // sent.
                    String encryption1 = encryption.getText().toString().trim();
                    //提交
                    submit(id,encryption1,"0");
                }
            });
        }else if("0".equals(cryptstate)||"".equals(cryptstate)||cryptstate==null){//当前为未加密状态，显示decode输入框，提交后加密
            // This branch covers only "0", an empty string or null. Any other value, such as "1",
            // shows neither field and adds no submit button.
            decode.setVisibility(View.VISIBLE);
            initHeaderRightText("加密", "提交", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String decode1=decode.getText().toString().trim();
                    // Only the encrypt path checks the new password with RegexUtil before the
                    // request is sent.
                    if(!RegexUtil.isDecodeCode(decode1)){
                        showToast("验证码必须是6-12位数字或字母");
                    } else{
                        //提交
                        submit(id,decode1,"2");
                    }
                }
            });
        }

    }

    private void submit(String originalityId,String cryptpassword,String cryptstate) {
        APIClient.decodeEncryption(originalityId, cryptpassword, cryptstate, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels the earlier request before this one becomes the tracked handler, so a
                // stale reply cannot finish the screen.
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
            public void onSuccess(int statusCode, String response1) {
                StringResponse parsedData=null;
                try {
                    Gson gson = new Gson();
                    parsedData=gson.fromJson(response1,StringResponse.class);
                    // A JSON parse error or any exception thrown by this check shows the
                    // data-format toast and stops before isSuccess is read.
                    ResponseUtil.checkResponse(parsedData);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if(parsedData.isSuccess()){
                    // Tells the caller that started this screen for a result that the state
                    // changed.
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    // The server status code and message are turned into the text shown to the
                    // user.
                    showToast(StatusMsg.getStatusMsg(parsedData.getStatus(),parsedData.getMsg()));
                }
            }
            @Override
            public void onFailure(Throwable error, String response) {
                // Network or HTTP failure: the raw body is only logged, and the user sees a
                // generic load-failure toast.
                LogUtils.d(response);
                showToast(R.string.load_server_failure);
            }
        });
    }
}
