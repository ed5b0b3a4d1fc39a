/*
 * A focusable PopupWindow whose fee lines and total are filled in by the caller through the
 * getters. Its pay button closes the popup and then calls the OnViewClickListener. show dims the
 * given window to alpha 0.6 before opening it, and the dismiss listener restores 1.0. Because of
 * this, every way of closing it undoes the dim, whether by the button, an outside touch or the
 * back key. The Window passed in must be the one behind the popup, because its attributes are the
 * ones that change.
 */
package com.pelrenia.originalitytreasure.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * 费用明细: the service, official and tax fee lines, the total and a pay button, shown above the
 * bar it is opened from while the screen behind is dimmed. onlyTotal 1 hides the fee lines
 * (a certificate has one price); type is the caller's business kind and changes nothing here.
 */
public class PayPopup extends PopupWindow {

    private final Window mWindow;
    private final TitleValuePairView mServiceCost;
    private final TitleValuePairView mOfficialCost;
    private final TitleValuePairView mTaxCost;
    private final TextView mTotalCost;
    private OnViewClickListener mListener;

    public interface OnViewClickListener {
        void goToPay();
    }

    public PayPopup(Activity activity, Window window, int onlyTotal, int type) {
        // MATCH_PARENT width and WRAP_CONTENT height make a full-width sheet; the final true makes
        // the popup focusable, so it receives the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.widget_pay_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mWindow = window;
        View view = getContentView();
        mServiceCost = (TitleValuePairView) view.findViewById(R.id.tvp_pay_service_cost);
        mOfficialCost = (TitleValuePairView) view.findViewById(R.id.tvp_pay_official_cost);
        mTaxCost = (TitleValuePairView) view.findViewById(R.id.tvp_pay_tax_cost);
        mTotalCost = (TextView) view.findViewById(R.id.tv_pay_total_cost);
        mServiceCost.setTitle("服务费");
        mOfficialCost.setTitle("官费");
        mTaxCost.setTitle("税费");
        // Any value other than 1 keeps all three fee lines visible.
        if (onlyTotal == 1) {
            mServiceCost.setVisibility(View.GONE);
            mOfficialCost.setVisibility(View.GONE);
            mTaxCost.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_pay_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so the window alpha is already back to 1.0 when
                // goToPay runs.
                dismiss();
                if (mListener != null) {
                    mListener.goToPay();
                }
            }
        });
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    public TitleValuePairView getmServiceCost() {
        return mServiceCost;
    }

    public TitleValuePairView getmOfficialCost() {
        return mOfficialCost;
    }

    public TitleValuePairView getmTaxCost() {
        return mTaxCost;
    }

    public TextView getmTotalCost() {
        return mTotalCost;
    }

    public void setmListener(OnViewClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Opens the popup just above anchor.
     */
    public void show(View anchor) {
        setWindowAlpha(0.6f);
        // With Gravity.BOTTOM, y is measured up from the screen bottom. A 48 px anchor bar at the
        // bottom therefore leaves the popup sitting just above that bar.
        showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }

    /**
     * Changes the alpha of the whole activity window, not of a separate dim layer.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = alpha;
        mWindow.setAttributes(lp);
    }
}
