/*
 * Holds just role_name with no setter. Serializable, so it can be stored in a Bundle or Intent
 * extra.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A role of the logged-in user, e.g. boss, IPR or inventor.
 */
public class Role implements Serializable {

    private String role_name;

    public String getRole_name() {
        return role_name;
    }
}
