/*
 * A creation as returned by the list and detail endpoints. Only name and tags have setters; every
 * other field stays as it was parsed.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

/**
 * A creation (originality) as the creation list and detail endpoints return it. type: 1 document,
 * 2 picture, 3 audio, 4 video, 6 text; location and thumbnail are file URLs; remark is the text body of a type 6.
 */
public class OriginalityItem implements Serializable {

    private String id;
    private String name;
    /**
     * type is a string, so tests compare text such as "6" rather than numbers.
     */
    private String type;
    private String ctime;
    private String location;
    private String thumbnail;
    private String md5;
    private String remark;
    /**
     * May be null when no tags were sent; setTags replaces the list reference rather than its
     * contents.
     */
    private List<Tag> tags;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getLocation() {
        return location;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMd5() {
        return md5;
    }

    public String getRemark() {
        return remark;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
