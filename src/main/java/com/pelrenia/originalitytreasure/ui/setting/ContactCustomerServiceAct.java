/*
 * Shows the help screen. findViews sets up the header and registers this activity as the click
 * listener for the problems row. onClick then opens the common-questions web page in WebAct when a
 * network connection is present, and otherwise shows a no-network toast instead.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class ContactCustomerServiceAct extends BaseActivity implements View.OnClickListener {

    /**
     * Telephone label from the layout, looked up in findViews.
     */
    private TextView mTelephoneView;

    public static Intent newIntent(Context context) {
        return new Intent(context, ContactCustomerServiceAct.class);
    }

    public ContactCustomerServiceAct() {
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_custom_service;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_help);
        headerView.setArrowBackListener(new BackListener());
        RelativeLayout questionRL = (RelativeLayout) findViewById(R.id.ly_problems);
        // The activity itself is the listener, so onClick below handles this row, the only view
        // registered with it.
        questionRL.setOnClickListener(this);
        mTelephoneView = (TextView) findViewById(R.id.tv_content_tel);
        mTelephoneView.getText().toString();
    }

    @Override
    protected void showContent() {

    }


    /**
     * Only the problems row is registered, so v is not inspected.
     */
    @Override
    public void onClick(View v) {
        // With no connection the web page is not opened at all; only the toast appears.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            String title = getString(R.string.header_title_commonly_question);
            // The title comes from resources and the address from APIClient.getYinanjiedaUrl, and
            // WebAct.newIntent carries both to the web screen.
            String webPageUrl = APIClient.getYinanjiedaUrl();
            startActivity(WebAct.newIntent(this, title, webPageUrl));
        }
    }
}
