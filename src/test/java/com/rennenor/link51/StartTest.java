/*
 * Checks the launch path through the splash screen, and that the generated R ids agree with what
 * the runtime resources resolve. A local server runs once for the whole class instead of once per
 * test. startSplash builds the splash, confirms that nothing starts before the looper's clock
 * moves 5000 ms on, and returns the intent started as the splash finishes. The launch test
 * launches twice in one test: it seeds a download folder with a file before each launch and reads
 * the key file in the app's files folder after each.
 */
package com.rennenor.link51;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.rennenor.link51.activity.CountryListingActivity;
import com.rennenor.link51.activity.SplashActivity;
import com.rennenor.link51.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.crypto.SecretKey;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from SplashActivity, and the resource ids aapt gave. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	private Intent startSplash() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private Object readKey(File file) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		Object key = in.readObject();
		assertEquals("one key only", 0, in.available());
		in.close();
		return key;
	}

	@Test
	public void splashCleansUpOnceKeepsTheKeyAndOpensTheCountryList() throws Exception {
		File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "/pdfreader/0ea1d2e5e90198c021ecc0de08e279d2");
		File old = new File(folder, "old.pdf");
		folder.mkdirs();
		old.createNewFile();

		Intent next = startSplash();
		assertEquals(CountryListingActivity.class.getName(), next.getComponent().getClassName());
		assertFalse("first launch removes old downloads", old.exists());
		File keyFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apazine.ser");
		assertTrue(readKey(keyFile) instanceof SecretKey);
		byte[] key = ((SecretKey) readKey(keyFile)).getEncoded();

		// The folder and file are made again to see whether a second launch removes them; it does
		// not, and the key keeps the same bytes.
		folder.mkdirs();
		old.createNewFile();
		startSplash();
		assertTrue("the clean-up runs once per install", old.exists());
		assertArrayEquals(key, ((SecretKey) readKey(keyFile)).getEncoded());
	}

	@Test
	public void resourceIdsMatchTheGivenR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				// Style names use dots in resources but underscores as R fields, so they are
				// mapped back before the lookup.
				String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
				int id = res.getIdentifier(name, type.getSimpleName(), "com.rennenor.link51");
				// getIdentifier returns 0 for names the resources do not resolve, and these are
				// skipped; the final check needs more than 20 matches so that a lookup resolving
				// nothing cannot pass.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue(found > 20);
	}
}
