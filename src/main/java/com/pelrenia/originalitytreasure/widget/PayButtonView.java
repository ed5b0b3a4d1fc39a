/*
 * Inflates the pay button layout into this FrameLayout and exposes the button so the caller can
 * attach a click handler.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalneto.enterprise.R;

/**
 * A full-width 支付 button, for use as a list footer.
 */
public class PayButtonView extends FrameLayout {

    private final View mPay;

    public PayButtonView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_pay_button, this, true);
        // The button has no listener until the caller sets one through getPay().
        mPay = findViewById(R.id.btn_pay);
    }

    public View getPay() {
        return mPay;
    }
}
