/*
 * Drives the account screens with Robolectric against a local server started for each test:
 * signing in and out, purchase and restore, sending logs from the instructions page, and the
 * advert dialog. Tests reach each screen as a user would, clicking on the magazine list and
 * following the started intent, and they poll the main looper with waitFor while server replies
 * arrive. Results are read in three ways: from the latest alert's text, from the isLogin value in
 * shared prefs, and from the lines the server appends to its record files. Static state that
 * outlives an activity, such as the advert flag, the advert image folder and the cached product
 * list, is reset in setUp or set by the tests.
 */
package com.rennenor.link51.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennenor.link51.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenor.link51.R;
import com.rennenor.link51.TestBackend;
import com.rennenor.link51.billing.IabHelper;
import com.rennenor.link51.billing.IabResult;
import com.rennenor.link51.billing.Purchase;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.util.FullScreenDialog;
import com.rennenor.link51.util.OneComAppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Sign in and out, subscribe and restore, instructions with send logs, adverts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Controller for the magazine list, kept so that tests can pause and resume it.
	 */
	private ActivityController<CustomPDFViewerActivity> list;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		OneComAppPrefs.setContext(RuntimeEnvironment.getApplication());
		OneComAppPrefs.init();
		// isAdDisplayed is static, so it would otherwise carry over from an earlier test.
		CustomPDFViewerActivity.isAdDisplayed = false;
		// A fresh install has no advert images yet (the folder's path is fixed once per test run).
		File[] images = new File(Constants.BIG_IMAGE_PATH).listFiles();
		for (int i = 0; images != null && i < images.length; i++)
			images[i].delete();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/** The magazine list of the stand-in's first country and language, loaded. */
	private CustomPDFViewerActivity openList() throws Exception {
		// The country and language are committed to prefs before the activity is built; the static
		// pdfInfoCache turns non-null once the list's reply has been parsed.
		OneComAppPrefs.getSingleInstance().getAppPrefs().edit().putString("CountryId", "1").putString("LanguageId", "11").commit();
		list = Robolectric.buildActivity(CustomPDFViewerActivity.class).setup();
		waitFor(() -> CustomPDFViewerActivity.pdfInfoCache != null);
		return list.get();
	}

	private <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started activity is of the expected class, then builds that
		// activity with the same intent so its extras reach it.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert.isShowing() ? shadowOf(alert).getMessage().toString() : null;
	}

	private static String record(String name) throws Exception {
		File file = new File(TestBackend.dataDir(), name);
		// A record file only exists once the server has written a line to it, so a missing file
		// reads as empty.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	private static int isLogin() {
		// Reads isLogin from its own prefs file, not through OneComAppPrefs; 0 means signed out
		// and 1 signed in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.apazine.glamour", Context.MODE_PRIVATE).getInt("isLogin", 0);
	}

	private SubscriptionScreen openSubscriptionScreen() throws Exception {
		CustomPDFViewerActivity magazines = openList();
		magazines.findViewById(R.id.btnSubscription).performClick();
		return follow(magazines, SubscriptionScreen.class);
	}

	@Test
	public void signInRejectsBadInputThenLogsInAndSignOutLogsOut() throws Exception {
		SubscriptionScreen subscription = openSubscriptionScreen();
		assertEquals("Subscribe to read every issue of Link 51.", ((TextView) subscription.findViewById(R.id.subscriptionText1)).getText().toString());
		subscription.findViewById(R.id.loginBtn).performClick();
		assertTrue(subscription.isFinishing());
		LoginScreen login = follow(subscription, LoginScreen.class);
		assertEquals("Sign in with your Link 51 account.", ((TextView) login.findViewById(R.id.loginText1)).getText().toString());
		View loginButton = login.findViewById(R.id.btn_login);

		// With both fields empty the check fails before any request is sent.
		loginButton.performClick();
		assertEquals("Please provide valid credentials.", alertText());

		((EditText) login.findViewById(R.id.edit_username)).setText("reader");
		((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Removing the active network makes the click end in the network alert; the saved info is
		// put back so that the next clicks reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		loginButton.performClick();
		assertEquals("Network connection not available.", alertText());
		shadowOf(cm).setActiveNetworkInfo(network);

		loginButton.performClick();
		// With the wrong password the alert only comes once the reply is in, and the login flag
		// stays 0.
		waitFor(() -> "Please provide correct username and password.".equals(alertText()));
		assertEquals(0, isLogin());

		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		// The cache is set non-null here so that its reset to null after a good login can be seen.
		CustomPDFViewerActivity.pdfInfoCache = new ArrayList<>();
		loginButton.performClick();
		waitFor(login::isFinishing);
		// The login screen finishes with result code 1 and sets the flag to 1.
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals(1, isLogin());
		assertNull("the list is fetched again", CustomPDFViewerActivity.pdfInfoCache);

		subscription = openSubscriptionScreen();
		Button signOut = (Button) subscription.findViewById(R.id.loginBtn);
		assertEquals("Sign Out", signOut.getText().toString());
		assertEquals(View.GONE, subscription.findViewById(R.id.subscriptionText2).getVisibility());
		signOut.performClick();
		assertEquals("Sign In", signOut.getText().toString());
		assertEquals(0, isLogin());
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		// Logout is sent in the background, so the test waits until the server has recorded this
		// guid exactly once.
		waitFor(() -> record("logouts.txt").equals(guid + "\n"));
	}

	@Test
	public void restoreAndPurchaseEndUnpaidOnlyATestsOwnPurchaseReachesTheServer() throws Exception {
		SubscriptionScreen subscription = openSubscriptionScreen();
		assertEquals("no subscription is offered", View.GONE, subscription.findViewById(R.id.yearlySubscription).getVisibility());
		assertEquals(View.GONE, subscription.findViewById(R.id.monthlySubscription).getVisibility());

		subscription.findViewById(R.id.restoreBtn).performClick();
		assertEquals("Error: No subscription linked to your account!", alertText());

		// A purchase launched with an empty SKU ends in an error alert, leaves the screen open and
		// sends nothing to the server.
		subscription.mHelper.launchPurchaseFlow(subscription, "", "subs", SubscriptionScreen.RC_REQUEST, subscription.mPurchaseFinishedListener, "");
		assertTrue(alertText().startsWith("Error: Error purchasing: "));
		assertFalse(subscription.isFinishing());
		assertEquals("", record("subscriptions.txt"));

		Purchase purchase = new Purchase("subs", "{\"orderId\":\"test-order-1\"}", "");
		// The test calls the listener itself with an OK result and its own purchase; the server
		// then records the guid, false and the purchase's string form on one line.
		subscription.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "given by the test"), purchase);
		waitFor(subscription::isFinishing);
		assertEquals(1, shadowOf(subscription).getResultCode());
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		assertEquals(guid + "\tfalse\t" + purchase + "\n", record("subscriptions.txt"));
	}

	@Test
	public void aSubscriptionTheServerDoesNotGetIsToldAndTheScreenStays() throws Exception {
		SubscriptionScreen subscription = openSubscriptionScreen();
		// With the server stopped the update cannot get through, so the connection error alert
		// shows and the screen is not finished.
		TestBackend.stop();
		Purchase purchase = new Purchase("subs", "{\"orderId\":\"test-order-2\"}", "");
		subscription.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "given by the test"), purchase);
		waitFor(() -> SubscriptionScreen.CONNECTION_ERROR_MESSAGE.equals(alertText()));
		assertFalse(subscription.isFinishing());
	}

	@Test
	public void instructionsPageSendsTheCurrentLog() throws Exception {
		// A first launch's clean-up deletes the folder that holds the log (the storage is the one
		// the app's folders were fixed to, as on a device).
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.EXTERNAL_STORAGE_DIRECTORY));
		Robolectric.buildActivity(SplashActivity.class).setup();
		CustomPDFViewerActivity magazines = openList();
		magazines.findViewById(R.id.instructionsButton).performClick();
		InstructionsScreen instructions = follow(magazines, InstructionsScreen.class);
		WebView page = (WebView) instructions.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/Instructions.html", shadowOf(page).getLastLoadedUrl());
		// The page's script calls AndroidFunction.sendLogs, so the test calls the same bridge
		// object directly instead of running JavaScript.
		assertTrue(new String(instructions.getAssets().open("Instructions.html").readAllBytes()).contains("AndroidFunction.sendLogs()"));

		// A marker logged just before sending must appear in the zipped log.
		CustomPDFViewerActivity.LOG.info("send-logs marker");
		((InstructionsScreen.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).sendLogs();

		File folder = new File(Environment.getExternalStorageDirectory(), "pdfreader/0ea1d2e5e90198c021ecc0de08e279d2");
		ZipFile zip = new ZipFile(new File(folder, "Logs.zip"));
		String zipped = new String(zip.getInputStream(zip.getEntry("Logs.log")).readAllBytes());
		zip.close();
		assertTrue(zipped.contains("send-logs marker"));
		// The log on disk may have grown after zipping, so it only has to begin with the zipped
		// text.
		assertTrue(new String(Files.readAllBytes(new File(folder, "Logs.log").toPath())).startsWith(zipped));
		Intent chooser = shadowOf(instructions).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The zip is offered through a chooser that wraps a send intent whose attached stream is
		// Logs.zip.
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Logs.zip"));
	}

	@Test
	public void advertShowsOnResumeItsTapOpensTheLinkAndIsRecordedItsCloseButtonCloses() throws Exception {
		openList();
		File image = new File(Constants.BIG_IMAGE_PATH, "advert_big.png");
		long size = new File(TestBackend.dataDir(), "files/advert_big.png").length();
		// The advert image downloads in the background; the test waits until it is on disk at its
		// full size before resuming.
		waitFor(() -> image.length() == size);
		// Pausing and resuming the list is what brings up the advert dialog.
		list.pause().resume();
		Dialog advert = ShadowDialog.getLatestDialog();
		assertTrue(advert.isShowing());
		assertTrue(FullScreenDialog.isFullScreen);

		// Tapping the full-screen image closes the dialog, starts WebViewActivity with the advert
		// id 501, and is recorded by the server as a click.
		advert.findViewById(R.id.fullscreen).performClick();
		assertFalse(advert.isShowing());
		// The list is paused as starting the web page would pause it, so that the later resume
		// shows the advert again.
		list.pause();
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("501", next.getStringExtra("id"));
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, next).setup();
		String link = System.getProperty("link51.server") + "files/advert.html";
		assertEquals(link, shadowOf((WebView) web.get().findViewById(R.id.view)).getLastLoadedUrl());
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		waitFor(() -> record("clicks.txt").equals(guid + "\t501\n"));

		web.pause();
		list.resume();
		advert = ShadowDialog.getLatestDialog();
		assertTrue("back on the list, the advert shows again", advert.isShowing());
		advert.findViewById(R.id.close_button).performClick();
		assertFalse(advert.isShowing());
		// isFullScreen is read only after the looper has run what the close posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FullScreenDialog.isFullScreen);
	}
}
