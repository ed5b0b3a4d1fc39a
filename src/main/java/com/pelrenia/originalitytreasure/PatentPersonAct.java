/*
 * Screen for entering a patent applicant's details, with a header save action, where touching
 * outside a field hides the soft keyboard.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;

/**
 * 专利申请人信息
 */
public class PatentPersonAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeaderRightText(R.string.application_per, R.string.save,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, PatentPersonAct.class);
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_patent_person;
	}

	@SuppressWarnings({ "static-access", "unused" })
	@Override  
	public boolean onTouchEvent(MotionEvent event) {
		// When a view has focus, the keyboard is hidden from its window. The touch counts as
		// handled only if the keyboard was actually open and got hidden. With no focus, the normal
		// handling applies.
		InputMethodManager mIManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			return super.onTouchEvent(event);
		}
		boolean isOpen = mIManager.hideSoftInputFromWindow(focus
				.getWindowToken(), 0);
		return isOpen;
	}
}
