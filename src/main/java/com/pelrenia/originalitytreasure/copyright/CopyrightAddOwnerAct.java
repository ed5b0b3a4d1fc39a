/*
 * Hosts two applicant entry pages, person then company, in a ViewPager kept in step with a
 * two-button RadioGroup. newIntent packs businessId and businessType as extras, and onCreate hands
 * that same bundle to both fragments as their arguments, which is where they read the business to
 * attach the applicant to.
 */
package com.pelrenia.originalitytreasure.copyright;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalneto.enterprise.R;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 版权登记-添加申请人
 *
 */
public class CopyrightAddOwnerAct extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.rg_authentivcation)
    private RadioGroup radioGroup;

    @ViewInject(R.id.viewpager_authentication)
    private ViewPager viewPager;

    private RadioButton[] buttons = new RadioButton[2];

    public static Intent newIntent(Context context, String id, String type) {
        Intent intent = new Intent(context, CopyrightAddOwnerAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("businessId", id);
        bundle.putString("businessType", type);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_add_copyright_owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        bundle.getString("businessType");
        initHeader("申请人");
        List<Fragment> fragments = new ArrayList<Fragment>();
        Fragment fragmentPerson = new CopyrightAddPersonFrag();
        fragmentPerson.setArguments(bundle);
        fragments.add(fragmentPerson);
        Fragment fragmentCompany = new CopyrightAddCompanyFrag();
        fragmentCompany.setArguments(bundle);
        fragments.add(fragmentCompany);
        // The first two children of the RadioGroup are taken in order, so child 0 must be the
        // person button and child 1 the company button to match the page order.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (RadioButton) radioGroup.getChildAt(i);
        }

        // Checked before the listener is attached below, so this initial check does not call
        // onCheckedChanged.
        buttons[0].setChecked(true);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), this, fragments));
        viewPager.setOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Checking the matching button fires onCheckedChanged, which asks the pager for the page
        // it already shows.
        buttons[pageIndex].setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkId) {

        // Maps the button ids to pages 0 and 1; other ids are ignored.
        switch (checkId) {
            case R.id.personal_authentication:
                viewPager.setCurrentItem(0);
                break;
            case R.id.company_authentication:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

}
