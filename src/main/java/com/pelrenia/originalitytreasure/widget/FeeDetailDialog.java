/*
 * Builds a bottom-anchored dialog that breaks an order's fees into service, official and tax rows,
 * shows the total still to pay and offers a pay button. Calls must run in order: the constructor
 * fetches the display and inflater, builder() inflates the layout, caches the views and creates
 * the Dialog, setDialog fills them from an OrderInfo, and show() displays it. For each row, status
 * "0" shows a to-be-confirmed text, "3" a paid amount and any other value an amount due. Two
 * flags, set while filling and by the checkbox, go to the pay listener when the pay text is
 * clicked.
 */
package com.pelrenia.originalitytreasure.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.model.OrderInfo;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * 点击显示费用里出现的支付费用的弹出框
 */
class FeeDetailDialog {
    private Context mContext;
    private LayoutInflater mInflater;
    private Display mDisplay;
    private Dialog mDialog;
    private TextView payTv;
    private ImageView arrowIv;
    private TitleValuePairView serviceTvpv;
    private TitleValuePairView officialTvpv;
    private TitleValuePairView taxTvpv;
    private TextView totalFeeTv;
    private LinearLayout mShowFeeLayout;
    private CheckBox checkBox;
    private TextView taxAndOfficialTv;
    private RelativeLayout taxAndOfficialLayout;
    /**
     * Tracks whether the merged tax-and-official checkbox is ticked; the pay click handler reads
     * it.
     */
    private boolean isTaxAndOfficialChecked;
    /**
     * Set to true in setDialog when businessType is 1 and passed to the pay listener.
     */
    private boolean isPatentBusiness;
    private OnClickCheckboxListener onClickCheckboxListener;

    public void setOnClickCheckboxListener(OnClickCheckboxListener onClickCheckboxListener) {
        this.onClickCheckboxListener = onClickCheckboxListener;
    }

