/*
 * Opens the PDF at the intent's path in a MuPDFCore and puts one MuPDFPageView in a scroll view
 * under the inflated button bar. Its view indexes are pages, or two-page spreads in landscape on a
 * tablet. gotoPage is the one place that sets the page, the slider, the counter and the search
 * boxes. search walks the pages in the background from the shown page or the last hit and keeps
 * its hit in the static SearchTaskResult. A finger lifted over a link's rectangle opens that link
 * by its scheme.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.artifex.mupdf.LinkInfo;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageView;
import com.rennenor.link51.R;

/**
 * The magazine reader: shows the PDF of the intent's data one page (or, on a tablet held in
 * landscape, one two-page spread) at a time, moves with the page slider, searches and opens the
 * links tapped on the page.
 */
public class MuPDFActivity extends Activity {

	/**
	 * Null when opening failed; it is released in onDestroy.
	 */
	private MuPDFCore core;
	MuPDFPageView mPageView;
	/**
	 * Fixed in onCreate; the page count, the page lookups and the search boxes all depend on it.
	 */
	private boolean mSpreads;
	/**
	 * The number of view indexes, in spreads when mSpreads is set.
	 */
	private int mPageCount;
	private SeekBar mPageSlider;
	private TextView mPageNumberView;
	private ViewSwitcher mTopBarSwitcher;
	private EditText mSearchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity needs a data URI naming a file path.
		String path = getIntent().getData().getPath();
		CustomPDFViewerActivity.LOG.debug("MuPDFActivity....opening " + path);
		try {
			core = new MuPDFCore(path);
		} catch (Exception e) {
			CustomPDFViewerActivity.LOG.error("MuPDFActivity....cannot open " + path, e);
			Toast.makeText(this, R.string.open_failed, Toast.LENGTH_LONG).show();
			finish();
			// Nothing else is built for a document that failed to open; onDestroy then skips the
			// null core.
			return;
		}
		// The search result is static, so a hit left from an earlier document is dropped.
		SearchTaskResult.set(null);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		mPageView = new MuPDFPageView(this, size);
		// The core has to be set before gotoPage calls setPage.
		mPageView.setCore(core);
		mPageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The touch point and the link rectangles are both in this view's pixels; the
					// first rectangle containing the point wins.
					for (LinkInfo link : mPageView.getUrlLinkInfo()) {
						if (link.contains(event.getX(), event.getY())) {
							openLink(link.pageUrl);
							break;
						}
					}
				}
				// Every touch is consumed, so the view receives the whole gesture up to ACTION_UP.
				return true;
			}
		});
		ScrollView docView = new ScrollView(this) {
			@Override
			protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
				// The page keeps its own size, so that its links and highlights lie over its image
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		};
		docView.addView(mPageView);

		View buttons = getLayoutInflater().inflate(R.layout.buttons, null);
		mTopBarSwitcher = (ViewSwitcher) buttons.findViewById(R.id.switcher);
		mSearchText = (EditText) buttons.findViewById(R.id.searchText);
		mPageNumberView = (TextView) buttons.findViewById(R.id.pageNumber);
		mPageSlider = (SeekBar) buttons.findViewById(R.id.pageSlider);
		((TextView) buttons.findViewById(R.id.docNameText)).setText(getIntent().getData().getLastPathSegment());

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(docView);
		layout.addView(buttons, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// A spread n shows the pages 2n-1 and 2n; the first and an even count's last show one
		mSpreads = mPageView.isInLandscapeMode(false);
		// Example: 10 pages give 10 / 2 + 1 = 6 spreads: page 0, then 1-2, 3-4, 5-6, 7-8, and page
		// 9 alone. 9 pages give 5, the last being 7-8.
		mPageCount = mSpreads ? core.countPages() / 2 + 1 : core.countPages();
		// The slider runs over view indexes 0 to mPageCount - 1.
		mPageSlider.setMax(mPageCount - 1);
		mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Dragging only updates the one-based label; the page changes when the finger is
				// lifted.
				mPageNumberView.setText(String.format("%d / %d", progress + 1, mPageCount));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				gotoPage(seekBar.getProgress());
			}
		});
		gotoPage(0);
	}

	private void gotoPage(int index) {
		// A spread is sized by its left page. Example: index 3 uses page 5, and index 0 uses page
		// 0 through the max.
		mPageView.setPage(index, core.getPageSize(mSpreads ? Math.max(index * 2 - 1, 0) : index));
		mPageSlider.setProgress(index);
		mPageNumberView.setText(String.format("%d / %d", index + 1, mPageCount));
		SearchTaskResult result = SearchTaskResult.get();
		// The stored hit's boxes are shown only when its page falls in the index being shown.
		if (result != null && viewIndexOf(result.pageNumber) == index)
			mPageView.setSearchBoxes(result.searchBoxes, result.searchBoxes1);
		else
			mPageView.setSearchBoxes(null, null);
	}

	private int viewIndexOf(int page) {
		// Example: pages 3 and 4 both map to spread 2, and page 0 maps to spread 0.
		return mSpreads ? (page + 1) / 2 : page;
	}

	private void openLink(String url) {
		CustomPDFViewerActivity.LOG.debug("MuPDFActivity....link tapped: " + url);
		// A "Box-RRGGBB" or "Line-RRGGBB" ending only styles the link on the page
		url = url.replaceAll("(Box|Line)-[0-9A-Fa-f]{6}$", "");
		// The regex above only removes a suffix at the very end; for example, a link ending in
		// "Line-00ff00" loses those eleven characters.
		if (url.startsWith("embed") || url.startsWith("hdembed")) {
			Intent intent = new Intent(this, YoutubeViewerActivity.class);
			intent.putExtra("url", "http" + url.substring(url.indexOf("://")));
			startActivity(intent);
		} else if (url.startsWith("mailto")) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
		} else if (url.startsWith("http")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		// html links are shown by the page's own web views
	}

	private void search(final int direction) {
		final String text = mSearchText.getText().toString();
		// An empty query does nothing, so the keyboard and any earlier hit stay as they were.
		if (text.length() == 0)
			return;
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		// A new text starts from the page shown, the same text goes on from its last hit
		if (SearchTaskResult.get() != null && !SearchTaskResult.get().searchText.equals(text))
			SearchTaskResult.set(null);
		SearchTaskResult last = SearchTaskResult.get();
		// Example: a last hit on page 6 searched forward starts at page 7; with no hit and spread
		// 2 shown, the search starts at page 3.
		final int start = last != null ? last.pageNumber + direction
				: mSpreads ? Math.max(mPageView.getPage() * 2 - 1, 0) : mPageView.getPage();
		new AsyncTask<Void, Void, SearchTaskResult>() {
			@Override
			protected SearchTaskResult doInBackground(Void... v) {
				// The search stops at either end of the document and does not wrap around.
				for (int page = start; page >= 0 && page < core.countPages(); page += direction) {
					RectF[] boxes = core.searchPage(page, text);
					if (boxes.length > 0) {
						// In spreads, an even page above 0 is the right half of its spread, so its
						// boxes go in the second slot.
						if (mSpreads && page > 0 && page % 2 == 0)
							return new SearchTaskResult(text, page, null, boxes);
						return new SearchTaskResult(text, page, boxes, null);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(SearchTaskResult result) {
				if (result == null) {
					// With no stored hit the text was never found; otherwise there is no further
					// hit in that direction, and the old hit stays.
					Toast.makeText(MuPDFActivity.this, SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurences_found, Toast.LENGTH_SHORT).show();
					return;
				}
				// The hit is stored first, so gotoPage draws its boxes and the next search goes on
				// from it.
				SearchTaskResult.set(result);
				gotoPage(viewIndexOf(result.pageNumber));
			}
		}.execute();
	}

	public void onSearchClick(View v) {
		// Switches the top bar to the search bar.
		mTopBarSwitcher.showNext();
		mSearchText.requestFocus();
	}

	public void onSearchBackClick(View v) {
		search(-1);
	}

	public void onSearchForwardClick(View v) {
		search(1);
	}

	public void onCancelSearchClick(View v) {
		// Clearing the hit makes the next search start from the page being shown.
		SearchTaskResult.set(null);
		mPageView.setSearchBoxes(null, null);
		mTopBarSwitcher.showPrevious();
	}

	/**
	 * Back to the magazine list.
	 */
	public void onHomeClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Core is null when the document failed to open.
		if (core != null)
			core.onDestroy();
		super.onDestroy();
	}
}
