/*
 * A language's id and display name, listed under a Country.
 */
package com.rennenor.link51.model;

import java.io.Serializable;

public class Language implements Serializable {

	private static final long serialVersionUID = 1L;

	private String languageId;
	private String languageName;

	public Language(String languageId, String languageName) {
		this.languageId = languageId;
		this.languageName = languageName;
	}

	public String getLanguageId() {
		return languageId;
	}

	public String getLanguageName() {
		return languageName;
	}
}
