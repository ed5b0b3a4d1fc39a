/*
 * Forwards every CookieStore call to one static store taken from a new java.net.CookieManager.
 * That store keeps cookies in memory only, so they are lost when the process ends.
 */
package com.pelrenia.originalitytreasure.network;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The app's cookies, kept in memory and shared by every instance, so that clearing one clears
 * them all.
 */
public class CustomCookieStore implements java.net.CookieStore {

    private static final java.net.CookieStore STORE = new CookieManager().getCookieStore();

    /**
     * Same effect as removeAll, but without its boolean result.
     */
    public void clear() {
        STORE.removeAll();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        STORE.add(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return STORE.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return STORE.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return STORE.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return STORE.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return STORE.removeAll();
    }
}
