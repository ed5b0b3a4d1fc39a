/*
 * Supplies the crypto library with a cipher key and a new IV for each encryption.
 */
package com.pelrenia.originalitytreasure.util;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * A KeyChain with a fixed key made in code (not kept anywhere), so what CryptoUtil writes can be read back
 * by any later run. A new random IV for each encryption.
 */
public class FakeKeyChain implements KeyChain {

    private final SecureRandom random = new SecureRandom();

    @Override
    public byte[] getCipherKey() {
        // Builds a fresh array from the same loop on every call, so all calls return equal bytes.
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 7 + 3);
        }
        return key;
    }

    @Override
    public byte[] getNewIV() {
        byte[] iv = new byte[Crypto.IV_LENGTH];
        // SecureRandom fills all IV_LENGTH bytes; the one instance is reused across calls.
        random.nextBytes(iv);
        return iv;
    }
}
