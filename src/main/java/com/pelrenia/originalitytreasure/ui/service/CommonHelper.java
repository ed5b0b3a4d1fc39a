/*
 * Offers two shared actions for one BaseActivity. The first is an action sheet with three image
 * sources: it hands the chosen index back to a caller-supplied listener, along with a ready Intent
 * when one is needed. The second is a request for OSS parameters: it stores them in Constants,
 * initialises OSSUtil and then notifies a listener. The activity passed to the constructor
 * supplies strings, toasts, permission checks and the login screen for both actions. mHttpHandler
 * holds the request currently in flight, so a newer request cancels the older one before it runs,
 * and a finished request clears the field.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.PermissionCheck;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.NewActionSheet;

import java.io.File;

/**
 * <p>Title:CommonHelper</p>
 * <p>Description: 一些公用的方法都放在这里</p>
 */

public class CommonHelper {
    /**
     * 获取传递过来的BaseActivity
     */
    private BaseActivity mContext;

    /**
     * 请求的哪一个接口
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * int值表示点击的哪一个操作，具体各个int代表的内容信息，外部调用的地方进行定义
     */
    public interface OnClickSourceMenuListener {
        /**
         * @param which 哪一个item
         * @param object 要启动的Intent，可能为null
         */
        void click(int which, Object object);
    }

    /**
     * <p>Title:CommonHelper</p>
     * <p>Description: 构造方法</p>
     *
     * @param activity
     */
    public CommonHelper(BaseActivity activity) {
        // The activity is kept for the helper's whole life, and every method dereferences it, so a
        // null activity only fails once a method is called.
        mContext = activity;
    }

    /**
     * <p>Title:showImageResourcePop</p>
     * <p>Description: 选择图片来源：在线电子签名、拍照或者从本地相册选择</p>
     *
     * @param clickMenuListener
     */
    public void showImageResourcePop(final OnClickSourceMenuListener clickMenuListener) {
        // Item indices passed to the listener are 0 for online signature (no Intent), 1 for the
        // camera Intent and 2 for the album Intent; the caller must launch the Intent itself.
        NewActionSheet newActionSheet = new NewActionSheet(mContext);
        newActionSheet.builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem(mContext.getString(R.string.proxy_electronic_signature_online),
                        R.color.pop_items_menu_text,
                        16,
                        new NewActionSheet.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Index 0 carries a null object, so the listener must not assume
                                // an Intent is present.
                                clickMenuListener.click(0, null);
                            }
                        })
                .addSheetItem(mContext.getString(R.string.proxy_signature_take_photo),
                        R.color.pop_items_menu_text,
                        16,
                        new NewActionSheet.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Without camera permission only a toast is shown and the listener
                                // is never called.
                                if (!PermissionCheck.canUseCamera(mContext)) {
                                    mContext.showToast(R.string.tensity_no_permission_video);
                                } else {
                                    // If external storage is not mounted, nothing happens: no
                                    // toast and no callback.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                        File vFile = new File(Constants.Directorys.TEMP);
                                        if (!vFile.exists()) {
                                            // The temp directory is created only when it is
                                            // missing, so the output file below has a parent
                                            // directory to be written into.
                                            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                                        }
                                        // The file name is fixed, so each capture overwrites the
                                        // previous temp photo, and the caller reads the result
                                        // back from this same path.
                                        File file = new File(Constants.Directorys.TEMP + "takePhotoTemp.jpg");
                                        Uri u = Uri.fromFile(file);
                                        intent.putExtra("orientation", 0);
                                        // "output" is the key MediaStore.EXTRA_OUTPUT uses, which
                                        // asks the camera app to write the full-size image to this
                                        // URI instead of returning a thumbnail.
                                        intent.putExtra("output", u);
                                        clickMenuListener.click(1, intent);
                                    }
                                }
                            }
                        })
                .addSheetItem(mContext.getString(R.string.proxy_signature_from_album),
                        R.color.pop_items_menu_text,
                        16,
                        new NewActionSheet.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                clickMenuListener.click(2, intent);
                            }
                        }).show();

    }

    /**
     * <p>Title:getOSSInfo</p>
     * <p>Description: 获取到阿里云上面的一些参数信息</p>
     */
    public void getOSSInfo(String projectNameId, final OnPerformFinishedListener finishedListener) {
        // A null listener or an empty project id returns silently, with no toast and no request.
        if (finishedListener == null || TextUtils.isEmpty(projectNameId)) {
            return;
        }
        if (!HttpStateUtil.isConnect(mContext)) {
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier OSS request from this helper that is still running and
                // records this one, so that at most one is active at a time.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The loading view is hidden here and in onFailure, but it is never shown in this
                // method; showing it is left to the caller.
                mContext.hideLoadingView();
                BaseResponse<OSSInfo> response;
                try {
                    // A parse error or a failure in checkResponse shows a format-error toast and
                    // stops, and the listener is not called.
                    response = new Gson().fromJson(responseString,
                            new TypeToken<BaseResponse<OSSInfo>>() {
                            }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mContext.showToast(R.string.tip_data_format_error);
                    LogUtils.w(e);
                    return;
                }
                if (response.isSuccess()) {
                    // The info is stored before OSSUtil is initialised and before the listener
                    // runs, so that the listener runs after both steps.
                    Constants.setOssInfo(response.getData());
                    OSSUtil.getInstance().init();
                    finishedListener.onSuccess();
                }  else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mContext.startActivity(LoginAct.newIntent(mContext));
                } else {
                    mContext.showToast(StatusMsg
                            .getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (content != null) LogUtils.w(content);
                // Connectivity is checked again to choose between the no-network message and the
                // generic request-error message.
                if (!HttpStateUtil.isConnect(mContext)) {
                    mContext.showToast(R.string.tip_net_no_collect);
                } else {
                    mContext.showToast(R.string.tip_http_request_error);
                }
                mContext.hideLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Once finished, the handler drops its own reference so that a later request has
                // nothing stale to cancel.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = null;
            }
        });
    }

    /**
     * Only success is reported; every failure path ends in a toast or the login screen, with no
     * callback.
     */
    public interface OnPerformFinishedListener {
        void onSuccess();
    }
}
