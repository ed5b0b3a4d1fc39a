/*
 * Hosts a single MainFrag in its container and keeps a reference to it, so that initInfo can ask
 * the fragment to reload the user's details.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.os.Bundle;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseFragActivity;

/**
 * Home of the older screens: hosts MainFrag, which calls initInfo() once the storage settings
 * have arrived.
 */
public class MainMenuAct2 extends BaseFragActivity {

    private MainFrag mMainFrag;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_main_menu2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the earlier MainFrag, so it is looked up
        // instead of adding a second one.
        if (savedInstanceState == null) {
            mMainFrag = new MainFrag();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main_menu_container, mMainFrag).commit();
        } else {
            mMainFrag = (MainFrag) getSupportFragmentManager().findFragmentById(R.id.fl_main_menu_container);
        }
    }

    /**
     * Brings the signed-in user's details up to date once the session's storage settings are
     * stored.
     */
    public void initInfo() {
        mMainFrag.loadUserInfo();
    }
}
