/*
 * Serializable set of values for a registration step: product and step ids, a name, creation ids,
 * a description and a sound recording key. All are Strings passed through plain setters and
 * getters.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class BusinessRegister implements Serializable {
    private String productId;
    private String stepId;

    private String name;
    /**
     * creationIds is a single String, not a list; how several ids are combined into it is up to
     * callers.
     */
    private String creationIds;
    private String description;  //简介

    /**
     * Holds a key that refers to the recording, not the audio itself.
     */
    private String soundrecordKey;

    public void setName(String name) {
        this.name = name;
    }
    public void setCreationIds(String creationIds) {
        this.creationIds = creationIds;
    }
    public void setSoundrecordKey(String soundrecordKey) {
        this.soundrecordKey = soundrecordKey;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }
    public String getCreationIds() {
        return creationIds;
    }

    public String getSoundrecordKey() {
        return soundrecordKey;
    }

    public String getDescription() {
        return description;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getProductId() {
        return productId;
    }

    public String getStepId() {
        return stepId;
    }

}
