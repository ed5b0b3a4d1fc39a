/*
 * Lets the user photograph a proxy document with the in-app camera, upload the picture to OSS and
 * submit the resulting object key for the patent record passed in through newIntent. A submit
 * click works out the file size and MD5 off the UI thread, then fileUpload either starts the
 * upload at once or first fetches OSS credentials with getOSSInfo, continuing through
 * ProxyOssInfoListener. upload hands the file to OSSUtil, and a listener posts message 2 to
 * mHandler so that uploadProxy runs on the UI thread and shows the result dialogs. Each request
 * handler field holds the one in-flight call of its kind, so a newer call cancels the older one,
 * and onDestroy cancels all of them. onResume also refreshes the stored user profile.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.pelrenia.originalitytreasure.Constants.Directorys;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UploadProxyRequest;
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
import com.pelrenia.originalitytreasure.util.Md5Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * 无委托书时操作界面
 */
public class ProxyAct extends BaseActivity {
    /**
     * Request code used when the login screen is opened after the server reports a missing or
     * expired login.
     */
    private static final int REQEUST_CODE_LOGIN = 7;
    @ViewInject(R.id.iv_pic_select_proxy_temp)
    private ImageView mPicSelect;
    @ViewInject(R.id.iv_pic_proxy)
    private ImageView mPic;
    /**
     * Path of the photo last returned by the camera; submitting does nothing while it is null.
     */
    String mPicPath;
    /**
     * Created in onCreate on the UI thread, so upload callbacks and listeners post to it to reach
     * the UI from wherever they run.
     */
    Handler mHandler;

    private AsyncHttpResponseHandler mHttpHandler;//请求
    private static final int REQUEST_CODE_CAMERA = 1;//相机
    /**
     * Target file handed to the camera; onActivityResult reads it back as the photo path.
     */
    private String mTmpFile;//拍照临时文件
    private AsyncHttpResponseHandler mUpdateUser;
    private AsyncHttpResponseHandler mHttpCheckHandler;
    private AsyncHttpResponseHandler mHttpLoadHandler;
    /**
     * The one running OSS upload; upload cancels any earlier one before starting, and onDestroy
     * cancels it.
     */
    private TaskHandler mTaskHandler;
    private Intent intent;

