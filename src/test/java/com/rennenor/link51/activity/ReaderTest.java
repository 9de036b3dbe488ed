/*
 * Exercises the PDF reader activity on magazines fetched from the TestBackend, rendering with
 * native graphics so pixels of the drawn page can be checked. open downloads a PDF, or a zip it
 * unpacks, into the folder layout the list uses, sets LazyListAdapter.pdfName and starts the
 * reader on a file URI. Every test then waits until the page view is on the expected page and
 * visibly printed before it taps, slides or searches. Taps are given in PDF points and scaled by
 * the page view's width over the 400-point page width. The backend runs once for the whole class,
 * not per test.
 */
package com.rennenor.link51.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rennenor.link51.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennenor.link51.R;
import com.rennenor.link51.TestBackend;
import com.rennenor.link51.util.Decompress;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.PdfServerRequest;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The reader over a magazine downloaded from the backend, drawn through PageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	/** Downloads (and unpacks) the magazine as the list does, then opens it as the list does. */
	private MuPDFActivity open(String identifier, boolean zip) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory() + "/pdfreader/0ea1d2e5e90198c021ecc0de08e279d2/pdf");
		dir.mkdirs();
		File pdf = new File(dir, identifier + ".pdf");
		if (zip) {
			File file = new File(dir, identifier + ".zip");
			// The zip unpacks into a folder named after the identifier, and the PDF inside it
			// carries the same name.
			PdfServerRequest.downloadFile("files/" + identifier + ".zip", file);
			new Decompress(file.getPath(), dir + "/" + identifier + "/").unzip();
			pdf = new File(dir, identifier + "/" + identifier + ".pdf");
		} else {
			PdfServerRequest.downloadFile("files/" + identifier + ".pdf", pdf);
		}
		// The reader expects the name the list sets when it opens a magazine.
		LazyListAdapter.pdfName = identifier;
		return read(pdf);
	}

	private MuPDFActivity read(File pdf) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class).setData(Uri.fromFile(pdf));
		// setup runs create, start and resume, and read returns only after page 0 is printed.
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		waitForPage(reader, 0);
		return reader;
	}

	/**
	 * Counts only direct WebView children, which are the views the page adds for its html links.
	 */
	private int webViews(ViewGroup pageView) {
		int n = 0;
		for (int i = 0; i < pageView.getChildCount(); i++)
			n += pageView.getChildAt(i) instanceof WebView ? 1 : 0;
		return n;
	}

	private void waitForPage(final MuPDFActivity reader, final int page) throws Exception {
		waitFor(() -> reader.mPageView.getPage() == page && isPrinted(reader.mPageView));
	}

	/** What the screen shows of the view (a frame). */
	private Bitmap shot(View view) {
		// Before layout the view can be 0 by 0, and createBitmap rejects a zero size, so each side
		// is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Drawn (PageView drops its busy indicator then) with print on a mostly white page. */
	private boolean isPrinted(View view) {
		// A ProgressBar child means the page is still loading, so the page does not count as
		// printed yet.
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			if (((ViewGroup) view).getChildAt(i) instanceof ProgressBar)
				return false;
		Bitmap b = shot(view);
		int white = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				white += b.getPixel(x, y) == Color.WHITE ? 1 : 0;
		// More than half the pixels must be white (the page background) and at least 500 must not
		// be. For an 800 by 1200 view, that is between 480001 and 959499 white pixels.
		return white > b.getWidth() * b.getHeight() / 2 && white < b.getWidth() * b.getHeight() - 500;
	}

	/** A finger tap at a point of the page, given in PDF points from its top-left (pages are 400 wide). */
	private void tap(MuPDFActivity reader, float x, float y) {
		int[] at = new int[2];
		reader.mPageView.getLocationInWindow(at);
		// With a view 800 pixels wide the scale is 2, so a tap at (100, 175) lands 200 and 350
		// pixels from the view's corner.
		float scale = reader.mPageView.getWidth() / 400f;
		long t = SystemClock.uptimeMillis();
		View window = reader.getWindow().getDecorView();
		// The events go through the decor view so the whole touch path runs; the up follows 50 ms
		// later, keeping the pair a quick tap.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x * scale, at[1] + y * scale, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x * scale, at[1] + y * scale, 0));
	}

	private void slideTo(MuPDFActivity reader, int index) throws Exception {
		SeekBar slider = (SeekBar) reader.findViewById(R.id.pageSlider);
		// The shadow exposes the listener, which is driven through start, change and stop as a
		// finger drag would be, then the test waits for the new page to print.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(slider);
		slider.setProgress(index);
		listener.onStopTrackingTouch(slider);
		waitForPage(reader, index);
	}

	private void assertColor(int expected, int pixel) {
		// Sums the absolute red, green and blue differences and accepts under 8 to allow for
		// colour rounding; alpha is ignored and the failing pixel is shown in hex.
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected)) + Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);
	}

	private Intent started(MuPDFActivity reader) {
		return shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void opensDrawsTheFirstPageAndGoesBack() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		assertEquals("1 / 4", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
		// A pixel 10 rows down the middle falls in the coloured band at the top of the first page.
		assertColor(0xFF3366CC, shot(reader.mPageView).getPixel(reader.mPageView.getWidth() / 2, 10));
		reader.findViewById(R.id.homeBtn).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void sliderMovesToAnotherPage() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		slideTo(reader, 2);
		assertEquals("3 / 4", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
		assertColor(0xFF33B34D, shot(reader.mPageView).getPixel(reader.mPageView.getWidth() / 2, 10));
		// Turning pages must reuse the html link views, so six remain after moving to page index
		// 2.
		assertEquals("the web views for html links are made once", 6, webViews(reader.mPageView));
	}

	/** A page with a link whose action has no address and a "Line" highlight without its colour. */
	private MuPDFActivity readOddLinks() throws Exception {
		File pdf = new File(Environment.getExternalStorageDirectory(), "oddlinks.pdf");
		try (PDDocument doc = new PDDocument()) {
			// PDF coordinates start at the bottom left, so the rectangle at y 560 to 600 is the
			// top 40-point band of this 400 by 600 page.
			PDPage page = new PDPage(new PDRectangle(400, 600));
			doc.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.setNonStrokingColor(0.2f, 0.4f, 0.8f);
				content.addRect(0, 560, 400, 40);
				content.fill();
			}
			PDActionURI line = new PDActionURI();
			line.setURI("mailto:Line");
			PDActionURI[] actions = { new PDActionURI(), line };
			for (int i = 0; i < actions.length; i++) {
				PDAnnotationLink link = new PDAnnotationLink();
				// The first link sits at y 400 and its action has no URI; the second sits at y 300
				// and points at a mailto URI.
				link.setRectangle(new PDRectangle(50, 400 - 100 * i, 200, 40));
				link.setAction(actions[i]);
				page.getAnnotations().add(link);
			}
			doc.save(pdf);
		}
		// read waits for the printed page, so these tests pass only if drawing finishes despite
		// the odd links.
		return read(pdf);
	}

	@Test
	public void oddLinksDoNotStopThePageDrawing() throws Exception {
		readOddLinks();
	}

	@Test
	@Config(qualifiers = "large-land")
	public void oddLinksDoNotStopTheSpreadDrawing() throws Exception {
		readOddLinks();
	}

	private void search(MuPDFActivity reader, String text) {
		reader.findViewById(R.id.searchButton).performClick();
		((EditText) reader.findViewById(R.id.searchText)).setText(text);
		reader.findViewById(R.id.searchForward).performClick();
	}

	@Test
	public void searchMovesToTheHitAndHighlightsIt() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		search(reader, "zanzibar");
		// The only hit is on page index 3, the fourth page.
		waitForPage(reader, 3);
		Bitmap overlay = shot(reader.mPageView.mSearchView);
		// "Zanzibar" stands at x 185..232 above the baseline 120 of the page
		float scale = reader.mPageView.getWidth() / 400f;
		// Inside the word the overlay is painted, while at x 100 on the same line it stays fully
		// transparent.
		assertTrue(Color.alpha(overlay.getPixel((int) (208 * scale), (int) (116 * scale))) > 0);
		assertEquals(0, Color.alpha(overlay.getPixel((int) (100 * scale), (int) (116 * scale))));
		// Searching backward from the only hit finds nothing more and reports it in a toast.
		reader.findViewById(R.id.searchBack).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(reader.getString(R.string.no_further_occurences_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchSaysWhenTheTextIsNotFound() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		search(reader, "unicorn");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(reader.getString(R.string.text_not_found), ShadowToast.getTextOfLatestToast());
		// When the text is not found the reader stays on the first page.
		assertEquals(0, reader.mPageView.getPage());
	}

	@Test
	public void webLinksOpenTheirPages() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		// The taps hit the link bands on the first page; the last one, at (300, 500), hits no link
		// and starts nothing.
		tap(reader, 100, 175);
		Intent intent = started(reader);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.com/", intent.getDataString());
		tap(reader, 100, 235);
		assertEquals("http://www.example.com/offers", started(reader).getDataString());
		tap(reader, 100, 295);
		assertEquals("http://www.example.com/news", started(reader).getDataString());
		tap(reader, 300, 500);
		assertEquals(null, started(reader));
	}

	@Test
	public void mailLinkOpensMail() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		tap(reader, 100, 355);
		Intent intent = started(reader);
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:editor@example.com", intent.getDataString());
	}

	@Test
	public void videoLinksOpenTheVideoViewer() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		// The video links are on page index 1.
		slideTo(reader, 1);
		tap(reader, 200, 200);
		Intent intent = started(reader);
		assertEquals(YoutubeViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.youtube.com/watch?v=interview1", intent.getStringExtra("url"));
		tap(reader, 200, 400);
		assertEquals("http://www.youtube.com/watch?v=interview2", started(reader).getStringExtra("url"));
	}

	@Test
	public void htmlLinkShowsTheZipsHtmlOverThePage() throws Exception {
		final MuPDFActivity reader = open("magazine2", true);
		// Each poll draws the page and idles the looper, because the html web views appear while
		// the page is drawn; it passes once a visible WebView has loaded the unpacked Html.html.
		waitFor(() -> {
			shot(reader.mPageView);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < reader.mPageView.getChildCount(); i++)
				if (reader.mPageView.getChildAt(i) instanceof WebView && reader.mPageView.getChildAt(i).getVisibility() == View.VISIBLE)
					return String.valueOf(shadowOf((WebView) reader.mPageView.getChildAt(i)).getLastLoadedUrl()).endsWith("/pdf/magazine2/Html/1/Html.html");
			return false;
		});
	}

	@Test
	@Config(qualifiers = "large-land")
	public void landscapeTabletShowsTwoPagesSideBySide() throws Exception {
		MuPDFActivity reader = open("magazine1", false);
		// In landscape on a large screen the four pages are shown as spreads, giving a slider
		// maximum of 2.
		assertEquals(2, ((SeekBar) reader.findViewById(R.id.pageSlider)).getMax());
		slideTo(reader, 1);
		Bitmap spread = shot(reader.mPageView);
		assertColor(0xFFCC3333, spread.getPixel(spread.getWidth() / 4, 5));
		// The right half shows the green first seen on page index 2 in sliderMovesToAnotherPage.
		assertColor(0xFF33B34D, spread.getPixel(spread.getWidth() * 3 / 4, 5));
	}

	@Test
	public void aFileThatCannotBeOpenedSaysSo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class).setData(Uri.fromFile(new File("/nonexistent/magazine.pdf")));
		// Only create runs, since the reader shows its toast and finishes during creation and
		// there is no page to wait for.
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).create().get();
		assertEquals(reader.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}
}
