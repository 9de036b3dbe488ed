/*
 * Runs on its own thread to ask the server to delete the product of the third-column PDF, keyed by
 * the tab adapter's guid, once its downloaded folder is removed.
 */
package com.rennenor.link51.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

class LazyListAdapterForTabColThreeDirTask implements Runnable
	{
	    final LazyListAdapterForTabColThreeListener listener;

	    LazyListAdapterForTabColThreeDirTask(LazyListAdapterForTabColThreeListener deleteListener)
	    {
	        listener = deleteListener;
	    }

	    @Override
	    public void run()
	    {
	    	try {
		        // Errors are only printed, and nothing is reported back.
		        PdfServerRequest.deleteProduct(listener.tab.guid, listener.pdfDetails.getProductId());
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	    }
	}
