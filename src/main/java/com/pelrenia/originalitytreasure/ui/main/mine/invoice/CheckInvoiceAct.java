/*
 * Shows a single invoice name read-only. newIntent stores the name under the "invoiceName" extra,
 * initData reads it back, and findViews puts it into a text view under a header with a back arrow.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class CheckInvoiceAct extends BaseActivity {

    private String invoiceName;

    public static Intent newIntent(Context context, String invoiceName) {
        Intent intent = new Intent(context, CheckInvoiceAct.class);
        // This key must match the one read in initData.
        intent.putExtra("invoiceName", invoiceName);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_check_invoice;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // A missing extra leaves invoiceName null, and setText then shows an empty view.
            invoiceName = getIntent().getStringExtra("invoiceName");
        }
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_check_invoice);
        headerView.setArrowBackListener(new BackListener());

        TextView invoiceTV = (TextView) findViewById(R.id.tv_check_invoice_invoice);
        invoiceTV.setText(invoiceName);
    }

    @Override
    protected void showContent() {

    }
}
