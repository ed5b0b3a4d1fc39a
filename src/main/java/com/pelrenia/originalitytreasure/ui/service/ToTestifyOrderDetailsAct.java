/*
 * Shows one certification order for a creation, fetched by business id, and lets the user pay or
 * fill in receiver and invoice details. newIntent stores the id, initData reads it and builds the
 * media player, and findViews binds views and listeners. showContent calls loadData, whose success
 * path fills the creation preview (setContentData) and the order rows (setCertificationView), then
 * keeps orderNo and tradeFlag for the pay button. Results from the pay screen (1001) and the edit
 * screens (1002) trigger a reload. Audio state is shared between mMediaPlay and the audio icon in
 * displayView, and stopMediaPlay resets both before leaving or paying.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
import com.pelrenia.originalitytreasure.model.InvoiceBean;
import com.pelrenia.originalitytreasure.model.OrderInfo;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.model.ReceiverBean;
import com.pelrenia.originalitytreasure.model.ToTestifyDetailBean;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager.IListener;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiversListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.CheckApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.InvoicesListAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.util.FormatMoneyUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.DefaultView.OnTapListener;
import com.pelrenia.originalitytreasure.widget.DefaultView.Status;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.OriginalityDisplayView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView.TitleValuePairStatus;

import java.io.File;

/**
 * The activity is also the click listener for the pay button, and onClick dispatches by view id.
 */
public class ToTestifyOrderDetailsAct extends BaseActivity implements OnClickListener {

    private HeaderView mHeaderView;
    private DefaultView mDefaultView;
    private Button payBtn;
    /**
     * Sent to the server in loadData and passed on to the receiver and invoice editors, so it must
     * survive reloads unchanged; it stays null if the intent lacks the extra.
     */
    private String businessId;
    /**
     * Plays the creation's audio; isPlaying() decides whether a tap on the audio view starts or
     * stops playback.
     */
    private HomeMediaPlayManager mMediaPlay;
    private OriginalityDisplayView displayView;
    private TextView nameTV, idTV, dateTV, priceTV;
    private TitleValuePairView typeTVPair, stateTVPair, applicantTVPair, addressTVPair, invoiceTVPair;
    /**
     * Both come from the response envelope rather than the detail bean and are null until a load
     * succeeds; only the pay button reads them.
     */
    private String tradeFlag, orderNo;

