/*
 * Runs the server side of tag work (updating a work's tags, and adding, deleting and renaming
 * tags) plus local checks on tag names. Each network method first checks connectivity; offline it
 * shows a toast and makes no call, otherwise it calls APIClient with a new BusinessHandler
 * wrapping the caller's listener. All handlers share mHttpHandler1: each one, when it starts, asks
 * HttpHanderUtil to cancel the handler stored there and stores itself in its place. A reply is
 * parsed as BaseResponse<Tag> and turns into a success toast plus the listener callback, the login
 * screen, or an error toast.
 */
package com.pelrenia.originalitytreasure.ui.tag;

import android.text.TextUtils;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;

/**
 *
 * 标签列表帮助类，只负责对后台修改、添加、删除、正则判断等非界面操作
 *
 */
public class TagListHelper {

    /**
     * The activity is used for toasts, the loading view and starting the login screen.
     */
    public TagListHelper(BaseActivity context) {
        mContext = context;
    }

    private BaseActivity mContext;

    /**
     * The handler of the most recently started request from this helper; it is replaced each time
     * a BusinessHandler starts.
     */
    private TextHttpResponseHandler mHttpHandler1;

    /**
     * 更新作品的标签
     *
     * @param tagIds 标签ID
     * @param listener 监听
     */
    public void modifyOriTag(String creationId, String tagIds, OnPerformFinishedListener listener) {
        // When offline the request is dropped after the toast and the listener is never called.
        if (!HttpStateUtil.isConnect(mContext)){
            mContext.showToast(R.string.tip_net_no_collect);
        }else {
            APIClient.updateCreation(creationId, null, tagIds, new BusinessHandler(listener));
        }
    }

    /**
     * 添加标签
     *
     * @param labelName 标签名称
     * @param listener 监听
     */
    public void addTag(String labelName, OnPerformFinishedListener listener) {
        if (!HttpStateUtil.isConnect(mContext)){
            mContext.showToast(R.string.tip_net_no_collect);
        }else {
            APIClient.addlabel(labelName, new BusinessHandler(listener));
        }
    }

    /**
     * 删除标签
     *
     * @param labelId 标签ID
     * @param listener 监听
     */
    public void defTag(String labelId, OnPerformFinishedListener listener) {
        if (!HttpStateUtil.isConnect(mContext)){
            mContext.showToast(R.string.tip_net_no_collect);
        }else {
            APIClient.delLabel(labelId, new BusinessHandler(listener));
        }
    }

    /**
     * 更改标签
     *
     * @param labelId 旧标签Id
     * @param newLabelName 新标签名称
     * @param listener 监听
     */
    public void modifyTagName(String labelId, String newLabelName, OnPerformFinishedListener listener) {
        if (!HttpStateUtil.isConnect(mContext)){
            mContext.showToast(R.string.tip_net_no_collect);
        }else {
            APIClient.modifyLabelName(labelId, newLabelName, new BusinessHandler(listener));
        }
    }


    /**
     *
     * 检测根据标签名称正则判断标签名规则
     *
     * @param nameLabel 标签名称
     * @return 标签名称是否合法
     */
    public boolean checkLabel(String nameLabel){
        boolean checked = false;
        // Checks run in order and only the first failure is toasted; an empty name shows the input
        // hint without reaching the regex, and a 30-character name that matches the pattern fails
        // only the length check.
        if (TextUtils.isEmpty(nameLabel)) {
            mContext.showToast(R.string.hint_input_label_name);
        } else if (!RegexUtil.isLabel(nameLabel)) {
            mContext.showToast(R.string.tip_format_label);
        } else if (nameLabel.length() > 25) {
            mContext.showToast(R.string.tip_length_label);
        } else {
            checked = true;
        }
        return checked;
    }

    /**
     * 实现对标签创建与修改的接口，用于Activity和Help类之间数据传递
     */
    public interface OnPerformFinishedListener {
        /**
         * 操作成功
         */
        void onSuccess();
    }

    /**
     * 成功执行创建与修改标签时所返回的数据处理，代码重复性高，专门创建一个handler来处理
     */
    public class BusinessHandler extends TextHttpResponseHandler {

        //操作成功回调接口
        private OnPerformFinishedListener performFinishedListener;

        /**
         * The listener is called without a null check when the server reports success, so a null
         * listener would throw there.
         */
        public BusinessHandler(OnPerformFinishedListener performFinishedListener) {
            this.performFinishedListener = performFinishedListener;
        }

        @Override
        protected void onPreExecute() {
            // Showing the loading view here pairs with the hideLoadingView calls in onSuccess and
            // onFailure.
            mContext.showLoadingView();
            // Hands the handler of the previous request to HttpHanderUtil.cancel before storing
            // this one.
            HttpHanderUtil.cancel(mHttpHandler1);
            mHttpHandler1 = this;
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            // Hidden before parsing so every outcome, including a parse error, removes the loading
            // view.
            mContext.hideLoadingView();

            BaseResponse<Tag> response;

            try {
                // The anonymous TypeToken subclass carries the generic type BaseResponse<Tag>,
                // which Gson needs to build the nested data.
                response = new Gson().fromJson(responseString, new TypeToken<BaseResponse<Tag>>() {
                }.getType());

                //判断返回数据是否存在错误状态，当数据状态属于后端服务异常和数据格式错误时将其主动转换为异常抛出
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                // Gson parse errors and exceptions thrown by checkResponse both end here; the
                // method returns so the status checks below never run on a bad response.
                LogUtils.w(e);
                mContext.showToast(R.string.tip_data_format_error);
                return;
            }

            // Only this branch calls the listener; a not-logged-in status opens the login screen
            // without a toast, and any other status shows the server's message.
            if (response.isSuccess()) {
                mContext.showToast(R.string.tip_operation_success);
                performFinishedListener.onSuccess();
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                mContext.startActivity(LoginAct.newIntent(mContext));
            } else {
                mContext.showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A transport failure shows a generic toast and does not call the listener.
            mContext.hideLoadingView();
            mContext.showToast(R.string.tip_http_request_error);
        }
    }
}
