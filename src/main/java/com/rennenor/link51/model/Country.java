/*
 * A country's id and name with the languages offered for it, as Language entries.
 */
package com.rennenor.link51.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable {

	private static final long serialVersionUID = 1L;

	private String countryId;
	private String countryName;
	/**
	 * The list passed to the constructor is kept as it is, not copied.
	 */
	private ArrayList<Language> languageArray;

	public Country(String countryId, String countryName, ArrayList<Language> languageArray) {
		this.countryId = countryId;
		this.countryName = countryName;
		this.languageArray = languageArray;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public ArrayList<Language> getLanguageArray() {
		return languageArray;
	}
}
