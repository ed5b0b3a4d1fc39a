/*
 * Hashing and copying run on the background thread, and the OSS upload starts in onPostExecute on
 * the main thread. The uploaded object is named from DateUtil.getTime() plus ".txt", whatever the
 * local file is called.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.os.AsyncTask;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.Util;

import java.io.IOException;

/**
 * Upload task of NewTextAct. The text file is hashed and kept under its md5 in the document
 * directory off the main thread; then it goes to OSS, and TextUploadCallback posts the result to the
 * activity's mHandler. The upload's handle is kept in mTaskHandler so onDestroy can cancel it.
 */
class TextUploadTask extends AsyncTask<Void, Void, Void> {
	final NewTextAct activity;
	private final String path;
	private final String content;
	private final String name;
	/**
	 * Set in doInBackground before onPostExecute runs. The callback receives this task, so it can
	 * read the hash from here.
	 */
	String md5;

	TextUploadTask(NewTextAct activity, String path, String content, String name) {
		this.activity = activity;
		this.path = path;
		this.content = content;
		this.name = name;
	}

	@Override
	protected Void doInBackground(Void... params) {
		md5 = MD5.toFileMD5(path);
		// A failed copy is only logged. The upload in onPostExecute still goes ahead with the
		// original path.
		try {
			Util.copyFile(md5, path, Constants.Directorys.DOCUMENT);
		} catch (IOException e) {
			LogUtils.w(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs after the hash and copy have finished, so mTaskHandler is always written on the
		// main thread.
		activity.mTaskHandler = OSSUtil.uploadFile(DateUtil.getTime() + ".txt", path, null,
				new TextUploadCallback(this, content, name, path));
	}
}
