/*
 * Read-only holder for one comment: its text, an image path, a name and a time, all as strings.
 */
package com.pelrenia.originalitytreasure.model;

public class Comment {
    private String commentContent;
    private String imagePath;
    private String name;
    private String time;


    public String getCommentContent() {
        return commentContent;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
