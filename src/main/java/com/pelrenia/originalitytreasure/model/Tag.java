/*
 * Read-only id and name with no setters. Serializable, so tags can be passed in a Bundle.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A label the user puts on creations.
 */
public class Tag implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
