/*
 * Describes one step of a patent service by id and name, with a nested price object for that step.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class PatentServiceStepBean implements Serializable {
    private String id;
    private String name;
    /**
     * A nested price object rather than a string, so it stays null until setPrice is called.
     */
    private PatentServicePriceBean price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PatentServicePriceBean getPrice() {
        return price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(PatentServicePriceBean price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }
}
