/*
 * Displays a document page as an Android view group, or two pages side by side in the two-page
 * case, in layers: a whole-page image rendered at minimum zoom, an optional sharper patch for the
 * visible area, an overlay that draws search highlights and link decorations, and up to six web
 * views for embedded HTML content. setPage works out the page size, starts a background task that
 * renders bitmaps and collects link info, and creates the overlay and web views. The overlay's
 * onDraw turns link rectangles into view pixels and fills htmlLinks, which onLayout then uses to
 * load, show and place the web views. addHq and removeHq manage the patch, which onLayout keeps
 * only while the view size matches the size it was rendered for. Subclasses supply rendering, link
 * lookup, page count and the orientation test, and setCore must be called before setPage because
 * setPage, the overlay and addHq all call into core.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rennenor.link51.R;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.Links;
import com.rennenor.link51.util.LazyListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Children draw in the order they are added: busy indicator, whole-page image, overlay and web
 * views, with the patch added last by addHq, which is why addHq then brings the overlay and web
 * views back to the front.
 */
public abstract class PageView extends ViewGroup
{
	private final Context     mContext;
	private MuPDFCore         core;
	protected int             mPageNumber;
	private Point             mParentSize;
	protected Point           mSize; // Size of page at minimum zoom
	/**
	 * Factor from page units to pixels at minimum zoom, chosen in setPage; the overlay multiplies
	 * it by current width over mSize.x so that it follows zoom.
	 */
	protected float           mSourceScale;
	/**
	 * Colour strings made of "#" plus a piece of a link URL; they are fields, so a link with no
	 * colour piece reuses the last colour seen, even from an earlier draw.
	 */
	private String Highlight_Color,Box_Color;
	/**
	 * True from API 14 up; setPage then drops the old whole-page bitmap every time instead of
	 * reusing it.
	 */
	private boolean 		  mUsingHardwareAcceleration;

	private ImageView         mEntire; // Image rendered at minimum zoom
	/**
	 * mEntireBm holds the single or left page and mEntireBm1 the right page in the two-page case;
	 * onPostExecute joins them with combineImages.
	 */
	private Bitmap            mEntireBm,mEntireBm1;
	private AsyncTask<Void,Void,ArrayList<LinkInfo[]>> mDrawEntire;
	/**
	 * One array per rendered page, in drawing order: index 0 is the single or left page, index 1
	 * (two-page case only) the right page.
	 */
	private ArrayList<LinkInfo[]>           	 mLinks;
	
	/**
	 * Replaced on every overlay draw with view-pixel rectangles of the links that draw recorded,
	 * so it matches the latest scale.
	 */
	public ArrayList<LinkInfo> allLinks;
	private Point             mPatchViewSize; // View size on the basis of which the patch was created
	/**
	 * Patch rectangle in this view's coordinates; set when a patch render finishes, cleared by
	 * removeHq or when the view size changes.
	 */
	private Rect              mPatchArea;
	private ImageView         mPatch;
	private AsyncTask<PatchInfo,Void,PatchInfo> mDrawPatch;
	/**
	 * mSearchBoxes holds hits on the single or left page and mSearchBoxes1 hits on the right page,
	 * both in page units.
	 */
	private RectF             mSearchBoxes[],mSearchBoxes1[];
	public LinkInfo           mTempLinkInfo;
	public View               mSearchView;
	/**
	 * Set by blank and cleared by setPage; while set the overlay draws no highlights or links.
	 */
	private boolean           mIsBlank;
	private ProgressBar       mBusyIndicator;
	private static final int  HIGHLIGHT_COLOR = 0x805555FF;
	private static final int  BACKGROUND_COLOR = 0xFFFFFFFF;
	/**
	 * Milliseconds onPreExecute waits before showing a newly created busy indicator, so a quick
	 * render never shows it.
	 */
	private static final int  PROGRESS_DIALOG_DELAY = 200;
	private final Handler     mHandler = new Handler();
	private Bitmap			  icon;
	/**
	 * Set by setPage when the page was scaled to cover the parent (larger ratio) rather than fit
	 * inside it (smaller ratio).
	 */
	public boolean shouldFirstZoomOut = false;
	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	SharedPreferences preferences;
	/*********Fields specific to AdobeEdge and WebView**********************/
	public ArrayList<LinkInfo> htmlLinks;
	/**
	 * Rebuilt by the overlay's onDraw with view-pixel rectangles of links whose URL starts with
	 * "html", then used and cleared by onLayout.
	 */
	public Boolean             flag = false;
	Links 			           link;
	/**
	 * False after setPage so the next layout loads each matched web view's file; set true after
	 * that layout so later layouts only show and move them.
	 */
	Boolean isReloaded = false;
	/**
	 * Pool of Links holders, each owning one web view; the first setPage fills it to six and later
	 * pages reuse them.
	 */
	ArrayList<Links> linkList = new ArrayList<Links>();
	int indexOfWebview1;
	
	/**
	 * isAdobeEdge records the kind of the last html link laid out; isForDoubleZoom makes onMeasure
	 * take the spec size even when mSize is larger.
	 */
	public boolean             isAdobeEdge,isForDoubleZoom=false;
	
	/**
	 * Last scale used to draw the search highlights and links, from page coordinates to view pixels.
	 */
	public static float scaleValue;

