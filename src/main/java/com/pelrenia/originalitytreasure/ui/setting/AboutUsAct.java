/*
 * Shows the About Us screen. The overridden hooks inflate the about-us layout, give the header its
 * title and back arrow, and append the version name from Constants.AppInfo to the version label.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class AboutUsAct extends BaseActivity {

    /**
     * Callers start the screen through this intent, which carries no extras because everything
     * shown comes from resources and Constants.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AboutUsAct.class);
    }

    public AboutUsAct() {
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_setting_about_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.header_title_about_us);
        mHeaderView.setArrowBackListener(new BackListener());
    }

    @Override
    protected void showContent() {
    String versionName = Constants.AppInfo.getVersionName();
    StringBuffer buffer = new StringBuffer();
    buffer.append(versionName);
    TextView versionTV = (TextView) findViewById(R.id.tv_about_us_version);
    // append adds the version after any text the layout already gives the label, so a prefix set
    // there stays in front of the version.
    versionTV.append(buffer.toString());
}
}
