/*
 * Groups the service items for one patent category, named by its id and display name.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

public class ServiceType implements Serializable {

    private String genre;//          	专利大类id
    private String genrename;//专利大类名称
    /**
     * Null until set; the getter returns this list itself, so changes through it show up in this
     * object.
     */
    private List<ServiceTypeItem> serviceItems;

    public String getGenre() {
        return genre;
    }

    public String getGenrename() {
        return genrename;
    }

    public List<ServiceTypeItem> getServiceItems() {
        return serviceItems;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setGenrename(String genrename) {
        this.genrename = genrename;
    }

    public void setServiceItems(List<ServiceTypeItem> serviceItems) {
        this.serviceItems = serviceItems;
    }
}
