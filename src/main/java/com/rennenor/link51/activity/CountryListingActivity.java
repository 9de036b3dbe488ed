/*
 * Shows a two-level list of countries and their languages, built from a server reply or, without
 * network, from offline data, and opens CustomPDFViewerActivity once a country and language have
 * been saved to preferences. onStart calls callGetProduct, which either runs AsyncCallApi and
 * parses its reply in onPostExecute, or builds the list from offline data and signals mHandler to
 * set the adapter. Server error codes and request failures reach the UI thread through mHandler
 * and connectionErrorHandler, which show alerts. While the user is not marked as registered, a
 * fetch through AsyncCallApi also opens an email-capture dialog whose submit runs RegisterUser.
 * Parsed data lives in static fields that the list listeners index by group position.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.model.Category;
import com.rennenor.link51.model.Country;
import com.rennenor.link51.model.DynamicText;
import com.rennenor.link51.model.Language;
import com.rennenor.link51.model.Messages;
import com.rennenor.link51.model.PdfInfo;
import com.rennenor.link51.util.CountryListAdapter;
import com.rennenor.link51.util.FullScreenDialog;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.OnecomsOfflineDataManager;
import com.rennenor.link51.util.PdfServerRequest;
import com.rennenor.link51.util.ResponseParser;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * This class displays Country and Language of the product available.
 *
 */

public class CountryListingActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener  {

