/*
 * Drives the magazine list screen end to end under Robolectric against the local TestBackend,
 * covering rows, downloads, deletes, offline behaviour and sign-in. Each test reaches the list
 * through openList, which picks the first child of the first country group and builds the activity
 * from the intent that the country screen starts. The activity keeps its data in static caches and
 * the adapters keep pending deletions in static sets, so setUp resets them and wipes both storage
 * folders before every test. Without that reset, a download or deletion from one test would show
 * in the next.
 */
package com.rennenor.link51.activity;

import static org.junit.Assert.*;
import static com.rennenor.link51.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenor.link51.R;
import com.rennenor.link51.TestBackend;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.model.PdfInfo;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.LazyListAdapterForTab;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The magazine list, download and delete, on phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class MagazineListTest {

	/**
	 * Kept alongside the activity so tests can pause and resume the same instance rather than
	 * building a new one.
	 */
	private ActivityController<CustomPDFViewerActivity> controller;
	private CustomPDFViewerActivity list;

	@Before
	public void setUp() throws Exception {
		// The backend is started before any preferences or activities are touched, and tearDown
		// stops it after every test.
		TestBackend.start();
		OneComAppPrefs.setContext(RuntimeEnvironment.getApplication());
		OneComAppPrefs.init();
		// These static fields outlive a single activity, so each test resets them to start from an
		// empty list and an empty delete queue.
		CustomPDFViewerActivity.pdfInfoCache = null;
		CustomPDFViewerActivity.pdfInfoArrayCache = null;
		CustomPDFViewerActivity.isAdDisplayed = true;
		LazyListAdapter.isDelete.clear();
		LazyListAdapterForTab.isDeleteTab.clear();
		// Both casings are wiped because the tests read files under each: pdfreader holds
		// downloads and the log, and pdfReader/offlineData holds the stored list.
		ResponseParser.deleteDirectory(new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "/pdfreader"));
		ResponseParser.deleteDirectory(new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "/pdfReader"));
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/** Picks Ireland / English in the country list and opens the magazine list it starts. */
	private void openList() throws Exception {
		CountryListingActivity countries = Robolectric.buildActivity(CountryListingActivity.class).setup().get();
		ExpandableListView lvExp = countries.findViewById(R.id.lvExp);
		// The country list fills in asynchronously, so this polls until the adapter exists and has
		// more than one group.
		waitFor(() -> lvExp.getExpandableListAdapter() != null && lvExp.getExpandableListAdapter().getGroupCount() > 1);
		// The group must be expanded first, or the packed child position has no flat list position
		// to click.
		lvExp.expandGroup(0);
		lvExp.performItemClick(null, lvExp.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// Robolectric records the intent without starting the activity, so the list is built from
		// that intent to carry the chosen country and language.
		Intent next = shadowOf(countries).getNextStartedActivity();
		assertEquals(CustomPDFViewerActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(CustomPDFViewerActivity.class, next).setup();
		list = controller.get();
		waitFor(() -> listView(list).getAdapter() != null);
	}

	/**
	 * The phone layout uses R.id.list and the tablet layout uses R.id.list1, so this returns
	 * whichever one the inflated layout has.
	 */
	private static ListView listView(Activity a) {
		ListView phone = a.findViewById(R.id.list);
		return phone != null ? phone : a.findViewById(R.id.list1);
	}

	private static View row(Activity a, int i) {
		// Idling the main looper applies pending adapter and layout work before reading;
		// getChildAt counts visible children only, so i is a visible position.
		shadowOf(Looper.getMainLooper()).idle();
		return listView(a).getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The flag must already be true right after the click, which checks that the download started
	 * synchronously; the wait then lasts until it clears, whether the download succeeded or
	 * failed.
	 */
	private static void download(Activity a, int row, int id) throws Exception {
		row(a, row).findViewById(id).performClick();
		assertTrue(LazyListAdapter.isDownloading);
		waitFor(() -> !LazyListAdapter.isDownloading);
	}

	/**
	 * The backend appends deleted ids to deletions.txt after a tab; a missing file throws and
	 * reads as false, so waitFor keeps polling until the record appears.
	 */
	private static boolean serverDeleted(String productId) {
		try {
			return Files.readString(new File(TestBackend.dataDir(), "deletions.txt").toPath()).contains("\t" + productId);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the drawable resource the delete toggle's background came from: recycle_icon_enable
	 * while delete mode is on, recycle_icon_disible while it is off.
	 */
	private int deleteButtonBackground() {
		return shadowOf(list.findViewById(R.id.imageButton2).getBackground()).getCreatedFromResId();
	}

	/**
	 * A null NetworkInfo makes ConnectivityManager report no active network, so the app behaves as
	 * if offline.
	 */
	private static void setOnline(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	@Test
	public void pickingALanguageShowsItsMagazinesAndTheButtonsOpenTheirScreens() throws Exception {
		openList();
		assertEquals(2, listView(list).getAdapter().getCount());
		View spring = row(list, 0), summer = row(list, 1);
		assertEquals("Link 51 Spring", text(spring, R.id.list_image));
		assertEquals("2024-03-01", text(spring, R.id.date));
		assertEquals("Free", text(spring, R.id.freePaid));
		assertEquals("Download", text(spring, R.id.download));
		assertEquals("Paid 2.99", text(summer, R.id.freePaid));
		assertEquals(R.drawable.recycle_icon_disible, deleteButtonBackground());

		// The advert images are saved in the background, so the test waits for both files before
		// checking the log.
		waitFor(() -> new File(Constants.BIG_IMAGE_PATH, "advert_big.png").isFile()
				&& new File(Constants.SCROLLING_IMAGE_PATH, "advert_scrolling.png").isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pdfreader/0ea1d2e5e90198c021ecc0de08e279d2/Logs.log").length() > 0);

		list.findViewById(R.id.btnSubscription).performClick();
		Intent subscription = shadowOf(list).getNextStartedActivity();
		assertEquals(SubscriptionScreen.class.getName(), subscription.getComponent().getClassName());
		assertEquals("Subscribe to read every issue of Link 51.", subscription.getStringExtra("SubscriptionText1"));
		assertEquals("Password", subscription.getStringExtra("Password"));
		list.findViewById(R.id.instructionsButton).performClick();
		assertEquals(InstructionsScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.findViewById(R.id.button1).performClick();
		Intent categories = shadowOf(list).getNextStartedActivity();
		assertEquals(CategoryListing.class.getName(), categories.getComponent().getClassName());
		assertEquals(Arrays.asList("Ireland"), categories.getStringArrayListExtra("category"));
		assertEquals("1", CountryListingActivity.category.get(0).getCategoryId());
		assertEquals("11", CountryListingActivity.category.get(0).getSubcategoryArray().get(0).getSubCategoryId());
		// Opening the category screen also finishes the list activity.
		assertTrue(list.isFinishing());
	}

	@Test
	public void downloadsThePdfAndTheZipAndOpensThemInTheReader() throws Exception {
		openList();
		// The cache order matches the rows: index 0 is the plain PDF and index 1 is the zipped
		// magazine.
		PdfInfo pdf = CustomPDFViewerActivity.pdfInfoCache.get(0), zip = CustomPDFViewerActivity.pdfInfoCache.get(1);
		download(list, 0, R.id.download);
		assertTrue(new File(pdf.getZipPath()).length() > 0);
		assertEquals("Read", text(row(list, 0), R.id.download));
		assertEquals("Downloaded", text(row(list, 0), R.id.list_new));

		download(list, 1, R.id.download);
		// For a zipped magazine getZipPath names the unpacked folder, and the archive itself is
		// removed once it has been unpacked.
		File folder = new File(zip.getZipPath());
		assertTrue(new File(folder, "magazine2.pdf").isFile());
		assertTrue(new File(folder, "Html/1/Html.html").isFile());
		assertFalse(new File(folder.getPath() + ".zip").exists());
		assertEquals("Read", text(row(list, 1), R.id.download));

		// Clicking a row that reads Read opens the reader on the unpacked PDF and records the
		// magazine's name for it.
		row(list, 1).findViewById(R.id.download).performClick();
		Intent reader = shadowOf(list).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(folder, "magazine2.pdf")), reader.getData());
		assertEquals("magazine2", LazyListAdapter.pdfName);
	}

	@Test
	public void aFailedDownloadOrAMissingFileGivesAnAlert() throws Exception {
		openList();
		PdfInfo zip = CustomPDFViewerActivity.pdfInfoCache.get(1);
		// Moving the served zip aside makes the backend fail the download; it is restored below so
		// the second half of the test can download normally.
		File served = new File(TestBackend.dataDir(), "files/magazine2.zip"), away = new File(served.getPath() + ".away");
		assertTrue(served.renameTo(away));
		download(list, 1, R.id.download);
		assertEquals("Download failed. Please check your connection and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(new File(zip.getZipPath()).exists());
		assertFalse(new File(zip.getZipPath() + ".zip").exists());
		assertEquals("Download", text(row(list, 1), R.id.download));

		assertTrue(away.renameTo(served));
		download(list, 1, R.id.download);
		// Removing the unpacked PDF after a good download makes the next Read click find no file,
		// so no reader starts and the row falls back to Download.
		assertTrue(new File(zip.getZipPath(), "magazine2.pdf").delete());
		row(list, 1).findViewById(R.id.download).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("The magazine could not be found. Please download it again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Download", text(row(list, 1), R.id.download));
	}

	@Test
	public void deleteModeRemovesADownloadedCopyAndTheServerRecordsIt() throws Exception {
		openList();
		File pdf = new File(CustomPDFViewerActivity.pdfInfoCache.get(0).getZipPath());
		download(list, 0, R.id.download);
		// Delete mode shows a delete control only on downloaded rows; row 1 was never downloaded,
		// so its control stays GONE.
		list.findViewById(R.id.imageButton2).performClick();
		assertEquals(R.drawable.recycle_icon_enable, deleteButtonBackground());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.list_delete).getVisibility());
		row(list, 0).findViewById(R.id.list_delete).performClick();
		assertFalse(pdf.exists());
		// Once the only downloaded copy is deleted, delete mode switches itself off again.
		assertEquals(R.drawable.recycle_icon_disible, deleteButtonBackground());
		assertEquals("Download", text(row(list, 0), R.id.download));
		// The server is told about the deletion in the background, so the test polls for product
		// id 101, which belongs to row 0.
		waitFor(() -> serverDeleted("101"));
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletShowsRowsOfThreeDownloadsAndDeletes() throws Exception {
		openList();
		// The large qualifier selects the tablet layout, where each row holds up to three
		// magazines in columns with the suffixes none, 1 and 2. With only two magazines, the third
		// column's thumbnail is INVISIBLE.
		assertSame(listView(list), list.findViewById(R.id.list1));
		View row = row(list, 0);
		assertEquals("Link 51 Spring", text(row, R.id.list_image));
		assertEquals("Link 51 Summer", text(row, R.id.list_image1));
		assertEquals("Paid 2.99", text(row, R.id.freePaid1));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.thumbnail2).getVisibility());
		// pdfInfoArrayCache holds one array per tablet row; [0][1] is the second column of the
		// first row, the zipped magazine.
		File zip = new File(CustomPDFViewerActivity.pdfInfoArrayCache.get(0)[1].getZipPath());

		download(list, 0, R.id.thumbnail1);
		assertTrue(new File(zip, "magazine2.pdf").isFile());
		assertEquals("Downloaded", text(row(list, 0), R.id.list_new1));

		list.findViewById(R.id.imageButton2).performClick();
		// Column 0 was not downloaded, so only column 1's delete control is usable.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_delete).getVisibility());
		row(list, 0).findViewById(R.id.list_delete1).performClick();
		assertFalse(zip.exists());
		assertEquals(R.drawable.recycle_icon_disible, deleteButtonBackground());
		waitFor(() -> serverDeleted("102"));
	}

	@Test
	public void offlineTheStoredListShowsAndADeleteWaitsForTheNetwork() throws Exception {
		openList();
		File pdf = new File(CustomPDFViewerActivity.pdfInfoCache.get(0).getZipPath());
		download(list, 0, R.id.download);
		// The active network is saved so it can be restored later in the test.
		NetworkInfo online = ((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setOnline(null);
		// A fresh activity without an intent must rebuild its list from the stored preferences and
		// the offline file, because the network is gone.
		controller = Robolectric.buildActivity(CustomPDFViewerActivity.class).setup();
		list = controller.get();
		assertEquals(2, listView(list).getAdapter().getCount());
		assertEquals("Read", text(row(list, 0), R.id.download));

		list.findViewById(R.id.imageButton2).performClick();
		row(list, 0).findViewById(R.id.list_delete).performClick();
		// Offline, a delete is queued rather than done: the file stays and isDelete holds the one
		// pending entry.
		assertTrue(pdf.exists());
		assertEquals(1, LazyListAdapter.isDelete.size());

		setOnline(online);
		// Pausing and resuming once the network is back is what runs the queued delete, after
		// which the file, the queue entry and the row's state all change. The row text updates
		// later, hence the final wait.
		controller.pause().resume();
		waitFor(() -> serverDeleted("101"));
		assertFalse(pdf.exists());
		assertTrue(LazyListAdapter.isDelete.isEmpty());
		waitFor(() -> "Download".equals(text(row(list, 0), R.id.download)));
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletAChoiceWithoutMagazinesLeavesTheEarlierListAsItWas() throws Exception {
		openList();
		CustomPDFViewerActivity first = list;
		// Country 9 with language 99 is a choice the backend has no magazines for. The new
		// activity shows 0 rows, while the first activity keeps its single tablet row holding both
		// magazines.
		OneComAppPrefs.getSingleInstance().getAppPrefs().edit().putString("CountryId", "9").putString("LanguageId", "99").commit();
		CustomPDFViewerActivity second = Robolectric.buildActivity(CustomPDFViewerActivity.class).setup().get();
		waitFor(() -> listView(second).getAdapter() != null);
		assertEquals(0, listView(second).getAdapter().getCount());
		assertEquals(1, listView(first).getAdapter().getCount());
	}

	@Test
	public void offlineAStoredFileHoldingOtherClassesIsNotRead() throws Exception {
		openList();
		// The offline list is stored as a serialized file; overwriting it with a list holding a
		// Date checks that reading it offline yields an empty list instead of those objects.
		File stored = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "/pdfReader/offlineData/magazinesForPhone111.ser");
		assertTrue(stored.isFile());
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stored))) {
			out.writeObject(new ArrayList<Object>(Arrays.asList(new Date())));
		}
		setOnline(null);
		list = Robolectric.buildActivity(CustomPDFViewerActivity.class).setup().get();
		assertEquals(0, listView(list).getAdapter().getCount());
	}

	@Test
	public void signingInReloadsTheList() throws Exception {
		openList();
		// The old cache reference is kept to prove that the reload produces a new list object.
		Object before = CustomPDFViewerActivity.pdfInfoCache;
		list.findViewById(R.id.loginBtn).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("Sign in with your Link 51 account.", intent.getStringExtra("LoginText1"));
		// The list is paused before the login screen runs, as real navigation would do, so resume
		// later triggers the reload.
		controller.pause();
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText("reader");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		// A successful sign-in clears the cache, and the resume that follows fills it again with
		// both magazines.
		assertNull(CustomPDFViewerActivity.pdfInfoCache);
		controller.resume();
		waitFor(() -> CustomPDFViewerActivity.pdfInfoCache != null);
		assertNotSame(before, CustomPDFViewerActivity.pdfInfoCache);
		assertEquals(2, listView(list).getAdapter().getCount());
	}
}
