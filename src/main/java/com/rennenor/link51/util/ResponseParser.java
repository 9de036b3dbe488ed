/*
 * Turns JSON response strings into app model objects: phone product lists (flat) and tablet
 * product lists (rows of three), advertisements, countries with their languages, an in-app
 * message, dynamic screen text, a product image string and a login result. The product,
 * advertisement and country parsers hand non-empty results to the offline data manager singleton
 * and then store the response's "guid" in the shared app preferences. The two product parsers keep
 * static timestamp baselines between calls. Comparing each new response with these baselines
 * decides which downloaded preview folders and PDF files on external storage are deleted. When
 * parsing yields nothing, the product and advertisement parsers return the lists the offline
 * manager stored earlier.
 */
package com.rennenor.link51.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.model.Advertisement;
import com.rennenor.link51.model.Country;
import com.rennenor.link51.model.DynamicText;
import com.rennenor.link51.model.Language;
import com.rennenor.link51.model.Messages;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the caches below are shared by every caller in the process and carry
 * over from one call to the next.
 */
public class ResponseParser {

	private static final String TAG = "ResponseParser";

	/**
	 * JSON keys read from each product entry; both product parsers pass the values to the PdfInfo
	 * constructor in a fixed positional order that must match that constructor.
	 */
	private static final String PRODUCT_ID = "productId";
	private static final String PDF_NAME = "name";
	private static final String IDENTIFIER = "identifier";
	private static final String PDF_MODIFIED_DATE = "modified";
	private static final String PDF_SERVER_PATH = "pdfFile";
	private static final String PDF_SERVER_PRICE = "price";
	private static final String IS_LANDSCAPE = "isLandscape";

	private static final String PDF_UPDATED_TIMESTAMP = "pdfUpdatedTimestamp";
	private static final String PDF_THUMBNAIL_UPDATED_TIMESTAMP = "imageUpdatedTimestamp";
	private static final String PDF_DESCRIPTION = "descriptionText";
	private static final String PDF_IS_NEW = "isNew";

	private static final String PDF_PREVIEW_PATH = "imageGalleryZipName";
	private static final String PDF_PREVIEW_TIMESTAMP = "galleryTimeStamp";
	private static final String PDF_IMAGE = "image";
	private static final String PDF_IMAGE_THUMBNAIL = "thumbImageName";
	private static final String PRODUCT_DETAILS = "productDetails";
	private static final String MOREINFOURL = "webViewUrl";
	private static final String PSSTEXT = "passwordLabel";
	private static final String SUBSCRIPTIONTEXT1 = "subscriptionText1";
	private static final String SUBSCRIPTIONTEXT2 = "subscriptionText2";
	private static final String LOGINTEXT1 = "loginText1";
	private static final String LOGINTEXT2 = "loginText2";
	private static final String UNTEXT = "usernameLabel";
	private static final String COUNTRY_DETAILS = "countries";
	private static final String COUNTRY_ID = "id";
	private static final String COUNTRY_NAME = "countryName";
	private static final String CATEGORY_ID = "categoryId";
	private static final String CATEGORY_NAME = "categoryName";
	private static final String LANGUAGE_ID = "languageId";
	private static final String LANGUAGE_NAME = "languageName";
	private static final String COUNTRYID = "countryId";
	private static final String SUBCATEGORY_ID = "subCategoryId";
	private static final String SUBCATEGORY_NAME = "subCategoryName";
	private static final String LANGUAGEDETAILS = "languageDetails";
	private static final String ADVERTISEMENT = "advertisement";
	private static final String IMAGE_NAME = "image";
	private static final String IMAGE_ID = "advertisementId";
	private static final String IMAGE_TYPE = "type";
	private static final String IMAGE_URL = "link";
	/**
	 * Same key as PDF_MODIFIED_DATE; advertisement objects reuse the "modified" field as their
	 * timestamp.
	 */
	private static final String IMAGE_TIMESTAMP = "modified";
	private static final String IMAGE_BACKGROUND = "bgColor";
	private static final String IN_APP_MESSAGE = "inAppMessage";
	private static final String MSG_TYPE = "messageType";
	private static final String MSG = "message";
	private static final String MSG_TIMESTAMP = "timestamp";
	/**
	 * Same key as PDF_IMAGE_THUMBNAIL, so the product constructors receive the "thumbImageName"
	 * value twice, in two different argument positions.
	 */
	private static final String THUMB_IMAGE_NAME = "thumbImageName";
	private static final String PREVIEWAVAILABLE = "isPreview";
	private static final String PREVIEWURL = "previewUrl";
	private static final String IS_SUBSCRIBE_ONLY = "isSubscribeOnly";

	private static final String NOPREVIEWIMAGETIMESTAMP = "noPreviewTime";
	private static final String DYNAMICTEXT = "textArray";

