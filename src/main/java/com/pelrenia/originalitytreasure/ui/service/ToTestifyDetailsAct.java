/*
 * Shows one certification order fetched by the "id" extra. loadData requests the record through
 * APIClient, parses it with Gson into a TradeFlagResponse and passes the data to setContentData.
 * That method fills the title/value rows, the fee text and a header view chosen by content type.
 * The single field mHttpHandler holds the request in flight, so starting a load or a delete first
 * cancels the previous one. Payment runs through checkPay, which opens PayAct; a finished payment
 * or a deletion is returned to the caller with RESULT_OK and the screen closes. Audio preview
 * pairs HomeMediaPlayManager callbacks with a TimeUtil ticker that writes elapsed time into the
 * header's label.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.api.response.TradeFlagResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.CertificationtInfo;
import com.pelrenia.originalitytreasure.model.OriginalityDetails;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.OriginalityDetailsHeaderViews;
import com.pelrenia.originalitytreasure.widget.PayPopup;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.lang.reflect.Type;

public class ToTestifyDetailsAct extends BaseActivity {
    public static final String BUSINESS_TYPE = "certification";
    /**
     * Request codes matched in onActivityResult: the pay code closes this screen with a result,
     * and the two check codes trigger a fresh loadData.
     */
    private static final int REQUEST_CODE_PAY = 1;
    private static final int REQUEST_CODE_CHECK_OWNER = 2;
    private static final int REQUEST_CODE_CHECK_RECEIVER = 3;
    /**
     * initViews dereferences these injected fields right after super.onCreate, so they must be
     * bound to their layout views by then.
     */
    @ViewInject(R.id.testify_detail_name)
    TitleValuePairView nameTVPair;
    @ViewInject(R.id.testify_detail_type)
    TitleValuePairView typeTVPair;
    @ViewInject(R.id.testify_detail_status)
    TitleValuePairView statusTVPair;
    @ViewInject(R.id.testify_creators_name)
    TitleValuePairView testify_creators;
    @ViewInject(R.id.testify_detail_user)
    TitleValuePairView userTVPair;
    @ViewInject(R.id.testify_detail_address)
    TitleValuePairView addressTVPair;
    @ViewInject(R.id.testify_detail_certificate_time)
    TitleValuePairView certificateTVPair;
    @ViewInject(R.id.testify_detail_remark)
    TitleValuePairView remarkTVPair;
    @ViewInject(R.id.testify_detail_content)
    RelativeLayout mDataContent;
    @ViewInject(R.id.testify_detail_def_view)
    DefaultView mDefView;
    //总费用
    @ViewInject(R.id.sum)
    TextView sums;
    @ViewInject(R.id.upordown)
    ImageView showImageView;

    /**
     * Last record shown, set only by setContentData; it stays null until a load succeeds, which is
     * why the popup's pay callback checks it before calling checkPay.
     */
    private CertificationtInfo mDetails;

    /**
     * Handler of the request in flight; onPreExecute of each new request cancels it and takes its
     * place, and onFinish clears it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Trade flag taken from the load response; checkPay hands it, together with mOrderNo, to
     * PayAct.
     */
    private String mTradeFlag;
    private String mOrderNo;
    private PayPopup mPayPopup;

    /**
     * The three audio header views are assigned only when the content type is audio, so
     * audioIconStrat and audioIconEnt return early while mAudioIcon is null.
     */
    private ImageView mAudioIcon;
    private TextView mAudioTime;
    private ImageView mAudioIconAnim;
    private HomeMediaPlayManager mMediaPlay;
    private TimeUtil mTimeUtil;
    /**
     * Total duration string of the creation, written back into the audio label whenever playback
     * stops.
     */
    private String mSeconds;

    /**
     * loadData reads only the "id" extra back; the "pTime" extra is stored next to it.
     */
    public static Intent newIntent(Context context, String pTime, String id) {
        Intent intent = new Intent(context, ToTestifyDetailsAct.class);
        intent.putExtra("id", id);
        intent.putExtra("pTime", pTime);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_to_testify_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("证书详情");
        // Retry on the placeholder view: with no connection it only shows a toast, otherwise it
        // reloads the record.
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    loadData();
                }
            }
        });

        mMediaPlay = new HomeMediaPlayManager();
        // These callbacks use mTimeUtil, which is assigned a few lines below. They only matter
        // once playback has been started from the audio header.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean isProgress) {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onPrepare() {
                // 开始准备... 菊花转起来
                audioIconStrat();
            }

            // Only onPrepared starts the ticker, so the elapsed time counts from when playback is
            // ready, not from when preparation began.
            @Override
            public void onPrepared() {// 播放已经准备好，启动计时器
                mTimeUtil.start();
                audioIconStrat();
            }

            @Override
            public void onPause() {
                audioIconEnt();
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                audioIconEnt();
            }
        });
        mTimeUtil = TimeUtil.newInstance();
        // Each tick formats the elapsed time with DateUtil.getSoundTime into mAudioTime, which
        // exists only when an audio header was built.
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                String timeStr = DateUtil.getSoundTime(time);
                mAudioTime.setText(timeStr);
            }
        });
        // initViews runs before loadData because setContentData writes the fee into mPayPopup,
        // which initViews creates.
        initViews();
        loadData();
    }

    private void initViews() {
        nameTVPair.setTitle("创意名称");
        typeTVPair.setTitle("证书类型");
        statusTVPair.setTitle("订单状态");
        testify_creators.setTitle("发明人");

        mPayPopup = new PayPopup(this, getWindow(), 1, 0);
        // The arrow image stays hidden on this screen.
        showImageView.setVisibility(View.GONE);
        // The popup's pay button reaches checkPay only after a record has been stored, because
        // checkPay dereferences mDetails.
        mPayPopup.setmListener(new PayPopup.OnViewClickListener() {
            @Override
            public void goToPay() {
                if (mDetails != null) {
                    checkPay();
                }
            }
        });

        userTVPair.setTitle("申请人");
        addressTVPair.setTitle("收货地址");
        certificateTVPair.setTitle("出证时间");
        remarkTVPair.setTitle("备注");
    }

    /**
     * Stores the record, wires the delete action, builds the media header and fills every row. A
     * null record only produces a toast and leaves the previous content in place.
     */
    private void setContentData(final CertificationtInfo details) {
        if (details == null) {
            showToast("数据为空");
            return;
        }
        mDetails = details;

        // Deletion is refused when Util.getPay on ptime returns "已支付" (paid); in every other case
        // the record id is sent to delCert.
        setRightText(R.string.del, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("已支付".equals(Util.getPay(details.getPtime()))) {
                    AlertDialogUtil.showAlert(ToTestifyDetailsAct.this, "", "创意正在出证或已经通过,不允许删除。");
                } else{
                    delCert(details.getId());
                }

            }
        });

        final OriginalityDetails detail = details.getCreationDetail();
        // With no creation detail, the record is still stored and the delete action set, but the
        // order number, header and all rows are left untouched.
        if (detail != null) {
            mOrderNo = details.getOrderno();
            View view = null;
            mSeconds = detail.getSeconds();

            // When cryptstate is "2", a plain image header is used whatever the content type, and
            // it gets no click handler.
            if("2".equals(details.getCryptstate())){
                view = OriginalityDetailsHeaderViews.getImageView(this);
            } else {
                // ctype selects the header: 2 is a picture, 3 audio and 4 video, and any other
                // number falls to the text or file view.
                switch (Integer.valueOf(details.getCtype())) {
                    case 2:// 图片
                        view = OriginalityDetailsHeaderViews.getPicView(this, detail.getLocation());
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(PictureShowAct.newIntent(ToTestifyDetailsAct.this, detail.getMd5(), detail.getLocation(), false));
                            }
                        });
                        break;

                    case 3:// 音频
                        view = OriginalityDetailsHeaderViews.getAudioView(this, detail.getLocation());
                        mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
                        mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
                        mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
                        // This is the same view as mAudioTime. It first shows the duration
                        // formatted by DateUtil.getTime, while audioIconEnt later formats it with
                        // getSoundTime.
                        TextView time = (TextView) view.findViewById(R.id.tv_audio_time);
                        time.setText(DateUtil.getTime(Util.String2Long(detail.getSeconds())));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // One tap toggles playback: a tap while playing stops it, and a
                                // tap while idle starts it.
                                if (mMediaPlay.isPlaying()) {
                                    mMediaPlay.stopPlay();
                                } else {
                                    String path = detail.getLocation();
                                    // Drops any query part before playing; for example
                                    // "clip.mp3?v=1" becomes "clip.mp3".
                                    if (path.contains("?")) {
                                        path = path.substring(0, path.indexOf("?"));
                                    }
                                    // A local copy looked up by md5 replaces the remote path
                                    // whenever Util.getLocalUrl returns non-null.
                                    if (detail.getMd5() != null) {
                                        String str = Util.getLocalUrl(detail.getMd5());
                                        if (str != null) {
                                            path = str;
                                        }
                                    }
                                    mMediaPlay.startPlay(path);
                                }
                            }
                        });
                        break;

                    case 4:// 视频
                        view = OriginalityDetailsHeaderViews.getVideoView(this, detail.getThumbnail());
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(VideoPlayerAct.getIntent(ToTestifyDetailsAct.this, detail.getMd5(), detail.getLocation()));
                            }
                        });
                        break;
                    default:
                        // An empty remark shows a file header built from the location; otherwise
                        // the remark itself is shown as text.
                        if (TextUtils.isEmpty(details.getCreationDetail().getRemark())) {
                            view = OriginalityDetailsHeaderViews.getFileView(this, detail.getLocation());
                        } else {
                            view = OriginalityDetailsHeaderViews.getTXTView(this, details.getCreationDetail().getRemark());
                        }
                        break;
                }
            }
            // Clearing first makes a reload replace the header instead of stacking a second one.
            mDataContent.removeAllViews();
            mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            nameTVPair.setValue(details.getCname());

            testify_creators.setValue(details.getRealname());
            typeTVPair.setValue(details.getCetype());

            // Only the "未支付" (unpaid) result marks the row UNCOMPLETE; any other text returned by
            // Util.getPay counts as COMPLETE. Both branches show the same text.
            if ("未支付".equals(Util.getPay(details.getPtime()))) {
                statusTVPair.setValue(Util.getPay(details.getPtime()));
                statusTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
            } else {
                statusTVPair.setValue(Util.getPay(details.getPtime()));
                statusTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            }


            // A fee that is empty or parses to zero or less shows "待确认" (to be confirmed) in both
            // places. For example, "0.00" shows the pending text, while "30" shows "¥30".
            if (TextUtils.isEmpty(details.getMoney()) || Util.String2Double
                    (details.getMoney()) <= 0) {
                sums.setText("待确认");

                mPayPopup.getmTotalCost().setText("待确认");
            } else {
                sums.setText("¥" + details.getMoney());
                mPayPopup.getmTotalCost().setText("¥" + details.getMoney());
            }

            userTVPair.setValue(details.getApplicantname());
            certificateTVPair.setValue(details.getCertime());
            remarkTVPair.setValue(details.getRemark());
            addressTVPair.setValue(details.getAddress());
        }
    }


    /**
     * Swaps the static icon for the animated one and resets the label to zero. Both onPrepare and
     * onPrepared call it, so the animation is started only if it is not already running.
     */
    private void audioIconStrat() {
        if (mAudioIcon != null) {// 播放开始
            mAudioIconAnim.setVisibility(View.VISIBLE);
            mAudioIcon.setVisibility(View.INVISIBLE);
            AnimationDrawable anim = (AnimationDrawable) mAudioIconAnim.getBackground();
            if (!anim.isRunning()) {
                anim.start();
            }
            mAudioTime.setText("00:00:00");
        }
    }

    /**
     * Restores the static icon and puts the total duration from mSeconds back into the label in
     * place of the elapsed time.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {// 播放结束
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mSeconds)));
        }
    }

    @Override
    protected void onPause() {
        // Playback is stopped whenever the screen leaves the foreground.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    private void loadData() {
        String id = getIntent().getStringExtra("id");
        APIClient.getCertificationt(id,
                new AsyncHttpResponseHandler() {

                    @Override
                    protected void onPreExecute() {
                        // Takes over the shared handler slot and cancels any load or delete still
                        // running, so only the newest request updates the screen.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                        mDefView.setStatus(DefaultView.Status.loading);
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                    }

                    @Override
                    public void onSuccess(final int statusCode, final String content) {
                        TradeFlagResponse<CertificationtInfo> response;
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<TradeFlagResponse<CertificationtInfo>>() {
                            }.getType();
                            response = gson.fromJson(content, type);
                            // Any exception from parsing or from checkResponse ends in the error
                            // state with a format toast, and setContentData is never reached.
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            mDefView.setStatus(DefaultView.Status.error);
                            showToast(R.string.data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            // An electronic edition ("电子版") hides the address row; nothing here
                            // makes it visible again on a later load.
                            if ("电子版".equals(response.getData().getCetype())) {
                                addressTVPair.setVisibility(View.GONE);
                            }
                            mTradeFlag = response.getTrade_flag();
                            setContentData(response.getData());
                            mDefView.setStatus(DefaultView.Status.showData);
                        } else {
                            // When the user is not logged in, the login screen opens and the
                            // placeholder stays in the error state, so tapping it retries the
                            // load.
                            if (StatusMsg.isNoLogin(response.getStatus())) {
                                mDefView.setStatus(DefaultView.Status.error);
                                startActivity(LoginAct.newIntent(ToTestifyDetailsAct.this));
                            } else {
                                mDefView.setStatus(DefaultView.Status.error);
                                showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                        response.getMsg()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        LogUtils.d(content);
                        mDefView.setStatus(DefaultView.Status.error);
                        showToast(R.string.load_server_failure);
                    }

                });
    }

    /**
     * Deletes the certification by id while a blocking loading view is shown; onFinish hides that
     * view again whatever the outcome.
     */
    private void delCert(String id) {
        APIClient.delCert(id, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("删除中");
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(final int statusCode, final String content) {
                StringResponse response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                // A successful delete returns "del" true with RESULT_OK and closes the screen; a
                // non-success response shows nothing.
                if (response.isSuccess()) {
                    showToast("删除成功");
                    Intent intent = new Intent();
                    intent.putExtra("del", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Connectivity is checked before any id is handled. Only btn_patent_pay has a case, so a click
     * from any other id does nothing.
     */
    @OnClick(value = {2131493316, 2131493313})
    public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            switch (v.getId()) {
                case R.id.btn_patent_pay:
                    checkPay();
                    break;
            }
        }
    }

    /**
     * Checks run in order: already paid, missing applicant, then a missing address for a
     * non-electronic edition. For example, an unpaid "电子版" order with an applicant but no address
     * still goes on to PayAct.
     */
    private void checkPay() {
        if (!"未支付".equals(Util.getPay(mDetails.getPtime()))) {
            showToast("已支付");
        } else if (TextUtils.isEmpty(mDetails.getApplicantname())) {
            showToast("请选择申请人");
        } else if (!"电子版".equals(mDetails.getCetype()) && TextUtils.isEmpty(mDetails
                .getAddress())) {
            showToast("请选择收货地址");
        } else {
            startActivityForResult(PayAct.newIntent(this, mTradeFlag, mOrderNo),
                    REQUEST_CODE_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored, so a cancelled payment leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    Intent intent = new Intent();
                    intent.putExtra("pay", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case REQUEST_CODE_CHECK_OWNER:
                    loadData();
                    break;
                case REQUEST_CODE_CHECK_RECEIVER:
                    loadData();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request and stops the ticker; clearing mTimeUtil keeps it from being
        // stopped a second time.
        HttpHanderUtil.cancel(mHttpHandler);
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        super.onDestroy();
    }
}
