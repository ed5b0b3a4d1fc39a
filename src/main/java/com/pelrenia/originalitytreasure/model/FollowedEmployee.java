/*
 * Serializable record pairing an id with an EmployeeModel and a last report time, which is a boxed
 * Long and so stays null when unset.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class FollowedEmployee implements Serializable {
	private String id;
	private EmployeeModel member;
	private Long lastReportTime; 

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public EmployeeModel getMember() {
		return member;
	}

	public void setMember(EmployeeModel member) {
		this.member = member;
	}

	public Long getLastReportTime() {
		return lastReportTime;
	}

	public void setLastReportTime(Long lastReportTime) {
		this.lastReportTime = lastReportTime;
	}
}
