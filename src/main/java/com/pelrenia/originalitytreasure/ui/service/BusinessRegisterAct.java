package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.BusinessRegister;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.RecorderWidget;

import java.util.Date;

public class BusinessRegisterAct extends BaseActivity implements View.OnClickListener {
    private Button submitBtn;
    private BusinessRegister data;
    private CommonHelper commonHelper;
    private RecorderWidget recorderWidget;
    private String businessType;

    private HeaderView mHeaderView;
    private EditText nameET;
    private EditText useET;
    private String oriName;
    private String oriIds;

    /**
     * oriIds is passed on untouched as the creation ids string; businessType picks the title and
     * the submit flow.
     */
    public static Intent newIntent(Context context, String oriIds, String oriName, String businessType) {
        Intent intent = new Intent(context, BusinessRegisterAct.class);
        intent.putExtra("ids", oriIds);
        intent.putExtra("oriName", oriName);
        intent.putExtra("businessType", businessType);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_business_register;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            oriName = getIntent().getStringExtra("oriName");
            oriIds = getIntent().getStringExtra("ids");
            businessType = getIntent().getStringExtra("businessType");
        }
        // A single BusinessRegister is reused for every submit; each click overwrites its fields.
        data = new BusinessRegister();
        commonHelper = new CommonHelper(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        submitBtn = (Button) findViewById(R.id.btn_register_business);
        recorderWidget = (RecorderWidget) findViewById(R.id.widget_recorder);
        nameET = (EditText) findViewById(R.id.et_name_business);
        useET = (EditText) findViewById(R.id.et_description_business);
        setView();
    }

    @Override
    protected void showContent() {
    }

