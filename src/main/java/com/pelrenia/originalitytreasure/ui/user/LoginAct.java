/*
 * Shows the sign-in form, or skips it when opened from the launcher with a stored login. A tap on
 * the confirm button checks both fields, hashes the password and sends it through APIClient. The
 * response handler saves the user, then either returns RESULT_OK to a caller that started this
 * screen for a result or opens the home screen in a fresh task. mHttpHandler holds the request in
 * flight, so a new attempt or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 登录. The launcher: a user still logged in goes straight on to the home screen.
 */
public class LoginAct extends BaseActivity {
    private EditText nameET;
    private EditText pwdET;
    /**
     * The request in flight: set in onPreExecute, cleared in onFinish, cancelled in onDestroy, and
     * null while idle.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginAct.class);
    }

    /**
     * isLogout=true (after logging out) closes the screens of the logged-out user.
     */
    public static Intent newIntent(Context context, boolean isLogout) {
        Intent intent = newIntent(context);
        if (isLogout) {
            // CLEAR_TASK takes effect only together with NEW_TASK; the two make this screen the
            // sole activity of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_login;
    }

    @Override
    protected void initData() {
        // Started from the launcher with a stored login: no need to sign in again.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && Constants.hashLogin()) {
            // Only a launcher start skips the form; newIntent sets no action, so the form still
            // shows then, even with a stored login.
            startActivity(MainAct.newIntent(this));
            finish();
        }
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.login);
        nameET = (EditText) findViewById(R.id.login_name);
        pwdET = (EditText) findViewById(R.id.login_pwd);
        Button loginBtn = (Button) findViewById(R.id.login_confirm);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is used as typed, so spaces in it count.
                String name = nameET.getText().toString().trim();
                String pwd = pwdET.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.login_hint_name);
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast(R.string.login_hint_pwd);
                } else {
                    // Only the MD5 hash of the password is passed to login, not the typed text.
                    login(name, MD5.getMd5(pwd));
                }
            }
        });
    }

    @Override
    protected void showContent() {
    }

    private void login(String name, String md5Pwd) {
        // With no connection, a toast is shown and the method returns before any request starts or
        // the loading view appears.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.login(name, md5Pwd, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                showLoadingView();
                // Cancels an earlier request still running, so two quick taps leave only the
                // newest login alive.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<LoginUser> response;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<LoginUser>>() {
                    }.getType());
                    // Anything thrown while parsing or by checkResponse lands in the catch, which
                    // shows the data-format toast and stops.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess() && response.getData() != null) {
                    Constants.saveUserInfo(response.getData());
                    Constants.saveLoginDate();
                    // A non-null calling activity means this screen was started for a result, so
                    // it only reports success. Otherwise the home screen opens in a new task that
                    // replaces this one.
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                    } else {
                        startActivity(MainAct.newIntent(LoginAct.this, true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    finish();
                } else {
                    // Server refusals, including a success flag with no data, show the status text
                    // from StatusMsg.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
