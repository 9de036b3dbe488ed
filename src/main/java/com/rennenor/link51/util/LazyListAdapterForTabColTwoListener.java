/*
 * Handles a click on the delete control of the second column in a tab row, acting on element 1 of
 * the row's PdfInfo array. With a network, it drops the prefs entry, removes the downloaded folder
 * or file, hides colTwoDeleteImg, clears the downloaded flag, refreshes the list and starts a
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

class LazyListAdapterForTabColTwoListener implements View.OnClickListener {
	final LazyListAdapterForTab tab;
	private final PdfInfo[] pdfInfos;
	private final LazyListAdapterForTab.ViewHolder holder;
	PdfInfo pdfDetails;
	
	LazyListAdapterForTabColTwoListener( LazyListAdapterForTab tab, PdfInfo[] pdfInfo, LazyListAdapterForTab.ViewHolder viewholder) {
  		this.tab = tab;
  		pdfInfos = pdfInfo ;
  		holder =  viewholder;
  		// The array needs at least two elements, or this throws.
  		pdfDetails = pdfInfos[1];
	}

	@Override
	public void onClick(View arg0) {
		if (((AppDelegate)tab.context.getApplicationContext()).isNetworkAvailable(tab.context)) {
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
	    	    	CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColTwo...."+pdfDetails.getName()+"Zip is deleted in Delete Call.");
	    	    	// Here you delete the files. ResponseParser handles that here.  
		    	    ResponseParser.deleteDirectory(f);
		    	    holder.colTwoDeleteImg.setVisibility(View.GONE);
		    	    pdfDetails.setIsDownloaded(false);
		    	    tab.setReadyToDelete(false);
		        	tab.notifyDataSetChanged(); 
		        	new Thread(new LazyListAdapterForTabColTwoDirTask(this)).start();
		        	tab.pdfViewerActivity.changeDeleteButtonBackGround();
		    	    
		    	}  
	    	    else {  
	    	    	// A failed delete leaves the UI and the downloaded flag unchanged, and no
	    	    	// server call is made.
	    	    	if(f.delete()){ 
		    	    	CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColTwo...."+pdfDetails.getName()+"Zip is deleted in Delete Call.");
		    	    	holder.colTwoDeleteImg.setVisibility(View.GONE);
			    	    pdfDetails.setIsDownloaded(false);
			    	    tab.setReadyToDelete(false);
			        	tab.notifyDataSetChanged(); 
			        	new Thread(new LazyListAdapterForTabColTwoFileTask(this)).start();
			        	tab.pdfViewerActivity.changeDeleteButtonBackGround();
	    	    	}  
	    	    }
	    	     
	    	} 
		} else {
			// The flag stops repeated offline clicks from queuing the same PDF twice.
			if (pdfInfos[1].getIsDelete()){
			} else {
				pdfInfos[1].setIsDelete(true);
   				LazyListAdapterForTab.isDeleteTab.add(pdfInfos[1]);
   			}
		}

	}

}
