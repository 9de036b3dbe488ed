/*
 * Shows the bundled Instructions.html in a WebView and exposes sendLogs to its script as
 * AndroidFunction. sendLogs zips the app's log file and offers it for mailing along with device
 * details. Orientation follows the tablet flag, and the page is reloaded in onStart each time the
 * screen becomes visible. Leaving by the back key or the close view returns to
 * CustomPDFViewerActivity with FLAG_ACTIVITY_CLEAR_TOP and the extra flag "true". onPause and
 * onResume use the shared isAdDisplayed and isFullAd flags to decide whether a full-screen ad
 * appears.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.util.AppWebViewClient;
import com.rennenor.link51.util.FullScreenDialog;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.OneComAppPrefs;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstructionsScreen extends Activity {

	private ImageView closeView;
	private boolean isTablet = false,isDelete = false;
	String regId,deviceType;
	private OneComAppPrefs appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			// Tablets rotate with the sensor and phones stay portrait; deviceType goes into the
			// mail body later.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			deviceType = "Android Tablet";
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			deviceType = "Android Phone";
		}
		setContentView(R.layout.more_info);
		appPrefs = OneComAppPrefs.getSingleInstance();		
		// GCMRegistrar returns an empty string when the device is not registered; the value is
		// sent as the push token in the log mail.
		regId = GCMRegistrar.getRegistrationId(this);
		
		WebView myWebView = (WebView) this.findViewById(R.id.webView1);
		// The page reaches sendLogs as AndroidFunction.sendLogs(); on API 17 and later only
		// methods marked @JavascriptInterface are callable from script.
		myWebView.addJavascriptInterface(new MyJavaScriptInterface(this),
				"AndroidFunction");
		// Set on creation, so the first onResume after onCreate skips the advertisement.
		CustomPDFViewerActivity.isAdDisplayed = true;
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new AppWebViewClient(this));
		CustomPDFViewerActivity.LOG.debug("\nEntered in instruction screen");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(true);		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		WebView view = (WebView) this.findViewById(R.id.webView1);
		view.getSettings().setPluginState(PluginState.ON);
		view.setBackgroundColor(Color.TRANSPARENT);
		// Loading here rather than in onCreate reloads the page each time the screen returns from
		// being stopped, for example after the mail chooser.
		view.loadUrl("file:///android_asset/Instructions.html");
		closeView = (ImageView) findViewById(R.id.close_button);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public class MyJavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}
		
		/**
		 * Called on a WebView thread, not the UI thread. It deletes any old Logs.zip, writes
		 * Logs.log into a new zip as its single entry, then starts a mail chooser with the zip
		 * attached.
		 */
		@JavascriptInterface
		public void sendLogs()
	    {
		   try
		   {
			   CustomPDFViewerActivity.LOG.debug("In SendLogs");
			   String rootFolder = Environment.getExternalStorageDirectory().toString();
			   File pdfFile = new File(rootFolder+"/pdfreader/"+"0ea1d2e5e90198c021ecc0de08e279d2"+"/Logs.zip");	
			   if (pdfFile.exists()) 
			   {
				   // isDelete only feeds the next log line; FileOutputStream would overwrite the
				   // file anyway.
				   isDelete = pdfFile.delete();
			   }
			   CustomPDFViewerActivity.LOG.debug("Send Logs Zip Deleted"+ isDelete);
			   String zipFile = rootFolder+"/pdfreader/"+"0ea1d2e5e90198c021ecc0de08e279d2"+"/" +"Logs.zip";
			   byte[] buffer = new byte[1024];
			   // Resources close in reverse order (in, zos, fos), so the zip stream finishes the
			   // archive before the file stream closes.
			   try (FileOutputStream fos = new FileOutputStream(zipFile);
					   ZipOutputStream zos = new ZipOutputStream(fos);
					   FileInputStream in = new FileInputStream(rootFolder+"/pdfreader/"+"0ea1d2e5e90198c021ecc0de08e279d2"+"/Logs.log"))
			   {
				   ZipEntry ze = new ZipEntry("Logs.log");
				   zos.putNextEntry(ze);

				   int len;
				   // Copies in 1024-byte chunks until read() returns -1 at end of file.
				   while ((len = in.read(buffer)) > 0) {
					   zos.write(buffer, 0, len);
				   }
			   zos.closeEntry();
			   CustomPDFViewerActivity.LOG.debug("New zip Attachment created...");
			   }
			   catch(IOException ex){
			   ex.printStackTrace();     
			   // Without the log there is nothing to send, so no mail is offered.
			   return;
			   }
			   String zipName = "Logs.zip";
			   // URL-encoding "Logs.zip" leaves it unchanged, so path names the same file as
			   // zipFile.
			   String encodedZipName = URLEncoder.encode(zipName,"UTF-8");
			   String path = Environment.getExternalStorageDirectory() + "/pdfreader/0ea1d2e5e90198c021ecc0de08e279d2/"+ encodedZipName.trim();
			   Uri uri = Uri.parse("file://"+path);
			  
			   String guid = appPrefs.getAppPrefs().getString("guid", "");
			   String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
			   // The app version in the mail body is the fixed string "4", not read from the
			   // package.
			   String appVersionNum = "4";
			  
			   Intent i = new Intent(Intent.ACTION_SEND);
			   CustomPDFViewerActivity.isAdDisplayed = true;
			   i.setType("text/plain");
			   i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
			   i.putExtra(Intent.EXTRA_SUBJECT, "Logs Attachment");
			   i.putExtra(Intent.EXTRA_TEXT   ,"Device Type:"+deviceType+ "\nAndroid Version:"+androidVersion+"\nAppVersion:"+appVersionNum +"\nGUID:"+guid+"\nPush Token:"+regId);
			   i.putExtra(Intent.EXTRA_STREAM ,uri);
			   // The chooser lets the user pick the sending app; the zip travels as EXTRA_STREAM.
			   mContext.startActivity(Intent.createChooser(i, "Send mail..."));
			   
		   }
		   catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		   
	    }
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.setClass(InstructionsScreen.this, CustomPDFViewerActivity.class);
		// CLEAR_TOP closes any activities above an existing CustomPDFViewerActivity in the task
		// instead of stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomPDFViewerActivity.isAdDisplayed = true;
		CustomPDFViewerActivity.LOG.debug("\nExit from instruction screen");
		startActivity(intent);
		finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomPDFViewerActivity.isAdDisplayed = false;
		// Leaving this screen asks for the full ad; isAdDisplayed is cleared so the next resume
		// may show it.
		CustomPDFViewerActivity.isFullAd = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		File bigImageFolder = new File(Constants.BIG_IMAGE_PATH+"/");
		if(bigImageFolder.exists()){
			File[] files = bigImageFolder.listFiles();
			if(!(files == null) && files.length>0){
				// Unlike CategoryListing, this also requires a network connection and has no
				// fromOtherActivity check.
				if(!CustomPDFViewerActivity.isAdDisplayed && !(LazyListAdapter.isDownloading) && ((AppDelegate) getApplication()).isNetworkAvailable(getApplicationContext())){
					Dialog dialog = FullScreenDialog.displayFullScreenAdvertisement(this);
					dialog.show();				
				}
			}	
		}
	}

	/**
	 * Called from the layout's close view; it does the same as onBackPressed, without the super
	 * call.
	 */
	public void onCloseClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.setClass(InstructionsScreen.this, CustomPDFViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomPDFViewerActivity.isAdDisplayed = true;
		CustomPDFViewerActivity.LOG.debug("\nExit from instruction screen");
		startActivity(intent);
		finish();
	}
}