	/**
	 * Starts white and at least as wide as the parent; parentSize is kept and used for page scale,
	 * patch bounds and busy indicator size, and the decoded icon is the bitmap drawn over embed
	 * links.
	 */
	public PageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		setMinimumWidth(parentSize.x);
		mUsingHardwareAcceleration = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.youtube);
	}

	/**
	 * Shows an empty page with a busy indicator
	 */
	public void blank(int page) {
		// Cancelling the running render first means its onPostExecute is not called, so it cannot
		// put an older page's bitmap back after the images are cleared below.
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mIsBlank = true;
		mPageNumber = page;

		// Before the first setPage there is no page size, so the parent size stands in and
		// onMeasure has a value to use.
		if (mSize == null)
			mSize = mParentSize;

		if (mEntire != null)
			mEntire.setImageBitmap(null);
		if (mPatch != null)
			mPatch.setImageBitmap(null);

		// Shown at once, unlike the delayed indicator in onPreExecute; the next render's
		// onPostExecute removes it.
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.busy);
			addView(mBusyIndicator);
		}
	}
	
	public void hideWebView(){
	
		 // Hides every pooled web view; setPage and onLayout call this first so only views matched
		 // to the current page's html links become visible.
		 for (int i = 0; i < linkList.size(); i++) {
			 WebView webView = linkList.get(i).getWebview();
			 if (webView != null) 
				 webView.setVisibility(GONE);
		 }
	}
	
	/**
	 * This method is used to actually populate the blank page
	 */
	public void setPage(final int page, PointF size) {
		
		// size is the page size in page units and core must already be set. Web views from the
		// previous page are hidden and isReloaded reset so their files load again for this page.
		hideWebView();
		isReloaded = false;
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mIsBlank = false;
		mPageNumber = page;

		// The whole-page image view is created once and reused for every later page.
		if (mEntire == null) {
			mEntire = new OpaqueImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
		}

		//NOTE : width and height of the screen are stored in mParentSize
		
		Point newSize;
		// Calculate scaled size of the page
		// This is the size at minimum zoom
		if (mParentSize.x < mParentSize.y
					|| (isInLandscapeMode(false) &&
							 (mPageNumber == 0 || (getTotalPageCount() == (mPageNumber*2) && getTotalPageCount()%2==0))) ){
			// Fit case, used when the parent is taller than wide, or when isInLandscapeMode(false)
			// holds on page 0 or on the last page of an even count (count equal to mPageNumber*2).
			// The smaller ratio fits the page inside: parent 800x1280 and page 600x800 give
			// min(1.333, 1.6) = 1.333 and a size of 800x1066.
			mSourceScale = Math.min(mParentSize.x/size.x, mParentSize.y/size.y);
			newSize = new Point((int) (size.x*mSourceScale), (int) (size.y*mSourceScale));
			shouldFirstZoomOut = false;
		}
		else{
			// Cover case, taking the larger ratio: parent 1280x800 and page 600x800 give
			// max(2.133, 1.0) = 2.133 and 1280x1706, which shouldFirstZoomOut records.
			mSourceScale = Math.max(mParentSize.x/size.x, mParentSize.y/size.y);
			newSize = new Point((int) (size.x*mSourceScale), (int) (size.y*mSourceScale));
			shouldFirstZoomOut = true;
		}
		
		// From here mSize and newSize are the same Point, so halving mSize.y below also changes
		// newSize.y.
		mSize = newSize;
		// Two-page case: height is halved and the image's maximum width is limited to half of
		// mSize.x.
		if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
				mSize.y = newSize.y/2;
				mEntire.setMaxWidth(mSize.x/2);
		}
		else if(core.isPDFLandscapeMode() && shouldFirstZoomOut){
			mSourceScale = Math.min(mParentSize.x/size.x, mParentSize.y/size.y);
			newSize = new Point((int) (size.x*mSourceScale), (int) (size.y*mSourceScale));
			mSize = newSize;
		}
		
		if (mUsingHardwareAcceleration) {
			mEntire.setImageBitmap(null);
			mEntireBm = null;
		}
		
		try {
			// In the two-page case the left page (mEntireBm) and right page (mEntireBm1) each get
			// a bitmap mSize.x/2 wide; otherwise one bitmap has the whole of mSize.
			if (mEntireBm == null || mEntireBm.getWidth() != newSize.x || mEntireBm.getHeight() != newSize.y) {
				if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
					mEntireBm = Bitmap.createBitmap(mSize.x/2, mSize.y, Bitmap.Config.ARGB_8888);
				}
				else{
					mEntireBm = Bitmap.createBitmap( mSize.x, mSize.y, Bitmap.Config.ARGB_8888);
				}
			}
			
			if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
				if (mEntireBm1 == null || mEntireBm1.getWidth() != newSize.x || mEntireBm1.getHeight() != newSize.y){
					mEntireBm1 = Bitmap.createBitmap( mSize.x/2, mSize.y, Bitmap.Config.ARGB_8888);
				}
			}
		} catch (OutOfMemoryError e) {
			// Returning here starts no render, so mDrawEntire stays null and this call creates
			// neither the overlay nor the web views.
			CustomPDFViewerActivity.LOG.error("\nPageView....OutOfMemoryException");
			e.printStackTrace();
			// With no bitmap to draw into, the page is left blank.
			return;
		}

		// Render the page in the background
		mDrawEntire = new AsyncTask<Void,Void,ArrayList<LinkInfo[]>>() {
			@Override
			protected ArrayList<LinkInfo[]> doInBackground(Void... v) {
				
					// Runs off the UI thread and collects one LinkInfo array per drawn page, in
					// drawing order, which the overlay reads by index.
					ArrayList<LinkInfo[]> linkInfosCache = new ArrayList<LinkInfo[]>();
					LinkInfo[] linkInfos = null;
					
					// In the two-page case view index n shows pages 2n-1 and 2n: index 3 draws 5
					// on the left and 6 on the right. Index 0 draws only page 0, and when the
					// count equals 2n and is even only 2n-1 is drawn.
					int pageNo = (mPageNumber*2);
					if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
						
						if(mPageNumber== 0){
							drawPage(mEntireBm, mSize.x/2, mSize.y, 0, 0, mSize.x/2, mSize.y, 0);
							linkInfos = getLinkInfo(0);
							linkInfosCache.add(linkInfos);
						
						}else if( (getTotalPageCount() == pageNo && getTotalPageCount()%2==0)){
							 drawPage(mEntireBm, mSize.x/2, mSize.y, 0, 0, mSize.x/2, mSize.y, (pageNo-1));
							 linkInfos = getLinkInfo((pageNo-1));
							 linkInfosCache.add(linkInfos);
						}
						else {
							drawPage(mEntireBm,  mSize.x/2, mSize.y, 0, 0, mSize.x/2, mSize.y, (pageNo-1));
							linkInfos = getLinkInfo((pageNo-1));
							 linkInfosCache.add(linkInfos);
							
							drawPage(mEntireBm1, mSize.x/2, mSize.y, 0, 0, mSize.x/2, mSize.y, pageNo);
							linkInfos = getLinkInfo(pageNo);
							 linkInfosCache.add(linkInfos);
						}
						
					}
					else{
						 // isInLandscapeMode(false) draws page pageNo-1 at full size; otherwise -1
						 // goes to both drawPage and getLinkInfo.
						 if(isInLandscapeMode(false)){
								drawPage(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y, (pageNo-1));
								 linkInfos = getLinkInfo((pageNo-1));
								 
								 linkInfosCache.add(linkInfos);
						 }else{
								drawPage(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y, -1);
								 linkInfos = getLinkInfo(-1);
								 
								 linkInfosCache.add(linkInfos);
						 }
					}
					
				return linkInfosCache;
			}
			

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the render, clearing the image so the previous page
				// is not shown while the new one renders.
				mEntire.setImageBitmap(null);

				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(mContext);
					mBusyIndicator.setIndeterminate(true);
					mBusyIndicator.setBackgroundResource(R.drawable.busy);
					addView(mBusyIndicator);
					mBusyIndicator.setVisibility(INVISIBLE);
					// onPostExecute sets mBusyIndicator to null, so when the render ends within
					// the delay this runnable finds null and shows nothing.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (mBusyIndicator != null)
								mBusyIndicator.setVisibility(VISIBLE);
						}
					}, PROGRESS_DIALOG_DELAY);
				}
			}

			@Override
			protected void onPostExecute(ArrayList<LinkInfo[]> v) {
				removeView(mBusyIndicator);
				mBusyIndicator = null;

				// Passing -1 places the right page right after the left bitmap's width.
				if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
					Bitmap bitmap = combineImages(mEntireBm, mEntireBm1,-1);
					mEntire.setImageBitmap(bitmap);
				}else
				mEntire.setImageBitmap(mEntireBm);
				// Links are set only once the bitmaps are shown, so an overlay draw before then
				// still sees the previous page's links or null.
				mLinks = v;

				invalidate();
			}
		};
		
		
		mDrawEntire.execute();
				

		// The overlay is created once per PageView and reads the fields at draw time, so later
		// pages only need to invalidate it.
		if (mSearchView == null) {
		mSearchView = new View(mContext) {
			@Override
				protected void onDraw(final Canvas canvas) {
					super.onDraw(canvas);
					
					// Both lists are new on every draw, so onLayout only ever sees the links from
					// the most recent draw.
					allLinks = new ArrayList<LinkInfo>(0);
					htmlLinks = new ArrayList<LinkInfo>(0);

					// Page units to view pixels at the current zoom: mSourceScale 1.333 and
					// mSize.x 800 give 1.333 at width 800 and 2.667 at width 1600, doubling every
					// rectangle.
					final float scale = mSourceScale * getWidth()/mSize.x;
					scaleValue = scale;
					
					final Paint paint = new Paint();
					paint.setColor(Color.RED);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setStrokeWidth(2);
					
					// Draw the search highlights
					if (!mIsBlank && (mSearchBoxes != null || mSearchBoxes1 != null)) {
						paint.setColor(HIGHLIGHT_COLOR);
						if (mSearchBoxes != null) {
							for (RectF rect : mSearchBoxes){
								if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
									System.out.println("highlight for tab");
									canvas.drawRect((rect.left)/2 * scale, rect.top/2 * scale, (rect.right)/2 * scale, rect.bottom/2 * scale, paint);
									
								}else{
									canvas.drawRect(rect.left * scale, rect.top  * scale, rect.right * scale, rect.bottom  * scale, paint);
								}
							}
						}
						if(mSearchBoxes1 != null){
							for (RectF rect : mSearchBoxes1){
								if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
									System.out.println("highlight for tab");
									canvas.drawRect((rect.left +core.pageWidth)*scale/2, rect.top/2 * scale, (rect.right + core.pageWidth)*scale/2, rect.bottom/2 * scale, paint);
								}
							}
						}
					}

					if (!mIsBlank && mLinks != null) {
						paint.setColor(Color.RED);
						
						Paint p = new Paint();
						p.setStyle(Paint.Style.FILL_AND_STROKE);
						p.setStrokeWidth(2);
						// Index 0 is the single or left page; the right page's array is read
						// further down only when mLinks has a second entry.
						LinkInfo[] linkInfos = mLinks.get(0);
						if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
										
							for (LinkInfo linkInfo : linkInfos) {
							Log.i("Page Url Test ", linkInfo + " :: linkInfo.pageUrl :: " + linkInfo.pageUrl);
								CustomPDFViewerActivity.LOG.debug("\nIn PageView.....Page Url Test ", linkInfo + " :: linkInfo.pageUrl :: " + linkInfo.pageUrl);
								// The URL is split on "-". If the first piece ends with "Line" or
								// "Box" and a second piece exists, "#" plus that piece becomes
								// Highlight_Color or Box_Color: "mailto:xBox-00FF00" gives
								// "#00FF00". The piece must be a colour that Color.parseColor
								// accepts, because it is parsed at the next draw.
								String str = linkInfo.pageUrl == null ? "" : linkInfo.pageUrl;
								String aMatchList[] = str.split("-");
								if(aMatchList[0].endsWith("Line") && aMatchList.length > 1){
									Highlight_Color = aMatchList[1];
									Highlight_Color = '#' + Highlight_Color;
								}else if(aMatchList[0].endsWith("Box") && aMatchList.length > 1){
									Box_Color = aMatchList[1];
									Box_Color = '#' + Box_Color;
								}
								
								paint.setStyle(Paint.Style.STROKE);
								// Non-URL links: embed and hdembed get the icon. html links go to
								// htmlLinks for the web views. mailto links containing "Box" are
								// outlined, those containing "Line" are underlined along the
								// bottom edge, and other mailto links are only recorded. Every
								// stored rectangle is halved to sit in the left half.
								if(!linkInfo.isUrl()){
									if(linkInfo.pageUrl!=null){
										if(!linkInfo.pageUrl.startsWith("embed") && !linkInfo.pageUrl.startsWith("hdembed")){
											/*
											 * if string starts with mailto.. then it may be highligher or html link
											 */
											if(linkInfo.pageUrl.startsWith("html")){
												// html rectangles are truncated to whole pixels
												// here; onLayout casts them to int again when laying
												// out the web views.
												mTempLinkInfo = new LinkInfo((int)((linkInfo.left*scale)/2),(int)(linkInfo.top*scale/2),(int)((linkInfo.right*scale)/2),(int)(linkInfo.bottom*scale/2), linkInfo.pageUrl);
												htmlLinks.add(mTempLinkInfo);
											}
												else if(linkInfo.pageUrl.startsWith("mailto")){
												
												if(linkInfo.pageUrl.contains("Box")){
													if(Box_Color!=null){
														p.setColor(Color.parseColor(Box_Color));
													}
													LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
													allLinks.add(tempLink1);
													
													canvas.drawLine((linkInfo.left*scale)/2, linkInfo.top*scale/2, (linkInfo.left*scale)/2, linkInfo.bottom*scale/2, p);
													canvas.drawLine((linkInfo.right*scale)/2, linkInfo.top*scale/2, (linkInfo.right*scale)/2, linkInfo.bottom*scale/2, p);
													canvas.drawLine((linkInfo.left*scale)/2, linkInfo.top*scale/2, (linkInfo.right*scale)/2, linkInfo.top*scale/2, p);
													canvas.drawLine((linkInfo.left*scale)/2, linkInfo.bottom*scale/2, (linkInfo.right*scale)/2, linkInfo.bottom*scale/2 , p);
													
												}
												else if(linkInfo.pageUrl.contains("Line")){
													
													LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
													allLinks.add(tempLink1);
													
													p.setStrokeWidth(2);
													if(Highlight_Color!=null){
													p.setColor(Color.parseColor(Highlight_Color));
													}
													
													canvas.drawLine((linkInfo.left*scale)/2, linkInfo.bottom*scale/2, (linkInfo.right*scale)/2, linkInfo.bottom*scale/2, p);
												 }else{
												
													LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
													allLinks.add(tempLink1);
													
												}
												}

										}else{
											// The icon is placed from the scaled link centre
											// divided by 2.2 and 2.1 rather than 2.
											canvas.drawBitmap(icon, (float) (((linkInfo.centerX())*scale)/2.2), (float) (((linkInfo.centerY())*scale)/2.1), paint);
							
											LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
											allLinks.add(tempLink1);
											
										}
										
									}
								}else if(linkInfo.isUrl()){
											
											// URL links starting with "http" follow the same
											// rules: "Box" outlines, "Line" underlines, and
											// anything else is only recorded in allLinks.
											if(linkInfo.pageUrl.startsWith("http") && linkInfo.pageUrl.contains("Box")){
												if(Box_Color!=null){
													p.setColor(Color.parseColor(Box_Color));
												}
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
												
												canvas.drawLine((linkInfo.left*scale)/2, linkInfo.top*scale/2, (linkInfo.left*scale)/2, linkInfo.bottom*scale/2, p);
												canvas.drawLine((linkInfo.right*scale)/2, linkInfo.top*scale/2, (linkInfo.right*scale)/2, linkInfo.bottom*scale/2, p);
												canvas.drawLine((linkInfo.left*scale)/2, linkInfo.top*scale/2, (linkInfo.right*scale)/2, linkInfo.top*scale/2, p);
												canvas.drawLine((linkInfo.left*scale)/2, linkInfo.bottom*scale/2, (linkInfo.right*scale)/2, linkInfo.bottom*scale/2, p);
												
											}else if(linkInfo.pageUrl.startsWith("http") && linkInfo.pageUrl.contains("Line")){
												
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
											
												p.setStrokeWidth(2);
												if(Highlight_Color!=null){
												p.setColor(Color.parseColor(Highlight_Color));
												}
												
												canvas.drawLine((linkInfo.left*scale)/2, linkInfo.bottom*scale/2, (linkInfo.right*scale)/2, linkInfo.bottom*scale/2, p);
											}else if(linkInfo.pageUrl.startsWith("http")){
												
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left*scale)/2,linkInfo.top*scale/2, linkInfo.right*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
											
											}
										
								}
							}
							// Right page: every x value is moved by core.pageWidth before halving,
							// so its decorations land in the right half of the view.
							if(mLinks.size() > 1){
							 linkInfos = mLinks.get(1);
							// right side of double page.
							for (LinkInfo linkInfo : linkInfos) {
								Log.i("Page Url Test ", linkInfo + " :: linkInfo.pageUrl :: " + linkInfo.pageUrl);
								CustomPDFViewerActivity.LOG.debug("Page Url Test ", linkInfo + " :: linkInfo.pageUrl :: " + linkInfo.pageUrl);
								
								
								// Style and width are reset for each link because the Line
								// branches change the stroke width of the shared paint.
								p.setStyle(Paint.Style.FILL_AND_STROKE);
								p.setStrokeWidth(2);
								if(!linkInfo.isUrl()){
									
									if(linkInfo.pageUrl!=null){
										if(!linkInfo.pageUrl.startsWith("embed") && !linkInfo.pageUrl.startsWith("hdembed")){
											/*
								 								 * if string starts with mailto.. then it may be highligher or html link
								 								 */
											if(linkInfo.pageUrl.startsWith("html")){
												if(Highlight_Color!=null){
													p.setColor(Color.parseColor(Highlight_Color));
												}
												// Only the left edge is truncated to an int here;
												// the other edges stay fractional.
												mTempLinkInfo = new LinkInfo((int)((linkInfo.left+core.pageWidth)*scale/2),linkInfo.top*scale/2,(linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												htmlLinks.add(mTempLinkInfo);
								                	
									            }else if(linkInfo.pageUrl.startsWith("mailto")){
												
												if(linkInfo.pageUrl.contains("Box")){
													LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
													allLinks.add(tempLink1);
													if(Box_Color!=null){
														p.setColor(Color.parseColor(Box_Color));
													}
													
													System.out.println(tempLink1.left+", "+tempLink1.top+", "+tempLink1.right+", "+tempLink1.bottom+", "+linkInfo.pageUrl);
													canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.top*scale/2, (linkInfo.left+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
													canvas.drawLine((linkInfo.right+core.pageWidth)*scale/2, linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
													canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.top*scale/2, p);
													canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
											}
											else if(linkInfo.pageUrl.contains("Line")){
												
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
							
												if(Highlight_Color!=null){
													p.setColor(Color.parseColor(Highlight_Color));
													}

											System.out.println(tempLink1.left+", "+tempLink1.top+", "+tempLink1.right+", "+tempLink1.bottom+","+linkInfo.pageUrl);
											p.setStrokeWidth(2);
											canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
											}else{
												
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
											
											}
											}
	
										}else{
											// The icon x comes from one third of the moved, scaled
											// left edge plus the scaled right edge moved by a
											// third of mSize.x, divided by 2.5; y is the average
											// of the halved top and bottom times 2/2.5.
											float iconX = (float) (((((linkInfo.left+core.pageWidth)*scale)/3 + ((linkInfo.right+(mSize.x/3))*scale))/2.5));
											float iconY = (float) ((((linkInfo.top*scale)/2 + ((linkInfo.bottom*scale)/2))/2.5));
											canvas.drawBitmap(icon, iconX, iconY, paint);
											LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
											allLinks.add(tempLink1);
											System.out.println(tempLink1.left+", "+tempLink1.top+", "+tempLink1.right+", "+tempLink1.bottom);
										}
										
									}
									CustomPDFViewerActivity.LOG.debug("IN DRAW METHOD", "Drawing boxes with 1.34 as scale. "+ mSize.x + " " +  mSize.y);
								}else if(linkInfo.isUrl()){
									
											if(linkInfo.pageUrl.startsWith("http") && linkInfo.pageUrl.contains("Box")){
												
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
											
												if(Box_Color!=null){
													p.setColor(Color.parseColor(Box_Color));
												}
												
												System.out.println(tempLink1.left+", "+tempLink1.top+", "+tempLink1.right+", "+tempLink1.bottom+", "+linkInfo.pageUrl);
												canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.top*scale/2, (linkInfo.left+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
												canvas.drawLine((linkInfo.right+core.pageWidth)*scale/2, linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
												canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.top*scale/2, p);
												canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
												
											}else if(linkInfo.pageUrl.startsWith("http") && linkInfo.pageUrl.contains("Line")){
											
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
												
												if(Highlight_Color!=null){
													p.setColor(Color.parseColor(Highlight_Color));
												}
												
												System.out.println(tempLink1.left+", "+tempLink1.top+", "+tempLink1.right+", "+tempLink1.bottom+","+linkInfo.pageUrl);
												p.setStrokeWidth(2);
												canvas.drawLine((linkInfo.left+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, (linkInfo.right+core.pageWidth)*scale/2, linkInfo.bottom*scale/2, p);
											}else if(linkInfo.pageUrl.startsWith("http")){
												
												LinkInfo tempLink1 = new LinkInfo((linkInfo.left+core.pageWidth)*scale/2,linkInfo.top*scale/2, (linkInfo.right+core.pageWidth)*scale/2,linkInfo.bottom*scale/2, linkInfo.pageUrl);
												allLinks.add(tempLink1);
											}
										
								}
							}
						
						}
						
							
						} 
						//portrait mode start........
						else{
						// Single page: rectangles are multiplied by scale with no halving or
						// shift. Here a mailto Box is outlined but not added to allLinks, while
						// mailto Line links are added.
						if(linkInfos!= null){
							for (LinkInfo linkInfo : linkInfos) {
								Log.i("Page Url Test ", linkInfo + " :: linkInfo.pageUrl :: " + linkInfo.pageUrl);
								CustomPDFViewerActivity.LOG.debug("Page Url Test ", linkInfo + " :: linkInfo.pageUrl :: " + linkInfo.pageUrl);
								Log.d("ondraw", "ondraw");
								String str = linkInfo.pageUrl == null ? "" : linkInfo.pageUrl;
								String aMatchList[] = str.split("-");
								if(aMatchList[0].endsWith("Line") && aMatchList.length > 1){
									Highlight_Color = aMatchList[1];
									Highlight_Color = '#' + Highlight_Color;
								}else if(aMatchList[0].endsWith("Box") && aMatchList.length > 1){
									Box_Color = aMatchList[1];
									Box_Color = '#' + Box_Color;
								}
								if(!linkInfo.isUrl()){
									if(linkInfo.pageUrl!=null){
										if(!linkInfo.pageUrl.startsWith("embed") && !linkInfo.pageUrl.startsWith("hdembed")){
											/*
								 								 * if string starts with mailto.. then it may be highligher or html link
								 								 */
											if(linkInfo.pageUrl.startsWith("html")){
												
												mTempLinkInfo = new LinkInfo(linkInfo.left*scale,linkInfo.top*scale,linkInfo.right*scale,linkInfo.bottom*scale, linkInfo.pageUrl);
												htmlLinks.add(mTempLinkInfo);
								                	
									            }else if(linkInfo.pageUrl.startsWith("mailto")){
												
												if(linkInfo.pageUrl.contains("Box")){
													
													if(Box_Color!=null){
														p.setColor(Color.parseColor(Box_Color));
													}
													
													canvas.drawLine(linkInfo.left*scale, linkInfo.top*scale, linkInfo.left*scale, linkInfo.bottom*scale, p);
													canvas.drawLine(linkInfo.right*scale, linkInfo.top*scale, linkInfo.right*scale, linkInfo.bottom*scale, p);
													canvas.drawLine(linkInfo.left*scale, linkInfo.top*scale, linkInfo.right*scale, linkInfo.top*scale, p);
													canvas.drawLine(linkInfo.left*scale, linkInfo.bottom*scale, linkInfo.right*scale, linkInfo.bottom*scale , p);
													
												}
												else if(linkInfo.pageUrl.contains("Line")){
													
													if(Highlight_Color!=null){
														p.setColor(Color.parseColor(Highlight_Color));
														}
													
													mTempLinkInfo = new LinkInfo(linkInfo.left*scale,linkInfo.top*scale, linkInfo.right*scale,linkInfo.bottom*scale, linkInfo.pageUrl);
													allLinks.add(mTempLinkInfo);
							
													canvas.drawLine(linkInfo.left*scale, linkInfo.bottom*scale, linkInfo.right*scale, linkInfo.bottom*scale, p);
											 }
												}

										}else{
											
											// The icon is drawn 35 pixels up and left of the
											// scaled link centre.
											canvas.drawBitmap(icon, (linkInfo.centerX()*scale) - 35, (linkInfo.centerY()*scale) - 35 , paint);
										}
										
									}
								}else if(linkInfo.isUrl()){
										
											if(linkInfo.pageUrl.startsWith("http") && linkInfo.pageUrl.contains("Box")){
												
												if(Box_Color!=null){
													p.setColor(Color.parseColor(Box_Color));
												}
												canvas.drawLine(linkInfo.left*scale, linkInfo.top*scale, linkInfo.left*scale, linkInfo.bottom*scale, p);
												canvas.drawLine(linkInfo.right*scale, linkInfo.top*scale, linkInfo.right*scale, linkInfo.bottom*scale, p);
												canvas.drawLine(linkInfo.left*scale, linkInfo.top*scale, linkInfo.right*scale, linkInfo.top*scale, p);
												canvas.drawLine(linkInfo.left*scale, linkInfo.bottom*scale, linkInfo.right*scale, linkInfo.bottom*scale, p);
												
											}
											// This is a separate if, not else-if, so an http URL
											// containing both "Box" and "Line" is outlined and
											// also underlined.
											if(linkInfo.pageUrl.startsWith("http") && linkInfo.pageUrl.contains("Line")){
												
												if(Highlight_Color!=null){
													p.setColor(Color.parseColor(Highlight_Color));
												}
												
												mTempLinkInfo = new LinkInfo(linkInfo.left*scale,linkInfo.top*scale, linkInfo.right*scale,linkInfo.bottom*scale, linkInfo.pageUrl);
												allLinks.add(mTempLinkInfo);
												canvas.drawLine(linkInfo.left*scale, linkInfo.bottom*scale, linkInfo.right*scale, linkInfo.bottom*scale, p);
											}
											
								}
							}
						 }
							}
					}
						
			}
		};

		// Added after the whole-page image so highlights and links draw above it.
		addView(mSearchView);
		}
		
		// The first call fills linkList with six web views, which later pages reuse. onLayout only
		// uses entries by index, starting from 0.
		for(int i = linkList.size(); i < 6; i++){
			// Each new Links holder gets a WebView made here if it has none. Setting it back on
			// the holder and adding it to this group keeps it as a child that onLayout can place.
			link = new Links();
			WebView webview = link.getWebview();
			if (webview == null) {
				webview = new WebView(mContext);
				// JavaScript is on, the background transparent and the view hidden until onLayout
				// matches it to an html link.
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setBackgroundColor(Color.TRANSPARENT);
	    	 	webview.setVisibility(GONE);
	    	 	webview.setHorizontalScrollBarEnabled(false);
				webview.setVerticalScrollBarEnabled(false);
				webview.setWebViewClient(new WebViewClient() {
				    @Override
				    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				    	super.onPageStarted(view, url, favicon);
				       String[] splitArray = url.split("/");
				       String detectUrl = "http://AdobeEdge-"+splitArray[splitArray.length-2];
				       
				    }
				    @Override
	    		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		    	System.out.println("Hello This is a url "+url);
	    		    	Toast.makeText(mContext, url, Toast.LENGTH_LONG).show();
	    		        return true;
	    		    }
				});
				addView(webview);
			}
			link.setWebview(webview);
			linkList.add(link);
		}
		// Requests a layout so onMeasure uses the new mSize and onLayout places the children and
		// web views.
		requestLayout();
	}

	public void setSearchBoxes(RectF searchBoxes[], RectF[] searchBoxes1) {
		// Boxes are in page units; mSearchBoxes1 is drawn only in the two-page case. Only the
		// overlay is redrawn, so the page bitmaps are untouched.
		mSearchBoxes = searchBoxes;
		mSearchBoxes1 = searchBoxes1;
		if (mSearchView != null)
			mSearchView.invalidate();
	}
	
	public void setLinkHighlighting(boolean f) {
		if (mSearchView != null)
			mSearchView.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CustomPDFViewerActivity.LOG.debug("pageView :: onMeasure :: 260", " View.MeasureSpec.getMode for width :: " + View.MeasureSpec.getMode(widthMeasureSpec) + 
			" View.MeasureSpec.getMode for Height :: " + View.MeasureSpec.getMode(heightMeasureSpec) + ", width :: " + mSize.x + ", height :: " + mSize.y);
		int x;
		// UNSPECIFIED takes mSize. Otherwise the larger of mSize and the spec size wins unless
		// isForDoubleZoom is set, which takes the spec size: mSize.x 800 with spec 1600 gives
		// 1600, and with spec 600 gives 800.
		switch(View.MeasureSpec.getMode(widthMeasureSpec)) {
		case View.MeasureSpec.UNSPECIFIED:
			x = mSize.x;
			break;
		default:
			if(mSize.x >= View.MeasureSpec.getSize(widthMeasureSpec) && !isForDoubleZoom) {
				x = mSize.x;
			}
			else {
				x = View.MeasureSpec.getSize(widthMeasureSpec);
			}
		}
		
		int y;
		switch(View.MeasureSpec.getMode(heightMeasureSpec)) {
		case View.MeasureSpec.UNSPECIFIED:
			y = mSize.y;
			break;
		default:
			if(mSize.y >= View.MeasureSpec.getSize(heightMeasureSpec) && !isForDoubleZoom) {
				y = mSize.y;
			}
			else {
				y = View.MeasureSpec.getSize(heightMeasureSpec);
			}
		}

		setMeasuredDimension(x, y);

		if (mBusyIndicator != null) {
			// The indicator is limited to half the parent's smaller side, 400 for an 800x1280
			// parent; OR-ing AT_MOST into the size builds the measure spec because the mode uses
			// only the top bits.
			int limit = Math.min(mParentSize.x, mParentSize.y)/2;
			mBusyIndicator.measure(View.MeasureSpec.AT_MOST | limit, View.MeasureSpec.AT_MOST | limit);
		}
	CustomPDFViewerActivity.LOG.debug("PageView.....Exit onMeasure...");
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;

		// The whole-page image and the overlay always fill the view, so the overlay's getWidth()
		// follows zoom in step with the image.
		if (mEntire != null) {
			mEntire.layout(0, 0, w, h);
		}
		
		if (mSearchView != null) {
			mSearchView.layout(0, 0, w, h);
		}
		
		// Each html link i is bound to linkList.get(i), and only indexes 0 to 5 have a web view and
		// a case below. Links past the sixth are never shown.
		if(htmlLinks != null && htmlLinks.size() > 0){	
				
				// Every web view is hidden first, so a view matched to a link on an earlier layout
				// stays hidden unless it is matched again now.
				hideWebView();
				for(int i = 0; i < htmlLinks.size() && i < linkList.size(); i++){
					String dirName = "0ea1d2e5e90198c021ecc0de08e279d2";
					// Paths are built under external storage as pdfreader, dirName, pdf,
					// LazyListAdapter.pdfName, then a kind folder, a numbered folder and an HTML
					// file.
					String localFolderPathOfWebView = Environment.getExternalStorageDirectory().toString();
					if(htmlLinks.get(i).pageUrl.startsWith("html")){
		    			Links link = linkList.get(i);
						link.setUrl(htmlLinks.get(i).pageUrl);
						link.setPath(null);
						
		    			if(htmlLinks.get(i).pageUrl.startsWith("html://Html")){
		    				isAdobeEdge = false;
				        	String pageNo = htmlLinks.get(i).pageUrl.split("-")[1];
				        	link.setPath(localFolderPathOfWebView+"/pdfreader/"+dirName+"/pdf/"+LazyListAdapter.pdfName+"/Html"+"/"+pageNo+"/Html.html");
						}else if(htmlLinks.get(i).pageUrl.startsWith("html://ScrollingText")){
		    				isAdobeEdge = false;
				        	String pageNo = htmlLinks.get(i).pageUrl.split("-")[1];
				        	link.setPath(localFolderPathOfWebView+"/pdfreader/"+dirName+"/pdf/"+LazyListAdapter.pdfName+"/ScrollingText"+"/"+pageNo+"/ScrollingTextAndroid.html");
						
		    			}else if(htmlLinks.get(i).pageUrl.startsWith("html://ImageGallery")){
		    				isAdobeEdge = false;
				        	String pageNo = htmlLinks.get(i).pageUrl.split("-")[1];
				        	link.setPath(localFolderPathOfWebView+"/pdfreader/"+dirName+"/pdf/"+LazyListAdapter.pdfName+"/ImageGallery"+"/"+pageNo+"/ImageGallery.html");
		    			}else if(htmlLinks.get(i).pageUrl.startsWith("html://AdobeEdge")){
		    				isAdobeEdge = true;
				        	String pageNo = htmlLinks.get(i).pageUrl.split("-")[1];
				        	link.setPath(localFolderPathOfWebView+"/pdfreader/"+dirName+"/pdf/"+LazyListAdapter.pdfName+"/Html"+"/"+pageNo+"/AdobeEdge.html");
		    			}
		    			
		    			// A missing card is only logged; the existence check below then decides
		    			// whether the view is shown.
		    			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		    			{
		    				CustomPDFViewerActivity.LOG.debug("No SDCARD");
		    			}
		    			
		    			// A link of none of the four kinds, or a path that does not resolve inside this
		    			// PDF's folder, is skipped, so its web view stays hidden by the hideWebView
		    			// call above.
		    			String pdfFolderPath = localFolderPathOfWebView+"/pdfreader/"+dirName+"/pdf/"+LazyListAdapter.pdfName;
		    			if (link.getPath() == null || !isInsideFolder(link.getPath(), pdfFolderPath)) {
		    				continue;
		    			}
		    			
						LinkInfo tempInfo = htmlLinks.get(i);
						
						// All six cases do the same thing. If the file exists, it is loaded once
						// per page (while isReloaded is false), the view is shown and given the
						// "demo" JavaScript interface; otherwise it is hidden. Then it is placed
						// at the overlay's view-pixel rectangle.
						switch(i){
					    	case 0:
					    		 if (link.getWebview() != null) {
					    			 File f = new File(link.getPath());
					    			 
					    		     if (f.exists()) {
					    		    	  if(!isReloaded){
					    			         link.getWebview().loadUrl("file://"+link.getPath());
					    		    	  }
					    		         link.getWebview().setVisibility(VISIBLE);
					    		         // A new interface object is attached on every layout
					    		         // where the file exists, not only on the first load.
					    		         link.getWebview().addJavascriptInterface(new DemoJavaScriptInterface(link.getWebview()), "demo");
					    		      } else link.getWebview().setVisibility(GONE);
					    		         
					    		     link.getWebview().layout((int)tempInfo.left, (int)tempInfo.top, (int)tempInfo.right , (int)tempInfo.bottom);
					    		 }
					    		 break;
					    		 
						    case 1:
						    	   if (link.getWebview() != null) {
						    		   File f = new File(link.getPath());
						    		   if (f.exists()) {
						    			   if(!isReloaded){
						    				   link.getWebview().loadUrl("file://"+link.getPath());
						    			   }
						    			   link.getWebview().setVisibility(VISIBLE);
						    			   link.getWebview().addJavascriptInterface(new DemoJavaScriptInterface(link.getWebview()), "demo");
						    		   } else link.getWebview().setVisibility(GONE);
						    		   link.getWebview().layout((int)tempInfo.left, (int)tempInfo.top, (int)tempInfo.right , (int)tempInfo.bottom);
						    	   }
						    	   break;
					    		 
						    case 2:
						    	   if (link.getWebview() != null) {
						    		   File f = new File(link.getPath());
						    		   if (f.exists()) {
						    			   if(!isReloaded){
						    				   link.getWebview().loadUrl("file://"+link.getPath());
						    			   }
						    			   link.getWebview().setVisibility(VISIBLE);
						    			   link.getWebview().addJavascriptInterface(new DemoJavaScriptInterface(link.getWebview()), "demo");
						    		   } else link.getWebview().setVisibility(GONE);

						    		   link.getWebview().layout((int)tempInfo.left, (int)tempInfo.top, (int)tempInfo.right , (int)tempInfo.bottom);
						    	   }
						    			break;
					    		 
						    case 3:
						    	   if (link.getWebview() != null) {
						    		   File f = new File(link.getPath());
						    		   if (f.exists()) {
						    			   if(!isReloaded){
						    				   link.getWebview().loadUrl("file://"+link.getPath());
						    			   }
						    			   link.getWebview().setVisibility(VISIBLE);
						    			   link.getWebview().addJavascriptInterface(new DemoJavaScriptInterface(link.getWebview()), "demo");
						    		   } else link.getWebview().setVisibility(GONE);
						    		   link.getWebview().layout((int)tempInfo.left, (int)tempInfo.top, (int)tempInfo.right , (int)tempInfo.bottom);
						    	   }
						    break;
					    		 
						    case 4:
						    	   if (link.getWebview() != null) {
						    		   File f = new File(link.getPath());
						    		   if (f.exists()) {
						    			   if(!isReloaded){
						    				   link.getWebview().loadUrl("file://"+link.getPath());
						    			   }
						    			   link.getWebview().setVisibility(VISIBLE);
						    			   link.getWebview().addJavascriptInterface(new DemoJavaScriptInterface(link.getWebview()), "demo");
						    		   } else link.getWebview().setVisibility(GONE);

						    		   link.getWebview().layout((int)tempInfo.left, (int)tempInfo.top, (int)tempInfo.right , (int)tempInfo.bottom);
						    	   }
						    	   break;
					    		 
						    case 5:
						    	   if (link.getWebview() != null) {
						    		   File f = new File(link.getPath());
						    		   if (f.exists()) {
						    			   if(!isReloaded){
						    				   link.getWebview().loadUrl("file://"+link.getPath());
						    			   }
						    			   link.getWebview().setVisibility(VISIBLE);
						    			   link.getWebview().addJavascriptInterface(new DemoJavaScriptInterface(link.getWebview()), "demo");
						    		   } else link.getWebview().setVisibility(GONE);
						    		   link.getWebview().layout((int)tempInfo.left, (int)tempInfo.top, (int)tempInfo.right , (int)tempInfo.bottom);
						    	   }
						    	   break;
					    		 
					    	}
				     }
				}
					// Clearing means later layouts leave the web views alone until the overlay
					// draws again; isReloaded stops those later passes from reloading the files.
					htmlLinks.clear();
					isReloaded = true;

		   }

		// A patch fits only the view size it was rendered for; after a zoom it is dropped,
		// otherwise it is placed at its stored rectangle.
		if (mPatchViewSize != null) {
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				// Zoomed since patch was created
				mPatchViewSize = null;
				mPatchArea     = null;
				if (mPatch != null)
					mPatch.setImageBitmap(null);
			} else {
				mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
			}
		}
		
		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			// Centres the indicator using the size measured in onMeasure.
			mBusyIndicator.layout((w-bw)/2, (h-bh)/2, (w+bw)/2, (h+bh)/2);
		}
	}

	public void addHq() {
		// Renders a sharper patch for the part of the view that lies inside the parent; viewArea
		// is this view's rectangle in parent coordinates.
		final Rect viewArea = new Rect(getLeft(),getTop(),getRight(),getBottom());
		// At minimum zoom the whole-page image is already at full resolution, so no patch is
		// needed.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y) {
			// If the viewArea's size matches the unzoomed size, there is no need for an hq patch
		} else {
			final Point patchViewSize = new Point(viewArea.width(), viewArea.height());
			final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);
			
			// If the view does not overlap the parent at all, nothing is rendered. Example: a
			// 1600x2132 view at (-400, -200) and an 800x1280 parent intersect at (0,0,800,1280),
			// which the offset turns into (400,200,1200,1480) in view coordinates.
			if(patchArea.intersect(viewArea)) {
				// For all the following use patchArea, because intersection with viewArea is already done
				// Offset patchArea to be relative to the viewArea
				patchArea.offset(-viewArea.left, -viewArea.top);
				
				// If being asked for the same area as last time then it has not changed
				if (!patchArea.equals(mPatchArea) || !patchViewSize.equals(mPatchViewSize)) {
					if (mDrawPatch != null) {
						mDrawPatch.cancel(true);
						mDrawPatch = null;
					}
					if (mPatch == null) {
						mPatch = new OpaqueImageView(mContext);
						// The scale type is set once, when the patch view is first created, from
						// the mode at that moment.
						if (isInLandscapeMode(true) && !core.isPDFLandscapeMode()) {
							mPatch.setScaleType(ImageView.ScaleType.FIT_XY);
						}else{
							mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
						addView(mPatch);
						if (mSearchView != null)
							mSearchView.bringToFront();
						
						// The patch was just added on top, so the overlay and every web view are
						// brought above it.
						for(int i = 0 ;i < linkList.size(); i++) {
							WebView webView = linkList.get(i).getWebview();
							 webView.bringToFront();
						}
					}
					CustomPDFViewerActivity.LOG.debug("pageView :: addHq :: 346", "patch width :: " + patchArea.width() + ", patch height :: " + patchArea.height());
					
					Bitmap bm = null;
					Bitmap bm1 = null;
					// Single page: the bitmap is made here on the UI thread. Two-page case:
					// bitmaps are made in the background to fit whichever page or pages the patch
					// covers.
					if(!(isInLandscapeMode(true) && !core.isPDFLandscapeMode())){
						bm = Bitmap.createBitmap( patchArea.width(), patchArea.height(), Bitmap.Config.ARGB_8888);
					}
					int pageNo = (mPageNumber*2);
					
					mDrawPatch = new AsyncTask<PatchInfo,Void,PatchInfo>() {
						protected PatchInfo doInBackground(PatchInfo... v) {
							if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
								
								CustomPDFViewerActivity.LOG.debug("v[0].patchArea.left = " + v[0].patchArea.left + "\t(v[0].patchViewSize.x/2) = " + (v[0].patchViewSize.x/2) + "\tv[0].patchArea.width() = " + v[0].patchArea.width());
									
									// On page 0, or the last page of an even count, only pageNo-1
									// is drawn, at half the view width.
									if(mPageNumber == 0 || ( getTotalPageCount() == pageNo && getTotalPageCount()%2==0)){
										v[0].bm = Bitmap.createBitmap(v[0].patchArea.width(), v[0].patchArea.height(),Bitmap.Config.ARGB_8888);
										drawPage(v[0].bm, v[0].patchViewSize.x/2, v[0].patchViewSize.y, v[0].patchArea.left, v[0].patchArea.top, v[0].patchArea.width(), v[0].patchArea.height(),(pageNo-1));
										v[0].bm1 = null;
										
									}else if(((v[0].patchViewSize.x/2) > (v[0].patchArea.width())) && 
											(v[0].patchArea.left <= (Math.abs((v[0].patchViewSize.x/2) - (v[0].patchArea.width()))))){
										// Patch inside the left page: for a 2000-wide view (half
										// 1000), a patch 800 wide at left 150 is at most 200, so
										// only pageNo-1 is drawn.
										v[0].bm = Bitmap.createBitmap(v[0].patchArea.width(),v[0].patchArea.height(),Bitmap.Config.ARGB_8888);
										drawPage(v[0].bm, v[0].patchViewSize.x/2, v[0].patchViewSize.y, v[0].patchArea.left, v[0].patchArea.top, v[0].patchArea.width(), v[0].patchArea.height(),(pageNo-1));
										v[0].bm1 = null;
										
									}else if(v[0].patchArea.left >= (v[0].patchViewSize.x/2)){
										// Patch inside the right page: pageNo is drawn with x
										// moved back by half, so left 1200 becomes 200.
										v[0].bm1 = Bitmap.createBitmap(v[0].patchArea.width(),v[0].patchArea.height(), Bitmap.Config.ARGB_8888);
										drawPage(v[0].bm1, v[0].patchViewSize.x/2, v[0].patchViewSize.y,(v[0].patchArea.left - (v[0].patchViewSize.x/2)), v[0].patchArea.top, v[0].patchArea.width(), v[0].patchArea.height(),pageNo);
										v[0].bm = null;
									
									}else{
										
										// Patch across the middle: width is the view width minus
										// twice left, so a 2000-wide view at left 600 gives 800.
										// bm1 gets twice the patch width minus that width, and
										// both are drawn at the full view size.
										int width = (v[0].patchViewSize.x - ((v[0].patchArea.left)*2));
										v[0].bm = Bitmap.createBitmap( width, v[0].patchArea.height(),Bitmap.Config.ARGB_8888);
										v[0].bm1 = Bitmap.createBitmap( (v[0].patchArea.width() + (v[0].patchArea.width()- width)), v[0].patchArea.height(), Bitmap.Config.ARGB_8888);
										drawPage(v[0].bm, v[0].patchViewSize.x,v[0].patchViewSize.y, v[0].patchArea.left*2 , v[0].patchArea.top, width, v[0].patchArea.height(),(pageNo-1));
										drawPage(v[0].bm1,  v[0].patchViewSize.x,v[0].patchViewSize.y, 0 , v[0].patchArea.top,(v[0].patchArea.width() + (v[0].patchArea.width()- width)), v[0].patchArea.height(), pageNo);
									}
								}
							
							else{
								
								if(isInLandscapeMode(false)){
									drawPage(v[0].bm, v[0].patchViewSize.x, v[0].patchViewSize.y,
											v[0].patchArea.left, v[0].patchArea.top, v[0].patchArea.width(), v[0].patchArea.height(), pageNo-1);
								}else{
									drawPage(v[0].bm, v[0].patchViewSize.x, v[0].patchViewSize.y,
										v[0].patchArea.left, v[0].patchArea.top, v[0].patchArea.width(), v[0].patchArea.height(), -1);
								}
							}
							return v[0];
						}

						protected void onPostExecute(PatchInfo v) {
							// Recorded only when the render finishes; onLayout compares
							// mPatchViewSize with the current size to decide whether to keep the
							// patch.
							mPatchViewSize = v.patchViewSize;
							mPatchArea     = v.patchArea;
							if(isInLandscapeMode(true) && !core.isPDFLandscapeMode()){
								
								if(v.bm == null){
									mPatch.setImageBitmap(v.bm1);
								}else if(v.bm1 == null){
									mPatch.setImageBitmap(v.bm);
								}else{
									// The right part is drawn at x equal to the view width minus
									// twice left, the same width used for bm.
									Bitmap bitmap = combineImages(v.bm,v.bm1, (mPatchViewSize.x - (mPatchArea.left*2)));
									mPatch.setImageBitmap(bitmap);
								}
							}else{
								mPatch.setImageBitmap(v.bm);
							}

							// Placed directly, because the layout pass that could have placed it
							// may already have run.
							mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
							invalidate();
						}
					};

					mDrawPatch.execute(new PatchInfo[] {new PatchInfo( bm, bm1, patchViewSize, patchArea)});
				}
			}
		}
	}

	public void removeHq() {
		// Stop the drawing of the patch if running
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		// And get rid of it
		mPatchViewSize = null;
		mPatchArea = null;
		if (mPatch != null)
			mPatch.setImageBitmap(null);
	}

	public int getPage() {
		return mPageNumber;
	}

	private static boolean isInsideFolder(String path, String folder) {
		// Canonical paths resolve ".." and symbolic links before comparing. Requiring the
		// separator after base rejects a sibling such as "/a/bc" for folder "/a/b" and rejects the
		// folder itself. Any IOException counts as outside.
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Returns null unless both bitmaps exist. The result is as high as c and as wide as both
	 * together, with c at x 0 and s at x i, or right after c when i is -1.
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s,int i) {
		Bitmap cs = null;
		int width, height = 0;
		if(c != null && s != null){
			
			width = c.getWidth() + s.getWidth();
	        height = c.getHeight();
	        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas comboImage = new Canvas(cs);
	        comboImage.drawBitmap(c, 0f, 0f, null);
	        if(i != -1){
	        	comboImage.drawBitmap(s, i, 0f, null);
	        }
	        else{
	        	comboImage.drawBitmap(s, c.getWidth(), 0f, null);
	        }
		}

        return cs;
    }

	/**
	 * Called with the page numbers the render task uses, including -1 and pageNo-1; the overlay
	 * expects a non-null array in the two-page case.
	 */
	protected abstract LinkInfo[] getLinkInfo(int pageNo);

	protected abstract LinkInfo[] getUrlLinkInfo();
	
	/**
	 * Called with the target bitmap, the full size the page is drawn at, the origin and size of
	 * the region within that size, and the page number.
	 */
	protected abstract void drawPage(Bitmap bm, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight, int pageNo);
	
	protected abstract int getTotalPageCount();
	
	/**
	 * Called with true and with false, and the two results choose different branches in setPage,
	 * the render tasks and the overlay.
	 */
	protected abstract boolean isInLandscapeMode(boolean b);

	public MuPDFCore getCore() 
	{
		return core;
	}
	public void setCore(MuPDFCore core)
	{
		// Must be called before setPage, since setPage, the render tasks, the overlay and addHq
		// all read core.
		this.core = core;
	}
}
