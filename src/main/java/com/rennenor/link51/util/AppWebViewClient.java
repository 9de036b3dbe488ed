package com.rennenor.link51.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a blocking progress dialog for each page load and dismisses it when the page finishes.
 * Cancelling the dialog finishes the owning activity.
 */
public class AppWebViewClient extends WebViewClient {
	private static final String LOADING_MSG = "Please Wait\n\nLoading...";
	private final Activity activity;
    private ProgressDialog dialog;

    public AppWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finish can arrive without a start that showed a dialog, or after the user cancelled
        // it, so both null and not-showing are tolerated.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Showing a dialog on a finishing activity would attach to a dead window, so no spinner is
        // shown then. A redirect starts another load while the spinner still shows; it keeps that
        // one rather than losing it under a second.
        if (!activity.isFinishing() && (this.dialog == null || !this.dialog.isShowing())) {
            //show a loading spinner while the page loads
            this.dialog = ProgressDialog.show(activity, "", LOADING_MSG,
                    false, true, new DialogInterface.OnCancelListener(){
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling the spinner ends the whole screen, not
                                            // just the page load.
                                            dialog.dismiss();
                                            activity.finish();
                                        }
                                    });
        }
        super.onPageStarted(view, url, favicon);
    }
}
