/*
 * Plays a YouTube video by loading a small HTML page with an embed iframe into a WebView. The
 * iframe address is built from the "v" parameter of the url extra. The client is set once in
 * onCreate, but the page is built and loaded in onStart, so it reloads each time the activity
 * becomes visible.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rennenor.link51.R;
import com.rennenor.link51.util.AppWebViewClient;
import com.flurry.android.FlurryAgent;

public class YoutubeViewerActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_website);
		WebView webView = (WebView) findViewById(R.id.preview_website_webView);
		webView.setWebViewClient(new AppWebViewClient(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		WebView webView = (WebView) findViewById(R.id.preview_website_webView);

		// Requires the intent to carry extras that include a url.
		String url = getIntent().getExtras().getString("url");
		
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// loadData reads its data as percent-encoded, so %25 yields a literal percent sign and the
		// frame renders at 100% width and 95% height.
		String frame = "<html><body  style=\"background: black;\"><iframe class=\"youtube-player\" width=\"100%25\" height=\"95%25\" type=\"text/html\"  src=\""
				+ getEmbedYouTubeUrl(url) + "\" frameborder=\"0\"></body></html>";
		webView.loadData(frame, "text/html", "utf-8");
		Log.i("YoutubeViewerActivity ","In Started "+url+", "+frame);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private String getEmbedYouTubeUrl(final String url) {
		Uri uri = Uri.parse(url);
		// the video id is encoded so it cannot break out of the iframe markup
		String embedUrl = "http://www.youtube.com/embed/"
				+ Uri.encode(uri.getQueryParameter("v"));
		return embedUrl;
	}
}
