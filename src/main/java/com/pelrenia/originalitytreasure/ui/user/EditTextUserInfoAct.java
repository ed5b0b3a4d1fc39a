/*
 * Activity that edits one profile field, picked by the integer "type" extra, in a single input
 * box. onCreate reads the extras and hands them to init, which sets the hint and input type and
 * wires one action. Type 1 gets a header "保存" button that validates the text and calls submit.
 * Type 3 gets a button that sends the phone number through updatePhoneInMyInfo. Every request
 * handler saves itself in mHttpHandler before it runs, so a new request cancels the one in flight,
 * and onDestroy cancels whatever is left and stops the countdown handler.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.UpdateUser;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

/**
 * @描述：修改用户信息，输入框样式
 */
public class EditTextUserInfoAct extends BaseActivity{

    /**
     * Field kinds with the integer codes carried in the intent's "type" extra; init acts only on
     * codes 1 and 3.
     */
    public static enum Type{
        NICK_NAME(1),PHONE(2),MOBILE(3),EMAIL(4),ZIP_CODE(5),ADDR(6),WEIXIN(7);

        private int value = 0;

        private Type(int value){
            this.value = value;
        }

        /**
         * Maps a code back to a constant for codes 1 to 3 only; any other code, for example 4
         * (EMAIL), returns null.
         */
        public static Type valueOf(int value){
            Type type;
            switch (value) {
                case 1:
                    type = NICK_NAME;
                    break;
                case 2:
                    type = PHONE;
                    break;
                case 3:
                    type = MOBILE;
                    break;
                default:
                    type = null;
                    break;
            }
            return type;
        }

        public int value(){
            return this.value;
        }

    }

    private EditText verifiCodeInput;//验证码输入框

    /**
     * The type is stored as its integer code, so type must not be null or type.value throws.
     * emailActivate may be null and is stored as given.
     */
    public static Intent newIntent(Context context, Type type, String value, String emailActivate){
        Intent intent = new Intent(context, EditTextUserInfoAct.class);
        intent.putExtra("type", type.value);
        intent.putExtra("value", value);
        intent.putExtra("emailActivate", emailActivate);
        return intent;
    }

    public static Intent newIntent(Context context, Type type, String value){
        return newIntent(context, type, value, null);
    }

    @ViewInject(R.id.et_text)
    EditText mText;

    @ViewInject(R.id.tv_text)
    TextView showEmail;

