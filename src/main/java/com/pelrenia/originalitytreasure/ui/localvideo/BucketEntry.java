/*
 * Describes one local video album: its id, name, one video path and an optional thumbnail.
 * Identity rests only on the album id, which lets a list keep a single entry per album.
 */
package com.pelrenia.originalitytreasure.ui.localvideo;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 本地相册item 实体
 */
public class BucketEntry implements Serializable {

	private String bucketUrl = null;       // 视频地址
	private String bucketName;             // 相册名称
	private int bucketId;                  // 相册id
	private Bitmap thumbBitmap;            // 相册缩略图

	public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
		this.bucketId = bucketId;
		this.bucketName = ensureNotNull(bucketName);
		this.bucketUrl = bucketUrl;
	}

	public void setThumbBitmap(Bitmap thumbBitmap) {
		this.thumbBitmap = thumbBitmap;
	}

	public Bitmap getThumbBitmap() {
		return this.thumbBitmap;
	}

	/**
	 * Hash and equality both use only bucketId, ignoring name, URL and thumbnail; e.g. two videos
	 * from album 7 give equal entries, so contains() finds the first one.
	 */
	@Override
	public int hashCode() {
		return bucketId;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof BucketEntry) {
			BucketEntry entry = (BucketEntry) object;
			return bucketId == entry.bucketId;
		} else {
			return false;
		}
	}

	/**
	 * Maps null to an empty string; the constructor applies it to the name, while setBucketName
	 * stores its argument as given.
	 */
	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}

	public String getBucketName() {
		return bucketName;
	}

	public int getBucketId() {
		return bucketId;
	}

	public String getBucketUrl() {
		return bucketUrl;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}

	public void setBucketUrl(String bucketUrl) {
		this.bucketUrl = bucketUrl;
	}

	@Override
	public String toString() {
		return "BucketEntry{" +
				"bucketName='" + bucketName + '\'' +
				", bucketId=" + bucketId +
				", bucketUrl='" + bucketUrl + '\'' +
				'}';
	}
}
