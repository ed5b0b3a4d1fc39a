/*
 * Lets the user choose a proxy image from a signature screen, the camera or the gallery, then
 * shows it in a zoomable view. The submit button uploads the chosen file to OSS storage and sends
 * the returned object key to the server with the business id and type from the launching intent.
 * Picks flow through onActivityResult into mPicPath, then through the click to fileUpload, upload,
 * the mHandler message 0, and finally uploadProxy. mHandler is created in initData and is used by
 * every upload callback, so it must exist before any upload starts.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.io.File;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;

/**
 * Also acts as the click listener for the submit button, which is the only id handled in onClick.
 */
public class UploadProxyAct extends BaseActivity implements View.OnClickListener {

    /**
     * Packs the three extras that initData reads back. A non-empty liceUrl makes the screen show
     * that existing image and relabel the button for re-upload instead of opening the picker at
     * once.
     */
    public static Intent newIntent(Context context, String businessId, String businessType, String liceUrl) {
        Intent intent = new Intent(context, UploadProxyAct.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("businessType", businessType);
        intent.putExtra("liceUrl", liceUrl);
        return intent;
    }

    private HeaderView mHeaderView;
    private PhotoView mShowImage;
    private ImageView mTipImage;
    private Button mSubmitProxy;
    /**
     * Handle of the OSS upload in progress. upload cancels any earlier one before starting a new
     * one, and mHandler clears it on every message except progress.
     */
    private TaskHandler mTaskHandler;
    private Handler mHandler;

    /**
     * Local file that the submit button uploads. It is set only in onActivityResult and stays null
     * until a picture has been chosen.
     */
    private String mPicPath;
    private CommonHelper commonHelper;

    /**
     * Holds the existing image URL from the intent at first. uploadProxy replaces it with the
     * uploaded object key, so the retry dialogs resend that same key.
     */
    private String liceUrl;//图片地址
    private String businessId;
    private String businessType;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_upload_proxy;
    }

