/*
 * Serializable, read-only pair of a folder id and a folder name.
 */
package com.pelrenia.originalitytreasure.model;

public class Folder implements java.io.Serializable {
    private String folderid;
    private String foldername;


    public String getFolderid() {
        return folderid;
    }

    public String getFoldername() {
        return foldername;
    }
}
