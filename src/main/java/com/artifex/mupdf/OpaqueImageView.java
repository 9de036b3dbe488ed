package com.artifex.mupdf;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that tells the framework it paints every pixel, so nothing is drawn behind it.
 */
public class OpaqueImageView extends ImageView {

	public OpaqueImageView(Context context) {
		super(context);
	}

	@Override
	public boolean isOpaque() {
		// Holds only while the image drawn fills the whole view.
		return true;
	}
}
