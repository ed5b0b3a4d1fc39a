package com.pelrenia.originalitytreasure.ui.main.mine.applicant;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class CheckApplicantAct extends BaseActivity {

    private HeaderView headerView;
    private TextView applicantNameTv, applicantNumberTv, licenseTipTv;
    private RelativeLayout licenseEmptyLayout, licenseLayout;
    private ImageView showImageIv;

    /**
     * Read from the intent as a Serializable extra; a null bean leaves the views as the layout
     * defines them.
     */
    private ApplicantBean applicantBean;
    private String businessType;

    public static Intent newIntent(Context context, ApplicantBean applicantBean, String businessType) {
        Intent intent = new Intent(context, CheckApplicantAct.class);
        intent.putExtra("applicant", applicantBean);
        intent.putExtra("businessType", businessType);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_check_applicant;
    }

    @Override
    protected void initData() {
        // A missing extra leaves applicantBean or businessType null, and showContent then fills
        // nothing.
        if (getIntent() != null) {
            applicantBean = (ApplicantBean) getIntent().getSerializableExtra("applicant");
            businessType = getIntent().getStringExtra("businessType");
        }
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        applicantNameTv = (TextView) findViewById(R.id.tv_applicant_name);
        applicantNumberTv = (TextView) findViewById(R.id.tv_applicant_license_number);
        showImageIv = (ImageView) findViewById(R.id.iv_applicant_enterprise_license);
        licenseTipTv = (TextView) findViewById(R.id.tv_tip_license);
        licenseLayout = (RelativeLayout) findViewById(R.id.rl_license_layout);
        licenseEmptyLayout = (RelativeLayout) findViewById(R.id.rl_layout_no_content);

        setHeaderView();
    }

    private void setHeaderView() {
        headerView.setTitle(R.string.header_title_check_applicant);
        headerView.setArrowBackListener(new BackListener());
    }

    @Override
    protected void showContent() {
        // With no applicant or an empty type nothing is filled in, and a type outside the four
        // cases below likewise leaves every view untouched.
        if (applicantBean != null && !TextUtils.isEmpty(businessType)) {
            switch (businessType) {
                case "trademark":
                    // An empty name still shows the company-name label alone; otherwise the name
                    // is appended directly after the label text with no separator.
                    if (TextUtils.isEmpty(applicantBean.getName())) {
                        applicantNameTv.setText(getString(R.string.company_name));
                    } else {
                        applicantNameTv.setText(getString(R.string.company_name) + applicantBean.getName());
                    }
                    applicantNumberTv.setVisibility(View.GONE);
                    // Without a licence URL the no-content layout is made visible in place of the
                    // image; otherwise ImageLoader loads the URL into the image view
                    // asynchronously with the licence display options.
                    if (TextUtils.isEmpty(applicantBean.getLicenceUrl())) {
                        licenseEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ImageLoader.getInstance().displayImage(applicantBean.getLicenceUrl(),
                                showImageIv, DisplayImageOptionsUtil.showLicenseOptions);
                    }
                    break;
                case "copyright":
                    if (TextUtils.isEmpty(applicantBean.getName())) {
                        applicantNameTv.setText(getString(R.string.company_name));
                    } else {
                        applicantNameTv.setText(getString(R.string.company_name) + applicantBean.getName());
                    }
                    // An empty card number is shown as the licence-id label followed by a fixed
                    // placeholder text.
                    if (TextUtils.isEmpty(applicantBean.getCard())) {
                        applicantNumberTv.setText(getString(R.string.company_license_id) + "未填写");
                    } else {
                        applicantNumberTv.setText(getString(R.string.company_license_id) + applicantBean.getCard());
                    }
                    licenseLayout.setVisibility(View.GONE);
                    licenseTipTv.setVisibility(View.GONE);
                    break;
                case "patent":
                    if (TextUtils.isEmpty(applicantBean.getName())) {
                        applicantNameTv.setText(getString(R.string.company_name));
                    } else {
                        applicantNameTv.setText(getString(R.string.company_name) + applicantBean.getName());
                    }
                    if (TextUtils.isEmpty(applicantBean.getCard())) {
                        applicantNumberTv.setText(getString(R.string.company_license_id) + "未填写");
                    } else {
                        applicantNumberTv.setText(getString(R.string.company_license_id) + applicantBean.getCard());
                    }
                    licenseLayout.setVisibility(View.GONE);
                    licenseTipTv.setVisibility(View.GONE);
                    break;
                case "totestify":
                    if (TextUtils.isEmpty(applicantBean.getName())) {
                        applicantNameTv.setText(getString(R.string.company_name));
                    } else {
                        applicantNameTv.setText(getString(R.string.company_name) + applicantBean.getName());
                    }
                    if (TextUtils.isEmpty(applicantBean.getCard())) {
                        applicantNumberTv.setText(getString(R.string.company_license_id));
                    } else {
                        applicantNumberTv.setText(getString(R.string.company_license_id) + applicantBean.getCard());
                    }
                    licenseLayout.setVisibility(View.GONE);
                    licenseTipTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
