/*
 * Serializable applicant summary holding an id, a name, a licence URL and a card value, each a
 * String with a plain getter and setter.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class ApplicantBean implements Serializable {
	private String id;
	private String name;
	private String licenceUrl;

	private String card;


	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLicenceUrl() {
		return licenceUrl;
	}

	public String getCard() {
		return card;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLicenceUrl(String licenceUrl) {
		this.licenceUrl = licenceUrl;
	}

	public void setCard(String card) {
		this.card = card;
	}



}
