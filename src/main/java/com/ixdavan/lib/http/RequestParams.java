/*
 * Keeps key/value pairs in insertion order. put replaces a key, add repeats it. getEncoded turns
 * the pairs into the UTF-8 form that AsyncHttpClient.send writes as a POST body or appends as a
 * GET query. toString shows them unencoded.
 */
package com.ixdavan.lib.http;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Form parameters of a request. A null key or value is left out.
 */
@SuppressWarnings("serial")
public class RequestParams implements Serializable {

	/**
	 * Pairs rather than a map, so one key can hold several values and the order of insertion is
	 * the order on the wire.
	 */
	private final List<String[]> params = new ArrayList<String[]>();

	public RequestParams() {
	}

	/** Sets key to value, replacing an earlier value of that key. */
	public void put(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		// Removes every earlier pair with this key, and the new pair goes last. For example, put
		// a=1, add b=2, put a=3 gives "b=2&a=3".
		for (Iterator<String[]> it = params.iterator(); it.hasNext();) {
			if (it.next()[0].equals(key)) {
				it.remove();
			}
		}
		params.add(new String[] { key, value });
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/** Adds one more value under key, keeping the earlier ones. */
	public void add(String key, String value) {
		if (key != null && value != null) {
			params.add(new String[] { key, value });
		}
	}

	/** The application/x-www-form-urlencoded body (UTF-8). */
	String getEncoded() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are escaped with URLEncoder, so "a b&c" becomes "a+b%26c" and
				// cannot split the form.
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Not escaped, so the text can differ from what is sent.
			sb.append(p[0]).append('=').append(p[1]);
		}
		return sb.toString();
	}
}