    /**
     * The "businessId" key must match the one read in initData.
     */
    public static Intent newIntent(Context context, String businessId) {
        Intent intent = new Intent (context, ToTestifyOrderDetailsAct.class);
        intent.putExtra ("businessId", businessId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_to_testify_order_details;
    }

    @Override
    protected void initData() {
        if (getIntent () != null)
            businessId = getIntent ().getStringExtra ("businessId");
        mMediaPlay = new HomeMediaPlayManager ();
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById (R.id.header);
        mDefaultView = (DefaultView) findViewById (R.id.default_view);

        nameTV = (TextView) findViewById (R.id.tv_certification_order_detail_name);
        idTV = (TextView) findViewById (R.id.tv_certification_order_detail_id);
        dateTV = (TextView) findViewById (R.id.tv_certification_order_detail_date);

        typeTVPair = (TitleValuePairView) findViewById (R.id.to_testify_detail_type);
        stateTVPair = (TitleValuePairView) findViewById (R.id.to_testify_details_order_state);
        applicantTVPair = (TitleValuePairView) findViewById (R.id.to_testify_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById (R.id.to_testify_detail_address);
        invoiceTVPair = (TitleValuePairView) findViewById (R.id.to_testify_details_bill);
        invoiceTVPair.setTitle (R.string.service_invoice_info);
        invoiceTVPair.isBottom ();

        priceTV = (TextView) findViewById (R.id.tv_certification_order_detail_price);

        payBtn = (Button) findViewById (R.id.btn_certification_order_detail_pay);
        // Pay taps go to this activity's onClick.
        payBtn.setOnClickListener (this);

        displayView = (OriginalityDisplayView) findViewById (R.id.frag_discoveries_item_display);
        // setView uses mMediaPlay, so initData must have run before findViews; the default view
        // starts in the loading state before the first fetch.
        setView ();
        setDefaultView ();
        setHeaderView ();
    }

    private void setView() {
        // Only error and completion react; both put the audio icon back to idle so it never stays
        // on the playing image after playback ends, and an error also shows a toast.
        mMediaPlay.setListener (new IListener () {

            @Override
            public void onPrepared() {
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }

            @Override
            public void onCompletion(boolean isMedia) {
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }

            @Override
            public void onStop() {

            }
        });
    }

    private void setHeaderView() {
        mHeaderView.setTitle (R.string.header_title_order_detail);
        mHeaderView.setArrowBackListener (new OnClickListener () {

            @Override
            public void onClick(View v) {
                // Stops audio before finishing so playback does not outlive the screen.
                stopMediaPlay();
                finish ();
            }
        });
    }

    @Override
    protected void showContent() {
        // Every showContent call starts a new fetch.
        loadData ();
    }

    private void setDefaultView() {
        mDefaultView.setStatus (Status.loading);
        mDefaultView.setListener (new OnTapListener () {
            @Override
            public void onTapAction() {
                // Taps while a request is in flight are ignored, so repeated taps cannot start
                // parallel loads; a tap in the error state retries.
                if ( mDefaultView.getStatus () != Status.loading ) {
                    mDefaultView.setStatus (Status.loading);
                    loadData ();
                }
            }
        });
    }

    /**
     * Asynchronous fetch for businessId; a parse failure, a non-success status and a network
     * failure all put the default view in the error state, which the tap listener turns into a
     * retry.
     */
    private void loadData() {
        APIClient.getToTestifyDetails (businessId, new TextHttpResponseHandler () {
            @Override
            public void onSuccess(int code, String responseString) {
                BaseResponse<ToTestifyDetailBean> response;
                try {
                    // The TypeToken keeps the generic type so Gson builds a ToTestifyDetailBean as
                    // the data; any exception from parsing or checkResponse is logged and ends the
                    // callback with a format-error toast.
                    response = new Gson ().fromJson (responseString, new TypeToken<BaseResponse<ToTestifyDetailBean>> () {}.getType ());
                    ResponseUtil.checkResponse (response);
                } catch (Exception e) {
                    LogUtils.w (e);
                    mDefaultView.setStatus (Status.error);
                    showToast (R.string.tip_data_format_error);
                    return;
                }
                if ( response.isSuccess () ) {
                    // Views are filled before orderNo and tradeFlag are stored.
                    mDefaultView.setStatus (Status.showData);
                    setContentData (response.getData ());
                    setCertificationView (response.getData ());
                    orderNo = response.getOrderNo ();
                    tradeFlag = response.getTrade_flag ();
                } else {
                    mDefaultView.setStatus (Status.error);
                    // StatusMsg turns the server status and message into the text shown.
                    showToast (StatusMsg.getStatusMsg (response.getStatus (), response.getMsg ()));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // A network failure is only logged, with no toast, unlike the parse-failure path.
                LogUtils.d (responseString);
                mDefaultView.setStatus (Status.error);
            }
        });
    }

    /**
     * Chooses the preview mode from the creation's type string converted to an int; types 1, 6, 3,
     * 2 and 4 each get their own setup, and goneView is called whenever a creation is present.
     * Example: type "2" shows the image at its location and opens the picture viewer on tap.
     */
    private void setContentData(final ToTestifyDetailBean detail){
        if (detail != null) {
            final OriginalityItem item = detail.getCreation ();
            if(item != null){
                switch (Util.String2Int(item.getType ())) {
                    case 1:
                        // Type 1 only sets the display type and attaches no content or click
                        // handler.
                        displayView.setOriginalType (1, true);
                        break;
                    case 6:
                        displayView.setOriginalType (6, true);
                        // Type 6 shows the creation's remark as its text.
                        displayView.setTextOri (item.getRemark ());
                        break;
                    case 3:
                        displayView.setOriginalType (3, true);
                        // The audio label is the order's name from the detail, not a field of the
                        // creation.
                        displayView.setAudioOri (detail.getName (), new OnClickListener () {

                            @Override
                            public void onClick(View v) {
                                // A second tap while playing stops playback and restores the idle
                                // icon.
                                if (mMediaPlay.isPlaying ()){
                                    mMediaPlay.stopPlay ();
                                    displayView.setAudioImage (R.mipmap.icon_document_audio);
                                }else {
                                    // Prefers a local copy found through the md5; falls back to
                                    // the remote location when the local path is empty or the file
                                    // is missing, and if both are unavailable nothing plays and
                                    // the icon stays idle.
                                    String amr_url = Util.getLocalUrl (item.getMd5 ());
                                    if (!TextUtils.isEmpty(amr_url)) {
                                        File amr = new File (amr_url);
                                        if(amr.exists()){
                                            mMediaPlay.startPlay (amr_url);
                                            displayView.setAudioImage (R.mipmap.icon_document_audio_playing);
                                        }else{
                                            if(!TextUtils.isEmpty(item.getLocation ())){
                                                String remote_url = item.getLocation ();
                                                mMediaPlay.startPlay (remote_url);
                                                displayView.setAudioImage (R.mipmap.icon_document_audio_playing);
                                            }
                                        }
                                    }else{
                                        if(!TextUtils.isEmpty(item.getLocation ())){
                                            String remote_url = item.getLocation ();
                                            mMediaPlay.startPlay (remote_url);
                                            displayView.setAudioImage (R.mipmap.icon_document_audio_playing);
                                        }
                                    }
                                }
                            }
                        });
                        break;
                    case 2:
                        displayView.setOriginalType (2, true);
                        displayView.setImageOri (item.getLocation (), new OnClickListener () {
                            @Override
                            public void onClick(View view) {
                                startActivity(PictureShowAct.newIntent(ToTestifyOrderDetailsAct.this, item.getMd5(), item.getLocation(), false));
                            }
                        });
                        break;
                    case 4:
                        displayView.setOriginalType (4, true);
                        // Shows the thumbnail; a tap opens the video player with the md5 and
                        // remote location.
                        displayView.setVideoOri (item.getThumbnail (), new OnClickListener () {
                            @Override
                            public void onClick(View view) {
                                startActivity(VideoPlayerAct.getIntent(ToTestifyOrderDetailsAct.this, item.getMd5(), item.getLocation()));
                            }
                        });
                        break;
                }
                displayView.goneView ();
            }
        }
    }

    /**
     * Fills the order rows from the detail; unlike setContentData it dereferences detail directly,
     * so detail must be non-null here.
     */
    private void setCertificationView(final ToTestifyDetailBean detail){
        nameTV.setText(detail.getName ());
        idTV.setText(detail.getOrderNumber ());
        dateTV.setText(detail.getCtime ());

        // A certificate type of "2" gets the electron label; any other value, null included, gets
        // the paper label.
        if ("2".equals (detail.getCertificateType ())){
            typeTVPair.setTitleValue (R.string.certification_type, R.string.certification_electron);
        }else {
            typeTVPair.setTitleValue (R.string.certification_type, R.string.certification_paper);
        }
        typeTVPair.setStatus(TitleValuePairStatus.END);

        final OrderInfo orderInfo = detail.getOrderInfo ();

        if(orderInfo != null){
            // A final pay-fee status of "3" is treated as paid: state END and the pay button
            // hidden. Any other status shows the need-to-pay value and leaves the button visible.
            // With no order info the state row and button stay as laid out.
            if(!"3".equals (orderInfo.getFinalPayFeeStatus ()) ){
                stateTVPair.setTitleValue (R.string.service_order_state, R.string.order_pay_need);
                stateTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            }else{
                stateTVPair.setTitleValue (R.string.service_order_state, R.string.order_pay_already);
                stateTVPair.setStatus(TitleValuePairStatus.END);
                payBtn.setVisibility (View.GONE);
            }
            // Opens the order-state screen for the detail's order number; an empty number makes
            // the tap do nothing.
            stateTVPair.setTitleClick (R.string.service_order_state, new OnClickListener () {

                @Override
                public void onClick(View view) {
                    String orderNo = detail.getOrderNumber ();
                    if (!TextUtils.isEmpty (orderNo)) {
                        startActivity (OrderStateAct.newIntent (ToTestifyOrderDetailsAct.this, orderNo));
                    }
                }
            });
        }

        final ApplicantBean applicant = detail.getApplicant ();
        // The applicant row is marked COMPLETE whether or not a name exists, and its click opens
        // the applicant view even when applicant is null.
        if(applicant != null && !TextUtils.isEmpty(applicant.getName())){
            applicantTVPair.setValue (Util.switchShowInfo(applicant.getName ()));
        }else{
            applicantTVPair.setValue (R.string.service_info_not_input);
        }
        applicantTVPair.setStatus (TitleValuePairStatus.COMPLETE);
        applicantTVPair.setTitleClick (R.string.service_applicant, new OnClickListener () {

            @Override
            public void onClick(View v) {
            	startActivity(CheckApplicantAct.newIntent(ToTestifyOrderDetailsAct.this, applicant, "totestify"));
            }
        });

        final ReceiverBean receiver = detail.getReceiver ();
        // With no receiver the address row keeps its layout defaults and gets no click handler;
        // certificate type "2" hides the row entirely.
        if(receiver != null){
            if("2".equals (detail.getCertificateType ())) {
                addressTVPair.setVisibility (View.GONE);
            }else{
                addressTVPair.setVisibility (View.VISIBLE);
                if(receiver != null && !TextUtils.isEmpty(receiver.getAddress())){
                    addressTVPair.setValue (Util.switchShowInfo(receiver.getAddress ()));
                    addressTVPair.setStatus (TitleValuePairStatus.COMPLETE);
                }else{
                    // No address: unpaid, or no order info, asks for completion (INCOMPLETE); paid
                    // shows not-input and END, since editing is closed.
                    if(orderInfo == null || !"3".equals (orderInfo.getFinalPayFeeStatus ())){
                        addressTVPair.setValue (R.string.service_info_to_be_perfect);
                        addressTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
                    }else{
                        addressTVPair.setStatus(TitleValuePairStatus.END);
                        addressTVPair.setValue (R.string.service_info_not_input);
                    }
                }
                addressTVPair.setTitleClick (R.string.service_address, new OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        // After payment the row is read-only, opening the existing address or
                        // showing a toast when none was entered; before payment it opens the
                        // receiver list, whose RESULT_OK under 1002 reloads the page.
                        if(orderInfo != null && "3".equals (orderInfo.getFinalPayFeeStatus ())){
                            if(receiver != null && !TextUtils.isEmpty(receiver.getAddress())){
                                //查看
                                startActivity(CheckReceiveAddressAct.newIntent(ToTestifyOrderDetailsAct.this, receiver));
                            }else{
                                showToast (R.string.tip_order_info_has_not_edited);
                            }
                        }else{
                            //编辑
                            startActivityForResult (ReceiversListAct.newIntent (ToTestifyOrderDetailsAct.this, businessId, "totestify"), 1002);
                        }
                    }
                });
            }
        }

        final InvoiceBean invoice = detail.getInvoice ();
        // Unlike the address row, the invoice row is set up even when invoice is null, following
        // the same paid/unpaid rules.
        if(invoice != null && !TextUtils.isEmpty(invoice.getName ())){
            invoiceTVPair.setValue (Util.switchShowInfo(invoice.getName ()));
            invoiceTVPair.setStatus (TitleValuePairStatus.COMPLETE);
        }else{
            if (orderInfo == null || !"3".equals (orderInfo.getFinalPayFeeStatus ())) {
                invoiceTVPair.setValue (R.string.service_info_to_be_perfect);
                invoiceTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            }else{
                invoiceTVPair.setValue (R.string.service_info_not_input);
                invoiceTVPair.setStatus(TitleValuePairStatus.END);
            }
        }
        invoiceTVPair.setTitleClick (R.string.service_invoice_info, new OnClickListener () {
            @Override
            public void onClick(View v) {
                // Paid orders only view the invoice by name or show a toast; unpaid ones open the
                // invoice list for editing under request 1002.
                if(orderInfo != null && "3".equals (orderInfo.getFinalPayFeeStatus ())){
                    if(invoice != null && !TextUtils.isEmpty(invoice.getName())){
                        //查看

                        startActivity (CheckInvoiceAct.newIntent (ToTestifyOrderDetailsAct.this, invoice.getName ()));
                    }else{
                        showToast (R.string.tip_order_info_has_not_edited);
                    }
                }else{
                    //编辑
                    startActivityForResult (InvoicesListAct.newIntent (ToTestifyOrderDetailsAct.this, businessId, "totestify"), 1002);
                }

            }
        });

        if (orderInfo != null) {
            // The fee arrives as a string and is parsed to a Double; for example "12.5" becomes
            // 12.5 and is then formatted by FormatMoneyUtil for priceTV.
            Double price = Double.parseDouble (orderInfo.getFinalPayFee ());
            String priceText = FormatMoneyUtil.formatMoney (this, price);
            priceTV.setText (priceText);
        }
    }

    @Override
    public void onClick(View view) {
        // Audio is stopped before handling any click, so it does not keep playing behind the pay
        // screen.
        stopMediaPlay ();
        switch (view.getId ()) {
            case R.id.btn_certification_order_detail_pay:
                // tradeFlag and orderNo are whatever the last successful load stored.
                Intent intent = PayAct.newIntent (this, tradeFlag, orderNo);
                startActivityForResult (intent, 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave the page as it is.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case 1001:
                    loadData ();
                    // After payment the page reloads and also reports RESULT_OK to its own caller;
                    // edits under 1002 only reload.
                    setResult (RESULT_OK);
                    break;
                case 1002:
                    loadData ();
                    break;
            }
        }
    }

    private void stopMediaPlay() {
        // The null checks let onDestroy call this even when the player or views were never set up;
        // the icon is reset only if audio was actually playing.
        if(mMediaPlay != null && mMediaPlay.isPlaying () && displayView != null){
            mMediaPlay.stopPlay ();
            displayView.setAudioImage (R.mipmap.icon_document_audio);
        }
    }

    @Override
    protected void onDestroy() {
        stopMediaPlay ();
        super.onDestroy ();
    }
}
