/*
 * Holds one search's text, page number and two arrays of match rectangles, with a static slot that
 * other code sets and reads. get returns null until set has been called.
 */
package com.rennenor.link51.activity;

import android.graphics.RectF;

class SearchTaskResult {
    private static SearchTaskResult singleton;
    public final String searchText;
    public final int pageNumber;
    public final RectF[] searchBoxes;
    public final RectF[] searchBoxes1;
    SearchTaskResult(String _searchText, int _pageNumber, RectF[] _searchBoxes, RectF[] _searchBoxes1) {
    	this.searchText = _searchText;
    	this.pageNumber = _pageNumber;
    	this.searchBoxes = _searchBoxes;
    	this.searchBoxes1 = _searchBoxes1;
    }

    public static SearchTaskResult get() {
        return singleton;
    }
    public static void set(SearchTaskResult r) {
        singleton = r;
    }
}
