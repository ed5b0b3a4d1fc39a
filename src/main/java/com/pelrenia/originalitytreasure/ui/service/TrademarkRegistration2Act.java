/*
 * Second step of a trademark registration: it shows the mailing address and zip code from the form
 * filled in earlier, and on submit either sends the form directly or first uploads the pending
 * local file named by getmTmpLicenseurl to OSS. When an upload is needed, action fetches and
 * caches OSS credentials through getOSSInfo if none are cached yet, then fileUpload uploads the
 * file. The upload callback posts a message to mHandler, which writes the object key into the form
 * and calls submit on the UI thread. The shared mHttpHandler tracks the current API request, and
 * onDestroy cancels it along with the upload task and any queued messages.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.TrademarkRegistrationData;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 商标注册 2
 *
 */
public class TrademarkRegistration2Act extends BaseActivity {

    @ViewInject(R.id.tv_info)
    TextView mDescribe;

    /**
     * Created on the UI thread in onCreate, so upload callbacks can hand their results back to it;
     * what 1 means the upload failed and what 2 carries the uploaded object key.
     */
    private Handler mHandler;
    /**
     * The running OSS upload, kept so onDestroy can cancel it; it is cleared whenever mHandler
     * receives an upload result.
     */
    private TaskHandler mTaskHandler;
    /**
     * The current API request; each new request passes the previous one to HttpHanderUtil.cancel
     * before replacing it, and onFinish clears it.
     */
    private AsyncHttpResponseHandler    mHttpHandler;
    /**
     * Form data from the first step; submit reads from it and the upload result writes the object
     * key into it.
     */
    private TrademarkRegistrationData mData;

