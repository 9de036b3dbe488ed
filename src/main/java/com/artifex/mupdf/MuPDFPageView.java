package com.artifex.mupdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.rennenor.link51.R;

/**
 * The page view of the reader: draws its pages and finds their links through the MuPDFCore set
 * with setCore, which must be called before setPage.
 */
public class MuPDFPageView extends PageView {

	public MuPDFPageView(Context c, Point parentSize) {
		super(c, parentSize);
	}

	/**
	 * pageNo -1 stands for the page being shown.
	 */
	@Override
	protected LinkInfo[] getLinkInfo(int pageNo) {
		// -1 is mapped here, so the core only ever sees real page numbers.
		return getCore().getPageLinks(pageNo == -1 ? mPageNumber : pageNo);
	}

	/**
	 * The links of the page or pages shown, in this view's pixels, for hit testing a tap.
	 */
	@Override
	public LinkInfo[] getUrlLinkInfo() {
		if (isInLandscapeMode(false))
			// PageView keeps the links of a spread, already scaled, as it draws them
			return allLinks == null ? new LinkInfo[0] : allLinks.toArray(new LinkInfo[allLinks.size()]);
		// Page coordinates to view pixels. For example mSourceScale 1.5, width 900 and mSize.x 600
		// give 2.25, so a link left at 100 lands at 225.
		float scale = mSourceScale * getWidth() / mSize.x;
		LinkInfo[] links = getLinkInfo(-1);
		// New objects, so the rectangles getLinkInfo returns keep their page coordinates.
		LinkInfo[] urlLinks = new LinkInfo[links.length];
		for (int i = 0; i < links.length; i++)
			urlLinks[i] = new LinkInfo(links[i].left * scale, links[i].top * scale, links[i].right * scale, links[i].bottom * scale, links[i].pageUrl);
		return urlLinks;
	}

	@Override
	protected void drawPage(Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight, int pageNo) {
		// The core takes the page number second, before the sizes, unlike this method's order.
		getCore().drawPage(bm, pageNo == -1 ? mPageNumber : pageNo, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
	}

	@Override
	protected int getTotalPageCount() {
		return getCore().countPages();
	}

	/**
	 * With b true: whether this is a tablet held in landscape. With b false: whether two-page
	 * spreads are shown, that is also that the document's pages are not landscape themselves.
	 */
	@Override
	public boolean isInLandscapeMode(boolean b) {
		// getCore() is reached only on a tablet in landscape, so elsewhere this works before
		// setCore.
		return getResources().getBoolean(R.bool.isTablet)
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& (b || !getCore().isPDFLandscapeMode());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The html links are found while the page is drawn, and onLayout places their web views
		if (!isReloaded && htmlLinks != null && htmlLinks.size() > 0)
			requestLayout();
	}
}
