/*
 * Helper that a BaseActivity uses to show image and video source menus, to check storage and
 * permissions before recording, to fetch object-storage credentials and to delete an item through
 * the API. Menu taps reach the caller through OnClickSourceMenuListener as an index and optional
 * data, and network outcomes reach it through OnPerformFinishedListener. Each network method keeps
 * its in-flight handler in its own field, so starting a request cancels the previous request of
 * the same kind but not the other kind. Both network methods check connectivity first; when
 * offline they show a toast and return without calling the listener.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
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

public class OriginalitiesFragManager {

    /**
     * Supplies strings, toasts, the loading view and the starting of the login screen.
     */
    private BaseActivity mContext;
    /**
     * Handler of the running getOSSInfo request: set in onPreExecute after the previous one is
     * cancelled, and cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Same role for delOri, kept apart from mHttpHandler so a deletion never cancels a credential
     * fetch.
     */
    private AsyncHttpResponseHandler mHttpHandler1;

    public OriginalitiesFragManager(BaseActivity context) {
        this.mContext = context;
    }

    /**
     * Item 0 (take photo) passes a capture Intent to the listener, and item 1 (album) passes null;
     * this class never starts the Intent itself.
     */
    public void showImageResourcePop(final OnClickSourceMenuListener clickMenuListener){
        NewActionSheet anim=new NewActionSheet(mContext);
        anim.builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem(mContext.getString(R.string.tensity_take_photo), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Without camera permission the tap ends with a toast and no callback.
                        if(!PermissionCheck.canUseCamera(mContext)){
                            mContext.showToast(R.string.tensity_no_permission_video);
                            return;
                        }

                        // When external storage is not mounted, the tap does nothing at all: no
                        // toast and no callback.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            File tempDir = new File(Constants.Directorys.TEMP);
                            if (!tempDir.exists()) {
                                Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                            }
                            // The file name is fixed, so each capture replaces the previous temp
                            // photo.
                            String filename = Constants.Directorys.TEMP
                                    + "takePhotoTemp.jpg";

                            File tmpFile = new File(filename);
                            Uri u = Uri.fromFile(tmpFile);
                            intent.putExtra("orientation", 0);
                            // With EXTRA_OUTPUT set, the camera app writes the full-size image to
                            // this file.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

                            clickMenuListener.click(0, intent);
                        }
                    }
                })
                .addSheetItem(mContext.getString(R.string.tensity_select_from_album), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        clickMenuListener.click(1, null);
                    }
                }).show();
    }

    /**
     * Checks run in order (storage, audio, camera) and only the first failing one shows a toast;
     * true when all of them pass.
     */
    public boolean checkRecordVideo(){
        // Only checks that the storage directory exists, unlike the mount-state check used for
        // photos.
        if (!Environment.getExternalStorageDirectory().exists()) {
            mContext.showToast(R.string.tensity_no_sdcard);
        } else if (!PermissionCheck.canRecordAudio(mContext)) {
            mContext.showToast(R.string.tensity_no_record_permission);
        } else if (!PermissionCheck.canUseCamera(mContext)) {
            mContext.showToast(R.string.tensity_no_permission_video);
        } else {
            return true;
        }
        return false;
    }
    /**
     * A null listener means no sheet is shown. Index 0 is recording, gated by checkRecordVideo,
     * and index 1 is a local video; both pass null data.
     */
    public void showVideoResourcePop(final OnClickSourceMenuListener clickMenuListener) {
        if (clickMenuListener == null) return;
        NewActionSheet anim=new NewActionSheet(mContext);
        anim.builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem(mContext.getString(R.string.tensity_video), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The failing check has already shown its toast.
                        if (!checkRecordVideo()) return;
                        clickMenuListener.click(0, null);
                    }
                })
                .addSheetItem(mContext.getString(R.string.tensity_video_local), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        clickMenuListener.click(1, null);
                    }
                }).show();

    }

    /**
     * Index 0 is the first sheet item and 1 the second; data is the capture Intent for the photo
     * item and null otherwise.
     */
    public interface OnClickSourceMenuListener{
        void click(int index, Object data);
    }

    /**
     * On a valid successful response it stores the credentials, initialises OSSUtil and calls
     * onSuccess; onFailure is called only when the request itself fails.
     */
    public void getOSSInfo(final OnPerformFinishedListener finishedListener){
        if(finishedListener==null) return;

        if(!HttpStateUtil.isConnect(mContext)){
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier fetch still running so that only the latest response is
                // handled.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int i, String s) {
                BaseResponse<OSSInfo> response = null;
                try {
                    Gson gson=new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument, so the data
                    // field is parsed as OSSInfo and not as a map.
                    response = gson.fromJson(s, new TypeToken<BaseResponse<OSSInfo>>(){}.getType());
                    // A parse error or a rejection here shows a format-error toast and returns
                    // without calling either listener method.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mContext.showToast(R.string.tip_data_format_error);
                    LogUtils.w(e);
                    return;
                }

                if(response.isSuccess()){
                    // The credentials are stored before init runs, so OSSUtil is set up after the
                    // new values are in place.
                    Constants.setOssInfo(response.getData());
                    OSSUtil.getInstance().init();
                    finishedListener.onSuccess();
                }else if(StatusMsg.isNoLogin(response.getStatus())){
                    // A not-logged-in status opens the login screen instead, and the listener gets
                    // neither callback; the same holds for the generic status toast below.
                    mContext.startActivity(LoginAct.newIntent(mContext));
                }else{
                    mContext.showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                if (s != null) {
                    LogUtils.w(s);
                }
                // Connectivity is checked again to tell a lost connection apart from a server or
                // transport error.
                if(!HttpStateUtil.isConnect(mContext)){
                    mContext.showToast(R.string.tip_net_no_collect);
                }else{
                    mContext.showToast(R.string.tip_http_request_error);
                }
                finishedListener.onFailure();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
            }
        });

    }

    /**
     * The listener's onSuccess is called only when the server reports success; no other outcome
     * notifies the caller.
     */
    public void delOri(String oriId, final OnPerformFinishedListener finishedListener){
        if(!HttpStateUtil.isConnect(mContext)){
            mContext.showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.deleteCreation(oriId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // The loading view appears before the request and is hidden on success, on failure
                // and again in onFinish.
                mContext.showLoadingView();
                HttpHanderUtil.cancel(mHttpHandler1);
                mHttpHandler1=this;
            }
            @Override
            public void onFinish() {
                HttpHanderUtil.cancel(mHttpHandler1);
                // Clearing the field means the next deletion has no stale handler to cancel.
                mHttpHandler1=null;
                mContext.hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                mContext.hideLoadingView();
                StringResponse response = null;
                try {
                    response = new Gson().fromJson(responseString, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mContext.showToast(R.string.tip_data_format_error);
                    return;
                }
                if(response.isSuccess()){
                    finishedListener.onSuccess();
                }else if(StatusMsg.isNoLogin(response.getStatus())){
                    mContext.startActivity(LoginAct.newIntent(mContext));
                }else{
                    mContext.showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            // A transport failure only shows a toast; the listener is not told.
            @Override
            public void onFailure(Throwable error, String content) {
                mContext.hideLoadingView();
                mContext.showToast(R.string.tip_http_request_error);
            }
        });
    }


    /**
     * In the code shown, onFailure is called only by getOSSInfo, after a failed request.
     */
    public interface OnPerformFinishedListener {

        /**
         * 成功
         */
        void onSuccess();

        /**
         * 失败
         */
        void onFailure();
    }
}
