package com.rennenor.link51.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rennenor.link51.R;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.activity.WebViewActivity;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.model.Advertisement;

import java.io.File;

/**
 * Full-screen advert: an image from the big-advert folder in a CustomizeDialog. Its close button
 * dismisses it; a tap on the image opens the advert's link in WebViewActivity.
 */
public class FullScreenDialog {

	/** True while the full-screen advert is showing. */
	public static boolean isFullScreen = false;

	/**
	 * Builds the advert dialog for the caller to show, and marks the advert as displayed so the
	 * screens' onResume checks do not stack another one.
	 */
	public static Dialog displayFullScreenAdvertisement(final Activity activity) {
		final CustomizeDialog dialog = new CustomizeDialog(activity);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.fullscreen);
		// listFiles() returns null when the folder is missing or unreadable. The dialog then has
		// no image and no tap action. Only the first file is shown, and listFiles() gives no
		// order.
		File[] files = new File(Constants.BIG_IMAGE_PATH + "/").listFiles();
		if (files != null && files.length > 0) {
			File imageFile = files[0];
			imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
			final Advertisement advertisement = getAdvertisement(imageFile.getName());
			CustomPDFViewerActivity.LOG.debug("\nFullScreenDialog....showing advertisement image " + imageFile.getName());
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissing first runs the dismiss listener, which clears isFullScreen before
					// the web view opens.
					dialog.dismiss();
					if (advertisement != null) {
						Intent intent = new Intent(activity, WebViewActivity.class);
						intent.putExtra("url", advertisement.getLink());
						intent.putExtra("id", advertisement.getAdvertisementId());
						activity.startActivity(intent);
					}
				}
			});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				isFullScreen = false;
			}
		});
		// Both flags are set even when no image was found. Only isFullScreen is cleared on
		// dismiss.
		isFullScreen = true;
		CustomPDFViewerActivity.isAdDisplayed = true;
		return dialog;
	}

	/** The stored advert whose image has the given file name, or null if none has. */
	private static Advertisement getAdvertisement(String fileName) {
		for (Advertisement advertisement : OnecomsOfflineDataManager.getSingleInstance().getOfflineImagesForPhone()) {
			String image = advertisement.getImage();
			// Compares the last segment of the image path, e.g. ".../ads/big1.png" gives
			// "big1.png". A path without '/' is compared whole, since lastIndexOf gives -1 and +1
			// makes 0.
			if (image.substring(image.lastIndexOf('/') + 1).equals(fileName)) {
				return advertisement;
			}
		}
		return null;
	}
}
