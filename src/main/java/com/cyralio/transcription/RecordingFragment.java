/*
 * Lists the user's saved recordings grouped by patient name, plays them with a running clock and
 * seek bar, and uploads them to the transcription server. onResume rebuilds the list from the
 * local database, and the delete and upload paths also call it directly to refresh the screen.
 * Each upload is an UploadFilesTask that posts the audio file as a multipart form. A single upload
 * runs one task, while "upload all" chains tasks, with onPostExecute starting the next one from
 * the uploop index until the list ends. Selection and progress live in static fields, and the
 * click handlers and task callbacks share existingRecordList, forUploadRecord and uploop.
 */
package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrerio.http.ESAbsHttp;
import com.fenrerio.http.HttpClient;
import com.fenrerio.utility.MediaPlayerUtility;
import com.fenrerio.utility.TranscripionConstraints;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordingFragment extends Fragment{
	Button addNewButton;
	
	ListView listViewOfRecords;
	static Button  uploadRecord;
	TextView uploadAllRecord;
	String email;
	FileInputStream inStream;
	/**
	 * Position of the selected list row; -1 means none, and the single upload then shows the "not
	 * selected" dialog instead.
	 */
	static int detectRecord = -1;
	static int detect = -1;
	/**
	 * Database id of the record that delete and single upload act on; UploadAllRecords overwrites
	 * it with each record it sends.
	 */
	static int detectRecordId = -1;
	
	/**
	 * Last valid index of existingRecordList, set by UploadAllRecords and compared with uploop to
	 * decide whether the upload-all chain goes on.
	 */
	int uploadStatusOfAudio = 0;
	
	/**
	 * True while an upload-all chain runs; onPostExecute checks it to start the next upload.
	 */
	static boolean detectProgress =false;
	/**
	 * True from the start of a single upload until its onPostExecute.
	 */
	static boolean detectProgressUpSingle =false;
	static int detectRecordForProgress = -1;
	static int detectRecordForUploadAll = -1;
	static TextView deleteRecordItem;
	static int detectRecordForCompletion = -1;
	
	/**
	 * First character of the last upload reply: "1" counts as success and "0" marks a missing
	 * file. It stays null when no request was made or the request threw.
	 */
	public static String res =null;
	String patientName;
	String audioFileName;
	static SeekBar audioSeekBar;
	
	 static TextView countDownTimer;
	 static TextView totalTimeTimer;
	
	 /**
	  * Playback clock: updatedTime is timeSwapBuff (the adapter's media_length when play started)
	  * plus timeInMilliseconds elapsed since startTime.
	  */
	 long timeInMilliseconds = 0L;

     long timeSwapBuff = 0L;
     
     long updatedTime = 0L;

	 	private long startTime = 0L;
	    private Handler customHandler = new Handler();
	    
	    long seconds;
	    
	    long minute;

	Handler seekHandler = new Handler();
	
	String UserName = null;
	String Password = null;
	/**
	 * Index into existingRecordList of the next row upload-all considers; reset to 0 when the
	 * chain ends.
	 */
	int uploop = 0;
	
	String mresult;
	String[] aParamString = new String[4]; 
	
	/**
	 * Rows shown in the list: one type-1 row per distinct name id, plus one type-2 row per
	 * database record.
	 */
	List<RecordSetterGetter> existingRecordList = new ArrayList<RecordSetterGetter>();//data;
	List<RecordSetterGetter> recordList = new ArrayList<RecordSetterGetter>();//data;
	/**
	 * Record being uploaded; filled on the UI thread before a task starts, then read by that
	 * task's doInBackground and onPostExecute.
	 */
	RecordSetterGetter forUploadRecord = new RecordSetterGetter();
	DatabaseAdapter dbAdapterRec;	
	
	 /**
	  * Starts both playback displays: the text clock counts on from the adapter's stored position,
	  * and the seek bar polls the shared player. The total time is formatted here once.
	  */
	 public  void seekTimerPlayAudio(){
	    	 countDownTimer.setText("0:00");
	    	 timeSwapBuff = RecordingFragmentListViewAdapter.media_length;
	    	 startTime = SystemClock.uptimeMillis();
	         customHandler.postDelayed(updateAudioTimerThread2, 0);
	         seconds = TimeUnit.MILLISECONDS.toSeconds(RecordingFragmentListViewAdapter.singleAudioDuration);
	         
	         
	         
	         audioSeekBar.setMax(RecordingFragmentListViewAdapter.singleAudioDuration-500);
	         seekUpdation();
	         
	         // Example: a 75000 ms duration gives 75 s, so minute 1 and seconds 15, shown as
	         // "1:15"; 65000 ms shows "1:05".
	         if(seconds > 59){
	        	 
	        	 minute = (seconds/60);
	        	 seconds = seconds % 60;
	        	 if(seconds > 9)
	        		 totalTimeTimer.setText(minute+":"+seconds );
	        	 else
	        		 totalTimeTimer.setText(minute+":0"+seconds );
	         } else{
	        	 if(seconds > 9)
	        		 totalTimeTimer.setText("0:"+seconds );
	        	 else
	        		 totalTimeTimer.setText("0:0"+seconds );	 
	         }
	    }
	    
	    /**
	     * Stops only the text clock; the seek bar loop started by seekUpdation keeps its own
	     * handler.
	     */
	    public  void seekTimerPauseAudio(){
	    	 customHandler.removeCallbacks(updateAudioTimerThread2);
	    	}
	    
	    
	    
	    /**
	     * Keeps rewriting the elapsed-time text until the text equals " 0:00", the value the
	     * add-new button writes.
	     */
	    private Runnable updateAudioTimerThread2 = new Runnable() {

             public void run() {
                   
            	 // The leading space matters: seekTimerPlayAudio writes "0:00" without it, so the
            	 // loop keeps running after play starts.
            	 if(!countDownTimer.getText().equals(" 0:00")){
                  timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

                  updatedTime = timeSwapBuff + timeInMilliseconds;

                  // Example: updatedTime 83500 ms gives 83 s, then mins 1 and secs 23, shown as
                  // "1:23".
                  int secs = (int) (updatedTime / 1000);
                  int mins = secs / 60;
                  secs = secs % 60;
                 
                  countDownTimer.setText(""+mins + ":"+ String.format("%02d", secs));
                  // A delay of 0 reposts the runnable on the next pass of the handler's queue, so
                  // the clock updates continuously rather than once a second.
                  customHandler.postDelayed(this, 0);
                 
            	 }
             }
       };
	    
	    
	    Runnable run = new Runnable() {
	      		
	         public void run() {
	                seekUpdation();
	         }
	      };
	      
	      /**
	       * Copies the shared player's position into the seek bar, then reposts run, which calls
	       * back here, so it repeats about every millisecond. Nothing in this class removes run
	       * from seekHandler.
	       */
	      public void seekUpdation() {
	      	 audioSeekBar.setProgress(RecordingFragmentListViewAdapter.aPlayer.getCurrentPosition());
	         seekHandler.postDelayed(run, 1);
	   }
	             

	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		SharedPreferences settings;
		// The stored user name doubles as the email sent with each upload; it falls back to an
		// empty string when nothing is stored.
		settings = getActivity().getSharedPreferences("prefs",Context.MODE_PRIVATE);	 
    	 email = settings.getString("UserPrefe", "");
		
	
	    View rootView = inflater.inflate(R.layout.recording_fragment, container, false);
	    
	    dbAdapterRec = new DatabaseAdapter(getActivity());

    	addNewButton =  rootView.findViewById(R.id.addNewButton);
    	
	    listViewOfRecords = rootView.findViewById(R.id.listOfRecords);
	    uploadRecord = rootView.findViewById(R.id.uploadButton);
	    countDownTimer = rootView.findViewById(R.id.timer2);
	    totalTimeTimer = rootView.findViewById(R.id.timer3);
	    audioSeekBar = rootView.findViewById(R.id.audioPlaySeekbar);
	  
    	
    	// Resets every clock field and stops the shared player before opening the recorder, so the
    	// text clock does not carry over to the next playback.
    	addNewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
				updatedTime = 0 ;    
	    		timeSwapBuff = 0;
	    	   	startTime = 0;
					
	    		RecordingFragmentListViewAdapter.singleAudioDuration = 0;
			 MediaPlayerUtility.getMediaPlayer().stop();	 					
				totalTimeTimer.setText("0:00");
				customHandler.removeCallbacks(updateAudioTimerThread2);
				countDownTimer.setText(" 0:00");
				
				Intent i = new Intent(getActivity(), NewRecordingActivity.class);
				startActivity(i);
			}
		});
    	
	    

		return rootView;
	}
	
	public void onResume(){
		super.onResume();
		
		SharedPreferences settings = getActivity().getSharedPreferences("prefs",Context.MODE_PRIVATE);	
    	UserName = settings.getString("UserPrefe", "");
    	Password = settings.getString("passPrefe", "");
    	// The login URL passed to execute is not read by LoginTask, which uses the UserName and
    	// Password fields set just above.
    	LoginTask loginTask = new LoginTask();   
    	loginTask.execute(TranscripionConstraints.login_url);  
     	  
		
		
		// Upload stays inactive until activeUploadButton is called.
		uploadRecord.setClickable(false);
		uploadRecord.setBackgroundResource(R.drawable.icon_button_inactive);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setCustomView(R.layout.layout_recording_actionbar);
		
		 deleteRecordItem = getActivity().findViewById(R.id.button_delete);
		 uploadAllRecord = getActivity().findViewById(R.id.button_upload_all);      
		
		 
		 
	        // Clearing first matters because onResume also runs as a refresh, and each run would
	        // otherwise append every record again.
	        existingRecordList.clear();
	        dbAdapterRec.open(); 

		   if(dbAdapterRec.countRecords() > 0){
	        Cursor mCursor= dbAdapterRec.getAllRecords();
	        if(mCursor.moveToFirst()){
	    	   
	    	    // Cursor columns: 0 record id, 1 name id, 2 name, 3 category id, 4 category, 5
	    	    // date, 6 audio file path, 7 upload status.
	    	    for(int i=0; i<mCursor.getCount();i++){ 
	    	    	
	    	    	RecordSetterGetter chkRecord = new RecordSetterGetter(); 
	    	    	
	    	    	chkRecord.setNameId(mCursor.getInt(1));
		    		// The first record seen for a name id adds a type-1 row plus its own type-2
		    		// row; later records with the same name id add only a type-2 row.
		    		if(!checkExistence(chkRecord.getNameId())){
	    	   
	    		   RecordSetterGetter addRecordatLIst = new RecordSetterGetter();
	    		   addRecordatLIst.setRecordId(mCursor.getInt(0));
	    		   addRecordatLIst.setNameId(mCursor.getInt(1));
	    		   addRecordatLIst.setName(mCursor.getString(2));
	    		   addRecordatLIst.setCategoryId(mCursor.getInt(3));
	    		   addRecordatLIst.setCategory(mCursor.getString(4));
	    		   addRecordatLIst.setDate(mCursor.getString(5));
	    		   addRecordatLIst.setAudioFile(mCursor.getString(6));
	    		   addRecordatLIst.setUploadStatus(mCursor.getInt(7));
	    		   addRecordatLIst.setType(1);
	    		   
	    			addRecord(addRecordatLIst);
	    			
	    			RecordSetterGetter addRecordatLIst1 = new RecordSetterGetter();	    			
		    		   addRecordatLIst1.setRecordId(mCursor.getInt(0));
		    		   addRecordatLIst1.setNameId(mCursor.getInt(1));
		    		   addRecordatLIst1.setName(mCursor.getString(2));
		    		   addRecordatLIst1.setCategoryId(mCursor.getInt(3));
		    		   addRecordatLIst1.setCategory(mCursor.getString(4));
		    		   addRecordatLIst1.setDate(mCursor.getString(5));
		    		   addRecordatLIst1.setAudioFile(mCursor.getString(6));
		    		   addRecordatLIst1.setUploadStatus(mCursor.getInt(7));
		    		   addRecordatLIst1.setType(2);
		    			
		    		   addRecord(addRecordatLIst1);
	    			
		    	  }
		    		else{
		    		
		    			RecordSetterGetter addRecordatLIst1 = new RecordSetterGetter();
		    			
		    		   addRecordatLIst1.setRecordId(mCursor.getInt(0));
		    		   addRecordatLIst1.setNameId(mCursor.getInt(1));
		    		   addRecordatLIst1.setName(mCursor.getString(2));
		    		   addRecordatLIst1.setCategoryId(mCursor.getInt(3));
		    		   addRecordatLIst1.setCategory(mCursor.getString(4));
		    		   addRecordatLIst1.setDate(mCursor.getString(5));
		    		   addRecordatLIst1.setAudioFile(mCursor.getString(6));
		    		   addRecordatLIst1.setUploadStatus(mCursor.getInt(7));
		    		   addRecordatLIst1.setType(2);
		    			
		    		   addRecord(addRecordatLIst1);
		    			
		    		}
	    		 
			
	    		   mCursor.moveToNext();
					
				        			
	    	   }
	          }
			   if (mCursor != null && !mCursor.isClosed()) {
				   mCursor.close();
	            }
	     }
	     dbAdapterRec.close(); 
		
		
		// Both bubble sorts and Collections.sort are stable, so the last sort is the primary key.
		// Rows end up ordered by name, then by type, then by the record id comparison.
		doSortingDescOrder();
		doSortingbyType();
		doSortingbyName();
		
	    detectRecord = -1; // the new list has no row selected
	    RecordingFragmentListViewAdapter adapter1 = new RecordingFragmentListViewAdapter(getActivity(), existingRecordList);
	    listViewOfRecords.setAdapter(adapter1);
	    
	    
	    deleteRecordItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dbAdapterRec.open();
				// Deletes the record whose id was last stored in detectRecordId, then rebuilds the
				// list.
				dbAdapterRec.deleteRecordFromDB(String.valueOf(detectRecordId));
				dbAdapterRec.close();
				detectRecord = -1;
				// Calling onResume directly refreshes the list, but it also restarts LoginTask and
				// disables the upload button again.
				onResume();
			}
		});
	    
	  //Upload Button
	    uploadRecord.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View arg0) {
				
				// Needs a selected row and a last HTTP response code of 200 held statically by
				// ESAbsHttp; otherwise it explains which requirement failed.
				if(detectRecord >= 0 && ESAbsHttp.responseCode == HttpURLConnection.HTTP_OK){
					detectProgressUpSingle = true;
					
					dbAdapterRec.open();
					Cursor upCursor= dbAdapterRec.getSingleRec(detectRecordId);
					upCursor.moveToPosition(0);					
					
					forUploadRecord.setRecordId(upCursor.getInt(0));
					forUploadRecord.setName(upCursor.getString(2));
					forUploadRecord.setAudioFile(upCursor.getString(6));
					forUploadRecord.setUploadStatus(upCursor.getInt(7));
					
					 if (upCursor != null && !upCursor.isClosed()) {
						 upCursor.close();
		            }
					 dbAdapterRec.close();		
				
					patientName = forUploadRecord.getName();
					audioFileName = forUploadRecord.getAudioFile();				
					
					
					// The order must match doInBackground: url, email, name, then file path.
					String[] params = new String[] {
			               TranscripionConstraints.transcription_upload_url,
			               email,
			               patientName,
			               audioFileName
			            };
		 
				    UploadFilesTask UploadFiles = new UploadFilesTask();
					UploadFiles.execute(params);
				
					// The list is rebuilt right away, before the upload finishes; onPostExecute
					// refreshes it again with the new status.
					detectRecord = -1;
					onResume();
					
				} else{
					Dialog TranscriptionDialog = new Dialog( getActivity() ); 
					
					LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
	                View loginDialogView =  mLayoutInflater.inflate(R.layout.login_notification_popup, null);
	                TranscriptionDialog.setContentView(loginDialogView);             
	                Button popupCancelButton = loginDialogView.findViewById(R.id.cancelPopupButton); 
	                TextView descriptionTextView = loginDialogView.findViewById(R.id.dialog_description);
	                
	                // A missing selection is reported before a missing login.
	                if(detectRecord < 0 ){
	                	TranscriptionDialog.setTitle(R.string.no_recording_selected);
	                	descriptionTextView.setText(R.string.error_recording_not_selected);
	                }else{
	                	TranscriptionDialog.setTitle(R.string.no_login_name);
	                	descriptionTextView.setText(R.string.error_not_logged_in);
	                }
	                popupCancelButton.setOnClickListener(new View.OnClickListener() {
	         	 	   public void onClick(View v) {
	         	 		  TranscriptionDialog.dismiss();
	         	 		   
	         	 	   }
	         	    });      
	          	
	                TranscriptionDialog.show();    
				}
			}
		});
	    
	    //Upload All Button
	    
	    uploadAllRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Same login test as the single upload; no selection is needed because every row
				// is considered.
				if (ESAbsHttp.responseCode == HttpURLConnection.HTTP_OK){
				
				final Dialog uploadAllDialog = new Dialog( getActivity() );
				uploadAllDialog.setTitle("\t \t \t \t \t \t \t \t Upload All");
				LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
                View loginDialogView =  mLayoutInflater.inflate(R.layout.upload_notification_popup, null);
                uploadAllDialog.setContentView(loginDialogView);             
               
                Button uploadAllCancelButton = loginDialogView.findViewById(R.id.cancelUploadButton);
                Button uploadAllRecsButton = loginDialogView.findViewById(R.id.UploadAllRecsButton);
                
                
                uploadAllRecsButton.setOnClickListener(new View.OnClickListener() {
         	 	   public void onClick(View v) {         	 		  
         	 		
         	 		  // The flag is set before the first upload so that its onPostExecute
         	 		  // continues the chain.
         	 		  detectProgress = true;         	 		  
         	 		            	 		   
         	 		  UploadAllRecords();
         	 		  uploadAllDialog.dismiss();          	 		   
         	 	   }
            });
                uploadAllCancelButton.setOnClickListener(new View.OnClickListener() {
             	 	   public void onClick(View v) {         	 		  
             	 		   uploadAllDialog.dismiss();          	 		   
             	 	   }
                });    
                
                        
                uploadAllDialog.show();  
				}else{
					Dialog TranscriptionDialog = new Dialog( getActivity() ); 
					
					LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
	                View loginDialogView =  mLayoutInflater.inflate(R.layout.login_notification_popup, null);
	                TranscriptionDialog.setContentView(loginDialogView);             
	                Button popupCancelButton = loginDialogView.findViewById(R.id.cancelPopupButton); 
	                TextView descriptionTextView = loginDialogView.findViewById(R.id.dialog_description);
	                
	               
	              TranscriptionDialog.setTitle(R.string.no_login_name);
	           	 descriptionTextView.setText(R.string.error_not_logged_in);
	                
	                popupCancelButton.setOnClickListener(new View.OnClickListener() {
	         	 	   public void onClick(View v) {
	         	 		  TranscriptionDialog.dismiss();
	         	 		   
	         	 	   }
	         	    });      
	          	
	                TranscriptionDialog.show();    
				}
			}
		});
	   
	    
		
	}
	
	/**
	 * Static so that code holding no fragment instance can enable the button; it acts on the
	 * button from the most recent onCreateView.
	 */
	public static void activeUploadButton(){
		
		uploadRecord.setClickable(true);
		uploadRecord.setBackgroundResource(R.drawable.icon_button22);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Clearing the selection here means a return to the screen never reuses a stale row
		// position.
		detectRecord = -1;
		detectRecordForProgress = -1;
	}
	
	// Sort the list by Name //Ascending order (a-z or 0-9)
	     private void doSortingbyName(){

		 	//comparator
		 	Comparator<RecordSetterGetter> comparator = new Comparator<RecordSetterGetter>() {
		 	// Case-insensitive, so "adams" and "Adams" sort as equal and keep their earlier
		 	// relative order.
		 	public int compare(RecordSetterGetter object1, RecordSetterGetter object2) {
		 	return object1.getName().compareToIgnoreCase(object2.getName());

		 	}
		 	};

		 	Collections.sort(existingRecordList, comparator);
	 }

	
	 /**
	  * Bubble sort that swaps neighbours whenever compareToRecordId reports a positive result;
	  * because equal neighbours are never swapped, the order stays stable for the later sorts.
	  */
	 void doSortingDescOrder(){
		 if(existingRecordList.size() > 1) {
	            for (int x = 0; x < existingRecordList.size(); x++) {
	               RecordSetterGetter temp;
	               for (int i = 0; i < existingRecordList.size()-x-1; i++) {
	                  if (existingRecordList.get(i).compareToRecordId(existingRecordList.get(i+1)) > 0) {
	                     temp = existingRecordList.get(i);
	                     existingRecordList.set(i, existingRecordList.get(i+1));
	                     existingRecordList.set(i+1, temp);
	                  }
	               }
	            }
	         }	
	}
	 
	 /**
	  * Same stable bubble sort, keyed on compareToType, so the record id order survives inside
	  * each type.
	  */
	 void doSortingbyType(){
		 if(existingRecordList.size() > 1) {
	            for (int x = 0; x < existingRecordList.size(); x++) {
	               RecordSetterGetter temp;
	               for (int i = 0; i < existingRecordList.size()-x-1; i++) {
	                  if (existingRecordList.get(i).compareToType(existingRecordList.get(i+1)) > 0) {
	                     temp = existingRecordList.get(i);
	                     existingRecordList.set(i, existingRecordList.get(i+1));
	                     existingRecordList.set(i+1, temp);
	                  }
	               }
	            }
	         }	
	}
	 
	 private void addRecord( RecordSetterGetter addRecordatLIst ) {
		 existingRecordList.add( addRecordatLIst );
		}
	
	 /**
	  * Linear scan by name id; this decides whether a type-1 row is still needed for a name.
	  */
	 private boolean checkExistence( int aNameId ){
			for ( RecordSetterGetter allRecord : existingRecordList ) {
				if ( aNameId == allRecord.getNameId() ){
					return true;
				}
			
			}
			return false;
		}
	 

	 /**
	  * Sends the row at uploop and advances it; onPostExecute calls again until uploop passes the
	  * last index. Example: rows [A header, A1, B header, B1] give last index 3. The first call
	  * skips 0, sends A1 and leaves uploop 2; the next skips 2, sends B1 and leaves 4, which ends
	  * the chain.
	  */
	 private void UploadAllRecords(){
		 
		 if(existingRecordList.size() > 0){
		 // a name's header row stands for the recording below it, which is sent from its own row
		 if(existingRecordList.get(uploop).getType() == 1) uploop++;
		 detectRecordId = existingRecordList.get(uploop).getRecordId();	
		 }else{
			 // no recordings: nothing to send, and the run ends here
			 detectProgress = false;
			 return;
		 }
			
			dbAdapterRec.open();
			// Recomputed on every call because onResume rebuilds the list between uploads. The
			// chain depends on each rebuild giving the same rows in the same order.
			uploadStatusOfAudio = existingRecordList.size() - 1;
		if(uploop <= uploadStatusOfAudio){
			
			Cursor upCursor2= dbAdapterRec.getSingleRec(detectRecordId);
			upCursor2.moveToPosition(0);
			
			forUploadRecord.setRecordId(upCursor2.getInt(0));
			forUploadRecord.setName(upCursor2.getString(2));
			forUploadRecord.setAudioFile(upCursor2.getString(6));
			forUploadRecord.setUploadStatus(upCursor2.getInt(7));
			
			 if (upCursor2 != null && !upCursor2.isClosed()) {
				 upCursor2.close();
	            }
			
		}		
			 
			 dbAdapterRec.close();	
			 
			// Advanced before the task starts, so onPostExecute already sees the index of the next
			// row.
			uploop++;				   
			patientName = forUploadRecord.getName();
			audioFileName = forUploadRecord.getAudioFile();
		 
			String[] params = new String[] {
	               TranscripionConstraints.transcription_upload_url,
	               email,
	               patientName,
	               audioFileName
	            };
		 
			UploadFilesTask UploadFiles = new UploadFilesTask();
			UploadFiles.execute(params);		 
		 
	 }
	 
