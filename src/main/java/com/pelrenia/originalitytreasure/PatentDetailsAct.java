/*
 * Shows one patent order, fetched by the "id" extra, and lets the user pay for it. onCreate wires
 * the audio player, the retry tap on the default view and the playback timer, then runs initViews
 * and loadData. loadData parses the reply into BaseResponse<PatentDetails>, keeps it in the
 * response field and hands the data to setContentData. That method picks a media header by content
 * type, fills the labels and writes the price breakdown into the pay popup. The pay button or the
 * popup's goToPay runs checkPay, then buyPatent, which opens PayAct for a result. loadData and
 * buyPatent share one request slot, mHttpHandler, so starting either cancels the other.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PatentDetails;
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
import com.pelrenia.originalitytreasure.widget.TitleValuePairView.TitleValuePairStatus;

import java.lang.reflect.Type;

/**
 * 专利详情
 */

public class PatentDetailsAct extends BaseActivity {
    /**
     * Codes 1–4 close the screen when the returned intent carries result "ok". Code 5 is the
     * payment screen, and codes 6 and 7 reload the details; see onActivityResult.
     */
    private final int REQUESTCODE_FINISH_1 = 1;
    private final int REQUESTCODE_FINISH_2 = 2;
    private static final int REQUESTCODE_FINISH_3 = 3;
    private static final int REQUESTCODE_FINISH_4 = 4;
    private static final int REQUEST_CODE_PAY = 5;
    private static final int REQUESTCODE_FINISH_6 = 6;
    private static final int REQUESTCODE_FINISH_7 = 7;

    /**
     * Holds the request now in flight. Each onPreExecute cancels the previous holder and takes the
     * slot, onFinish clears it, and onDestroy cancels whatever is left.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    @ViewInject(R.id.patent_detail_content)
    RelativeLayout mDataContent;

    @ViewInject(R.id.patent_detail_name)
    TitleValuePairView nameTVPair;
    @ViewInject(R.id.sum)
    TextView sums;
    @ViewInject(R.id.patent_detail_status)
    TitleValuePairView statusTVPair;
    @ViewInject(R.id.patent_creators_name)
    TitleValuePairView creators;
    @ViewInject(R.id.upordown)
    ImageView showImageView;
    @ViewInject(R.id.patent_detail_defult)
    DefaultView mDefView;

    @ViewInject(R.id.patent_detail_applicant)
    TitleValuePairView applicantTVPair;

    @ViewInject(R.id.patent_detail_receiver_address)
    TitleValuePairView receiverAddressTVPair;
    @ViewInject(R.id.btn_patent_pay)
    Button patentPayButton;

    /**
     * Stays null until the first successful load, so both pay entry points check it before calling
     * checkPay.
     */
    private PatentDetails mInfo;
    /**
     * Kept as a field because setContentData reads the stategenre from it instead of from its
     * argument.
     */
    private BaseResponse<PatentDetails> response;
    private PopupWindow mPopuWindow;
    private PayPopup mPayPopup;

    private View contentView1;
    private LinearLayout layout;

    private HomeMediaPlayManager mMediaPlay;
    /**
     * These three views are looked up only when the header is an audio view. audioIconStrat and
     * audioIconEnt skip all work while mAudioIcon is null.
     */
    private ImageView mAudioIcon;
    private ImageView mAudioIconAnim;
    private TextView mAudioTime;
    private TimeUtil mTimeUtil;
    private String mCreationId;
    /**
     * Raw duration string of the audio item. audioIconEnt reads it to restore the total-length
     * label after playback ends.
     */
    private String mSeconds;

