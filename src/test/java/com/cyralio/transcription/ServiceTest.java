package com.cyralio.transcription;

import static com.cyralio.transcription.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrerio.http.ESAbsHttp;
import com.fenrerio.http.HttpClient;
import com.fenrerio.utility.TranscripionConstraints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	ActivityController<TranscriptionMainActivity> app;

	@Before
	public void setUp() {
		newProcess();
		CookieManager.getInstance().removeAllCookies(null);
		app = startApp();
	}

	void selectTab(int index) {
		AppTestSupport.selectTab(app.get(), index);
	}

	/** Types the login into Settings and goes on to the given tab, which checks it. */
	void logIn(String email, String password, int tab) {
		selectTab(2);
		type(app.get(), R.id.editText_emailAddress, email);
		type(app.get(), R.id.editText_password, password);
		selectTab(tab);
	}

	static String latestDialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	static String firstLink(String page) {
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		return SERVER + m.group(1);
	}

	static String servicePage() throws Exception {
		return fetch(SERVER + "/?device=android", CookieManager.getInstance().getCookie(SERVER));
	}

	ListView list() {
		return app.get().findViewById(R.id.listOfRecords);
	}

	/** Saves recordings under the given names, one each, and shows them in the list. */
	void recordingsOf(String... names) throws Exception {
		app.pause();
		for (int i = 0; i < names.length; i++) {
			saveRecord(app.get(), i + 1, names[i], "March 7, 2025 ", recordingFile("TR-" + names[i] + ".mp3", 400 + i));
		}
		app.resume();
		idle();
	}

	int rowOf(String name) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			RecordSetterGetter entry = (RecordSetterGetter) list().getAdapter().getItem(i);
			if (entry.getType() == 2 && entry.getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	boolean uploadCompletedShows(String name) {
		return row(list(), rowOf(name)).findViewById(R.id.TextViewUploadCompleted).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theTranscriptionTabLogsInOrSaysWhatIsMissingOrWrong() throws Exception {
		String email = signUp("pw1");
		PausedExecutorService tasks = holdTasks();
		selectTab(1);
		selectTab(2);
		release(tasks);
		assertFalse("Loading... outlives a login check whose tab was left", ShadowDialog.getLatestDialog().isShowing());

		selectTab(1);
		await(() -> latestDialogTitle().contains("Email is Required"));

		logIn(email, "", 1);
		await(() -> latestDialogTitle().contains("Password is Required"));

		logIn(email, "wrong", 1);
		await(() -> latestDialogTitle().contains("Login Invalid"));
		assertEquals(401, ESAbsHttp.responseCode);

		logIn(email, "pw1", 1);
		await(() -> (SERVER + "/?device=android").equals(shadowOf(TranscriptionFragent.mWebview).getLastLoadedUrl()));
		assertEquals(200, ESAbsHttp.responseCode);
		assertTrue(servicePage().contains("<ul>"));
	}

	@Test
	public void uploadSendsTheSelectedRecordingAndThenAnother() throws Exception {
		String email = signUp("pw");
		recordingsOf("Alice", "Bob");
		logIn(email, "pw", 0);
		await(() -> ESAbsHttp.responseCode == HttpURLConnection.HTTP_OK);

		row(list(), rowOf("Alice")).findViewById(R.id.listItemButton).performClick();
		click(app.get(), R.id.uploadButton);
		await(() -> uploadCompletedShows("Alice"));

		// Bob's upload ends after the user has gone on to Settings: it is kept all the same
		row(list(), rowOf("Bob")).findViewById(R.id.listItemButton).performClick();
		PausedExecutorService tasks = holdTasks();
		click(app.get(), R.id.uploadButton);
		selectTab(2);
		release(tasks);
		selectTab(0);
		await(() -> uploadCompletedShows("Bob"));
		String page = servicePage();
		assertTrue(page, page.contains("Alice - TR-Alice.mp3"));
		assertTrue(page, page.contains("Bob - TR-Bob.mp3"));
	}

	@Test
	public void uploadWithNothingSelectedOrWhenNotLoggedInSaysSo() throws Exception {
		recordingsOf("Alice");
		click(app.get(), R.id.uploadButton);
		TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_description);
		assertEquals(app.get().getString(R.string.error_recording_not_selected), description.getText().toString());

		row(list(), rowOf("Alice")).findViewById(R.id.listItemButton).performClick();
		click(app.get(), R.id.uploadButton);
		description = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_description);
		assertEquals(app.get().getString(R.string.error_not_logged_in), description.getText().toString());
	}

	@Test
	public void uploadAllAsksThenSendsEveryRecordingUnderEveryName() throws Exception {
		String email = signUp("pw");
		logIn(email, "pw", 0);
		await(() -> ESAbsHttp.responseCode == HttpURLConnection.HTTP_OK);
		uploadAll(); // with nothing to send, the run ends at once
		await(() -> !RecordingFragment.detectProgress);

		PausedExecutorService tasks = holdTasks();
		recordingsOf("Carol", "Alice", "Bob", "Erin");
		release(tasks);
		recordingFile("TR-Erin.mp3", 0);
		// a row selected before the run, another tapped once the list is rebuilt after it
		row(list(), rowOf("Alice")).findViewById(R.id.listItemButton).performClick();
		uploadAll();
		await(() -> !RecordingFragment.detectProgress);
		row(list(), rowOf("Bob")).findViewById(R.id.listItemButton).performClick();
		String page = servicePage();
		for (String name : new String[] {"Alice", "Bob", "Carol"}) {
			assertTrue(page, page.contains(name + " - TR-" + name + ".mp3"));
			assertTrue(uploadCompletedShows(name));
		}
		assertFalse("the service refused Erin's empty file", page.contains("Erin") || uploadCompletedShows("Erin"));
	}

	void uploadAll() {
		click(app.get(), R.id.button_upload_all);
		ShadowDialog.getLatestDialog().findViewById(R.id.UploadAllRecsButton).performClick();
	}

	@Test
	public void aRecordingsDocumentLinkShowsItsTextAndAnotherLinkCannotBeLoaded() throws Exception {
		String email = signUp("pw");
		File audio = recordingFile("TR-Dana.mp3", 1234);
		HttpClient client = new HttpClient(TranscripionConstraints.transcription_upload_url);
		client.connectForMultipart();
		client.addFormPart("recording[email]", email);
		client.addFormPart("recording[name]", "Dana #2");
		client.addFormPart("recording[filename]", audio.getName());
		client.addFilePart("recording[recording_file]", audio.getName(), java.nio.file.Files.readAllBytes(audio.toPath()));
		client.finishMultipart();
		assertEquals("1", client.getResponse());

		logIn(email, "pw", 1);
		await(() -> shadowOf(TranscriptionFragent.mWebview).getWebViewClient() != null);
		WebView web = TranscriptionFragent.mWebview;
		WebViewClient pages = shadowOf(web).getWebViewClient();
		String cookie = CookieManager.getInstance().getCookie(SERVER);
		String recordingPage = firstLink(fetch(shadowOf(web).getLastLoadedUrl(), cookie));
		assertFalse(pages.shouldOverrideUrlLoading(web, recordingPage));
		assertTrue(pages.shouldOverrideUrlLoading(web, firstLink(fetch(recordingPage, cookie))));
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>Patient: Dana #2</p>") && html.contains("<p>Size: 1234 bytes</p>"));

		selectTab(0);
		selectTab(1);
		await(() -> shadowOf(TranscriptionFragent.mWebview).getWebViewClient() != null);
		WebView again = TranscriptionFragent.mWebview;
		WebViewClient client2 = shadowOf(again).getWebViewClient();
		assertFalse(client2.shouldOverrideUrlLoading(again, recordingPage));
		assertTrue(client2.shouldOverrideUrlLoading(again, recordingPage));
		await(() -> "Unable to load document".equals(ShadowToast.getTextOfLatestToast()));
	}
}
