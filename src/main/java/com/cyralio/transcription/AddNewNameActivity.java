/*
 * Lets the user type a name and store it as a new row of the Name table through DatabaseAdapter.
 * The action bar is replaced by an inflated custom view, and the Cancel and Done views are looked
 * up only after that view is attached. Cancel closes the screen without saving. Done saves any
 * non-empty text and then closes, so NameListViewActivity, which reloads in onResume, shows the
 * new name on return.
 */
package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AddNewNameActivity extends Activity{
	
	EditText nameEditText; 
	TextView buttonCancel;
	TextView buttonDone;
	String patientName;
	NameSetterGetter aNewName;
	
	/**
	 * Built during field initialisation with this activity as context. The constructor only keeps
	 * the context and makes the helper, and the database is opened just around the insert.
	 */
	DatabaseAdapter dbAdapter=new DatabaseAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_add_new_record);
	    
	    nameEditText=findViewById(R.id.addNameEditText);
	    
	    ActionBar actionBar = getActionBar();	    
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_add_new_name_actionbar, null);
        actionBar.setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);      
        
        buttonCancel=findViewById(R.id.button_cancel);
    	buttonDone=findViewById(R.id.button_done);
    	
    	buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered on each resume, and a new listener replaces the previous one, so one tap
		// leads to one insert.
		buttonDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				patientName=nameEditText.getText().toString();
				
				// With no text typed the insert is skipped, yet the screen still closes.
				if(patientName.length()>0)
				{
					// No name_id is passed here, so insertNameIntoDB leaves the choice of the
					// row's id to SQLite.
					aNewName=new NameSetterGetter(patientName);
					dbAdapter.open();
					dbAdapter.insertNameIntoDB(aNewName);
					dbAdapter.close();
				}
				finish();
			}
		});
		
		
	}
}
