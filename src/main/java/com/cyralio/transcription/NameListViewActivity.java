/*
 * Shows every name from the Name table, sorted without regard to case, and acts as a picker: while
 * detectActivityName is true, tapping a row stores that name's ID in the static detectName and
 * closes the screen. onResume rebuilds the list from the database each time, so names saved by
 * AddNewNameActivity appear on return. It also seeds an empty table with an Unnamed row of ID 0,
 * which NameListViewAdapter shows without a delete option. getNames exposes the same list object
 * that the adapter edits.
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

public class NameListViewActivity extends Activity {

	TextView buttonAddNewName;
	ListView nameListV;
	List<NameSetterGetter> existingNameList;
	DatabaseAdapter dbAdapterName;
	NameSetterGetter unName;
	/**
	 * Static so the chosen ID survives after this activity finishes. It is -1 until a row is
	 * tapped, and this class never resets it.
	 */
	static int detectName=-1;
	/**
	 * While false, no item listener is attached and rows cannot be picked. onDestroy restores
	 * true.
	 */
	static boolean detectActivityName=true;

	/**
	 * Runs before onCreate. The DatabaseAdapter only stores this context here, and the database is
	 * not opened until onResume.
	 */
	public NameListViewActivity() {
		existingNameList = new ArrayList<NameSetterGetter>();
		dbAdapterName = new DatabaseAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_name_lisview);
		nameListV=findViewById(R.id.nameListView);
		
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_name_listview_actionbar, null);
        actionBar.setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
       buttonAddNewName=findViewById(R.id.button_add_new_name);
  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Registered on every resume. setOnClickListener replaces the previous listener, so one
		// tap starts one AddNewNameActivity.
		buttonAddNewName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent addNameIntent=new Intent(NameListViewActivity.this,AddNewNameActivity.class);
				startActivity(addNameIntent);
				
			}
		});
		
		// Emptied first so that the reload following each return to this screen does not append
		// duplicates.
		existingNameList.clear();
		dbAdapterName.open();
		// On first run the count is 0, so (0, Unnamed) is inserted with its explicit ID through
		// insertName, and the check below then sees 1 row.
		if(dbAdapterName.countNames()==0)
		{
			unName= new NameSetterGetter(0,"Unnamed");
			dbAdapterName.insertName(unName);
		}
		
		if(dbAdapterName.countNames()>0)
		{
		Cursor mCursor = dbAdapterName.getAllNames();
		if (mCursor.moveToFirst()) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				NameSetterGetter addNamelistViewList = new NameSetterGetter();
				// Indexes follow the getAllNames projection: 0 is name_id and 1 is names.
				addNamelistViewList.setNameId(mCursor.getInt(0));
				addNamelistViewList.setName(mCursor.getString(1));
				addName(addNamelistViewList);
				mCursor.moveToNext();
			}
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		// Sorting before the adapter is built keeps adapter positions equal to list indexes, which
		// the item click below relies on.
		doSortingbyName();
	       NameListViewAdapter adapter = new NameListViewAdapter(this,existingNameList);
	        nameListV.setAdapter(adapter);
	        nameListV.setClickable(false);
	        

			if(detectActivityName){
				nameListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
	                	// arg2 is the tapped position. Because the adapter deletes from this same
	                	// list, the index still matches after removals.
	                	detectName=existingNameList.get(arg2).getNameId();
	    				
	    				finish();
	                }
	            });
				
			}
			
		}
		// Closed once the cursor has been drained and closed. The row adapter opens its own
		// instance for deletes.
		dbAdapterName.close();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		detectActivityName=true;
	}
	

	private void addName(NameSetterGetter addNamelistViewList)
	{
		existingNameList.add(addNamelistViewList);
	}
	
	void doSortingbyName()
	{
		Comparator<NameSetterGetter> comparator=new Comparator<NameSetterGetter>() {

			@Override
			public int compare(NameSetterGetter object1,
					NameSetterGetter object2) {
				// Ignoring case puts alpha before Bravo, where plain compareTo would put the
				// uppercase B first.
				return (object1.getName().compareToIgnoreCase(object2.getName()));
			}
		};
		
		Collections.sort(existingNameList, comparator);
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller show up here and in the
	 * adapter.
	 */
	public List<NameSetterGetter> getNames() {
		return existingNameList;
	}
}