    @Override
    protected void initData() {
        // Every message except a progress update clears mTaskHandler. Codes: 0 carries the
        // uploaded object key and starts the server submit, 1 is an upload failure, 3 carries
        // progress text. new Handler() binds to the looper of the thread running initData, so
        // upload callbacks are applied on that thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 3) {
                    mTaskHandler = null;
                }
                switch (msg.what) {
                    case 0:
                        String url = (String) msg.obj;
                        uploadProxy(url);
                        break;
                    case 1:
                        hideLoadingView();
                        showToast(R.string.tip_http_request_error);
                        break;
                    case 3:
                        String tip = (String) msg.obj;
                        updateLoadingMsg(tip);
                        break;
                }
            }
        };
        // If there is no intent, the three fields stay null, so setView treats the screen as
        // having no image and opens the picker.
        if (getIntent() != null) {
            liceUrl = getIntent().getStringExtra("liceUrl");
            businessId = getIntent().getStringExtra("businessId");
            businessType = getIntent().getStringExtra("businessType");
        }
        // setView and showActionSheet both call commonHelper, so it has to exist before they run.
        commonHelper = new CommonHelper(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mTipImage = (ImageView) findViewById(R.id.trademark_power_upload);
        mShowImage = (PhotoView) findViewById(R.id.pv_enlarge_proxy);
        mSubmitProxy = (Button) findViewById(R.id.submit_power_trademark);

        // setView depends on liceUrl, which initData has already filled in, to choose between
        // preview mode and picker mode.
        setView();
        setHeaderView();
    }

    private void setView() {
        mSubmitProxy.setOnClickListener(this);
        // An existing URL is fetched with loadImage rather than displayImage. The bitmap is set by
        // hand in onLoadingComplete, which also hides the placeholder tip image.
        if (!TextUtils.isEmpty(liceUrl)) {
            mSubmitProxy.setText(R.string.proxy_tip_upload_proxy_again);
            ImageLoader.getInstance().loadImage(liceUrl, DisplayImageOptionsUtil.imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Any exception while applying the bitmap is logged and swallowed, so a failed
                    // preview does not stop the screen.
                    try {
                        mTipImage.setVisibility(View.INVISIBLE);
                        mShowImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        LogUtils.w(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            mSubmitProxy.setText(R.string.trademark_power);
            showActionSheet();
        }
    }

    private void setHeaderView() {
        mHeaderView.setTitle(R.string.trademark_power);
        mHeaderView.setArrowBackListener(new BackListener());
        // The right header icon reopens the picker so the user can replace the current picture.
        mHeaderView.setRightIvListener(R.mipmap.icon_operation, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionSheet();
            }
        });
    }

    private void showActionSheet() {
        // Source 0 opens the signature screen with request code 3. Sources 1 and 2 launch the
        // intent the helper supplies, with request codes 1 and 2, which onActivityResult handles
        // as camera and gallery. If the bundle is not an Intent, nothing is launched.
        commonHelper.showImageResourcePop(new CommonHelper.OnClickSourceMenuListener() {
            @Override
            public void click(int sourceType, Object bundle) {
                switch (sourceType) {
                    case 0:
                        startActivityForResult(ProxySignatureAct.newIntent(UploadProxyAct.this, businessType), 3);
                        break;
                    case 1:
                        if (bundle != null && bundle instanceof Intent) {
                            startActivityForResult((Intent) bundle, 1);
                        }
                        break;
                    case 2:
                        if (bundle != null && bundle instanceof Intent) {
                            startActivityForResult((Intent) bundle, 2);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_power_trademark:
                // The existence check also catches a path that was set but whose file was never
                // written or was removed, such as the fixed camera path.
                if (mPicPath == null || !(new File(mPicPath).exists())) {
                    showToast(R.string.proxy_tip_add_proxy);
                } else {
                    fileUpload(mPicPath);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so the earlier mPicPath and preview stay as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:// 获取相册图片
                    if (data != null) {
                        Uri uri = data.getData();
                        String filePath;
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (null == cursor) {
                                showToast(R.string.image_notfound);
                                return;
                            }
                            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // An empty cursor or a missing DATA column yields null, which the
                            // empty check below reports as image not found.
                            filePath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                            cursor.close();
                        } else {
                            filePath = uri.getPath();
                        }
                        if (TextUtils.isEmpty(filePath)) {
                            showToast(R.string.image_notfound);
                            return;
                        }
                        File file = new File(filePath);
                        if (!file.exists()) {
                            showToast(R.string.image_notfound);
                            return;
                        }

                        //复制到temp中
                        String tempPath = Constants.Directorys.TEMP + "tmp.jpg";
                        // The pick is copied to a fixed tmp.jpg, which is overwritten on each
                        // pick. ImageUtil then writes a processed copy under a
                        // millisecond-timestamped name, and that copy becomes mPicPath. The
                        // preview still shows the original file.
                        FileUtil.copy(filePath, tempPath);

                        //复制的临时图片调整后保存为新图片
                        String localTempPath = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";

                        ImageUtil.getImage(tempPath, localTempPath);
                        mPicPath = localTempPath;
                        mTipImage.setVisibility(View.INVISIBLE);
                        ImageLoader.getInstance().displayImage("file://" + filePath, mShowImage);
                    }
                    break;
                case 1:// 拍照
                    // The camera result does not read data. It assumes the photo was written to
                    // the fixed takePhotoTemp.jpg path.
                    String path = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
                    mPicPath = path;
                    mTipImage.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, mShowImage);
                    break;
                case 3://代理签名返回
                    // The signature screen returns the path of its image in the "path" extra, and
                    // that path is used directly as mPicPath.
                    String tmp = data.getStringExtra("path");
                    mPicPath = tmp;
                    mTipImage.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + tmp, mShowImage);
                    break;
            }
        }
    }

    /**
     * 文件上传
     *
     * @param path 文件路径
     */
    private void fileUpload(final String path) {
        // Without cached OSS info, the helper fetches it first and upload runs from its onSuccess.
        // Otherwise a loading view is shown and upload starts from onPostExecute of an AsyncTask
        // whose background step does nothing. Both paths post the object key as message 0.
        if (Constants.getOssInfo() == null) {
            commonHelper.getOSSInfo(path, new CommonHelper.OnPerformFinishedListener() {
                @Override
                public void onSuccess() {
                    upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectKey) {
                            // Success goes through mHandler instead of calling uploadProxy
                            // directly, so the submit runs on the handler's thread and
                            // mTaskHandler is cleared first.
                            Message message = new Message();
                            message.what = 0;
                            message.obj = objectKey;
                            mHandler.sendMessage(message);
                        }
                    });
                }
            });
        } else {
            showLoadingView(getString(R.string.is_handling_picture));
            TaskUtils.executeAsyncTask(
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                @Override
                                public void onSuccess(int totalSize, String objectKey) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = objectKey;
                                    mHandler.sendMessage(message);
                                }
                            });
                        }
                    }
            );
        }
    }

    private void upload(final String title, final String filePath, final OSSUtil.Listener listener) {
        String tmp;
        // The object name is the user id when logged in, or "tmp" when not, then a slash, then the
        // current time in milliseconds plus the file's extension. For example, /temp/x.jpg for
        // user 42 becomes 42/<millis>.jpg.
        if (Constants.hashLogin()) {
            tmp = Constants.getUserInfo().getId();
        } else {
            tmp = "tmp";
        }

        //获取后缀名
        String key;
        int pos = filePath.lastIndexOf(".");
        // pos > 0 requires a dot after the first character. If there is no dot, or the dot is at
        // index 0, the key is the bare millisecond number.
        if (pos > 0) {
            String postFix = filePath.substring(pos);
            key = String.valueOf(new Date().getTime()) + postFix;
        } else {
            key = String.valueOf(new Date().getTime());
        }

        // Cancels the previous upload so that only one task feeds progress and results into
        // mHandler.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mTaskHandler = OSSUtil.getInstance().uploadFile(tmp + "/" + key, filePath, null, new SaveCallback() {
            // Keeps the last total reported by onProgress so onSuccess can pass it to the
            // listener. It stays 0 if no progress callback arrived.
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                Message message = new Message();
                message.what = 3;
                // Both sizes use integer division into KB. For example, byteCount 153600 and
                // totalSize 512000 give title + "150KB/500KB".
                String msg = title + byteCount / 1024 + "KB" + "/" + totalSize / 1024 + "KB";
                message.obj = msg;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Every failure sends message 1, which hides the loader and shows a toast.
                // Detailed logging happens only for the OSS_EXCEPTION type.
                mHandler.sendEmptyMessage(1);
                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = ossException.toString();
                    Exception exception = ossException.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(exception);
                }
            }

            @Override
            public void onSuccess(String objectKey) {
                listener.onSuccess(_totalSize, objectKey);
            }
        });
    }

    /**
     * 上传代理
     */
    private void uploadProxy(final String liceUrl) {
        // The key is stored before the request so both retry dialogs can resend it without
        // uploading the file again.
        this.liceUrl = liceUrl;
        APIClient.uploadProxy(businessId, businessType, liceUrl, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                showLoadingView(getString(R.string.is_saving));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                BaseResponse baseResponse;
                // Any exception here, from JSON parsing or from checkResponse, shows a toast and a
                // retry dialog that calls uploadProxy with the same key.
                try {
                    baseResponse = new Gson().fromJson(content, new TypeToken<BaseResponse>() {
                    }.getType());
                    ResponseUtil.checkResponse(baseResponse);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_http_request_error);
                    AlertDialogUtil.showTitleMsgDialog(UploadProxyAct.this, getString(R.string
                                    .tensity_submit_failure), getString(R
                                    .string.tensity_submit_again),
                            new AlertDialogUtil.ConfirmListener() {
                                @Override
                                public void success() {
                                    uploadProxy(liceUrl);
                                }
                            });
                    return;
                }
                // On success the screen returns RESULT_OK and finishes. A not-logged-in status
                // opens login with request code 7, which onActivityResult has no case for, so
                // returning from login triggers nothing here. Any other status shows the failure
                // dialog.
                if (baseResponse.isSuccess()) {
                    showToast(R.string.power_uploding_finish);
                    setResult(RESULT_OK);
                    finish();
                } else if (StatusMsg.isNoLogin(baseResponse.getStatus())) {
                    startActivityForResult(LoginAct.newIntent(UploadProxyAct.this), 7);
                } else {
                    showUploadFailureDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure hides the loader and offers the same resubmit dialog as a
                // rejected response.
                hideLoadingView();
                showUploadFailureDialog();
            }
        });
    }

    /**
     * 显示上传失败对话框
     */
    private void showUploadFailureDialog() {
        // Confirming resubmits the stored liceUrl key to the server only. The file is not uploaded
        // to OSS again.
        AlertDialogUtil.showTitleMsgDialog(this, getString(R.string.tensity_submit_failure), getString(R
                        .string.tensity_submit_again),
                new AlertDialogUtil.ConfirmListener() {

                    @Override
                    public void success() {
                        uploadProxy(liceUrl);
                    }
                });
    }

    /**
     * Left empty; this screen shows its content in findViews and setView.
     */
    @Override
    protected void showContent() {

    }


}
