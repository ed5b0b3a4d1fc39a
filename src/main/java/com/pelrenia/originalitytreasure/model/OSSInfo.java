/*
 * Gson-mapped storage settings: two storage strings, a bucket name and a timestamp, each read from
 * the JSON key in its SerializedName mark.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OSSInfo {

	/**
	 * datacenter : 存储类型 basetime : 时间戳
	 */
	@Expose
	@SerializedName("cybstorage")
	private String cybstorage;
	@Expose
	@SerializedName("imgstorage")
	private String imgstorage;
	@Expose
	@SerializedName("timestamp")
	private long timestamp;

	/**
	 * The datacenter and basetime accessors read and write the cybstorage and timestamp fields.
	 * Because timestamp is a primitive long, it stays 0 when the JSON lacks it.
	 */
	public String getDatacenter() {
		return cybstorage;
	}

	public void setDatacenter(String datacenter) {
		this.cybstorage = datacenter;
	}

	public long getBasetime() {
		return timestamp;
	}

	public void setBasetime(long basetime) {
		this.timestamp = basetime;
	}

	@Expose
	@SerializedName("bucketName")
	private String bucketName;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getImgstorage() {
		return imgstorage;
	}

	public void setImgstorage(String imgstorage) {
		this.imgstorage = imgstorage;
	}
}
