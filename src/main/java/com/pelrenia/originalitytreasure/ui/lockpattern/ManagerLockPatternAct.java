/*
 * Settings screen for the gesture lock, driven by two per-user preference keys: "gesture_password"
 * (the stored pattern) and "has_gesture_track". The lock toggle opens the edit screen when no
 * pattern is stored, or the verify screen when one exists; both report back under request code 0.
 * onActivityResult then re-reads the stored pattern to set the toggle and to show or hide the
 * track and modify rows. The modify row opens the modify screen under code 1. onResume re-syncs
 * the toggle with storage whenever the screen returns.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

public class ManagerLockPatternAct extends BaseActivity {

    /**
     * Reflects whether a pattern is stored; calling setChecked on it also fires its change
     * listener.
     */
    private ToggleButton setGestureLock;
    private TitleValuePairView modifyGestureView;
    private RelativeLayout mGestureTrackLayout;

    public static Intent newIntent(Context context) {
        return new Intent(context, ManagerLockPatternAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_manager_lock_pattern;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.setting_app_gesture);
        headerView.setArrowBackListener(new BackListener());
        setGestureLock = (ToggleButton) findViewById(R.id.setting_lock_toggle_button);
        mGestureTrackLayout = (RelativeLayout) findViewById(R.id.rl_setting_track);

        // A screen opens only when the new toggle state disagrees with storage. When setChecked is
        // called with the stored state, as in the sync code below, nothing opens.
        setGestureLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                        startActivityForResult(GestureEditAct.newIntent(ManagerLockPatternAct.this), 0);
                    }
                } else {
                    if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                        startActivityForResult(GestureVerifyAct.newIntent(ManagerLockPatternAct.this, true), 0);
                    }
                }
            }
        });

        // Kept local because only the listener and the initial sync below use it.
        ToggleButton setGestureTrack = (ToggleButton) findViewById(R.id.setting_lock_track_toggle_button);

        // Each change writes straight to preferences; no other screen is involved.
        setGestureTrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    App.getPreferencesManager().userSave("has_gesture_track", true);
                } else {
                    App.getPreferencesManager().userSave("has_gesture_track", false);

                }
            }
        });

        modifyGestureView = (TitleValuePairView) findViewById(R.id.setting_modify_gesture_pwd);
        // Modifying needs an existing pattern; without one, a hint toast is shown.
        modifyGestureView.setTitleClick(R.string.setting_modify_gesture_password, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mGestureValue = App.getPreferencesManager().userGet("gesture_password", "");
                if (!TextUtils.isEmpty(mGestureValue)) {
                    startActivityForResult(GestureModifyAct.newIntent(ManagerLockPatternAct.this), 1);
                } else {
                    showToast(R.string.setting_tip_modify_gesture_password);
                }
            }
        });

        // Initial sync. With a pattern stored, setChecked(true) fires the listener, which does
        // nothing because the pattern is non-empty.
        String value = App.getPreferencesManager().userGet("gesture_password", "");
        if (!TextUtils.isEmpty(value)) {
            setGestureLock.setChecked(true);
            // The track toggle is only unchecked when false was saved; otherwise it keeps its
            // layout state.
            if (!App.getPreferencesManager().userGet("has_gesture_track", false)) {
                setGestureTrack.setChecked(false);
            }
        } else {
            // With no pattern, the track and modify rows are hidden until a pattern is created.
            mGestureTrackLayout.setVisibility(View.GONE);
            modifyGestureView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored here, leaving any flipped toggle for onResume to re-sync.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 0 comes from either the edit or the verify screen, so storage is read again
                // to see which outcome happened.
                case 0:
                    String mGestureValue = App.getPreferencesManager().userGet("gesture_password", "");
                    if (!TextUtils.isEmpty(mGestureValue)) {
                        setGestureLock.setChecked(true);
                        mGestureTrackLayout.setVisibility(View.VISIBLE);
                        modifyGestureView.setVisibility(View.VISIBLE);

                    } else {
                        // The pattern is gone: the rows are hidden, the toggle is unchecked, and
                        // this screen returns RESULT_OK and closes.
                        mGestureTrackLayout.setVisibility(View.GONE);
                        modifyGestureView.setVisibility(View.GONE);
                        setGestureLock.setChecked(false);
                        setResult(RESULT_OK);
                        finish();
                    }

                    break;
                // Code 1 comes from the modify screen. RESULT_OK is always returned, but the
                // screen only closes when Constants.hashLogin() is false.
                case 1:
                    setResult(RESULT_OK);
                    if (!Constants.hashLogin()) {
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against fields that findViews has not assigned yet.
        if (mGestureTrackLayout != null && modifyGestureView != null && setGestureLock != null) {
            if (TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                mGestureTrackLayout.setVisibility(View.GONE);
                modifyGestureView.setVisibility(View.GONE);
                setGestureLock.setChecked(false);
            } else {
                setGestureLock.setChecked(true);
            }
        }
    }
}
