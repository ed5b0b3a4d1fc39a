package com.pelrenia.originalitytreasure.cache;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;

/**
 * @description 数据缓存 只缓存当前登陆用户的数据
 */
public class CacheManager {
	private ACache mCache;
	private static CacheManager mInstance;

	private CacheManager() {
		mCache = ACache.get(App.getAppContext());
	}

	/**
	 * 获取单例
	 * CacheManager
	 */
	public static CacheManager getInstance() {
		// Created lazily on the first call.
		if (mInstance == null) {
			mInstance = new CacheManager();
		}
		return mInstance;
	}

	public String get(String key) {
		String value = null;
		// Keys get the user id appended, so "list" for user 42 becomes "list_42". With no login or
		// a null key, this returns null.
		if (Constants.hashLogin() && key != null) {
			String id = Constants.getUserInfo().getId();
			value = mCache.getAsString(key + "_" + id);
		}
		return value;
	}

	/**
	 * Stores data as its Gson JSON text, which get(key) returns for the caller to parse back.
	 */
	public void put(String key, Object data) {
		put(key, new com.google.gson.Gson().toJson(data));
	}

	public void put(String key, String content) {
		// With no login or a null key, the write is silently dropped.
		if (Constants.hashLogin() && key != null) {
			String id = Constants.getUserInfo().getId();
			mCache.put(key + "_" + id, content);
		}
	}
}
