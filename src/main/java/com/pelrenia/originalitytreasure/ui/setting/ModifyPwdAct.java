/*
 * Lets a logged-in user change the password. The confirm button reads the three fields and runs
 * checkOldPwd, checkNewPwd and checkPwd in order; each shows its own toast and stops the chain at
 * its failure. passwordModification then hashes both passwords with MD5 and sends them together
 * with the user's id. On success the stored LoginUser gets the new hash and the screen closes,
 * while a not-logged-in status sends the user to LoginAct. mHttpHandler tracks the request in
 * flight, so a new one or onDestroy cancels it.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 修改密码
 */
public class ModifyPwdAct extends BaseActivity {
    private EditText oldPwdET;
    private EditText newPwdET;
    private EditText checkNewPwdET;
    /**
     * Handler of the modify request in flight, set in onPreExecute and cleared in onFinish; null
     * when nothing is running.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, ModifyPwdAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_setting_modify_pwd;
    }

    @Override
    public void initData() {

    }

    @Override
    public void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_modify_pwd);
        headerView.setArrowBackListener(new BackListener());
        oldPwdET = (EditText) findViewById(R.id.modify_pwd_old);
        newPwdET = (EditText) findViewById(R.id.modify_pwd_new);
        checkNewPwdET = (EditText) findViewById(R.id.modify_pwd_new_check);
        Button confirmBtn = (Button) findViewById(R.id.modify_pwd_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldPwdET.getText().toString();
                String newPwd = newPwdET.getText().toString();
                String checkNewPwd = checkNewPwdET.getText().toString();

                // && short-circuits, so only the first failing check shows its toast. For example,
                // an empty old password stops the chain before the new password is looked at.
                if (checkOldPwd(oldPwd) && checkNewPwd(newPwd) && checkPwd(newPwd, checkNewPwd)) {
                    passwordModification(oldPwd, newPwd);
                }
            }
        });
    }

    @Override
    public void showContent() {

    }

    /**
     * 验证旧密码
     */
    private boolean checkOldPwd(String content) {
        boolean isOk = false;
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.setting_hint_input_old_pwd);
        } else if (!RegexUtil.isPassword(content)) {
            showToast(R.string.setting_hint_input_old_pwd_false);
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 验证新密码
     */
    private boolean checkNewPwd(String content) {
        boolean isOk = false;
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.setting_hint_input_new_pwd);
        } else if (!RegexUtil.isPassword(content)) {
            showToast(R.string.setting_hint_input_new_pwd_false);
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 验证两个新密码是否相同
     */
    private boolean checkPwd(String newPwd, String checkNewPwd) {
        // This runs only after checkNewPwd has passed, so newPwd is non-empty. The comparison is
        // exact and case-sensitive.
        boolean isOk = true;
        if (!newPwd.equals(checkNewPwd)) {
            showToast(R.string.setting_hint_input_new_pwd_not_equal);
            isOk = false;
        }
        return isOk;
    }


    /**
     * 密码修改
     */
    private void passwordModification(String oldPwd, final String pwd) {
        if (!Constants.hashLogin()) {
            startActivity(LoginAct.newIntent(ModifyPwdAct.this));
        }
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            // Both passwords are sent as MD5 hashes; APIClient.modifyPwd receives the user id, the
            // new hash and then the old hash, in that argument order.
            final String md5 = MD5.getMd5(oldPwd);
            final String newPwd = MD5.getMd5(pwd);
            APIClient.modifyPwd(Constants.getUserInfo().getId(), newPwd, md5, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    // The loading view is shown here and hidden only in onFinish, which covers
                    // success and failure alike.
                    showLoadingView();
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
                    StringResponse response;
                    try {
                        response = new Gson().fromJson(content, StringResponse.class);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        // Unlike FeedbackAct, a reply that can't be parsed or is rejected shows a
                        // data-format toast instead of failing silently.
                        showToast(R.string.tip_data_format_error);
                        return;
                    }
                    if (response.isSuccess()) {
                        showToast(getString(R.string.tip_modify_pwd_success));
                        LoginUser loginUser = Constants.getUserInfo();
                        // The saved user record takes the same MD5 hash that was sent, so the
                        // stored password matches the server's new one.
                        loginUser.setPasswd(newPwd);
                        Constants.saveUserInfo(loginUser);
                        finish();
                    } else {
                        // A not-logged-in status opens the login screen instead of showing a
                        // message. finish is not called, so this screen stays behind it.
                        if(StatusMsg.isNoLogin( response.getStatus() )){
                            startActivity(LoginAct.newIntent(ModifyPwdAct.this));
                        }else{
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtils.d(content);
                    // A transport failure gives a generic request-error toast, and the fields keep
                    // their text so the user can try again.
                    showToast(R.string.tip_http_request_error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still tracked when the screen is destroyed is cancelled, and the reference is
        // cleared.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
