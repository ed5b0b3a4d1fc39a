/*
 * Response type that adds two count fields, listCounts and userCounts, to BaseAppResponse; both
 * are held as Strings, not numbers.
 */
package com.pelrenia.originalitytreasure.api.response;

public class BossConcernedUserResponse<T> extends BaseAppResponse<T> {
	private String listCounts;
	private String userCounts;
	
	public String getListCounts() {
		return listCounts;
	}
	public void setListCounts(String listCounts) {
		this.listCounts = listCounts;
	}
	public String getUserCounts() {
		return userCounts;
	}
	public void setUserCounts(String userCounts) {
		this.userCounts = userCounts;
	}
}
