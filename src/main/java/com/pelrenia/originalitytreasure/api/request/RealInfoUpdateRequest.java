/*
 * Two factories build user-information update parameters, one for a personal registration and one
 * for a company; both always send userId, registtype, realname and passportid, and add picture
 * fields only when non-empty.
 */
package com.pelrenia.originalitytreasure.api.request;

import android.text.TextUtils;

import com.ixdavan.lib.http.RequestParams;

/**
 * 更新用户相关信息请求（实名信息或basic信息）
 */
@SuppressWarnings("serial")
public class RealInfoUpdateRequest extends RequestParams {
	/**
	 * idpicture and licenseurl are left out entirely when null or "" (TextUtils.isEmpty), rather
	 * than sent blank.
	 */
	public static RealInfoUpdateRequest createPersonal(String userId, String registtype, String idpicture, String licenseurl,
			String realname, String passportid) {
		RealInfoUpdateRequest data = new RealInfoUpdateRequest();
		if (!TextUtils.isEmpty(idpicture)) {
			data.put("idpicture", idpicture);
		}
		if (!TextUtils.isEmpty(licenseurl)) {
			data.put("licenseurl", licenseurl);
		}
		data.put("userId", userId);
		data.put("registtype", registtype);
		data.put("realname", realname);
		data.put("passportid", passportid);
		return data;
	}

	/**
	 * Unlike createPersonal, no licenseurl key is ever sent here.
	 */
	public static RealInfoUpdateRequest createCompany(String userId, String registtype, String realname,
			String passportid, String idpicture) {
		RealInfoUpdateRequest data = new RealInfoUpdateRequest();
		data.put("userId", userId);
		data.put("registtype", registtype);
		data.put("realname", realname);
		data.put("passportid", passportid);
		if (!TextUtils.isEmpty(idpicture)) {
			data.put("idpicture", idpicture);
		}
		return data;
	}

}
