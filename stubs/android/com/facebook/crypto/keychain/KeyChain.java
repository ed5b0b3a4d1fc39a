/*
 * Stand-in for Facebook Conceal (com.facebook.crypto), used because Conceal is served only as an AAR with
 * native libraries that cannot load here. It hands on to javax.crypto (AES-GCM). Only the members the app uses.
 */
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

public interface KeyChain {

    /** The AES key (16 bytes). */
    byte[] getCipherKey() throws KeyChainException;

    /** A fresh IV (Crypto.IV_LENGTH bytes) for one encryption. */
    byte[] getNewIV() throws KeyChainException;
}
