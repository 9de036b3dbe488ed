/*
 * Shows a login form whose heading and label texts come from the launching intent, and sizes its
 * input fields to the screen width. On login it trims both fields, reads the stored "guid"
 * preference and checks for a network, then runs AuthenticUser off the main thread. AuthenticUser
 * sends the credentials through PdfServerRequest.authenticateUser and acts on the reply on the
 * main thread. A null reply gives a connection-error dialog, and "invalid" or a reply that
 * ResponseParser rejects gives an invalid-credentials dialog. Any other reply records the login
 * and closes the screen with result 1. Leaving by back or cancel sets
 * CustomPDFViewerActivity.isAdDisplayed to true.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.PdfServerRequest;
import com.rennenor.link51.util.ResponseParser;
import com.flurry.android.FlurryAgent;

public class LoginScreen extends Activity implements View.OnClickListener {

	private Button btnOpenRegisterView;
	private Button login;
	private Button back;
	private EditText userName;
	private EditText password;
	private TextView loginTextView1;
	private TextView loginTextView2;
	private TextView userNameTextLabel;
	private TextView passwordTextLabel;
	/**
	 * Created anew in each task's onPreExecute and dismissed when the task ends; null until the
	 * first login attempt.
	 */
	private ProgressDialog authenticating;
	/**
	 * uname, pass and guid are filled in onClick just before the task starts, and the task reads
	 * them on its background thread.
	 */
	private String uname;
	private String pass;
	private String guid;
	private OneComAppPrefs appPrefs;
	String loginText1;
	String loginText2;
	String unLabel;
	String pssLabel;
	/**
	 * Screen size in pixels, captured in onCreate before initUI, which sizes the fields from
	 * width.
	 */
	int width;
	int height;
	private boolean isTablet;
	public final static String MSG_OK_TEXT = "OK";
	public final static String SERVER_ERROR_TITLE = "Server error";
	public final static String SERVER_ERROR_MESSAGE = "Fault error at server.";
	public final static String CONNECTION_ERROR_TITLE = "Connection error";
	public final static String CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		// Also used after login to choose which viewer cache to clear.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		appPrefs = OneComAppPrefs.getSingleInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		CustomPDFViewerActivity.LOG.debug("\nEntered in login screen");
		// initUI assigns the TextView fields, so it must run before the intent texts are set on
		// them.
		initUI();
		Intent intent = getIntent();
		if (intent != null) {
			this.loginText1 = intent.getStringExtra("LoginText1");
			this.loginText2 = intent.getStringExtra("LoginText2");
			this.unLabel = intent.getStringExtra("UserName");
			this.pssLabel = intent.getStringExtra("Password");
			this.loginTextView1.setText(loginText1);
			this.loginTextView2.setText(loginText2);
			this.userNameTextLabel.setText(unLabel);
			this.passwordTextLabel.setText(pssLabel);
		}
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

	private void initUI() {
		btnOpenRegisterView = (Button) findViewById(R.id.btnOpenRegisterView);
		btnOpenRegisterView.setOnClickListener(this);
		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		back = (Button) findViewById(R.id.btn_cancel);
		back.setOnClickListener(this);
		loginTextView1 = (TextView) findViewById(R.id.loginText1);
		loginTextView2 = (TextView) findViewById(R.id.loginText2);
		userNameTextLabel = (TextView) findViewById(R.id.lbl_username1);
		passwordTextLabel = (TextView) findViewById(R.id.lbl_password1);
		userName = (EditText) findViewById(R.id.edit_username);
		password = (EditText) findViewById(R.id.edit_password);

		// Tablets get fields half the screen wide with labels indented a quarter; for width 1200
		// that is 600 px fields and a 300 px margin. Phones use 0.8 and 0.1, so width 720 gives
		// 576 px fields and a 72 px margin. The int cast drops any fraction.
		if (isTablet) {
			userName.getLayoutParams().width = (int) (width*.50);
			password.getLayoutParams().width = (int) (width*.50);

			ViewGroup.MarginLayoutParams userTextLayoutParams = (ViewGroup.MarginLayoutParams) userNameTextLabel.getLayoutParams();
			userTextLayoutParams.setMargins((int) (width*.25), 0, 0, 0);
			userNameTextLabel.setLayoutParams(userTextLayoutParams);

			ViewGroup.MarginLayoutParams passwordTextLayoutParams = (ViewGroup.MarginLayoutParams) passwordTextLabel.getLayoutParams();
			passwordTextLayoutParams.setMargins((int) (width*.25), 0, 0, 0);
			passwordTextLabel.setLayoutParams(passwordTextLayoutParams);
		} else {
			userName.getLayoutParams().width = (int) (width*.8);
			password.getLayoutParams().width = (int) (width*.8);

			ViewGroup.MarginLayoutParams userTextLayoutParams = (ViewGroup.MarginLayoutParams) userNameTextLabel.getLayoutParams();
			userTextLayoutParams.setMargins((int) (width*.1), 0, 0, 0);
			userNameTextLabel.setLayoutParams(userTextLayoutParams);

			ViewGroup.MarginLayoutParams passwordTextLayoutParams = (ViewGroup.MarginLayoutParams) passwordTextLabel.getLayoutParams();
			passwordTextLayoutParams.setMargins((int) (width*.1), 0, 0, 0);
			passwordTextLabel.setLayoutParams(passwordTextLayoutParams);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the same shared flag as the cancel button before the screen closes.
		CustomPDFViewerActivity.isAdDisplayed = true;
        this.finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v == login) {
			Log.d("In Login", "");
			// Both values are trimmed, so a field holding only spaces counts as empty and gets the
			// valid-credentials prompt.
			uname = userName.getText().toString().trim();
			pass = password.getText().toString().trim();
			// Falls back to the given default when no guid has been stored; the value is sent
			// along with the credentials.
			guid = appPrefs.getAppPrefs().getString("guid", "");
			if (uname.length() > 0 && pass.length() > 0) {
				// Without a network no request is made, and only the alert is shown.
				if(((AppDelegate)getApplication()).isNetworkAvailable(getApplicationContext())){
					CustomPDFViewerActivity.LOG.debug("\nAfter entering username and password webservice call is made to server to authenticateuser");
					/*Authenticate the user.*/
					new AuthenticUser().execute();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Network connection not available.").setTitle(CONNECTION_ERROR_TITLE)
						   .setCancelable(false)
						   .setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
						       public void onClick(DialogInterface dialog, int id) {
						    	   dialog.dismiss();
						       }
					   });
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				/*Provides valid credentials message.*/
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please provide valid credentials.")
					   .setCancelable(false)
					   .setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					    	   dialog.dismiss();
					       }
				   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if(v == back) {
			CustomPDFViewerActivity.isAdDisplayed = true;
			finish();
		} else if(v == this.btnOpenRegisterView){
			// This screen stays open under the register screen, so going back returns here.
			Intent intent = new Intent(this, DataCaptureScreen.class);
			startActivity(intent);
		}
	}
	/*Displays error alert.*/
	private AlertDialog displayErrorAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);             
	       builder.setTitle("Invalid Credentials");
		   builder.setMessage("Please provide correct username and password.");                  
		   builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) { 
		                  dialog.dismiss();                     
		            }
		        });
		         
		   return builder.create();
	}
	/*Authenticates user credentials.*/
	private class AuthenticUser extends AsyncTask<Void, Integer, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
		 * thread after the background work ends.
		 */
		String response;

		@Override
		protected void onPreExecute() {
			authenticating = new ProgressDialog(LoginScreen.this);
			authenticating.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authenticating.setMessage("Authenticating......");
			authenticating.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			 // On any exception response stays null, so onPostExecute closes the progress dialog
			 // and says the server was not reached.
			 try {
				 response = PdfServerRequest.authenticateUser(uname,pass,guid);
			} catch (Exception e) {
				if (null != authenticating) {
					authenticating.dismiss();
				}
				e.printStackTrace();
				CustomPDFViewerActivity.LOG.debug(e.getMessage());
				CustomPDFViewerActivity.LOG.debug("Exception occured while getting the response of authenticateUser in Login Screen ");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(authenticating!=null)
            	authenticating.dismiss();
			// A null response means the request failed.
			if (response == null) {
				new AlertDialog.Builder(LoginScreen.this).setTitle(CONNECTION_ERROR_TITLE)
						.setMessage(CONNECTION_ERROR_MESSAGE).setPositiveButton(MSG_OK_TEXT, null).show();
			} else {
				// The literal "invalid" is checked before the parser sees the reply.
				if(response.equals("invalid")){
		        	displayErrorAlert().show();
		        }else if(ResponseParser.parseAuthenticateUserResponse(response)){
					// Result 1 tells the calling activity that login succeeded, and the
					// application is flagged to refresh.
					setResult(1);
					((AppDelegate)getApplication()).setRefresh(true);
					// The login flag goes into its own preferences file, not the one held by
					// OneComAppPrefs. commit writes it before the screen closes.
					SharedPreferences prefs = getSharedPreferences("com.apazine.glamour", MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("isLogin", 1);
					editor.commit();
					CustomPDFViewerActivity.isAdDisplayed = true;
					// Only the cache matching the device layout is cleared, so the viewer reloads
					// that list.
					if(isTablet)
						CustomPDFViewerActivity.pdfInfoArrayCache = null;
					else
						CustomPDFViewerActivity.pdfInfoCache = null;
					finish();
				}else{
					displayErrorAlert().show();
				}
			}
		}
	}
}