    /**
     * The details are kept in the static field info, and in the intent for a process restart. The
     * background task in action reads info.getId() and info.getNumber(), so this must be called
     * before the activity is started.
     */
    public static Intent newIntent(Context context,PatentDetails mInfo) {
        Intent intent = new Intent(context, ProxyAct.class);
        intent.putExtra("info", mInfo);
        info = mInfo;
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_no_proxy;
    }
    /**
     * Shared through the static field, so opening a second ProxyAct replaces the details seen by
     * any other instance.
     */
    static PatentDetails info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the static field is empty; the details come back from the Intent.
        if (info == null) {
            info = (PatentDetails) getIntent().getSerializableExtra("info");
        }
        initHeader("委托书信息");
        // Message codes: 1 means the upload failed, so hide the loading view. 2 means the upload
        // finished; obj is a PatentDetails whose liceurl holds the object key, and it is submitted
        // with uploadProxy. 3 carries a progress text as a String. Messages 1 and 2 clear
        // mTaskHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mTaskHandler = null;
                        hideLoadingView();
                        break;
                    case 2:
                        mTaskHandler = null;
                        PatentDetails mDetails = (PatentDetails) msg.obj;
                        uploadProxy(mDetails);
                        break;
                    case 3:
                        String data = (String) msg.obj;
                        updateLoadingMsg(data);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login screen also refreshes the profile.
        if (Constants.hashLogin()) {
            loadUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateUser != null) {
            mUpdateUser.cancle();
            mUpdateUser = null;
        }
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler,mHttpCheckHandler,mHttpLoadHandler);
    }
    /**
     * Fetches the current user's profile and merges it into the saved login user, then posts
     * UPDATE_USER on EventBus so other screens can refresh.
     */
    private void loadUserInfo() {
        if (Constants.hashLogin()) {
            APIClient.userInfoSearch(new AsyncHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    // Cancels any earlier profile request so that at most one is in flight, and
                    // keeps this one for onDestroy to cancel.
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
                        Type type = new TypeToken<BaseResponse<UpdateUserInfo>>() {}.getType();
                        response = gson.fromJson(content, type);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        return;
                    }
                    // The login is checked again because the user may have logged out while the
                    // request was running; a parse failure above just logs and leaves the saved
                    // user unchanged.
                    if (response.isSuccess() && Constants.hashLogin()) {
                        LoginUser user = Constants.getUserInfo();
                        user.updateUser(response.getData());
                        Constants.saveUserInfo(user);
                        EventBus.getDefault().post(new EventAction(EventType.UPDATE_USER));
                    }
                }
            });
        }
    }

    /**
     * 按钮区域
     *
     * @param v
     */
    @OnClick({R.id.ly_proportion_proxy, R.id.btn_submit_proxy})
    public void action(View v) {
        switch (v.getId()) {
            case R.id.ly_proportion_proxy:
                // Only checks that the external storage directory exists; takePhotoNew then also
                // needs the storage state to be mounted.
                if (Environment.getExternalStorageDirectory().exists()) {
                    takePhotoNew();
                } else {
                    showToast("无SD卡");
                }
                break;
            case R.id.btn_submit_proxy:
                // Without a photo taken, the submit button shows nothing and does nothing.
                if (mPicPath!=null){
                    showLoadingView("正在处理图片");
                    // Reads the file length and MD5 on a background thread, because hashing a
                    // large photo would block the UI; the loading view stays up until
                    // onPostExecute.
                    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, PatentDetails>() {
                        @Override
                        protected PatentDetails doInBackground(Void... params) {
                            PatentDetails info1 = new PatentDetails();
                            // The pattern "0" prints the byte count with no decimals, so a length
                            // of 153600 becomes "153600".
                            DecimalFormat df = new DecimalFormat("0");
                            double size = 0;
                            File mPicpath = new File(mPicPath);
                            size = mPicpath.length();//获取图片文件大小
                            String sss = df.format(size);
                            // Reads the static info set by newIntent or restored in onCreate.
                            info1.setId(info.getId());//传递委托信息
                            info1.setNumber(info.getNumber());
                            info1.setPath(mPicPath);//传递文件路径
                            info1.setSize(sss);//传递文件大小
                            String mFmd5 = Md5Util.getFileMD5(mPicpath);//获取图片MD5
                            info1.setMd5(mFmd5);//传递文件MD5值
                            return info1;
                        }

                        @Override
                        protected void onPostExecute(PatentDetails info) {
                            if (info != null) {
                                hideLoadingView();
                                // fileUpload repeats the size and MD5 step with the same path and
                                // record before the upload starts.
                                fileUpload(info.getPath(), info);
                            }
                        }
                    });

                }
                break;
        }
    }
    /******************
     * 拍照 潜入相机
     **************/
    private void takePhotoNew() {
        // The photo goes to a temp directory on external storage, so the camera is opened only
        // when that storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(this);
            Constants.makeDirectoryIngoreMedia(Directorys.TEMP);
            // The millisecond time makes each photo name unique, such as TEMP + "123456.jpg", so a
            // new shot does not overwrite an earlier one.
            mTmpFile = Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "1");
            startActivityForResult(intent, REQUEST_CODE_CAMERA);

        } else {
            showToast("请安装sd卡");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera leaves mPicPath and the preview as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA: {// 照照片
                    String path = mTmpFile;
                    // The camera's result Intent is not read; the photo is taken to be at the path
                    // chosen in takePhotoNew.
                    mPicPath = path;
                    mPicSelect.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, mPic);
                }
                break;

                default:
                    break;
            }
        }
    }


    /**
     * 将图片上传至OSS
     */
    final void fileUpload(final String path,final  PatentDetails info){
        // OSS credentials are cached in Constants; on the first upload they are fetched, and
        // ProxyOssInfoListener resumes this same step once they arrive.
        if (Constants.getOssInfo()==null)
        {
            getOSSInfo(new ProxyOssInfoListener(this, info, path));
        }else{
            showLoadingView("正在计算文件MD5");
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, PatentDetails>() {
                @Override
                protected PatentDetails doInBackground(Void... params) {
                    PatentDetails info1=new PatentDetails();
                    DecimalFormat df = new DecimalFormat("0");
                    double size = 0;
                    File mPicpath=new File(path);
                    size = mPicpath.length();//获取图片文件大小
                    String sss = df.format(size);
                    info1.setId(info.getId());//传递委托信息
                    info1.setNumber(info.getNumber());
                    info1.setPath(path);//传递文件路径
                    info1.setSize(sss);//传递文件大小
                    String mFmd5 = Md5Util.getFileMD5(mPicpath);//获取图片MD5
                    info1.setMd5(mFmd5);//传递文件MD5值
                    return info1;
                }

                @Override
                protected void onPostExecute(PatentDetails info1) {
                    if (info1 != null) {
                        hideLoadingView();
                        upload("上传委托书：",path,new ProxyUploadListener(ProxyAct.this, info1));
                    }
                }
            });
        }
    }

    /**
     * Uploads the file at path to OSS under a time-based object name, reports progress to mHandler
     * as message 3 with title in front, and passes the total size and object key to lis on
     * success.
     */
    final void upload(final String title,String path,OSSUtil.Listener lis) {
        String suffix = null;
        if (Constants.hashLogin()) {
            Constants.getUserInfo().getId();
        }
        // The object name keeps the file's extension after a timestamp: "/x/p.jpg" gives
        // "123456.jpg"; a path with no dot, or a dot only at index 0, gives just "123456".
        int i = path.lastIndexOf(".");
        if (i > 0) {
            suffix = path.substring(i);
            suffix = new Date().getTime() + suffix;
        } else {
            suffix = String.valueOf(new Date().getTime());
        }
        // Only one upload may run; a second submit cancels the first before starting.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (Constants.getOssInfo()!=null){
            Constants.getOssInfo().getBucketName();
        }
        // The TaskHandler is kept so a later upload or onDestroy can cancel this one.
        mTaskHandler = OSSUtil.uploadFile(suffix, path, null, new SaveCallback() {
            // Last total size reported by onProgress; it stays 0 if success arrives before any
            // progress report.
            int _totalSize;
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize=totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                Message msg = new Message();
                msg.what = 3;
                // Integer division to whole KB: 51200 of 204800 bytes shows "上传委托书：50KB/200KB".
                msg.obj=title + (byteCount / 1024) + "KB/" + (totalSize / 1024) + "KB";
                mHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Message 1 hides the loading view for every failure type; details are logged only
                // for OSS service errors.
                mHandler.sendEmptyMessage(1);
                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    // 服务异常
                    String info = ossException.toString();
                    Exception ex = ossException.getException();
                    LogUtils.w("objectKey:"+objectKey);
                    LogUtils.w("info:"+info);
                    LogUtils.w(ex);
                }
            }
            @Override
            public void onSuccess(String s) {
                // The listener posts message 2 to mHandler, which clears mTaskHandler and submits
                // the key with uploadProxy.
                lis.onSuccess(_totalSize, s);
            }

        });
    }
    /**
     * Fetches OSS credentials and stores them in Constants, then calls listener.action on success,
     * or listener.error on network failure, parse failure, no login or any other server status.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Shares mHttpHandler with uploadProxy, so starting one cancels a running call of
                // the other.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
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
                // The cached credentials are stored before action() so that later fileUpload calls
                // skip this request.
                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(ProxyAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    /**
     * 提交代理委托信息
     */
    private void uploadProxy(final PatentDetails info) {
        // Only the record id and the OSS object key from liceurl are sent; the size and MD5 set
        // earlier are not part of this request.
        final UploadProxyRequest params = new UploadProxyRequest(info.getId(), info.getLiceurl());
        APIClient.uploadProxys(params, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels a running credential request or an earlier submission, so only one goes
                // out at a time.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);

                BaseResponse response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {}.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    AlertDialogUtil.showAlert(ProxyAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadProxy(info);
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                // On success the user confirms a dialog, then the patent details screen opens and
                // this screen returns RESULT_OK with "result" = "ok" and closes.
                if (response.isSuccess()) {
                    AlertDialogUtil.showAlert2(ProxyAct.this,
                            "添加成功", response.getMsg(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(PatentDetailsAct.newIntent(ProxyAct.this, info.getId()));


                                    // The caller can tell from the "ok" extra that a proxy
                                    // document was added.
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "ok");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            });

                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // Opens login for a result; onResume then refreshes the profile, and the user
                    // must press submit again.
                    AlertDialogUtil.showAlert(ProxyAct.this, "您还尚未登录或登录过期", "登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(LoginAct.newIntent(ProxyAct.this), REQEUST_CODE_LOGIN);
                            dialog.dismiss();
                        }
                    });
                } else if (response.hasExport()) {
                    // A hasExport response is final: confirming the dialog closes the screen
                    // without a retry.
                    AlertDialogUtil.showAlert2(ProxyAct.this, "修改失败", response.getMsg(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // Any other status shows its message with a retry that resubmits the same
                    // object key without uploading again.
                    AlertDialogUtil.showAlert(ProxyAct.this, StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()), "重新提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadProxy(info);
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure also offers a retry with the same details, so the uploaded
                // image is reused.
                showToast(R.string.load_server_failure);
                AlertDialogUtil.showAlert(ProxyAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadProxy(info);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                // Hides the loading view after every outcome, including parse failures, since
                // onFinish runs after onSuccess and onFailure.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }
}
