package com.cyralio.transcription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrerio.http.ESAbsHttp;
import com.fenrerio.utility.MediaPlayerUtility;
import com.fenrerio.utility.TranscripionConstraints;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part around the app: starting the activities it asks for, the microphone and
 * the media player's file durations, and the WebView's fetches.
 */
final class AppTestSupport {

	static final String SERVER = TranscripionConstraints.server_url;

	private AppTestSupport() {
	}

	/** Idles the main looper until the condition holds; timers that repost at 0 ms must be stopped first. */
	static void await(BooleanSupplier condition) {
		// The 15 s cap makes a condition that never holds fail the test instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep lets background threads make progress between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the background tasks that the app starts from now on, until release runs them. */
	static PausedExecutorService holdTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks started from now on wait in this queue instead of running.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** Runs the held tasks and hands their results to the main thread; later tasks run at once. */
	static void release(PausedExecutorService tasks) {
		// The override is removed first, so any tasks that the held ones start run at once instead
		// of queuing again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		tasks.runAll();
		idle();
	}

	static ActivityController<TranscriptionMainActivity> startApp() {
		ActivityController<TranscriptionMainActivity> app = Robolectric.buildActivity(TranscriptionMainActivity.class).setup();
		idle();
		return app;
	}

	/** Starts the activity that the given one asked for, as the system would, pausing the one below. */
	static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from, Class<T> type) {
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		// Fails when the app asked for a different activity.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The caller is paused before the new activity starts, as the system does.
		from.pause();
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		idle();
		return controller;
	}

	/** Closes a finished activity and brings the one below it back. */
	static void back(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> below) {
		assertTrue(finished.get().isFinishing());
		// The finished activity is fully gone before the one below it resumes.
		finished.pause().stop().destroy();
		below.resume();
		idle();
	}

	/** Clears what the app keeps in static fields, as a new process would. */
	static void newProcess() {
		// All tests share one JVM, so any field missed here carries one test's state into the
		// next.
		RecordingFragment.detectRecord = -1;
		RecordingFragment.detect = -1;
		RecordingFragment.detectRecordId = -1;
		RecordingFragment.detectProgress = false;
		RecordingFragment.detectProgressUpSingle = false;
		RecordingFragment.detectRecordForProgress = -1;
		RecordingFragment.detectRecordForUploadAll = -1;
		RecordingFragment.res = null;
		RecordingFragmentListViewAdapter.aPlayer = null;
		RecordingFragmentListViewAdapter.singleAudioDuration = 0;
		RecordingFragmentListViewAdapter.media_length = 0;
		NameListViewActivity.detectName = -1;
		NameListViewActivity.detectActivityName = true;
		CategoryListViewActivity.detectCat = -1;
		CategoryListViewActivity.detectCatActivity = true;
		DateAndTimeActivity.theDte = null;
		TranscriptionFragent.mWebview = null;
		TranscriptionFragent.showDoc = 0;
		ESAbsHttp.responseCode = 0;
		// The field is private, so it is cleared by reflection; the next getMediaPlayer call then
		// builds a new player.
		ReflectionHelpers.setStaticField(MediaPlayerUtility.class, "mediaPlayer", null);
		// The media info provider is static too, so it is set again for every new process.
		playFilesBySize();
	}

	/** Stores a recording as NewRecordingActivity's Save does. */
	static void saveRecord(Context context, int nameId, String name, String date, File audio) {
		DatabaseAdapter db = new DatabaseAdapter(context).open();
		db.insertRecordIntoDB(new RecordSetterGetter(nameId, 0, name, "Uncategorized", date, audio.getAbsolutePath(), 0));
		db.close();
	}

	static long recordCount(Context context) {
		DatabaseAdapter db = new DatabaseAdapter(context).open();
		long count = db.countRecords();
		db.close();
		return count;
	}

	static void selectTab(Activity activity, int index) {
		ActionBar bar = activity.getActionBar();
		bar.selectTab(bar.getTabAt(index));
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static View row(ListView list, int position) {
		// populateItems creates the adapter's rows so that getChildAt can find them.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/** Every file's duration is its size at 4 bytes a millisecond, the recorder's 32 kbit/s. */
	static void playFilesBySize() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				(int) (new File((String) ReflectionHelpers.getField(source, "dataSource")).length() / 4), 0));
	}

	/** The last microphone that the app opened. */
	static AudioRecord microphone;

	/** The microphone hears a tone for the given milliseconds at 8 kHz, then nothing more. */
	static AtomicInteger speak(int millis) {
		// 8 kHz 16-bit mono is 16 bytes a millisecond, so 250 ms is 4000 bytes.
		AtomicInteger left = new AtomicInteger(millis * 16);
		ShadowAudioRecord.setSourceProvider(record -> {
			microphone = record;
			return new ShadowAudioRecord.AudioRecordSource() {
				int sample;

				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					// & ~1 keeps only whole 2-byte samples, so a 1-byte request gets nothing.
					int n = Math.min(size, left.get()) & ~1;
					if (n <= 0) {
						// Once the tone is used up, each read returns 0 after a short sleep, so
						// the recording loop does not spin.
						sleepQuietly();
						return 0;
					}
					for (int i = 0; i < n; i += 2) {
						// A 440 Hz tone at amplitude 8000. sample keeps counting across reads, so
						// the wave stays continuous.
						short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 8000.0));
						// Low byte first, matching the little-endian PCM the encoder is set up
						// for.
						data[offset + i] = (byte) value;
						data[offset + i + 1] = (byte) (value >> 8);
					}
					left.addAndGet(-n);
					return n;
				}
			};
		});
		return left;
	}

	/** Waits until the microphone has handed over all it was given. */
	static void awaitSpoken(AtomicInteger left) {
		long end = System.currentTimeMillis() + 15000;
		// Gives up after 15 s, and the assertion then reports how much was never read.
		while (left.get() > 0 && System.currentTimeMillis() < end) {
			sleepQuietly();
		}
		assertEquals(0, left.get());
	}

	private static void sleepQuietly() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A recording file under Transcription/ on external storage. */
	static File recordingFile(String name, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Transcription/" + name);
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Seeded with size, so a given size always produces the same bytes.
		new java.util.Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return file;
	}

	/** Signs a new account up with the service, as its sign-up page does, and returns its email. */
	static String signUp(String password) throws Exception {
		// A random address, so every run signs up a new account.
		String email = "user-" + UUID.randomUUID() + "@example.com";
		HttpURLConnection con = (HttpURLConnection) new URL(SERVER + "/customers/new/?device=android").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			os.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		}
		// Any status other than 200 fails the sign-up here.
		assertEquals(200, con.getResponseCode());
		return email;
	}

	/** Fetches a page of the service with the given cookie, as the WebView would. */
	static String fetch(String url, String cookie) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		// Bodies of error replies are read from the error stream, so a 4xx page is returned
		// instead of thrown.
		try (InputStream in = con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
