package com.rennenor.link51.util;

import android.os.Environment;
import android.util.Log;

import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.Advertisement;
import com.rennenor.link51.model.Country;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class OnecomsOfflineDataManager {
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/pdfReader/";
	private static OnecomsOfflineDataManager singleInstance = new OnecomsOfflineDataManager();

	private OnecomsOfflineDataManager() {
	}
	public static OnecomsOfflineDataManager getSingleInstance(){
		return singleInstance;
	}

	public synchronized void saveDataAsOfflineForTab(
			ArrayList<PdfInfo[]> pdfInfo, String categoryName, String subCategoryName) {
		try{
		File dir = new File(FILE_PATH + "/offlineData");
		dir.mkdirs();
		File file = new File(dir, "magazinesForPhone"+categoryName+subCategoryName+".ser");
		FileOutputStream fileOut = new FileOutputStream(file);
		ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
		objectOut.writeObject(pdfInfo);
		objectOut.close();
		fileOut.close();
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
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			magazinesList = (ArrayList<PdfInfo[]>) objectIn.readObject();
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

			File file = new File(dir, "magazinesForPhone"+categoryName+subCategoryName+".ser");
			FileOutputStream fileOut = new FileOutputStream(file);
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(pdfInfo);
			objectOut.close();
			fileOut.close();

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
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			magazinesList = (ArrayList<PdfInfo>) objectIn.readObject();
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
			FileInputStream fileIn = new FileInputStream(FILE_PATH + "imagesForPhone.ser");
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			advertisementList = (ArrayList<Advertisement>) objectIn.readObject();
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
			new File(FILE_PATH).mkdirs();
			FileOutputStream fileOut = new FileOutputStream(FILE_PATH
					+ "imagesForPhone.ser");
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(advertisement);
			objectOut.close();
			fileOut.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	public synchronized ArrayList<Country> getCountryOffline()
	{
		ArrayList<Country> countryList = null;
		try {
			FileInputStream fileIn = new FileInputStream(FILE_PATH + "country.ser");
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			countryList = (ArrayList<Country>) objectIn.readObject();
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
			FileOutputStream fileOut = new FileOutputStream(FILE_PATH
					+ "country.ser");
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(countries);
			objectOut.close();
			fileOut.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
}
