package com.ixdavan.lib.http;

/**
 * A handler whose answers are read as text (UTF-8).
 */
public class TextHttpResponseHandler extends AsyncHttpResponseHandler {
}
