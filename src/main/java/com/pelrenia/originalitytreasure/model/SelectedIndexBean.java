/*
 * Marks a selected item as a pair of indexes, a parent position and a child position within it;
 * both start at 0 until set.
 */
package com.pelrenia.originalitytreasure.model;

public class SelectedIndexBean {
    private int fatherIndex;
    private int sonIndex;

    public int getFatherIndex() {
        return fatherIndex;
    }

    public int getSonIndex() {
        return sonIndex;
    }

    public void setFatherIndex(int fatherIndex) {
        this.fatherIndex = fatherIndex;
    }

    public void setSonIndex(int sonIndex) {
        this.sonIndex = sonIndex;
    }
}
