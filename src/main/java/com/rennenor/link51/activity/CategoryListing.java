/*
 * Shows the categories for the chosen country and language as an expandable list. When a category
 * or subcategory is picked, it stores the ids in the shared preferences and opens
 * CustomPDFViewerActivity. Group headers come from the intent's "category" extra. Child rows, and
 * the ids written on each tap, are read by group position from the static
 * CountryListingActivity.category list. Static flags shared with other screens (isAdDisplayed,
 * fromcategory, fromOtherActivity) decide whether onResume shows a full-screen advertisement, and
 * mark that the user left through this screen.
 */
package com.rennenor.link51.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.rennenor.link51.R;
import com.rennenor.link51.constants.Constants;
import com.rennenor.link51.model.SubCategories;
import com.rennenor.link51.util.CategoryListAdapter;
import com.rennenor.link51.util.FullScreenDialog;
import com.rennenor.link51.util.LazyListAdapter;
import com.rennenor.link51.util.OneComAppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryListing extends Activity implements OnClickListener{

	ExpandableListView expListView;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	CategoryListAdapter listAdapter;
	String response;
	Button viewWeb,refreshButton;
	/**
	 * Every non-blank subcategory name across all categories, in category order.
	 */
	ArrayList<String> subcategoryList = new ArrayList<String>();
	private OneComAppPrefs appPrefs;
	TextView heading;
	/**
	 * Static, so its value outlives this instance; onResume offers the ad only while it is false,
	 * and onPause resets it to false.
	 */
	public static boolean fromOtherActivity = false;
	String countryId,languageId;
	String countryName,languageName;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);
		initUI();
		appPrefs = OneComAppPrefs.getSingleInstance();
		// Each missing key yields an empty string rather than null, so the heading text never
		// shows "null".
		languageName = appPrefs.getAppPrefs().getString("LanguageName", "");
		countryName = appPrefs.getAppPrefs().getString("CountryName", "");
		languageId = appPrefs.getAppPrefs().getString("LanguageId", "");
		countryId = appPrefs.getAppPrefs().getString("CountryId", "");
	
		Intent intent = getIntent();
		if (intent != null) {
		    listDataChild = new HashMap<String, List<String>>();
			// The group order of the list comes from this extra, while the children come from
			// CountryListingActivity.category, so both must hold the same categories in the same
			// order.
			listDataHeader = intent.getStringArrayListExtra("category");
			
			// Maps each category name to its subcategory names with blanks dropped. For example,
			// names "A", "", "B" give the children ["A","B"], so row indexes no longer match array
			// indexes. A category whose names are all blank gets an empty child list.
			for (int i = 0; i < CountryListingActivity.category.size(); i++) 
		    {
				List<String> subcategory = new ArrayList<String>();
				for(int j = 0; j < CountryListingActivity.category.get(i).getSubcategoryArray().size(); j++)
				{
					if(!CountryListingActivity.category.get(i).getSubcategoryArray().get(j).getSubCategoryName().equals(""))
					{
						subcategory.add(CountryListingActivity.category.get(i).getSubcategoryArray().get(j).getSubCategoryName());
					}
				}
				subcategoryList.addAll(subcategory);
				listDataChild.put(CountryListingActivity.category.get(i).getCategoryName(), subcategory); // Header, Child data
		    }
			heading.setText("Please select your Category of literature for " + countryName + "/" + languageName + ":");
		}
		expListView = (ExpandableListView)findViewById(R.id.lvExp);
		expListView.setGroupIndicator(null);
	    listAdapter = new CategoryListAdapter(this, listDataHeader, listDataChild,appPrefs);

	    // setting list adapter
	    expListView.setAdapter(listAdapter);
	    

	    // Listview Group click listener
	    expListView.setOnGroupClickListener(new OnGroupClickListener() {

	        @Override
	        public boolean onGroupClick(ExpandableListView parent, View v,
	                int groupPosition, long id) {
		  		// Returning false leaves the click to the list itself, which expands or collapses
		  		// the group.
		  		return false;
	        }
	    });

	    // Listview Group expanded listener: groups without subcategories open the viewer directly
	    expListView.setOnGroupExpandListener(new OnGroupExpandListener() {

	        @Override
	        public void onGroupExpand(int groupPosition) {
	        	// A category counts as having no subcategories when its first subcategory entry
	        	// has a blank id. The viewer then opens as soon as the group expands, with "0"
	        	// stored as SubCategoryId, and no child tap is needed.
	        	if(CountryListingActivity.category.get(groupPosition).getSubcategoryArray().get(0).getSubCategoryId().equals(""))
	        	{
	        		SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
					// Each commit() saves synchronously, so both ids are stored before
					// startActivity runs.
					editor.putString("CategoryId", CountryListingActivity.category.get(groupPosition).getCategoryId()).commit();
					editor.putString("SubCategoryId", "0").commit();
					Intent mainIntent = new Intent(CategoryListing.this,CustomPDFViewerActivity.class);
					startActivity(mainIntent);
	        	}
	        }
	    });

	    // Listview Group collasped listener
	    expListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

	        @Override
	        public void onGroupCollapse(int groupPosition) {
	           
	        }
	    });

	    // Listview on child click listener
	    expListView.setOnChildClickListener(new OnChildClickListener() {
	       
	        @Override
	        public boolean onChildClick(ExpandableListView parent, View v,
	                int groupPosition, int childPosition, long id) {
	            if (!(listDataChild == null) || !(listDataChild.size() == 0)) {
	            	
	            	SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
					// The id is looked up by group position in the static list, so the header
					// order from the intent must match that list.
					editor.putString("CategoryId", CountryListingActivity.category.get(groupPosition).getCategoryId()).commit();
					// The rows skip blank subcategory names, so the tapped row's subcategory is
					// found by counting the named ones.
					SubCategories subCategory = null;
					// Worked case: names "A", "", "B" and childPosition 1. At j=0, "A" becomes row
					// 0, no match; j=1 is blank and skipped; at j=2, "B" becomes row 1 and
					// matches. The loop stops only when a match is found, so childPosition must be
					// a row that exists.
					for (int j = 0, row = -1; subCategory == null; j++) {
						SubCategories s = CountryListingActivity.category.get(groupPosition).getSubcategoryArray().get(j);
						if (!s.getSubCategoryName().equals("") && ++row == childPosition)
							subCategory = s;
					}
					editor.putString("SubCategoryId", subCategory.getSubCategoryId()).commit();

				    Intent mainIntent = new Intent(CategoryListing.this,CustomPDFViewerActivity.class);
					startActivity(mainIntent);
	            }
	            // Returning false reports the click as not consumed to the list.
	            return false;
	        }
	    });
	}

	/**
	 * Must run after setContentView and before onCreate writes the heading text.
	 */
	public void initUI() {
		viewWeb = (Button) findViewById(R.id.button1);
		viewWeb.setOnClickListener(this);
		heading = (TextView) findViewById(R.id.text);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isAdDisplayed lets a later onResume show the advertisement again.
		CustomPDFViewerActivity.isAdDisplayed = false;
		fromOtherActivity = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The ad is shown only when the image folder holds at least one file, no ad is flagged as
		// displayed, no LazyListAdapter download is running, and fromOtherActivity is false.
		// listFiles() returns null when the folder cannot be read.
		File bigImageFolder = new File(Constants.BIG_IMAGE_PATH+"/");
		if(bigImageFolder.exists()){
			File[] files = bigImageFolder.listFiles();
			if(!(files == null) && files.length>0){
				if(!CustomPDFViewerActivity.isAdDisplayed && !(LazyListAdapter.isDownloading)&& fromOtherActivity == false ){
					Dialog dialog = FullScreenDialog.displayFullScreenAdvertisement(this);
					dialog.show();
					fromOtherActivity = false;
				}
			}	
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Sets the same flags as the back key, then finish() returns to the previous activity.
		if(v == viewWeb)
		{
			CustomPDFViewerActivity.isAdDisplayed = true;
			CountryListingActivity.fromcategory = true;
			finish();
			
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// These flags are set after super.onBackPressed() but still within this callback, before
		// the activity underneath resumes.
		CustomPDFViewerActivity.isAdDisplayed = true;
		CountryListingActivity.fromcategory = true;
	    finish(); 

	}
}
