/*
 * Holds a subcategory's id and name, set once by the constructor and read through the two getters;
 * serializable with a fixed serialVersionUID.
 */
package com.rennenor.link51.model;

import java.io.Serializable;

public class SubCategories implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subCategoryId;
	private String subCategoryName;

	public SubCategories(String subCategoryId, String subCategoryName) {
		this.subCategoryId = subCategoryId;
		this.subCategoryName = subCategoryName;
	}

	public String getSubCategoryId() {
		return subCategoryId;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}
}
