package com.cyralio.transcription;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrerio.utility.MediaPlayerUtility;

import java.io.IOException;
import java.util.List;

/**
 * Row adapter for the recording list. Selection state lives in static fields of RecordingFragment
 * and in the widget fields below, so rows can reset each other across getView calls.
 */
public class RecordingFragmentListViewAdapter extends BaseAdapter{

	
	private List<RecordSetterGetter> mListRecord;
	private Context mContext;
	LayoutInflater  inflater;
	/**
	 * True means the next press on a play button starts playback; false means it pauses.
	 */
	boolean mAudioPlaying = true;
	private static String aFileName = null;
	public static MediaPlayer  aPlayer = null;
	public static int singleAudioDuration=0, media_length=0;
	int replace = 0;
	ToggleButton audioBtn, itemBtn;
	TextView editRecBtn, uploadTV;
	MediaPlayer play;
	DatabaseAdapter dbAdapterofRecord;
	RecordingFragment aRecordObj = new RecordingFragment();
	ImageView mPhone;
	int countSeconds = 0;
	int dataposition;
	int status = 0;
	
	
	ViewHolder holder;
	public static class ViewHolder {
		ProgressBar uploadProgress;
	}
	 
	
	public RecordingFragmentListViewAdapter(Context context, List<RecordSetterGetter>  listRecord) {
		this.mContext = context;
		this.mListRecord = listRecord;
		
	}

	@Override
	public int getCount() {
		return mListRecord.size();
	}

