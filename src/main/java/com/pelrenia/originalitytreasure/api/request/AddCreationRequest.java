/*
 * Builds request parameters describing a creation's stored file, its owner, md5, time and remark,
 * with the thumbnail key included only when a thumbnail is given.
 */
package com.pelrenia.originalitytreasure.api.request;

import com.ixdavan.lib.http.RequestParams;

/**
 * 创作页图片参数类，保存页面信息
 * 
 */
@SuppressWarnings("serial")
public class AddCreationRequest extends RequestParams {

	public AddCreationRequest(String name, String type, String location, String size, String md5, String secretstate,
			String userid, String time, String th,String remark,String updatetime) {
		super();

		put("name", name);
		put("type", type);
		put("location", location);
		put("size", size);
		put("secretstate", secretstate);
		put("userid", userid);
		put("md5", md5);
		// The time argument is sent under the key "seconds".
		put("seconds", time);
		if(th!=null){
			put("thumbnail", th);
		}
		put("remark", remark);
		put("updatetime", updatetime);
	}
}
