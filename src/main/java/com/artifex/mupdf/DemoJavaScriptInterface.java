package com.artifex.mupdf;

import android.os.Handler;
import android.webkit.WebView;

/**
 * Schedules a one-off zoom of the web view's document to PageView.scaleValue, about one
 * millisecond after construction.
 */
final class DemoJavaScriptInterface {

	private Handler handler = new Handler();

	DemoJavaScriptInterface(final WebView webView) {
		handler.postDelayed(new Runnable(){

			public void run() {
				// Apply the current page scale to the loaded document
				webView.loadUrl("javascript:(function() { document.body.style.zoom ='" + PageView.scaleValue + "'; })()");
			}}, 1);
	}

}
