/*
 * Holds process-wide state: the billing helper and the inventory it loads, a registration id, and
 * flags for orientation, a closed popup, app loading and refresh. onCreate builds the IabHelper
 * and starts an asynchronous inventory query, so both inventory getters return null until that
 * query succeeds. Callers read and write every field through plain getters and setters, with no
 * synchronization. isNetworkAvailable reports whether the connectivity service knows an active
 * network.
 */
package com.rennenor.link51;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.billing.IabHelper;
import com.rennenor.link51.billing.IabResult;
import com.rennenor.link51.billing.Inventory;

public class AppDelegate extends Application {
	
	private static final String TAG = "AppDelegate";
	/**
	 * Set by the onCreate callback to the same Inventory object as inventory, not a separate
	 * filtered copy.
	 */
	Inventory purchasedInventory;

	Inventory inventory;
	IabHelper mHelper;
	/**
	 * Starts empty, so getRegistrationId never returns null unless null is set.
	 */
	private String registrationId = "";
	private boolean isLandscape;
	private boolean isClosedPopup = false;
	/**
	 * Boxed Boolean starts false; isAppLoaded and isRefresh can return null only if null is passed
	 * to their setters.
	 */
	private Boolean isAppLoaded = false;
	
	Boolean isRefresh = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Billing is set up and its inventory queried once at start, before any screen reads them.
		setmHelper(new IabHelper(this));
		// The listener runs after onCreate returns; if the result is a failure neither field is
		// assigned, so both stay null.
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (!result.isFailure()) {
					setInventory(inv);
					setPurchasedInventory(inv);
				}
			}
		});
	}

	public Inventory getPurchasedInventory() {
		return purchasedInventory;
	}

	public void setPurchasedInventory(Inventory purchasedInventory) {
		this.purchasedInventory = purchasedInventory;
	}
	
	public Boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(Boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	
	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public IabHelper getmHelper() { 
		return mHelper;
	}
	
	public void setmHelper(IabHelper mHelper) {
		this.mHelper = mHelper;
	}
	
	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	
	public boolean isNetworkAvailable(Context context) {
        boolean isNetAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Only the presence of active network info is checked; a null result or any exception
            // thrown here leaves the result false.
            if (cm.getActiveNetworkInfo() != null)
                isNetAvailable = true;
        } catch (Exception ex) {
            CustomPDFViewerActivity.LOG.error("\nAppDelegateException while checking network connection : " + ex);
        }
        return isNetAvailable;
    }

	public boolean isLandscape() {
		return isLandscape;
	}

	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
		public void setClosedPopup(boolean isClosedPopup) {
		this.isClosedPopup = isClosedPopup;
	}
	public boolean isClosedPopup() {
		return isClosedPopup;
	}
	
	public Boolean isAppLoaded() {
		return isAppLoaded;
	}

	public void setAppLoaded(Boolean isAppLoaded) {
		this.isAppLoaded = isAppLoaded;
	}
}
