/*
 * Shows the subscription offer screen: it fills the price buttons from the billing inventory the
 * application already holds, launches a subscription purchase or restores an existing one, and
 * handles sign-in and sign-out. A finished purchase or a restore stores the chosen Purchase in
 * subscriptionPurchase and sets isRestore; then updateSubscription sends both, with the stored
 * guid, to the server off the main thread. The purchase result reaches mPurchaseFinishedListener
 * only because onActivityResult first hands it to the shared IabHelper. When the server gives a
 * reply other than "invalid", the screen asks the application to refresh and finishes.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.billing.IabHelper;
import com.rennenor.link51.billing.IabResult;
import com.rennenor.link51.billing.Inventory;
import com.rennenor.link51.billing.Purchase;
import com.rennenor.link51.billing.SkuDetails;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.PdfServerRequest;
import com.rennenor.link51.util.ResponseParser;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class SubscriptionScreen extends Activity implements View.OnClickListener {

	public static final String CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.";
	public static final String CONNECTION_ERROR_TITLE = "Connection error";
	public static final String MSG_OK_TEXT = "OK";
	public static final String SERVER_ERROR_MESSAGE = "Fault error at server.";
	public static final String SERVER_ERROR_TITLE = "Server error";

	/**
	 * Billing helper shared through AppDelegate and set in onCreate; onClick and onActivityResult
	 * call it without a null check, so it must be set before either runs.
	 */
	IabHelper mHelper;
	private TextView subscriptionTextView1, subscriptionTextView2;
	private Button  btnLogin, btnRestore,btnYearly, btnMonthly;
	String subscriptionText1, subscriptionText2, loginText1, loginText2;
	private OneComAppPrefs appPrefs;
	private String guid;
	String unlabel, pslabel;
	private ProgressDialog authenticating;
	
	/**
	 * Sent to the server with the purchase: false after a new purchase, true after a restore. It
	 * must be set before updateSubscription is executed.
	 */
	private boolean isRestore;

	/**
	 * True when the purchased inventory already holds a monthly purchase that passes
	 * verifyDeveloperPayload; onClick then refuses any new purchase.
	 */
	Boolean isMonthly = false;
	Boolean isYearly = false;

	/**
	 * The purchase that updateSubscription sends. It is set by the purchase listener or by a
	 * restore before the task starts.
	 */
	Purchase subscriptionPurchase;
	private String TAG = "SubscriptionScreen";
	
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	/**
	 * Logs the outcome of an inventory query; on failure it shows an error dialog and does nothing
	 * else.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {	
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			CustomPDFViewerActivity.LOG.debug("\n SuscriptionScreen...."+"Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return; 
			}
			Log.d(TAG, "Query inventory was successful.");
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen...."+"Query inventory was successful.");
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen...."+"Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Called by IabHelper when the purchase flow ends, after onActivityResult forwards the result.
	 * A failed or unverified purchase shows an error and stops. Otherwise the purchase is kept and
	 * sent to the server as a new purchase when a network is available; without a network a dialog
	 * says so and nothing is sent.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen...."+"Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			} 
			else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			
			//store purchase object as it is sent to the server afterwards
			subscriptionPurchase = purchase;
			
		if (((AppDelegate)getApplication()).isNetworkAvailable(
					getApplicationContext())) {
				isRestore = false;
				new updateSubscription().execute();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionScreen.this);
				builder.setMessage("Network connection not available.")
						.setTitle(CONNECTION_ERROR_TITLE)
						.setCancelable(false)
						.setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		
			// Logged even when the network was missing and nothing reached the server.
			Log.d(TAG, "Purchase successful.");
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen...."+"Purchase successful.");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		// Tablets follow the sensor orientation and phones stay in portrait; isTablet also decides
		// which viewer cache is cleared on sign-out.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if(isTablet)
		{	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
			

		appPrefs = OneComAppPrefs.getSingleInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		// initUI must run before the login state and intent texts are applied, since it binds the
		// buttons and text views that these steps set.
		initUI();
		
		// An isLogin value of 1 in these preferences means signed in. The login button then offers
		// sign-out, and onClick picks its action from that text.
		SharedPreferences prefs = this.getSharedPreferences("com.apazine.glamour",Context.MODE_PRIVATE);
		int isLogin = prefs.getInt("isLogin", 0);
		if (isLogin == 1) {
			btnLogin.setText("Sign Out");
		}
		// The texts and labels passed in are shown here, and they are forwarded to the login
		// screen if the user signs in.
		Intent intent = getIntent();
		if (intent != null) {
			subscriptionText1 = intent.getStringExtra("SubscriptionText1");
			subscriptionText2 = intent.getStringExtra("SubscriptionText2");
			loginText1 = intent.getStringExtra("LoginText1");
			loginText2 = intent.getStringExtra("LoginText2");
			unlabel = intent.getStringExtra("UserName");
			pslabel = intent.getStringExtra("Password");
			subscriptionTextView1.setText(subscriptionText1);
			subscriptionTextView2.setText(subscriptionText2);
		}
		mHelper = ((AppDelegate)getApplication()).getmHelper();
		
		//Prices come from the in-app billing inventory already held by the application
		ArrayList<String> listSKUs = new ArrayList<String>();
		Inventory inApppurchaseInventory = ((AppDelegate)getApplication()).getInventory(); //Inventory that holds the details of the configured SKUs
		 
		//If enabled for the consumer, show monthly subscription
		if(btnMonthly!=null)
		{
			// A price button is null unless initUI bound it, so only a shown option gets a price.
			// When the inventory has no details for the SKU, the button keeps its layout text.
			listSKUs.add("");
			SkuDetails monthlySKUPriceDetails = inApppurchaseInventory.getSkuDetails(""); //retrieve SKU Price details from Inventory 
			if(monthlySKUPriceDetails!=null)
			btnMonthly.setText(monthlySKUPriceDetails.getPrice());
		}
		
		//If enabled for the consumer, show yearly subscription
		if(btnYearly!=null)
		{
			listSKUs.add("");
			SkuDetails yearlySKUPriceDetails = inApppurchaseInventory.getSkuDetails(""); //retrieve SKU Price details from Inventory
			if(yearlySKUPriceDetails !=null)
			btnYearly.setText(yearlySKUPriceDetails.getPrice());
		}
	}
	
	@Override
	protected void onStart() {
		// isTablet is read again on each start, so it is current after the activity comes back.
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		isTablet = getResources().getBoolean(R.bool.isTablet);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Logs the message as an error and also shows it to the user through alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		CustomPDFViewerActivity.LOG.error("\nSubscriptionScreen"+"**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * The OK button has no listener, so pressing it only closes the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen...."+"Showing alert dialog: " + message);
		bld.create().show();
	}

	/** Accepts every purchase; the developer payload is not checked. */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	int width;
	int height;

	boolean isTablet = false;

	/**
	 * Binds the views and makes this activity their click listener. Each subscription layout is
	 * shown or hidden by its condition. Only a shown layout binds its price button and checks the
	 * purchased inventory for an existing subscription, so a hidden option leaves its button null
	 * and its flag false.
	 */
	private void initUI() {
	

		btnLogin = (Button) findViewById(R.id.loginBtn);
		btnLogin.setOnClickListener(this);

		btnRestore = (Button) findViewById(R.id.restoreBtn);
		btnRestore.setOnClickListener(this);

		subscriptionTextView1 = (TextView) findViewById(R.id.subscriptionText1);
		subscriptionTextView2 = (TextView) findViewById(R.id.subscriptionText2);
		LinearLayout layoutYearly = (LinearLayout)findViewById(R.id.yearlySubscription);
		LinearLayout layoutMonthly = (LinearLayout)findViewById(R.id.monthlySubscription);
		LinearLayout layoutlogin = (LinearLayout) findViewById(R.id.printLogin);
		
		SharedPreferences prefsGlamour = this.getSharedPreferences("com.apazine.glamour",Context.MODE_PRIVATE);
		int isLogin = prefsGlamour.getInt("isLogin", 0);
		// Signed-in users don't see the second subscription text.
		if (isLogin == 1) {
			subscriptionTextView2.setVisibility(View.GONE);
		}
			
		if(!"".equals(""))
		{
			layoutYearly.setVisibility(View.VISIBLE);
			btnYearly=(Button) findViewById(R.id.yearlySubscriptionPrice);
			btnYearly.setOnClickListener(this); 
			Purchase PremiumAnnual= ((AppDelegate)getApplication()).getPurchasedInventory().getPurchase("");
			isYearly= PremiumAnnual != null && verifyDeveloperPayload(PremiumAnnual);
		}
		else
		{
			layoutYearly.setVisibility(View.GONE);
		}
		
		if(!"".equals(""))
		{
			layoutMonthly.setVisibility(View.VISIBLE);
			btnMonthly=(Button) findViewById(R.id.monthlySubscriptionPrice);
			btnMonthly.setOnClickListener(this); //Button for monthly subscription
			Purchase PremiumAnnual= ((AppDelegate)getApplication()).getPurchasedInventory().getPurchase("");
			isMonthly= PremiumAnnual != null && verifyDeveloperPayload(PremiumAnnual);
		}
		else
		{
			layoutMonthly.setVisibility(View.GONE);
		}
		
	}

	/**
	 * A new dialog is built on each call; it is shown when the server answers "invalid".
	 */
	private AlertDialog displayErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invalid Credentials").setMessage(
				"Please provide correct username and password.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Every button, sign-in included, first needs subscription support from the billing helper;
	 * without it only an error is shown. The guid read here is the one that updateSubscription
	 * later sends.
	 */
	public void onClick(View v) {
		String payload = "";
		
		if (!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
			return;
		} else {
			guid = appPrefs.getAppPrefs().getString("guid", "");
			Map<String,String>subscriptionParams = new HashMap<String,String>(); //this map records Flurry event for user action on Subscription screen
			// A new purchase is refused while either subscription is already held, whichever
			// button is pressed. For example, with isMonthly true, pressing the yearly button only
			// shows the monthly notice.
			if (v == btnYearly) { 
			if(isMonthly)
				{
					alert("You're currently subscribed to Monthly Subscription!");
				}
				else if (isYearly)
				{
					alert("You're currently subscribed to Yearly Subscription!");
				}
				else
				{
			// The result comes back through onActivityResult with RC_REQUEST and then reaches
			// mPurchaseFinishedListener. The Flurry event is logged when the flow starts, not when
			// it succeeds.
			mHelper.launchPurchaseFlow(this, "","subs", RC_REQUEST, mPurchaseFinishedListener, payload);
			subscriptionParams.put("yearly_identifier", "");
			FlurryAgent.logEvent("SubscriptionPurchase", subscriptionParams);
				}
			}
			else if (v == btnMonthly) { 
				if(isMonthly)
				{
					alert("You're currently subscribed to Monthly Subscription!");
				}
				else if (isYearly)
				{
					alert("You're currently subscribed to Yearly Subscription!");
				}
				else
				{
			mHelper.launchPurchaseFlow(this, "","subs", RC_REQUEST, mPurchaseFinishedListener, payload);
			subscriptionParams.put("monthly_identifier", "");
			FlurryAgent.logEvent("SubscriptionPurchase", subscriptionParams);
				}
			} 
		
			else if (v == btnRestore) {
				Purchase yearly = null;
				Purchase monthly = null;
				Map<String,String> restoreSubscriptionParams = new HashMap<String,String>(); //this map records Flurry event for user action on Subscription screen
				//look up the yearly subscription purchase, if enabled
				if(!"".equals("") && ((AppDelegate)getApplication()).getPurchasedInventory()!=null)
				{
					restoreSubscriptionParams.put("SKU_YEARLY", "");
					yearly = ((AppDelegate)getApplication()).getPurchasedInventory().getPurchase(""); //retrieve purchase from the purchased inventory
				}
				//look up the monthly subscription purchase, if enabled
				if(!"".equals("") && ((AppDelegate)getApplication()).getPurchasedInventory()!=null )
				{
					restoreSubscriptionParams.put("SKU_MONTHLY", "");
					monthly = ((AppDelegate)getApplication()).getPurchasedInventory().getPurchase(""); //retrieve purchase from the purchased inventory
				}
				FlurryAgent.logEvent("RestorePurchase", restoreSubscriptionParams);
				
				if(yearly!=null)
				{
					subscriptionPurchase = yearly;
					Log.d(this.getClass().getSimpleName()+" yearly", yearly.toString());
					CustomPDFViewerActivity.LOG.debug("\n"+this.getClass().getSimpleName()+" yearly"+yearly.toString());
				}
				// This check comes after the yearly one, so when both are held the monthly
				// purchase is the one restored.
				if(monthly!=null)
				{
					subscriptionPurchase = monthly;
					Log.d(this.getClass().getSimpleName()+" monthly", monthly.toString());
					CustomPDFViewerActivity.LOG.debug("\n"+this.getClass().getSimpleName()+" monthly", monthly.toString());
				}
				
				// When a purchase is found and a network is available, the server call runs as a
				// restore.
				if (yearly == null && monthly == null) { //no subscription valid purchase to restore
					complain("No subscription linked to your account!");
				} else if (((AppDelegate)getApplication()).isNetworkAvailable(
						getApplicationContext())) {
					isRestore = true;
					new updateSubscription().execute();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionScreen.this);
					builder.setMessage("Network connection not available.")
							.setTitle(CONNECTION_ERROR_TITLE)
							.setCancelable(false)
							.setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}else if (v == btnLogin) {
				// The button text decides the action: "Sign In" opens the login screen with the
				// labels this screen received and closes this one, while any other text signs out.
				if (btnLogin.getText().equals("Sign In")) {
					Intent loginScreen = new Intent();
					loginScreen.setClassName(this, LoginScreen.class.getName());
					loginScreen.putExtra("LoginText1", loginText1);
					loginScreen.putExtra("LoginText2", loginText2);
					loginScreen.putExtra("UserName", unlabel);
					loginScreen.putExtra("Password", pslabel);
					startActivityForResult(loginScreen, 0);
					finish();
				} else {
					// Logout is a network call, so it runs on its own thread. Its errors are only
					// printed, and the local sign-out below goes ahead without waiting for it.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try {
								guid = appPrefs.getAppPrefs().getString("guid","");
								PdfServerRequest.logout(guid);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();
					// Resetting isLogin and the viewer's cached list makes the app treat the user
					// as signed out; tablets and phones keep different caches.
					SharedPreferences prefs = this.getSharedPreferences("com.apazine.glamour",Context.MODE_PRIVATE);
					prefs.edit().putInt("isLogin", 0).commit();
					if(isTablet)
					{
						CustomPDFViewerActivity.pdfInfoArrayCache = null;
					}
					else
					{
						CustomPDFViewerActivity.pdfInfoCache = null;
					}
					
					btnLogin.setText("Sign In");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.setClass(this, CustomPDFViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Purchase flow results must pass through the helper first. It returns false for requests
	    // it didn't start, and those go to the default handling.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}


	/**
	 * Sends subscriptionPurchase, guid and isRestore to the server while a progress dialog is
	 * shown. These fields must be set before execute is called.
	 */
	private class updateSubscription extends AsyncTask<Void, Integer, Void> {

		String response;

		@Override
		protected void onPreExecute() {
			authenticating = new ProgressDialog(SubscriptionScreen.this);
			authenticating.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authenticating.setMessage("Please wait while we process your request..");
			authenticating.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				Log.d("SubscriptionScreen", "isRestoreValue is"+isRestore);
				CustomPDFViewerActivity.LOG.debug("SubscriptionScreen.....isRestoreValue is"+isRestore);
				// Any exception, including one from a missing purchase, is caught here. response
				// then stays null, and onPostExecute reports a connection error.
				response = PdfServerRequest.updateSubscription(
						subscriptionPurchase.toString(), guid, isRestore);

			} catch (Exception e) {
				if (authenticating != null) {
					authenticating.dismiss();
				}
				e.printStackTrace();
				CustomPDFViewerActivity.LOG.error("\nSubscriptionScreen...."+"Exception Occured while updateSubscription" + e.getMessage());
			}
			return null;
		}

		/**
		 * A null response shows the connection error and keeps the screen, and "invalid" shows the
		 * credentials alert and keeps it. Any other reply marks the app for refresh and finishes
		 * the screen, and result code 1 is set first only when ResponseParser accepts the reply.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (authenticating != null) {
				authenticating.dismiss();
			}
			// A refused or failed update is told, and the screen stays so that it can be read.
			if (response != null) {
				if (response.equals("invalid")) {
					displayErrorAlert().show();
					return;
				} else {
					if (ResponseParser.parseAuthenticateUserResponse(response)) {
						setResult(1);
						finish();
					}
				}
			} else {
				alert(CONNECTION_ERROR_MESSAGE);
				return;
			}

			Log.d("SubscriptionScreen", "Response is = " + response);
			((AppDelegate) getApplication()).setRefresh(true);
			finish();
		}
	}
}
