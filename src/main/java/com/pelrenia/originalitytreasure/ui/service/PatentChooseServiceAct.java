/*
 * Loads service packages into an expandable list, where each group is a service and each child is
 * one of its steps, and lets the user pick one step. Submit writes the chosen product and step ids
 * into data. If there is a local recording without a key yet, it uploads the recording to OSS
 * first, fetching credentials when none are stored, and then posts the registration as "patent".
 * Upload results come back through mHandler on the main thread, and a successful upload goes
 * straight into submit. A reload clears the selection, because group and child indexes only hold
 * for the list they were taken from.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.BusinessRegister;
import com.pelrenia.originalitytreasure.model.PatentServiceBean;
import com.pelrenia.originalitytreasure.model.PatentServiceStepBean;
import com.pelrenia.originalitytreasure.model.SelectedIndexBean;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 专利申请 选择服务: 选一个服务套餐(服务 + 步骤), 上传录音后提交专利申请, 再到申请成功页.
 * BusinessRegisterAct passes the filled registration, its soundrecordKey still the local recording
 * path. RESULT_OK tells it the application was made.
 */
public class PatentChooseServiceAct extends BaseActivity {
    /**
     * The registration as received. productId, stepId and soundrecordKey are filled in here before
     * submit sends it.
     */
    private BusinessRegister data;
    /**
     * Local recording path, uploaded on submit; the OSS object key then goes into data.
     */
    private String soundPath;
    /**
     * Used only to fetch OSS credentials when Constants has none stored.
     */
    private CommonHelper commonHelper;

