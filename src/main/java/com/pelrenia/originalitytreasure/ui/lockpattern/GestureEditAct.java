/*
 * Lets the user set a gesture password by drawing the same pattern twice. The draw callback checks
 * each pattern for length, stores the first valid one and shows it on the indicator, then compares
 * the second against it. A match saves the pattern and resets both wrong-attempt counters in user
 * preferences, then finishes with OK. A mismatch keeps the stored first pattern for further
 * attempts, and the reset button sends the user back to the first step.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 设置手势密码
 */
public class GestureEditAct extends BaseActivity implements View.OnClickListener {

	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	private TextView mTextReset;
	private LockIndicator mLockIndicator;
	/**
	 * mIsFirstInput and mFirstPassword together track the step: true with null before the first
	 * valid pattern, false with the stored pattern after it.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, GestureEditAct.class);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_edit_gesture;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView.setTitle(R.string.header_title_set_pattern);
		headerView.setArrowBackListener(new BackListener());
		mLockIndicator = (LockIndicator) findViewById(R.id.widget_lock_indicator);
		mTextTip = (TextView) findViewById(R.id.tv_edit_gesture_tip);
		mTextReset = (TextView) findViewById(R.id.tv_edit_gesture_reset);
		mGestureContainer = (FrameLayout) findViewById(R.id.fl_edit_gesture_container);
		// 重置手势按钮
		mTextReset.setOnClickListener(this);
		// Receives each finished pattern as a string; the two check callbacks are left empty here.
		mGestureContentView = new GestureContentView(this, false, "", new
				GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						// A short pattern leaves mIsFirstInput untouched, so the user repeats the
						// same step after the red shaking tip.
						if (!isInputPassValidate(inputCode)) {
							mTextTip.setText(R.string.setting_tip_lock_pattern_less);
							mTextTip.setTextColor(Color.parseColor("#cc3333"));
							Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditAct.this, R
									.anim.shake);
							mTextTip.startAnimation(shakeAnimation);
							mGestureContentView.clearDrawlineState(0L);
						} else {
							// First valid pattern: keep it for comparison, show it on the
							// indicator, and offer reset.
							if (mIsFirstInput) {
								mFirstPassword = inputCode;
								updateCodeList(inputCode);
								mGestureContentView.clearDrawlineState(0L);
								mTextReset.setVisibility(View.VISIBLE);
								mTextTip.setText(R.string.setting_tip_edit_lock_pattern_again);
							} else {
								// Confirmation succeeds only when the second pattern equals the
								// stored first one exactly.
								if (inputCode.equals(mFirstPassword)) {
									if (App.getPreferencesManager().userGet("has_gesture_track", true)) {
										App.getPreferencesManager().userSave("has_gesture_track", true);
									}
									App.getPreferencesManager().userSave("gesture_password", inputCode);//保存值
									//手势验证密码上限值，登录密码上限值重置
									App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);
									App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", 0);

									mGestureContentView.clearDrawlineState(0L);
									showToast("设置成功");
									setResult(RESULT_OK);
									finish();
								} else {
									mTextTip.setText(R.string.setting_tip_edit_lock_pattern_false);
									mTextTip.setTextColor(Color.parseColor("#cc3333"));
									Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditAct
											.this, R.anim.shake);
									mTextTip.startAnimation(shakeAnimation);
									// The pattern is cleared with 100L here rather than the 0L
									// used elsewhere, while the stored first pattern stays for the
									// next try.
									mGestureContentView.clearDrawlineState(100L);
								}
							}
							// Runs after either branch of a valid pattern, so the first valid draw
							// moves to the confirm step and later draws stay there.
							mIsFirstInput = false;
						}
					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		if (App.getPreferencesManager().userGet("has_gesture_track", true)) {
			App.getPreferencesManager().userSave("has_gesture_track", true);
		}
		mGestureContentView.setParentView(mGestureContainer);
		// The indicator starts empty until a first pattern is stored.
		updateCodeList("");
		// The result is OK from the start, so leaving by the back arrow also reports RESULT_OK.
		setResult(RESULT_OK);
	}

	@Override
	protected void showContent() {
	}

	/**
	 * @return 输入的密码是否合法
	 */
	private boolean isInputPassValidate(String inputPassword) {
		// Null, empty or under four characters is rejected; e.g. a four-character code passes, a
		// three-character one fails.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

	/**
	 * 更新代码链表
	 */
	private void updateCodeList(String inputCode) {
		// 更新选中图案
		mLockIndicator.setPath(inputCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Reset clears the indicator, restores the grey prompt, hides itself and forgets the
			// stored first pattern, so the next valid draw is a first input again.
			case R.id.tv_edit_gesture_reset:
				// 清除已输入的手势，重新输入
				updateCodeList("");
				mTextTip.setText(R.string.setting_tip_edit_lock_pattern);
				mTextTip.setTextColor(Color.parseColor("#535353"));
				mTextReset.setVisibility(View.GONE);
				// 设置第一次输入
				mIsFirstInput = true;
				mFirstPassword = null;
				break;
			default:
				break;
		}
	}
}
