/*
 * Builds profile update parameters from an avatar URL and a LoginUser, sending every key on each
 * request so null values go out as empty strings.
 */
package com.pelrenia.originalitytreasure.api.request;

import android.text.TextUtils;

import com.ixdavan.lib.http.RequestParams;
import com.pelrenia.originalitytreasure.model.LoginUser;

/**
 * 更新用户个人信息请求
 */
@SuppressWarnings("serial")
public class UserInfoUpdateRequest extends RequestParams {

	/**
	 * info must not be null, since each getter is called on it; an empty or null avatar becomes ""
	 * so the key is always present.
	 */
	public UserInfoUpdateRequest(String avatar, LoginUser info) {
		if (!TextUtils.isEmpty(avatar)) {
			put("avatar", avatar);
		} else {
			put("avatar", "");
		}
		put("nick_name", info.getNickName() == null ? "" : info.getNickName());
		put("realname", info.getRealName() == null ? "" : info.getRealName());
		put("sex", info.getSex() == null ? "" : info.getSex());
		put("mobile", info.getMobile() == null ? "" : info.getMobile());
		put("phone", info.getPhone() == null ? "" : info.getPhone());

		put("email", info.getEmail() == null ? "" : info.getEmail());
		put("zip_code", info.getZipCode() == null ? "" : info.getZipCode());
		put("country", info.getCountry() == null ? "" : info.getCountry());
		put("province", info.getProvince() == null ? "" : info.getProvince());
		put("city", info.getCity() == null ? "" : info.getCity());
		// getAddress is sent under the shorter key "addr".
		put("addr", info.getAddress() == null ? "" : info.getAddress());
		
		put("wechatNum", info.getWechatNum() == null ? "" : info.getWechatNum());
	}

}
