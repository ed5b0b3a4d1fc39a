/*
 * Runs form requests over HttpURLConnection. post snapshots the header map on the caller's thread,
 * calls the handler's start, and queues send on a shared thread pool. send builds the request
 * through open, reads it through read, and packs status, body and error into an Answer. deliver
 * then posts that Answer to the main looper, where the handler's cancel flag decides whether any
 * callback runs. The header map, time-out, user agent and cookie manager are shared by every
 * request of the instance, and SyncHttpClient reuses send on the calling thread.
 */
package com.ixdavan.lib.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form posts on background threads over HttpURLConnection and hands the answers to the
 * handler on the main thread. Headers set here go with every later request.
 */
public class AsyncHttpClient {

	/**
	 * A cached pool shared by every client: it starts a new thread when none is idle and reuses
	 * threads that finished, so concurrent posts never wait for each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * In milliseconds; open applies it to both the connect and the read time-out.
	 */
	private int timeout = 10 * 1000;
	private String userAgent;
	/**
	 * Stays null until setCookieStore; while null, open sends no Cookie header and read stores
	 * nothing.
	 */
	private CookieManager cookieManager;
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setCookieStore(CookieStore cookieStore) {
		// ACCEPT_ALL stores every cookie a response sets, whatever domain it names.
		cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** Sets a header, replacing one of the same name; a null value removes it. */
	public void addHeader(String header, String value) {
		// Callers may add headers while a worker thread copies the map in headersNow, so every
		// access goes through this lock.
		synchronized (headers) {
			if (value == null) {
				headers.remove(header);
			} else {
				headers.put(header, value);
			}
		}
	}

	public void removeAllHeaders() {
		synchronized (headers) {
			headers.clear();
		}
	}

	public void cleanHeader() {
		removeAllHeaders();
	}

	/** The headers as "name:value" lines, for logs. */
	public String getHeaderCon() {
		StringBuilder sb = new StringBuilder();
		synchronized (headers) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
			}
		}
		return sb.toString();
	}

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Copied before queuing, so an addHeader made after post returns does not change this
		// request.
		final Map<String, String> sent = headersNow();
		// Runs on the caller's thread before the request is queued: it clears an earlier cancel
		// and calls onPreExecute, so onPreExecute always precedes the answer.
		handler.start();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Answer answer = send("POST", url, params, sent);
				deliver(handler, answer.code, answer.body, answer.error);
			}
		});
	}

	/** A copy of the headers as they are now. */
	protected Map<String, String> headersNow() {
		synchronized (headers) {
			return new LinkedHashMap<String, String>(headers);
		}
	}

	/** What a request came back with: the status, the body, and the error if it failed. */
	protected static class Answer {
		int code;
		String body;
		Throwable error;
	}

	/**
	 * Sends a form request on this thread; a GET carries the form in its query. An HTTP status of
	 * 300 or more counts as an error, with the body kept.
	 */
	protected Answer send(String method, String url, RequestParams params, Map<String, String> sent) {
		Answer answer = new Answer();
		try {
			String form = params == null ? "" : params.getEncoded();
			boolean isGet = "GET".equals(method);
			String target = isGet && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
			HttpURLConnection conn = open(target, method, sent);
			if (!isGet) {
				conn.setDoOutput(true);
				// The form goes in the body as UTF-8, matching the charset that getEncoded uses.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			answer.code = conn.getResponseCode();
			answer.body = read(conn);
			// A status such as 404 still keeps the body that read got from the error stream, so
			// onFailure receives the server's error text.
			if (answer.code >= 300) {
				answer.error = new IOException("HTTP " + answer.code);
			}
		} catch (Throwable e) {
			answer.error = e;
		}
		return answer;
	}

	/** Opens a connection with the given headers, the user agent, the time-out and the cookies. */
	protected HttpURLConnection open(String url, String method, Map<String, String> sent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		// The map is applied after the user agent, and setRequestProperty replaces a value. So a
		// "User-Agent" entry in headers wins over setUserAgent.
		for (Map.Entry<String, String> e : sent.entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
		}
		if (cookieManager != null) {
			try {
				// The cookie manager returns the matching cookies as a "Cookie" header list.
				// addRequestProperty appends each value instead of replacing it.
				Map<String, List<String>> cookies = cookieManager.get(URI.create(url),
						Collections.<String, List<String>> emptyMap());
				for (Map.Entry<String, List<String>> e : cookies.entrySet()) {
					for (String v : e.getValue()) {
						conn.addRequestProperty(e.getKey(), v);
					}
				}
			} catch (IllegalArgumentException ignored) {
				// not a URI the cookie store can take: send without cookies
			}
		}
		return conn;
	}

	/** Reads the answer (or the error body) as UTF-8 and stores the cookies it sets. */
	protected String read(HttpURLConnection conn) throws IOException {
		if (cookieManager != null) {
			try {
				// Stores the Set-Cookie values before the body is read, so cookies are kept even
				// when reading the body later fails.
				cookieManager.put(conn.getURL().toURI(), conn.getHeaderFields());
			} catch (Exception ignored) {
				// cookies are optional
			}
		}
		// For a status of 400 or more, HttpURLConnection throws from getInputStream, so the body
		// comes from the error stream.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			// The error stream is null when the server sent no body; the caller then gets a null
			// body.
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// Disconnects only after the whole body has been read; on the null and exception paths the
		// connection is left open.
		conn.disconnect();
		return bytes.toString("UTF-8");
	}

	private void deliver(final AsyncHttpResponseHandler handler, final int code, final String body,
			final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read on the main thread just before delivery. A cancle issued any
				// time before this point drops onSuccess, onFailure and onFinish together.
				if (handler.isCancelled()) {
					return;
				}
				if (error == null) {
					handler.onSuccess(code, body);
				} else {
					handler.onFailure(error, body);
				}
				handler.onFinish();
			}
		});
	}
}
