/*
 * Loads the magazine list for the stored choice and shows it, taking the products from the server
 * when online and from the offline data manager otherwise or when the server answers with one of
 * its error replies. onCreate fixes the choice in static fields and empties the static product
 * caches whenever the choice changes. onResume reloads when the cache for this device's layout is
 * empty, or when deletions queued by the list adapters can now be sent; otherwise it rebuilds the
 * list from the cache. AsyncCallApi sends the queued deletions and fetches the products, then
 * parses the answer into the cache, the shared texts and the adverts, which AdvertisementDownload
 * saves to disk.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.R;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.model.Advertisement;
import com.rennenor.link51.model.Category;
import com.rennenor.link51.model.DynamicText;
import com.rennenor.link51.model.PdfInfo;
import com.rennenor.link51.model.SubCategories;
import com.rennenor.link51.util.FullScreenDialog;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.LazyListAdapterForTab;
import com.rennenor.link51.util.OneComAppPrefs;
import com.rennenor.link51.util.OnecomsOfflineDataManager;
import com.rennenor.link51.util.PdfServerRequest;
import com.rennenor.link51.util.ResponseParser;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLogger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * The magazine list for the country and language (or category and subcategory) held in the
 * preferences: phone rows through LazyListAdapter, tablet rows of three through
 * LazyListAdapterForTab.
 */
public class CustomPDFViewerActivity extends Activity implements View.OnClickListener {

	/** The app's log, written to Logs.log in the pdfreader folder. */
	public static final Logger LOG = createLogger();
	/**
	 * Read in onResume: while it is set, the full screen advertisement is not shown again.
	 */
	public static boolean isAdDisplayed = false;
	public static boolean isFullAd = false;
	/** Loaded products; null forces a reload on the next resume. */
	public static ArrayList<PdfInfo> pdfInfoCache = null;
	/**
	 * The tablet form of the products, as rows whose entries may be null (openCategoryList skips
	 * them); null forces a reload, as for pdfInfoCache.
	 */
	public static ArrayList<PdfInfo[]> pdfInfoArrayCache = null;
	/** The choice whose products are shown; kept while the screen is brought back. */
	private static String countryId, languageId;

	/**
	 * Found under a different id on tablets, matching the layout chosen in onCreate.
	 */
	private ListView list;
	private Button btnSubscription, btnLogin, btnCategory, btnInstructions, btnDelete;
	private LazyListAdapter adapter;
	private LazyListAdapterForTab adapterForTab;
	private ProgressDialog spinner;
	private OneComAppPrefs appPrefs;
	/**
	 * Taken from the isTablet resource; it picks the layout, the list id, the adapter and which of
	 * the two caches is read and filled.
	 */
	private boolean isTablet = false;

