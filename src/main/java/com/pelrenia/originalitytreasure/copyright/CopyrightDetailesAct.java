package com.pelrenia.originalitytreasure.copyright;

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
import com.pelrenia.originalitytreasure.model.Copyright;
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

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版权详情
 */

public class CopyrightDetailesAct extends BaseActivity {

    public static Intent newIntent(Context context, String copyrightId) {
        Intent i = new Intent(context, CopyrightDetailesAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("copyrightId", copyrightId);
        i.putExtras(bundle);
        return i;
    }

    @ViewInject(value = R.id.copyright_detail_name)
    TitleValuePairView nameTVPair;

    @ViewInject(value = R.id.copyright_creators_name)
    TitleValuePairView copyright_creators;

    @ViewInject(value = R.id.copyright_detail_status)
    TitleValuePairView statusTVPair;

    @ViewInject(value = R.id.copyright_detail_owner)
    TitleValuePairView ownerTVPair;

    @ViewInject(value = R.id.copyright_detail_receiver)
    TitleValuePairView receiverTVPair;

    @ViewInject(value = R.id.rl_copyright_detail_content)
    RelativeLayout mDataContent;

    @ViewInject(value = R.id.upordown)
    ImageView showImageView;

    @ViewInject(value = R.id.act_copyright_details_defult)
    DefaultView mDefaultView;

    @ViewInject(value = R.id.sum)
    TextView sums;

    /**
     * Created in initViews and filled with the total and itemised fees in setContentViews; its
     * goToPay callback goes through the same checkPay path as the pay button.
     */
    private PayPopup mPayPopup;

    private String name;
    /**
     * "locationOne" of the last creatInfo entry; it is the source for the picture, audio, video
     * and file headers.
     */
    private String location;
    private TimeUtil mTimeUtil;
    /**
     * The three audio widgets are only assigned when the header is the audio view (type 3);
     * audioIconStrat and audioIconEnt check mAudioIcon for null, so in any other case they do
     * nothing.
     */
    private ImageView mAudioIcon;
    private TextView mAudioTime;
    private ImageView mAudioIconAnim;
    private String mSeconds;
    private HomeMediaPlayManager mMediaPlay;
    private String copyrightId;
    private Copyright mDetails;
    /**
     * The details request in flight: a new request cancels it in onPreExecute and replaces it, and
     * onFinish clears it.
     */
    private AsyncHttpResponseHandler loadDetailsHandler;
    /**
     * type, cryptstate, remark, thumbnailOri and creatOne are copied from the raw JSON, and
     * setContentViews uses them to choose the header view.
     */
    private String type;
    private String cryptstate;
    private String remark;
    private String thumbnailOri;
    private String creatOne;
    /**
     * The buy request in flight, tracked so that a second purchase cancels the first and onDestroy
     * can cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    public int getContentViewResId() {
        return R.layout.act_copyright_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initIntentData, because the details response fills the title pairs
        // and mPayPopup that initViews sets up.
        initHeader(R.string.copyright_details);
        initDefaultView();
        initViews();
        initIntentData();
        initMedia();
    }


    private void initIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            copyrightId = bundle.getString("copyrightId");
        }
        loadData();
    }

    /**
     * The default view hides the content while loading or on error, and a tap on it retries only
     * when the network is up; if the content view is not found, no listener is attached.
     */
    private void initDefaultView() {
        View contentView = findViewById(R.id.act_copyright_details_content);
        if (contentView != null) {
            mDefaultView.setHidenOtherView(contentView);
            mDefaultView.setListener(new DefaultView.OnTapListener() {
                @Override
                public void onTapAction() {
                    if (!HttpStateUtil.isConnect(getApplicationContext())) {
                        showToast("网络未连接！");
                        return;
                    }
                    loadData();
                }
            });
        }
    }

    private void initViews() {
        nameTVPair.setTitle("版权名称");
        statusTVPair.setTitle("订单状态");
        copyright_creators.setTitle("发明人");
        mPayPopup = new PayPopup(this, getWindow(), 0, 0);
        showImageView.setImageResource(R.drawable.up);
        // Taps on the popup's pay action reuse checkPay, so the paid, pending-price and network
        // checks apply there too.
        mPayPopup.setmListener(new PayPopup.OnViewClickListener() {


            @Override
            public void goToPay() {

                checkPay();
            }
        });
        ownerTVPair.setTitle("申请人");
        receiverTVPair.setTitle("收货地址");
    }

    /**
     * Each call starts a new LoadDetailsHandler, whose onPreExecute cancels the previous one, so
     * only the latest reply updates the screen.
     */
    private void loadData() {
        if (copyrightId != null)
            APIClient.getCopyrightDetail(copyrightId, new LoadDetailsHandler());
    }

    private void initMedia() {
        mMediaPlay = new HomeMediaPlayManager();
        // Playback callbacks map to icon states: preparing and prepared show the animated icon,
        // while pause, stop, completion and error restore the static one. The timer runs from
        // onPrepared until stop, completion or error.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean isError) {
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
        mTimeUtil = TimeUtil.newInstance();
        // Each tick is formatted by DateUtil.getSoundTime and written to the audio time label,
        // which exists only for the audio header.
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                String timeStr = DateUtil.getSoundTime(time);
                mAudioTime.setText(timeStr);
            }
        });
    }

    /**
     * The animation is started only if it is not already running, so onPrepare followed by
     * onPrepared does not restart it; the time label is reset to zero for the new play.
     */
    private void audioIconStrat() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.VISIBLE);
            mAudioIcon.setVisibility(View.INVISIBLE);
            AnimationDrawable anim = (AnimationDrawable) mAudioIconAnim.getBackground();
            if (anim.isRunning() == false) {
                anim.start();
            }
            mAudioTime.setText("00:00:00");
        }
    }

    @Override
    protected void onPause() {
        // Playback is stopped whenever the screen leaves the foreground, so audio does not keep
        // playing behind other screens.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped and dropped first, and then any pending buy request is cancelled,
        // so that its callbacks do not touch views that are being destroyed.
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        super.onDestroy();
    }

    /**
     * Restores the static icon and shows the stored length, mSeconds parsed with Util.String2Long.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mSeconds)));
        }
    }

    /**
     * The header is chosen by priority: creatOne "2" gives the multimedia view; otherwise
     * cryptstate "2" gives the image view; otherwise the numeric type decides. For example, an
     * empty type maps to 0 and falls to the file view, and "3" gives the audio view. type must be
     * empty or numeric for parseInt.
     */
    private void setContentViews(final Copyright details) {
        if (details == null) {
            showToast("数据为空");
            return;
        }
        mDetails = details;
        View view = null;
        //多媒体作品
        if ("2".equals(creatOne)) {
            view = OriginalityDetailsHeaderViews.getMultimediaView(this);
        } else {
            //加密文件
            if ("2".equals(String.valueOf(cryptstate))) {
                view = OriginalityDetailsHeaderViews.getImageView(this);
            } else {
                //显示界面
                switch (TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type)) {
                    case 2: //图片
                        view = OriginalityDetailsHeaderViews.getPicView(this, location);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(PictureShowAct.newIntent(CopyrightDetailesAct.this, details.getMd5(), location, false));
                            }
                        });
                        break;
                    case 3: //音频
                        view = OriginalityDetailsHeaderViews.getAudioView(this, location);
                        mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
                        mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
                        mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
                        mAudioTime.setText(DateUtil.getTime(Util.String2Long(details.getSeconds())));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap while playing stops playback. Otherwise a local file named
                                // by the md5 is played if it exists; if not, location is streamed
                                // with its query cut off, e.g. "a.mp3?sig=1" becomes "a.mp3". With
                                // neither available, nothing plays.
                                if (mMediaPlay.isPlaying()) {
                                    mMediaPlay.stopPlay();
                                } else {
                                    String local = Util.getLocalUrl(details.getMd5());
                                    if (!TextUtils.isEmpty(local)) {
                                        File lan = new File(local);
                                        if (lan.exists()) {
                                            mMediaPlay.startPlay(local);
                                        } else if (!TextUtils.isEmpty(location)) {
                                            //截取?之前
                                            String add = location;
                                            if (add.contains("?"))
                                                add = add.substring(0, add.indexOf("?"));
                                            mMediaPlay.startPlay(add);
                                        }
                                    } else if (!TextUtils.isEmpty(location)) {
                                        //截取?之前
                                        String add = location;
                                        if (add.contains("?"))
                                            add = add.substring(0, add.indexOf("?"));
                                        mMediaPlay.startPlay(add);
                                    }
                                }


                            }
                        });
                        break;
                    case 4: //视频
                        view = OriginalityDetailsHeaderViews.getVideoView(this, thumbnailOri);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(VideoPlayerAct.getIntent(CopyrightDetailesAct.this, details.getMd5(), location));
                            }
                        });
                        break;
                    case 6: //文本
                        view = OriginalityDetailsHeaderViews.getTXTView(this, remark);
                        break;
                    default:
                        view = OriginalityDetailsHeaderViews.getFileView(this, location);
                        break;
                }


            }
        }
        // Clearing first keeps a reload after payment from stacking a second header under the
        // first.
        mDataContent.removeAllViews();
        mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //名称
        nameTVPair.setValue(details.getCopyrightName());
        //发明人
        copyright_creators.setValue(name);

        //状态
        //"2"已支付
        if ("2".equals(mDetails.getCopyrighttrade())) {
            // Any value other than "2", including null, shows unpaid.
            statusTVPair.setValue("已支付");
            statusTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            statusTVPair.setValue("未支付");
            statusTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        }
        //申请人
        ownerTVPair.setValue(details.getCopyrightcontactionName());
        //收货地址
        receiverTVPair.setValue(details.getCopyrightreceiverAddress());

        // String2Double reads the text as a number; zero or below shows "待确认" in both the footer
        // and the popup. A positive value is shown as its raw text after "¥", e.g. "120.5" becomes
        // "¥120.5".
        if (Util.String2Double(mDetails.getTotalMoney()) <= 0) {
            sums.setText("待确认");
            mPayPopup.getmTotalCost().setText("待确认");
        } else {
            sums.setText("¥" + mDetails.getTotalMoney());
            mPayPopup.getmTotalCost().setText("¥" + mDetails.getTotalMoney());
        }
        // Each fee row follows the same rule: empty or not above zero shows "待确认" as UNCOMPLETE;
        // otherwise it shows "¥" plus the raw text as COMPLETE.
        if (TextUtils.isEmpty(mDetails.getMoneyserve()) || !(Util.String2Double(mDetails.getMoneyserve()) > 0)) {
            mPayPopup.getmServiceCost().setValue("待确认");
            mPayPopup.getmServiceCost().setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            mPayPopup.getmServiceCost().setValue("¥" + mDetails.getMoneyserve());
            mPayPopup.getmServiceCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        if (TextUtils.isEmpty(mDetails.getMoneyofficial()) || !(Util.String2Double(mDetails.getMoneyofficial()) > 0)) {
            mPayPopup.getmOfficialCost().setValue("待确认");
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            mPayPopup.getmOfficialCost().setValue("¥" + mDetails.getMoneyofficial());
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        if (TextUtils.isEmpty(mDetails.getMoneytax()) || !(Util.String2Double(mDetails.getMoneytax()) > 0)) {
            mPayPopup.getmTaxCost().setValue("待确认");
            mPayPopup.getmTaxCost().setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            mPayPopup.getmTaxCost().setValue("¥" + mDetails.getMoneytax());
            mPayPopup.getmTaxCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
    }


    /**
     * Both clicks need a network connection. The top bar opens the popup even before the details
     * arrive, but the pay button ignores taps until mDetails is set.
     */
    @OnClick({R.id.top, R.id.btn_patent_pay})
    public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }
        switch (v.getId()) {
            case R.id.top:
                mPayPopup.show(v);
                break;
            case R.id.btn_patent_pay:
                if (mDetails == null) {
                    return;
                }
                checkPay();
                break;
        }
    }

    /**
     * 检查版权是否付款，未付款，则调去购买界面，已付款，则提示
     */
    private void checkPay() {
        // This guard is needed because the popup's goToPay reaches here without passing through
        // action's own null check.
        if (mDetails == null) {
            return;
        }

        if ("2".equals(mDetails.getCopyrighttrade())) {
            showToast("该版权已支付");
        } else {
            // Buying is only allowed once the total is positive. Null or non-numeric text is
            // treated as not yet confirmed.
            if (!(Util.String2Double(mDetails.getTotalMoney()) > 0)) {
                showToast("待专家确认!");
                return;
            }
            if (!HttpStateUtil.isConnect(getApplicationContext())) {
                showToast("网络未连接！");
                return;
            }
            payForCopyright(mDetails.getId());
        }


    }


    private static final int REQUEST_CODE_CHECK_OWNER = 1;
    /**
     * Tags the pay screen launch so that onActivityResult can pass a successful payment back to
     * this screen's caller.
     */
    private static final int REQUEST_CODE_PAY = 2;
    private static final int REQUEST_CODE_CHECK_RECEIVER = 3;


    /**
     * 确认支付
     */
    private void payForCopyright(String copyrightId) {
        // onPreExecute cancels any earlier buy request and records this one for onDestroy;
        // onFinish clears it and hides the loading view.
        APIClient.buyCopyright(copyrightId, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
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
                // A parse failure, or checkResponse throwing, shows a format error and stops.
                // Success opens PayAct with the trade flag and order number and waits for its
                // result. A not-logged-in status opens login, and any other status shows the
                // server's message.
                BuyPatentResponse response = null;
                try {
                    Gson gson = new Gson();

                    response = gson.fromJson(content, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    startActivityForResult(PayAct.newIntent(CopyrightDetailesAct.this, response.getTrade_flag(), response.getOrderNo()), REQUEST_CODE_PAY);
                    return;
                }
                if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(CopyrightDetailesAct.this));
                    return;
                }
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));

            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the details so the paid status and fees refresh; only the pay
        // result also sets RESULT_OK for this screen's caller.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
            loadData();
        }
    }

    /**
     * Moves the default view through loading, then showData or error, and keeps only one details
     * request alive through loadDetailsHandler.
     */
    private class LoadDetailsHandler extends AsyncHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpHanderUtil.cancel(loadDetailsHandler);
            loadDetailsHandler = this;
            mDefaultView.setStatus(DefaultView.Status.loading);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            BaseResponse<Copyright> response = null;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseResponse<Copyright>>() {
                }.getType();
                response = gson.fromJson(content, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.data_format_error);
                return;
            }
            // The raw JSON pass runs only after the Gson parse succeeded. Each getString throws if
            // its key is missing, which skips the remaining reads but keeps the fields already
            // set. The loop overwrites the fields on each entry, so the last creatInfo entry wins,
            // and an empty array leaves the earlier values in place.
            if (response.isSuccess()) {

                try {
                    JSONObject json = new JSONObject(content);
                    name = json.getString("inventionName");
                    creatOne = json.getString("creatOne");
                    JSONArray jsonArray = json.getJSONArray("creatInfo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject js = jsonArray.getJSONObject(i);
                        type = js.getString("type");
                        cryptstate = js.getString("cryptstate");
                        remark = js.getString("remark");
                        location = js.getString("locationOne");
                        thumbnailOri = js.getString("thumbnail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the data is null, setContentViews only shows a toast, yet the status below
                // still switches to showData.
                setContentViews(response.getData());
                mDefaultView.setStatus(DefaultView.Status.showData);
                return;
            }
            // A not-logged-in status leaves the page in error and opens login; a later retry tap
            // reloads.
            if (StatusMsg.isNoLogin(response.getStatus())) {
                mDefaultView.setStatus(DefaultView.Status.error);
                startActivity(LoginAct.newIntent(CopyrightDetailesAct.this));
                return;
            }
            mDefaultView.setStatus(DefaultView.Status.error);
            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A network or server failure logs the response body and shows the error view, whose
            // tap handler allows a retry.
            super.onFailure(error, content);
            LogUtils.e(content);
            mDefaultView.setStatus(DefaultView.Status.error);
            showToast(R.string.load_server_failure);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Clearing the field means the next request's onPreExecute has nothing to cancel.
            loadDetailsHandler = null;
        }
    }
}