    /**
     * Handler of the request now running, or null. Each onPreExecute cancels the old one and puts
     * itself here, and each onFinish clears it, so at most one request is tracked at a time.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    public int getContentViewResId() {
        return R.layout.act_edit_text_user_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = getIntent().getStringExtra("value");
        // A missing extra gives 0, which init treats as an unknown type and returns at once,
        // leaving the screen unconfigured.
        int type = getIntent().getIntExtra("type", 0);
        String emailActivate = getIntent().getStringExtra("emailActivate");
        init(value, type, emailActivate);
    }

    private Button activateBtn;//修改手机号的按钮

    private LinearLayout verifiCodeLL;
    private TextView veriCodeSend;//发送验证码按钮

    /**
     * Seconds left before another verification code may be requested. The handler counts it down
     * and puts it back to 60 when it reaches zero.
     */
    private int limitTime = 60;//限制显示验证码获取时间一分钟
    /**
     * Runs on the main looper and drives a one-second countdown: each message lowers limitTime and
     * either shows the remaining time and schedules the next message, or restores the button.
     * Starting from 60, the first message shows "还剩59秒", and the sixtieth reaches 0 and shows
     * "重发".
     */
    private Handler updateTimeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            limitTime--;
            if (limitTime > 0){
                veriCodeSend.setEnabled(false);
                veriCodeSend.setText("还剩" + limitTime + "秒");
                veriCodeSend.setBackgroundColor(Color.GRAY);
                veriCodeSend.setBackgroundResource(R.drawable.bg_textview_wait);
                // Re-posting what 0 means keeps the tick going; onDestroy removes pending what-0
                // messages so no tick touches views after the activity is gone.
                updateTimeHandler.sendEmptyMessageDelayed(0, 1000);
            }else{
                veriCodeSend.setBackgroundResource(R.drawable.bg_textview_check);
                veriCodeSend.setEnabled(true);
                veriCodeSend.setText("重发");
                // Resetting here lets the next successful code request start a fresh 60-second
                // wait.
                limitTime = 60;
            }
        }
    };

    /**
     * Sends the typed address for email activation. On success it shows the server message,
     * returns it as "result" with RESULT_OK, and closes.
     */
    private class ActivateClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            if (!HttpStateUtil.isConnect(getApplicationContext())){
                showToast("网络未连接！");
                return;
            }
            // The field is read before the keyboard is hidden, and the format check runs after, so
            // the keyboard closes even when the address is rejected.
            final String email = mText.getText().toString();
            KeyboardUtil.hideKeyboard(EditTextUserInfoAct.this, mText);
            if (!RegexUtil.isEmail(email)){
                showToast("邮箱格式不正确");
                return;
            }
            APIClient.activateEmail(email, new AsyncHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                    showLoadingView("正在激活");
                }

                @Override
                public void onFinish() {
                    mHttpHandler = null;
                    hideLoadingView();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    BaseResponse<UpdateUser> response;
                    try {
                        // Parsed against the raw BaseResponse class, so only status and msg are
                        // read below and the data part is not used.
                        response = (BaseResponse<UpdateUser>) NBSGsonInstrumentation.fromJson(new Gson(), content, BaseResponse.class);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.data_format_error);
                        return;
                    }
                    if (response.isSuccess()){
                        String msg = response.getMsg();
                        showMessage(msg);
                        Intent intent = new Intent();
                        intent.putExtra("result", msg);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A not-logged-in status opens the login screen but leaves this activity
                        // open, with no toast.
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(EditTextUserInfoAct.this));
                            return;
                        }
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    showToast(R.string.load_server_failure);
                }
            });
        }
    }

    /**
     * Requests a verification code for the typed number. Only after the server reports success
     * does it post the first countdown message, one second later, and that message disables the
     * resend button.
     */
    private class RequestVeriCodeClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);

            if (!HttpStateUtil.isConnect(getApplicationContext())){
                showToast("网络未连接！");
                return;
            }
            String phone = mText.getText().toString();
            KeyboardUtil.hideKeyboard(EditTextUserInfoAct.this, mText);
            if (TextUtils.isEmpty(phone)){
                showToast("请输入手机号");
                return;
            }else if (!RegexUtil.isMobileNum(phone) || !RegexUtil.isPhone(phone)){
                showToast("联系方式不正确");
                return;
            }
            //发送成功后开始计时，60秒后重新获得验证码
            APIClient.activePhoneNumberInMyInfo(phone, new AsyncHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                    showLoadingView("正在请求验证码");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mHttpHandler = null;
                    hideLoadingView();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    StringResponse response;
                    try {
                        response = (StringResponse) NBSGsonInstrumentation.fromJson(new Gson(), content, new TypeToken<StringResponse>(){}.getType());
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.data_format_error);
                        return;
                    }
                    if (response.isSuccess()){
                        updateTimeHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showToast(R.string.load_server_failure);
                }
            });
        }
    }

    /**
     * Sends the typed number to updatePhoneInMyInfo. Input is checked before connectivity, so a
     * bad number gets its format message even when offline.
     */
    private class UpdatePhoneClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);

            String phone = mText.getText().toString();
            if (TextUtils.isEmpty(phone)){
                showToast("请输入联系方式");
                return;
            }else if (!RegexUtil.isMobileNum(phone) && !RegexUtil.isPhone(phone)){
                showToast("联系方式不正确");
                return;
            }
            if (!HttpStateUtil.isConnect(getApplicationContext())){
                showToast("网络未连接！");
                return;
            }
            APIClient.updatePhoneInMyInfo(phone, new AsyncHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mHttpHandler = null;
                    hideLoadingView();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    BaseResponse<UpdateUser> response;
                    try {
                        response = (BaseResponse<UpdateUser>) NBSGsonInstrumentation.fromJson(new Gson(), content, BaseResponse.class);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.data_format_error);
                        return;
                    }
                    // The result extra carries the server msg, not the number the user typed.
                    if (response.isSuccess()){
                        String msg = response.getMsg();
                        showToast("修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("result", msg);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(EditTextUserInfoAct.this));
                            return;
                        }
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showToast(R.string.load_server_failure);
                }
            });
        }
    }

    /**
     * Sets up the box for type 1 (text input) or type 3 (phone input); any other type returns
     * before touching the view. The second switch then gives type 3 a plain header with a visible
     * action button and all other types a header "保存" action.
     */
    private void init(String text, int type, String emailActivate){
        String title,hint;
        int inputType;

        switch (type) {
            case 1:
                title = hint = "昵称";
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                title = hint = "手机号/座机号";
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                // 错误的type
                return;
        }
        mText.setHint(hint);
        mText.setText(text);
        mText.setInputType(inputType);
        // Shows the soft keyboard with the text length as the second argument, so the keyboard
        // opens for the prefilled text.
        KeyboardUtil.showSoftInputDelay(mText, mText.getText().length());

        switch (type) {
            case 3:
                initHeader(title);
                mText.setText(text);
                activateBtn = (Button)findViewById(R.id.btn_activate);
                activateBtn.setVisibility(View.VISIBLE);
                activateBtn.setOnClickListener(new UpdatePhoneClick());

                verifiCodeLL = (LinearLayout)findViewById(R.id.edit_user_info_verifi_code);

                break;
            default:
                // Save handler. The original value is read from the intent again, so a save with
                // unchanged text, such as "abc" against "abc", is refused before any network
                // check. A null original skips this comparison.
                initHeaderRightText(title, "保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        String oldText = getIntent().getStringExtra("value");
                        String text = mText.getText().toString();
                        if ((oldText != null) && oldText.equals(text)) {
                            showToast("请修改内容");
                            return;
                        }
                        if (!HttpStateUtil.isConnect(getApplicationContext())){
                            showToast("网络未连接！");
                            return;
                        }
                        submit(text);
                    }
                });
                break;
        }

    }

    /**
     * Returns the LoginUser from Constants.getUserInfo() with the edited field set, or null after
     * showing a toast when the text is empty or fails its check. An unknown type returns the user
     * unchanged.
     */
    private LoginUser getChangetUser(String text) {
        int type = getIntent().getIntExtra("type", 0);
        LoginUser loginUser = Constants.getUserInfo();
        if (TextUtils.isEmpty(text)){
            showToast("内容为空！");
            return null;
        }
        switch (type) {
            case 1:
                // The limit counts UTF-16 chars: 15 are allowed and 16 are rejected.
                if (text.length() > 15){
                    showToast("昵称长度最多为15个字");
                    return null;
                }
                loginUser.setNickName(text);
                break;
            case 3:
                if (!RegexUtil.isMobileNum(text) || !RegexUtil.isPhone(text)){
                    showToast("联系方式不正确");
                    return null;
                }
                loginUser.setMobile(text);
                break;
            default:
                // 错误的type
                break;
        }
        return loginUser;
    }

    /**
     * Hides the keyboard, builds the changed user, and stops on null because getChangetUser has
     * already shown the reason.
     */
    private void submit(final String text) {
        KeyboardUtil.hideKeyboard(this, mText);
        LoginUser changeUser = getChangetUser(text);
        if (changeUser == null)
            return;
        APIClient.userInfoUpdate(new UserInfoUpdateRequest(null, changeUser), new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<UpdateUser> response;
                try {
                    // Parsed with the full generic TypeToken so getData() is typed as UpdateUser,
                    // which updateUser below needs.
                    response = (BaseResponse<UpdateUser>) NBSGsonInstrumentation.fromJson(new Gson(), content, new TypeToken<BaseResponse<UpdateUser>>(){}.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()){
                    // Merges the server's returned data into the stored user and saves it before
                    // finishing, so later screens read the new value.
                    LoginUser loginUser = Constants.getUserInfo();
                    loginUser.updateUser(response.getData());
                    Constants.saveUserInfo(loginUser);
                    Intent intent = new Intent();
                    // The caller receives the text the user typed, not the server's msg.
                    intent.putExtra("result", text);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(EditTextUserInfoAct.this));
                        return;
                    }
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Cancels any tracked request so its callbacks do not touch a destroyed activity, and drops
     * pending countdown ticks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        updateTimeHandler.removeMessages(0);
    }
}
