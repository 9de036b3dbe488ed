package com.rennenor.link51.util;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of categories (groups) with their subcategory names (children), drawn like the
 * country list. The preferences are taken to match the CategoryListing call; the rows do not need
 * them.
 */
public class CategoryListAdapter extends CountryListAdapter {

	public CategoryListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData, OneComAppPrefs appPrefs) {
		// The parent keeps this list and map themselves, not copies, so later changes show after
		// notifyDataSetChanged().
		super(context, listDataHeader, listChildData);
	}
}