    private void initHeader() {
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setArrowBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back stops any playback before closing.
                recorderWidget.stopMediaPlay();
                finish();
            }
        });
        // The title follows businessType; any other value keeps the default header title.
        switch (businessType) {
            case "trademark":
                mHeaderView.setTitle(R.string.header_title_trademark_register);
                break;
            case "patent":
                mHeaderView.setTitle(R.string.header_title_patent_application);
                break;
            case "copyright":
                mHeaderView.setTitle(R.string.header_title_copyright_register);
                break;
        }
    }

    private void setView() {
        initHeader();
        nameET.setText(oriName);
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A name over 60 characters is cut to its first 60, with the cursor placed at the
                // end and a toast shown. setText fires this watcher again, but the length is then
                // 60, so it stops.
                if (editable.length() > 60) {
                    CharSequence str = editable.subSequence(0, 60);
                    nameET.setText(str);
                    nameET.setSelection(60);
                    showToast(R.string.trademark_name_limit);
                }
            }
        });

        useET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule with a 500-character limit. A 520-character paste keeps characters 0
                // to 499 and shows the use-limit toast.
                if (editable.length() > 500) {
                    CharSequence str = editable.subSequence(0, 500);
                    useET.setText(str);
                    useET.setSelection(500);
                    showToast(R.string.trademark_use_limit);
                }
            }
        });
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_business:
                // Only the name is required; the description may be empty.
                String trademark_name = nameET.getText().toString().trim();
                if (TextUtils.isEmpty(trademark_name)) {
                    showToast(R.string.trademark_name_input);
                    return;
                }
                String descriptionStr = useET.getText().toString().trim();
                String nameStr = nameET.getText().toString().trim();
                // Local recording path; an empty value skips the upload below.
                final String soundUrl = recorderWidget.getSoundFile();

                data.setCreationIds(oriIds);
                data.setName(nameStr);
                data.setDescription(descriptionStr);
                if ("patent".equals(businessType)) {
                    // For patents the local path, not an uploaded key, goes into the model, and
                    // sending is left to PatentChooseServiceAct. Request code 3 is matched in
                    // onActivityResult.
                    data.setSoundrecordKey(soundUrl);
                    startActivityForResult(PatentChooseServiceAct.newIntent(this, data), 3);
                } else {
                    if (!TextUtils.isEmpty(soundUrl)) {
                        // Upload needs OSS info. When none is cached, CommonHelper fetches it and
                        // upload runs from its success callback.
                        if (Constants.getOssInfo() != null)
                            upload(soundUrl);
                        else {
                            commonHelper.getOSSInfo(soundUrl, new CommonHelper.OnPerformFinishedListener() {
                                @Override
                                public void onSuccess() {
                                    upload(soundUrl);
                                }
                            });
                        }
                    } else {
                        // With no recording, registration goes straight out with the text fields
                        // only.
                        submit(data);
                    }
                }
                break;
        }
    }

    //提交
    public void submit(BusinessRegister data) {
        if (!HttpStateUtil.isConnect(BusinessRegisterAct.this)) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        // A null model sends nothing and shows no loading view.
        if (data != null)
            APIClient.registerBusiness(data, businessType, new RegisterBusinessResponse());
    }

    private void upload(String path) {
        //判断网络
        if (!HttpStateUtil.isConnect(BusinessRegisterAct.this)) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        showLoadingView(getString(R.string.is_uploading_info));
        // The object name is the current time in milliseconds plus the source file's extension.
        // For example, /sdcard/rec.amr at time 12345 becomes 12345.amr.
        int index = path.lastIndexOf(".");
        String name = new Date().getTime() + path.substring(index);
        // The callbacks post what codes 0, 1 and 2 to mHandler, so the UI work in handleMessage
        // runs on the thread that created the activity's handler.
        OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
            @Override
            public void onSuccess(String objectkey) {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = objectkey;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String s, OSSException e) {
                // An OSS service error with HTTP status 403 is reported as code 0; every other
                // failure is reported as code 1.
                if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION &&
                        403 == e.getOssRespInfo().getStatusCode()) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 3, the patent flow, closes this screen, and it passes
        // RESULT_OK back to this screen's own caller.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback whenever the screen leaves the foreground.
        recorderWidget.stopMediaPlay();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 0 and 1 end the upload with a toast. Code 2 chains into submit, with the
                // uploaded object key replacing the local sound path in data.
                case 0:
                    hideLoadingView();
                    showToast(R.string.phone_time_false);
                    break;
                case 1:
                    hideLoadingView();
                    showToast(R.string.tip_http_request_error);
                    break;
                case 2:
                    String result = (String) msg.obj;
                    data.setSoundrecordKey(result);
                    submit(data);
                    break;
            }
        }
    };

    /***********************************************************
     **************               创建注册返回               ****
     **********************************************************/

    class RegisterBusinessResponse extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();

            BaseResponse response;
            try {
                // If parsing or the ResponseUtil check throws, handling ends here with a
                // format-error toast; the loading view was already hidden above.
                response = new Gson().fromJson(content, BaseResponse.class);
                ResponseUtil.checkResponse(response);

            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }
            if (response.isSuccess()) {
                // RESULT_OK is set before any navigation, so the caller learns of success
                // whichever branch follows.
                setResult(Activity.RESULT_OK);

                int businessIndex = -1;
                switch (businessType) {
                    case "patent":
                        businessIndex = 1;
                        break;
                    case "trademark":
                        businessIndex = 0;
                        break;
                    case "copyright":
                        businessIndex = 2;
                        break;
                }
                switch (businessIndex) {
                    case 0:
                        //商标注册
                        showToast(R.string.trademark_register_finish);
                        startActivity(TrademarkOrderDetailsAct.newIntent(BusinessRegisterAct.this, response.getId()));
                        finish();
                        break;
                    case 2:
                        //版权注册
                        showToast(R.string.copyright_register_finish);
                        startActivity(CopyrightOrderDetailsAct.newIntent(BusinessRegisterAct.this, response.getId()));
                        finish();
                        break;
                }
            } else {
                // A not-logged-in status opens the login screen. Other statuses show the message
                // that StatusMsg derives from the status and the server text.
                if (StatusMsg.isNoLogin(response.getStatus()))
                    startActivity(LoginAct.newIntent(BusinessRegisterAct.this));
                else
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            // On a request-level failure the user gets the generic error toast and the loading
            // view is hidden.
            showToast(R.string.tip_http_request_error);
            hideLoadingView();
        }
    }

}
