package com.cyralio.transcription;

import static com.cyralio.transcription.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrerio.utility.MediaPlayerUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	ActivityController<TranscriptionMainActivity> app;
	ActivityController<NewRecordingActivity> recorder;

	@Before
	public void setUp() {
		newProcess();
		app = startApp();
	}

	NewRecordingActivity openRecorder() {
		click(app.get(), R.id.addNewButton);
		recorder = follow(app, NewRecordingActivity.class);
		return recorder.get();
	}

	/** Record, let the microphone hear the given milliseconds, Stop, and wait for the merge. */
	void take(NewRecordingActivity rec, int millis) {
		AtomicInteger mic = speak(millis);
		rec.findViewById(R.id.RecordButton).performClick();
		awaitSpoken(mic);
		stopTake(rec);
	}

	void stopTake(NewRecordingActivity rec) {
		long before = ((SeekBar) rec.findViewById(R.id.recNPlaySeekbar)).getMax();
		rec.findViewById(R.id.RecordButton).performClick();
		await(() -> ((SeekBar) rec.findViewById(R.id.recNPlaySeekbar)).getMax() != before);
	}

	static File recording() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Transcription")
				.listFiles((dir, name) -> name.startsWith("TR"));
		assertEquals(1, files.length);
		return files[0];
	}

	static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	static byte[] temporary() throws Exception {
		return bytes(new File(Environment.getExternalStorageDirectory(), "Transcription/Temporary.mp3"));
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	static MediaPlayer sharedPlayer() {
		return ReflectionHelpers.getStaticField(MediaPlayerUtility.class, "mediaPlayer");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Moves the seek bar as a user's drag does. */
	static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	@Test
	public void newRecordingIsRecordedPlayedAndSavedAsUnnamedUncategorizedToday() throws Exception {
		NewRecordingActivity rec = openRecorder();
		take(rec, 2000);
		byte[] mp3 = bytes(recording());
		assertEquals(2000 * 4, mp3.length, 1200);
		assertEquals((byte) 0xFF, mp3[0]);

		rec.findViewById(R.id.playImidiateButton).performClick();
		assertTrue(sharedPlayer().isPlaying());
		assertEquals("Stop", text(rec.getWindow().getDecorView(), R.id.playImidiateButton));
		assertEquals("0:02", text(rec.getWindow().getDecorView(), R.id.text_view_total_time));
		rec.findViewById(R.id.playImidiateButton).performClick();
		assertFalse(sharedPlayer().isPlaying());

		click(rec, R.id.button_save);
		back(recorder, app);
		ListView list = app.get().findViewById(R.id.listOfRecords);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Unnamed", text(row(list, 0), R.id.TextViewName));
		assertEquals("Uncategorized", text(row(list, 1), R.id.TextViewCat2));
		assertEquals(new SimpleDateFormat("MMMM d, yyyy ", Locale.ENGLISH).format(new Date()),
				text(row(list, 1), R.id.TextViewDate2));
	}

	@Test
	public void anotherTakeFromTheStartIsAppended() throws Exception {
		NewRecordingActivity rec = openRecorder();
		take(rec, 1000);
		byte[] first = bytes(recording());
		take(rec, 1500);
		assertArrayEquals(concat(first, temporary()), bytes(recording()));
	}

	@Test
	public void insertPutsTheTakeAtTheCursorAndOverwriteReplacesTheRest() throws Exception {
		NewRecordingActivity rec = openRecorder();
		take(rec, 2000);
		byte[] original = bytes(recording());
		SeekBar bar = rec.findViewById(R.id.recNPlaySeekbar);

		drag(bar, 500);
		AtomicInteger mic = speak(1000);
		rec.findViewById(R.id.RecordButton).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.insertButton).performClick();
		awaitSpoken(mic);
		stopTake(rec);
		int tailEnd = Math.min(original.length, 2000 + (original.length / 4 - 500) * 4);
		byte[] inserted = concat(Arrays.copyOfRange(original, 0, 2000), temporary(),
				Arrays.copyOfRange(original, 2000, tailEnd));
		assertArrayEquals(inserted, bytes(recording()));

		drag(bar, 250);
		mic = speak(500);
		rec.findViewById(R.id.RecordButton).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.overwriteButton).performClick();
		awaitSpoken(mic);
		stopTake(rec);
		assertArrayEquals(concat(Arrays.copyOfRange(inserted, 0, 1000), temporary()), bytes(recording()));
	}

	@Test
	public void cancelOnTheInsertOrOverwriteChoiceRecordsNothing() throws Exception {
		NewRecordingActivity rec = openRecorder();
		take(rec, 1000);
		byte[] original = bytes(recording());
		drag(rec.findViewById(R.id.recNPlaySeekbar), 300);
		AtomicInteger mic = speak(1000);
		rec.findViewById(R.id.RecordButton).performClick();
		idle();
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.cancelButton).performClick();
		idle();
		assertFalse(choice.isShowing());
		assertEquals(16000, mic.get());
		assertArrayEquals(original, bytes(recording()));

		rec.findViewById(R.id.RecordButton).performClick();
		idle();
		assertNotSame(choice, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void closeAsksThenDiscardLeavesWithoutSavingAndCancelStays() {
		NewRecordingActivity rec = openRecorder();
		take(rec, 500);
		click(rec, R.id.button_close_nr);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelRecButton).performClick();
		assertFalse(rec.isFinishing());

		// Discard in the middle of a take: the microphone and the clock stop with the screen.
		AtomicInteger mic = speak(300);
		rec.findViewById(R.id.RecordButton).performClick();
		awaitSpoken(mic);
		rec.findViewById(R.id.button_close_nr).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.DiscardRecButton).performClick();
		assertTrue(rec.isFinishing());
		recorder.pause().stop().destroy();
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 100 && !main.isIdle(); i++) {
			main.runOneTask();
		}
		assertTrue("the recording clock runs on", main.isIdle());
		app.resume();
		idle();
		assertEquals(0, recordCount(app.get()));
		assertEquals(0, ((ListView) app.get().findViewById(R.id.listOfRecords)).getAdapter().getCount());
	}

	/** Opens the app with one saved recording of 2 s and selects it in the list. */
	View selectSavedRecording() throws Exception {
		app.pause();
		saveRecord(app.get(), 0, "Unnamed", "March 7, 2025 ", recordingFile("TR1.mp3", 8000));
		app.resume();
		idle();
		View row = row(app.get().findViewById(R.id.listOfRecords), 1);
		row.findViewById(R.id.listItemButton).performClick();
		return row;
	}

	@Test
	public void aRecordingInTheListPlaysAndPauses() throws Exception {
		View row = selectSavedRecording();
		View play = row.findViewById(R.id.playAudioButton2);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertTrue(sharedPlayer().isPlaying());
		assertEquals("0:02", text(app.get().getWindow().getDecorView(), R.id.timer3));
		assertEquals(1500, ((SeekBar) app.get().findViewById(R.id.audioPlaySeekbar)).getMax());
		play.performClick();
		assertFalse(sharedPlayer().isPlaying());
		play.performClick();
		assertTrue(sharedPlayer().isPlaying());
		app.get().findViewById(R.id.addNewButton).performClick();
		assertFalse(sharedPlayer().isPlaying());
	}

	@Test
	public void aRecordingWhoseFileIsGoneDoesNotShowAsPlaying() throws Exception {
		View row = selectSavedRecording();
		File audio = recording();
		audio.delete();
		// as a device's player does, refuse the missing file
		ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getAbsolutePath()), new FileNotFoundException(audio.getPath()));
		ToggleButton play = row.findViewById(R.id.playAudioButton2);
		play.performClick();
		assertFalse(play.isChecked());
		play.performClick();
		assertFalse("the second tap pauses instead of trying again", play.isChecked());
		assertFalse(sharedPlayer().isPlaying());
	}

	@Test
	public void editOpensTheRecordingAndSaveUpdatesIt() throws Exception {
		View row = selectSavedRecording();
		File audio = recording();
		row.findViewById(R.id.TextViewEditItem).performClick();
		recorder = follow(app, NewRecordingActivity.class);
		NewRecordingActivity rec = recorder.get();
		assertEquals("Unnamed", text(rec.getWindow().getDecorView(), R.id.touchToSetNameTV));
		assertEquals("Uncategorized", text(rec.getWindow().getDecorView(), R.id.touchToSetCatagory));
		assertEquals("March 7, 2025 ", text(rec.getWindow().getDecorView(), R.id.touchToSetDateOfService));

		take(rec, 1000);
		assertEquals(8000 + temporary().length, audio.length());
		click(rec, R.id.button_save);
		back(recorder, app);
		assertEquals(1, recordCount(app.get()));
		ListView list = app.get().findViewById(R.id.listOfRecords);
		assertEquals("March 7, 2025 ", text(row(list, 1), R.id.TextViewDate2));
	}

	@Test
	public void deleteRemovesTheSelectedRecording() throws Exception {
		selectSavedRecording();
		click(app.get(), R.id.button_delete);
		assertEquals(0, recordCount(app.get()));
		assertEquals(0, ((ListView) app.get().findViewById(R.id.listOfRecords)).getAdapter().getCount());
	}
}