	/**
	 * Replies that are error codes rather than product data; onPostExecute compares the whole
	 * response string against each of them.
	 */
	public static final String user_key_can_not_be_empty = "user_key_can_not_be_empty";
	public static final String invalid_user_key          = "invalid_user_key";
	public static final String no_records                = "no_records";
	/**
	 * Set by onPostExecute when the reply is one of the error codes; mHandler reads it to choose
	 * the alert and then resets it to null.
	 */
	private String errorResponse;
	/**
	 * Created at most once per activity instance, so later fetches do not rebuild or reshow it.
	 */
	private Dialog captureDataPopUpDialog;
	private TextView email;
	private Spinner countrySpinner;
	/**
	 * Holds the display name of the country picked in the capture dialog's spinner, not a server
	 * id, and is sent with the registration.
	 */
	private String countryId;
	/**
	 * Progress dialog shown by AsyncCallApi; onPostExecute, mHandler or connectionErrorHandler may
	 * dismiss it, whichever runs first.
	 */
	private ProgressDialog spinner;
	private OnecomsOfflineDataManager offlineDataManager;
	Button viewWeb;
	HashMap<String, ArrayList<String>> categoryMap = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> subcategoryMap = new HashMap<String, ArrayList<String>>();
	public static ArrayList<String> categoryList;
	public static ArrayList<String> subCategoryList;
	ExpandableListView expListView;
	CountryListAdapter listAdapter;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	Button refreshButton;
	boolean isTablet = false;
	public static ArrayList<Category> category = new ArrayList<Category>();
	public static  ArrayList<PdfInfo> pdfInfoCache = null;
	public static  ArrayList<PdfInfo[]> pdfInfoArrayCache = null;
	/**
	 * Replaced on every fetch; header positions come from this list in the same order, so the
	 * listeners can index it by group position.
	 */
	public static  ArrayList<Country> countryArrayList = null;
	/**
	 * Read by onClick to pass the web view URL to MoreInfo; stays null until a reply has been
	 * parsed.
	 */
	public static  DynamicText text;
	public static ArrayList<Messages> inAppMessagesCache = null;
	HashMap<String,ArrayList<Category>> categoryMap1 = new HashMap<String, ArrayList<Category>>();
	/**
	 * Blocks the full-screen advertisement in onResume while true; onPause resets it.
	 */
	public static boolean fromcategory;
	private View captureDataPopUpView = null; 
	private String regId;
	/**Variable declaration for guid **/
	private OneComAppPrefs appPrefs;
	/**
	 * Sent with the product request; AsyncCallApi replaces it with the stored guid when one
	 * exists.
	 */
	private String guid="NEW";
	/**
	 * Written on the background thread and read in onPostExecute, which runs only after
	 * doInBackground returns.
	 */
	private String response;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The prefs context is set before the prefs singleton is obtained below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country);
		/**Setting the context for appPrefs**/
		OneComAppPrefs.setContext(this);
		initUI();
		offlineDataManager = OnecomsOfflineDataManager.getSingleInstance();
		appPrefs = OneComAppPrefs.getSingleInstance();
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		/**Getting the json content**/
		callGetProduct();
		// Read here; the capture dialog that uses it is built later in onPostExecute, after
		// onStart has returned.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		/**GCM registration for retrieving the device registration Id**/
		regId =GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string when the device has no registration id; register
		// then asks for one asynchronously, so regId stays empty in this instance.
		if (regId.equals("")) 
		{
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		
	}
	
	public void initUI()
	{
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
        expListView.setGroupIndicator(null);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
            {
            	
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });
		
		// Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
 
            @Override
            public void onGroupExpand(int groupPosition) 
            {

            	// A country whose first language has no id is treated as having no languages: the
            	// dummy "0" name and id are saved and the viewer opens as soon as the group
            	// expands.
            	if (countryArrayList.get(groupPosition).getLanguageArray().get(0).getLanguageId() == null)
            	{
            		SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();                   
                	editor.putString("CountryName", countryArrayList.get(groupPosition).getCountryName() );
                	editor.putString("LanguageName", "0");      // for default setting, in case there is no language for product
                	editor.putString("CountryId", countryArrayList.get(groupPosition).getCountryId() );
                	editor.putString("LanguageId", "0"); // for default setting, in case there is no language for product
                	editor.commit();
                	
                	Intent mainIntent =new Intent(CountryListingActivity.this,CustomPDFViewerActivity.class);
            		startActivity(mainIntent);
            	}
 
            }
        });
 
 
        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
 
            @Override
            public void onGroupCollapse(int groupPosition) 
            {
               	
            }
        });
 
 
        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
 
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) 
            {         	
            	
               // With no loaded countries the click is consumed and nothing is saved.
               if(countryArrayList!=null && countryArrayList.size()!=0)
               {
            	SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();                   
            	editor.putString("CountryName", countryArrayList.get(groupPosition).getCountryName() );
            	// Child rows are built only from languages with a non-empty name, so the tapped
            	// row's language is found by counting those.
            	Language language = null;
            	// Example: languages [A, "", B] and childPosition 1 give j=0 → row 0, j=1 skipped,
            	// j=2 → row 1, so B is chosen.
            	for (int j = 0, row = -1; language == null; j++) {
            		Language l = countryArrayList.get(groupPosition).getLanguageArray().get(j);
            		if (l.getLanguageName() != null && !l.getLanguageName().equals("") && ++row == childPosition)
            			language = l;
            	}
            	editor.putString("LanguageName", language.getLanguageName() );
            	editor.putString("CountryId", countryArrayList.get(groupPosition).getCountryId() );
            	editor.putString("LanguageId", language.getLanguageId());
            	editor.commit();

            	Intent mainIntent =new Intent(CountryListingActivity.this,CustomPDFViewerActivity.class);
        		startActivity(mainIntent);
        		// Tells CategoryListing that it is being reached from another activity.
        		CategoryListing.fromOtherActivity = true;
        		// False after the save leaves the click to the list's default handling.
        		return false;
               }
               else
            	   return true;
            	
            }
        });
 

        viewWeb = (Button) findViewById(R.id.button1);
		viewWeb.setOnClickListener(this);  
		refreshButton =(Button)findViewById(R.id.imageButton1);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == viewWeb)
		{
			
			Intent intent = new Intent(CountryListingActivity.this,MoreInfo.class);
			// Without parsed text the intent carries no URL extra.
			if(text!=null)
			intent.putExtra("webViewUrl", text.getWebViewUrl());
			startActivity(intent);
		}
		else if(v ==refreshButton)
		{
			if(((AppDelegate)getApplicationContext()).isNetworkAvailable(this))
			{
				// Clearing the cache first means nothing stale stays in countryArrayList while the
				// new request runs.
				countryArrayList = null;
				callGetProduct();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("No network available.Please try again")
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();				           
				          }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	
	protected void onResume() {

		super.onResume();

		File f = new File(Constants.BIG_IMAGE_PATH+"/");
		if(f.exists()){
			
			File[] files = f.listFiles();
			// The advertisement shows only when the image directory holds files and no ad is
			// marked as shown, no download is running and the user is not coming from a category.
			if(files!=null && files.length>0&&!CustomPDFViewerActivity.isAdDisplayed&&!LazyListAdapter.isDownloading&&!fromcategory){
			FullScreenDialog.displayFullScreenAdvertisement(this).show();
			fromcategory = false;


			}
		}
	}
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Set after the activity finishes so that the advertisement is not shown again when going
		// back.
		CustomPDFViewerActivity.isAdDisplayed = true;
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		fromcategory = false;
	}
	
	public void onSubmitClick(View view){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 // An empty field is checked before the format, so it gets its own message.
		 if (email.getText().toString().equals("")) 
		 {
		     builder.setMessage("All Fields are mandatory")
		       .setTitle("")
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		      }
		     });
		     AlertDialog alert = builder.create();
		     alert.show();
		       
		 }
		else if(!email.getText().toString().trim().matches("^[a-zA-Z][\\w\\.-]*@[a-zA-Z0-9]+\\.[a-zA-Z][a-zA-Z.]*")) 
        {
			builder.setMessage("Enter valid email address")
			   .setTitle("")
			   .setCancelable(false)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) { 
			    	 dialog.dismiss();
				}
				});
			AlertDialog alert = builder.create();
			alert.show();
	    }	
		else
		{
			if(((AppDelegate)getApplicationContext()).isNetworkAvailable(this))
			{
				new RegisterUser(this).execute();
			}
			else
			{
				builder.setMessage("No network available.Please try again");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog,int which) 
					{
						 dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		 
		}
	}
	
	public class RegisterUser extends AsyncTask<Void,Void,Void>
	{
		String resp;
		CountryListingActivity activity;
	    public RegisterUser(CountryListingActivity countryListingActivity)
	    {
	    	this.activity = countryListingActivity;
	    }
		@Override
		protected Void doInBackground(Void... params) 
		{
			if (appPrefs != null) 
			{
				// "ERROR" is the default returned when no guid is stored.
				guid = appPrefs.getAppPrefs().getString("guid", "ERROR");
				/**Register the user details only when a guid has been assigned **/
				if(!guid.equals("ERROR")){
					// Uses the trimmed email and the spinner's country name as read on the
					// background thread.
					resp = PdfServerRequest.registerUserDetails(guid,email.getText().toString().trim(),countryId);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is closed whatever the reply; only "updated" marks the user as registered
			// and shows the toast.
			if(captureDataPopUpDialog!=null && captureDataPopUpDialog.isShowing())
				captureDataPopUpDialog.dismiss();
			if("updated".equals(resp))
			{
				// Setting isUserRegistered to 1 stops onPostExecute from showing the capture
				// dialog again.
				appPrefs.getAppPrefs().edit().putInt("isUserRegistered", 1).commit();
			    Toast.makeText(CountryListingActivity.this,"Your details has been submitted successfully",Toast.LENGTH_LONG).show();
			}
		}
		
		
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Only closes the dialog and records that on the application; isUserRegistered stays 0, so a
	 * later activity instance shows the dialog again.
	 */
	public void onCloseClick(View view){
		if(captureDataPopUpDialog!=null && captureDataPopUpDialog.isShowing())
			captureDataPopUpDialog.dismiss();
		((AppDelegate)getApplication()).setClosedPopup(true);
	}
	
	public void onNoThanksClick(View view){
		// Declining marks the user as registered so the capture dialog is not offered again.
		appPrefs.getAppPrefs().edit().putInt("isUserRegistered", 1).commit();
		if(captureDataPopUpDialog!=null && captureDataPopUpDialog.isShowing())
			captureDataPopUpDialog.dismiss();
	}
	/**
	 * Builds, but does not show, the alert used by connectionErrorHandler after a request failure.
	 */
	private AlertDialog displayNoNetworkAvailable() {
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Error occured while connecting to server.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
				}
				});
				return builder.create();
	}



	public class AsyncCallApi extends AsyncTask<Void,Integer,Void>
	{
		@Override
		protected void onPreExecute() {

			// A new progress dialog is made on each run and replaces the field's previous one.
			spinner = new ProgressDialog(CountryListingActivity.this);
			spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			spinner.setMessage("Loading");
			spinner.setCancelable(false);
			spinner.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{

			if (appPrefs != null) 
			{
				guid = appPrefs.getAppPrefs().getString("guid", "ERROR");
				/**Fall back to NEW when no guid has been assigned yet **/
				if(guid.equals("ERROR")){
					// "NEW" is sent when no guid has been stored yet.
					guid = "NEW";		
				}
			}
			// A failed request leaves no reply, so an earlier one is not parsed again as fresh.
			response = null;
			try 
			{
				response = PdfServerRequest.getProductsList(regId,guid);
			}
			catch(SocketException e)
			{				
				// Each failure posts to connectionErrorHandler, which runs on the UI thread,
				// because this method runs on a background thread.
				connectionErrorHandler.sendEmptyMessage(0);
			}
			catch (ClientProtocolException e) 
			{
				connectionErrorHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				connectionErrorHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			catch(Exception e)
			{
				connectionErrorHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) 
		{
			((AppDelegate)getApplication()).setAppLoaded(true);
			CustomPDFViewerActivity.LOG.debug("In Post Execute of Response");
			if(spinner!=null && spinner.isShowing())
				spinner.dismiss();
			
			// A failed request leaves response null, so the list keeps its earlier content and
			// only the failure alert appears.
			if(response!=null)
			{
				// These three replies are error codes, not product data. They are kept in
				// errorResponse and handed to mHandler, which picks the matching alert, and the list
				// is left as it was.
				if(response.equals(invalid_user_key) || response.equals(no_records) || response.equals(user_key_can_not_be_empty))
				{
					errorResponse = response;
					mHandler.sendEmptyMessage(0);
				}
				else
				{
					text = ResponseParser.parseDynamicText(response,CountryListingActivity.this);
	                countryArrayList = ResponseParser.parseCountryLanguageResponse(response,CountryListingActivity.this);
	                inAppMessagesCache= ResponseParser.parseInAppMessageResponse(response, CountryListingActivity.this);
	                // An empty reply list still builds empty header and child collections, so the
	                // adapter below gets no nulls.
	                if(countryArrayList.size()!=0)
					{
						listDataHeader = new ArrayList<String>();
						listDataChild = new HashMap<String, List<String>>();
						for(int i=0;i<countryArrayList.size();i++)
						{
							listDataHeader.add(countryArrayList.get(i).getCountryName());
							List<String> languageList = new ArrayList<String>();
							for(int j=0;j<countryArrayList.get(i).getLanguageArray().size();j++)
							{
								if(countryArrayList.get(i).getLanguageArray().get(j).getLanguageName()!=null && !countryArrayList.get(i).getLanguageArray().get(j).getLanguageName().equals(""))
								languageList.add(countryArrayList.get(i).getLanguageArray().get(j).getLanguageName());
								// Stored inside the language loop, so a country with no languages
								// gets no entry; two countries with the same name share one key,
								// the later list replacing the earlier.
								listDataChild.put(listDataHeader.get(i), languageList); // Header, Child data
							}
						}
					}
					else
					{
						listDataHeader = new ArrayList<String>();
						listDataChild = new HashMap<String, List<String>>();
					}
				    // setting list adapter
				    listAdapter = new CountryListAdapter(CountryListingActivity.this, listDataHeader, listDataChild);
				    expListView.setAdapter(listAdapter);
					 
				}
				
			}
			// Records in a separate preference file that the app has completed at least one fetch.
			SharedPreferences runCheck = getSharedPreferences("hasRunBefore", MODE_PRIVATE);
			Boolean hasRun = runCheck.getBoolean("hasRun", false);
            if(!hasRun){
			SharedPreferences.Editor edit = runCheck.edit();
			edit.putBoolean("hasRun", true);
			edit.commit();
			}
            
            // The capture dialog is offered only while the user is not marked as registered and
            // this instance has not built it yet.
            if(appPrefs.getAppPrefs().getInt("isUserRegistered", 0)==0)
			{
				LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
				if (captureDataPopUpDialog == null) 
				{

					captureDataPopUpDialog = new Dialog(CountryListingActivity.this, R.style.popupBackgroundStyle);

					captureDataPopUpView = inflater.inflate(R.layout.datacapturescreen, null);

					captureDataPopUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					captureDataPopUpDialog.setContentView(captureDataPopUpView);
					email = (TextView)captureDataPopUpView.findViewById(R.id.emailid);
					countrySpinner = (Spinner)captureDataPopUpView.findViewById(R.id.spinner);
					
					Locale[] locales = Locale.getAvailableLocales();
					final ArrayList<String> countries = new ArrayList<String>();
					for (Locale locale : locales){
					  String country = locale.getDisplayCountry();
					  // Blank country names and repeats from several locales with the same country
					  // are skipped, and United Kingdom is held back so it can be placed first.
					  if (country.trim().length()>0 && !countries.contains(country)) {
					    if(!country.equals("United Kingdom"))
					    {
					    	countries.add(country);
					    }
					  }
					}
					Collections.sort(countries);
					// After sorting, United Kingdom is put at position 0, so it is the spinner's
					// first choice.
					countries.add(0, "United Kingdom");
					
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CountryListingActivity.this,android.R.layout.simple_spinner_item,countries);
					if (arrayAdapter != null) 
					{
						countrySpinner.setAdapter(arrayAdapter);
					}
						
					countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The position indexes the same countries list given to the
								// adapter, so it maps to the shown name.
								countryId = countries.get(arg2);								
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});
					
					if(isTablet)
					{
						if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
						{
							// Integer division comes before multiplying; for example width 1280
							// gives 1280/4 = 320, times 2 = 640 pixels.
							captureDataPopUpDialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels/4)*2,(getResources().getDisplayMetrics().heightPixels/8)*7);
						}
						else
						{
							// The cast applies after the double multiply; for example width 800
							// gives 800/4 = 200, times 2.6 = 520, and height 1280 gives 1280/6 =
							// 213, times 1.5 = 319.5, truncated to 319.
							captureDataPopUpDialog.getWindow().setLayout((int)((getResources().getDisplayMetrics().widthPixels/4)*2.6),
									(int)((getResources().getDisplayMetrics().heightPixels/6)*1.5));
						}
						
					}
					else
					{
						if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
						{
							// heightPixels/8*8 rounds the full height down to a multiple of 8,
							// e.g. 1000 stays 1000 and 1005 becomes 1000.
							captureDataPopUpDialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels/4)*3,(getResources().getDisplayMetrics().heightPixels/8)*8);
						}
						else
						{
							captureDataPopUpDialog.getWindow().setLayout((int)((getResources().getDisplayMetrics().widthPixels/8)*7.6),
									(getResources().getDisplayMetrics().heightPixels/4)*2);
						}
					}
					
					// Not cancelable, so the dialog closes only through its own submit, close or
					// no-thanks actions.
					captureDataPopUpDialog.setCancelable(false);
					captureDataPopUpDialog.show();
					
				} 
			}
			

		}


	}
	
	public void callGetProduct()
	{

		/* Checking for network. If network is not available the offline data is displayed*/

		if(((AppDelegate)getApplication()).isNetworkAvailable(getApplicationContext()))
		{
			// The list is filled later in onPostExecute on the UI thread.
			new AsyncCallApi().execute();
		}
		else
		{
			// Offline data is used only when no network is reported; it is built into the same
			// header and child structure as the online path.
			countryArrayList =offlineDataManager.getCountryOffline();
			if(countryArrayList.size()!=0)
			{
				listDataHeader = new ArrayList<String>();
				listDataChild = new HashMap<String, List<String>>();
				for(int i=0;i<countryArrayList.size();i++)
				{
					listDataHeader.add(countryArrayList.get(i).getCountryName());
					List<String> languageList = new ArrayList<String>();
					for(int j=0;j<countryArrayList.get(i).getLanguageArray().size();j++)
					{
						if(countryArrayList.get(i).getLanguageArray().get(j).getLanguageName()!=null && !countryArrayList.get(i).getLanguageArray().get(j).getLanguageName().equals(""))
						languageList.add(countryArrayList.get(i).getLanguageArray().get(j).getLanguageName());
						listDataChild.put(listDataHeader.get(i), languageList); // Header, Child data
					}
				}
			}
			else
			{
				listDataHeader = new ArrayList<String>();
				listDataChild = new HashMap<String, List<String>>();
			}
		    
		    // Offline data is not an error code, so with errorResponse null the handler takes the
		    // branch that sets the adapter.
		    mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from background work are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
	    
		@Override
		public void handleMessage(Message msg) 
		{
			((AppDelegate)getApplication()).setAppLoaded(true);
			// Alerts and adapter changes are skipped once the activity is finishing, yet the
			// loaded flag is still set above.
			if(!CountryListingActivity.this.isFinishing())
			{
			    if(errorResponse!=null)
			    {
			    	if(spinner!=null && spinner.isShowing())
						spinner.dismiss();
			    	AlertDialog.Builder builder = new AlertDialog.Builder(CountryListingActivity.this);
			    	 // no_records gets its own message; invalid_user_key and
			    	 // user_key_can_not_be_empty share the invalid-token message.
			    	 if(errorResponse.equals(no_records))
					 {
						 builder.setMessage("There are no released magazines to display.")
					       .setTitle("")
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					      }
					     });
					 }
					 else
					 {
						 builder.setMessage("User token is invalid.\nPlease contact administrator.")
						   .setTitle("")
						   .setCancelable(false)
						   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog, int id) { 
					      }
						   });
					 }
					 AlertDialog alert = builder.create();
					 alert.show(); 
					 // Reset so the next message on the offline path sets the adapter instead of
					 // showing this alert again.
					 errorResponse = null;
			    }
				else
				{
				    listAdapter = new CountryListAdapter(CountryListingActivity.this, listDataHeader, listDataChild);
					expListView.setAdapter(listAdapter);
				}
			}
			
			// The spinner is dismissed inside a try so that a failure while dismissing is only
			// logged and does not stop message handling.
			try
			{
				if(spinner!=null && spinner.isShowing())
					spinner.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	Handler connectionErrorHandler = new Handler()
	{
	    public void handleMessage(Message msg) 
		{
	    	// Closes the loading spinner after a request failure and says the server was not reached.
	    	if(spinner!=null && spinner.isShowing())
				spinner.dismiss();
			// The no-connection alert is not shown once the activity is finishing.
			if(!CountryListingActivity.this.isFinishing())
			{
				displayNoNetworkAvailable().show();
			}
		}
	};
	
}
