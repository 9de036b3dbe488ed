/*
 * Runs on its own thread to ask the server, through PdfServerRequest.deleteProduct, to delete the
 * listener's PDF product, keyed by the adapter's guid. LazyListAdapterDeleteListener starts it
 * after the local folder is removed.
 */
package com.rennenor.link51.util;

import com.rennenor.link51.activity.CustomPDFViewerActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

class LazyListAdapterDeleteDirTask implements Runnable
	{
	    final LazyListAdapterDeleteListener listener;

	    LazyListAdapterDeleteDirTask(LazyListAdapterDeleteListener deleteListener)
	    {
	        listener = deleteListener;
	    }

	    @Override
	    public void run()
	    {
	    	try {
	    		
		        // The listener's fields are read when the thread runs. Failures are printed and
		        // logged only, so the local deletion stays done even if the server call fails.
		        PdfServerRequest.deleteProduct(listener.adapter.guid, listener.pdfDetails.getProductId());
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				CustomPDFViewerActivity.LOG.error("LazyListAdapter....ClientProtocolException while deleting pdf");
			} catch (IOException e) {
				e.printStackTrace();
				CustomPDFViewerActivity.LOG.error("LazyListAdapter....IOException while deleting pdf");
			} 
	    }
	}
