/*
 * Shows one trademark's details, loaded by the id passed in the launching intent, and lets the
 * user pay for it. onCreate builds the views, the audio player and the timer, then loadData
 * fetches the record. loadData parses it into mInfo plus a few fields from the raw "creationList"
 * JSON, and setContentData writes them into the screen and the PayPopup fee rows. Starting a
 * payment goes through checkPay and buyTrademark, which opens PayAct. Results from child screens
 * come back through onActivityResult, which either reloads the record or closes this screen. The
 * detail load and the purchase share mHttpHandler, so only one request is in flight at a time.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商标详情
 */
public class TrademarkDetailsAct extends BaseActivity {
    /**
     * Container for the media header; setContentData swaps in one header view per load.
     */
    @ViewInject(R.id.ly_data_content)
    RelativeLayout mDataContent;
    private String mCreationId;
    private TimeUtil mTimeUtil;
    @ViewInject(R.id.btn_trademark_pay)
    Button payTrademarkButton;
    @ViewInject(R.id.ly_category)
    TitleValuePairView cotegoryTvPair;// 分类
    @ViewInject(R.id.ly_receiver)
    TitleValuePairView addressTvPair; // 地址；
    @ViewInject(R.id.upordown)
    ImageView showImageView;
    @ViewInject(R.id.ly_status)
    TitleValuePairView payStateTvPairTvPair;// 缴费状态
    @ViewInject(R.id.sum)
    TextView sums;
    @ViewInject(R.id.ly_creators_name)
    TitleValuePairView tra_creators;
    @ViewInject(R.id.ly_user)
    TitleValuePairView proposerTvPair;//申请人
    @ViewInject(R.id.ly_defult)
    DefaultView mDefView;
    private ImageView mAudioIcon;
    private ImageView mAudioIconAnim;
    private TextView mAudioTime;
    private View contentView1;
    private PopupWindow mPopuWindow;
    private HomeMediaPlayManager mMediaPlay;
    @ViewInject(R.id.ly_name)
    TitleValuePairView nameTvPair;//名称
    /**
     * Last parsed detail response; showPop reads its data, so a successful load must happen before
     * that popup is built.
     */
    private BaseResponse<TrademarkDetails> response;
    private TrademarkDetails mInfo;
    /**
     * type, url, name and cryptstate are copied from the "creationList" JSON in loadData and must
     * be set before setContentData picks the header view.
     */
    private String type;
    private String url;
    private String name;
    private String creators;
    /**
     * Number of entries in "creationList"; more than one selects the multimedia header regardless
     * of type.
     */
    private int length;
    /**
     * Audio duration as sent by the server, shown again by audioIconEnt when playback ends.
     */
    private String mSeconds;
    private List<String> list = null;
    private final int FLAG_FINISH_1 = 1;
    private final int FLAG_FINISH_2 = 2;
    private PayPopup mPayPopup;
    private String cryptstate;

    /**
     * Request codes that onActivityResult uses to tell child screens apart; each must be distinct.
     */
    private static final int REQUEST_CODE_CATEGORY = 0;
    private static final int REQUEST_CODE_FOLDER = 1;
    private static final int REQUEST_CODE_PROXY_STATE = 2;
    private static final int REQUEST_CODE_PAY = 3;
    private static final int REQUEST_CODE_PROPOSER = 4;

