/*
 * Tests the country list, the registration popup shown over it, the category list, the more-info
 * page, the register form and the in-app message, each against a local server started per test.
 * Loading is tracked through the application's loaded flag: load and refresh clear it, start the
 * work, and wait until the app sets it again. Most results are read from Robolectric's record of
 * shown dialogs, counted by message with alerts or found by their email field with popup, or from
 * the values stored in OneComAppPrefs. Several tests rewrite the server's data files before
 * loading so that the next reply carries the case under test.
 */
package com.rennenor.link51.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.TestBackend;
import com.rennenor.link51.model.Category;
import com.rennenor.link51.model.SubCategories;
import com.rennenor.link51.util.OneComAppPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Country list, popup, category list, more info, register form, in-app message. */
@RunWith(RobolectricTestRunner.class)
public class CountryListTest {

	/**
	 * The test application, cast to AppDelegate to clear and read the loaded flag.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		OneComAppPrefs.setContext(app);
		OneComAppPrefs.init();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void countriesWithLanguagesRefreshAndPick() throws Exception {
		CountryListingActivity a = load();
		ExpandableListView list = a.findViewById(R.id.lvExp);
		ExpandableListAdapter shown = list.getExpandableListAdapter();
		assertTrue(shown.getGroupCount() >= 2);
		// The adapter's groups follow the static countryArrayList in order, and each group's
		// children are that country's languages.
		assertEquals(CountryListingActivity.countryArrayList.get(0).getCountryName(), shown.getGroup(0));
		assertEquals(CountryListingActivity.countryArrayList.get(0).getLanguageArray().size(), shown.getChildrenCount(0));

		refresh(a);
		// A refresh replaces the adapter object instead of changing the old one.
		assertNotSame(shown, list.getExpandableListAdapter());

		// Flat positions: clicking 0, the first group's header, expands it, so position 1 is then
		// its first child.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		assertEquals(CustomPDFViewerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(CountryListingActivity.countryArrayList.get(0).getCountryId(), prefs("CountryId"));
		assertEquals(CountryListingActivity.countryArrayList.get(0).getLanguageArray().get(0).getLanguageId(), prefs("LanguageId"));
	}

	@Test
	public void aLanguageWithoutANameIsSkippedAndThePickedOneIsStored() throws Exception {
		// The first language has an empty name and is not listed, so the second click picks French
		// with id 21.
		Files.write(new File(TestBackend.dataDir(), "countries.json").toPath(), ("[{\"id\":\"2\",\"countryName\":\"France\",\"languageDetails\":["
				+ "{\"languageId\":\"20\",\"languageName\":\"\"},{\"languageId\":\"21\",\"languageName\":\"French\"}]}]").getBytes(StandardCharsets.UTF_8));
		CountryListingActivity a = load();
		ExpandableListView list = a.findViewById(R.id.lvExp);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		assertEquals("21", prefs("LanguageId"));
		assertEquals("French", prefs("LanguageName"));
	}

	@Test
	public void offlineShowsStoredCountriesAndRefreshAlerts() throws Exception {
		load();
		int online = CountryListingActivity.countryArrayList.size();
		// The network is removed only after an online load, so the new activity can show the
		// countries stored by that load.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CountryListingActivity a = Robolectric.buildActivity(CountryListingActivity.class).setup().get();
		idle();
		assertEquals(online, ((ExpandableListView) a.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroupCount());
		click(a, R.id.imageButton1);
		assertEquals(1, alerts("No network available.Please try again"));
	}

	@Test
	public void serverErrorRepliesGiveTheirAlerts() throws Exception {
		// An empty products array gives the no-records alert once; an unknown guid then gives the
		// invalid-token alert once.
		Files.write(new File(TestBackend.dataDir(), "products.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		CountryListingActivity a = load();
		assertEquals(1, alerts("There are no released magazines to display."));
		OneComAppPrefs.getSingleInstance().getAppPrefs().edit().putString("guid", "unknown").commit();
		refresh(a);
		assertEquals(1, alerts("User token is invalid.\nPlease contact administrator."));
	}

	@Test
	public void webButtonOpensMoreInfoOnTheDynamicTextPage() throws Exception {
		CountryListingActivity a = load();
		click(a, R.id.button1);
		Intent next = shadowOf(a).getNextStartedActivity();
		// text is the static DynamicText from the last load; the intent carries its URL, and
		// MoreInfo loads exactly that URL.
		String url = CountryListingActivity.text.getWebViewUrl();
		assertEquals(url, next.getStringExtra("webViewUrl"));
		MoreInfo info = Robolectric.buildActivity(MoreInfo.class, next).setup().get();
		assertEquals(url, shadowOf((WebView) info.findViewById(R.id.webView1)).getLastLoadedUrl());
		click(info, R.id.close_button);
		assertTrue(info.isFinishing());
	}

	@Test
	public void popupChecksEmailAndRegistersIt() throws Exception {
		load();
		// An empty field and then a malformed address each give their own alert; a valid address
		// is sent, closes the popup, sets isUserRegistered and is appended to registrations.txt.
		Dialog popup = popup();
		popup.findViewById(R.id.btn_submit).performClick();
		assertEquals(1, alerts("All Fields are mandatory"));
		((EditText) popup.findViewById(R.id.emailid)).setText("not-an-address");
		popup.findViewById(R.id.btn_submit).performClick();
		assertEquals(1, alerts("Enter valid email address"));
		((EditText) popup.findViewById(R.id.emailid)).setText("popup@mail.example");
		popup.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> !popup.isShowing());
		assertEquals(1, OneComAppPrefs.getSingleInstance().getAppPrefs().getInt("isUserRegistered", 0));
		assertTrue(registrations().contains("popup@mail.example"));
		// Once the user is registered, a new load does not show the popup.
		load();
		assertNull(popup());
	}

	@Test
	public void popupReturnsAfterCloseUntilNoThanks() throws Exception {
		load();
		// Close only hides the popup until the next load; No thanks stops it from showing on later
		// loads.
		popup().findViewById(R.id.closeBtn).performClick();
		assertNull(popup());
		load();
		popup().findViewById(R.id.btn_nothanks).performClick();
		assertNull(popup());
		load();
		assertNull(popup());
	}

	@Test
	public void categoryPickStoresIdsAndOpensMagazines() throws Exception {
		// Science's first subcategory has an empty name and is not listed, so Physics is child 0
		// and Biology child 1; Poetry's only subcategory has an empty id.
		CountryListingActivity.category = new ArrayList<Category>(Arrays.asList(
				new Category("c1", "Science", new ArrayList<SubCategories>(Arrays.asList(new SubCategories("s0", ""),
						new SubCategories("s1", "Physics"), new SubCategories("s2", "Biology")))),
				new Category("c2", "Poetry", new ArrayList<SubCategories>(Arrays.asList(new SubCategories("", ""))))));
		Intent start = new Intent(app, CategoryListing.class)
				.putStringArrayListExtra("category", new ArrayList<String>(Arrays.asList("Science", "Poetry")));
		CategoryListing c = Robolectric.buildActivity(CategoryListing.class, start).setup().get();
		ExpandableListView list = c.findViewById(R.id.lvExp);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Biology", list.getExpandableListAdapter().getChild(0, 1));

		// Position 0 expands Science, making 1 and 2 its children, and 2 picks Biology with id s2;
		// Science's two children push Poetry's header to position 3.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 0);
		assertEquals(CustomPDFViewerActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals("c1", prefs("CategoryId"));
		assertEquals("s2", prefs("SubCategoryId"));

		// Poetry lists no child, so clicking its header starts the magazines at once and stores 0
		// in place of the empty subcategory id.
		list.performItemClick(null, 3, 0);
		assertNotNull(shadowOf(c).getNextStartedActivity());
		assertEquals("c2", prefs("CategoryId"));
		assertEquals("0", prefs("SubCategoryId"));

		click(c, R.id.button1);
		assertTrue(c.isFinishing());
	}

	@Test
	public void registerButtonOpensFormThatChecksAndRegisters() throws Exception {
		load();
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		click(login, R.id.btnOpenRegisterView);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(DataCaptureScreen.class.getName(), next.getComponent().getClassName());
		DataCaptureScreen form = Robolectric.buildActivity(DataCaptureScreen.class, next).setup().get();
		((EditText) form.findViewById(R.id.emailid)).setText("nope");
		click(form, R.id.btn_submit);
		assertEquals("Enter valid email address", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.emailid)).setText("form@mail.example");
		click(form, R.id.btn_submit);
		assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.lbl_username)).setText("Ada");
		((EditText) form.findViewById(R.id.lastName)).setText("Reader");
		click(form, R.id.btn_submit);
		waitFor(form::isFinishing);
		assertTrue(registrations().contains("form@mail.example"));
	}

	@Test
	public void changedInAppMessageShowsOnce() throws Exception {
		CountryListingActivity a = load();
		File message = new File(TestBackend.dataDir(), "message.json");
		// nanoTime as the timestamp makes it differ from any timestamp seen before, so the first
		// refresh treats the message as new.
		Files.write(message.toPath(), ("{\"message\":\"Fresh issue out\",\"messageType\":\"info\",\"timestamp\":\""
				+ System.nanoTime() + "\"}").getBytes(StandardCharsets.UTF_8));
		refresh(a);
		assertEquals(1, alerts("Fresh issue out"));
		// A second refresh with the same timestamp adds no alert, so the count stays at 1.
		refresh(a);
		assertEquals(1, alerts("Fresh issue out"));
	}

	private CountryListingActivity load() throws Exception {
		((AppDelegate) app).setAppLoaded(false);
		CountryListingActivity a = Robolectric.buildActivity(CountryListingActivity.class).setup().get();
		waitFor(() -> ((AppDelegate) app).isAppLoaded());
		return a;
	}

	private void refresh(CountryListingActivity a) throws Exception {
		((AppDelegate) app).setAppLoaded(false);
		click(a, R.id.imageButton1);
		waitFor(() -> ((AppDelegate) app).isAppLoaded());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private String prefs(String key) {
		return OneComAppPrefs.getSingleInstance().getAppPrefs().getString(key, null);
	}

	private static String registrations() throws Exception {
		return new String(Files.readAllBytes(new File(TestBackend.dataDir(), "registrations.txt").toPath()), StandardCharsets.UTF_8);
	}

	/** The registration popup while it shows, else null. */
	private static Dialog popup() {
		// getShownDialogs keeps every dialog shown so far, so only one that is still showing and
		// holds an email field counts.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.emailid) != null)
				return d;
		return null;
	}

	/** How many alerts with this message have been shown. */
	private static int alerts(String message) {
		int n = 0;
		// Counts over every dialog shown so far in the test, dismissed ones included;
		// String.valueOf lets a dialog without a message be compared without failing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				n++;
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits as the other tests do, then lets the main looper finish what the reply posted. */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		TestBackend.waitFor(condition::getAsBoolean);
		idle();
	}
}
