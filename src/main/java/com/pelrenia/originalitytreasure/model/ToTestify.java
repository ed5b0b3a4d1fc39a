/*
 * Read-only strings for one entry: cname, ctime, id, money, ptime, state and type. Only ptime can
 * be changed afterwards, through its setter. Nothing is parsed, so money and both times stay text.
 */
package com.pelrenia.originalitytreasure.model;

public class ToTestify {
    private String cname;
    private String ctime;
    private String id;
    private String money;
    private String ptime;
    private String state;
    private String type;


    public String getCname() {
        return cname;
    }

    public String getCtime() {
        return ctime;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }
}
