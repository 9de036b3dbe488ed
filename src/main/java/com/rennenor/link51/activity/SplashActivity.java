/*
 * Shows a splash layout and runs first-launch cleanup, then after five seconds makes sure an AES
 * key is saved in app storage and opens CountryListingActivity. doCleanUp gives OneComAppPrefs its
 * context, which getSingleInstance callers such as LoginScreen rely on, so it runs before anything
 * reads preferences.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rennenor.link51.R;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SplashActivity extends Activity
{

	/**
	 * Delay in milliseconds before the key step and the next screen.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 5000;
	/**
	 * Created on the main thread, so the posted runnable runs there; onDestroy clears its queue.
	 */
	private final Handler handler = new Handler();
	SharedPreferences apazinePref;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		CustomPDFViewerActivity.LOG.debug("Enter in splash");
		
		doCleanUp();
		
		// The key is generated after the 5000 ms delay, on the main thread, and just before the
		// next screen opens, unless the splash was closed before then.
		handler.postDelayed(new Runnable()
				{

			@Override
			public void run() 
			{
				try {
					generateAESkeyAndStoreIt();
				} catch (NoSuchAlgorithmException e) {
					Log.e("Serializing SecretKey", "secretKey set up");
					CustomPDFViewerActivity.LOG.error("Serializing SecretKey.....secretKey set up");
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("Serializing SecretKey", "saving data in offline mode for tab");
					CustomPDFViewerActivity.LOG.error("Serializing SecretKey.....secretKey set up");
					e.printStackTrace();
				}
				Intent mainIntent = new Intent(SplashActivity.this,CountryListingActivity.class);
				CustomPDFViewerActivity.LOG.debug("Exit from splash");
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}

				},SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending runnable so a splash closed early neither writes the key nor opens the
		// next screen.
		handler.removeCallbacksAndMessages(null);
	}


	private void generateAESkeyAndStoreIt() throws IOException, NoSuchAlgorithmException {

		// An existing file is left untouched, so the same key is kept across launches.
		File file = new File(getFilesDir(), "apazine.ser");
		if (file.exists()) {
			System.out.println("file already exists");
			Log.i("Generate AES key and serialize it", "file already exists");
		}
		else {    
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			// Keys are 128 bits long.
			keyGenerator.init(128);
			SecretKey secretKey = keyGenerator.generateKey();

			// The file was just found missing, so append mode writes a new file here.
			try (FileOutputStream fileOutputStream = openFileOutput("apazine.ser", Context.MODE_APPEND);
					ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
				objectOutputStream.writeObject(secretKey);

				objectOutputStream.flush();
			} catch (IOException e) {
				// A partly written key would be kept from then on, so it goes and the next launch
				// writes it again.
				file.delete();
				throw e;
			}
			System.out.println("file created");
			Log.i("Generate AES key and serialize it", "file Created");
		}
	}
	
	private void doCleanUp(){
		
		// The context must be set before getSingleInstance is used.
		OneComAppPrefs.setContext(this);
			apazinePref = OneComAppPrefs.getSingleInstance().getAppPrefs();
			// Only the presence of the key is checked. It is written after cleanup, so cleanup
			// runs once until app data is cleared.
			if(apazinePref.contains("isUserComingFirstTime"))
			{
				Log.i("SplashActivity.doCleanUp", "UserAlreadySubscribed");
			}
			else
			{
				Log.i("SplashActivity.doCleanUp", "UserSubscribedFirstTime");

				// The directory is deleted only if it exists and is a directory.
				File pdfReaderFile = new File(Constants.EXTERNAL_STORAGE_DIRECTORY+"/pdfreader/"+"0ea1d2e5e90198c021ecc0de08e279d2");
				if(pdfReaderFile.exists() && pdfReaderFile.isDirectory())
				{
					ResponseParser.deleteDirectory(pdfReaderFile);
				}
				apazinePref.edit().putBoolean("isUserComingFirstTime", true).commit();
			}
			
			
	}
}
