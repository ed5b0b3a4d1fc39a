/*
 * Describes one patent service option: its patent category id and name, service name, id, service
 * type, and three money strings for the service fee, a cut and a sum. It stores values only:
 * moneysum is not worked out from moneyserve and moneycut here, so whatever was set is what is
 * returned, even if the three disagree. Nulls and empty strings pass through unchanged.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class PatentService implements Serializable {

    private String genre;//          	专利大类id
    private String genrename;//专利大类名称
    private String servename;//服务项目名称
    private String id;
    /**
     * Has no inline note, unlike genre, genrename and servename above.
     */
    private String servetype;
    private String moneyserve;
    /**
     * Kept as text like the other amounts; no arithmetic is done on it in this class.
     */
    private String moneycut;
    private String moneysum;

    public String getGenre() {
        return genre;
    }

    public String getGenrename() {
        return genrename;
    }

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

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setGenrename(String genrename) {
        this.genrename = genrename;
    }

    public void setServename(String servename) {
        this.servename = servename;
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
