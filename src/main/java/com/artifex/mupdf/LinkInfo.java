package com.artifex.mupdf;

import android.graphics.RectF;

/**
 * A link of a page: its rectangle (in page coordinates from the core, or in view pixels once
 * PageView has scaled it) and the URI it points at.
 */
public class LinkInfo extends RectF {
	/**
	 * Null for a link without a target; isUrl then answers false.
	 */
	public String pageUrl;

	public LinkInfo(float l, float t, float r, float b, String url) {
		super(l, t, r, b);
		pageUrl = url;
	}

	/**
	 * True for web links; embed, hdembed, html and mailto links are not.
	 */
	public boolean isUrl() {
		// startsWith("http") takes https links too.
		return pageUrl != null && pageUrl.startsWith("http");
	}
}
