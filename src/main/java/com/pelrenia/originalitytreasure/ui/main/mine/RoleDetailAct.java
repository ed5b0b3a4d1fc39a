/*
 * Shows a plain list of role names passed in by the caller. newIntent stores them under "roles",
 * initData reads them back, and findViews hands them to a one-line ArrayAdapter. Nothing is loaded
 * from the network, so showContent has no work to do.
 */
package com.pelrenia.originalitytreasure.ui.main.mine;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;

/**
 * 角色: all the roles of the user.
 */
public class RoleDetailAct extends BaseActivity {
    private ArrayList<String> roles;

    public static Intent newIntent(Context context, ArrayList<String> roles) {
        Intent intent = new Intent(context, RoleDetailAct.class);
        // The key must match the one read in initData.
        intent.putStringArrayListExtra("roles", roles);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_role_detail;
    }

    @Override
    protected void initData() {
        roles = getIntent().getStringArrayListExtra("roles");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.personal_item_role);
        headerView.setArrowBackListener(new BackListener());
        ListView listView = (ListView) findViewById(R.id.lv_roles);
        // Uses roles as read in initData, so initData has to run before findViews for the list to
        // have its data.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, roles));
    }

    @Override
    protected void showContent() {
    }
}
