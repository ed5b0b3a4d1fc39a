/*
 * Hosts the personal daily-report list screen. newIntent packs the employee name, user id and an
 * optional last report time into extras. initData hands those extras to a new PersonalReportsFrag
 * as its arguments, and showContent attaches that fragment to the layout container. The date
 * travels as a yyyy-MM-dd string, or as an empty string when no time is given, which the fragment
 * replaces with the server's current date.
 */
package com.pelrenia.originalitytreasure.ui.main.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseFragActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人日报
 *
 */
public class PersonalReportAct extends BaseFragActivity {
	private PersonalReportsFrag fragment;

	public static Intent newIntent(Context context, String name, String userId,
			Long lastReportTime) {
		Intent intent = new Intent(context, PersonalReportAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("employee", name);
		bundle.putString("userId", userId);

		// lastReportTime is taken as epoch milliseconds, and this pattern matches the one
		// PersonalReportsFrag parses with, so the two must change together.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		if (null == lastReportTime) {
			bundle.putString("formatDailyTime", "");
		} else {
			bundle.putString("formatDailyTime",
					formatter.format(new Date(lastReportTime)));
		}
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_personal_daily;
	}

	@Override
	protected void initData() {
		fragment = new PersonalReportsFrag();
		fragment.setArguments(getIntent().getExtras());
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void showContent() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The fragment field is set in initData, so it must be built before this transaction runs.
		fragmentTransaction.add(R.id.fl_personal_daily_container, fragment);
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
	}
}
