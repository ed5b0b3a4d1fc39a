/*
 * Read-only step of an order's progress; the numeric flags are ints and updateTime is boxed.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * One step of an order's progress. index 1 is the first step; status 1 means done; hasProcess 1 means
 * a further step follows; updateTime is epoch milliseconds and may be null.
 */
public class OrderStateBean implements Serializable {

    private int index;
    private String desc;
    private int status;
    private int hasProcess;
    /**
     * Long rather than long, so a missing time stays null instead of 0; callers must check it
     * before unboxing.
     */
    private Long updateTime;

    public int getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public int getHasProcess() {
        return hasProcess;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
