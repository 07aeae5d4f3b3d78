/*
 * Loads a saved user name and password from the private "prefs" store into two fields, and in
 * onResume wires the settings actions: deleting all records after a confirmation dialog, opening a
 * web page under the server URL, opening the name and category lists, and flipping the screen
 * between portrait and reverse portrait. onPause writes the field values back both through
 * SessionManager and into the same prefs keys, so the next onCreateView shows them again.
 * onCreateView must run before onResume and onPause, since it sets the views, preferences, editor
 * and manager that they use.
 */
package com.cyralio.transcription;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrerio.utility.TranscripionConstraints;

import java.util.HashMap;

public class SettingsFragment extends Fragment{
	
	public String User = null, pass = null;
	LinearLayout patientLayout, categoryLayout;
	TextView addUser, deleteAllRecords;
	EditText UserName, password;
	SessionManager manager;
	DatabaseAdapter dbAdapterofSettings;
	ToggleButton invertDisplayButton;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	int flag = 0;
	/**
	 * Orientation last requested by the invert button: 0 for portrait (also the start value), 1
	 * for reverse portrait.
	 */
	int orientation=0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
		patientLayout = rootView.findViewById(R.id.patient);
		categoryLayout = rootView.findViewById(R.id.categoryShow);
		UserName = rootView.findViewById(R.id.editText_emailAddress);
		
		password = rootView.findViewById(R.id.editText_password);
		deleteAllRecords = rootView.findViewById(R.id.delete_record_tv);
		invertDisplayButton = rootView.findViewById(R.id.btn_invert_display);
		
		
		dbAdapterofSettings = new DatabaseAdapter(getActivity());
		manager = new SessionManager(getActivity());
		// Reads the same keys that createLoginSession writes; the "" defaults leave both fields
		// empty when nothing has been saved yet.
		preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

		User = preferences.getString("UserPrefe", "");
		pass = preferences.getString("passPrefe", "");
		
		UserName.setText(User);
		password.setText(pass);
		
			
		// One editor is kept and reused by every createLoginSession call from onPause.
		editor = preferences.edit();
	
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setCustomView(R.layout.layout_settings_actionbar);
		
		
		addUser = getActivity().findViewById(R.id.button_new_user);
		// Looks the fields up again through the activity, which holds this fragment's inflated
		// layout once it is attached, then captures their current text.
		UserName = getActivity().findViewById(R.id.editText_emailAddress);
		password = getActivity().findViewById(R.id.editText_password);
		
		User = UserName.getText().toString();
		pass = password.getText().toString();
		
		// Listeners are set again on each resume; each setOnClickListener call replaces the
		// previous one, so they do not stack up.
		deleteAllRecords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Are you sure, you want to delete all records?");
				
				builder.setOnKeyListener(null);
				builder.setOnCancelListener(null);
				
				builder.setPositiveButton("Yes",new DialogInterface.OnClickListener(){

		            public void onClick(DialogInterface dialog,int whichButton){

		            	// The database is opened only for the delete and closed straight after;
		            	// the count check skips the delete when there are no records.
		            	dbAdapterofSettings.open();
		            	if(dbAdapterofSettings.countRecords()>0)
						{
		            		 dbAdapterofSettings.deleteAllRecordFromDB();  
						}
							            	 
		            	dbAdapterofSettings.close();
		            }
		        });
				
				// The No handler does nothing, and the dialog dismisses itself.
				builder.setNegativeButton("No",new DialogInterface.OnClickListener() { 

		            public void onClick(DialogInterface dialog, 

		                    int whichButton)

		            { 

		            } 

		        });
				
				AlertDialog alert = builder.create();
		        alert.show();
				
			}
		});
		
		addUser.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				
				goToSignUp(arg0);	

			}
		});
		
		
		patientLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clears a static flag that NameListViewActivity reads, before starting it from
				// here.
				NameListViewActivity.detectActivityName = false;
				startActivity(new Intent(getActivity(), NameListViewActivity.class));
			}
		});
		
		categoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CategoryListViewActivity.detectCatActivity = false;
				startActivity(new Intent(getActivity(), CategoryListViewActivity.class));
			}
		});
		
		
		 
		 invertDisplayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads the system auto-rotate setting, 0 if it is absent. Only when it is 1 does
				// a tap flip orientation: for example, 0 asks for reverse portrait and stores 1,
				// and the next tap asks for portrait and stores 0.
				int ifRotation = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			     
				if(ifRotation == 1) {
					
					if (orientation == 0) 
					{
						
				    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				    	orientation = 1;
				    } 
				    else 
				    {
				    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				    	orientation = 0;
				    }
				
			    }
				
				else
				{
					 Toast.makeText(getActivity(), "Rotation is disabled. Please enable it from device settings.", Toast.LENGTH_SHORT).show();
					 // With rotation off, the toggle is unchecked so it does not show an inversion
					 // that never happened.
					 if(invertDisplayButton.isChecked())
					 {
						 invertDisplayButton.setChecked(false);
					 }
				}
				
			    
			    
				
			}
		});
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		User = UserName.getText().toString();
		pass = password.getText().toString();
		
				
		// The same pair is saved twice: once through SessionManager, and once under this
		// fragment's own prefs keys, which onCreateView reads back.
		manager.createLoginSession(User, pass);
		createLoginSession(User, pass);
		
	}
	
	public void createLoginSession(String User, String pass){
		editor.putString("UserPrefe", User);
		editor.putString("passPrefe", pass);		
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}
	
	/**
	 * Unlike onCreateView, which falls back to "", this map holds null for a key that was never
	 * saved.
	 */
	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String, String>();
		// user name
		user.put("UserPrefe", preferences.getString("UserPrefe", null));
		// password
		user.put("passPrefe", preferences.getString("passPrefe", null));		
		return user;
	}
	
	
	 public void goToSignUp(View view)
	    {
	        // The fixed path and query are appended to the configured server URL, and the page
	        // opens in whatever app handles ACTION_VIEW.
	        String url = TranscripionConstraints.server_url + "/customers/new/?device=android";
	        goToUrl(url);   
	    }
		
	    private void goToUrl(String url)
		{
			Uri uriUrl = Uri.parse(url);
		    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    startActivity(launchBrowser);
		}
	
	
}
