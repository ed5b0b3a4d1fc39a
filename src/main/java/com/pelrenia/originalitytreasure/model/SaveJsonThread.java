/*
 * Saves a JSON string, with its content and version, to the local cache on a background thread so
 * the caller's thread is not blocked.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.Context;

import com.pelrenia.originalitytreasure.api.database.DBManager;

public class SaveJsonThread extends Thread {
	private String jsonStr;
	private String content;
	private String version;
	private Context context;

	public SaveJsonThread(Context context, String jsonStr, String content,
			String version) {
		this.jsonStr = jsonStr;
		this.content = content;
		this.version = version;
		this.context = context;
	}

	/**
	 * The save happens only when the thread is started with start(); calling run() directly runs
	 * it on the caller's thread.
	 */
	@Override
	public void run() {
		// Thread.run does nothing here, because this thread was made without a Runnable.
		super.run();
		JsonCache jsonCache = new JsonCache(this.jsonStr, this.content,
				this.version);
		// One JsonCache row per run; any exception the database call throws ends only this thread.
		DBManager.getInstance(context).saveJsonCache(jsonCache);
	}

}