    /**
     * Builds the launch intent; loadData reads the same "id" extra back, so both must use the same
     * key.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, TrademarkDetailsAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_trademark_details;
    }

    /**
     * Setup order matters: mDefView and mPayPopup must exist before loadData, because its
     * callbacks set the status view and setContentData writes fee rows into the popup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader(R.string.trademark_details);
        initDefaltView();
        initViews();
        initMedia();
        loadData();
    }

    /**
     * Wires the player and the timer together: playback events start or stop the timer and switch
     * the audio icon, and each timer tick rewrites the shown time.
     */
    private void initMedia() {
        // 初始化音频播放管理
        mMediaPlay = new HomeMediaPlayManager();
        // 设置音频播放监听
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                // Shows "audio playback failed".
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean success) {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onPrepare() {
                // Called from both onPrepare and onPrepared; audioIconStrat only starts the
                // animation when it is not already running, so the double call is harmless.
                audioIconStrat();
            }

            @Override
            public void onPrepared() {
                // The elapsed-time display only starts counting once the player is ready, not when
                // loading begins.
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
        // 初始化音频时间显示
        mTimeUtil = TimeUtil.newInstance();
        // 设置时间显示监听
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                // mAudioTime exists only when the audio header was built, which is also the only
                // way playback and hence timer ticks can start.
                String timeStr = DateUtil.getSoundTime(time);
                mAudioTime.setText(timeStr);
            }
        });
    }

    /**
     * The status view hides ly_content while loading or on error; tapping it retries the load, but
     * only when the device reports a network connection, otherwise it shows "network not
     * connected!".
     */
    private void initDefaltView() {
        View mContent = findViewById(R.id.ly_content);
        if (mContent != null) {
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
        }
    }

    /**
     * Sets the row titles (trademark name, order status, inventor, applicant, delivery address,
     * trademark category) and creates the fee popup tied to this window.
     */
    private void initViews() {
        nameTvPair.setTitle("商标名称");
        payStateTvPairTvPair.setTitle("订单状态");
        tra_creators.setTitle("发明人");
        mPayPopup = new PayPopup(this, getWindow(), 0, 0);
        showImageView.setImageResource(R.drawable.up);
        mPayPopup.setmListener(new PayPopup.OnViewClickListener() {
            @Override
            public void goToPay() {
                // The popup can be opened before the first load finishes, so payment waits until
                // mInfo is set.
                if (mInfo != null) {
                    checkPay();
                }
            }
        });
        proposerTvPair.setTitle("申请人");
        addressTvPair.setTitle("收货地址");
        // Opens the category screen with the current trademark types plus the whole record under
        // "info"; a RESULT_OK return reloads the details.
        cotegoryTvPair.setTitleClick("商标类别", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", mInfo);
                // Passes null types when nothing has loaded yet instead of dereferencing mInfo.
                Intent intent = TradeMarkCategoryAct.newIntent(TrademarkDetailsAct.this, mInfo == null ? null : mInfo.getTrademarkTypes());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_CATEGORY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Category and applicant edits change server data, so the record is fetched again.
            case REQUEST_CODE_CATEGORY://商标分类
                loadData();
                break;
            case REQUEST_CODE_FOLDER:
                // The folder and proxy-state screens close this one only when they report "ok" in
                // the "result" extra.
                if ("ok".equals(data.getStringExtra("result"))) {
                    finish();
                }
                break;
            case REQUEST_CODE_PROXY_STATE://代理状态
                if ("ok".equals(data.getStringExtra("result"))) {
                    finish();
                }
                break;
            // A finished payment reports RESULT_OK to whoever opened this screen before closing
            // it.
            case REQUEST_CODE_PAY://缴费
                setResult(RESULT_OK);
                finish();
            case REQUEST_CODE_PROPOSER://申请人
                loadData();
                break;
        }
    }

    /**
     * The top bar opens the fee popup anchored at the tapped view; the pay button runs the same
     * checks as the popup's pay action.
     */
    @OnClick({R.id.top, R.id.btn_patent_pay})
    public void action(View view) {
        switch (view.getId()) {
            case R.id.top:
                mPayPopup.show(view);
                break;
            case R.id.btn_patent_pay:
                checkPay();
                break;
        }
    }

    /**
     * Requires mInfo to be loaded. Pay state "2" is treated as already paid and blocked; a missing
     * or non-positive price means the fee is still "awaiting expert confirmation"; only a positive
     * price, such as "300", goes on to create the order.
     */
    private void checkPay() {
        if ("2".equals(mInfo.getTrademarkPayState())) {
            showToast("该商标已支付!");
        } else {
            if (TextUtils.isEmpty(mInfo.getPrice()) || Util.String2Double(mInfo.getPrice()) <= 0) {
                showToast("待专家确认!");
            } else {
                buyTrademark(mInfo.getId(), mInfo.getPrice());
            }
        }
    }

    /**
     * Handler of the request currently in flight, shared by loadData and buyTrademark; each new
     * request cancels the previous one, and onDestroy cancels whatever is left.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Asks the server to create an order for this trademark at the given price; on success PayAct
     * is opened with the returned trade flag and order number, and its result comes back as
     * REQUEST_CODE_PAY.
     */
    private void buyTrademark(String trademarkId, String price) {
        APIClient.buyTrademark(trademarkId, price, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any running detail load or earlier purchase before registering this
                // request as the current one.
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
                BuyPatentResponse response = null;
                try {
                    // A body that fails to parse, or that checkResponse rejects, shows a
                    // data-format error and stops here, so response is non-null below.
                    response = new Gson().fromJson(content, BuyPatentResponse.class);

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    startActivityForResult(PayAct.newIntent(TrademarkDetailsAct.this, response.getTrade_flag(), response.getOrderNo()), REQUEST_CODE_PAY);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(TrademarkDetailsAct.this));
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
     * Fills every row and the popup fee rows from a freshly loaded record and rebuilds the media
     * header; it is also where mInfo is set for later payment checks.
     */
    private void setContentData(final TrademarkDetails info) {
        mInfo = info;
        mCreationId = info.getId();
        //商标费用
        if (TextUtils.isEmpty(info.getPrice()) || Util.String2Double(info.getPrice()) <= 0) {
            sums.setText("待确认");
            mPayPopup.getmTotalCost().setText("待确认");
        } else {
            sums.setText("¥" + info.getPrice());
            mPayPopup.getmTotalCost().setText("¥" + info.getPrice());
        }

        //服务费
        if (TextUtils.isEmpty(info.getMoneyserve()) || Util.String2Double(info.getMoneyserve()) <= 0) {
            mPayPopup.getmServiceCost().setValue("¥0.00");
        } else {
            mPayPopup.getmServiceCost().setValue("¥" + info.getMoneyserve());
            mPayPopup.getmServiceCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        //官费
        if (TextUtils.isEmpty(info.getMoneyofficial()) || Util.String2Double(info.getMoneyofficial()) <= 0) {
            mPayPopup.getmOfficialCost().setValue("待确认");
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            mPayPopup.getmOfficialCost().setValue("¥" + info.getMoneyofficial());
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }

        //税费
        if (TextUtils.isEmpty(info.getMoneytax()) || Util.String2Double(info.getMoneytax()) <= 0) {
            mPayPopup.getmTaxCost().setValue("待确认");
            mPayPopup.getmTaxCost().setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            mPayPopup.getmTaxCost().setValue("¥" + info.getMoneytax());
            mPayPopup.getmTaxCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }

        // Header choice follows the order of these checks: more than one creation wins, then
        // cryptstate "2", then type 2 picture, 3 audio, 4 video, 6 text, else the file view.
        // Example: one entry with type "3" and cryptstate "1" gives the audio view.
        View view = null;
        if (length > 1) {
            view = OriginalityDetailsHeaderViews.getMultimediaView(this);
        } else if ("2".equals(String.valueOf(cryptstate))) {
            view = OriginalityDetailsHeaderViews.getImageView(this);
        } else if ("2".equals(type)) {
            view = OriginalityDetailsHeaderViews.getPicView(this, url);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Full-screen picture viewer, given the md5 and the remote url.
                    startActivity(PictureShowAct.newIntent(TrademarkDetailsAct.this, info.getMd5(), url, false));
                }
            });
        } else if ("3".equals(type)) {
            // Kept so audioIconEnt can restore the total duration after playback.
            mSeconds = info.getSeconds();
            view = OriginalityDetailsHeaderViews.getAudioView(this, url);
            mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
            mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
            mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
            TextView time = (TextView) view.findViewById(R.id.tv_audio_time);
            time.setText(DateUtil.getTime(Util.String2Long(info.getSeconds())));
            //音频时间

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping while playing stops playback; otherwise it starts from the best
                    // source found below.
                    if (mMediaPlay.isPlaying()) {
                        mMediaPlay.stopPlay();
                    } else {
                        String local = url;
                        // Drops any query string, e.g. "a.mp3?t=1" becomes "a.mp3".
                        if (url.contains("?")) {
                            local = url.substring(0, url.indexOf("?"));
                        }
                        // A local copy found through the file's md5 replaces the remote address,
                        // so downloaded audio plays from disk.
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
        } else if ("4".equals(type)) {
            view = OriginalityDetailsHeaderViews.getVideoView(this, info.getThumbnail());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(VideoPlayerAct.getIntent(TrademarkDetailsAct.this, info.getMd5(), url));
                }
            });
        } else if ("6".equals(type)) {
            // Text creations show the "remark" value from the creation list rather than a
            // downloaded file.
            view = OriginalityDetailsHeaderViews.getTXTView(this, name);

        } else {
            view = OriginalityDetailsHeaderViews.getFileView(this, url);
        }
        // Only replaces the old header when a new one was built, so a reload does not stack header
        // views.
        if (view != null) {
            mDataContent.removeAllViews();
            mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        nameTvPair.setValue(info.getName());
        tra_creators.setValue(info.getInventor());
        // Util.getPayState turns the code into a label; only the label "paid" marks the row
        // complete.
        if (!"已支付".equals(Util.getPayState(info.getTrademarkPayState()))) {
            payStateTvPairTvPair.setValue(Util.getPayState(info.getTrademarkPayState()));
            payStateTvPairTvPair.setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            payStateTvPairTvPair.setValue(Util.getPayState(info.getTrademarkPayState()));
            payStateTvPairTvPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }

        // Maps the classify state: "" unclassified, "3" classified, "4" reclassify, "2" please
        // confirm the category; any other value, including null, leaves the row as it was.
        if ("".equals(info.getClassifystate())) {
            cotegoryTvPair.setValue("未分类");
        } else if ("3".equals(info.getClassifystate())) {
            cotegoryTvPair.setValue("已分类");
        } else if ("4".equals(info.getClassifystate())) {
            cotegoryTvPair.setValue("重新分类");
        } else if ("2".equals(info.getClassifystate())) {
            cotegoryTvPair.setValue("请确认分类");
        }

        proposerTvPair.setValue(info.getApplicantname());//申请人

        addressTvPair.setValue(info.getAddress());

    }

    /**
     * Fetches the record for the intent's "id", parses it into response and mInfo, then fills the
     * screen; the status view moves from loading to showData or error.
     */
    private void loadData() {
        String id = getIntent().getStringExtra("id");
        APIClient.trademarkInfo(id, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any in-flight request, detail or purchase, so a stale reply cannot
                // overwrite this one.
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
                    // The TypeToken keeps the generic TrademarkDetails type so Gson can fill the
                    // data field.
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<TrademarkDetails>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    try {
                        // The creation list is read from the raw body with org.json. Each pass
                        // overwrites the fields, so the last entry's values remain, which only
                        // matters for a single entry since more than one selects the multimedia
                        // header.
                        JSONArray jsonArray = new JSONObject(content).getJSONArray("creationList");
                        length = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            type = js.getString("type");
                            url = js.getString("downloadurl");
                            name = js.getString("remark");
                            creators = js.getString("inventor");
                            cryptstate = js.getString("cryptstate");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mInfo = response.getData();
                    setContentData(response.getData());
                    mDefView.setStatus(DefaultView.Status.showData);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // The status view shows error so returning from login can retry by tapping it.
                    mDefView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(TrademarkDetailsAct.this));
                } else {
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network or server failure: logs the body, shows the error state and a
                // server-failure message.
                LogUtils.d(content);
                mDefView.setStatus(DefaultView.Status.error);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Switches to the animated icon and resets the elapsed time; the null check covers all audio
     * views because they are set together when the audio header is built.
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
     * Restores the static icon and shows the full duration taken from mSeconds.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mSeconds)));
        }
    }

    /**
     * Builds a separate fee popup from popuwindow_tra using the last loaded response, fills the
     * fee and status rows, and shows it at the bottom of the screen.
     */
    private void showPop(View view) {
        contentView1 = LayoutInflater.from(this).inflate(
                R.layout.popuwindow_tra, null);
        View pay_btn = contentView1.findViewById(R.id.btn_trademark_pay);
        View sum = contentView1.findViewById(R.id.top_tra);
        TitleValuePairView moneyServeTVPair = (TitleValuePairView) contentView1.findViewById(R.id.ly_detail_money_serve);
        TitleValuePairView moneyOfficialTVPair = (TitleValuePairView) contentView1.findViewById(R.id.ly_detail_money_official);
        TitleValuePairView moneyTaxTVPair = (TitleValuePairView) contentView1.findViewById(R.id.ly_detail_money_tax);
        ImageView upOrDown = (ImageView) contentView1.findViewById(R.id.upordown_tra);
        TextView sums = (TextView) contentView1.findViewById(R.id.sum_tra);
        TextView fuhao_tra = (TextView) contentView1.findViewById(R.id.money_fuhao_tra);
        // The price is shown without a currency sign in the text; a separate sign view is made
        // visible instead.
        if (!("2".equals(response.getData().getTrademarkPayState()))) {
            if (!("".equals(response.getData().getPrice()))) {
                sums.setText(response.getData().getPrice());
                fuhao_tra.setVisibility(View.VISIBLE);
            } else {
                sums.setText("待确认");
            }
        } else {
            sums.setText("待确认");
        }
        upOrDown.setImageResource(R.drawable.down);
        moneyServeTVPair.setTitle("服务费");
        moneyOfficialTVPair.setTitle("官费");
        moneyTaxTVPair.setTitle("税费");
        //服务费
        if (Util.String2Double(response.getData().getMoneyserve()) > 0.00) {
            moneyServeTVPair.setValue("¥" + response.getData().getMoneyserve());
        } else {
            moneyServeTVPair.setValue("¥0.0");
        }
        //官费
        if (Util.String2Double(response.getData().getMoneyofficial()) > 0.00) {
            moneyOfficialTVPair.setValue("¥" + response.getData().getMoneyofficial());
            moneyOfficialTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            moneyOfficialTVPair.setValue("待确认");
            moneyOfficialTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        }
        //税费
        if (Util.String2Double(response.getData().getMoneytax()) > 0.00) {
            moneyTaxTVPair.setValue("¥" + response.getData().getMoneytax());
            moneyTaxTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            moneyTaxTVPair.setValue("待确认");
            moneyTaxTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        }
        //状态
        if (!"已支付".equals(Util.getPayState(response.getData().getTrademarkPayState()))) {
            payStateTvPairTvPair.setValue(Util.getPayState(response.getData().getTrademarkPayState()));
            payStateTvPairTvPair.setStatus(TitleValuePairView.TitleValuePairStatus.UNCOMPLETE);
        } else {
            payStateTvPairTvPair.setValue(Util.getPayState(response.getData().getTrademarkPayState()));
            payStateTvPairTvPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        // Tapping the popup's summary bar closes it.
        sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });
        // Same checks as checkPay: blocks pay state "2", waits for a positive price, otherwise
        // creates the order.
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(mInfo.getTrademarkPayState())) {
                    showToast("该商标已支付");
                } else {
                    if (TextUtils.isEmpty(mInfo.getPrice()) || Util.String2Double(mInfo.getPrice()) <= 0) {
                        showToast("待专家确认");
                    } else {
                        buyTrademark(mInfo.getId(), mInfo.getPrice());
                    }
                }
            }
        });
        mPopuWindow = new PopupWindow(contentView1,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        final ColorDrawable cd = new ColorDrawable(0);
        mPopuWindow.setBackgroundDrawable(cd);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 40% opacity while the popup is shown; the dismiss listener below
        // restores full opacity.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        mPopuWindow.setOutsideTouchable(true);
        mPopuWindow.setFocusable(true);
        mPopuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopuWindow.update();
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops audio when the screen leaves the foreground.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more ticks arrive, then cancels any pending request so its
        // callbacks do not run against a destroyed screen.
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        super.onDestroy();
    }

}
