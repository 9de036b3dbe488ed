package com.rennenor.link51.model;

import android.webkit.WebView;

/**
 * One html extra of a page: the web view that shows it, the link's address and the local html
 * file it loads.
 */
public class Links {

	/**
	 * Only held here; this class neither creates nor releases the web view.
	 */
	private WebView webview;
	private String url;
	private String path;

	public WebView getWebview() {
		return webview;
	}

	public void setWebview(WebView webview) {
		this.webview = webview;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
