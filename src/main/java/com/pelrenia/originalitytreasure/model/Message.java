/*
 * Read-only holder for a message's state, time and title, all strings.
 */
package com.pelrenia.originalitytreasure.model;

public class Message {
    private String state;
    private String time;
    private String title;


    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
