/*
 * Shows every category from the Category table, sorted without regard to case, and doubles as a
 * picker: while detectCatActivity is true, tapping a row stores its ID in the static detectCat and
 * closes the screen. The list is rebuilt from the database on each resume, which is how categories
 * added through NewCategoryActivity appear on return. An empty table is first seeded with an
 * Uncategorized row of ID 0, which the adapter shows without a delete option.
 */
package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryListViewActivity  extends Activity{
	
	TextView buttonAddNewCategory;
	DatabaseAdapter dbAdapterCat;
	List <CategorySetterGetter> existingCatList;
	CategorySetterGetter unCat;
	ListView catListV;
	/**
	 * Static so the picked ID outlives this activity. It holds -1 until a row is tapped, and this
	 * class never resets it.
	 */
	static int detectCat=-1;
	/**
	 * While false, onResume attaches no item listener, so rows cannot be picked. onDestroy sets it
	 * back to true.
	 */
	static boolean detectCatActivity=true;

	/**
	 * Runs before onCreate. DatabaseAdapter only keeps the context and builds its helper here, and
	 * the database is first opened in onResume.
	 */
	public CategoryListViewActivity() {
		existingCatList = new ArrayList<CategorySetterGetter>();
		dbAdapterCat=new DatabaseAdapter(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_category_listview);
	    ActionBar actionBar = getActionBar();	    
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_category_listview_actionbar, null);
        actionBar.setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);    
        
        buttonAddNewCategory=findViewById(R.id.button_add_new_category);
        catListV=findViewById(R.id.catListView);
        buttonAddNewCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent newCatIntent=new Intent(CategoryListViewActivity.this,NewCategoryActivity.class);
				startActivity(newCatIntent);
			}
		});
     }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Cleared first because onResume runs on every return to this screen. Without it, each
		// return would append duplicate rows.
		existingCatList.clear();
		dbAdapterCat.open();
		// Seeding on an empty table: on first run the count is 0, so the row (0, Uncategorized) is
		// inserted with its explicit ID, and the next check finds 1 row.
		if(dbAdapterCat.countCategories()==0)
		{
			unCat= new CategorySetterGetter(0, "Uncategorized");
			dbAdapterCat.insertCategory(unCat);
		}
		
		if(dbAdapterCat.countCategories()>0)
		{
			Cursor mCursor = dbAdapterCat.getAllCats();
			if (mCursor.moveToFirst()) {
				for (int i = 0; i < mCursor.getCount(); i++) {
					CategorySetterGetter addCatListinList = new CategorySetterGetter();
					// Column indexes follow the projection in getAllCats: 0 is category_id and 1
					// is categories.
					addCatListinList.setCatID(mCursor.getInt(0));
					addCatListinList.setCat(mCursor.getString(1));
					addCat(addCatListinList);
					mCursor.moveToNext();
				}
			}
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			// Sorted before the adapter is built so that adapter positions match list indexes,
			// which the item click relies on.
			doSortingbyCat();
			
			 // The adapter receives this same list, so its deletes remove entries here too and
			 // positions stay aligned.
			 final CatagoryListViewAdapter adapter = new CatagoryListViewAdapter(this,existingCatList);
		        catListV.setAdapter(adapter);
		        

				if(detectCatActivity){
					 catListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						 @Override
						 public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							 
							 // arg2 is the tapped position, used as an index into the sorted list
							 // to fetch the category ID.
							 detectCat=existingCatList.get(arg2).getCatID();
							 
							 finish();					 
						 }
					 });
					
				}
			
		}
		// Closed after the cursor has been drained and closed. The row adapter opens its own
		// instance for deletes.
		dbAdapterCat.close();
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		detectCatActivity=true;
	}
	
	private void addCat(CategorySetterGetter addCatListinList)
	{
		existingCatList.add(addCatListinList);
	}
	
	private void doSortingbyCat()
	{
		Comparator<CategorySetterGetter> comparator=new Comparator<CategorySetterGetter>() {

			@Override
			public int compare(CategorySetterGetter object1,
					CategorySetterGetter object2) {
				// Case is ignored, so apple sorts before Banana, although plain compareTo would
				// put the uppercase B first.
				return (object1.getCat().compareToIgnoreCase(object2.getCat()));
			}
		};
		
		Collections.sort(existingCatList, comparator);
	}
}
