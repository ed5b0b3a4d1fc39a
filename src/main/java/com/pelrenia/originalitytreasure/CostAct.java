/*
 * Lets the user photograph a fee-reduction document for a patent, upload the photo to OSS object
 * storage, and then save the stored object key on the server. A tap on the picture row opens
 * CameraActivity with a fresh temp path, and onActivityResult records that path in mPicPath and in
 * the shared static details. fileUpload makes sure OSS credentials are cached before starting an
 * MD5 task, and upload sends the file to OSS. The upload result listeners post message 2 to
 * mHandler, which calls uploadProxy to save the key, while messages 3 and 1 update or close the
 * loading view. onDestroy cancels pending HTTP requests, the OSS transfer and queued messages.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UploadCostCheckedRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.camera.CameraActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.model.EventType;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.model.UpdateUserInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Date;

public class CostAct extends BaseActivity {
    private Intent intent;

    /**
     * This is set by newIntent, and read from the Intent only after a process restart. It is shared
     * by all CostAct instances and holds whatever the last caller passed. onActivityResult writes
     * the photo path into it.
     */
    static PatentDetails info;

    /**
     * Stores the details both as the Intent extra "info" and in the static field; onCreate reads
     * the extra only when the static field is null.
     */
    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, CostAct.class);
        intent.putExtra("info", mInfo);
        info = mInfo;
        return intent;
    }

    @ViewInject(R.id.iv_pic_proxy_cost)
    private ImageView mPic;
    @ViewInject(R.id.iv_pic_select_proxy_cost)
    private ImageView mPicSelect;
    /**
     * Main-thread handler created in onCreate. OSS callbacks and the upload listeners post to it
     * by what code: 3 carries progress text, 2 carries the PatentDetails to save, and 1 closes the
     * loading view.
     */
    Handler mHandler;
    /**
     * Path of the last photo the camera returned. It stays null until onActivityResult sees
     * RESULT_OK, and while it is null the submit button does nothing.
     */
    String mPicPath;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_cost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the static field is empty; the details come back from the Intent.
        if (info == null) {
            info = (PatentDetails) getIntent().getSerializableExtra("info");
        }

        initHeader("费用减缓信息");

        // Built on the main thread with no looper argument, so it binds to the main looper and
        // handleMessage can touch views even when messages come from transfer callbacks.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Every message except a progress report clears the transfer handle, so a running
                // transfer can still be cancelled by onDestroy or upload().
                if (msg.what != 3) {
                    mTaskHandler = null;
                }

                switch (msg.what) {

                    // Progress text built in upload's onProgress, for example title +
                    // "50KB/200KB".
                    case 3: {
                        String data = (String) msg.obj;
                        updateLoadingMsg(data);
                    }
                    break;
                    // Sent by the upload result listeners after they have put the object key and
                    // size into the details; this starts the server save.
                    case 2://oss
                    {
                        PatentDetails mDetails = (PatentDetails) msg.obj;
                        uploadProxy(mDetails);
                    }
                    break;
                    // Sent by the OSS failure callback so the loading view does not stay up after
                    // a failed transfer.
                    case 1://关闭loading
                    {
                        hideLoadingView();
                    }
                    break;
                    default:
                        break;
                }
            }

            ;
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the stored user profile each time the screen returns to the foreground.
        if (Constants.hashLogin()) {
            // 登录状态下，发送请求
            loadUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels everything still in flight so no callback reaches the views of this destroyed
        // activity. removeCallbacksAndMessages(null) drops queued messages of every code,
        // including a pending save (2).
        if (mUpdateUser != null) {
            mUpdateUser.cancle();
            mUpdateUser = null;
        }
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler, mHttpLoadHandler);
    }

    /**
     * Profile request currently in flight. It is set in its onPreExecute and cleared in onFinish,
     * so onDestroy can cancel it.
     */
    private AsyncHttpResponseHandler mUpdateUser;

    /**
     * Fetches the user's profile. When the response parses and reports success and the user is
     * still logged in, it merges the data into the stored LoginUser, saves it and posts
     * UPDATE_USER on EventBus. Any exception during parsing or checking is only logged, and the
     * update is skipped.
     */
    private void loadUserInfo() {
        if (Constants.hashLogin()) {

            // Inside this method this local HTTP handler shadows the Handler field of the same
            // name.
            AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

                @Override
                protected void onPreExecute() {
                    // Cancels the previous profile request before taking its place, so only the
                    // newest request is tracked in mUpdateUser.
                    HttpHanderUtil.cancel(mUpdateUser);
                    mUpdateUser = this;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mUpdateUser = null;
                }

                @Override
                public void onSuccess(String content) {
                    LogUtils.d(content);

                    BaseResponse<UpdateUserInfo> response;
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<UpdateUserInfo>>() {
                        }.getType();
                        response = gson.fromJson(content, type);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        return;
                    }

                    // Login is checked again because the user may have logged out while the
                    // request was running.
                    if (response.isSuccess() && Constants.hashLogin()) {
                        LoginUser loginUser = Constants.getUserInfo();
                        loginUser.updateUser(response.getData());
                        Constants.saveUserInfo(loginUser);

                        // 通知界面，用户信息更新
                        EventBus.getDefault().post(new EventAction(EventType.UPDATE_USER));
                    }
                }
            };
            APIClient.userInfoSearch(mHandler);
        }
    }

    /**
     * The picture row opens the camera only when the external storage directory exists. Submit
     * runs only once a photo has been taken, and it shows the loading view before ImageProcessTask
     * starts.
     */
    @OnClick({R.id.ly_proportion_proxy_cost, R.id.btn_submit_proxy_cost})
    public void action(View v) {
        switch (v.getId()) {
            case R.id.ly_proportion_proxy_cost://比例图
            {
                if (!Environment.getExternalStorageDirectory().exists()) {
                    showToast("无SD卡");
                } else {
                    takePhotoNew();
                }
            }
            break;
            case R.id.btn_submit_proxy_cost:
            {
                if (mPicPath != null) {
                    showLoadingView("正在处理图片");
                    TaskUtils.executeAsyncTask(new ImageProcessTask(this));
                }
            }
            break;
            default:
                break;
        }
    }

    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Path handed to the camera for the next photo. onActivityResult reads this field, not the
     * returned Intent, to find the picture.
     */
    private String mTmpFile;

    /**
     * Requires mounted external storage. It creates the temp directory first so the camera can
     * write into it, then names the file with the current time in milliseconds plus ".jpg".
     */
    private void takePhotoNew() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent mIntent = CameraActivity.newIntent(this);
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis()
                    + ".jpg";
            mIntent.putExtra("PATH_PHTOT", mTmpFile);
            mIntent.putExtra("TYPE_PHTOT", "1");
            startActivityForResult(mIntent, REQUEST_CODE_CAMERA);
        } else {
            showToast("请安装sd卡");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String path = mTmpFile;
            mPicPath = path;
            mPicSelect.setVisibility(View.GONE);
            info.setLocation(path);
            ImageLoader.getInstance().displayImage("file://" + path, mPic);
        }
    }

    /**
     * Checks connectivity, then makes sure OSS credentials are cached in Constants before hashing
     * the file. With none cached it fetches them and starts Md5ComputeTask on success, or hides
     * the loading view and offers to rerun this whole method on failure. With credentials cached
     * it starts FileMd5Task straight away; both tasks get the same details and path.
     */
    final void fileUpload(String path, PatentDetails info) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {// 网络未连接
            showToast("网络未连接！");
            return;
        }
        if (Constants.getOssInfo() == null) {
            getOSSInfo(new ActionListener() {
                @Override
                public void action() {
                    showLoadingView("正在计算文件MD5");
                    TaskUtils.executeAsyncTask(new Md5ComputeTask(CostAct.this, info, path));
                }

                @Override
                public void error() {
                    hideLoadingView();
                    AlertDialogUtil.showAlert(CostAct.this, "提交失败",
                            "重新提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    fileUpload(path, info);
                                    dialog.dismiss();
                                }
                            });
                }
            });
        } else {
            showLoadingView("正在计算文件MD5");
            TaskUtils.executeAsyncTask(new FileMd5Task(this, info, path));
        }
    }

    /**
     * Uploads the file at path to OSS under a new object name and reports its size and key to lis;
     * progress and failure reach mHandler as messages 3 and 1. Any transfer still running is
     * cancelled first, so only one is tracked in mTaskHandler.
     */
    final void upload(final String title, String path, final OSSUtil.Listener lis) {
        if (Constants.hashLogin()) {
            Constants.getUserInfo().getId();
        }
        String name;
        // The name keeps the extension after the last dot, so "/x/photo.jpg" gives the current
        // millis plus ".jpg". A path with no dot, or with only a leading one, gets the millis
        // alone.
        int index = path.lastIndexOf(".");
        if (index > 0) {
            name = String.valueOf(new Date().getTime())
                    + path.substring(index);
        } else {
            name = String.valueOf(new Date().getTime());
        }

        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        if (Constants.getOssInfo() != null) {
            Constants.getOssInfo().getBucketName();
        }

        // The callbacks reach the screen only through mHandler messages, either directly or
        // through lis.
        mTaskHandler = OSSUtil.uploadFile(name, path, null,
                new SaveCallback() {
                    // Keeps the size from the latest progress call, because onSuccess receives
                    // only the key; if no progress call arrived it stays 0.
                    int _totalSize;

                    @Override
                    public void onProgress(String objectKey, int byteCount,
                                           int totalSize) {
                        _totalSize = totalSize;
                        LogUtils.d("progress:: byteCount:" + byteCount
                                + " totalSize:" + totalSize);
                        android.os.Message message = new android.os.Message();
                        message.what = 3;
                        // Sizes are cut down by integer division: 51200 of 204800 bytes shows as
                        // title + "50KB/200KB", and anything under 1024 bytes shows as 0KB.
                        message.obj = title + byteCount / 1024 + "KB/"
                                + totalSize / 1024 + "KB";
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String objectKey, OSSException ossException) {
                        mHandler.sendEmptyMessage(1);
                        // Details are logged only for OSS_EXCEPTION failures; for other types only
                        // the loading view closes.
                        if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                            String requestId = ossException.toString();
                            Exception exceptions = ossException.getException();
                            LogUtils.w("objectKey:" + objectKey);
                            LogUtils.w("info:" + requestId);
                            LogUtils.w(exceptions);
                        }
                    }

                    @Override
                    public void onSuccess(String objectkey) {
                        lis.onSuccess(_totalSize, objectkey);
                    }
                });
    }

    /**
     * Holds the credential request or the save request, whichever started last; each one cancels
     * the previous one in onPreExecute.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Fetches OSS credentials, caches them with Constants.setOssInfo and then calls
     * listener.action. Every failure path calls listener.error, and a not-logged-in status also
     * opens the login screen.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");// 显示等待对话框
            }

            @Override
            public void onFinish() {
                // Only clears the tracked request; the loading view shown in onPreExecute stays up
                // until the listener or a later step hides it.
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                listener.error();
            }

            @Override
            public void onSuccess(int code, String content) {
                LogUtils.d(content);

                BaseDateResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    listener.error();
                    return;
                }

                if (response.isSuccess()) {// 获取认证信息成功
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(CostAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                }
            }
        });
    }

    private AsyncHttpResponseHandler mHttpCheckHandler;
    private AsyncHttpResponseHandler mHttpLoadHandler;

    /**
     * Sends the patent id and the OSS object key stored in reduceurl to the server. Success shows
     * a dialog whose button opens the patent details, returns RESULT_OK with result "ok" and
     * finishes. A not-logged-in status offers login, and a failure with hasExport true only offers
     * to close the screen. Any other failure, parse error or network failure offers a retry with
     * the same details.
     */
    private void uploadProxy(final PatentDetails info) {
        //提交
        UploadCostCheckedRequest params = new UploadCostCheckedRequest(
                info.getId(), info.getReduceurl());
        APIClient.uploadProxyCost(params, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Shares mHttpHandler with getOSSInfo, so starting the save cancels any credential
                // request still tracked there.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");// 显示等待对话框
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);

                    AlertDialogUtil.showAlert(CostAct.this, "提交失败",
                            "重新提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    uploadProxy(info);
                                    dialog.dismiss();
                                }
                            });
                    return;
                }

                if (response.isSuccess()) {
                    AlertDialogUtil.showAlert2(CostAct.this,
                            "上传成功", response.getMsg(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    startActivity(PatentDetailsAct.newIntent(CostAct.this, info.getId()));
                                    Intent it = new Intent();
                                    it.putExtra("result", "ok");
                                    setResult(RESULT_OK, it);
                                    finish();
                                }
                            });

                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    AlertDialogUtil.showAlert(CostAct.this, "您还尚未登录或登录过期", "登录",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // 需要重新登录
                                    startActivityForResult(LoginAct.newIntent(CostAct.this), REQEUST_CODE_LOGIN);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    if (response.hasExport()) {
                        AlertDialogUtil.showAlert2(CostAct.this, "修改失败", response.getMsg(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    } else {
                        AlertDialogUtil.showAlert(CostAct.this,
                                StatusMsg.getStatusMsg(response.getStatus(),
                                        response.getMsg()), "重新提交",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        uploadProxy(info);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);

                AlertDialogUtil.showAlert(CostAct.this, "提交失败", "重新提交",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                uploadProxy(info);
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onFinish() {
                // Clears the tracked request and closes the loading view; any result dialog stays
                // on screen.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Handle of the OSS transfer started by upload. Any non-progress message clears it, and upload
     * or onDestroy cancel it while it is still set.
     */
    private TaskHandler mTaskHandler;
    /**
     * Request code for the login screen opened when the save reports that the user is not logged
     * in.
     */
    private static final int REQEUST_CODE_LOGIN = 7;
}
