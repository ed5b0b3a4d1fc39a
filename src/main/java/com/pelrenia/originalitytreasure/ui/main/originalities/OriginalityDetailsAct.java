package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.service.BusinessRegisterAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyAct;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DownloadUtils;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.NewActionSheet;
import com.pelrenia.originalitytreasure.widget.OriginalityDisplayView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as the click listener for the four service rows and the header's right icon, and all of
 * them are routed through the single onClick switch below.
 */
public class OriginalityDetailsAct extends BaseActivity implements View.OnClickListener {
    private LinearLayout mCertificateLayout;
    private LinearLayout mCopyRightLayout;
    private LinearLayout mTrademarkLayout;
    private LinearLayout mPatentLayout;
    private LinearLayout mBusinessLayout;
    private OriginalityDisplayView displayView;
    /**
     * Read once in initData and used only to decide whether the business section is hidden.
     */
    private LoginUser loginUser;
    private HomeMediaPlayManager mMediaPlay;
    /**
     * Id sent in every API call. It comes from the "oriId" extra, or is overwritten with mDetail's
     * id in showContent when a full item was passed.
     */
    private String originalityId;
    private HeaderView mHeaderView;
    /**
     * Current item. It is null until it is passed in or loaded, and the click handlers do nothing
     * while it is null.
     */
    private OriginalityItem mDetail;
    private TextView trademarkTv;
    private ImageView trademarkIv;

    /**
     * Puts only the whole item under "originalityItem" and sets no "oriId". Screens opened this
     * way therefore take their id from the item and render without a network call.
     */
    public static Intent newIntent(Context context, OriginalityItem item) {
        Intent intent = new Intent(context, OriginalityDetailsAct.class);
        intent.putExtra("originalityItem", item);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_originality_details;
    }

    @Override
    public void initData() {
        loginUser = Constants.getUserInfo();
        mMediaPlay = new HomeMediaPlayManager();
        if (getIntent() != null) {
            originalityId = getIntent().getStringExtra("oriId");
            // The cast yields null when the extra is absent, which makes showContent fall back to
            // loadData.
            mDetail = (OriginalityItem) getIntent().getSerializableExtra("originalityItem");
        }
    }

    @Override
    public void findViews() {
        trademarkTv = (TextView) findViewById(R.id.tv_trademark_register);
        trademarkIv = (ImageView) findViewById(R.id.iv_trademark_register);
        mCertificateLayout = (LinearLayout) findViewById(R.id.ly_to_certificate);
        mCopyRightLayout = (LinearLayout) findViewById(R.id.ly_copyright);
        mPatentLayout = (LinearLayout) findViewById(R.id.ly_patent_apply);
        mBusinessLayout = (LinearLayout) findViewById(R.id.ly_content_business);
        mTrademarkLayout = (LinearLayout) findViewById(R.id.ly_trademark_register);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        displayView = (OriginalityDisplayView) findViewById(R.id.frag_discoveries_item_display);

        // Both calls need the views assigned above. setView also uses loginUser and mMediaPlay, so
        // initData must have run first.
        initHeader();
        setView();
    }

    private void initHeader() {
        mHeaderView.setTitle(R.string.header_title_originality_detail);
        mHeaderView.setArrowBackListener(new BackListener());
        // The onClick switch expects taps on this icon to arrive with the id
        // widget_header_right_iv.
        mHeaderView.setRightIvListener(R.mipmap.icon_ori_detail_header_right, this);
    }

    @Override
    public void showContent() {
        // A passed-in item is drawn immediately. Otherwise loadData requests it with flag 0, and a
        // successful reply reaches setContentData through ResponseHandler.
        if (mDetail != null) {
            setContentData(mDetail);
            // The id is taken from the item here because the intent from newIntent carries no
            // "oriId".
            originalityId = mDetail.getId();
        } else {
            loadData();
        }
    }

