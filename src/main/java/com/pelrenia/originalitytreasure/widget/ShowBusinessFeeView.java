/*
 * Shows an order's total fee with a pay button and opens a fee detail dialog when the fee area is
 * tapped. A caller passes updateView a flag, an OrderInfo and an OnClickPayListener. updateView
 * picks the fee text from the order's status strings, shows or hides the pay button and installs
 * both click handlers. When flag is 1 the view also tracks two booleans that the pay callback
 * receives. The detail dialog's checkbox callback can change the second boolean and rewrite the
 * total.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.model.OrderInfo;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * Describe:显示业务总费用
 */
public class ShowBusinessFeeView extends LinearLayout {

    private Context mContext;
    private View view;
    private TextView payTv;
    private TextView totalFeeTv;
    private LinearLayout mShowFeeLayout;

    /**
     * Set to true when updateView gets flag 1; passed unchanged to the pay callback.
     */
    private boolean isPatentBusiness; // 是专利业务吗？
    /**
     * Set to true only when both the tax and official fee statuses avoid "3" and "0"; the dialog's
     * checkbox callback later overwrites it.
     */
    private boolean isTaxAndOfficialChecked; //是专利业务 ，且完税和官费是否被选中的了

    public ShowBusinessFeeView(Context context) {
        super(context);
        operations(context);
    }

    public ShowBusinessFeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        operations(context);
    }

    /**
     * Shared by both constructors: inflates the layout into this view and then resolves the
     * children, which must exist before updateView is called.
     */
    private void operations(Context context){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.widget_show_business_fee,null);
        addView(view);
        initView();
    }

    private void initView(){
        payTv = (TextView) findViewById(R.id.tv_pay);
        totalFeeTv = (TextView) findViewById(R.id.tv_total_fee);
        mShowFeeLayout = (LinearLayout) findViewById(R.id.ly_show_fee);
    }

    /**
     * 更新视图控件
     * @param orderInfo 业务对象
     * @param clickPayListener 点击付款的回调
     */
    public void updateView(final int flag, final OrderInfo orderInfo, final OnClickPayListener clickPayListener){
        // With a null order or a null listener nothing is updated, so the view keeps whatever it
        // showed before.
        if (orderInfo != null && clickPayListener != null){
            //专利的一些处理
            if (flag == 1) {
                isPatentBusiness = true;

                //默认完税和官费都被选中了
                if (!"3".equals(orderInfo.getTaxFeeStatus()) && !"3".equals(orderInfo.getOfficialFeeStatus())
                        && !"0".equals(orderInfo.getTaxFeeStatus()) && !"0".equals(orderInfo.getOfficialFeeStatus())) {
                    isTaxAndOfficialChecked = true;
                }
            }

            //处理业务的付款总费用值，并更新填充
            if ("3".equals(orderInfo.getFinalPayFeeStatus())){//已经付款了走这里；付款包括付款总额和付款退款金额，一般退款按优惠活动退还则直接使用final_pay_fee字段值展示，暂时没有
                String value = String.format(mContext.getString(R.string.widget_show_business_fee_value), orderInfo.getFinalPayFee());
                totalFeeTv.setText(value);
            }else if ("1".equals(orderInfo.getFinalIsWaitPay())){ //没有付款 且待付款状态（1：是）走这里
                String needPayPrice;
                // When the service fee status is "3", the amount owed is the tax fee plus the
                // official fee, summed as numbers and turned back into text by concatenation, so
                // converted values 100.0 and 50.0 give "150.0". Otherwise the final pay fee string
                // is shown unchanged.
                if ("3".equals(orderInfo.getServiceFeeStatus())) { //服务费退费了
                    needPayPrice = "" + (Util.String2Double(orderInfo.getTaxFee())
                            + Util.String2Double(orderInfo.getOfficialFee()));
                } else {
                    needPayPrice = orderInfo.getFinalPayFee();
                }

                String value = String.format(mContext.getString(R.string.widget_show_business_fee_value), needPayPrice);
                totalFeeTv.setText(value);
            }else { //不是已经付款，也不是待付款，即价格类型未定，需要经过业务人员确认后给定
                //没有付款 且待付款状态(2：否) 直接显示需要业务人员确认给予询价
                totalFeeTv.setText(R.string.widget_show_business_fee_for_confirm);
                // The confirm message is drawn in a fixed color parsed from a hex string; the
                // other branches leave the text color untouched.
                totalFeeTv.setTextColor(Color.parseColor("#fc0101"));
            }

            //右侧付款按钮,已经付款了，隐藏
            if ("3".equals(orderInfo.getFinalPayFeeStatus())){ //已经付款了走这里；付款包括付款总额和付款退款金额，一般退款按优惠活动退还则直接使用final_pay_fee字段值展示，暂时没有。
                payTv.setVisibility(View.GONE);
            } else if ("2".equals(orderInfo.getFinalIsWaitPay())){ //不是已付款，如果不是 待付款状态（2：否）则走这里，隐藏：此时一般需要业务人员去确认给予报价，客户后期需要支付的时候再看
                payTv.setVisibility(View.GONE);
            } else {
                payTv.setVisibility(View.VISIBLE);
            }

            // The listener reads the fields at click time, so a choice made in the detail dialog
            // is reflected in the next pay click.
            payTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPayListener.onClick(isPatentBusiness,isTaxAndOfficialChecked);
                }
            });
            mShowFeeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every tap, from the same flag, order and pay
                    // listener that were passed to updateView.
                    FeeDetailDialog feeDetailDialog = new FeeDetailDialog(mContext);
                    feeDetailDialog.builder().setDialog(flag,orderInfo,clickPayListener);
                    if (flag == 1){
                        feeDetailDialog.setOnClickCheckboxListener(new FeeDetailDialog.OnClickCheckboxListener() {
                            @Override
                            public void onClick(boolean isPatentBusiness, boolean isTaxAndOfficialChecked) {
                                // Stores the dialog's choice and switches the total between the
                                // final pay fee when checked and the service fee alone when
                                // unchecked.
                                ShowBusinessFeeView.this.isTaxAndOfficialChecked = isTaxAndOfficialChecked;

                                String needPayPrice;
                                if (isTaxAndOfficialChecked){
                                    needPayPrice = orderInfo.getFinalPayFee();
                                }else {
                                    needPayPrice = orderInfo.getServiceFee();
                                }

                                String value = String.format(mContext.getString(R.string.widget_show_business_fee_value), needPayPrice);
                                totalFeeTv.setText(value);
                            }
                        });
                    }
                    feeDetailDialog.show();
                }
            });
        }
    }

    /**
     * Receives the two booleans this view holds at the moment the pay button is tapped.
     */
    public interface OnClickPayListener{
        void onClick(boolean isPatentBusiness,boolean isTaxAndOfficialChecked); //若为专利业务且税费和官费被选中了
    }
}
