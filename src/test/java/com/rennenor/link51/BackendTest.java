/*
 * Exercises each PdfServerRequest call against a local backend started for every test, and feeds
 * the replies through ResponseParser. setUp starts a server over its own fresh copy of the data
 * folder, points the prefs at a bare activity before init, and gets a new guid by asking for the
 * product list with the key NEW; each test then uses that guid. Replies are checked both as
 * returned strings and as the lines the server appends to its record files. Some tests edit those
 * data files between calls to change what the next reply holds, and tearDown stops the server so
 * the next test starts from unchanged data.
 */
package com.rennenor.link51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;

import com.rennenor.link51.model.Advertisement;
import com.rennenor.link51.model.Country;
import com.rennenor.link51.model.DynamicText;
import com.rennenor.link51.model.PdfInfo;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.PdfServerRequest;
import com.rennenor.link51.util.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every PdfServerRequest call against the backend stand-in, and ResponseParser over its replies. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	/**
	 * A bare activity, used as the Context for prefs and parsers and for its cache folder.
	 */
	private Activity activity;
	private String guid;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		activity = Robolectric.setupActivity(Activity.class);
		// The prefs are pointed at this activity before init runs.
		OneComAppPrefs.setContext(activity);
		OneComAppPrefs.init();
		// Sending the key NEW asks the server for a new guid; the reply is JSON whose guid field
		// the tests reuse.
		guid = guidOf(PdfServerRequest.getProductsList("", "NEW"));
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	private static String guidOf(String reply) throws Exception {
		return new org.json.JSONObject(reply).getString("guid");
	}

	private static String data(String name) throws IOException {
		return new String(Files.readAllBytes(new File(TestBackend.dataDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Asserts that the text to replace is present, so a change in the data file fails here instead
	 * of silently leaving the file unchanged and the later checks misleading.
	 */
	private static void edit(String name, String from, String to) throws IOException {
		String text = data(name);
		assertTrue(text.contains(from));
		Files.write(new File(TestBackend.dataDir(), name).toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void guidIsKeptAndKeyErrorsAreAnswered() throws Exception {
		assertEquals(32, guid.length());
		assertTrue(data("guids.txt").contains(guid));
		// A known guid is echoed back; an empty key and an unknown one each get a plain error word
		// instead of JSON, and registerUserDetails answers an unknown key the same way.
		assertEquals(guid, guidOf(PdfServerRequest.getProductsList("reg", guid)));
		assertEquals("user_key_can_not_be_empty", PdfServerRequest.getProductsList("reg", ""));
		assertEquals("invalid_user_key", PdfServerRequest.getProductsList("reg", "0123abcd"));
		assertEquals("invalid_user_key", PdfServerRequest.registerUserDetails("0123abcd", "a@b.ie", "Ireland"));
		// With an empty products array the server answers no_records instead of a list.
		Files.write(new File(TestBackend.dataDir(), "products.json").toPath(), "[]".getBytes());
		assertEquals("no_records", PdfServerRequest.getProductsList("reg", guid));
	}

	@Test
	public void callsAreRecordedAndAnswered() throws Exception {
		assertEquals("updated", PdfServerRequest.registerUserDetails(guid, "ann@link51.ie", "Ireland"));
		assertTrue(data("registrations.txt").contains(guid + "\tann@link51.ie\tIreland"));
		assertEquals("invalid", PdfServerRequest.authenticateUser("reader", "wrong", guid));
		String login = PdfServerRequest.authenticateUser("reader", "secret1", guid);
		assertTrue(ResponseParser.parseAuthenticateUserResponse(login));
		assertEquals("7001", new org.json.JSONObject(login).getString("userId"));
		// parseAuthenticateUserResponse also reads the subscription replies: an empty purchase
		// sent with true parses as false, while a purchase JSON sent with false parses as true and
		// is recorded as guid, flag and purchase separated by tabs.
		assertFalse(ResponseParser.parseAuthenticateUserResponse(PdfServerRequest.updateSubscription("", guid, true)));
		assertTrue(ResponseParser.parseAuthenticateUserResponse(PdfServerRequest.updateSubscription("{\"orderId\":\"9\"}", guid, false)));
		assertTrue(data("subscriptions.txt").contains(guid + "\tfalse\t{\"orderId\":\"9\"}"));
		// logout, serverCall and deleteProduct return nothing checked here, so their effect is
		// read from the line each one appends to its own record file.
		PdfServerRequest.logout(guid);
		PdfServerRequest.serverCall("501", guid);
		PdfServerRequest.deleteProduct(guid, "102");
		assertEquals(guid + "\n", data("logouts.txt"));
		assertEquals(guid + "\t501\n", data("clicks.txt"));
		assertEquals(guid + "\t102\n", data("deletions.txt"));
		try {
			// A missing server path must raise IOException and leave no partial file at the
			// target.
			PdfServerRequest.downloadFile("files/missing.pdf", new File(activity.getCacheDir(), "m.pdf"));
			fail("a missing file must fail");
		} catch (IOException expected) {
		}
		assertFalse(new File(activity.getCacheDir(), "m.pdf").exists());
		// Port 1 on localhost takes no connection, and registerUserDetails then returns null
		// instead of throwing; the next TestBackend.start sets the property again.
		System.setProperty("link51.server", "http://localhost:1/");
		assertNull(PdfServerRequest.registerUserDetails(guid, "ann@link51.ie", "Ireland"));
	}

	@Test
	public void productsOnPhoneAndOfflineFallBack() throws Exception {
		String reply = PdfServerRequest.getProductsList("reg", guid);
		// With the arguments 11 and 1 the parser keeps two products, the first a plain PDF and the
		// second a zip; with 0 in place of 11 it keeps three, which is why the size plus one must
		// equal 4.
		ArrayList<PdfInfo> list = ResponseParser.parseProductsListResponse(reply, activity, "11", "1");
		assertEquals(2, list.size());
		assertEquals("magazine1", list.get(0).getIdentifier());
		assertFalse(list.get(0).getIsZip());
		assertTrue(list.get(1).getIsZip());
		assertEquals(4, ResponseParser.parseProductsListResponse(reply, activity, "0", "1").size() + 1);
		// A no_records reply still yields the two products of the reply parsed just before, the
		// second with id 102.
		ArrayList<PdfInfo> offline = ResponseParser.parseProductsListResponse("no_records", activity, "11", "1");
		assertEquals(2, offline.size());
		assertEquals("102", offline.get(1).getProductId());
	}

	@Test
	public void changedPdfTimestampDeletesTheDownloadedCopy() throws Exception {
		ResponseParser.parseProductsListResponse(PdfServerRequest.getProductsList("reg", guid), activity, "11", "1");
		PdfInfo first = ResponseParser.parseProductsListResponse(PdfServerRequest.getProductsList("reg", guid), activity, "11", "1").get(0);
		File copy = new File(first.getZipPath());
		PdfServerRequest.downloadFile(first.getPdfServerPath(), copy);
		assertTrue(copy.length() > 0);
		// After the PDF timestamp in the data changes, the next parse deletes the local copy
		// fetched before and marks the product as not downloaded.
		edit("products.json", "\"1709251200\"", "\"1709337600\"");
		PdfInfo changed = ResponseParser.parseProductsListResponse(PdfServerRequest.getProductsList("reg", guid), activity, "11", "1").get(0);
		assertEquals("1709337600", changed.getPdfTimestamp());
		assertFalse(copy.exists());
		assertFalse(changed.getIsDownloaded());
	}

	@Test
	public void productsOnTabletComeInRowsOfThree() throws Exception {
		String reply = PdfServerRequest.getProductsList("reg", guid);
		// Products come in rows of three: with 0 all three fill one row, the third being
		// magazine3; with 11 the two kept products leave the row's third slot null.
		ArrayList<PdfInfo[]> rows = ResponseParser.parseProductsListResponseForTab(reply, activity, "0", "1");
		assertEquals(1, rows.size());
		assertEquals("magazine3", rows.get(0)[2].getIdentifier());
		rows = ResponseParser.parseProductsListResponseForTab(reply, activity, "11", "1");
		assertEquals("102", rows.get(0)[1].getProductId());
		assertNull(rows.get(0)[2]);
	}

	@Test
	public void countriesAdvertsTextAndMessage() throws Exception {
		String reply = PdfServerRequest.getProductsList("reg", guid);
		ArrayList<Country> countries = ResponseParser.parseCountryLanguageResponse(reply, activity);
		assertEquals(2, countries.size());
		assertEquals("Irish", countries.get(0).getLanguageArray().get(1).getLanguageName());
		ArrayList<Advertisement> adverts = ResponseParser.parseAdvertisementImagesResponse(reply, activity);
		assertEquals("big", adverts.get(0).getType());
		assertEquals("scrolling", adverts.get(1).getType());
		File image = new File(activity.getCacheDir(), "advert_big.png");
		PdfServerRequest.downloadFile(adverts.get(0).getImage(), image);
		// The downloaded file must begin with 0x89, the first byte of the PNG file signature.
		assertEquals((byte) 0x89, Files.readAllBytes(image.toPath())[0]);
		DynamicText text = ResponseParser.parseDynamicText(reply, activity);
		// The more-info URL comes back under the current server base, so it follows the port
		// chosen for this run.
		assertEquals(System.getProperty("link51.server") + "files/moreinfo.html", text.getWebViewUrl());
		assertEquals("Username", text.getUsernameLabel());
		// After the message's timestamp is changed in message.json, the next parse shows the
		// message in an alert dialog that is still up.
		ResponseParser.parseInAppMessageResponse(reply, activity);
		edit("message.json", "1709251200", "1709337600");
		ResponseParser.parseInAppMessageResponse(PdfServerRequest.getProductsList("reg", guid), activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().startsWith("Welcome to Link 51"));
	}
}
