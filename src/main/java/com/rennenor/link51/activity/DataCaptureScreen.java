/*
 * Collects first name, last name and email in a form whose field widths follow the screen width.
 * On submit it checks the fields and sends the email in the background through RegisterUser. "No
 * thanks" and the close view just finish the screen. A Flurry session is opened in onStart and
 * ended in onStop, so each visible period counts as one session.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennenor.link51.R;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.PdfServerRequest;
import com.flurry.android.FlurryAgent;

public class DataCaptureScreen extends Activity implements OnClickListener{

	private EditText firstName,lastName,email;
	private Button submit,noThanks;
	private int width;
	private boolean isTablet;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datacapturescreen);
		// isTablet and width must be set before initUI, which sizes the fields from them.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		width = displaymetrics.widthPixels;
		CustomPDFViewerActivity.LOG.info("In Data Capture Screen");
		initUI();
	}

	private void initUI() 
	{
		email = (EditText) findViewById(R.id.emailid);
		firstName = (EditText) findViewById(R.id.lbl_username);
		lastName = (EditText) findViewById(R.id.lastName);

		if (isTablet) {
			// Tablets get fields half the screen width and phones 80%; for example, a 1080 px wide
			// phone gets 864 px fields. The width is read once, in onCreate.
			firstName.getLayoutParams().width = (int) (width * 0.5);
			lastName.getLayoutParams().width = (int) (width * 0.5);
			email.getLayoutParams().width = (int) (width * 0.5);
		} else {
			firstName.getLayoutParams().width = (int) (width * 0.8);
			lastName.getLayoutParams().width = (int) (width * 0.8);
			email.getLayoutParams().width = (int) (width * 0.8);
		}
		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		noThanks = (Button) findViewById(R.id.btn_nothanks);
		noThanks.setOnClickListener(this);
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
	public void onClick(View v) {
		if(v == submit)
		{
			String name = firstName.getText().toString().trim();
			String surname = lastName.getText().toString().trim();
			String emailid = email.getText().toString().trim();

			if(!emailid.matches("^[a-zA-Z][\\w\\.-]*@[a-zA-Z0-9]+\\.[a-zA-Z][a-zA-Z.]*"))
			{
				Toast.makeText(DataCaptureScreen.this, "Enter valid email address", Toast.LENGTH_LONG).show();
			}
			
			else if(name.length() <= 0 || surname.length() <= 0 || emailid.length() <= 0)
			{
				Toast.makeText(DataCaptureScreen.this, "All fields are mandatory", Toast.LENGTH_LONG).show();

			}
			else
			{
				// Only the email is passed on; the first and last names are not sent.
				new RegisterUser(emailid).execute();
			}
		}
		else if(v == noThanks)
		{
			finish();
		}
	}

	/**
	 * The shared datacapturescreen layout's close view calls this; here it closes the form.
	 */
	public void onCloseClick(View v) {
		finish();
	}

	/**
	 * Sends the details the way the country list's popup does: in the background, with the stored
	 * guid and the country picked in the list, then closes the form. Only the reply "updated"
	 * marks the user registered.
	 */
	private class RegisterUser extends AsyncTask<Void,Void,Void>
	{
		String resp;
		String emailid;
		OneComAppPrefs appPrefs = OneComAppPrefs.getSingleInstance();

		RegisterUser(String emailid)
		{
			this.emailid = emailid;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// "ERROR" marks a missing guid. Then no request is made, resp stays null, and
			// onPostExecute only closes the form.
			String guid = appPrefs.getAppPrefs().getString("guid", "ERROR");
			if(!guid.equals("ERROR")){
				resp = PdfServerRequest.registerUserDetails(guid,emailid,appPrefs.getAppPrefs().getString("CountryName", ""));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if("updated".equals(resp))
			{
				// Registration is recorded as the int 1.
				appPrefs.getAppPrefs().edit().putInt("isUserRegistered", 1).commit();
				Toast.makeText(DataCaptureScreen.this,"Your details has been submitted successfully",Toast.LENGTH_LONG).show();
			}
			// The form closes whatever the reply; a failed request shows no message.
			finish();
		}
	}
}
