/*
 * A category id and name with the subcategories found under it. The magazine list builds these
 * from its products and hands them to the category screen.
 */
package com.rennenor.link51.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String categoryName;
	private ArrayList<SubCategories> subcategoryArray;

	public Category(String categoryId, String categoryName, ArrayList<SubCategories> subcategoryArray) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.subcategoryArray = subcategoryArray;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Returns the stored list itself, which the magazine list adds to while grouping; the
	 * constructor keeps the list it is given.
	 */
	public ArrayList<SubCategories> getSubcategoryArray() {
		return subcategoryArray;
	}
}