    private ExpandableListView mListView;
    private DefaultView mDefaultView;
    private ExListViewAdapter mAdapter;
    /**
     * The same list object is handed to mAdapter, so loadData clears and refills it in place
     * instead of replacing it.
     */
    private List<PatentServiceBean> mServices = new ArrayList<>();
    /**
     * Group and child index of the chosen step, or null when nothing is picked. The submit button
     * refuses to go on while it is null.
     */
    private SelectedIndexBean selectedIndex;
    /**
     * The package request in flight. A new load cancels it, and onDestroy cancels whatever is
     * left.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context, BusinessRegister data) {
        Intent intent = new Intent(context, PatentChooseServiceAct.class);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_choose_service;
    }

    @Override
    protected void initData() {
        data = (BusinessRegister) getIntent().getSerializableExtra("data");
        soundPath = data.getSoundrecordKey();
        // Cleared so that an empty key means "not uploaded yet". It is set again only after the
        // OSS upload succeeds.
        data.setSoundrecordKey(null);
        commonHelper = new CommonHelper(this);
    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle(R.string.header_title_patent_application);
        header.setArrowBackListener(new BackListener());

        mListView = (ExpandableListView) findViewById(R.id.elv_patent_service);
        mAdapter = new ExListViewAdapter(this, mServices, mListView);
        mAdapter.setmClickTipsListener(new ExListViewAdapter.OnClickTipsListener() {
            @Override
            public void tip(String serviceName) {
                AlertDialogUtil.showAlert2(PatentChooseServiceAct.this, getString(R.string.common_tip), serviceName, null);
            }
        });
        mListView.setAdapter(mAdapter);
        // Groups stay expanded (the adapter re-expands them on every refresh).
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses it.
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A new bean is made on each tap, and the adapter gets the same object to
                // highlight the chosen step.
                SelectedIndexBean index = new SelectedIndexBean();
                index.setFatherIndex(groupPosition);
                index.setSonIndex(childPosition);
                selectedIndex = index;
                mAdapter.setSelectedIndex(index);
                return true;
            }
        });

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // A retry from the error or empty view shows loading again and repeats the
                // request.
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData();
            }
        });

        Button submitBtn = (Button) findViewById(R.id.btn_patent_service_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == null) {
                    showToast(R.string.copyright_select_service);
                    return;
                }
                // Example: group 1, child 0 takes the second service's id as productId and the id
                // of that service's first step as stepId.
                PatentServiceBean service = mServices.get(selectedIndex.getFatherIndex());
                data.setProductId(service.getId());
                data.setStepId(service.getStepList().get(selectedIndex.getSonIndex()).getId());
                // The recording is uploaded once; a retry after a failed submit reuses its key.
                if (!TextUtils.isEmpty(soundPath) && TextUtils.isEmpty(data.getSoundrecordKey())) {
                    if (Constants.getOssInfo() != null) {
                        upload(soundPath);
                    } else {
                        // The upload starts only after the credentials request reports success.
                        commonHelper.getOSSInfo(soundPath, new CommonHelper.OnPerformFinishedListener() {
                            @Override
                            public void onSuccess() {
                                upload(soundPath);
                            }
                        });
                    }
                } else {
                    // With no recording, or one already uploaded on an earlier try, the
                    // registration is sent as it is.
                    submit();
                }
            }
        });
    }

    @Override
    protected void showContent() {
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData();
    }

    /**
     * 获取专利服务套餐
     */
    private void loadData() {
        APIClient.patentChooseService(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<PatentServiceBean>> response;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<PatentServiceBean>>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Cleared before adding so a reload replaces the list. A null data list counts
                    // as empty and shows the no-data view.
                    mServices.clear();
                    if (response.getData() != null) {
                        mServices.addAll(response.getData());
                    }
                    if (mServices.isEmpty()) {
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                        return;
                    }
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    // Indexes taken from the previous list could point at the wrong service or a
                    // missing one, so the selection is reset.
                    selectedIndex = null;
                    mAdapter.setSelectedIndex(null);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    // Opens the login screen on an expired session. The error view stays, so the
                    // user can tap to reload after coming back.
                    startActivity(LoginAct.newIntent(PatentChooseServiceAct.this));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                // Cleared on every outcome, so onDestroy only cancels a request that is still
                // running.
                mHttpHandler = null;
            }
        });
    }

    /**
     * Same naming as BusinessRegisterAct: epoch milliseconds plus the recording's extension.
     */
    private void upload(String path) {
        // Checked before the loading view is shown, so being offline only costs a toast and leaves
        // the screen usable.
        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        showLoadingView(getString(R.string.is_uploading_info));
        // Example: time 1234 and a path ending in "rec.amr" give the object name "1234.amr".
        String name = new Date().getTime() + path.substring(path.lastIndexOf("."));
        OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
            @Override
            public void onSuccess(String objectkey) {
                // The object key travels as the message's obj. The loading view stays up because
                // submit follows.
                mHandler.sendMessage(mHandler.obtainMessage(2, objectkey));
            }

            @Override
            public void onFailure(String s, OSSException e) {
                // Only a reply from the service with status 403 takes code 0. Client-side errors
                // and every other status take code 1.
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

    /**
     * Upload results on the main thread: 0 rejected with 403, 1 other failure, 2 success (obj is
     * the object key).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading view is hidden here because these paths end without reaching
                    // submit, whose onFinish would hide it.
                    hideLoadingView();
                    showToast(R.string.phone_time_false);
                    break;
                case 1:
                    hideLoadingView();
                    showToast(R.string.tip_http_request_error);
                    break;
                case 2:
                    // submit sends data, so the key has to be set on it first.
                    data.setSoundrecordKey((String) msg.obj);
                    submit();
                    break;
            }
        }
    };

    /**
     * 提交专利申请, 成功后到申请成功页 (带申请id和所选服务的价格)
     */
    private void submit() {
        if (!HttpStateUtil.isConnect(this)) {
            // The loading view may still be up from the upload, so it is hidden before returning.
            hideLoadingView();
            showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.registerBusiness(data, "patent", new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Shown here for the direct path as well, where no upload has put it up.
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse response;
                try {
                    response = new Gson().fromJson(content, BaseResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Reads the chosen step again to pass its price on. A step without a price
                    // passes null.
                    PatentServiceStepBean step = mServices.get(selectedIndex.getFatherIndex())
                            .getStepList().get(selectedIndex.getSonIndex());
                    String servicePrice = step.getPrice() == null ? null : step.getPrice().getPrice();
                    startActivity(PatentApplicationSuccessAct.newIntent(PatentChooseServiceAct.this,
                            response.getId(), servicePrice));
                    // Set after the success page is started, telling the caller the application
                    // was made before this screen closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(PatentChooseServiceAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                // Hides the loading view on every outcome, including the view left up by the
                // upload.
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops upload results still queued, so none of them can start a submit after the screen
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
