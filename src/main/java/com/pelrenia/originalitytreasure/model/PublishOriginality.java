/*
 * Carries the options for publishing creations: the creation type, a description, the public type
 * and the ids of the creations involved, all as strings.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class PublishOriginality implements Serializable {
	private String creationType;
	private String description;
	private String publicType;
	/**
	 * All selected ids sit in one string; nothing here splits it or checks its format, so callers
	 * must agree on the separator.
	 */
	private String ids;
	
	public String getCreationType() {
		return creationType;
	}

	public String getPublicType() {
		return publicType;
	}

	public String getIds() {
		return ids;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setCreationType(String creationType) {
		this.creationType = creationType;
	}

	public void setPublicType(String publicType) {
		this.publicType = publicType;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
