/*
 * Runs the registration screen, where the user enters a phone number, requests an SMS code, then
 * submits number, password and code. Views are bound through @ViewInject and taps through
 * @OnClick. Both network calls go through APIClient with handlers that share mHttpHandler, so
 * starting one request cancels any request still running, and onFinish empties the slot again. A
 * successful code request starts a one-second countdown loop on the code button through handler. A
 * successful registration stores the user, posts a LOGIN event and restarts the task at MainAct.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.CustomCookieStore;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.model.EventType;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.ui.setting.FindPasswordAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

/**
 * 注册界面
 */
public class RegisterAct extends BaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RegisterAct.class);
        return intent;
    }

    @ViewInject(R.id.register_et_user_name)
    EditText mUserName;
    @ViewInject(R.id.register_et_pwd)
    EditText mPwd;
    @ViewInject(R.id.register_ck_user_agreement)
    CheckBox mUserAgreement;

    private String username;
    private String pwd;
    private String phoneNums;
    /**
     * Passed as the registration type on every register call; nothing in this class changes it
     * from 0.
     */
    private int mRegisterType = 0;
    /**
     * Holds the one request in flight for either call; onPreExecute cancels the previous holder
     * before taking the slot, and onDestroy cancels whatever is left.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.register);
        // Calls clear on a fresh CustomCookieStore before this screen sends any request.
        new CustomCookieStore().clear();
    }

    @OnClick(R.id.iv_main_return)
    public void back(View view) {
        finish();
    }


    @Override
    public int getContentViewResId() {
        return R.layout.register;
    }

    @OnClick(R.id.verification_code)
    public void getVerification(View view) {
        // Inner spaces are removed as well as outer ones, so a number typed in spaced groups is
        // validated and sent as one digit string.
        String phoneNums = mUserName.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phoneNums)) {
            showToast("请输入手机号");
        } else {
            if (!RegexUtil.isMobileNum(phoneNums)) {
                showToast("手机号格式不正确");

            } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
                showToast("网络未连接！");
            } else {
                getVerifications(phoneNums);

            }
        }
    }

    @OnClick(R.id.tv_user_agreement)
    public void userAgreement(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext()))
            showToast("网络未连接！");
        else {
            startActivity(WebAct.newIntent(this, "用户协议", APIClient.getUserAgreement()));
        }
    }

    @OnClick(R.id.btn_find_password)
    public void findPasswordAction(View v) {
        startActivity(FindPasswordAct.newIntent(this));
    }

    @OnClick(R.id.btn_register)
    public void registerAction(View v) {
        // Fields are saved so that the popup listener and loginSuccess can read them after the
        // request returns.
        username = mUserName.getText().toString().trim();
        pwd = mPwd.getText().toString().trim();
        String verification = verifications.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure: empty fields, password
        // length, agreement box, then connectivity; only when all pass is anything sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(verification)) {
            showToast("有内容尚未填写");
        } else if (!RegexUtil.checkPasswordLength(pwd)) {
            showToast(getString(R.string.password_format_tip));
            KeyboardUtil.showSoftInputDelay(mPwd, pwd.length());
        } else if (!mUserAgreement.isChecked()) {
            showToast("请同意用户协议");
        } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            // From here the pwd field holds the MD5 hash and no longer the typed text, so the
            // server receives the hash and loginSuccess can fall back to it.
            pwd = MD5.getMd5(pwd);
            regist(mRegisterType, username, pwd, verification);
        }
    }

    /***使用PopWindow弹出注册说明框***/
    private View contentView1;// 布局view
    private PopupWindow popuWindow1;// 声明一个弹出框

    // 显示注册说明弹出框
    private void showPop() {
        if (popuWindow1 == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(this);

            contentView1 = mLayoutInflater.inflate(R.layout.popuwindow2, null);
            View btnKnow = contentView1.findViewById(R.id.btn_know);
            btnKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTrace.onClickEvent(view);
                    // The username is stored as the last login name only when the user dismisses
                    // the popup with this button.
                    App.getPreferencesManager().setOldLoginName(username);
                    popuWindow1.dismiss();// 关闭
                }
            });

            // The last argument true makes the popup focusable, so it takes key and touch input
            // while it is shown.
            popuWindow1 = new PopupWindow(contentView1,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        // 设置好参数之后再show
        popuWindow1.showAtLocation((View) findViewById(R.id.register_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        popuWindow1.update();
    }

    private void regist(int registType, final String username, final String pwd, String verification) {
        APIClient.register(registType, username, pwd, verification, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels a register or code request that is still running so that only one
                // callback set updates the loading view.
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
                BaseResponse<LoginUser> response;
                try {

                    Gson gson = new Gson();
                    Type type1 = new TypeToken<BaseResponse<LoginUser>>() {
                    }.getType();
                    // Parsing and checkResponse share one catch, so malformed JSON and any
                    // exception checkResponse throws both end in the data-format toast, and
                    // isSuccess is never reached.
                    response = (BaseResponse<LoginUser>) NBSGsonInstrumentation.fromJson(gson, content, type1);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // The login name is stored only when the server reports success; a failure
                    // shows the message StatusMsg builds from the status and msg fields.
                    App.getPreferencesManager().setOldLoginName(username);
                    loginSuccess(response.getData());
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * 登录成功后
     *
     * @param user
     */
    private void loginSuccess(LoginUser user) {
        // If the server returns no password, the MD5 hash from registerAction is stored in its
        // place, never the plain text.
        if (TextUtils.isEmpty(user.getPasswd())) {
            user.setPasswd(pwd);
        }
        Constants.saveUserInfo(user);
        // Subscribers on the default EventBus get the LOGIN event before MainAct starts.
        EventBus.getDefault().post(new EventAction(EventType.LOGIN));
        Intent intent = MainAct.newIntent(this, true);
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back from
        // MainAct cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private int limitTime = 60;
    @ViewInject(R.id.verification_code)
    TextView ver_code;
    /**
     * Each message lowers limitTime by one and, while it stays above zero, queues the next message
     * one second later. Starting at 60, the first message shows 59 seconds left, and the sixtieth
     * brings it to 0, so the button is re-enabled as "重发".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            limitTime--;
            if (limitTime > 0) {
                ver_code.setEnabled(false);
                ver_code.setText("还剩" + limitTime + "秒");
                ver_code.setBackgroundColor(Color.GRAY);
                ver_code.setBackgroundResource(R.drawable.bg_textview_wait);

                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                ver_code.setBackgroundResource(R.drawable.bg_textview_check);
                ver_code.setEnabled(true);
                ver_code.setText("重发");
                // The counter is reset to 60 so that the next successful code request counts down
                // the full minute again.
                limitTime = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Queued countdown messages are removed so that handleMessage never touches ver_code after
        // the activity is gone.
        handler.removeMessages(0);
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
    /*压缩图片**/
    private ImageView bgIV;
    private Bitmap bgBitmap;

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight in options and
        // returns no pixel data.
        NBSBitmapFactoryInstrumentation.decodeResource(res, resId, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bm = NBSBitmapFactoryInstrumentation.decodeResource(res, resId, options);
        return bm;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // A sample size is computed only when the image is larger than the target in at least one
        // dimension, otherwise it stays 1. For example, height 1200 and width 800 with a target of
        // 300 wide by 400 high give round(3.0)=3 and round(2.67)=3, so the result is 3.
        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @ViewInject(R.id.verification)
    EditText verifications;

    private void getVerifications(String phoneNum) {
        APIClient.getVerification(phoneNum, new AsyncHttpResponseHandler() {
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
                StringResponse responses;
                try {

                    Gson gson = new Gson();
                    Type type1 = new TypeToken<StringResponse>() {
                    }.getType();
                    responses = (StringResponse) NBSGsonInstrumentation.fromJson(gson, content, type1);
                    ResponseUtil.checkResponse(responses);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (responses.isSuccess()) {
                    // The countdown starts only after the server confirms the code was sent; the
                    // first tick comes one second later.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    showToast(StatusMsg.getStatusMsg(responses.getStatus(), responses.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view handles hide the soft keyboard from the focused view. With no
        // focused view it returns false; otherwise it returns whether the keyboard was hidden.
        InputMethodManager mIManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = this.getCurrentFocus();
        if (focus == null) {
            return false;
        }
        return mIManager.hideSoftInputFromWindow(focus
                .getWindowToken(), 0);
    }
}