	@Override
	public Object getItem(int pos) {
		return mListRecord.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		// A new row view is inflated on every call, so each row gets its own widgets, tags and
		// listeners.
		final RecordSetterGetter entry = mListRecord.get(position);
	
		dbAdapterofRecord = new DatabaseAdapter(mContext);
		inflater = LayoutInflater.from(mContext);
		final View view;
		// Type 1 uses rows_record and only sets the name; every other type uses rows_record2 with
		// the buttons, upload state, category and date.
		if(entry.getType() == 1){
			view =inflater.inflate(R.layout.rows_record, null);
		}else{
			view =inflater.inflate(R.layout.rows_record2, null);
		}
			
		 /**Entries of type 1 only show their name*/
		
			
			if(entry.getType() == 1){
				TextView nameTV = view.findViewById(R.id.TextViewName);
				nameTV.setText(entry.getName());
				
				
			}

			/**Other entries show the toggle buttons, the upload state, 
			* the category and the date*/

			else
			{
				
			ToggleButton itemButton = view.findViewById(R.id.listItemButton);
			itemButton.setTag(Integer.valueOf(position));
			
			
			ToggleButton audioButton2 = view.findViewById(R.id.playAudioButton2);
			audioButton2.setTag(Integer.valueOf(position));
			
			final TextView editRecordingBtn = view.findViewById(R.id.TextViewEditItem);
			editRecordingBtn.setTag(Integer.valueOf(position));
			
			final ImageView micPhone = view.findViewById(R.id.microphone2);	
			
			final ProgressBar uploadProgress = view.findViewById(R.id.progressBar);
			
			
			
			final TextView uploadCompletedTV = view.findViewById(R.id.TextViewUploadCompleted);
			
			
			 // The blocks below run in order and later matches override earlier ones, so the last
			 // matching block decides what a row shows.
			 if (RecordingFragment.detectProgressUpSingle == true && position == RecordingFragment.detectRecordForProgress) 
			 {
				
			
					uploadProgress.setVisibility(View.VISIBLE);
					micPhone.setVisibility(View.INVISIBLE);
					uploadCompletedTV.setVisibility(View.INVISIBLE);
				 
			 }
				/**if upload all is running and detectRecordForUploadAll is equal to detectRecordForProgress 
				 * then show the progress bar and hide the phone for records not uploaded yet, 
				 * and show UPLOAD COMPLETED for those that are uploaded */
				
			
			if(RecordingFragment.detectProgress == true 
					&& RecordingFragment.detectRecordForUploadAll == RecordingFragment.detectRecordForProgress
					&& entry.uploadStatus != 1)
				{
						
					
						uploadProgress.setVisibility(View.VISIBLE);
						micPhone.setVisibility(View.INVISIBLE);
						uploadCompletedTV.setVisibility(View.INVISIBLE);
					
				}
			
			
			if(RecordingFragment.detectProgress == true && entry.uploadStatus == 1){
				uploadProgress.setVisibility(View.INVISIBLE);
				micPhone.setVisibility(View.INVISIBLE);
				uploadCompletedTV.setVisibility(View.VISIBLE);
			}
			
			
			// Rows already uploaded show UPLOAD COMPLETED once the upload-all index has passed the
			// progress index. The progress bar is left as earlier blocks set it.
			if( (RecordingFragment.detectRecordForUploadAll > RecordingFragment.detectRecordForProgress && entry.uploadStatus == 1)){
				
				micPhone.setVisibility(View.INVISIBLE);
				uploadCompletedTV.setVisibility(View.VISIBLE);
				
					
				
			}
			
			
			
				
				/**when no upload all is running, rows other than the selected one 
				 * show their upload state*/
				
				if(entry.uploadStatus == 1 && position != RecordingFragment.detectRecordForProgress && RecordingFragment.detectProgress == false){
					
					uploadCompletedTV.setVisibility(View.VISIBLE);
					micPhone.setVisibility(View.INVISIBLE);
				}
				
				else if( entry.uploadStatus == 0 &&  position != RecordingFragment.detectRecordForProgress && RecordingFragment.detectProgress == false)
				{
					micPhone.setVisibility(View.VISIBLE);
					uploadCompletedTV.setVisibility(View.INVISIBLE);
					
					
				}
				
	
			// With no upload-all running, the selected row hides both the phone and the completed
			// text.
			if(position == RecordingFragment.detectRecordForProgress && RecordingFragment.detectProgress == false){	
				uploadCompletedTV.setVisibility(View.INVISIBLE);
				micPhone.setVisibility(View.INVISIBLE);
			}
				
				
			itemButton.setOnClickListener(new View.OnClickListener() {
				
					
					//**ON CLICK LISTENER FOR 1ST TOGGLE BUTTON*//
				
				@Override
				public void onClick(View v) {

					
					/**When main toggle button is clicked, pause the media player 
			         * and switch the mAudioPlaying boolean to true*/
					if(aPlayer != null){
						// Resetting the flag and media_length makes the next play press start from
						// the beginning.
						mAudioPlaying = true;
			        	 pausePlaying();
			        	 media_length = 0;
					}
					
					 RecordingFragment.activeUploadButton();
					
					/**getTag returns the position of the element inside the list 
		             * this position is set for each row*/
										
		            Integer index =  (Integer) v.getTag();
		            // The tag is this row's position, set when the row was built.
		            dataposition = index;
		           
		            // A negative detectRecord means no row is selected yet, so there is nothing to
		            // reset.
		            if(RecordingFragment.detectRecord !=  dataposition){
		            	
		            	
		            	/** When another row is clicked, switch the previously selected row back
		            	 * to the UPLOAD TEXT VIEW or A RECORDING PHONE IMAGE VIEW and 
		            	 * uncheck its two ToggleButtons
		            	 **/
		            		
		            			if(RecordingFragment.detectRecord >= 0)
		            		
		            			{
		            				
		            				// Uses the widgets and status saved at the end of the previous
		            				// click, so they still refer to the previously selected row.
		            				switchView(audioBtn, itemBtn, editRecBtn, mPhone, v, status);
				                   
		            			}
		           
		           
		           /**toggle this row and remember it as the selected one*/
		            		getClickedItem(audioButton2, editRecordingBtn, micPhone, v, dataposition,
		            				entry.uploadStatus);
		                     // The selection is kept in RecordingFragment's static fields so it
		                     // survives later getView calls.
		                     RecordingFragment.detectRecord = dataposition;
		                     RecordingFragment.detectRecordForProgress = dataposition;
		          		     RecordingFragment.detectRecordId = mListRecord.get(dataposition).getRecordId();
		                 }
		                         
		                 
		            else{
		            	
		            	
		            	// The same row was clicked again, so its controls are toggled back.
		            	getClickedItem(audioButton2, editRecordingBtn, micPhone, v, dataposition,
		            			entry.uploadStatus);
		            }
		             
		           
		            // Must stay after the switchView call above, which still needs the old row's
		            // widgets. The next click on another row uses these to reset this one.
		            audioBtn = audioButton2;
		            editRecBtn = editRecordingBtn;
		            mPhone = micPhone;
		            uploadTV = uploadCompletedTV;
		            itemBtn = itemButton;
		            status = entry.uploadStatus;
		            
		        
			}//Ending of onCLick main button

			
			// status is the previous row's uploadStatus: 0 shows the phone and hides the completed
			// text, anything else does the reverse.
			private void switchView(final ToggleButton audioBtn, final ToggleButton itemBtn, final TextView editRecBtn, ImageView mPhone, final View v,int status) {
		
				/**switch the toggle buttons to false if its old item is clicked*/
				if(mListRecord.size() > 0){
                    
                    audioBtn.setVisibility(View.INVISIBLE);
                    editRecBtn.setVisibility(View.GONE);
                    
                    if(status == 0)
                    {
                    	uploadTV.setVisibility(View.INVISIBLE);
                    }else{
                    	uploadTV.setVisibility(View.VISIBLE);
                    }
                    
                    
                    
                    if(status == 0)
                    {
                    	mPhone.setVisibility(View.VISIBLE);
                    }else{
                    	mPhone.setVisibility(View.INVISIBLE);
                    }
                    
                    itemBtn.setChecked(false);
                    audioBtn.setChecked(false);
                }
				
			}
			
		 });
		
		
			//**ON CLICK LISTENER FOR PLAY AUDIO BUTTON2 CLICKED*//
		
		
		audioButton2.setOnClickListener(new View.OnClickListener() {
				
				
					//**ON CLICK LISTENER FOR 2ND TOGGLE BUTTON*//
				
				@Override
				public void onClick(View v) {
					
					// Each listener reads its own row's position from the tag, not from the
					// dataposition field.
					Integer index =  (Integer) v.getTag();
					int dataposition = index;
					
					
		            // Stored before getclicked because startPlaying reads aFileName.
		            aFileName = mListRecord.get(dataposition).getAudioFile();
					
					
					/**plays or pauses the audio and switches mAudioPlaying*/
					
		           getclicked(audioButton2);
					
				}
				
			});
			
			
			//**ON CLICK LISTENER FOR EDIT CLICKED*//
			
		editRecordingBtn.setOnClickListener(new View.OnClickListener() {
				
				
				
				@Override
				public void onClick(View v) {
					
					
					/**pass the ids of this row's record to the next activity through static fields*/
					int dataposition = (Integer) v.getTag();
					RecordingFragment.detect = mListRecord.get(dataposition).getRecordId();
					NameListViewActivity.detectName = mListRecord.get(dataposition).getNameId();
					CategoryListViewActivity.detectCat = mListRecord.get(dataposition).getCategoryId();
					Intent editIntent = new Intent(mContext, NewRecordingActivity.class);
					mContext.startActivity(editIntent);
					
									
				}
			});
							
		TextView catTV = view.findViewById(R.id.TextViewCat2);
		catTV.setText(entry.getCategory());
		
		TextView dateTV = view.findViewById(R.id.TextViewDate2);
		dateTV.setText(entry.getDate());
			
	}
			
			
		return view;
		
		}


