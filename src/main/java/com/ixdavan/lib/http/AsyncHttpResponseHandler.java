/*
 * Holds the callbacks of one request and a cancel flag. AsyncHttpClient.post calls start on the
 * caller's thread, and deliver later checks isCancelled on the main thread before calling
 * onSuccess or onFailure and then onFinish.
 */
package com.ixdavan.lib.http;

/**
 * Callbacks of one request, delivered on the main thread in the order
 * onPreExecute (on the caller's thread, before the request) → onSuccess or onFailure → onFinish.
 * After cancle() before the answer is delivered, the handler gets no further callback, not even onFinish;
 * once onSuccess or onFailure has run, onFinish follows.
 */
public class AsyncHttpResponseHandler {

	/**
	 * Volatile because the flag is written on one thread and read in deliver on the main thread.
	 */
	private volatile boolean cancelled;

	protected void onPreExecute() {
	}

	/**
	 * By default the status is dropped and the body is passed to the one-argument form. A subclass
	 * overrides whichever form it needs.
	 */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(String content) {
	}

	/** content is null when no answer arrived (connection error, time-out). */
	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}

	public void cancle() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	void start() {
		// Resets the flag, so a handler cancelled on an earlier request still receives the answer
		// to a new one.
		cancelled = false;
		onPreExecute();
	}
}
