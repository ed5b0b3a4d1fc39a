/*
 * Groups one patent service, by id and name, with its ordered list of steps; each step carries its
 * own price.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

public class PatentServiceBean implements Serializable {
    private String id;
    private String name;
    /**
     * Null until set; the getter returns the stored list, not a copy, so a caller that changes it
     * changes this bean.
     */
    private List<PatentServiceStepBean> stepList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PatentServiceStepBean> getStepList() {
        return stepList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStepList(List<PatentServiceStepBean> stepList) {
        this.stepList = stepList;
    }
}