	/**
	 * Visibility toggle keyed on the audio button. Edit is shown only for rows with uploadStatus
	 * 0, and only those rows get the phone back when hidden.
	 */
	private void getClickedItem(ToggleButton audioButton2, TextView editRecordingBtn,
			ImageView mPhone2, View v, int dataposition, int uploadStatus) {
		
		if(audioButton2.getVisibility() != View.VISIBLE){
			audioButton2.setVisibility(View.VISIBLE);
			
			if(uploadStatus == 0){
				
				editRecordingBtn.setVisibility(View.VISIBLE);
			}
			
			mPhone2.setVisibility(View.INVISIBLE);
		}
		
		else
		{
			audioButton2.setVisibility(View.INVISIBLE);
			editRecordingBtn.setVisibility(View.INVISIBLE);
			
			
			if(uploadStatus == 0){
				mPhone2.setVisibility(View.VISIBLE);
			}
			
			
		}
		
	}



	private void getclicked(ToggleButton audioButton2) {
		
		// Plays when the flag is true, then flips it. Starting from true, presses alternate play,
		// pause, play.
		onPlay(mAudioPlaying);
        mAudioPlaying = !mAudioPlaying;
        
        
	}

	private void onPlay(boolean start) {
        if (start) {
        	
        	
        	startPlaying(); 
        	
        } else {
           
        	
            pausePlaying();
        }
    }

	// pause audio
    private void pausePlaying() {
        
    	// Requires aPlayer to be set by startPlaying first.
    	aPlayer.pause();
	    // Saves the position in milliseconds so the next start resumes there, e.g. 12000 leads to
	    // seekTo(12000).
	    media_length=aPlayer.getCurrentPosition();
	    aRecordObj.seekTimerPauseAudio();
	   
		
		
	}

	// play audio
    private void startPlaying() {
                 
    	 	
    	aPlayer = MediaPlayerUtility.getMediaPlayer();
        try {
            aPlayer.setDataSource(aFileName);
            // prepare() is synchronous. getDuration and seekTo are only valid after it.
            aPlayer.prepare();
            singleAudioDuration=aPlayer.getDuration();
            
            
            
            // Zero means start from the beginning, so no seek is needed.
            if(media_length>0)
            {
             	aPlayer.seekTo(media_length);
            }
		            
            aRecordObj.seekTimerPlayAudio();
            
            aPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// getclicked left the flag false when playback started, so flipping it
							// here makes the next press start playback again.
							mAudioPlaying = !mAudioPlaying;
							pausePlaying();
							media_length = 0;
							// audioBtn is the audio button of the row selected last through the
							// item button.
							audioBtn.setChecked(false);
						}
					});
            				           
            
            aPlayer.start();
            
          
        } catch (IOException e) {
        	// Nothing plays: undo the flip that follows, and show the button as not playing.
        	mAudioPlaying = !mAudioPlaying;
        	audioBtn.setChecked(false);
        }
       
        		         
    }

	


	
	
}
