package com.rennenor.link51.constants;

import android.os.Environment;

/**
 * Folders shared by the screens. Everything the app keeps lives under the hashed folder of the
 * pdfreader directory on external storage.
 */
public class Constants {

	/**
	 * Read once, when the class loads.
	 */
	public static final String EXTERNAL_STORAGE_DIRECTORY = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * logFilePath builds the same folder; keep them in step.
	 */
	private static final String APP_DIRECTORY = EXTERNAL_STORAGE_DIRECTORY
			+ "/pdfreader/" + "0ea1d2e5e90198c021ecc0de08e279d2";

	/** Full screen advertisement images (type "big"). */
	public static final String BIG_IMAGE_PATH = APP_DIRECTORY + "/Advertisement/Big";

	/** Banner advertisement images (type "scrolling"). */
	public static final String SCROLLING_IMAGE_PATH = APP_DIRECTORY + "/Advertisement/Scrolling";
}