	/**
	 * Baseline phone product list from the previous response; the phone parser compares new
	 * entries with it position by position and then replaces it.
	 */
	private static ArrayList<PdfInfo> timeStampPdfCache = new ArrayList<PdfInfo>();
	/**
	 * Baseline tablet rows from the previous response, compared row by row and slot by slot with
	 * the next tablet response.
	 */
	private static ArrayList<PdfInfo[]> timeStampPdfCacheTab = new ArrayList<PdfInfo[]>();
	/**
	 * Last in-app message list seen; a dialog is shown only when a new message's timestamp differs
	 * from the stored one.
	 */
	private static ArrayList<Messages> oldMessageCache = new ArrayList<Messages>();
	private static final String ISNOPREVIEWIMAGE = "noPreviewImage";
	/**
	 * Both singletons are fetched once, when the class loads, and are used by every parser below.
	 */
	private static OneComAppPrefs appPrefs = OneComAppPrefs.getSingleInstance();
	private static OnecomsOfflineDataManager offlineDataManager = OnecomsOfflineDataManager
			.getSingleInstance();

	/**
	 * Keeps entries whose categoryId equals countryId and, unless languageId is "0", whose
	 * subCategoryId also equals languageId. For example, languageId "0" and countryId "5" keep
	 * every entry with categoryId "5", whatever its subcategory.
	 */
	public static ArrayList<PdfInfo> parseProductsListResponse(
			String response, Context context, String languageId,
			String countryId) {
		Log.d("Parsing ProductList Response", "");
		CustomPDFViewerActivity.LOG
				.debug("Parsing ProductList Response");
		ArrayList<PdfInfo> pdfInfoCache = new ArrayList<PdfInfo>();
		PdfInfo pdfInfo = null;
		// The external storage root is used to build the Preview folder path whose per-product
		// subfolders may be deleted below.
		final String extStorageDirectory = Environment
				.getExternalStorageDirectory().toString();

		try {
			JSONObject jSONObject = new JSONObject(response);
			// The "productDetails" value is read as a string and then parsed as an array. If the
			// key is missing, a JSONException ends the try block, and the method later falls back
			// to offline data because nothing was added.
			JSONArray productListArray = new JSONArray(
					jSONObject.getString(PRODUCT_DETAILS));

			for (int i = 0; i < productListArray.length(); i++) {
				final JSONObject pdfEntry = productListArray.getJSONObject(i);
				// getString throws on any missing key, so one malformed entry ends the loop.
				// Entries added before it are still returned, but saving to the offline store and
				// the guid write are skipped.
				if (!languageId.equals("0")) {
					if (pdfEntry.getString(SUBCATEGORY_ID).equals(languageId)
							&& pdfEntry.getString(CATEGORY_ID).equals(countryId)) {
						// Argument order must match PdfInfo's constructor exactly, because every
						// value is a String and a swap would not be caught at compile time.
						pdfInfo = new PdfInfo(pdfEntry
								.getString(ResponseParser.PRODUCT_ID), pdfEntry
								.getString(ResponseParser.PDF_NAME), pdfEntry
								.getString(ResponseParser.IDENTIFIER),
								pdfEntry
										.getString(ResponseParser.PDF_MODIFIED_DATE),
								pdfEntry
										.getString(ResponseParser.PDF_SERVER_PATH),
								pdfEntry
										.getString(ResponseParser.PDF_SERVER_PRICE),
								pdfEntry.getString(ResponseParser.IS_LANDSCAPE),
								pdfEntry
										.getString(ResponseParser.PDF_UPDATED_TIMESTAMP),
								pdfEntry
										.getString(ResponseParser.PDF_THUMBNAIL_UPDATED_TIMESTAMP),
								pdfEntry
										.getString(ResponseParser.PDF_DESCRIPTION),
								pdfEntry.getString(ResponseParser.PDF_IS_NEW),
								pdfEntry
										.getString(ResponseParser.PDF_PREVIEW_PATH),
								pdfEntry
										.getString(ResponseParser.PDF_PREVIEW_TIMESTAMP),
								pdfEntry
										.getString(ResponseParser.PDF_IMAGE_THUMBNAIL),
								pdfEntry.getString(ResponseParser.PREVIEWURL),
								pdfEntry.getString(ResponseParser.PREVIEWAVAILABLE),
								pdfEntry.getString(ResponseParser.THUMB_IMAGE_NAME),
								pdfEntry.getString(ResponseParser.CATEGORY_ID),
								pdfEntry.getString(ResponseParser.CATEGORY_NAME),
								pdfEntry.getString(ResponseParser.LANGUAGE_ID),
								pdfEntry.getString(ResponseParser.LANGUAGE_NAME),
								pdfEntry.getString(ResponseParser.COUNTRYID),
								pdfEntry.getString(ResponseParser.COUNTRY_NAME),
								pdfEntry.getString(ResponseParser.SUBCATEGORY_ID),
								pdfEntry.getString(ResponseParser.SUBCATEGORY_NAME),
								pdfEntry.getString(ResponseParser.IS_SUBSCRIBE_ONLY));

						pdfInfoCache.add(pdfInfo);
						System.out.println("Timestamp"
								+ pdfInfo.getPdfTimestamp());
					}

				} else if (pdfEntry.getString(CATEGORY_ID).equals(countryId)) {
					// Same construction as the filtered branch above; any key change has to be
					// made in both places.
					pdfInfo = new PdfInfo(
							pdfEntry.getString(ResponseParser.PRODUCT_ID),
							pdfEntry.getString(ResponseParser.PDF_NAME),
							pdfEntry.getString(ResponseParser.IDENTIFIER),
							pdfEntry.getString(ResponseParser.PDF_MODIFIED_DATE),
							pdfEntry.getString(ResponseParser.PDF_SERVER_PATH),
							pdfEntry.getString(ResponseParser.PDF_SERVER_PRICE),
							pdfEntry.getString(ResponseParser.IS_LANDSCAPE),
							pdfEntry.getString(ResponseParser.PDF_UPDATED_TIMESTAMP),
							pdfEntry.getString(ResponseParser.PDF_THUMBNAIL_UPDATED_TIMESTAMP),
							pdfEntry.getString(ResponseParser.PDF_DESCRIPTION),
							pdfEntry.getString(ResponseParser.PDF_IS_NEW),
							pdfEntry.getString(ResponseParser.PDF_PREVIEW_PATH),
							pdfEntry.getString(ResponseParser.PDF_PREVIEW_TIMESTAMP),
							pdfEntry.getString(ResponseParser.PDF_IMAGE_THUMBNAIL),
							pdfEntry.getString(ResponseParser.PREVIEWURL),
							pdfEntry.getString(ResponseParser.PREVIEWAVAILABLE),
							pdfEntry.getString(ResponseParser.THUMB_IMAGE_NAME),
							pdfEntry.getString(ResponseParser.CATEGORY_ID),
							pdfEntry.getString(ResponseParser.CATEGORY_NAME),
							pdfEntry.getString(ResponseParser.LANGUAGE_ID),
							pdfEntry.getString(ResponseParser.LANGUAGE_NAME),
							pdfEntry.getString(ResponseParser.COUNTRYID),
							pdfEntry.getString(ResponseParser.COUNTRY_NAME),
							pdfEntry.getString(ResponseParser.SUBCATEGORY_ID),
							pdfEntry.getString(ResponseParser.SUBCATEGORY_NAME),
							pdfEntry.getString(ResponseParser.IS_SUBSCRIBE_ONLY));

					pdfInfoCache.add(pdfInfo);
					System.out.println("Timestamp" + pdfInfo.getPdfTimestamp());
				}
			}

			// Timestamp updation
			// If timestamp from server is not equal to existing cache value,
			// then re-download ...
			if (timeStampPdfCache != null && timeStampPdfCache.size() > 0
					&& pdfInfoCache.size() > 0) {
				// Entries are compared only when the new list has the same length as the baseline.
				// The size check is repeated for every j, so with different lengths nothing is
				// deleted, yet the baseline is still replaced afterwards. Matching is by position,
				// so a reordered list with the same count has mismatched productIds and triggers
				// no deletion.
				for (int j = 0; j < timeStampPdfCache.size(); j++) {
					if (pdfInfoCache.size() == timeStampPdfCache.size())
						if (timeStampPdfCache.get(j) != null) {
							/*
							 * Product ID : downloaded PDF PreviewTimestamp Same
							 * as that of previewURL Timestamp
							 */
							if (pdfInfoCache.get(j).getProductId()
									.equals(timeStampPdfCache.get(j).getProductId())
									&& !pdfInfoCache
											.get(j)
											.getPreviewTimestamp()
											.equals(timeStampPdfCache.get(j)
													.getPreviewTimestamp())) {

								CustomPDFViewerActivity.LOG
										.debug("In Responser parser,Preview TimeStamp are different");
								// The product's preview folder is deleted when its preview
								// timestamp changed. The check keeps the deletion inside the fixed
								// Preview folder even if a product id contains path segments such
								// as "..".
								File previewDir = new File(extStorageDirectory
										+ "/pdfreader/"
										+ "0ea1d2e5e90198c021ecc0de08e279d2"
										+ "/pdf/Preview/");
								File f = new File(previewDir, pdfInfoCache.get(j).getProductId());
								if (f.exists() && isWithinDirectory(previewDir, f)) {
									CustomPDFViewerActivity.LOG
											.debug("Deleting Zip when Preview Timestamp Does not match");
									deleteDirectory(f);
								}
							}

							// When the PDF timestamp changed for the same product, the stored copy
							// at the baseline entry's zip path is removed. A directory there is
							// treated as an unpacked zip and deleted recursively; a plain file is
							// deleted directly.
							if (!pdfInfoCache.get(j).getPdfTimestamp()
									.equals(timeStampPdfCache.get(j).getPdfTimestamp())
									&& pdfInfoCache.get(j).getProductId()
											.equals(timeStampPdfCache.get(j).getProductId())) {
								CustomPDFViewerActivity.LOG
										.debug("ResponseParser....If old timestamp is different");
								timeStampPdfCache.get(j).setPdfTimestamp(
										pdfInfoCache.get(j).getPdfTimestamp());
								String pathToFile = timeStampPdfCache.get(j).getZipPath();
								if (pathToFile != null) {
									File file = new File(pathToFile);
									Log.d("File path to save ::: ", pathToFile
											+ " ::::: File exists ::: " + file.exists());
									CustomPDFViewerActivity.LOG.debug(
											"File path to save ::: ", pathToFile
													+ " ::::: File exists ::: "
													+ file.exists());
									if (file.exists()) {
										if (file.isDirectory()) {
											// Delete Zip
											CustomPDFViewerActivity.LOG
													.debug("Deleting Zip when Timestamp Does not match");
											deleteDirectory(file);
											// A directory deletion marks the new entry as not
											// downloaded regardless of outcome. The file branch
											// below does so only when delete() reports success.
											pdfInfoCache.get(j).setIsDownloaded(false);
										} else {
											if (file.delete()) {
												// Delete PDF
												CustomPDFViewerActivity.LOG
														.debug("Deleting PDF when Timestamp Does not match");
												pdfInfoCache.get(j).setIsDownloaded(false);
											}
										}
									}
								}
							}
						}
				}
				// The new list object itself becomes the baseline, not a copy. Later changes to
				// the returned entries therefore also show up in the next comparison.
				timeStampPdfCache = pdfInfoCache;
			}

			if (pdfInfoCache != null && pdfInfoCache.size() > 0) {
				offlineDataManager.saveDataAsOfflineForPhone(pdfInfoCache,
						countryId, languageId);
			}
			// The baseline is still empty on the first call with data. It is seeded from the
			// offline store for this country and language if that returns a list, otherwise from
			// the list just parsed. Either way, no files are deleted until a later response is
			// compared against it.
			if (timeStampPdfCache.size() == 0) {
				if (offlineDataManager.getOfflineDataForPhone(countryId,
						languageId) != null)
					timeStampPdfCache = offlineDataManager
							.getOfflineDataForPhone(countryId, languageId);
				else
					timeStampPdfCache = pdfInfoCache;
			}
			SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
			// The guid is read last. If it is missing, the exception comes after the offline save,
			// so the parsed list is still returned.
			editor.putString("guid", jSONObject.getString("guid")).commit();

		} catch (JSONException jsonException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing product list in response : ",
					jsonException);
			CustomPDFViewerActivity.LOG.error(
					"getProductsList :: Error while parsing product list in response : ",
					jsonException);
		}
		// When no entry was parsed, whether from a parse error or from no matches, the stored
		// offline list for this country and language is returned instead.
		if (pdfInfoCache.size() == 0)
			pdfInfoCache = offlineDataManager.getOfflineDataForPhone(countryId,
					languageId);
		Log.d(TAG, "Done Parsing response");
		CustomPDFViewerActivity.LOG.debug("ResponseParser....Done Parsing response");
		return pdfInfoCache;
	}

	/**
	 * Builds one Advertisement per element of the "advertisement" array, from its image name,
	 * link, type, modified timestamp, background colour and id, in that constructor order.
	 */
	public static ArrayList<Advertisement> parseAdvertisementImagesResponse(
			String response, Context context) {
		ArrayList<Advertisement> advertisementImageCache = new ArrayList<Advertisement>();
		Advertisement advertisement = null;
		try {
			CustomPDFViewerActivity.LOG
					.debug("Response Parser....Start Parsing Advertisement Images");
			JSONObject jSONObject = new JSONObject(response);
			if (jSONObject != null) {
				JSONArray advertisementArray = new JSONArray(
						jSONObject.getString(ADVERTISEMENT));

				for (int i = 0; i < advertisementArray.length(); i++) {
					final JSONObject advertisement_sub_array = advertisementArray
							.getJSONObject(i);
					advertisement = new Advertisement(
							advertisement_sub_array
									.getString(ResponseParser.IMAGE_NAME),
							advertisement_sub_array
									.getString(ResponseParser.IMAGE_URL),
							advertisement_sub_array
									.getString(ResponseParser.IMAGE_TYPE),
							advertisement_sub_array
									.getString(ResponseParser.IMAGE_TIMESTAMP),
							advertisement_sub_array
									.getString(ResponseParser.IMAGE_BACKGROUND),
							advertisement_sub_array
									.getString(ResponseParser.IMAGE_ID));
					advertisementImageCache.add(advertisement);
				}
				// Only a non-empty list is saved offline, so an empty array keeps the previously
				// stored images.
				if (advertisementImageCache != null
						&& advertisementImageCache.size() > 0) {
					offlineDataManager
							.saveImagesAsOfflineForPhone(advertisementImageCache);
				}
				SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
				editor.putString("guid", jSONObject.getString("guid")).commit();
			}

		} catch (JSONException jSONException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing product list in response : ",
					jSONException);
			CustomPDFViewerActivity.LOG.debug(
					"getProductsList :: Error while parsing product list in response : ",
					jSONException);

		}

		// When no advertisement was parsed, every plain file directly inside the scrolling and big
		// image folders is deleted, or the folders are created if absent. The offline image list
		// is then returned. Non-empty subfolders stay, because File.delete does not remove a
		// directory that still has contents.
		if (advertisementImageCache.size() == 0) {
			{
				File file = new File(Constants.SCROLLING_IMAGE_PATH);

				if (!file.exists()) {
					file.mkdirs();
				} else {
					if (file.isDirectory()) {
						String[] children = file.list();
						for (int i = 0; i < children.length; i++) {
							new File(file, children[i]).delete();
						}
					}
				}
			}

			{
				File file = new File(Constants.BIG_IMAGE_PATH);

				if (!file.exists()) {
					file.mkdirs();
				} else {
					if (file.isDirectory()) {
						String[] children = file.list();
						for (int i = 0; i < children.length; i++) {
							new File(file, children[i]).delete();
						}
					}
				}
			}

			// Falls back to the images the offline manager saved from an earlier successful
			// response.
			advertisementImageCache = offlineDataManager.getOfflineImagesForPhone();
		}

		CustomPDFViewerActivity.LOG
				.debug("Response Parser....Done Parsing Advertisement Images");
		return advertisementImageCache;

	}

	/**
	 * Each country gets its own freshly built language list. For example,
	 * {"countries":[{"id":"1","countryName":"A","languageDetails":[{"languageId":"2","languageName":"B"}]}],"guid":"g"}
	 * yields one Country holding one Language. On a parse error, the countries built so far are
	 * returned, with no offline fallback.
	 */
	public static ArrayList<Country> parseCountryLanguageResponse(
			String response, Context context) {
		ArrayList<Country> countryCache = new ArrayList<Country>();
		ArrayList<Language> languageCache = null;
		Country country = null;
		Language language = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Response Parser....Start Parsing Country details");
			JSONObject jSONObject = new JSONObject(response);
			JSONArray countryArray = new JSONArray(
					jSONObject.getString(COUNTRY_DETAILS));
			for (int i = 0; i < countryArray.length(); i++) {
				final JSONObject country_sub_array = countryArray.getJSONObject(i);

				final JSONArray languageArray = country_sub_array
						.getJSONArray(LANGUAGEDETAILS);
				languageCache = new ArrayList<Language>();
				if (languageArray != null) {
					for (int j = 0; j < languageArray.length(); j++) {
						final JSONObject language_sub_array = languageArray
								.getJSONObject(j);
						language = new Language(
								language_sub_array
										.getString(ResponseParser.LANGUAGE_ID),
								language_sub_array
										.getString(ResponseParser.LANGUAGE_NAME));
						languageCache.add(language);
					}
				}

				country = new Country(
						country_sub_array.getString(ResponseParser.COUNTRY_ID),
						country_sub_array
								.getString(ResponseParser.COUNTRY_NAME),
						languageCache);
				countryCache.add(country);

			}
			if (countryCache != null && countryCache.size() > 0) {
				// Only a non-empty country list replaces the offline copy.
				offlineDataManager.saveCountryAsOffline(countryCache);
			}

			SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
			editor.putString("guid", jSONObject.getString("guid")).commit();

			// A successful parse returns here; the return after the catch is reached only after a
			// JSONException.
			return countryCache;
		} catch (JSONException jsonException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing country list in response : ",
					jsonException);
			CustomPDFViewerActivity.LOG.debug(
					"getProductsList :: Error while parsing country list in response : ",
					jsonException);
		}
		return countryCache;
	}

	/**
	 * Reads the single object under "inAppMessage" into a one-element list. The context is used to
	 * build and show an AlertDialog, so it must be one that can display a dialog, such as an
	 * activity.
	 */
	public static ArrayList<Messages> parseInAppMessageResponse(String response,
			Context context) {
		ArrayList<Messages> messageCache = new ArrayList<Messages>();
		Messages messages = null;
		try {
			CustomPDFViewerActivity.LOG
					.debug("Response Parser....Start parsing InAppMessage");
			JSONObject jSONObject = new JSONObject(response);
			if (jSONObject != null) {
				JSONObject message_sub_object = jSONObject
						.getJSONObject(IN_APP_MESSAGE);

				messages = new Messages(
						message_sub_object.getString(ResponseParser.MSG),
						message_sub_object.getString(ResponseParser.MSG_TYPE),
						message_sub_object.getString(ResponseParser.MSG_TIMESTAMP));
				messageCache.add(messages);
			}

		} catch (JSONException jSONException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing product list in response : ",
					jSONException);
			CustomPDFViewerActivity.LOG.debug(
					"getProductsList :: Error while parsing product list in response : ",
					jSONException);
		}

		// The first call only seeds the stored messages. The first message ever seen is therefore
		// recorded without showing a dialog.
		if (oldMessageCache.size() == 0 && messageCache != null) {
			oldMessageCache = messageCache;
		}

		// A dialog appears when a message's timestamp differs from the stored one at the same
		// index. The new list then becomes the stored one, so the same message is shown only once.
		// When parsing failed, the list is empty and nothing is shown.
		if (messageCache != null) {
			for (int i = 0; i < messageCache.size(); i++) {
				if (!oldMessageCache.get(i).getMessageTimestamp()
						.equals(messageCache.get(i).getMessageTimestamp())) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("Link 51 Message");
					alert.setMessage(messageCache.get(i).getMessage());
					alert.setCancelable(false);
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					alert.show();
					oldMessageCache = messageCache;
				}
			}
		}
		CustomPDFViewerActivity.LOG.debug("Response Parser....Done Parsing inAppMessages");
		return messageCache;

	}

	/**
	 * Returns null when the response cannot be parsed or any of the nine "textArray" keys is
	 * missing, so callers must handle a null result.
	 */
	public static DynamicText parseDynamicText(String response, Context context) {

		DynamicText dynamicText = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Response Parser....Start parsing DynamicText");
			JSONObject jSONObject = new JSONObject(response);
			if (jSONObject != null) {
				final JSONObject json = jSONObject.getJSONObject(DYNAMICTEXT);

				dynamicText = new DynamicText(
						json.getString(ResponseParser.SUBSCRIPTIONTEXT1),
						json.getString(ResponseParser.SUBSCRIPTIONTEXT2),
						json.getString(ResponseParser.LOGINTEXT1),
						json.getString(ResponseParser.LOGINTEXT2),
						json.getString(ResponseParser.UNTEXT),
						json.getString(ResponseParser.PSSTEXT),
						json.getString(ResponseParser.MOREINFOURL),
						json.getString(ResponseParser.ISNOPREVIEWIMAGE),
						json.getString(ResponseParser.NOPREVIEWIMAGETIMESTAMP));
			}
		} catch (JSONException jsonException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing dynamic text in response : ",
					jsonException);
			jsonException.printStackTrace();
			CustomPDFViewerActivity.LOG.debug(
					"getProductsList :: Error while parsing dynamic text in response : ",
					jsonException);
		}
		CustomPDFViewerActivity.LOG.debug("Response Parser....Done Parsing DynamicText");
		return dynamicText;
	}

	/**
	 * Applies the same category and subcategory filter as the phone parser, but groups the kept
	 * entries into three-slot rows for a grid layout. It then compares the rows with the tablet
	 * baseline to delete outdated previews and files.
	 */
	public static ArrayList<PdfInfo[]> parseProductsListResponseForTab(
			String response, Context context, String languageId,
			String countryId) {
		ArrayList<PdfInfo[]> pdfInfoTab = new ArrayList<PdfInfo[]>();
		PdfInfo[] arrayPdfInfo = null;
		Log.d("Parsing ProductList Response", "");
		CustomPDFViewerActivity.LOG.debug("ResponseParser....Parsing productListResponse for tab....");
		// Holds only the filtered entries, so the row grouping below counts positions among kept
		// entries rather than among all entries.
		JSONArray productListTemp = new JSONArray();
		final String extStorageDirectory = Environment
				.getExternalStorageDirectory().toString();

		if (pdfInfoTab != null && pdfInfoTab.size() > 0) {
			offlineDataManager.saveDataAsOfflineForTab(pdfInfoTab, countryId,
					languageId);
		}

		try {
			JSONObject jSONObject = new JSONObject(response);
			JSONArray productListArray = new JSONArray(
					jSONObject.getString(ResponseParser.PRODUCT_DETAILS));

			// Keep only the entries of the selected category (and subcategory)
			for (int i = 0; i < productListArray.length(); i++) {
				final JSONObject pdfEntry = productListArray.getJSONObject(i);
				System.out.println("################" + languageId);
				if (!languageId.equals("0")) {
					if (pdfEntry.getString(ResponseParser.SUBCATEGORY_ID)
							.equals(languageId)
							&& pdfEntry.getString(ResponseParser.CATEGORY_ID)
									.equals(countryId)) {
						productListTemp.put(pdfEntry);
					}
				} else if (pdfEntry.getString(ResponseParser.CATEGORY_ID)
						.equals(countryId)) {

					productListTemp.put(pdfEntry);
				}
			}

			// Group the entries into rows of three
			arrayPdfInfo = new PdfInfo[3];
			// A row is closed at every third entry or at the last one. For example, seven entries
			// give rows [0,1,2], [3,4,5] and [6,null,null]. The trailing slots of the last row
			// stay null.
			for (int j = 0; j < productListTemp.length(); j++) {

				final JSONObject pdfEntry = productListTemp.getJSONObject(j);
				arrayPdfInfo[j % 3] = new PdfInfo(
						pdfEntry.getString(ResponseParser.PRODUCT_ID),
						pdfEntry.getString(ResponseParser.PDF_NAME),
						pdfEntry.getString(ResponseParser.IDENTIFIER),
						pdfEntry.getString(ResponseParser.PDF_MODIFIED_DATE),
						pdfEntry.getString(ResponseParser.PDF_SERVER_PATH),
						pdfEntry.getString(ResponseParser.PDF_SERVER_PRICE),
						pdfEntry.getString(ResponseParser.IS_LANDSCAPE),
						pdfEntry.getString(ResponseParser.PDF_UPDATED_TIMESTAMP),
						pdfEntry.getString(ResponseParser.PDF_THUMBNAIL_UPDATED_TIMESTAMP),
						pdfEntry.getString(ResponseParser.PDF_DESCRIPTION),
						pdfEntry.getString(ResponseParser.PDF_IS_NEW),
						pdfEntry.getString(ResponseParser.PDF_PREVIEW_PATH),
						pdfEntry.getString(ResponseParser.PDF_PREVIEW_TIMESTAMP),
						pdfEntry.getString(ResponseParser.PDF_IMAGE_THUMBNAIL),
						pdfEntry.getString(ResponseParser.PREVIEWURL),
						pdfEntry.getString(ResponseParser.PREVIEWAVAILABLE),
						pdfEntry.getString(ResponseParser.THUMB_IMAGE_NAME),
						pdfEntry.getString(ResponseParser.CATEGORY_ID),
						pdfEntry.getString(ResponseParser.CATEGORY_NAME),
						pdfEntry.getString(ResponseParser.LANGUAGE_ID),
						pdfEntry.getString(ResponseParser.LANGUAGE_NAME),
						pdfEntry.getString(ResponseParser.COUNTRYID),
						pdfEntry.getString(ResponseParser.COUNTRY_NAME),
						pdfEntry.getString(ResponseParser.SUBCATEGORY_ID),
						pdfEntry.getString(ResponseParser.SUBCATEGORY_NAME),
						pdfEntry.getString(ResponseParser.IS_SUBSCRIBE_ONLY));

				if ((j % 3 == 2) || j == productListTemp.length() - 1) {
					pdfInfoTab.add(arrayPdfInfo);

					// A fresh array is needed for each row, because the closed one is already held
					// in pdfInfoTab.
					arrayPdfInfo = new PdfInfo[3];
				}
			}

			// Rows are compared only when the row count equals the baseline's. Within a row, each
			// of the three slots is checked, and empty trailing slots are skipped by the null test
			// below.
			if (timeStampPdfCacheTab != null && timeStampPdfCacheTab.size() > 0
					&& pdfInfoTab.size() > 0) {

				for (int i = 0; i < timeStampPdfCacheTab.size(); i++) {
					if (pdfInfoTab.size() == timeStampPdfCacheTab.size()) {// Rows
																			// match

						for (int j = 0; j < 3; j++) {
							PdfInfo[] oldArrayPdf = timeStampPdfCacheTab.get(i);
							PdfInfo[] newArrayPdf = pdfInfoTab.get(i);

							if (oldArrayPdf[j] != null && newArrayPdf[j] != null) {
								// The old entry's zip flag is carried over to the new entry in
								// both branches, followed by the no-argument setIsDownloaded().
								if (oldArrayPdf[j].getIsZip()) {
									newArrayPdf[j].setIsZip(true);
									newArrayPdf[j].setIsDownloaded();
								} else {
									newArrayPdf[j].setIsZip(false);
									newArrayPdf[j].setIsDownloaded();
								}

								if (newArrayPdf[j]
										.getProductId()
										.equals(oldArrayPdf[j].getProductId())
										&& !newArrayPdf[j]
												.getPreviewTimestamp()
												.equals(oldArrayPdf[j]
														.getPreviewTimestamp())) {

									CustomPDFViewerActivity.LOG
											.debug("In Responser parser,Preview TimeStamp are different");
									File previewDir = new File(extStorageDirectory
											+ "/pdfreader/"
											+ "0ea1d2e5e90198c021ecc0de08e279d2"
											+ "/pdf/Preview/");
									File f = new File(previewDir, newArrayPdf[j].getProductId());
									if (f.exists() && isWithinDirectory(previewDir, f)) {
										CustomPDFViewerActivity.LOG
												.debug("Deleting Zip when Preview Timestamp Does not match");
										deleteDirectory(f);
									}
								}

								// Unlike the phone parser, the file to delete comes from the new
								// entry's getAbsolutePath rather than the baseline entry's zip
								// path.
								if (!oldArrayPdf[j]
										.getPdfTimestamp()
										.equals(newArrayPdf[j]
												.getPdfTimestamp())
										&& oldArrayPdf[j]
												.getProductId()
												.equals(newArrayPdf[j]
														.getProductId())) {
									oldArrayPdf[j].setPdfTimestamp(newArrayPdf[j]
											.getPdfTimestamp());
									String pathToFile = newArrayPdf[j]
											.getAbsolutePath();
									if (pathToFile != null) {
										File file = new File(pathToFile);
										Log.d("File path to save ::: ",
												pathToFile
														+ " ::::: File exists ::: "
														+ file.exists());
										CustomPDFViewerActivity.LOG.debug(
												"ResponseParser....File path to save ::: ",
												pathToFile
														+ " ::::: File exists ::: "
														+ file.exists());
										if (file.exists()) {

											if (file.isDirectory()) {
												CustomPDFViewerActivity.LOG
														.debug("Deleting Zip when Timestamp Does not match for col one for tab");
												deleteDirectory(file);
												// Same rule as the phone parser: a directory
												// deletion always clears the downloaded flag, while
												// a file clears it only if delete() succeeds.
												newArrayPdf[j]
														.setIsDownloaded(false);
											} else {
												if (file.delete()) {
													CustomPDFViewerActivity.LOG
															.debug("Deleting pdf when Timestamp Does not match for col one for tab");
													newArrayPdf[j]
															.setIsDownloaded(false);
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// The new rows replace the baseline by reference, as in the phone parser.
				timeStampPdfCacheTab = pdfInfoTab;
			}

			if (pdfInfoTab != null && pdfInfoTab.size() > 0) {
				offlineDataManager.saveDataAsOfflineForTab(pdfInfoTab,
						countryId, languageId);
			}
			// The first call with data seeds the baseline from the parsed rows, so that call
			// triggers no deletions.
			if (timeStampPdfCacheTab.size() == 0) {
				timeStampPdfCacheTab = pdfInfoTab;
			}

			SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
			// The guid is read after the offline save, so a missing guid does not discard the rows
			// already built.
			editor.putString("guid", jSONObject.getString("guid")).commit();

		} catch (JSONException jsonException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing product list in response : ",
					jsonException);
			CustomPDFViewerActivity.LOG.error(
					"getProductsList :: Error while parsing product list in response : ",
					jsonException);
		}
		// When the result falls back to offline rows, the baseline is reset. The next online
		// response then re-seeds it instead of being compared against rows from the offline store.
		// A new list is taken, since the old one may be a list an earlier call returned.
		if (pdfInfoTab.size() == 0) {
			pdfInfoTab = offlineDataManager.getOfflineDataForTab(countryId,
					languageId);
			timeStampPdfCacheTab = new ArrayList<PdfInfo[]>();
		}
		Log.d("Done Parsing ProductList Response", "");
		CustomPDFViewerActivity.LOG
				.debug("Done Parsing ProductList Response");
		return pdfInfoTab;
	}

	/**
	 * Stores the "image" string on the given PdfInfo. If the key is missing or the response is not
	 * JSON, the object is left unchanged.
	 */
	public static void parseAndSetImageResponse(String response, PdfInfo pdfInfo) {
		try {
			JSONObject jSONObject = new JSONObject(response);
			pdfInfo.setImageString(jSONObject
					.getString(ResponseParser.PDF_IMAGE));
		} catch (JSONException jsonException) {
			Log.e(TAG,
					"getProductsList :: Error while parsing prodict list in response : ",
					jsonException);
		}
	}

	/**
	 * Returns true only when "userId" is present. It is read before the preferences editor is
	 * opened, so any failure returns false and leaves the stored login state untouched. commit()
	 * writes userId and isLoggedIn synchronously.
	 */
	public static boolean parseAuthenticateUserResponse(String response) {
		try {
			Log.d(TAG, "In parseAuthenticateUserResponse(....)");
			CustomPDFViewerActivity.LOG.debug(TAG,
					"In parseAuthenticateUserResponse(....)");
			JSONObject jSONObject = new JSONObject(response);
			String userId = jSONObject.getString("userId");
			SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
			editor.putString("userId", userId);
			editor.putBoolean("isLoggedIn", true);
			editor.commit();
			Log.d(TAG, "Out parseAuthenticateUserResponse(....)");
			CustomPDFViewerActivity.LOG.debug(TAG,
					"Out parseAuthenticateUserResponse(....)");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparison. The trailing separator
	 * stops a sibling such as ".../Preview2" from matching ".../Preview". For example,
	 * ".../Preview/../x" resolves outside the folder and gives false. An IOException counts as
	 * outside.
	 */
	private static boolean isWithinDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes depth first: children are removed before their parent, because File.delete cannot
	 * remove a non-empty directory. A path that is not a directory is left alone.
	 */
	public static void deleteDirectory(File dirPath) {

		CustomPDFViewerActivity.LOG.debug("In Delete directoy to delete Zip directory...");
		if (dirPath.isDirectory()) {
			String[] children = dirPath.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(dirPath, children[i]);
				if (file.isDirectory()) {
					deleteDirectory(file);
					file.delete();
				} else {
					file.delete();
				}
			}
			dirPath.delete();
		}
	}
}
