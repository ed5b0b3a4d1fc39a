/*
 * Mutable record of one locally stored text creation. The four-argument constructor fills
 * everything but id, which stays 0 until setId is called. The empty constructor leaves every
 * string null and id 0, to be filled through the setters.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A text creation saved on the device (table tb_text_originality: name, content, userId, submitFlag).
 * submitFlag "1" means it has been submitted, "0" not yet.
 */
public class TextOriginalityCache implements Serializable {

    private int id;
    private String userId;
    private String textTitle;
    private String textContent;
    /**
     * Kept as a string, so checks must compare against the text "1" or "0", not a number.
     */
    private String submitFlag;

    public TextOriginalityCache() {
    }

    public TextOriginalityCache(String userId, String textTitle, String textContent, String submitFlag) {
        this.userId = userId;
        this.textTitle = textTitle;
        this.textContent = textContent;
        this.submitFlag = submitFlag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getSubmitFlag() {
        return submitFlag;
    }

    public void setSubmitFlag(String submitFlag) {
        this.submitFlag = submitFlag;
    }
}
