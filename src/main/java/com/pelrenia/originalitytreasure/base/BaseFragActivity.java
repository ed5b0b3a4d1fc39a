/*
 * Marks fragment-hosting screens so BaseActivity skips its page-level analytics calls.
 */
package com.pelrenia.originalitytreasure.base;

public abstract class BaseFragActivity extends BaseActivity {

	@Override
	protected boolean isContainFragment() {
		return true;
	}
}