    /**
     * @param context
     * @param obj     表单填写内容
     * @return Intent
     */
    public static Intent newIntent(Context context, TrademarkRegistrationData obj) {
        Intent intent = new Intent(context, TrademarkRegistration2Act.class);
        // onCreate reads this "obj" extra without a null check, so the screen must be started
        // through this method.
        intent.putExtra("obj", obj);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_trademark_registration_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader(R.string.trademark_registration);

        mData = (TrademarkRegistrationData) getIntent().getSerializableExtra("obj");
        // Fills the email_info template with the form's address and zip code as its two format
        // arguments.
        String info = getString(R.string.email_info, mData.getAddress(), mData.getZipCode());
        mDescribe.setText(info);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mTaskHandler = null;
                switch (msg.what) {
                    // On upload failure only the loading view is hidden; the local path stays set,
                    // so the next tap on submit tries the upload again.
                    case 1:// 上传失败
                        hideLoadingView();
                        break;
                    case 2:// 上完成，开始提交
                        String uri = (String) msg.obj;
                        mData.setIdPicture(uri);
                        // Clearing the local path means a later tap on submit skips the upload and
                        // sends the key that was already uploaded.
                        mData.setmTmpLicenseurl(null);
                        submit(mData);
                        break;
                }
            }
        };
    }

    /**
     * 提交
     */
    @OnClick(R.id.bt_submit)
    public void action(View v) {

        // Without a connection nothing is sent and only a toast appears.
        if (HttpStateUtil.isConnect(getApplicationContext()) ) {
            if (mData.getmTmpLicenseurl() != null) {
                // OSS credentials are cached in Constants after the first fetch, so only the first
                // upload in a run needs the extra request; if that fetch fails, the listener only
                // hides the loading view.
                if (Constants.getOssInfo() == null) {
                    getOSSInfo(new ActionListener() {
                        @Override
                        public void action() {
                            fileUpload(mData.getmTmpLicenseurl());
                        }

                        @Override
                        public void error() {
                            hideLoadingView();
                        }
                    });
                } else {
                    fileUpload(mData.getmTmpLicenseurl());
                }


            } else {
                // There is no file to upload, so the loading view is hidden here; submit's
                // onPreExecute shows it again for the registration request.
                hideLoadingView();
                submit(mData);
            }
        }else {

            showToast("网络未连接！");
        }
    }

    /**
     * 提交资料
     */
    public void submit(TrademarkRegistrationData obj) {
        // 注册商标
        String creationid = obj.getIds();
        String use = obj.getUse();
        String tel = obj.getTel();
        String email = obj.getEmail();
        String owner = obj.getCountry();
        String address = obj.getAddress();
        String zipCode = obj.getZipCode();
        String url = obj.getSoundRecordUrl();
        String ideaname = obj.getIdeaname();
        String ideaExplain = obj.getApplyuser();

        // The arguments are positional and must match registTrademark's order: url comes before
        // zipCode here, owner is taken from getCountry and the last argument from getApplyuser.
        APIClient.registTrademark(obj.getIdPicture(), creationid, use, tel, email, owner,
                address, url, zipCode, ideaname, ideaExplain, new AsyncHttpResponseHandler() {

                    @Override
                    protected void onPreExecute() {
                        // Replaces any earlier request tracked in mHttpHandler, so this screen
                        // follows only one request at a time.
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
                        LogUtils.d(content);
                        BaseResponse response;
                        try {
                            // A parse error, or an exception from ResponseUtil.checkResponse, ends
                            // here with a data-format toast and no further handling.
                            response = new Gson().fromJson(content, BaseResponse.class);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            showToast("提交成功");
                            // 回到商标列表
                            startActivity(TrademarkListAct.newIntent(TrademarkRegistration2Act.this));
                            finish();
                        } else {
                            // A not-logged-in status sends the user to the login screen; any other
                            // status shows the text StatusMsg builds from the status and the
                            // server message.
                            if (StatusMsg.isNoLogin(response.getStatus())) {
                                startActivity(LoginAct.newIntent(TrademarkRegistration2Act.this));
                            } else {
                                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showToast(R.string.load_server_failure);
                    }
                });
    }

    /**
     * 获取阿里云上传信息
     */
    private void getOSSInfo(ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // onFinish leaves the loading view up because a successful fetch leads straight
                // into fileUpload, which shows its own message; every failure path calls
                // listener.error, which hides it.
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseDateResponse<OSSInfo> response;
                try {
                    // The TypeToken keeps the generic OSSInfo parameter, so Gson can fill getDate
                    // with an OSSInfo.
                    Type type = new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType();
                    response = new Gson().fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Caching the credentials here is what lets action skip this request on later
                    // taps.
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(TrademarkRegistration2Act.this));
                    } else {
                        listener.error();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }
        });

    }

    /**
     * 文件上传
     */
    private void fileUpload(final String path) {
        showLoadingView("正在上传文件");

        String id = "temp";
        if (Constants.hashLogin()) {
            id = Constants.getUserInfo().getId();
        }
        String fileUri;// oss上的文件地址
        // The object key is the current time in milliseconds plus the extension from the last dot;
        // for example, time 12345 and path /a/b.jpg give 12345.jpg.
        int i = path.lastIndexOf(".");
        fileUri = new StringBuilder().append(new Date().getTime()).append(path.substring(i)).toString();

        OSSInfo ossInfo = Constants.getOssInfo();
        String bucketName = null;
        if (ossInfo != null) {
            bucketName = ossInfo.getBucketName();
        }
        mTaskHandler = OSSUtil.uploadFile(fileUri, path, null, new SaveCallback() {
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:" + ":" + " byteCount:" + byteCount + "totalSize:" + totalSize);
                // 在非UI线程中，不可操作界面元素
            }

            public void onFailure(String objectKey, OSSException ossException) {
                // This callback may arrive after onDestroy has set mHandler to null, so the
                // message is sent only while the handler still exists.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
                if (ossException != null) {
                    if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                        String errorMsg = ossException.toString();
                        Exception realEx = ossException.getException();
                        LogUtils.w("objectKey:" + objectKey);
                        LogUtils.w("info:" + errorMsg);
                        LogUtils.w(realEx);
                    }
                }

            }

            public void onSuccess(String objectKey) {// 文件上传成功
                LogUtils.d("success::" + objectKey);

                // Hands the object key to the UI thread as message 2, where it is written into the
                // form and submit starts.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectKey;
                // Reading mHandler once into a local keeps the check and the send on the same
                // instance, even if onDestroy clears the field in between.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);

        // Cancelling the upload and removing queued messages stops a late result from calling
        // submit after the screen is gone.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
