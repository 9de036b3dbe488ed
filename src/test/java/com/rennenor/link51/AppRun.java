/*
 * Drives the app from its splash screen into whichever screen the splash starts, under
 * Robolectric, and prints the visible text of each screen instead of asserting anything. run
 * builds the splash, moves the main looper's clock past its wait, then builds the started activity
 * from the captured intent and keeps idling the looper with real sleeps so background replies can
 * land. print lays the window out at a fixed 480 by 800 before printTexts walks the view tree
 * depth first, skipping any view that is not visible together with all of its children.
 */
package com.rennenor.link51;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rennenor.link51.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not part of the test suite: starts the app from SplashActivity against the backend named by the
 * link51.server setting (see README), waits past the splash and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		print(splash);
		// Nothing is started while the looper's clock stands still; idleFor advances it 5000 ms
		// and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		// 100 rounds of idling with 50 ms sleeps give about five seconds for background work to
		// post its results onto the main looper, where idle runs them.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvExp);
		// Groups are expanded so their children are laid out and printed; the loop ends at once
		// when the screen has no such list or no adapter.
		for (int g = 0; list != null && list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
			list.expandGroup(g);
		}
		shadowOf(Looper.getMainLooper()).idle();
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  over it, a dialog:");
			printTexts(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root, "  ");
	}

	private void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
