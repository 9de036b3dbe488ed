/*
 * Handles a click on the delete control of the first column in a tab row, acting on element 0 of
 * the row's PdfInfo array. With a network, it drops the product's prefs entry, removes the
 * downloaded folder or file at the zip path, hides the column's delete image, clears the
 * downloaded flag and starts a thread that deletes the product on the server. Offline, it only
 * marks the PDF and queues it in LazyListAdapterForTab.isDeleteTab.
 */
package com.rennenor.link51.util;

import android.util.Log;
import android.view.View;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;

class LazyListAdapterForTabColOneListener implements View.OnClickListener {
	final LazyListAdapterForTab tab;
	private final PdfInfo[] pdfInfos;
	private final LazyListAdapterForTab.ViewHolder holder;
	PdfInfo pdfDetails;
	
	LazyListAdapterForTabColOneListener( LazyListAdapterForTab adapter, PdfInfo[] pdfInfo, LazyListAdapterForTab.ViewHolder viewholder) {
  		tab = adapter;
  		pdfInfos = pdfInfo ;
  		holder =  viewholder;
  		// Only index 0 is used, so an empty array throws here.
  		pdfDetails = pdfInfos[0];
	}

	@Override
	public void onClick(View arg0) {
		if(((AppDelegate)tab.context.getApplicationContext()).isNetworkAvailable(tab.context)) {
			
			//---------------Remove the stored prefs entry of the PDF which is going to be deleted---------------
			tab.appPrefs.getAppPrefs().edit().remove(pdfDetails.getProductId()).commit();
			
    		String path = pdfDetails.getZipPath();  
	    	File f = new File(path);  
	    	Log.d("File path to save ::: ", path + " ::::: File exists ::: "+f.exists());
	    	CustomPDFViewerActivity.LOG.debug("LazyListAdapterforTab......File path to save ::: " , path + " ::::: File exists ::: "+f.exists());
	    	// If nothing is at the path, nothing else happens: the prefs entry is already gone,
	    	// but the server is not asked.
	    	if(f.exists()){  
	    	    if(f.isDirectory()){ 
	    	    	CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColOne...."+pdfDetails.getName()+"Zip is deleted in Delete Call.");
	    	    	// Here you delete the files. ResponseParser handles that here.  
		    	    ResponseParser.deleteDirectory(f);
		    	    // Any exception here is printed, not thrown. It also skips the steps after it,
		    	    // including the server thread.
		    	    try{
		    	    	holder.colOneDeleteImg.setVisibility(View.GONE);
			    	    pdfDetails.setIsDownloaded(false);
			    	    tab.setReadyToDelete(false);
						// Ask the server to delete this single product.
						new Thread(new LazyListAdapterForTabColOneDirTask(this)).start();
						tab.notifyDataSetChanged();
						tab.pdfViewerActivity.changeDeleteButtonBackGround();
		    	    } catch(Exception e){
		    	    	e.printStackTrace();
		    	    }
		    	    
		    	}  
	    	    else{  
	    	    	// Try to delete the file classified as File. 
	    	    	
					 if(f.delete()){ 
						 // This runs only if the local delete succeeded. A failed delete leaves
						 // the item marked downloaded and skips the server call.
						 try{
							 CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColOne...."+pdfDetails.getName()+"PDF is deleted in Delete Call.");
							 holder.colOneDeleteImg.setVisibility(View.GONE);
							 pdfDetails.setIsDownloaded(false);
							 tab.setReadyToDelete(false);
							 	// Ask the server to delete this single product.
								new Thread(new LazyListAdapterForTabColOneFileTask(this)).start();
								tab.notifyDataSetChanged();
								tab.pdfViewerActivity.changeDeleteButtonBackGround();
						 } catch(Exception e){
							 e.printStackTrace();
						 }
							         
					 }  
	    	    }
	    	     
	    	}  
		}else {
   			// The flag stops repeated offline clicks from queuing the same PDF twice.
   			if (pdfInfos[0].getIsDelete()){	
			} else {
				pdfInfos[0].setIsDelete(true);
				LazyListAdapterForTab.isDeleteTab.add(pdfInfos[0]);
			}
	    }

	}

}
