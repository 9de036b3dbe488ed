/*
 * Runs on its own thread to ask the server, through PdfServerRequest.deleteProduct, to delete the
 * listener's PDF product, keyed by the adapter's guid. LazyListAdapterDeleteListener starts it
 * after the local file is deleted.
 */
package com.rennenor.link51.util;

import com.rennenor.link51.activity.CustomPDFViewerActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

class LazyListAdapterDeleteFileTask implements Runnable
	{
	    final LazyListAdapterDeleteListener listener;

	    LazyListAdapterDeleteFileTask(LazyListAdapterDeleteListener deleteListener)
	    {
	        listener = deleteListener;
	    }

	    @Override
	    public void run()
	    {
	    	try {
		        // The listener's fields are read when the thread runs. Failures are logged and
		        // printed only, so the local deletion stays done even if the server call fails.
		        PdfServerRequest.deleteProduct(listener.adapter.guid, listener.pdfDetails.getProductId());
				
			} catch (ClientProtocolException e) {
				CustomPDFViewerActivity.LOG.error("LazyListAdapter....ClientProtocolException while deleting pdf");
				e.printStackTrace();
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG.error("LazyListAdapter....IOException while deleting pdf");
				e.printStackTrace();
			} 
	    }
	}
