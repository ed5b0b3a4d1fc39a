/*
 * Mutable list entry of a trademark: ctime, id, name and trademarkPayState, all strings with
 * getters and setters. Nothing converts the pay state, so callers compare or map the raw text.
 */
package com.pelrenia.originalitytreasure.model;

public class Trademark {
    private String ctime;
    private String id;
    private String name;
    private String trademarkPayState;


    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrademarkPayState() {
        return trademarkPayState;
    }

    public void setTrademarkPayState(String trademarkPayState) {
        this.trademarkPayState = trademarkPayState;
    }
}
