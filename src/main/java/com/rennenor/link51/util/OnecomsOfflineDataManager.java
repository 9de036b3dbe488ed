/*
 * Saves lists of PDF records, advertisements and countries as Java-serialized files in a pdfReader
 * folder on external storage, and reads them back for offline use. Each save replaces one whole
 * file. Each read opens its file through OfflineDataInputStream, which admits only the offline
 * model classes. Reads catch I/O and class errors and return an empty list, as they also do for a
 * stored null. Every save and read method is synchronized on the one eager instance, so within
 * this process a read never overlaps a write.
 */
package com.rennenor.link51.util;

import android.os.Environment;
import android.util.Log;

import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.Advertisement;
import com.rennenor.link51.model.Country;
import com.rennenor.link51.model.Language;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnecomsOfflineDataManager {
	/**
	 * Built once at class load from the external storage root, so every file here lives under its
	 * pdfReader folder.
	 */
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/pdfReader/";
	/**
	 * Created eagerly when the class loads, so getSingleInstance needs no locking.
	 */
	private static OnecomsOfflineDataManager singleInstance = new OnecomsOfflineDataManager();

	private OnecomsOfflineDataManager() {
	}
	public static OnecomsOfflineDataManager getSingleInstance(){
		return singleInstance;
	}

	/**
	 * The files lie in shared storage, where other apps can write, so only the classes that the
	 * offline data is saved as are read back; any other class in a file fails the read.
	 */
	private static class OfflineDataInputStream extends ObjectInputStream {
		private static final List<String> OFFLINE_CLASSES = Arrays.asList(ArrayList.class.getName(),
				PdfInfo.class.getName(), PdfInfo[].class.getName(), Advertisement.class.getName(),
				Country.class.getName(), Language.class.getName());

		OfflineDataInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// The check runs for each class descriptor met in the stream, elements included. A
			// rejected name throws InvalidClassException, which is an IOException, so the read
			// methods take their IOException branch and return an empty list.
			if (!OFFLINE_CLASSES.contains(desc.getName()))
				throw new InvalidClassException(desc.getName(), "not offline data");
			return super.resolveClass(desc);
		}
	}

	public synchronized void saveDataAsOfflineForTab(
			ArrayList<PdfInfo[]> pdfInfo, String categoryName, String subCategoryName) {
		try{
		// Per-category files sit in an offlineData subfolder. mkdirs creates any missing parents;
		// if that fails, the FileOutputStream below throws FileNotFoundException, which the
		// IOException catch handles.
		File dir = new File(FILE_PATH + "/offlineData");
		dir.mkdirs();
		// The name joins category and subcategory with no separator, so "News" and "Daily" give
		// magazinesForPhoneNewsDaily.ser, and a null part becomes the text "null".
		File file = new File(dir, "magazinesForPhone"+categoryName+subCategoryName+".ser");
		// FileOutputStream truncates any earlier file, so the whole list is replaced. Resources
		// close in reverse order, so the object stream flushes before the file closes.
		try (FileOutputStream fileOut = new FileOutputStream(file);
				ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
			objectOut.writeObject(pdfInfo);
		}
		CustomPDFViewerActivity.LOG.debug("Exit from saveDataAsOfflineForTab()");
		}catch(IOException ioe){
			Log.e("OneComsOfflineManager", "saving data in offline mode for tab");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....saving data in offline mode for tab");
			ioe.printStackTrace();
		}
	}

	public synchronized ArrayList<PdfInfo[]> getOfflineDataForTab(String categoryName, String subCategoryName) {
		ArrayList<PdfInfo[]> magazinesList = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in getOfflineDataForTab()");
			File dir = new File(FILE_PATH + "/offlineData");
			File file = new File(dir, "magazinesForPhone"+categoryName+subCategoryName+".ser");
			try (FileInputStream fileIn = new FileInputStream(file);
					ObjectInputStream objectIn = new OfflineDataInputStream(fileIn)) {
				// The cast checks only that the object is an ArrayList, not its element type, so
				// the file must hold what saveDataAsOfflineForTab wrote.
				magazinesList = (ArrayList<PdfInfo[]>) objectIn.readObject();
			}
			// readObject returns null when null was saved; it is replaced with an empty list, as
			// the catch branches do for failures.
			if(magazinesList == null){
			magazinesList = new ArrayList<PdfInfo[]>(0);
				CustomPDFViewerActivity.LOG.debug("Exit from getOfflineDataForTab()");
		}
		}catch (IOException e) {
			magazinesList = new ArrayList<PdfInfo[]>(0);
			Log.e("OneComsOfflineManager", "getting data in offline mode for tab");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for tab");
			e.printStackTrace();
		} catch (ClassNotFoundException ce) {
			magazinesList = new ArrayList<PdfInfo[]>(0);
			Log.e("OneComsOfflineManager", "getting data in offline mode for tab");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager....getting data in offline mode for tab");
			ce.printStackTrace();
		}
		return magazinesList;
	}

	public synchronized void saveDataAsOfflineForPhone(ArrayList<PdfInfo> pdfInfo, String categoryName, String subCategoryName) {
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in saveDataAsOfflineForPhone()");
			File dir = new File(FILE_PATH + "/offlineData");
			dir.mkdirs();

			// This builds the same file name as the tab methods for an equal category pair, so a
			// save here replaces what saveDataAsOfflineForTab wrote, and the reverse.
			File file = new File(dir, "magazinesForPhone"+categoryName+subCategoryName+".ser");
			try (FileOutputStream fileOut = new FileOutputStream(file);
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				objectOut.writeObject(pdfInfo);
			}

			CustomPDFViewerActivity.LOG.debug("Exit from saveDataAsOfflineForPhone()");

		} catch (IOException e) {
			Log.e("OneComsOfflineManager", "saving data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager....saving data in offline mode for phone");
			e.printStackTrace();
		}
	}

	public synchronized ArrayList<PdfInfo> getOfflineDataForPhone(String categoryName, String subCategoryName) {
		ArrayList<PdfInfo> magazinesList = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in getOfflineDataForPhone()");
			File dir = new File(FILE_PATH + "/offlineData");
			File file = new File(dir, "magazinesForPhone"+categoryName+subCategoryName+".ser");
			try (FileInputStream fileIn = new FileInputStream(file);
					ObjectInputStream objectIn = new OfflineDataInputStream(fileIn)) {
				// As in the tab variant, only the ArrayList type is checked here, not that its
				// elements are PdfInfo.
				magazinesList = (ArrayList<PdfInfo>) objectIn.readObject();
			}
			if(magazinesList == null){
				magazinesList = new ArrayList<PdfInfo>(0);
			CustomPDFViewerActivity.LOG.debug("Exit from getOfflineDataForPhone()");
			}
		} catch (IOException ie) {
			Log.e("OneComsOfflineManager", "getting data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for phone");
			magazinesList = new ArrayList<PdfInfo>(0);
			ie.printStackTrace();
		} catch (ClassNotFoundException cf) {
			Log.e("OneComsOfflineManager", "getting data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for phone");
			magazinesList = new ArrayList<PdfInfo>(0);
			cf.printStackTrace();
		}
		return magazinesList;
	}

	public synchronized ArrayList<Advertisement> getOfflineImagesForPhone() {
		ArrayList<Advertisement> advertisementList = null;
		try {
			// Advertisements use one fixed file directly in the pdfReader folder, not one per
			// category, so the app keeps a single cached list.
			try (FileInputStream fileIn = new FileInputStream(FILE_PATH + "imagesForPhone.ser");
					ObjectInputStream objectIn = new OfflineDataInputStream(fileIn)) {
				advertisementList = (ArrayList<Advertisement>) objectIn.readObject();
			}
			if(advertisementList == null){
				advertisementList = new ArrayList<Advertisement>(0);
			}
		} catch (IOException e) {
			advertisementList = new ArrayList<Advertisement>(0);
			e.printStackTrace();
		} catch (ClassNotFoundException ce) {
			advertisementList = new ArrayList<Advertisement>(0);
			ce.printStackTrace();
		}
		return advertisementList;
	}

	public synchronized  void saveImagesAsOfflineForPhone(ArrayList<Advertisement> advertisement) {
		try {
			// This creates the pdfReader folder itself, because this file does not sit in
			// offlineData.
			new File(FILE_PATH).mkdirs();
			try (FileOutputStream fileOut = new FileOutputStream(FILE_PATH
					+ "imagesForPhone.ser");
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				objectOut.writeObject(advertisement);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	public synchronized ArrayList<Country> getCountryOffline()
	{
		ArrayList<Country> countryList = null;
		try {
			try (FileInputStream fileIn = new FileInputStream(FILE_PATH + "country.ser");
					ObjectInputStream objectIn = new OfflineDataInputStream(fileIn)) {
				// A file holding a different allow-listed list still passes this cast, since only
				// ArrayList is checked.
				countryList = (ArrayList<Country>) objectIn.readObject();
			}
			if(countryList == null){
				countryList = new ArrayList<Country>(0);
			}

		} catch (IOException e) {
			countryList = new ArrayList<Country>(0);
			e.printStackTrace();
		} catch (ClassNotFoundException ce) {
			countryList = new ArrayList<Country>(0);
			ce.printStackTrace();
		}
		return countryList;
	}

	public synchronized void saveCountryAsOffline(ArrayList<Country> countries)
	{
		try {
			new File(FILE_PATH).mkdirs();
			// Overwrites country.ser with the full list. A failure is only printed, which leaves
			// the earlier file or no file.
			try (FileOutputStream fileOut = new FileOutputStream(FILE_PATH
					+ "country.ser");
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				objectOut.writeObject(countries);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
}
