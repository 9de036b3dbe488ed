package com.rennenor.link51.util;

import com.rennenor.link51.activity.CustomPDFViewerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

/**
 * The calls to the publisher's backend. Each one posts its parameters as a form to one service
 * of the server and returns the reply text. The server's address is the system property
 * link51.server, by default this machine.
 */
public class PdfServerRequest {

	/**
	 * Used when the link51.server property is not set.
	 */
	private static final String DEFAULT_SERVER = "http://localhost:8765/";
	/**
	 * 20000 ms, i.e. 20 s. It applies to connecting and to each read separately, not to the whole
	 * transfer.
	 */
	private static final int TIMEOUT = 20000;

	private static String getServerUrl() {
		String server = System.getProperty("link51.server", DEFAULT_SERVER);
		return server.endsWith("/") ? server : server + "/";
	}

	/** The whole catalogue: guid, products, countries, texts, in-app message and adverts. */
	public static String getProductsList(String regId, String guid)
			throws ClientProtocolException, SocketException, IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....getProductsList");
		return post("products", "regId", regId, "guid", guid);
	}

	/** Returns "updated" when the server recorded the details, null when the call failed. */
	public static String registerUserDetails(String guid, String email, String country) {
		try {
			CustomPDFViewerActivity.LOG.debug("PdfServerRequest....registerUserDetails");
			// Catches ClientProtocolException too, since it is an IOException, so a non-200 answer
			// also returns null.
			return post("register", "guid", guid, "email", email, "country", country);
		} catch (IOException e) {
			CustomPDFViewerActivity.LOG.error("PdfServerRequest....registerUserDetails failed", e);
			return null;
		}
	}

	/** Returns "invalid" or a JSON object holding the "userId". */
	public static String authenticateUser(String user, String password, String guid)
			throws IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....authenticateUser");
		return post("login", "user", user, "password", password, "guid", guid);
	}

	public static String updateSubscription(String purchase, String guid, boolean isRestore)
			throws IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....updateSubscription");
		return post("subscription", "purchase", purchase, "guid", guid, "isRestore",
				String.valueOf(isRestore));
	}

	public static String logout(String guid) throws ClientProtocolException, IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....logout");
		return post("logout", "guid", guid);
	}

	/** Reports a click on an advertisement. */
	public static String serverCall(String advertisementId, String guid)
			throws ClientProtocolException, IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....serverCall");
		return post("advertClick", "advertisementId", advertisementId, "guid", guid);
	}

	public static String deleteProduct(String guid, String productId)
			throws ClientProtocolException, IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....deleteProduct");
		return post("delete", "guid", guid, "productId", productId);
	}

	/**
	 * Fetches a file the server names relative to its address (a product's pdfFile, an advert's
	 * image) into destination. A partly written file is removed when the download fails.
	 */
	public static void downloadFile(String serverPath, File destination) throws IOException {
		CustomPDFViewerActivity.LOG.debug("PdfServerRequest....downloadFile " + serverPath);
		HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl()
				+ serverPath).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			// A non-200 answer throws before the destination is opened, so no file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Download of " + serverPath + " failed: HTTP "
						+ connection.getResponseCode());
			File parent = destination.getParentFile();
			if (parent != null)
				parent.mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(destination);
			try {
				copy(in, out);
			} catch (IOException e) {
				// Closed before deleting so the file is no longer held open. The second close in
				// finally has no effect on a closed FileOutputStream.
				out.close();
				destination.delete();
				throw e;
			} finally {
				in.close();
				out.close();
			}
		} finally {
			// Runs on every path, including failures.
			connection.disconnect();
		}
	}

	/** Posts name/value pairs as a form to the named service and returns the reply text. */
	private static String post(String service, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Arguments are name, value pairs in order. A trailing name without a value is dropped:
		// ("a", "1", "b") gives "a=1".
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (form.length() > 0)
				form.append('&');
			form.append(encode(params[i])).append('=').append(encode(params[i + 1]));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + service)
				.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// Needed before getOutputStream() can send the body.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			// Thrown as ClientProtocolException, an IOException, so callers catching IOException
			// also see HTTP failures.
			if (status != HttpURLConnection.HTTP_OK)
				throw new ClientProtocolException("Service " + service + " answered HTTP " + status);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try {
				copy(in, reply);
			} finally {
				in.close();
			}
			// Always decoded as UTF-8, whatever charset the server declares.
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value is sent empty with its name kept ("email="). Spaces become '+', so "a b"
		// gives "a+b".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// read() returns -1 only at end of stream. Other counts, up to 8192, are written as they
		// come.
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}
}
