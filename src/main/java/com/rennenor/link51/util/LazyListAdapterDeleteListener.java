package com.rennenor.link51.util;

import android.util.Log;
import android.view.View;

import com.rennenor.link51.AppDelegate;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;

/**
 * Delete handler for one list row. Online it removes local data, resets the row and asks the
 * server to delete. Offline it queues the item for a later delete.
 */
class LazyListAdapterDeleteListener implements View.OnClickListener {
		final LazyListAdapter adapter;
		private final PdfInfo pdfInfo;
		private final LazyListAdapter.ViewHolder holder;
		PdfInfo pdfDetails;
		
		LazyListAdapterDeleteListener( LazyListAdapter adapter, PdfInfo pdfInfo, LazyListAdapter.ViewHolder viewholder) {
	  		this.adapter = adapter;
	  		this.pdfInfo = pdfInfo;
	  		this.holder =  viewholder;
	  		pdfDetails = pdfInfo;
		}
		
		@Override
		public void onClick(View arg0) {
			// The server call needs the network, so nothing local is removed offline.
			if (((AppDelegate)adapter.context.getApplicationContext()).isNetworkAvailable(adapter.context)) {
				
	    		String path = pdfDetails.getZipPath();  
		    	File f = new File(path);  
		    	Log.d("File path to save ::: ", path + " ::::: File exists ::: "+f.exists());
		    	CustomPDFViewerActivity.LOG.debug("File path to save ::: " , path + " ::::: File exists ::: "+f.exists());
		    	
		    	//---------------Remove the stored prefs entry of the PDF which is going to be deleted---------------
		    	adapter.appPrefs.getAppPrefs().edit().remove(pdfDetails.getProductId()).commit();
		    	// If the path is missing, nothing else happens: the row and server are left alone,
		    	// though the prefs entry is already gone.
		    	if(f.exists()){  
		    		
		    	    if(f.isDirectory()){
		    	    	CustomPDFViewerActivity.LOG.debug(pdfDetails.getName()+"Zip is deleted in Delete Call.");
		    	    	// Here you delete the files. ResponseParser handles that here.  
			    	    ResponseParser.deleteDirectory(f);
			    	    
			    	    // Row buttons are reset before the downloaded flag is cleared.
			    	    adapter.setBtnDetails(holder, pdfInfo, holder.viewDownloadBtn);
			    	    pdfDetails.setIsDownloaded(false);
			    	    
			    	    //---------------Remove the stored prefs entry of the PDF which is going to be deleted---------------
			    	    adapter.appPrefs.getAppPrefs().edit().remove(pdfDetails.getProductId()).commit();
			    	    adapter.notifyDataSetChanged();
			    		// Leaves delete mode once an item has been removed.
			    		adapter.setReadyToDelete(false);
			        	// Ask the server to delete this single product.
						new Thread(new LazyListAdapterDeleteDirTask(this)).start();
						adapter.notifyDataSetChanged();
						adapter.pdfViewerActivity.changeDeleteButtonBackGround();
			    		
		    	    }  
		    	    else{ 
		    	    	// Try to delete the file classified as File.  
		    	    	if(f.delete()){ 
		    	    		CustomPDFViewerActivity.LOG.debug(pdfDetails.getName()+"PDF is deleted in Delete Call.");
		    	    		adapter.setBtnDetails(holder, pdfInfo, holder.viewDownloadBtn);
		    	    		pdfDetails.setIsDownloaded(false);
			    	    	adapter.setReadyToDelete(false);
			    	    	// Ask the server to delete this single product.
			    	    	new Thread(new LazyListAdapterDeleteFileTask(this)).start();
			    	    	adapter.notifyDataSetChanged();
			    	    	adapter.pdfViewerActivity.changeDeleteButtonBackGround();
		    	    	}  
		    	    }
		    	     
		    	}  
			}
	    	else {
    	    	
				// The flag keeps the same item from being queued twice when tapped again offline.
				if (pdfInfo.getIsDelete()){
					
				} else {
					pdfInfo.setIsDelete(true);
					LazyListAdapter.isDelete.add(pdfInfo);
				}
			}
		}

	}
