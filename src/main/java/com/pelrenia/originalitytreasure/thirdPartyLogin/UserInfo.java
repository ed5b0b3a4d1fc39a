package com.pelrenia.originalitytreasure.thirdPartyLogin;

/**
 * The user data a third-party authorization hands to OnLoginListener.onSignUp.
 */
public class UserInfo {
}
