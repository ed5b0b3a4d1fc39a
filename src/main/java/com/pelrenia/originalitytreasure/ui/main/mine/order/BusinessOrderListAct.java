/*
 * Hosts five order-list fragments, one per business tab of a radio group, plus a header filter
 * menu that sets the pay-state filter of the visible tab. initData builds the fragments, each told
 * its tab index through the "fragIndex" argument, and a parallel list of filter ids that all start
 * at "0". findViews wires the header and the radio group, and showContent shows the tab at
 * currentFragmentIndex, which is zero at first. Switching tabs goes through checkFragment, which
 * keeps every added fragment alive and only hides and shows them. Picking a filter stores its id
 * for the current tab and passes it to that tab's fragment, so each tab keeps its own filter.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.ActionItem;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.pop.MenuPopView;

import java.util.ArrayList;
import java.util.List;

public class BusinessOrderListAct extends BaseFragActivity {
    private HeaderView headerView;

    private RadioGroup radioGroup;
    private RadioButton[] radioButtons;
    /**
     * Index into fragments and filterIds of the tab on screen. It starts at 0 and only
     * checkFragment changes it, after its transaction is committed.
     */
    private int currentFragmentIndex;
    private List<CommonOrderFrag> fragments;
    /**
     * Pay-state filter per tab, in the same order as fragments: "-1" all, "0" awaiting payment,
     * "2" paid. The starting "0" matches the fragment's own default filter.
     */
    private List<String> filterIds;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BusinessOrderListAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_order;
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        filterIds = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            CommonOrderFrag commonOrderFrag = new CommonOrderFrag();
            Bundle bundle = new Bundle();
            bundle.putInt("fragIndex", i);
            commonOrderFrag.setArguments(bundle);
            fragments.add(commonOrderFrag);
            filterIds.add("0");
        }
        // Sized for five tabs. setRadioGroup fills it from the group's children, so the layout
        // must hold at most five buttons.
        radioButtons = new RadioButton[5];
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        radioGroup = (RadioGroup) findViewById(R.id.rg_business_type);
        setHeaderView();
        setRadioGroup();
    }

    @Override
    protected void showContent() {
        checkFragment(currentFragmentIndex);
    }

    private void setHeaderView() {
        headerView.setTitle(R.string.header_title_my_orders);
        headerView.setArrowBackListener(new BaseActivity.BackListener());
        headerView.setRightTextAndListener(R.string.order_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPopView popView = initPopWindow();
                // Maps the stored filter id back to the popup row to highlight: "-1" gives row 0,
                // "0" row 1 and "2" row 2, the reverse of the mapping in initPopWindow. Any other
                // id keeps row 0.
                int type = 0;
                String filterId = filterIds.get(currentFragmentIndex);
                if ("-1".equals(filterId)) {
                    type = 0;
                } else if ("0".equals(filterId)) {
                    type = 1;
                } else if ("2".equals(filterId)) {
                    type = 2;
                }
                popView.show(v, type);
            }
        });
    }

    private void setRadioGroup() {
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the tab index by matching the checked id against the stored buttons; for
                // example, the third button's id selects fragment 2.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (checkedId == radioButtons[i].getId()) {
                        checkFragment(i);
                        break;
                    }
                }
            }
        });
    }

    public void checkFragment(int checkedFragmentIndex) {
        // An index past the end of the list is ignored.
        if (fragments != null && fragments.size() > checkedFragmentIndex) {
            BaseFragment checkedFragment = fragments.get(checkedFragmentIndex);
            BaseFragment currentFragment = fragments.get(currentFragmentIndex);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Selecting the tab already on screen skips the pause and the hide, so that fragment
            // is only resumed or shown again.
            if (currentFragmentIndex != checkedFragmentIndex) {
                currentFragment.onPause();
            }

            // A fragment is added to the container only the first time it is chosen. Later it is
            // resumed and shown, which keeps its loaded rows and paging.
            if (checkedFragment.isAdded()) {
                checkedFragment.onResume();
            } else {
                fragmentTransaction.add(R.id.fl_order_list_container, checkedFragment);
            }

            if (checkedFragmentIndex != currentFragmentIndex) {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.show(checkedFragment);
            fragmentTransaction.commit();
            currentFragmentIndex = checkedFragmentIndex;
        }
    }

    /**
     * 初始化pop筛选窗口
     */
    private MenuPopView initPopWindow() {
        MenuPopView popView = new MenuPopView(this);
        popView.addAction(new ActionItem(this, R.string.my_orders_all, null));
        popView.addAction(new ActionItem(this, R.string.my_orders_need_pay, R.mipmap.my_orders_need_pay));
        popView.addAction(new ActionItem(this, R.string.my_orders_already_pay, R.mipmap.my_orders_already_payed));
        popView.setOnItemClickedListener(new MenuPopView.OnItemClickedListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Popup rows map to pay states: row 0 gives "-1", row 1 "0" and row 2 "2". An
                // unknown position leaves an empty string, which is still stored and passed on.
                String payState = "";
                switch (position) {
                    case 0:
                        payState = "-1";
                        break;
                    case 1:
                        payState = "0";
                        break;
                    case 2:
                        payState = "2";
                        break;
                    default:
                        break;
                }
                filterIds.set(currentFragmentIndex, payState);
                CommonOrderFrag commonOrderFrag = fragments.get(currentFragmentIndex);
                commonOrderFrag.updatePayState(payState);
            }
        });
        return popView;
    }
}
