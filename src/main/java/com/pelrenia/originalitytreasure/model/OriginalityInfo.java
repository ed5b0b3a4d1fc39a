/*
 * Holds one creation's metadata as strings: name, content, thumbnail, storage key, size, checksum,
 * type, times, owner and folder ids. Every field is public, so callers can read or write it
 * directly or through the accessors, and the two ways stay in step because they touch the same
 * field. Being Serializable, it can travel inside an Intent or Bundle as a whole.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class OriginalityInfo implements Serializable {

	/**
	 * The public fields and the setters below are two ways to the same storage; none of them
	 * copies or checks its value.
	 */
	public String name;
	public String content;
	public String thumbnail;
	public String ossObjectkey;
	public String size;
	public String md5;
	public String type;
	/**
	 * Starts as "0" rather than null, so a reader that never set it still gets a non-null string.
	 */
	public String time = "0";
	public String userId;
	public String updatetime;
	public String tmpUrl;
	public String firstTime;
    /**
     * Only field with its accessors declared first; it is stored as one string, and nothing here
     * splits it into separate ids.
     */
    public String folderIds;

    public void setFolderIds(String folderIds) {
        this.folderIds = folderIds;
    }

    public String getFolderIds() {
        return folderIds;
    }

    @Override
    public String toString() {
        // Lists every field except folderIds, so a logged instance does not show its folder ids.
        return "OriginalityInfo [name=" + name + ", content=" + content
                + ", thumbnail=" + thumbnail + ", ossObjectkey=" + ossObjectkey
                + ", size=" + size + ", md5=" + md5 + ", type=" + type
                + ", time=" + time + ", userId=" + userId + ", updatetime="
                + updatetime + ", tmpUrl=" + tmpUrl + ", firstTime="
                + firstTime + "]";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setOssObjectkey(String ossObjectkey) {
        this.ossObjectkey = ossObjectkey;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setTmpUrl(String tmpUrl) {
        this.tmpUrl = tmpUrl;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getOssObjectkey() {
        return ossObjectkey;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getTmpUrl() {
        return tmpUrl;
    }

    public String getFirstTime() {
        return firstTime;
    }


}
