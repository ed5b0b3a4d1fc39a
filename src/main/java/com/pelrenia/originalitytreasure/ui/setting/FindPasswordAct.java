/*
 * Two requests share the StringHandler shape. getVerification asks the server for a verification
 * code for the phone and, on success, starts a once-per-second countdown on the code button.
 * submit sends the phone, the code and the MD5 of the new password to resetPwd, and closes the
 * screen on success. Both validate input and connectivity before any request is made. mHttpHandler
 * holds the single request in flight, so starting either one cancels the other. The countdown
 * lives in limitTime and handler and is stopped in onDestroy.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;

/**
 * 找回密码: 凭手机验证码为该手机号的账号设置新密码
 */
public class FindPasswordAct extends BaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, FindPasswordAct.class);
        return intent;
    }

    @ViewInject(R.id.find_pwd_phone)
    EditText mPhone;
    @ViewInject(R.id.find_pwd_verification)
    EditText mVerification;
    @ViewInject(R.id.find_pwd_verification_code)
    TextView ver_code;
    @ViewInject(R.id.find_pwd_new)
    EditText mPwd;

    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    public int getContentViewResId() {
        return R.layout.act_setting_find_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("找回密码");
    }

    @OnClick(R.id.find_pwd_verification_code)
    public void getVerification(View view) {
        // Spaces are removed anywhere in the text, so "1 23" becomes "123" before the
        // mobile-number check.
        String phoneNum = mPhone.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请输入手机号");
        } else if (!RegexUtil.isMobileNum(phoneNum)) {
            showToast("手机号格式不正确");
        } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            APIClient.getVerification(phoneNum, new StringHandler() {
                @Override
                void succeeded() {
                    // The first tick comes after one second, and handleMessage reschedules itself
                    // from there until the count runs out.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        }
    }

    @OnClick(R.id.find_pwd_submit)
    public void submit(View view) {
        String phoneNum = mPhone.getText().toString().trim().replace(" ", "");
        String verification = mVerification.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        // Beyond being non-empty, only the password gets a format check here, through
        // checkPasswordLength.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(verification) || TextUtils.isEmpty(pwd)) {
            showToast("有内容尚未填写");
        } else if (!RegexUtil.checkPasswordLength(pwd)) {
            showToast(getString(R.string.password_format_tip));
        } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            // The password is sent as MD5.getMd5 of the trimmed text, not as typed.
            APIClient.resetPwd(phoneNum, verification, MD5.getMd5(pwd), new StringHandler() {
                @Override
                void succeeded() {
                    showToast("密码已重置，请用新密码登录");
                    finish();
                }
            });
        }
    }

    /**
     * Both requests answer a StringResponse: status 1 calls succeeded(), anything else shows its message.
     */
    private abstract class StringHandler extends AsyncHttpResponseHandler {

        abstract void succeeded();

        @Override
        protected void onPreExecute() {
            // Both requests share mHttpHandler, so any running request of either kind is cancelled
            // before this one starts.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            // Runs on every outcome, so the loading view never stays up and onDestroy only cancels
            // a live request.
            mHttpHandler = null;
            hideLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            StringResponse response;
            try {
                response = new Gson().fromJson(content, StringResponse.class);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                // A body that fails to parse or fails checkResponse ends here, and succeeded() is
                // never called.
                showToast(R.string.data_format_error);
                return;
            }
            if (response.isSuccess()) {
                succeeded();
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtils.d(content);
            showToast(R.string.load_server_failure);
        }
    }

    /**
     * Seconds left. The button counts 59 down to 1, and the value is reset to 60 at 0 so the next
     * code request starts a full minute again.
     */
    private int limitTime = 60;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: from 60 the first tick shows 还剩59秒. After the 60th tick limitTime is 0, the
            // button is enabled with 重发 and no further tick is posted.
            limitTime--;
            if (limitTime > 0) {
                ver_code.setEnabled(false);
                ver_code.setText("还剩" + limitTime + "秒");
                ver_code.setBackgroundResource(R.drawable.bg_textview_wait);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                ver_code.setBackgroundResource(R.drawable.bg_textview_check);
                ver_code.setEnabled(true);
                ver_code.setText("重发");
                limitTime = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the countdown, so no further tick is posted to a destroyed screen.
        handler.removeMessages(0);
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
