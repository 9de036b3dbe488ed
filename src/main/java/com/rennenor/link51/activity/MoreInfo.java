package com.rennenor.link51.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rennenor.link51.R;
import com.rennenor.link51.util.AppWebViewClient;

/**
 * Shows the page named by the "webViewUrl" extra (the dynamic text's more-info page) in a WebView.
 */
public class MoreInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_info);
		WebView webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		// The more-info page may rely on scripts.
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new AppWebViewClient(this));
		// The country list leaves the extra out while no dynamic text has been loaded.
		String url = getIntent().getStringExtra("webViewUrl");
		CustomPDFViewerActivity.LOG.debug("\nEntered in more info screen: " + url);
		// A missing extra leaves the page blank.
		if (url != null)
			webView.loadUrl(url);
	}

	/**
	 * Called by the close button of the more_info layout.
	 */
	public void onCloseClick(View v) {
		finish();
	}
}