    /**
     * The id travels as the "id" extra. loadData reads it again on every call, so retries and
     * reloads always fetch the same patent.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, PatentDetailsAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_patent_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.patent_list_details);
        mMediaPlay = new HomeMediaPlayManager();
        // Each player event swaps the static icon and the animation. Error, completion and stop
        // also halt the timer. Only onPrepared starts the timer, so counting begins once the
        // source is ready. mTimeUtil is set further down in onCreate, and these callbacks fire
        // only after a header click starts playback.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean complete) {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onPrepare() {
                audioIconStrat();
            }

            @Override
            public void onPrepared() {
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
        View mContent = findViewById(R.id.patent_details_content);
        // The default view hides the content view while loading or after an error. A tap on it
        // retries only when a network connection exists; otherwise it shows a toast.
        mDefView.setHidenOtherView(mContent);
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
        mTimeUtil = TimeUtil.newInstance();
        // Each tick writes the elapsed time into mAudioTime. The timer is started only from
        // onPrepared, which needs audio playback, so the label exists whenever ticks arrive.
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                String timeStr = DateUtil.getSoundTime(time);
                mAudioTime.setText(timeStr);
            }
        });
        // initViews creates mPayPopup, and setContentData writes prices into it, so the popup must
        // exist before any load result arrives.
        initViews();
        loadData();
    }

    private void initViews() {

        nameTVPair.setTitle("专利名称");
        statusTVPair.setTitle("订单状态");
        creators.setTitle("发明人");
        // The popup's goToPay uses the same null guard as the pay button, because the popup can be
        // opened before the first load finishes.
        mPayPopup = new PayPopup(PatentDetailsAct.this, this.getWindow(), 0, 1);
        showImageView.setImageResource(R.drawable.up);
        mPayPopup.setmListener(new PayPopup.OnViewClickListener() {
            @Override
            public void goToPay() {
                if (mInfo != null) {
                    checkPay();
                }
            }
        });
        applicantTVPair.setTitle("申请人");
        receiverAddressTVPair.setTitle("收货地址");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled child screen leaves this one unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_FINISH_1:
                case REQUESTCODE_FINISH_2:
                case REQUESTCODE_FINISH_3:
                case REQUESTCODE_FINISH_4:
                    if ("ok".equals(data.getStringExtra("result")))
                        finish();
                    break;
                case REQUEST_CODE_PAY:
                    // After a completed payment, RESULT_OK is passed back to whoever opened this
                    // screen, and the screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case REQUESTCODE_FINISH_6:
                case REQUESTCODE_FINISH_7:
                    loadData();
                    break;
            }
        }
    }

    /**
     * Posts a purchase for the patent id. A success reply opens PayAct with the trade flag and
     * order number under REQUEST_CODE_PAY. A not-logged-in status opens LoginAct without a request
     * code, so returning from login does not reload this screen. Any other status shows its
     * message in a toast.
     */
    private void buyPatent(String patentId) {
        APIClient.buyPatent(patentId, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // This slot is shared with loadData, so starting a purchase also cancels a detail
                // load still pending.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BuyPatentResponse response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, BuyPatentResponse.class);
                    // A parse failure or an exception from checkResponse ends here with the
                    // data-format toast, and no screen is opened.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    startActivityForResult(PayAct.newIntent(PatentDetailsAct.this, response.getTrade_flag(), response.getOrderNo()), REQUEST_CODE_PAY);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(PatentDetailsAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Each fee line is filled the same way. A non-empty value above zero shows as "¥" plus the raw
     * string with COMPLETE status; anything else shows 待确认 with UNCOMPLETE. For example,
     * Moneyserve "120.5" shows "¥120.5", while "0" parses to 0 and shows 待确认.
     */
    private void setContentData(final PatentDetails info) {
        mInfo = info;
        mCreationId = info.getId();
        double moneyCon = Util.String2Double(info.getConfmoney());
        // Reads the stategenre from the stored response, not from info. This only works because
        // loadData assigns response before calling here. An empty or non-numeric Confmoney is
        // treated as an amount not yet set.
        if ("2".equals(response.getData().getStategenre()) || moneyCon <= 0) {
            sums.setText("待确认");
            mPayPopup.getmTotalCost().setText("待确认");
        } else {
            // The total is the unformatted Confmoney string with a prefix, so "100" is shown as
            // "¥100", not "¥100.00".
            sums.setText("¥" + info.getConfmoney());
            mPayPopup.getmTotalCost().setText("¥" + info.getConfmoney());
        }
        if (!TextUtils.isEmpty(info.getMoneyserve()) && Util.String2Double(info.getMoneyserve()) > 0) {
            mPayPopup.getmServiceCost().setValue("¥" + info.getMoneyserve());
            mPayPopup.getmServiceCost().setStatus(TitleValuePairStatus.COMPLETE);

        } else {
            mPayPopup.getmServiceCost().setValue("待确认");
            mPayPopup.getmServiceCost().setStatus(TitleValuePairStatus.UNCOMPLETE);
        }
        if (!TextUtils.isEmpty(info.getMoneyofficial()) && Util.String2Double(info.getMoneyofficial()) > 0) {
            mPayPopup.getmOfficialCost().setValue("¥" + info.getMoneyofficial());
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPayPopup.getmOfficialCost().setValue("待确认");
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairStatus.UNCOMPLETE);
        }
        if (!TextUtils.isEmpty(info.getMoneytax()) && Util.String2Double(info.getMoneytax()) > 0) {
            mPayPopup.getmTaxCost().setValue("¥" + info.getMoneytax());
            mPayPopup.getmTaxCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPayPopup.getmTaxCost().setValue("待确认");
            mPayPopup.getmTaxCost().setStatus(TitleValuePairStatus.UNCOMPLETE);
        }
        // Header choice follows a strict order. CreatOne "2" wins over Cryptstate 2, which wins
        // over the type checks, and any type not listed falls through to the file view. So an
        // encrypted item of type "3" gets the image header and no audio click handler.
        View view = null;
        if ("2".equals(info.getCreatOne())) {//多媒体
            view = OriginalityDetailsHeaderViews.getMultimediaView(this);
        } else if ("2".equals(String.valueOf(info.getCryptstate()))) {//加密
            view = OriginalityDetailsHeaderViews.getImageView(this);
        } else if ("2".equals(info.getType())) {//图片
            view = OriginalityDetailsHeaderViews.getPicView(this, info.getLocation());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(PictureShowAct.newIntent(PatentDetailsAct.this, info.getMd5(),
                            info.getLocation(), false));
                }
            });
        } else if ("3".equals(info.getType())) {//音频
            mSeconds = info.getSeconds();
            view = OriginalityDetailsHeaderViews.getAudioView(this, info.getLocation());
            mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
            mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
            // mAudioTime and time are the same view. The first label uses DateUtil.getTime, and
            // after playback audioIconEnt rewrites it with DateUtil.getSoundTime.
            mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
            TextView time = (TextView) view.findViewById(R.id.tv_audio_time);
            time.setText(DateUtil.getTime(Util.String2Long(info.getSeconds())));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click toggles playback. When nothing is playing, the query string is cut
                    // off the location, so "a.mp3?t=1" becomes "a.mp3". If Util.getLocalUrl
                    // returns a path for the md5, that local path is played instead.
                    if (mMediaPlay.isPlaying()) {
                        mMediaPlay.stopPlay();
                    } else {
                        String local = "";
                        if (info.getLocation().contains("?")) {
                            local = info.getLocation().substring(0, info.getLocation().indexOf("?"));
                        } else {
                            local = info.getLocation();
                        }
                        if (info.getMd5() != null) {
                            String localPath = Util.getLocalUrl(info.getMd5());
                            if (localPath != null) {
                                local = localPath;
                            }
                        }

                        mMediaPlay.startPlay(local);
                    }
                }
            });
        } else if ("4".equals(info.getType())) {//视频
            view = OriginalityDetailsHeaderViews.getVideoView(this, info.getThumbnail());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(VideoPlayerAct.getIntent(PatentDetailsAct.this, info.getMd5(), info.getLocation()));
                }
            });
        } else if ("6".equals(info.getType())) {//文本
            view = OriginalityDetailsHeaderViews.getTXTView(this, info.getRemark());
        } else {//文件
            view = OriginalityDetailsHeaderViews.getFileView(this, info.getLocation());
        }
        if (view != null) {
            // Clearing the container first means a reload replaces the header instead of stacking
            // a second one under it.
            mDataContent.removeAllViews();
            mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        nameTVPair.setValue(info.getPatentname());
        creators.setValue(info.getInventionName());
        // Util.getPayState turns the pay code into a label. The label 未支付 is marked UNCOMPLETE,
        // and every other label is marked COMPLETE.
        if ("未支付".equals(Util.getPayState(info.getPaystates()))) {
            statusTVPair.setValue("未支付");
            statusTVPair.setStatus(TitleValuePairStatus.UNCOMPLETE);
        } else {
            statusTVPair.setValue(Util.getPayState(info.getPaystates()));
            statusTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        }
        applicantTVPair.setValue(info.getApplicantname());
        receiverAddressTVPair.setValue(info.getAddress());
    }

    /**
     * Sets the loading state, then fetches the patent by the intent id. A parse error, a
     * not-logged-in reply, another failing status or a network failure all leave the error state,
     * so a tap on the default view can retry.
     */
    private void loadData() {
        String id = getIntent().getStringExtra("id");
        APIClient.patentInfo(id, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<PatentDetails>>() {
                    }.getType();
                    // The response field is assigned here, before setContentData runs, because
                    // setContentData reads its stategenre.
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    setContentData(response.getData());
                    mDefView.setStatus(DefaultView.Status.showData);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(PatentDetailsAct.this));
                } else {
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefView.setStatus(DefaultView.Status.error);
                showToast(R.string.load_server_failure);

            }
        });
    }

    /**
     * Both buttons need a network connection. "top" opens the price popup anchored to the tapped
     * view, and the pay button goes through checkPay once data has loaded.
     */
    @OnClick({R.id.btn_patent_pay, R.id.top})
    public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            switch (v.getId()) {
                case R.id.top:
                    mPayPopup.show(v);
                    break;
                case R.id.btn_patent_pay:
                    if (mInfo != null) {
                        checkPay();
                    }
                    break;
            }
        }
    }

    /**
     * Checks run in order. Paystates "2" means already paid. Stategenre "2" or a confirmed amount
     * of zero or less means it still waits for an expert. Only then is a purchase started, so
     * Paystates "1", Stategenre "1" and Confmoney "300" reach buyPatent, while Confmoney "0" shows
     * 待专家确认.
     */
    private void checkPay() {
        String payState = mInfo.getPaystates();
        if ("2".equals(payState)) {
            showToast("该专利已支付！");
        } else if ("2".equals(mInfo.getStategenre())) {
            showToast("待专家确认！");
        } else if (Util.String2Double(mInfo.getConfmoney()) <= 0) {
            showToast("待专家确认！");
        } else {
            buyPatent(mInfo.getId());
        }
    }

    /**
     * Called from both onPrepare and onPrepared. The isRunning check keeps the second call from
     * restarting the frame animation, and the label is reset to zero for the timer. The animated
     * view's background must be an AnimationDrawable for the cast to succeed.
     */
    private void audioIconStrat() {
        if (mAudioIcon != null) {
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
     * Hides the animation, shows the static icon again and puts the item's full length back in the
     * label in place of the elapsed time.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mSeconds)));
        }
    }

    @Override
    protected void onPause() {
        // Playback is stopped whenever the screen leaves the foreground, so audio does not go on
        // behind another screen.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped and dropped, and the request still holding the shared slot is
        // cancelled before the activity is torn down.
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        super.onDestroy();
    }
}
