/*
 * Stand-in for Facebook Conceal (com.facebook.crypto), used because Conceal is served only as an AAR with
 * native libraries that cannot load here. It hands on to javax.crypto (AES-GCM). Only the members the app uses.
 */
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {

    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
