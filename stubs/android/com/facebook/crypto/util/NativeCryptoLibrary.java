/*
 * Stand-in for Facebook Conceal (com.facebook.crypto), used because Conceal is served only as an AAR with
 * native libraries that cannot load here. It hands on to javax.crypto (AES-GCM). Only the members the app uses.
 */
package com.facebook.crypto.util;

/** Nothing native is loaded: javax.crypto does the work. */
public interface NativeCryptoLibrary {
}
