/*
 * Handles a click on the delete control of the third column in a tab row, acting on element 2 of
 * the row's PdfInfo array. With a network, it drops the prefs entry, removes the downloaded folder
 * or file, hides colThreeDeleteImg, clears the downloaded flag, refreshes the list and starts a
 * server delete thread. Offline, it only marks the PDF and queues it once in
 * LazyListAdapterForTab.isDeleteTab.
 */
package com.rennenor.link51.util;

import android.util.Log;
import android.view.View;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;

class LazyListAdapterForTabColThreeListener implements View.OnClickListener {
	final LazyListAdapterForTab tab;
	private final PdfInfo[] pdfInfos;
	private final LazyListAdapterForTab.ViewHolder holder;
	PdfInfo pdfDetails;
	
	LazyListAdapterForTabColThreeListener( LazyListAdapterForTab tab, PdfInfo[] pdfInfo, LazyListAdapterForTab.ViewHolder viewholder) {
  		this.tab = tab;
  		pdfInfos = pdfInfo ;
  		holder =  viewholder;
  		// The array needs at least three elements, or this throws.
  		pdfDetails = pdfInfos[2];
	}

	@Override
	public void onClick(View arg0) {
		if (((AppDelegate)tab.context.getApplicationContext()).isNetworkAvailable(tab.context))	{
			// The prefs entry is removed before the path is checked, so it is gone even when no
			// local copy exists.
			tab.appPrefs.getAppPrefs().edit().remove(pdfDetails.getProductId()).commit();
    		String path = pdfDetails.getZipPath();  
	    	File f = new File(path);  
	    	Log.d("File path to save ::: ", path + " ::::: File exists ::: "+f.exists());
	    	CustomPDFViewerActivity.LOG.debug("File path to save ::: " , path + " ::::: File exists ::: "+f.exists());
	    	// A missing path skips the server call as well.
	    	if(f.exists()){  
	    	    if(f.isDirectory()){ 
	    	    	CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColThree...."+pdfDetails.getName()+"Zip is deleted in Delete Call.");
	    	    	// Here you delete the files. ResponseParser handles that here.  
		    	    ResponseParser.deleteDirectory(f);
		    	    holder.colThreeDeleteImg.setVisibility(View.GONE);
		    	    pdfDetails.setIsDownloaded(false);
		    	    tab.setReadyToDelete(false);
		        	tab.notifyDataSetChanged();
		        	new Thread(new LazyListAdapterForTabColThreeDirTask(this)).start();
		        	tab.pdfViewerActivity.changeDeleteButtonBackGround();
		    	}  
	    	    else{  
	    	    	// A failed delete leaves the UI and the downloaded flag unchanged, and no
	    	    	// server call is made.
	    	    	if(f.delete()){ 
		    	    	CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColThree...."+pdfDetails.getName()+"Zip is deleted in Delete Call.");
		    	    	holder.colThreeDeleteImg.setVisibility(View.GONE);
		    	    	pdfDetails.setIsDownloaded(false);
		    	    	tab.setReadyToDelete(false);
		        		tab.notifyDataSetChanged();
		        		new Thread(new LazyListAdapterForTabColThreeFileTask(this)).start();
		        		tab.pdfViewerActivity.changeDeleteButtonBackGround();
	    	    	}  
	    	    }
	    	} 
		} else {
			// The flag stops repeated offline clicks from queuing the same PDF twice.
			if (pdfInfos[2].getIsDelete()){
			} else {
				pdfInfos[2].setIsDelete(true);
   				LazyListAdapterForTab.isDeleteTab.add(pdfInfos[2]);
   			}
		}

	}
}
