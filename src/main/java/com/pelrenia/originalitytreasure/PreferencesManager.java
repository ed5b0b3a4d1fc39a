/*
 * Singleton wrapper over the "AppConfig" preference store. It keeps the last login name in memory,
 * loaded once at construction and written through on each change, and reads and writes the storage
 * bucket and data-center values, each with a fixed default.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;

import com.ixdavan.lib.util.BasePerferencesManager;

public class PreferencesManager extends BasePerferencesManager {

	private static final String KEY_OLD_LOGIN_NAME = "old_login_name";
	private static final String OSS_BUCKET = "bucket";
	private static final String OSS_DATA = "data_center";

	private static PreferencesManager instance;

	/**
	 * Created lazily on first call from the application context, so no activity is held by the
	 * static instance.
	 */
	public static PreferencesManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesManager(context.getApplicationContext());
		}
		return instance;
	}

	private PreferencesManager(Context context) {
//		防止在类外部创建对象
		
		super(context, "AppConfig");
		loadData();
	}

	private void loadData() {	// 从配置中读取数据
		try {
			// Any read failure is swallowed, leaving the old login name null.
			mOldLoginName = getString(KEY_OLD_LOGIN_NAME, null);
		} catch (Exception e) {
		}
	}

	// 上次登录名
	private String mOldLoginName;
	public String getOldLoginName() {
		return mOldLoginName;
	}
	/**
	 * Updates the in-memory copy and the stored value together, so getOldLoginName stays in step
	 * without rereading storage.
	 */
	public void setOldLoginName(String loginName) {
		this.mOldLoginName = loginName;
		saveString(KEY_OLD_LOGIN_NAME, loginName);
	}
	
	public void setOSSBucket(String bucket) {
		saveString(OSS_BUCKET, bucket);
	}

	public String getOSSBucket() {
		// Read from storage on every call, unlike the login name; returns the fixed default when
		// nothing has been saved.
		return getString(OSS_BUCKET, "cyb");
	}
	
	public void setOSSData(String datacenter) {
		saveString(OSS_DATA, datacenter);
	}

	public String getOSSData() {
		return getString(OSS_DATA, "oss.aliyuncs.com");
	}
	
}
