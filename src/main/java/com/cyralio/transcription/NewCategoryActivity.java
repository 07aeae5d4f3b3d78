/*
 * Lets the user enter a category name and stores it through DatabaseAdapter. onCreate loads the
 * layout, puts a custom view into the action bar and makes the cancel button close the screen. The
 * done button is wired in onResume. It reads the text field, saves a new CategorySetterGetter only
 * when the text is non-empty, and closes the screen either way.
 */
package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NewCategoryActivity extends Activity {
	
	EditText catEditText;
	String catName;
	TextView buttonCancelCategory;
	TextView buttonDoneCategory;
	DatabaseAdapter dbAdapter;
	CategorySetterGetter aNewCat;
	
	public NewCategoryActivity() {
		dbAdapter = new DatabaseAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_category);

		catEditText = findViewById(R.id.addCategoryEditText);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		//  Inflate the custom action bar layout
		View mCustomView = mInflater.inflate(R.layout.layout_new_category_actionbar, null);
		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)); 
		
		//  Display the custom view, and hide the icon
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		buttonCancelCategory = findViewById(R.id.button_cancel_category);
		buttonDoneCategory = findViewById(R.id.button_done_category);
		
		buttonCancelCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so the button has already been found by this point. Each
		// resume replaces the listener rather than adding another one.
		buttonDoneCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				catName = catEditText.getText().toString();
				// Only an empty field skips the save; a name made of spaces, such as " ", has
				// length 1 and is stored.
				if(catName.length()>0) {
					aNewCat = new CategorySetterGetter(catName);
					// The connection is opened just for this insert and closed right after it.
					dbAdapter.open();
					dbAdapter.insertCategoryIntoDB(aNewCat);
					dbAdapter.close();
				}
				finish();
			}
		});
	}
	

}
