/*
 * Describes one service item inside a ServiceType: its id, service name, service type and three
 * money strings. It has the same fields as PatentService except the category ones, which sit on
 * the parent ServiceType. All values are kept as text and returned as set; no total is worked out
 * from the other two amounts.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class ServiceTypeItem implements Serializable{

    private String id;
    private String servename;//服务项目名称
    private String servetype;
    private String moneyserve;
    private String moneycut;
    /**
     * Stored as given; nothing here checks that it equals the other two amounts combined.
     */
    private String moneysum;

    public void setServename(String servename) {
        this.servename = servename;
    }

    /**
     * Returns the name as set, which may be null.
     */
    public String getServename() {

        return servename;
    }

    public String getId() {
        return id;
    }

    public String getServetype() {
        return servetype;
    }

    public String getMoneyserve() {
        return moneyserve;
    }

    public String getMoneycut() {
        return moneycut;
    }

    public String getMoneysum() {
        return moneysum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setServetype(String servetype) {
        this.servetype = servetype;
    }

    public void setMoneyserve(String moneyserve) {
        this.moneyserve = moneyserve;
    }

    public void setMoneycut(String moneycut) {
        this.moneycut = moneycut;
    }

    public void setMoneysum(String moneysum) {
        this.moneysum = moneysum;
    }
}
