/*
 * Opens an advertisement's link, passed in the intent along with the advertisement id, inside a
 * WebView. It reports the click to the server in the background with the stored guid. While the
 * page is shown it sets the static isAdDisplayed flag of CustomPDFViewerActivity and clears it on
 * pause, and on resume it may show a full-screen advertisement dialog. Back returns to the PDF
 * viewer.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.util.FullScreenDialog;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.PdfServerRequest;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class WebViewActivity extends Activity{

	private WebView webView;
	private OneComAppPrefs appPrefs;
	String guid,advertisementId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        appPrefs = OneComAppPrefs.getSingleInstance();
        Intent intent = getIntent(); 
        String url = intent.getStringExtra("url");
        // Read before initUI, because initUI starts SendUrl and that task needs this id.
        advertisementId = intent.getStringExtra("id");
        initUI();    
        Log.d("WebViewActivity","URL to open when advertisement"+advertisementId+" is clicked is:"+url);
        CustomPDFViewerActivity.LOG.debug("WebViewActivity...."+"URL to open when advertisement"+advertisementId+" is clicked is:"+url);
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
        // Set before the first onResume, so no full-screen ad opens over this page when it first
        // appears. After a pause clears the flag, a later resume can show one.
        CustomPDFViewerActivity.isAdDisplayed = true;
        webView.setWebViewClient(new WebViewClient()); //this keeps page navigation inside the app
    }

	private void initUI()
	{
		webView = (WebView) findViewById(R.id.view);
		webView.requestFocus(View.FOCUS_DOWN);
		// Taking focus on each press and release keeps the page able to receive keyboard input;
		// returning false leaves the touch to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		
		new SendUrl().execute();

	}
	
	@Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setReportLocation(true);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CustomPDFViewerActivity.isAdDisplayed = false;
		CustomPDFViewerActivity.isFullAd = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		File f = new File(Constants.BIG_IMAGE_PATH + "/");
		if (f.exists()) {
			File[] files = f.listFiles();
			// The dialog needs images in the big image folder, no ad already shown, no download in
			// progress and a network.
			if (files != null && files.length>0 && !CustomPDFViewerActivity.isAdDisplayed && !LazyListAdapter.isDownloading && ((AppDelegate)getApplication()).isNetworkAvailable(
					getApplicationContext())) {
				FullScreenDialog.displayFullScreenAdvertisement(WebViewActivity.this).show();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Resets FullScreenDialog.isFullScreen and brings the existing viewer back to the top
		// before this activity closes.
		Intent intent = new Intent();
		intent.setClass(this, CustomPDFViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FullScreenDialog.isFullScreen =false;
		CustomPDFViewerActivity.LOG.debug("\n"+"WebViewActivity..."+"Exit form webview Activity");
		startActivity(intent);
		super.onBackPressed();
	}
	
	/**
	 * Skips the server call when no guid is stored, which the "ERROR" default marks. Network
	 * errors are only printed.
	 */
	public class SendUrl extends AsyncTask<Void,Void,Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			if (appPrefs != null) {
				guid = appPrefs.getAppPrefs().getString("guid","ERROR");
			}
			try {
				if (!guid.equals("ERROR")) {
					PdfServerRequest.serverCall(advertisementId, guid);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
