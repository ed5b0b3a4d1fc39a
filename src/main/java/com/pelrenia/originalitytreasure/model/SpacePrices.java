/*
 * Read-only strings. PaySpaceAdapter shows space as the row text, appends 元 to price and matches
 * id against its selected id.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * A storage-space package on sale: its size and price.
 */
public class SpacePrices {
    private String id;
    private String space;
    private String price;

    public String getId() {
        return id;
    }

    public String getSpace() {
        return space;
    }

    public String getPrice() {
        return price;
    }
}
