package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * A high-resolution patch being drawn: the bitmaps for the left (bm) and right (bm1) page, the
 * view size it is drawn for and the area of the view it covers.
 */
public class PatchInfo {
	public Bitmap bm, bm1;
	public Point patchViewSize;
	public Rect patchArea;

	/**
	 * Keeps the objects given, not copies, so later changes to them show here.
	 */
	public PatchInfo(Bitmap aBm, Bitmap aBm1, Point aPatchViewSize, Rect aPatchArea) {
		bm = aBm;
		bm1 = aBm1;
		patchViewSize = aPatchViewSize;
		patchArea = aPatchArea;
	}
}
