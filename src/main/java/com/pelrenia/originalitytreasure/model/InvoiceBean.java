/*
 * Read-only id and name pair; being Serializable, it can be put into an Intent or a Bundle.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * An invoice title; businesses refer to an invoice by its name.
 */
public class InvoiceBean implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