class UploadFilesTask extends AsyncTask<String, Integer, String> {
			
		
	/**
	 * Reads the whole audio file into memory, then posts it with the email and name unless the
	 * record is already marked uploaded. Only the first character of the reply is kept in res.
	 */
	protected String doInBackground(String... params) {
			
			res = null; // no reply yet: a failed upload leaves none, not the last one's
			String url = params[0];				
			String param1 = params[1];
			String param2 = params[2];
			String param3 = params[3];
			
			HttpClient client  = null;
			 
			
		try {
			  File file = new File(param3);
			  // A missing file is reported as "0" without contacting the server.
			  if (file.exists()){
				  inStream = new FileInputStream(param3);
					 
				}else{				
				res = "0";
				return null;
			}
			  
			    		
		  } catch (FileNotFoundException e) {
				e.printStackTrace();
		 }
		
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    
		    // The file is copied in 5120-byte chunks until read returns no more data.
		    int bufferSize = 5120;
		    byte[] buffer = new byte[bufferSize];
		    int size;
		    
		    
		    try {
			        
			    	while ((size = inStream.read(buffer)) > 0) {
			            baos.write(buffer, 0, size);
			        }
			    	inStream.close();
			        
			    } catch (IOException e) {
						e.printStackTrace();
			    }
			  
				try {
					
					// Records already marked uploaded send nothing and leave res null, so they are
					// not marked again; an upload-all chain still moves on past them.
					if (forUploadRecord.getUploadStatus() != 1){						
						client = new HttpClient(url);
						client.connectForMultipart();
						
						client.addFormPart("recording[email]", param1);
						client.addFormPart("recording[name]", param2);							
						// The name is the path after "/Transcription/", which is 15 characters
						// long: "/sdcard/Transcription/a.3gp" becomes "a.3gp". Without that marker
						// indexOf gives -1 and the first 14 characters are dropped.
						client.addFormPart( "recording[filename]", param3.substring(param3.indexOf("/Transcription/") + 15) );
						client.addFilePart( "recording[recording_file]", param3.substring(param3.indexOf("/Transcription/") + 15), baos.toByteArray());
						client.finishMultipart();
						
						res = client.getResponse().substring(0, 1);
						
					}
				}catch (Throwable t) {		
					t.printStackTrace();
				}
		    
			    return null;
			}
		
		
			@Override
			protected void onPostExecute(String data){
				
				// A single upload clears its flags and the selected id, then stores status 1 only
				// when the reply starts with "1".
				if(detectProgressUpSingle ){
					
					detectProgressUpSingle = false ;
					detectRecordForProgress = -1;
					detectRecordId = -1;
					
					if("1".equals(res)){
						forUploadRecord.setUploadStatus(1);
						dbAdapterRec.open();
						dbAdapterRec.updateUploadStatusIntoDB(forUploadRecord);
						dbAdapterRec.close();
					}
					
					// isAdded guards the refresh, since the task can finish after the fragment has
					// left its activity.
					if(isAdded()) onResume();								
				}
			
				
				 // Upload-all records a success the same way, then either sends the next row or
				 // ends the chain.
				 if(detectProgress ){				 
					 
					 if("1".equals(res)){
						forUploadRecord.setUploadStatus(1);
						dbAdapterRec.open();
						dbAdapterRec.updateUploadStatusIntoDB(forUploadRecord);
						dbAdapterRec.close();
					 }
					 
					 if(uploop <= uploadStatusOfAudio ){
							 detectRecordForProgress = uploop;
							 detectRecordForUploadAll = uploop;
							 UploadAllRecords();	
							 if(isAdded()) onResume();
							 
							
						 }else{
							 
							
							 detectRecordForUploadAll = uploop ;
							 // When the chain ends, uploop is the list size, so this sets
							 // detectRecordForProgress two past it; uploop then goes back to 0 for
							 // the next run.
							 detectRecordForProgress = uploop +2;
							 
							 
							 detectProgress = false ;
							 uploop = 0;
							 
							 if(isAdded()) onResume();
							 
							
						 }									
					}
				
			}
		}
	
	/**
	 * Sends the stored credentials through ESAbsHttp.checkDBwithJson in the background. The task
	 * has no onPostExecute, so its result is not used in this class.
	 */
	private class LoginTask extends AsyncTask<String, Integer, String>
	{	
		@Override
		protected String doInBackground(String... params) {
			String myresult = null;
			
			try {	
				
				// An exception is printed and leaves the result null.
				myresult = ESAbsHttp.checkDBwithJson(UserName, Password);	
				
				} 
				
			 catch(Exception e) {		
				e.printStackTrace();
			}
		
			return myresult;
		}
	}
}
