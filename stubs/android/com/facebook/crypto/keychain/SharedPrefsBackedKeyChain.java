/*
 * Stand-in for Facebook Conceal (com.facebook.crypto), used because Conceal is served only as an AAR with
 * native libraries that cannot load here. It hands on to javax.crypto (AES-GCM). Only the members the app uses.
 */
package com.facebook.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.Crypto;

import java.security.SecureRandom;

/** Keeps a random key in SharedPreferences, made on first use. */
public class SharedPrefsBackedKeyChain implements KeyChain {

    private static final String PREFS = "crypto";
    private static final String CIPHER_KEY = "cipher_key";

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() {
        String stored = prefs.getString(CIPHER_KEY, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.DEFAULT);
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        prefs.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.DEFAULT)).apply();
        return key;
    }

    @Override
    public byte[] getNewIV() {
        byte[] iv = new byte[Crypto.IV_LENGTH];
        random.nextBytes(iv);
        return iv;
    }
}