    public FeeDetailDialog(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must run before setDialog or show, since those use the views and mDialog created here. The
     * content gets a minimum width equal to the display width, and the window sits at the
     * bottom-start corner with zero offsets, so the dialog spans the bottom edge.
     */
    public FeeDetailDialog builder() {
        View view = mInflater.inflate(R.layout.widget_dialog_fee_detail, null);
        view.setMinimumWidth(mDisplay.getWidth());
        initView(view);
        mDialog = new Dialog(mContext, R.style.FeeDetailDialogStyle);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.START);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    private void initView(View view) {
        payTv = (TextView) view.findViewById(R.id.tv_pay);
        arrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
        totalFeeTv = (TextView) view.findViewById(R.id.tv_total_fee);
        mShowFeeLayout = (LinearLayout) view.findViewById(R.id.ly_show_fee);
        checkBox = (CheckBox) view.findViewById(R.id.cb_select_tax_and_gov);
        taxAndOfficialTv = (TextView) view.findViewById(R.id.tv_price_tax_and_gov);
        taxAndOfficialLayout = (RelativeLayout) view.findViewById(R.id.rl_tax_and_gov);

        serviceTvpv = (TitleValuePairView) view.findViewById(R.id.dialog_detail_money_serve);
        officialTvpv = (TitleValuePairView) view.findViewById(R.id.dialog_detail_money_gov);
        taxTvpv = (TitleValuePairView) view.findViewById(R.id.dialog_detail_money_tax);
    }

    /**
     * businessType 1 merges tax and official fees into one row with an optional checkbox; 2
     * renames the service row to extras; other values keep separate service, official and tax
     * rows. Returns this so show() can be chained.
     */
    public FeeDetailDialog setDialog(int businessType, final OrderInfo orderInfo, final ShowBusinessFeeView.OnClickPayListener clickPayListener) {
        arrowIv.setImageResource(R.mipmap.down);
        if (businessType == 2) {
            serviceTvpv.setTitle(R.string.widget_show_business_fee_extras);
        } else {
            serviceTvpv.setTitle(R.string.widget_show_business_fee_service);
        }

        if (businessType == 1) {
            officialTvpv.setVisibility(View.GONE);
            taxTvpv.setVisibility(View.GONE);
            taxAndOfficialLayout.setVisibility(View.VISIBLE);
        } else {
            officialTvpv.setTitle(R.string.widget_show_business_fee_official);
            taxTvpv.setTitle(R.string.widget_show_business_fee_tax);
            taxAndOfficialLayout.setVisibility(View.GONE);
        }

        //设置服务费状态
        String serviceFeeStatus = orderInfo.getServiceFeeStatus();
        String value;
        // Switching on a null String throws NullPointerException, so OrderInfo must supply a
        // non-null service fee status; the same holds for the official and tax status switches
        // below.
        switch (serviceFeeStatus) {
            case "0":
                serviceTvpv.setValue(R.string.widget_show_business_fee_for_confirm);
                break;
            case "3":
                value = String.format(mContext.getString(R.string.widget_show_business_fee_has_pay), orderInfo.getServiceFee());
                serviceTvpv.setValue(value);
                break;
            default:
                value = String.format(mContext.getString(R.string.widget_show_business_fee_value), orderInfo.getServiceFee());
                serviceTvpv.setValue(value);
                break;
        }

        if (businessType == 1) {
            isPatentBusiness = true;
            //税费和官费整体显示，处理起来却需要分别判断
            if ("0".equals(orderInfo.getTaxFeeStatus()) && "0".equals(orderInfo.getOfficialFeeStatus())) {
                taxAndOfficialTv.setText(R.string.widget_show_business_fee_for_confirm);
            } else if ("3".equals(orderInfo.getTaxFeeStatus()) && "3".equals(orderInfo.getOfficialFeeStatus())) {
                double taxFee = Util.String2Double(orderInfo.getTaxFee());
                double officialFee = Util.String2Double(orderInfo.getOfficialFee());
                // The sum becomes text by concatenation, so fees that parse to 20 and 100 display
                // as "120.0" rather than "120".
                double sum = taxFee + officialFee;
                value = String.format(mContext.getString(R.string.widget_show_business_fee_has_pay), sum + "");
                taxAndOfficialTv.setText(value);
            } else {
                double taxFee = Util.String2Double(orderInfo.getTaxFee());
                double officialFee = Util.String2Double(orderInfo.getOfficialFee());
                double sum = taxFee + officialFee;
                value = String.format(mContext.getString(R.string.widget_show_business_fee_value), sum + "");
                taxAndOfficialTv.setText(value);

                //是否初始化显示checkbox
                if ("0".equals(orderInfo.getServiceFeeStatus()) || "3".equals(orderInfo.getServiceFeeStatus())) {
                } else {
                    // Seeds the flag from the checkbox's current state, so a pay click made before
                    // any toggle reports what the user sees.
                    isTaxAndOfficialChecked = checkBox.isChecked();
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            String finalPayFee;
                            // Checked means paying everything, so the total shows the order's
                            // final pay fee; unchecked drops tax and official fees and the total
                            // shows only the service fee. The listener always receives isPatent as
                            // true because this path runs only for businessType 1.
                            if (isChecked) {
                                finalPayFee = orderInfo.getFinalPayFee();
                                isTaxAndOfficialChecked = true;
                                if (null != onClickCheckboxListener) {
                                    onClickCheckboxListener.onClick(true, true);
                                }
                            } else {
                                finalPayFee = orderInfo.getServiceFee();
                                isTaxAndOfficialChecked = false;
                                if (null != onClickCheckboxListener) {
                                    onClickCheckboxListener.onClick(true, false);
                                }
                            }

                            String value = String.format(mContext.getString(R.string.widget_show_business_fee_value), finalPayFee);
                            totalFeeTv.setText(value);

                        }
                    });
                }

            }

        } else {
            //设置公务费状态
            String officialFeeStatus = orderInfo.getOfficialFeeStatus();
            switch (officialFeeStatus) {
                case "0":
                    officialTvpv.setValue(R.string.widget_show_business_fee_for_confirm);
                    break;
                case "3":
                    value = String.format(mContext.getString(R.string.widget_show_business_fee_has_pay), orderInfo.getOfficialFee());
                    officialTvpv.setValue(value);
                    break;
                default:
                    value = String.format(mContext.getString(R.string.widget_show_business_fee_value), orderInfo.getOfficialFee());
                    officialTvpv.setValue(value);
                    break;
            }

            //设置税费状态
            String taxFeeStatus = orderInfo.getTaxFeeStatus();
            switch (taxFeeStatus) {
                case "0":
                    taxTvpv.setValue(R.string.widget_show_business_fee_for_confirm);
                    break;
                case "3":
                    value = String.format(mContext.getString(R.string.widget_show_business_fee_has_pay), orderInfo.getTaxFee());
                    taxTvpv.setValue(value);
                    break;
                default:
                    value = String.format(mContext.getString(R.string.widget_show_business_fee_value), orderInfo.getTaxFee());
                    taxTvpv.setValue(value);
                    break;
            }
        }

        //设置要支付的总费用
        String finalPayFeeStatus = orderInfo.getFinalPayFeeStatus();
        // Order of cases: a paid final fee shows that fee; otherwise a wait-pay flag of "1" shows
        // an amount due; anything else shows the to-be-confirmed text in red.
        if ("3".equals(finalPayFeeStatus)) {
            value = String.format(mContext.getString(R.string.widget_show_business_fee_value), orderInfo.getFinalPayFee());
            totalFeeTv.setText(value);
        } else if ("1".equals(orderInfo.getFinalIsWaitPay())) {
            String totalPrice;
            // With the service fee already paid, only tax plus official remain, so the total is
            // their sum; for example, 20 and 100 give "120.0". Otherwise the whole final pay fee
            // is due.
            if ("3".equals(orderInfo.getServiceFeeStatus())) {
                double taxFee = Util.String2Double(orderInfo.getTaxFee());
                double officialFee = Util.String2Double(orderInfo.getOfficialFee());
                double sum = taxFee + officialFee;
                totalPrice = sum + "";
            } else {
                totalPrice = orderInfo.getFinalPayFee();
            }
            value = String.format(mContext.getString(R.string.widget_show_business_fee_value), totalPrice);
            totalFeeTv.setText(value);
        } else {
            totalFeeTv.setText(R.string.widget_show_business_fee_for_confirm);
            // Only this branch sets a text color; the other branches leave the layout's color as
            // it is.
            totalFeeTv.setTextColor(Color.parseColor("#fc0101"));
        }

        //设置支付方式是否显示
        if ("3".equals(finalPayFeeStatus)) { //已支付
            payTv.setVisibility(View.GONE);
        } else if ("2".equals(orderInfo.getFinalIsWaitPay())) { //不需要支付
            payTv.setVisibility(View.GONE);
        } else { //需要支付
            payTv.setVisibility(View.VISIBLE);
        }
        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads both flags at click time, so a checkbox toggle made after setDialog is
                // reflected; clickPayListener must be non-null or the click throws
                // NullPointerException.
                clickPayListener.onClick(isPatentBusiness,isTaxAndOfficialChecked);
            }
        });
        
        mShowFeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the fee summary area closes the dialog, in addition to the back key and
                // the outside taps allowed in builder().
                mDialog.dismiss();
            }
        });
        
        return this;
    }

    /**
     * Notified on each checkbox toggle with the patent flag and the new checked state.
     */
    public interface OnClickCheckboxListener {
        void onClick(boolean isPatent, boolean isChecked);
    }

    public void show() {
        // Requires builder() to have run; otherwise mDialog is null.
        mDialog.show();
    }

}