	/**
	 * Sends the root logger at DEBUG to the file, so the logger of any name reaches it. Any
	 * failure returns a logger that discards everything, for example when the logging factory is
	 * not logback and the cast throws, so LOG is never null.
	 */
	private static Logger createLogger() {
		try {
			LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
			PatternLayoutEncoder encoder = new PatternLayoutEncoder();
			encoder.setContext(loggerContext);
			// Each line holds the time to the second, the level padded to five characters, the
			// message and a line break.
			encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} %-5level %msg%n");
			encoder.start();
			// The folder is looked up again for each event, so the file follows the storage, and
			// a log that was deleted (as the first launch's clean-up does) is opened again.
			FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>() {
				@Override
				protected synchronized void subAppend(ILoggingEvent event) {
					// The method is synchronized, so the path check, the reopening and the write
					// of one event happen together.
					String logFile = logFilePath();
					// The file is reopened when the path has changed or the file is gone; while it
					// is present and unchanged, events are written straight on.
					if (!logFile.equals(getFile()) || !new File(logFile).exists()) {
						// A logback file appender opens its file in start, so it is stopped, given
						// the new path and started again to switch files.
						stop();
						setFile(logFile);
						start();
					}
					super.subAppend(event);
				}
			};
			fileAppender.setContext(loggerContext);
			// The path is set before start because start opens the file.
			fileAppender.setFile(logFilePath());
			fileAppender.setEncoder(encoder);
			fileAppender.start();
			ch.qos.logback.classic.Logger root = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
			root.setLevel(Level.DEBUG);
			root.addAppender(fileAppender);
			// Logs under this class's name; the root's appender and level apply to it.
			return loggerContext.getLogger(CustomPDFViewerActivity.class);
		} catch (Throwable t) {
			t.printStackTrace();
			return NOPLogger.NOP_LOGGER;
		}
	}

	/**
	 * Built again on each call, so subAppend notices a change of the external storage directory.
	 */
	private static String logFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/pdfreader/"
				+ "0ea1d2e5e90198c021ecc0de08e279d2" + "/Logs.log";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView because it chooses between the phone and the tablet layout.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		setContentView(isTablet ? R.layout.main_2 : R.layout.main);
		// Gives the prefs singleton its context before it is fetched and read.
		OneComAppPrefs.setContext(this);
		appPrefs = OneComAppPrefs.getSingleInstance();
		// Runs after setContentView because it looks up the views; no adapter exists yet, so the
		// delete button starts with the disabled icon.
		initUI();
		SharedPreferences prefs = appPrefs.getAppPrefs();
		// A category pick is a one-shot hand-off; otherwise the country list's choice counts. A
		// screen brought back with the flag keeps its choice and list.
		if (prefs.contains("CategoryId")) {
			// The category pick reuses the country and language fields, so the loading and offline
			// code read it in the same places; a missing subcategory becomes "0".
			countryId = prefs.getString("CategoryId", "");
			languageId = prefs.getString("SubCategoryId", "0");
			// The keys are removed at once, so the next onCreate without a new pick falls back to
			// the country choice.
			prefs.edit().remove("CategoryId").remove("SubCategoryId").commit();
			// Emptying the cache makes onResume load the products for the new choice.
			clearCache();
		} else if (!"true".equals(getIntent().getStringExtra("flag")) || countryId == null) {
			// Reached when the intent's flag is not "true", or when the static choice was lost
			// (countryId null). With the flag "true" and a choice kept, the choice and the cache
			// are left as they are.
			countryId = prefs.getString("CountryId", "");
			languageId = prefs.getString("LanguageId", "0");
			clearCache();
		}
		LOG.debug("CustomPDFViewerActivity....Magazine list for " + countryId + "/" + languageId);
	}

	private void initUI() {
		list = (ListView) findViewById(isTablet ? R.id.list1 : R.id.list);
		btnSubscription = (Button) findViewById(R.id.btnSubscription);
		btnSubscription.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.loginBtn);
		btnLogin.setOnClickListener(this);
		btnCategory = (Button) findViewById(R.id.button1);
		btnCategory.setOnClickListener(this);
		btnInstructions = (Button) findViewById(R.id.instructionsButton);
		btnInstructions.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.imageButton2);
		btnDelete.setOnClickListener(this);
		// Runs again in showList once an adapter exists.
		changeDeleteButtonBackGround();
	}

	private void clearCache() {
		pdfInfoCache = null;
		pdfInfoArrayCache = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Decides both whether to reload and whether the advertisement may be shown.
		boolean isOnline = ((AppDelegate) getApplication()).isNetworkAvailable(this);
		// Deletions made offline wait in the adapters' static lists; being online with any of them
		// waiting forces the task that sends them.
		boolean isQueued = LazyListAdapter.isDelete.size() > 0 || LazyListAdapterForTab.isDeleteTab.size() > 0;
		// Example: on a tablet with pdfInfoArrayCache filled, online and nothing queued, the list
		// is only rebuilt from the cache.
		if ((isTablet ? pdfInfoArrayCache == null : pdfInfoCache == null) || (isOnline && isQueued)) {
			loadProducts(isOnline);
		} else {
			showList();
		}
		File bigImageFolder = new File(Constants.BIG_IMAGE_PATH + "/");
		// listFiles gives null when the folder does not exist, which the check below treats as
		// having no image.
		File[] files = bigImageFolder.listFiles();
		// The advertisement needs at least one saved big image, none shown yet, no download
		// running and a network.
		if (files != null && files.length > 0 && !isAdDisplayed && !LazyListAdapter.isDownloading && isOnline) {
			FullScreenDialog.displayFullScreenAdvertisement(this).show();
		}
	}

	private void loadProducts(boolean isOnline) {
		if (isOnline) {
			new AsyncCallApi().execute();
		} else {
			// The stored data fills the cache, so a later resume shows it without a reload unless
			// a deletion is queued while online.
			showOfflineList();
			showList();
		}
	}

	private void showOfflineList() {
		LOG.debug("CustomPDFViewerActivity....Showing the stored magazine list");
		if (isTablet)
			pdfInfoArrayCache = OnecomsOfflineDataManager.getSingleInstance().getOfflineDataForTab(countryId, languageId);
		else
			pdfInfoCache = OnecomsOfflineDataManager.getSingleInstance().getOfflineDataForPhone(countryId, languageId);
	}

	/**
	 * Every call builds a new adapter over the current cache, and the delete button is then
	 * brought in line with that adapter.
	 */
	private void showList() {
		if (isTablet) {
			adapterForTab = new LazyListAdapterForTab(this, pdfInfoArrayCache);
			list.setAdapter(adapterForTab);
		} else {
			adapter = new LazyListAdapter(this, pdfInfoCache);
			list.setAdapter(adapter);
		}
		changeDeleteButtonBackGround();
	}

	/** Shows whether the list is in delete mode. */
	public void changeDeleteButtonBackGround() {
		// False while no adapter exists, which gives the disabled icon.
		boolean isReadyToDelete = isTablet ? adapterForTab != null && adapterForTab.isReadyToDelete()
				: adapter != null && adapter.isReadyToDelete();
		btnDelete.setBackgroundResource(isReadyToDelete ? R.drawable.recycle_icon_enable : R.drawable.recycle_icon_disible);
	}

	@Override
	public void onClick(View v) {
		// Null until the texts have been parsed; the screens then open without these extras.
		DynamicText text = CountryListingActivity.text;
		if (v == btnSubscription) {
			Intent intent = new Intent(this, SubscriptionScreen.class);
			if (text != null) {
				intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
				intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
				intent.putExtra("LoginText1", text.getLoginText1());
				intent.putExtra("LoginText2", text.getLoginText2());
				intent.putExtra("UserName", text.getUsernameLabel());
				intent.putExtra("Password", text.getPasswordLabel());
			}
			startActivity(intent);
		} else if (v == btnLogin) {
			Intent intent = new Intent(this, LoginScreen.class);
			if (text != null) {
				intent.putExtra("LoginText1", text.getLoginText1());
				intent.putExtra("LoginText2", text.getLoginText2());
				intent.putExtra("UserName", text.getUsernameLabel());
				intent.putExtra("Password", text.getPasswordLabel());
			}
			startActivity(intent);
		} else if (v == btnInstructions) {
			startActivity(new Intent(this, InstructionsScreen.class));
		} else if (v == btnCategory) {
			openCategoryList();
		} else if (v == btnDelete) {
			// The toggle only acts on the adapter that matches the layout, and only once it
			// exists.
			if (isTablet && adapterForTab != null)
				adapterForTab.setReadyToDelete(!adapterForTab.isReadyToDelete());
			else if (!isTablet && adapter != null)
				adapter.setReadyToDelete(!adapter.isReadyToDelete());
			changeDeleteButtonBackGround();
		}
	}

	/**
	 * Fills the category list from the loaded products' categories and subcategories, in the
	 * order they first appear, and opens it in place of this screen.
	 */
	private void openCategoryList() {
		// Tablet rows are flattened into one list, so both layouts are grouped the same way.
		ArrayList<PdfInfo> products = new ArrayList<PdfInfo>();
		if (isTablet && pdfInfoArrayCache != null) {
			for (PdfInfo[] row : pdfInfoArrayCache)
				for (PdfInfo pdfInfo : row)
					if (pdfInfo != null)
						products.add(pdfInfo);
		} else if (pdfInfoCache != null) {
			products.addAll(pdfInfoCache);
		}
		ArrayList<Category> categories = new ArrayList<Category>();
		ArrayList<String> categoryNames = new ArrayList<String>();
		// Example: products in categories A, B, A with subcategories 1, 2, 3 give A with 1 and 3,
		// B with 2, and the names [A, B].
		for (PdfInfo pdfInfo : products) {
			Category category = null;
			// A category is added only when no match is found, so each id appears once in the
			// list.
			for (Category c : categories)
				if (c.getCategoryId().equals(pdfInfo.getCategoryId()))
					category = c;
			if (category == null) {
				category = new Category(pdfInfo.getCategoryId(), pdfInfo.getCategoryName(), new ArrayList<SubCategories>());
				categories.add(category);
				categoryNames.add(pdfInfo.getCategoryName());
			}
			boolean isListed = false;
			for (SubCategories s : category.getSubcategoryArray())
				isListed = isListed || s.getSubCategoryId().equals(pdfInfo.getSubCategoryId());
			if (!isListed)
				category.getSubcategoryArray().add(new SubCategories(pdfInfo.getSubCategoryId(), pdfInfo.getSubCategoryName()));
		}
		// The grouped categories go through a static field; only their names travel in the intent.
		CountryListingActivity.category = categories;
		Intent intent = new Intent(this, CategoryListing.class);
		intent.putStringArrayListExtra("category", categoryNames);
		startActivity(intent);
		// This screen closes, so the category list takes its place.
		finish();
	}

	/**
	 * Deletes the items queued while offline the way the delete listeners do, then fetches and
	 * parses the products, adverts, in-app message and texts.
	 */
	public class AsyncCallApi extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the request throws, and onPostExecute then shows the offline list.
		 */
		String response;
		String guid;
		/**
		 * The deletions this run handles; the static queues are emptied once they are copied.
		 */
		ArrayList<PdfInfo> queued = new ArrayList<PdfInfo>();

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the list is not used until onPostExecute
			// dismisses it.
			spinner = new ProgressDialog(CustomPDFViewerActivity.this);
			spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			spinner.setMessage("Loading");
			spinner.setCancelable(false);
			spinner.show();
			// Copying and emptying the queues on the main thread before the work means items
			// queued during the task wait for the next load, and none is handled twice.
			queued.addAll(LazyListAdapter.isDelete);
			queued.addAll(LazyListAdapterForTab.isDeleteTab);
			LazyListAdapter.isDelete.clear();
			LazyListAdapterForTab.isDeleteTab.clear();
			// "NEW" stands in for a device that has no guid stored yet.
			guid = appPrefs.getAppPrefs().getString("guid", "NEW");
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (PdfInfo pdfInfo : queued) {
				// The product's key in the preferences is removed whether or not a local copy is
				// found.
				appPrefs.getAppPrefs().edit().remove(pdfInfo.getProductId()).commit();
				File f = new File(pdfInfo.getZipPath());
				// The server is told of a deletion only when a local copy was there to delete;
				// each item leaves with its pending-delete mark cleared either way.
				if (f.exists()) {
					if (f.isDirectory())
						ResponseParser.deleteDirectory(f);
					else
						f.delete();
					pdfInfo.setIsDownloaded(false);
					try {
						// A failed request is only logged; the queue is already empty, so it is
						// not tried again.
						PdfServerRequest.deleteProduct(guid, pdfInfo.getProductId());
						LOG.debug("CustomPDFViewerActivity....Queued delete done for " + pdfInfo.getName());
					} catch (IOException e) {
						LOG.error("CustomPDFViewerActivity....IOException while deleting queued pdf", e);
					}
				}
				pdfInfo.setIsDelete(false);
			}
			try {
				// Any exception leaves response null, which leads to the offline list.
				response = PdfServerRequest.getProductsList(GCMRegistrar.getRegistrationId(CustomPDFViewerActivity.this), guid);
			} catch (Exception e) {
				LOG.error("CustomPDFViewerActivity....Exception while getting the products", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (spinner != null && spinner.isShowing())
				spinner.dismiss();
			// A missing answer and the three known error replies fall back to the stored data.
			if (response == null || response.equals(CountryListingActivity.invalid_user_key)
					|| response.equals(CountryListingActivity.no_records)
					|| response.equals(CountryListingActivity.user_key_can_not_be_empty)) {
				showOfflineList();
			} else {
				DynamicText text = ResponseParser.parseDynamicText(response, CustomPDFViewerActivity.this);
				// A failed parse keeps the texts loaded before.
				if (text != null)
					CountryListingActivity.text = text;
				ResponseParser.parseInAppMessageResponse(response, CustomPDFViewerActivity.this);
				// The advert images download in a separate task, so the list is shown without
				// waiting for them.
				new AdvertisementDownload(ResponseParser.parseAdvertisementImagesResponse(response, CustomPDFViewerActivity.this)).execute();
				if (isTablet)
					pdfInfoArrayCache = ResponseParser.parseProductsListResponseForTab(response, CustomPDFViewerActivity.this, languageId, countryId);
				else
					pdfInfoCache = ResponseParser.parseProductsListResponse(response, CustomPDFViewerActivity.this, languageId, countryId);
			}
			// Runs on every path, so the spinner never gives way to an empty screen.
			showList();
		}
	}

	/** Fetches the advert images that are not on disk yet into their folders. */
	private static class AdvertisementDownload extends AsyncTask<Void, Void, Void> {
		private final ArrayList<Advertisement> advertisements;

		AdvertisementDownload(ArrayList<Advertisement> advertisements) {
			this.advertisements = advertisements;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Images already on disk under the same name are skipped, so a changed image at an
			// unchanged name is not fetched again.
			for (Advertisement advertisement : advertisements) {
				String image = advertisement.getImage();
				// Type "big" goes to the big folder; any other type goes to the scrolling one.
				File dir = new File("big".equals(advertisement.getType()) ? Constants.BIG_IMAGE_PATH : Constants.SCROLLING_IMAGE_PATH);
				// The file is named by what follows the last '/'. For example, ".../ads/a.jpg"
				// gives "a.jpg", and a value with no '/' is used whole because lastIndexOf gives
				// -1.
				File file = new File(dir, image.substring(image.lastIndexOf('/') + 1));
				if (!file.exists()) {
					dir.mkdirs();
					try {
						PdfServerRequest.downloadFile(image, file);
					} catch (IOException e) {
						// A partly written file is removed, so the next run fetches it again.
						file.delete();
						LOG.error("CustomPDFViewerActivity....Advertisement image not downloaded: " + image, e);
					}
				}
			}
			return null;
		}
	}
}
