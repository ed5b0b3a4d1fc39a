/*
 * Callback for a login result: sign-up with user info, cancel, or error.
 */
package com.pelrenia.originalitytreasure.thirdPartyLogin;

/**
 * 接口：这是授权之后的回调
 */

public interface OnLoginListener {

	void onSignUp(UserInfo userInfo);
	
	void onCancel();
	
	void onError();


}