    private void setView() {

        /**
         * 屏蔽企业“知识产权”标签
         */
        if (loginUser != null) {
            // The section is hidden only when a user is present and isIPR is false. With no
            // logged-in user it stays visible.
            if (!loginUser.isIPR()) {
                mBusinessLayout.setVisibility(View.GONE);
            }
        }
        mCertificateLayout.setOnClickListener(this);
        mCopyRightLayout.setOnClickListener(this);
        mPatentLayout.setOnClickListener(this);
        mTrademarkLayout.setOnClickListener(this);

        // 点击标题改名，与ActionSheet中的改名一样
        displayView.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens before details are loaded. The dialog is prefilled with the
                // current name and limited to 60 characters.
                if (mDetail != null) {
                    AlertDialogUtil.showCustomInputDialogWithLimit(OriginalityDetailsAct.this,
                            R.string.rename,
                            R.string.hint_rename,
                            R.string.warn_rename,
                            mDetail.getName(), 60, new AlertDialogUtil.AlertListener() {
                                @Override
                                public void onSuccess(String content) {
                                    // Empty input only shows the hint again and sends no request.
                                    if (TextUtils.isEmpty(content)) {
                                        showToast(R.string.hint_rename);
                                    } else {
                                        // Sends the rename with flag 2. On success the handler
                                        // reloads the details, so the new title comes from the
                                        // server.
                                        updateOriginality(content);
                                    }
                                }
                            });
                }
            }
        });

        // Only completion and error reset the audio icon. The other callbacks are deliberately
        // empty.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion(boolean isStop) {
                // Restores the idle icon whether playback stopped early or ran to the end.
                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
            }

            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
            }

            @Override
            public void onStop() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from TagListAct, opened from the tag area or the action sheet, and
        // request code 1 comes from the patent flow.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 0:
                    if (data != null) {
                        @SuppressWarnings("unchecked")
                        List<Tag> tags = (List<Tag>) data.getSerializableExtra("selectedTags");
                        // Updates the local copy so the next tag screen opens with these tags
                        // preselected.
                        mDetail.setTags(tags);
                        displayView.setTags(getTagNames(tags));
                    }
                    // RESULT_OK is set even when no data came back, so the caller is told
                    // something may have changed.
                    setResult(RESULT_OK);
                    break;
                case 1:
                    // A completed patent application also closes this details screen.
                    finish();
                    break;
            }
        }
    }

    /**
     * Stops playback only when it is running, and resets the icon in the same step so the button
     * does not stay in the playing state.
     */
    private void stopMediaPlay() {
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            if (displayView != null) {
                mMediaPlay.stopPlay();
                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap stops audio first, even when the details are not loaded yet.
        stopMediaPlay();
        // Until details exist, every button, including the header menu, is ignored.
        if (mDetail == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ly_to_certificate:
                startActivity(ToTestifyAct.newIntent(OriginalityDetailsAct.this,
                        mDetail.getName(), mDetail.getId()));
                break;
            case R.id.ly_copyright:
                startActivity(BusinessRegisterAct.newIntent(
                        OriginalityDetailsAct.this, mDetail.getId(),
                        mDetail.getName(), "copyright"));
                break;
            case R.id.ly_trademark_register:
                // 原创类型是视频的时候不进行商标注册
                if (!"4".equals(mDetail.getType())) {
                    startActivity(BusinessRegisterAct.newIntent(
                            OriginalityDetailsAct.this, mDetail.getId(),
                            mDetail.getName(), "trademark"));
                }
                break;
            case R.id.ly_patent_apply:
                // Only the patent flow uses request code 1, so its RESULT_OK closes this screen in
                // onActivityResult.
                startActivityForResult(BusinessRegisterAct.newIntent(
                        OriginalityDetailsAct.this, mDetail.getId(),
                        mDetail.getName(), "patent"),
                        1);
                break;
            case R.id.widget_header_right_iv:
                if (mDetail != null) {
                    // The sheet offers rename, set tag and delete. Delete opens a second sheet
                    // whose first entry is a smaller tip with a null listener, and only its
                    // confirm entry calls delOri.
                    NewActionSheet actionSheet = new NewActionSheet
                            (OriginalityDetailsAct.this);
                    actionSheet.builder().setCancelable(false).
                            setCanceledOnTouchOutside(true).
                            addSheetItem(getString(R.string.rename), R.color.pop_items_menu_text, 16,
                                    new NewActionSheet.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {

                                            AlertDialogUtil.showCustomInputDialogWithLimit
                                                    (OriginalityDetailsAct.this,
                                                    R.string.rename,
                                                    R.string.hint_rename,
                                                    R.string.warn_rename,
                                                    mDetail.getName(), 60, new AlertDialogUtil.AlertListener() {
                                                        @Override
                                                        public void onSuccess(String content) {
                                                            if (TextUtils.isEmpty(content)) {
                                                                showToast(R.string.hint_rename);
                                                            } else {
                                                                updateOriginality(content);
                                                            }
                                                        }
                                                    });
                                        }
                                    }).addSheetItem(getString(R.string.set_tag),
                            R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Uses request code 0, so the tags the user picks are applied
                                    // in onActivityResult.
                                    startActivityForResult(
                                            TagListAct.newIntent(OriginalityDetailsAct.this,
                                                    1, mDetail.getId(),
                                                    mDetail.getTags()), 0);
                                }
                            }).addSheetItem(getString(R.string.common_delete), R.color.pop_items_menu_text_red,
                    16, new NewActionSheet.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            NewActionSheet delSheet = new NewActionSheet(OriginalityDetailsAct.this);
                            delSheet.builder().setCancelable(false).
                                    setCanceledOnTouchOutside(true).
                                    addSheetItem(getString(R.string.delete_tip), R.color.pop_items_menu_text, 11,
                                            null)
                                    .addSheetItem(getString(R.string
                                                    .common_confirm),
                                            R.color.pop_items_menu_text_red,
                                            16, new NewActionSheet.OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(int which) {
                                                    // Deletes with flag 1. On success the handler sets
                                                    // RESULT_OK and finishes the activity.
                                                    delOri();
                                                }
                                            }).show();
                        }
                    }).show();
                }
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // When offline it only shows a toast and retries nothing, so a screen opened without an
        // item stays empty.
        if (!HttpStateUtil.isConnect(OriginalityDetailsAct.this)) {
            showToast(R.string.tip_net_no_collect);
        } else {
            // With flag 0, onPreExecute shows no loading view, but onFinish still hides one.
            APIClient.getOriDetail(originalityId, new ResponseHandler(this,
                    0));
        }
    }

    /**
     * 依据类型设定原创item的view
     *
     * @param detail 当前原创item.
     */
    private void setContentData(final OriginalityItem detail) {
        if (detail != null) {
            mDetail = detail;
            // Types 1, 2, 3, 4 and 6 are handled. Any other number leaves the display mode alone,
            // and only title, date and tags are set below.
            switch (Util.String2Int(detail.getType())) {
                case 1:// 文档
                    final String fileUrl = detail.getLocation();
                    // For a location ending "report.pdf", the last dot gives an extension of
                    // "pdf". With no dot the index is -1, and with a leading dot it is 0, and in
                    // both cases the extension stays empty.
                    int index = fileUrl.lastIndexOf(".");
                    String fileExten = "";
                    if (index > 0) {
                        fileExten = fileUrl.substring(index + 1);
                    }
                    displayView.setOriginalType(1, true, fileExten);
                    displayView.setDocLayoutListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the file's md5 along with its URL to DownloadUtils, which
                            // decides between downloading and opening the file.
                            DownloadUtils.downloadOrOpenFile(OriginalityDetailsAct.this, fileUrl, detail.getMd5());
                        }
                    });
                    break;
                case 2:// 图片
                    displayView.setOriginalType(2, true);
                    displayView.setImageOri(detail.getLocation(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(PictureShowAct.newIntent(OriginalityDetailsAct.this,
                                    detail.getMd5(), detail.getLocation(), false));
                        }
                    });
                    break;
                case 3: // 音频
                    displayView.setOriginalType(3, true);
                    displayView.setAudioOri(detail.getName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Works as a toggle: a tap while playing stops playback and restores
                            // the idle icon.
                            if (mMediaPlay.isPlaying()) {
                                mMediaPlay.stopPlay();
                                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
                            } else {
                                // A local file derived from the md5 is preferred when it exists.
                                // Otherwise the remote location is streamed. If neither is
                                // available nothing plays and the icon stays idle.
                                String local = Util.getLocalUrl(detail
                                        .getMd5());
                                if (!TextUtils.isEmpty(local)) {
                                    File f = new File(local);
                                    if (f.exists()) {
                                        // 本地存在就播放本地文件
                                        mMediaPlay.startPlay(local);
                                        displayView.setAudioImage
                                                (R.mipmap.icon_original_display_audio_playing);
                                    } else if (!TextUtils.isEmpty(detail.getLocation())) {
                                        // 如果本地不存在,播放链接
                                        String url = detail.getLocation();
                                        mMediaPlay.startPlay(url);
                                        displayView.setAudioImage
                                                (R.mipmap.icon_original_display_audio_playing);
                                    }
                                } else if (!TextUtils.isEmpty(detail.getLocation())) {
                                    String url = detail.getLocation();
                                    mMediaPlay.startPlay(url);
                                    displayView.setAudioImage
                                            (R.mipmap.icon_original_display_audio_playing);
                                }
                            }
                        }
                    });
                    break;
                case 4:// 视频
                    displayView.setOriginalType(4, true);
                    displayView.setVideoOri(detail.getThumbnail(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(VideoPlayerAct.getIntent(OriginalityDetailsAct.this,
                                    detail.getMd5(), detail.getLocation()));
                        }
                    });
                    // 原创类型是视频的时候不进行商标注册
                    if ("4".equals(detail.getType())) {
                        mTrademarkLayout.setClickable(false);
                        trademarkIv.setVisibility(View.GONE);
                        trademarkTv.setVisibility(View.GONE);
                    }
                    break;
                case 6:// 文本
                    displayView.setOriginalType(6, true);
                    // The text type has no media, so the remark itself is shown as the content.
                    displayView.setTextOri(detail.getRemark());
                    break;
                default:
                    break;
            }
            // Title and date are set for every type, including unhandled ones.
            displayView.setTitleTV(detail.getName());
            displayView.setDateTV(detail.getCtime());
            // 显示标签名称
            if (detail.getTags() != null) {
                displayView.setTags(getTagNames(detail.getTags()));
            }
            // The handler reads mDetail when tapped, so it uses the latest item even after a
            // reload.
            displayView.setTagClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDetail != null) {
                        startActivityForResult(
                                TagListAct.newIntent(OriginalityDetailsAct.this,
                                        1, mDetail.getId(), mDetail.getTags()), 0);
                    }
                }
            });
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so a pending request does not
     * keep a closed screen alive. Every callback first checks the reference and does nothing if it
     * has been cleared. The flag selects the reply format and action: 0 detail, 1 delete, 2
     * rename.
     */
    static class ResponseHandler extends TextHttpResponseHandler {
        private WeakReference<Context> weakReference;
        private int flag;

        public ResponseHandler(Context c, int flag) {
            this.flag = flag;
            weakReference = new WeakReference<Context>(c);
        }

        @Override
        protected void onPreExecute() {
            // Only delete and rename show the loading view. A detail load runs silently.
            if (flag != 0) {
                OriginalityDetailsAct context = (OriginalityDetailsAct) weakReference
                        .get();
                if (context == null) {
                    return;
                }
                context.showLoadingView();
            }
        }

        @Override
        public void onFinish() {
            OriginalityDetailsAct context = (OriginalityDetailsAct) weakReference
                    .get();
            if (context == null) {
                return;
            }
            // Hides the loading view for every flag, including flag 0, which never showed one.
            context.hideLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            OriginalityDetailsAct context = (OriginalityDetailsAct) weakReference
                    .get();
            if (context == null) {
                return;
            }
            if (flag == 0) {// 刷新页内容
                BaseResponse<OriginalityItem> response;
                try {
                    // The TypeToken keeps the generic OriginalityItem type, which a plain class
                    // literal would lose, so that getData returns a parsed item.
                    response = new Gson().fromJson(content,
                            new TypeToken<BaseResponse<OriginalityItem>>() {
                            }.getType());
                    // Any exception from parsing or from this check is reported as a data format
                    // error, and the reply is dropped.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {// this is unlikely to happen
                    // response is null or message is null, but status
                    // code is 200
                    context.showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    context.setContentData(response.getData());
                } else {
                    // A not-logged-in status opens the login screen. Any other failure shows the
                    // server's status message.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        context.startActivity(LoginAct.newIntent(context));
                    } else {
                        context.showToast(StatusMsg.getStatusMsg(
                                response.getStatus(), response.getMsg()));
                    }
                }
                return;
            }
            StringResponse response;
            try {
                // Delete and rename replies carry no item, so they are parsed as a StringResponse.
                response = new Gson().fromJson(content, StringResponse.class);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                // this is unlikely to happen if response is null or message is
                // null, but status code is 200
                context.showToast(R.string.tip_data_format_error);
                return;
            }
            if (response.isSuccess()) {
                // Sets RESULT_OK and finishes so the caller can refresh its list without the
                // deleted item.
                if (flag == 1) {// 删除原创
                    context.showToast(R.string.tip_operation_success);
                    context.setResult(OriginalityDetailsAct.RESULT_OK);
                    context.finish();
                } else if (flag == 2) {
                    // 原创内容修改
                    context.setResult(OriginalityDetailsAct.RESULT_OK);
                    context.showToast(R.string.tip_operation_success);
                    // Reloads with flag 0 instead of changing mDetail locally, so the screen shows
                    // what the server stored.
                    context.loadData();
                }
            } else {
                if (StatusMsg.isNoLogin(response.getStatus())) {
                    context.startActivity(LoginAct.newIntent(context));
                } else {
                    context.showToast(StatusMsg.getStatusMsg(
                            response.getStatus(), response.getMsg()));
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Runs for all flags. Network failures are also shown as a data format error.
            LogUtils.d(content);
            OriginalityDetailsAct context = (OriginalityDetailsAct) weakReference.get();
            if (context != null) {
                context.showToast(R.string.tip_data_format_error);
            }
        }
    }

    /**
     * 修改原创名称
     */
    private void updateOriginality(String oriName) {
        if (!HttpStateUtil.isConnect(OriginalityDetailsAct.this)) {
            showToast(R.string.tip_net_no_collect);
        } else {
            // Sends only the new name, passing null as the third argument. The reply is handled
            // under flag 2.
            APIClient.updateCreation(originalityId, oriName, null,
                    new ResponseHandler(this, 2));
        }
    }

    /**
     * 删除
     */
    private void delOri() {
        // Uses originalityId, so it must already hold the id taken from the intent or from
        // mDetail.
        if (!HttpStateUtil.isConnect(OriginalityDetailsAct.this)) {
            showToast(R.string.tip_net_no_collect);
        } else {
            APIClient.deleteCreation(originalityId, new ResponseHandler(
                    this, 1));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio stops when the screen leaves the foreground. Unlike stopMediaPlay, the icon is not
        // reset here.
        if (mMediaPlay != null) {
            if (mMediaPlay.isPlaying()) {
                mMediaPlay.stopPlay();
            }
        }
    }

    /**
     * 拼装taglist
     *
     * @param selectedTags 已选标签列表
     */
    private String getTagNames(List<Tag> selectedTags) {
        // Joins tag names with two spaces and no trailing separator. For example, tags a, b and c
        // give "a  b  c", and an empty list gives "". Callers must pass a non-null list.
        StringBuffer tagNamesbuff = new StringBuffer();
        for (int i = 0; i < selectedTags.size(); i++) {
            Tag tag = selectedTags.get(i);
            tagNamesbuff.append(tag.getName());
            if (i != (selectedTags.size() - 1)) {
                tagNamesbuff.append("  ");
            }
        }
        return tagNamesbuff.toString();
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass. Playback is already stopped in onStop.
        super.onDestroy();
    }
}
