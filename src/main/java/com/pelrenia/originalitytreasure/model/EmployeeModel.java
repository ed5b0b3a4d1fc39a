/*
 * Combines server fields with two client-side ones used by a sorted, selectable list; only
 * sortLetters and checked can change after parsing.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A member of the company. sortLetters (the index letter of realName) and checked (selected in the list)
 * are set on the client.
 */
public class EmployeeModel implements Serializable {

    private String id;
    private String realName;
    private String duty;
    private String sortLetters;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public String getDuty() {
        return duty;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Flips the selection in place; calling it twice restores the original state.
     */
    public void toggleCheckedState() {
        checked = !checked;
    }
}
