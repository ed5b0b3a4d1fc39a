/*
 * Runs the steps for saving a creation from a host activity: choosing a media source, checking
 * cloud space, fetching OSS credentials, uploading the file to OSS and submitting the record to
 * the server. The methods do not call one another; callers chain them through the listener
 * callbacks each one takes. Each network method stores its response handler in its own field and
 * cancels the previous one when it starts, so at most one request of each kind is tracked. Upload
 * progress, upload failures and failed submissions are posted to mHandler, which either updates
 * the loading text or shows the failure toast. That failure path reads oriType, which only
 * addCreation sets, so its behaviour depends on the last submitted type.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.qd.videorecorder.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.PermissionCheck;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.NewActionSheet;

import java.io.File;
import java.util.Date;

public class TestifyHelper {

    /**
     * Host activity; every toast, loading view, result and activity start in this helper goes
     * through it.
     */
    private BaseActivity mContext;
    /**
     * One slot per request kind (space check, OSS info, submit): onPreExecute cancels whatever is
     * in the slot and stores itself, and onFinish cancels and clears it.
     */
    private TextHttpResponseHandler mHttpHandler, mHttpHandler1, mHttpHandler2;
    /**
     * The running OSS upload; upload cancels it before starting another, and the callbacks clear
     * it once the upload succeeds or fails.
     */
    private TaskHandler mTaskHandler;
    /**
     * oriType is read by mHandler when a save fails, and stays null until addCreation runs; userId
     * is read once in the constructor, so a later change of the logged-in user is not picked up.
     */
    private String oriType, userId;
    private DBManager dbManager;

    public TestifyHelper(BaseActivity context) {
        this.mContext = context;
        userId = Constants.getUserInfo().getId();
        dbManager = DBManager.getInstance(App.getAppContext());
    }

    public interface OnClickMenuListener {
        void click(int index);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * helper, so OSS callbacks reach the UI through messages instead of touching views directly.
     */
    private Handler mHandler = new Handler() {

        // what 0 reports a failed save and hides loading; for any type except "6", including a
        // null oriType, it also opens NoCertListAct with request code 10000. what 1 carries
        // progress text in msg.obj.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mContext.hideLoadingView();
                    if (!"6".equals(oriType)) {
                        mContext.showToast(R.string.no_cert_save_failure);
                        mContext.startActivityForResult(NoCertListAct.newIntent(mContext, Boolean.valueOf(true)), 10000);
                    } else {
                        mContext.showToast(R.string.no_cert_save_failure_text);
                    }
                    break;
                case 1:
                    String content = (String) msg.obj;
                    mContext.updateLoadingMsg(content);
                    break;
            }
        }
    };

    /**
     * A null listener shows nothing; the first item reports index 0 and the second index 1, and
     * only a touch outside the sheet dismisses it.
     */
    public void showSaveMenu(final OnClickMenuListener clickMenuListener) {
        if (clickMenuListener == null) {
            return;
        }
        KeyboardUtil.hideSoftInput(mContext);
        new NewActionSheet(mContext).builder().addSheetItem(mContext.getString(R.string.testify), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                clickMenuListener.click(0);
            }
        }).addSheetItem(mContext.getString(R.string.draft), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                clickMenuListener.click(1);
            }
        }).setCancelable(false).setCanceledOnTouchOutside(true).show();
    }

    /**
     * 校验云空间是否足够
     *
     * @param fileSize
     * @param performSuccessListener
     */
    public void checkSpaceInfo(final String fileSize, final OnPerformSuccessListener performSuccessListener) {
        // When offline only a toast appears and the listener is never called.
        if (!HttpStateUtil.isConnect(mContext)) {
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.checkSpaceSize(fileSize, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // This loading view stays up when the listener runs on success, so the next step
                // starts with it still shown.
                mContext.showLoadingView(R.string.is_check_space_size);
            }

            @Override
            public void onSuccess(int i, String s) {
                StringResponse response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(s, new TypeToken<StringResponse>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mContext.hideLoadingView();
                    return;
                }
                if (response.isSuccess()) {
                    performSuccessListener.onSuccess();
                } else {
                    mContext.hideLoadingView();
                    // The server status and message are mapped to the toast text.
                    mContext.showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                mContext.hideLoadingView();
                mContext.showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = null;
            }
        });
    }

    /**
     * 获取OSS信息
     *
     * @param listener
     */
    public void getOSSInfo(final ActionListener listener) {
        // No loading view is shown here; when offline, only a toast appears, and the listener gets
        // neither action nor error.
        if (!HttpStateUtil.isConnect(mContext)) {
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler1);
                mHttpHandler1 = this;
            }

            @Override
            public void onFinish() {
                HttpHanderUtil.cancel(mHttpHandler1);
                mHttpHandler1 = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<OSSInfo> response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    return;
                }

                if (response.isSuccess()) {
                    // The OSS info is stored globally before action() so the listener can read it
                    // straight away.
                    Constants.setOssInfo(response.getData());
                    listener.action();
                } else {
                    // A not-logged-in status reports the error first and then opens the login
                    // screen; other failures report the error and show the server message.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        mContext.startActivity(LoginAct.newIntent(mContext));
                    } else {
                        listener.error();
                        mContext.showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }
        });
    }

    /**
     * 提交存证接口
     *
     * @param info
     */
    public void addCreation(final OriginalityInfo info) {
        // Connectivity is checked before the null check, so a null info still gets the offline
        // toast when there is no network.
        if (!HttpStateUtil.isConnect(mContext)) {
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        if (info == null) {
            return;
        }
        // Recorded before the request so the failure message handler knows which type was being
        // saved.
        oriType = info.type;
        APIClient.addCreation(info, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler2);
                mHttpHandler2 = this;
                // Type "2" is submitted without a loading view; all other types show the saving
                // message.
                if (!"2".equals(info.getType()))
                    mContext.showLoadingView(R.string.is_saving);

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Loading is hidden before parsing; onFinish hides it again, so every path ends
                // with it hidden.
                mContext.hideLoadingView();
                BaseResponse<AddCreationData> response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                if (response.isSuccess()) {
                    // Types 1, 3 and 4 update the local cache table by md5, name and first time;
                    // type 6 updates the text table by name; any other type writes nothing
                    // locally.
                    switch (Util.String2Int(info.type)) {
                        case 1:
                        case 3:
                        case 4:
                            dbManager.checkLocalCacheTable(userId, info.md5, info.name, info.firstTime);
                            break;
                        case 6:
                            dbManager.checkTextTable(info.getName(), userId);
                            break;
                    }
                    // 上传成功
                    boolean isFinish = mContext.isFinishing();
                    // A dialog shown on a finishing activity would leak its window, so the success
                    // dialog is skipped then, and the result is never set.
                    if (!isFinish) {
                        AddCreationData __info = response.getData();
                        // The dialog text is filled from the server's returned name, creation
                        // time, size and md5, in that order.
                        String oriInfo = String.format(mContext.getString(R.string.tesify_ori_info), __info.getName(), __info.getCtime(), __info.getSize(), __info.getMd5());
                        AlertDialogUtil.showUploadOriSucess(mContext, oriInfo, new AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                // The screen closes only after the user confirms the dialog.
                                mContext.setResult(Activity.RESULT_OK);
                                mContext.finish();
                            }
                        });
                    }
                } else {
                    // A well-formed but unsuccessful response takes the same failure path as a
                    // network error.
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFinish() {
                HttpHanderUtil.cancel(mHttpHandler2);
                mHttpHandler2 = null;
                mContext.hideLoadingView();
            }
        });
    }

    /**
     * The object name is the current time in milliseconds plus the extension after the path's last
     * dot; for example, "/x/clip.mp4" at 1234567890 gives "1234567890.mp4". A path with no dot, or
     * with its only dot at position 0, gets no extension.
     */
    public void upload(final String title, final String filePath, final OSSUtil.Listener lis) {
        if (!HttpStateUtil.isConnect(mContext)) {
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        int index = filePath.lastIndexOf(".");
        String fileName;
        if (index > 0) {
            fileName = String.valueOf(new Date().getTime()) + filePath.substring(index);
        } else {
            fileName = String.valueOf(new Date().getTime());
        }
        // Starting a new upload drops any previous task, so only the latest file keeps uploading.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mTaskHandler = OSSUtil.getInstance().uploadFile(fileName, filePath, null, new SaveCallback() {
            // Holds the last total reported by onProgress; onSuccess passes it on, so it is 0 if
            // no progress was reported.
            int _totalSize;

            @Override
            public void onSuccess(String objectKey) {
                // The task reference is cleared only after the listener returns.
                lis.onSuccess(_totalSize, objectKey);
                if (mTaskHandler != null) {
                    mTaskHandler.cancel();
                    mTaskHandler = null;
                }
            }

            @Override
            public void onProgress(String objectKey, int bytesWritten, int totalSize) {
                _totalSize = totalSize;
                Message msg = new Message();
                msg.what = 1;
                // Integer division rounds down: a title of "Video " with 5120 of 20480 bytes gives
                // "Video 5KB/20KB", and 1023 bytes shows as 0KB.
                msg.obj = title + (bytesWritten / 1024) + "KB/" + (totalSize / 1024) + "KB";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // An upload failure shows the same failure as a rejected submission, using
                // whatever oriType holds at that moment.
                mHandler.sendEmptyMessage(0);
                if (mTaskHandler != null) {
                    mTaskHandler.cancel();
                    mTaskHandler = null;
                }
            }
        });
    }

    /**
     * A null listener shows nothing. Without external storage only a toast appears.
     */
    public void showPhoneCardMenu(final OnClickMenuListener clickMenuListener) {
        if (clickMenuListener == null) {
            return;
        }
        if (!Environment.getExternalStorageDirectory().exists()) {
            mContext.showToast(R.string.tensity_no_sdcard);
        } else {
            KeyboardUtil.hideSoftInput(mContext);
            String sdPath = FileUtil.getSDPath();
            String usbPath = FileUtil.getPhoneCardSavePath();

            NewActionSheet actionSheet = new NewActionSheet(mContext).builder().addSheetItem(mContext.getString(R.string.tensity_SD_card), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    clickMenuListener.click(0);
                }
            }).setCancelable(false).setCanceledOnTouchOutside(true);
            // The second option (index 1) is added only when the phone-card path exists and
            // differs from the SD path; otherwise the sheet offers the SD card alone.
            if (null != usbPath && !usbPath.equals(sdPath)) {
                actionSheet.addSheetItem(mContext.getString(R.string.tensity_U_card), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        clickMenuListener.click(1);
                    }
                });
            }
            actionSheet.show();
        }
    }


    /**
     * Checks run in order (storage, audio permission, camera permission), and only the first
     * failure is toasted. After that, a logged-in user gets the recorder with request code 2, and
     * anyone else gets the login screen with request code 10.
     */
    public void checkRecordVideo() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            mContext.showToast(R.string.tensity_no_sdcard);
        } else if (!PermissionCheck.canRecordAudio(mContext)) {
            mContext.showToast(R.string.tensity_no_record_permission);
        } else if (!PermissionCheck.canUseCamera(mContext)) {
            mContext.showToast(R.string.tensity_no_permission_video);
        } else {
            if (Constants.hashLogin()) {
                mContext.startActivityForResult(new Intent(mContext, FFmpegRecorderActivity.class), 2);
            } else {
                mContext.startActivityForResult(LoginAct.newIntent(mContext), 10);
            }
        }
    }

    /**
     * 显示视频来源
     */
    public void showVideoResourcePop() {
        // Recording runs every check in checkRecordVideo; the local option opens the video list
        // with argument 0 and request code 3.
        NewActionSheet newActionSheet = new NewActionSheet(mContext);
        newActionSheet.builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem(mContext.getString(R.string.tensity_video), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                checkRecordVideo();
            }
        }).addSheetItem(mContext.getString(R.string.tensity_video_local), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                mContext.startActivityForResult(LocalVideoListAct.newIntent(mContext, 0), 3);
            }
        }).show();
    }

    /**
     * 图片资源类型选择
     *
     * @param clickMenuListener
     */
    public void showImageResourcePop(final OnClickSourceMenuListener clickMenuListener) {
        NewActionSheet newActionSheet = new NewActionSheet(mContext);
        newActionSheet.builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem(mContext.getString(R.string.tensity_take_photo), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Without camera permission a toast appears; if storage is not mounted, nothing
                // happens at all.
                if (PermissionCheck.canUseCamera(mContext)) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File tmp = new File(Constants.Directorys.TEMP);
                        if (!tmp.exists()) {
                            // The temp directory is created on demand so the camera app has a
                            // place to write.
                            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                        }
                        // The name is fixed, so each capture overwrites the previous temp photo.
                        String tempPath = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
                        File file = new File(tempPath);
                        Uri u = Uri.fromFile(file);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        // The capture intent is handed to the listener as source 0 rather than
                        // started here, so the caller picks the request code.
                        clickMenuListener.click(0, intent);
                    }
                } else {
                    mContext.showToast(R.string.tensity_no_permission_video);
                }
            }
        }).addSheetItem(mContext.getString(R.string.tensity_select_from_album), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Album selection passes source 1 with null data; the caller builds its own
                // picker.
                clickMenuListener.click(1, null);
            }
        }).show();
    }

    /**
     * 显示来源选择框
     */
    public interface OnClickSourceMenuListener {
        /**
         * data is the prepared capture Intent for source 0 and null for source 1.
         */
        void click(int source, Object data);
    }

    /**
     * 成功回调
     */
    public interface OnPerformSuccessListener {
        /**
         * Called only when the server confirms enough space, while the loading view is still
         * shown.
         */
        void onSuccess();
    }
}
