package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.esolutionpro.recordmarge.Mp4ParserWrapper;
import com.esolutionpro.recordmarge.RecMicToMp3;
import com.fenrerio.utility.MediaPlayerUtility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NewRecordingActivity extends Activity {
	private static String mFileName = null;
	TextView buttonCloseRecording;
	TextView buttonSaveRecording;
	TextView touchToSetName;
	TextView touchToSetCategory;
	TextView touchToSetDate;

	int yy;
	int mm;
	int dd;
	int xx = 0;
	Date date;
	Time time;
	String currentDate;

	private Button mRecordButton = null;
	private Button mPlayButton = null;

	Button cancelRecordButton;
	Button discardRecordButton;

	Button alertCancelButton; // Cancel button on recording alert popup.
	Button alertInsertButton; // Insert button on recording alert popup.
	Button alertOverwriteButton; // Overwrite button on recording alert popup.
	int INSERT_AUDIO = 1; // Status of the audio when a recording is inserted
							// into existing audio.
	int OVERWRITE_AUDIO = 2; // Status of the audio when a recording
								// overwrites existing audio.
	int AUDIO_MERGE = 3; // Status of the audio when we just simply append
							// audio.
	int STATUS = AUDIO_MERGE; // Setting the status of the audio at initial time.

	TextView TextViewtimeCounter;
	TextView TextViewtotalTime; // Total time for the particular recording.
	SeekBar recordNPlaySeekbar;

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	boolean mStartRecording = true;
	boolean mStartPlaying = true;

	int length = 0; // Length while audio is playing or pause.
	int restLength = 0;
	boolean isSaved = false;
	int counter = 0;
	int total = 999999999; // Max length of the seekbar for recording.
	String audioFileName = null; // Audio file path.
	StringBuilder dateString = null;

	int audioDuration = 0; // Audio duration or Length to set recorded audio
							// length.
	int media_length = 0;
	long countDown = 0;
	long mnt = 0;
	long minute = 0;
	int sec = 0;
	private long startTime = 0L;
	private Handler customHandler = new Handler();

	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;

	int startTimeAfterPlay = 0; // Duration of the audio prepared for playing.
	long seconds; // Total duration or length of the audio.
	int nameIDToRecord;
	String nameToRecord;
	String catToRecord;
	int catIDToRecord;
	String dateToRecord;
	private RecMicToMp3 mRecMicToMp3 = null; // Creating Recording object.
	boolean recordAudioOverwrite = false; // Set to true once a recording has
											// been stopped.
	String cursorDate;

	Date d = new Date();
	RecordSetterGetter recSet;
	DatabaseAdapter fetchInfoAdapter = new DatabaseAdapter(this);
	NameSetterGetter nameSet = new NameSetterGetter();
	CategorySetterGetter catSet = new CategorySetterGetter();
	NameListViewActivity nameFromList = new NameListViewActivity();
	public static long insertOverwritePoint = 0; // Overwrite position of the audio.

	Handler seekHandler = new Handler();

	private void onPlay(boolean start) {
		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	/**
	 * Update the time counter and total time text views while recording.
	 */
	private Runnable updateTimerThread = new Runnable() {
		public void run() {
			// Shown time is the offset already accumulated plus the time since startTime. For
			// example, timeSwapBuff 60000 plus 15000 ms elapsed gives 75000 ms, shown as "1:15".
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			TextViewtimeCounter.setText("" + mins + ":"
					+ String.format("%02d", secs));
			TextViewtotalTime.setText("" + mins + ":"
					+ String.format("%02d", secs));
			// A delay of 0 reposts this runnable straight away, so the labels refresh on every
			// pass of the main looper until removeCallbacks is called.
			customHandler.postDelayed(this, 0);
		}
	};

	/**
	 * Same clock as updateTimerThread, but used during playback. It updates only the running
	 * counter and leaves the total-time label alone.
	 */
	private Runnable updateTimerThread2 = new Runnable() {
		public void run() {
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			TextViewtimeCounter.setText("" + mins + ":"
					+ String.format("%02d", secs));
			customHandler.postDelayed(this, 0);
		}
	};

	String CurrentTime;

	/**
	 * Scratch file that the microphone recorder writes each new take into. It is appended onto
	 * mFileName once recording stops.
	 */
	private String getTemporaryFileName() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Transcription/Temporary.mp3";
	}

	/**
	 * Holds the tail of the existing audio after the cursor during an insert. It is appended after
	 * the new take.
	 */
	private String getNextFileName() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Transcription/record2.mp3";
	}

	/**
	 * Holds the head of the existing audio before the cursor, for both insert and overwrite.
	 */
	private String getTempoFileName() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Transcription/record3.mp3";
	}

	/**
	 * Plays mFileName from length, the last paused or seeked position in ms, so playback resumes
	 * where it stopped.
	 */
	private void startPlaying() {
		try {
			mPlayer = MediaPlayerUtility.getMediaPlayer();
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.seekTo(length);
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The elapsed playback is folded into timeSwapBuff before length is reset to
					// 0, so the next record tap starts a fresh recording instead of asking to
					// insert or overwrite.
					timeSwapBuff += timeInMilliseconds;
					length = 0;
					customHandler.removeCallbacks(updateTimerThread2);// Stop
																		// updating
																		// the
																		// time
																		// counter.
					mPlayButton.setText("Play");

					// Playback has ended, so the play toggle is back to "start" and recording is
					// allowed again.
					mStartPlaying = true;

					if (!mStartPlaying) {
						mRecordButton.setClickable(false);
					} else {
						mRecordButton.setClickable(true);
					}

					/*
					 * Re-attach the seekbar listener after playback completes.
					 */
					recordNPlaySeekbar
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

								@Override
								// when user stops moving the progress handler
								public void onStopTrackingTouch(
										SeekBar seekBar) {
									customHandler
											.removeCallbacks(updateTimerThread2);
								}

								@Override
								// called when the user first touches the
								// SeekBar
								public void onStartTrackingTouch(SeekBar seekBar) {

								}

								@Override
								// called when the progress level has changed
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {

									if (fromUser) {
										// A user drag moves both the player and the clock. The
										// progress value in ms becomes the new base offset and the
										// new resume point.
										timeSwapBuff = progress;
										startTime = SystemClock.uptimeMillis();
										customHandler.postDelayed(
												updateTimerThread2, 0);
										length = progress;
										// restLength is the audio left after the cursor. An insert
										// uses it as the size of the tail to split off.
										restLength = audioDuration - length;
										mPlayer.seekTo(length);
									}

								}

							});
				}
			});

			audioDuration = mPlayer.getDuration();
			// The seekbar max is kept 500 ms short of the real duration.
			int seekDuration = audioDuration - 500;
			startTimeAfterPlay = audioDuration; // StartTime is an audio
												// duration.
			seconds = TimeUnit.MILLISECONDS.toSeconds(audioDuration);// Convert
																			// milliseconds
																			// to
																			// seconds.
			recordNPlaySeekbar.setMax(seekDuration); // Set max position in
														// seekbar.
			seekUpdation();

			recordNPlaySeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The null check keeps a drag before the player exists from reaching
							// seekTo.
							if (mPlayer != null && fromUser) {
								timeSwapBuff = progress;
								startTime = SystemClock.uptimeMillis();
								customHandler.postDelayed(updateTimerThread2, 0);
								length = progress;
								restLength = audioDuration - length;
								mPlayer.seekTo(progress);
							}
						}
					});

			setTotalTimeCounter();
		} catch (IOException e) {
			System.out.print(e.toString());
		}
	}

	/**
	 * Set total duration on time counter text view.
	 */
	private void setTotalTimeCounter() {
		if (mPlayer != null) {
			if (seconds > 59) {
				minute = seconds / 60;
				seconds = seconds % 60;
				if (seconds > 9) {
					TextViewtotalTime.setText(minute + ":" + seconds);
				} else {
					TextViewtotalTime.setText(minute + ":0" + seconds);
				}
			} else {
				minute = 0; // under a minute, whatever a longer take showed before
				if (seconds > 9) {
					TextViewtotalTime.setText(minute + ":" + seconds);
				} else {
					TextViewtotalTime.setText(minute + ":0" + seconds);
				}
			}
		}
	}

	/**
	 * Pauses instead of releasing the player, and saves the current position in length so the next
	 * play or record resumes from it.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.pause();
			length = mPlayer.getCurrentPosition(); // Set resume time and play
													// audio from there.
			recordNPlaySeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							customHandler.removeCallbacks(updateTimerThread2);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							if (fromUser) {
								timeSwapBuff = progress;
								startTime = SystemClock.uptimeMillis();
								customHandler.postDelayed(updateTimerThread2, 0);
								length = progress;
								mPlayer.seekTo(length);
							}

						}
					});

			// This is the remaining duration after the pause point, which an insert needs.
			restLength = audioDuration - length;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_recording);

		touchToSetName = findViewById(R.id.touchToSetNameTV);
		touchToSetCategory = findViewById(R.id.touchToSetCatagory);
		mRecordButton = findViewById(R.id.RecordButton);
		mPlayButton = findViewById(R.id.playImidiateButton);
		TextViewtimeCounter = findViewById(R.id.textView_Time_counter);
		TextViewtotalTime = findViewById(R.id.text_view_total_time);
		recordNPlaySeekbar = findViewById(R.id.recNPlaySeekbar);

		recordNPlaySeekbar.setProgressDrawable(getResources().getDrawable(
				R.drawable.seek_bar));
		/* Make audio directory in phone external memory. */
		File audioDirectory = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Transcription/");
		// mkdirs returns true only when it actually created the directory. If the directory
		// already exists, nothing else happens.
		if (audioDirectory.mkdirs()) {
			audioDirectory = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Transcription/");
			audioDirectory.mkdirs();
		}

		/**
		 * Set Unnamed and Uncategorized when user have not selected name or
		 * category from the list.
		 * 
		 * If the Name table is empty, Unnamed is inserted as its first row;
		 * if the Category table is empty, Uncategorized is inserted as its
		 * first row.
		 */

		fetchInfoAdapter.open();
		if (fetchInfoAdapter.countNames() == 0) {
			nameSet = new NameSetterGetter(0, "Unnamed");
			fetchInfoAdapter.insertName(nameSet);
		}
		if (fetchInfoAdapter.countCategories() == 0) {
			catSet = new CategorySetterGetter(0, "Uncategorized");
			fetchInfoAdapter.insertCategory(catSet);
		}
		fetchInfoAdapter.close();
		/* end setting Unnamed and Uncatagorized */

		if (RecordingFragment.detect >= 0) {
			fetchInfoAdapter.open();
			Cursor mCursor = fetchInfoAdapter
					.getSingleRec(RecordingFragment.detect);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToLast();
			}
			/* Set audio file name from list */
			mFileName = mCursor.getString(6);

			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			fetchInfoAdapter.close();
		} else {
			// A new recording gets a unique name based on the millisecond timestamp.
			mFileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileName += "/Transcription/TR" + System.currentTimeMillis()
					+ ".mp3";
		}
		// The microphone always writes to the temporary file. AsyncCaller merges it into mFileName
		// afterward.
		mRecMicToMp3 = new RecMicToMp3(getTemporaryFileName(), 8000);// Records
																	// from
																	// the
																	// microphone.

		ActionBar actionBar = getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mCustomView = mInflater.inflate(
				R.layout.layout__new_recording_action_bar, null);

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		buttonCloseRecording = findViewById(R.id.button_close_nr);
		buttonSaveRecording = findViewById(R.id.button_save);

		buttonCloseRecording.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog recordCancelDialog = new Dialog(
						NewRecordingActivity.this);
				recordCancelDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);// Remove
															// Title
				View loginDialogView = getLayoutInflater().inflate(
						R.layout.record_cancel_popup, null);
				recordCancelDialog.setContentView(loginDialogView);

				discardRecordButton = loginDialogView
						.findViewById(R.id.DiscardRecButton);
				cancelRecordButton = loginDialogView
						.findViewById(R.id.cancelRecButton);

				discardRecordButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								finish();// Close activity after clicking
											// discard button.
								recordCancelDialog.dismiss();
							}
						});
				cancelRecordButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								recordCancelDialog.dismiss();// Cancel popup
																// after
																// clicking
																// cancel
																// button
							}
						});
				recordCancelDialog.show();// Popup Alert for Cancel button
			}
		});

		// Getting the current date details.
		final Calendar c = Calendar.getInstance();
		yy = c.get(Calendar.YEAR); // Current year.
		// Calendar.MONTH is zero-based, so 0 maps to January in the switch below.
		mm = c.get(Calendar.MONTH); // Current month.
		dd = c.get(Calendar.DAY_OF_MONTH);

		switch (mm) {
		case 0:
			doDate("January");
			break;
		case 1:
			doDate("February");
			break;
		case 2:
			doDate("March");
			break;
		case 3:
			doDate("April");
			break;
		case 4:
			doDate("May");
			break;
		case 5:
			doDate("June");
			break;
		case 6:
			doDate("July");
			break;
		case 7:
			doDate("August");
			break;
		case 8:
			doDate("September");
			break;
		case 9:
			doDate("October");
			break;
		case 10:
			doDate("November");
			break;
		case 11:
			doDate("December");
			break;
		default:
			break;
		}
		touchToSetDate = findViewById(R.id.touchToSetDateOfService);
		touchToSetDate.setText("touch to set");

		mPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onPlay runs before the toggle flips, so it receives the state the button had
				// when it was tapped.
				onPlay(mStartPlaying);

				if (mStartPlaying) {
					mPlayButton.setText("Stop");
					// The playback clock starts from the resume position so the counter matches
					// the audio.
					timeSwapBuff = length;
					startTime = SystemClock.uptimeMillis();
					customHandler.postDelayed(updateTimerThread2, 0);
				} else {
					mPlayButton.setText("Play");
					customHandler.removeCallbacks(updateTimerThread2);
				}
				mStartPlaying = !mStartPlaying;

				// Recording is blocked while playback runs. The record handler does the same for
				// the play button.
				if (!mStartPlaying) {
					mRecordButton.setClickable(false);
				} else {
					mRecordButton.setClickable(true);
				}
			}
		});

		mRecordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStartRecording) {
					// length 0 means the cursor is at the start or no audio is loaded yet. In that
					// case the take goes straight to the temporary file with no insert or
					// overwrite prompt.
					if (length == 0) { // Start recording from scratch,as there
										// is no previous audio.
						mRecordButton.setText("Stop");
						seekUpdationRecording();
						startTime = SystemClock.uptimeMillis();
						customHandler.postDelayed(updateTimerThread, 0);
						mRecMicToMp3.start();
					} else {// When we Insert/overWrite changes in existing
							// audio.
						final Dialog settingsDialog = new Dialog(
								NewRecordingActivity.this);
						settingsDialog.setCancelable(false);
						settingsDialog.setTitle("\t \t \t Insert or Overwrite");
						View dialogView = getLayoutInflater().inflate(
								R.layout.recording_alart_box, null);
						settingsDialog.setContentView(dialogView);

						alertCancelButton = dialogView
								.findViewById(R.id.cancelButton);
						alertOverwriteButton = dialogView
								.findViewById(R.id.overwriteButton);
						alertInsertButton = dialogView
								.findViewById(R.id.insertButton);

						alertOverwriteButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// STATUS tells AsyncCaller how to rebuild the file after
										// the take stops. Overwrite keeps only the head and then
										// appends the new take.
										STATUS = OVERWRITE_AUDIO;
										mRecordButton.setText("Stop");
										startTime = SystemClock
												.uptimeMillis();
										customHandler.postDelayed(
												updateTimerThread, 0);
										// The clock continues from the cursor position, so the
										// counter shows where the new take lands.
										timeSwapBuff = length;// When we record
																// on
																// resume/stop
																// time this
																// value set to
																// the current
																// position of
																// audio.
										Mp4ParserWrapper.splitAudioFile(0,
												(length * 4), new File(
														getTempoFileName()),
												mFileName);// Split audio from
															// the start to the
															// current
															// position.
										try {
											Mp4ParserWrapper.copyFile(
													getTempoFileName(),
													mFileName);
											Mp4ParserWrapper
													.append(getTempoFileName());
										} catch (IOException e) {
											e.printStackTrace();
										}
										mRecMicToMp3.start();// Start recording
																// function to
																// resume
																// recording.
										settingsDialog.dismiss();
									}
								});

						alertInsertButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// For an insert, both the head and the tail are split off.
										// AsyncCaller later appends the take and then the tail,
										// which puts the new audio at the cursor.
										STATUS = INSERT_AUDIO;
										mRecordButton.setText("Stop");
										startTime = SystemClock
												.uptimeMillis();
										customHandler.postDelayed(
												updateTimerThread, 0);
										timeSwapBuff = length;
										Mp4ParserWrapper.splitAudioFile(0,
												(length * 4), new File(
														getTempoFileName()),
												mFileName);
										Mp4ParserWrapper.splitAudioFile(
												(length * 4),
												(restLength * 4), new File(
														getNextFileName()),
												mFileName);
										try {
											Mp4ParserWrapper.copyFile(
													getTempoFileName(),
													mFileName);
											Mp4ParserWrapper
													.append(getTempoFileName());
										} catch (IOException e) {
											e.printStackTrace();
										}
										mRecMicToMp3.start();
										settingsDialog.dismiss();
									}
								});

						alertCancelButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The toggle at the end of this handler already ran when
										// the dialog was shown. Flipping it back here lets the
										// next tap offer the choice again.
										mStartRecording = !mStartRecording;
										mPlayButton.setClickable(true);
										settingsDialog.dismiss();// Cancel
																	// popup
																	// after
																	// clicking
																	// cancel
																	// button.
									}
								});
						settingsDialog.show();// Ask whether to insert or
												// overwrite at the current
												// position.
					}
				} else {// When we stop recording a file.
					mRecordButton.setText("Record");
					// The elapsed time of this take is kept so a later session continues the
					// count.
					timeSwapBuff += timeInMilliseconds;// Set actual time
					customHandler.removeCallbacks(updateTimerThread);// Stop
																		// updating
																		// the
																		// time
																		// counter.
					mRecMicToMp3.stop();// Stop recording.
					// Merging runs off the UI thread. onPostExecute then reloads the player so the
					// duration and seekbar match the merged file.
					recordAudioOverwrite = true;
					new AsyncCaller().execute();
				}
				// This runs on every tap, including the one that only opens the insert or
				// overwrite dialog.
				mStartRecording = !mStartRecording;
				if (!mStartRecording) {
					mPlayButton.setClickable(false);
				} else {
					mPlayButton.setClickable(true);
				}
			}
		});

	}

	/**
	 * Builds "Month D, YYYY " with a trailing space, using the current day and year. This is the
	 * default stored date when none is picked.
	 */
	private void doDate(final String month) {
		dateString = new StringBuilder().append(month).append(" ").append(dd)
				.append(", ").append(yy).append(" ");
	}

	@Override
	public void onResume() {
		super.onResume();
		/* Set name from the list */

		touchToSetDate.setText("touch to set");
		touchToSetName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nameIntent = new Intent(NewRecordingActivity.this,
						NameListViewActivity.class);
				startActivity(nameIntent);
			}
		});
		// detectName is a static selection made in NameListViewActivity. It is read each time this
		// activity resumes after that list closes.
		if (NameListViewActivity.detectName >= 0) {

			fetchInfoAdapter.open();
			Cursor mCursor = fetchInfoAdapter
					.getSingleName(NameListViewActivity.detectName);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToLast();
			}
			touchToSetName.setText(mCursor.getString(1));

			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			fetchInfoAdapter.close();
		}
		/* end name from list */
		/* Set category from the list */
		touchToSetCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent catIntent = new Intent(NewRecordingActivity.this,
						CategoryListViewActivity.class);
				startActivity(catIntent);
			}
		});
		if (CategoryListViewActivity.detectCat >= 0) {
			fetchInfoAdapter.open();
			Cursor cCursor = fetchInfoAdapter
					.getSingleCat(CategoryListViewActivity.detectCat);
			if (cCursor != null && cCursor.getCount() != 0) {
				cCursor.moveToLast();
			}
			touchToSetCategory.setText(cCursor.getString(1));

			if (cCursor != null && !cCursor.isClosed()) {
				cCursor.close();
			}
			fetchInfoAdapter.close();
		}
		/* end category from list */

		/**
		 * Let the user pick a date.
		 */
		touchToSetDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dateTimeIntent = new Intent(NewRecordingActivity.this,
						DateAndTimeActivity.class);
				startActivity(dateTimeIntent);
			}
		});

		/* Show previous date when user want to update recording data */

		if (RecordingFragment.detect >= 0) {
			fetchInfoAdapter.open();
			Cursor mCursor = fetchInfoAdapter
					.getSingleRec(RecordingFragment.detect);
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToLast();
			}
			cursorDate = mCursor.getString(5);
			touchToSetDate.setText(mCursor.getString(5));
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			fetchInfoAdapter.close();
		}

		// A date picked in DateAndTimeActivity takes priority over both the stored date and
		// today's date.
		if (DateAndTimeActivity.theDte != null) {
			dateString = DateAndTimeActivity.theDte;
			touchToSetDate.setText(dateString);
		} else {
			if (RecordingFragment.detect < 0) {
				touchToSetDate.setText("touch to set");
			}
		}

		buttonSaveRecording.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * Set id and string value for audio record when save record
				 * button clicked.
				 */
				if (NameListViewActivity.detectName < 0) {
					nameIDToRecord = 0;
					nameToRecord = "Unnamed";
				} else {
					nameIDToRecord = NameListViewActivity.detectName;
					fetchInfoAdapter.open();
					Cursor nameCursor = fetchInfoAdapter
							.getSingleName(NameListViewActivity.detectName);
					if (nameCursor != null && nameCursor.getCount() != 0) {
						nameCursor.moveToLast();
					}
					nameToRecord = nameCursor.getString(1);

					if (nameCursor != null && !nameCursor.isClosed()) {
						nameCursor.close();
					}
					fetchInfoAdapter.close();
				}

				if (CategoryListViewActivity.detectCat < 0) {
					catIDToRecord = 0;
					catToRecord = "Uncategorized";
				} else {
					catIDToRecord = CategoryListViewActivity.detectCat;
					fetchInfoAdapter.open();
					Cursor catCursor = fetchInfoAdapter
							.getSingleCat(CategoryListViewActivity.detectCat);
					if (catCursor != null && catCursor.getCount() != 0) {
						catCursor.moveToLast();
					}
					catToRecord = catCursor.getString(1);

					if (catCursor != null && !catCursor.isClosed()) {
						catCursor.close();
					}
					fetchInfoAdapter.close();
				}

				/*
				 * Set date value if date is not selected by user or set
				 * previous date in case of updating recording data.
				 */
				if (DateAndTimeActivity.theDte == null
						&& RecordingFragment.detect >= 0) {
					dateToRecord = cursorDate;
				} else {
					dateToRecord = dateString.toString();
				}

				fetchInfoAdapter.open();
				/* Set variables to perform insert or update records for audio. */
				if (RecordingFragment.detect < 0) {
					recSet = new RecordSetterGetter(nameIDToRecord,
							catIDToRecord, nameToRecord, catToRecord,
							dateToRecord, mFileName, 0);
					fetchInfoAdapter.insertRecordIntoDB(recSet);
				} else {
					int recordID = RecordingFragment.detect;
					recSet = new RecordSetterGetter(recordID, nameIDToRecord,
							catIDToRecord, nameToRecord, catToRecord,
							dateToRecord, mFileName, 0);
					fetchInfoAdapter.updateRecordFromDB(recSet);
				}
				fetchInfoAdapter.close();
				/* end setting record variables from the selected values */
				isSaved = true;
				finish();// closing activity after saving data;
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			// Taking the shared player back resets it, which stops playback.
			mPlayer = MediaPlayerUtility.getMediaPlayer();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These static selections are shared with the list and picker activities. Resetting them
		// to -1 or null makes the next new recording start with no name, category, date or edit
		// target.
		NameListViewActivity.detectName = -1;
		CategoryListViewActivity.detectCat = -1;
		dateString = null;
		DateAndTimeActivity.theDte = null;
		touchToSetName.setText("touch to set");
		touchToSetCategory.setText("touch to set");
		touchToSetDate.setText("touch to set");
		if (recordAudioOverwrite) {
			recordAudioOverwrite = false;
		}
		RecordingFragment.detect = -1;
		insertOverwritePoint = 0;
		// Leaving ends a take in progress and the clocks, which would otherwise run on.
		mRecMicToMp3.stop();
		customHandler.removeCallbacks(updateTimerThread);
		customHandler.removeCallbacks(updateTimerThread2);
		seekHandler.removeCallbacks(run);
	}

	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};

	Runnable runRecord = new Runnable() {
		@Override
		public void run() {
			seekUpdationRecording();
		}
	};

	// when recording is started.
	public void seekUpdationRecording() {
		// While recording, progress is set to total. That exceeds any seekbar max, so the bar
		// shows full.
		if (mRecMicToMp3 != null) { // check currently audio recording is set or
									// not.
			recordNPlaySeekbar.setProgress(total); // Fill the seekbar while
													// recording.
		}
	}

	// Keeps the seekbar in step with the playing audio.
	public void seekUpdation() {

		if (mPlayer != null) {
			recordNPlaySeekbar.setProgress(mPlayer.getCurrentPosition());
			// Reposts itself every 1 ms for as long as mPlayer is non-null.
			seekHandler.postDelayed(run, 1);
		}
	}

	private class AsyncCaller extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdLoading = new ProgressDialog(NewRecordingActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading.setMessage("\tPlease Wait, Saving audio...");
			pdLoading.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Every mode appends the new take onto mFileName. An insert also appends the tail
			// split off earlier, and after an insert or overwrite STATUS goes back to plain
			// append.
			if (STATUS == AUDIO_MERGE) {
				Mp4ParserWrapper.append(mFileName, getTemporaryFileName());
			} else if (STATUS == INSERT_AUDIO) {
				Mp4ParserWrapper.append(mFileName, getTemporaryFileName());
				Mp4ParserWrapper.append(mFileName, getNextFileName());
				STATUS = AUDIO_MERGE;
			} else if (STATUS == OVERWRITE_AUDIO) {
				Mp4ParserWrapper.append(mFileName, getTemporaryFileName());
				STATUS = AUDIO_MERGE;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPlayer = MediaPlayerUtility.getMediaPlayer();
			try {
				mPlayer.setDataSource(mFileName);
				mPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			recordNPlaySeekbar.setMax(mPlayer.getDuration());
			audioDuration = mPlayer.getDuration();
			seconds = TimeUnit.MILLISECONDS.toSeconds(audioDuration);// Convert
																			// milliseconds
																			// to
																			// seconds.
			setTotalTimeCounter();
			// After a take recorded from the start, the bar sits at the end. Otherwise it stays at
			// the cursor where the take was recorded.
			if (length == 0) {
				recordNPlaySeekbar.setProgress(audioDuration);
			} else {
				recordNPlaySeekbar.setProgress(length);
			}
			recordNPlaySeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						// when user stops moving the progress handler
						public void onStopTrackingTouch(SeekBar seekBar) {
							customHandler.removeCallbacks(updateTimerThread2);
						}

						@Override
						// called when the user first touches the SeekBar
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						// called when the progress level has changed
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							if (fromUser) {
								timeSwapBuff = progress;
								startTime = SystemClock.uptimeMillis();
								customHandler.postDelayed(updateTimerThread2, 0);
								length = progress;
								restLength = audioDuration - length;
								mPlayer.seekTo(length);
							}

						}
					});
		}
	}
}
