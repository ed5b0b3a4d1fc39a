/*
 * Stand-in for Facebook Conceal (com.facebook.crypto), used because Conceal is served only as an AAR with
 * native libraries that cannot load here. It hands on to javax.crypto (AES-GCM). Only the members the app uses.
 */
package com.facebook.crypto;

import java.nio.charset.Charset;

/** Names what is encrypted; the name is bound to the ciphertext, so reading needs the same entity. */
public class Entity {

    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    byte[] getBytes() {
        return name.getBytes(Charset.forName("UTF-8"));
    }
}
