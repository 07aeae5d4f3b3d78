/*
 * Drives the app's screens under Robolectric the way a user would. AppTestSupport starts each
 * activity the app asks for and closes the finished ones. Each test begins from cleared static
 * fields and a freshly started main activity. The tests then check the tabs, the name and category
 * lists, the date picker, the saved login, deleting all records, screen inversion, the sign-up
 * link and WebView back navigation. Steps must stay in order: each follow call consumes the next
 * started intent and pauses the activity below, and back needs the top activity to be finishing.
 */
package com.cyralio.transcription;

import static com.cyralio.transcription.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies the Android framework on the JVM, so the activities, dialogs, database and
 * preferences run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The main activity's controller; setUp replaces it before each test, and the restart test
	 * swaps in a new one.
	 */
	ActivityController<TranscriptionMainActivity> app;

	@Before
	public void setUp() {
		// Static fields outlive an activity within the same JVM, so they are reset first;
		// otherwise a pick or a WebView from an earlier test would carry over.
		newProcess();
		app = startApp();
	}

	void selectTab(int index) {
		AppTestSupport.selectTab(app.get(), index);
	}

	/**
	 * Returns the labels in adapter order, for example [Adam, Unnamed, zed] after the three adds
	 * in the names test.
	 */
	static List<String> shown(ListView list, int textId) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return names;
	}

	@Test
	public void startsOnTheRecordingTabAndEachTabShowsItsScreen() {
		TranscriptionMainActivity main = app.get();
		File db = main.getDatabasePath(DatabaseAdapter.DATABASE_NAME);
		// Opens the database file read-only and counts the sqlite_master entries named after the
		// three tables; 3 means all of them exist on first start.
		SQLiteDatabase copied = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(3, DatabaseUtils.longForQuery(copied, "SELECT count(*) FROM sqlite_master WHERE name IN (?, ?, ?)",
				new String[] {DatabaseAdapter.DATABASE_TABLE1, DatabaseAdapter.DATABASE_TABLE2, DatabaseAdapter.DATABASE_TABLE3}));
		copied.close();

		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Recording", ((TextView) bar.getTabAt(0).getCustomView()).getText());
		assertEquals("Transcription", ((TextView) bar.getTabAt(1).getCustomView()).getText());
		assertEquals("Settings", ((TextView) bar.getTabAt(2).getCustomView()).getText());
		// Index 0 is selected at start, and its fragment is the one in fragment_container.
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof RecordingFragment);
		assertNotNull(main.findViewById(R.id.addNewButton));
		selectTab(1);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TranscriptionFragent);
		assertNotNull(main.findViewById(R.id.transcriptionWebView));
		selectTab(2);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
		assertNotNull(main.findViewById(R.id.editText_emailAddress));
		// TabListener replaces the container's fragment, so the Recording tab's button is gone
		// once Settings shows.
		assertNull(main.findViewById(R.id.addNewButton));
	}

	@Test
	public void namesAreListedSortedAddedAndDeletedAndThePickShowsOnTheRecordingScreen() {
		selectTab(2);
		click(app.get(), R.id.patient);
		ActivityController<NameListViewActivity> names = follow(app, NameListViewActivity.class);
		ListView list = names.get().findViewById(R.id.nameListView);
		// A fresh database holds only the default name, and its delete view is hidden.
		assertEquals(List.of("Unnamed"), shown(list, R.id.TextView01));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.TextView02).getVisibility());

		// The blank entry checks that an empty name adds no row: three attempts give only two new
		// rows.
		for (String name : new String[] {"zed", "", "Adam"}) {
			click(names.get(), R.id.button_add_new_name);
			ActivityController<AddNewNameActivity> add = follow(names, AddNewNameActivity.class);
			type(add.get(), R.id.addNameEditText, name);
			click(add.get(), R.id.button_done);
			back(add, names);
		}
		// Rows come back sorted: Adam, then Unnamed, then zed.
		assertEquals(List.of("Adam", "Unnamed", "zed"), shown(list, R.id.TextView01));

		// Deleting row 0 removes Adam at once, and the list still shows the same after a pause and
		// resume.
		row(list, 0).findViewById(R.id.TextView02).performClick();
		assertEquals(List.of("Unnamed", "zed"), shown(list, R.id.TextView01));
		names.pause().resume();
		assertEquals(List.of("Unnamed", "zed"), shown(list, R.id.TextView01));
		// Opened from Settings, a tap on a row does not close the list, unlike the pick from the
		// recorder below.
		shadowOf(list).performItemClick(1);
		assertFalse(names.get().isFinishing());
		names.pause().stop().destroy();

		// follow paused the main activity, so it is resumed before its tabs are used again.
		app.resume();
		selectTab(0);
		click(app.get(), R.id.addNewButton);
		ActivityController<NewRecordingActivity> recorder = follow(app, NewRecordingActivity.class);
		click(recorder.get(), R.id.touchToSetNameTV);
		names = follow(recorder, NameListViewActivity.class);
		// After the deletion, row 1 is zed; picking it finishes the list, which back checks, and
		// the recorder's name label then reads zed.
		shadowOf((ListView) names.get().findViewById(R.id.nameListView)).performItemClick(1);
		back(names, recorder);
		assertEquals("zed", ((TextView) recorder.get().findViewById(R.id.touchToSetNameTV)).getText().toString());
	}

	@Test
	public void categoriesAreListedSortedAddedAndDeletedAndThePickShowsOnTheRecordingScreen() {
		selectTab(2);
		click(app.get(), R.id.categoryShow);
		ActivityController<CategoryListViewActivity> cats = follow(app, CategoryListViewActivity.class);
		ListView list = cats.get().findViewById(R.id.catListView);
		assertEquals(List.of("Uncategorized"), shown(list, R.id.TextViewCatName));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.TextViewCatdel).getVisibility());

		// As with names, the blank entry adds nothing, so the list grows from one row to three.
		for (String cat : new String[] {"Referral", "", "Consult"}) {
			click(cats.get(), R.id.button_add_new_category);
			ActivityController<NewCategoryActivity> add = follow(cats, NewCategoryActivity.class);
			type(add.get(), R.id.addCategoryEditText, cat);
			click(add.get(), R.id.button_done_category);
			back(add, cats);
		}
		assertEquals(List.of("Consult", "Referral", "Uncategorized"), shown(list, R.id.TextViewCatName));
		// Row 1 is Referral; unlike the names test, the list is read only after a pause and
		// resume.
		row(list, 1).findViewById(R.id.TextViewCatdel).performClick();
		cats.pause().resume();
		assertEquals(List.of("Consult", "Uncategorized"), shown(list, R.id.TextViewCatName));
		cats.pause().stop().destroy();

		app.resume();
		selectTab(0);
		click(app.get(), R.id.addNewButton);
		ActivityController<NewRecordingActivity> recorder = follow(app, NewRecordingActivity.class);
		click(recorder.get(), R.id.touchToSetCatagory);
		cats = follow(recorder, CategoryListViewActivity.class);
		// After the deletion, row 0 is Consult.
		shadowOf((ListView) cats.get().findViewById(R.id.catListView)).performItemClick(0);
		back(cats, recorder);
		assertEquals("Consult", ((TextView) recorder.get().findViewById(R.id.touchToSetCatagory)).getText().toString());
	}

	@Test
	public void thePickedDateOfServiceShowsAndIsSavedWhileLeavingWithoutAPickChangesNothing() {
		click(app.get(), R.id.addNewButton);
		ActivityController<NewRecordingActivity> recorder = follow(app, NewRecordingActivity.class);
		TextView date = recorder.get().findViewById(R.id.touchToSetDateOfService);

		click(recorder.get(), R.id.touchToSetDateOfService);
		ActivityController<DateAndTimeActivity> picker = follow(recorder, DateAndTimeActivity.class);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dismiss listener, which finishes the picker activity as back requires.
		idle();
		back(picker, recorder);
		assertEquals("touch to set", date.getText().toString());

		click(recorder.get(), R.id.touchToSetDateOfService);
		picker = follow(recorder, DateAndTimeActivity.class);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so 2 is March; the expected text keeps the
		// trailing space that DateAndTimeActivity appends.
		dialog.updateDate(2025, 2, 7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		back(picker, recorder);
		assertEquals("March 7, 2025 ", date.getText().toString());

		// Save finishes the recorder, and the stored date then appears in row 1 of the record
		// list.
		click(recorder.get(), R.id.button_save);
		back(recorder, app);
		ListView list = app.get().findViewById(R.id.listOfRecords);
		assertEquals("March 7, 2025 ", ((TextView) row(list, 1).findViewById(R.id.TextViewDate2)).getText().toString());
	}

	@Test
	public void emailAndPasswordStayAfterLeavingTheTabAndAfterARestart() {
		selectTab(2);
		// The values are only typed here, not submitted, so leaving the tab is what must store
		// them.
		type(app.get(), R.id.editText_emailAddress, "doctor@example.com");
		type(app.get(), R.id.editText_password, "secret");
		// Switching away pauses Settings, and TabListener makes that pause happen before the next
		// tab starts.
		selectTab(0);
		selectTab(2);
		assertEquals("doctor@example.com", ((TextView) app.get().findViewById(R.id.editText_emailAddress)).getText().toString());
		SettingsFragment settings = (SettingsFragment) app.get().getFragmentManager().findFragmentById(R.id.fragment_container);
		// The keys UserPrefe and passPrefe hold what was typed.
		assertEquals("doctor@example.com", settings.getUserDetails().get("UserPrefe"));
		assertEquals("secret", settings.getUserDetails().get("passPrefe"));
		// Restarting without newProcess checks that the values come back from what was stored, not
		// from the old activity.
		app.pause().stop().destroy();

		app = startApp();
		selectTab(2);
		assertEquals("doctor@example.com", ((TextView) app.get().findViewById(R.id.editText_emailAddress)).getText().toString());
		assertEquals("secret", ((TextView) app.get().findViewById(R.id.editText_password)).getText().toString());
	}

	@Test
	public void deleteAllRecordsAsksAndOnlyYesEmptiesTheList() throws Exception {
		app.pause();
		// Two records, each with a 400-byte file (100 ms at 4 bytes a millisecond), go straight
		// into the database while the activity is paused.
		saveRecord(app.get(), 0, "Unnamed", "March 7, 2025 ", recordingFile("TR1.mp3", 400));
		saveRecord(app.get(), 0, "Unnamed", "March 8, 2025 ", recordingFile("TR2.mp3", 400));
		app.resume();
		selectTab(2);

		click(app.get(), R.id.delete_record_tv);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, recordCount(app.get()));

		click(app.get(), R.id.delete_record_tv);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		selectTab(0);
		assertEquals(0, ((ListView) app.get().findViewById(R.id.listOfRecords)).getAdapter().getCount());
	}

	@Test
	public void invertDisplayTurnsTheScreenWhenRotationIsAllowedAndSaysSoWhenNot() {
		selectTab(2);
		ToggleButton invert = app.get().findViewById(R.id.btn_invert_display);
		invert.performClick();
		// With auto-rotation off, as it is at the start here, the toggle shows this toast and
		// stays unchecked.
		assertEquals("Rotation is disabled. Please enable it from device settings.", ShadowToast.getTextOfLatestToast());
		assertFalse(invert.isChecked());

		// With auto-rotation on, the toggle switches between reverse portrait and portrait.
		Settings.System.putInt(app.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		invert.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, app.get().getRequestedOrientation());
		invert.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.get().getRequestedOrientation());
	}

	@Test
	public void newUserOpensTheServicesSignUpPageInTheBrowser() throws Exception {
		selectTab(2);
		click(app.get(), R.id.button_new_user);
		Intent browser = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The URL is the service's sign-up page with device=android; fetch then loads it from the
		// live service, so this test needs the network.
		assertEquals(SERVER + "/customers/new/?device=android", browser.getDataString());
		assertTrue(fetch(browser.getDataString(), null).contains("name=\"password\""));
	}

	@Test
	public void backGoesBackInTheWebViewWhileItCanAndOtherwiseLeaves() {
		selectTab(1);
		// Two history entries make canGoBack true only once: the first back press steps the
		// WebView back and keeps the activity, and the second finishes it.
		shadowOf(TranscriptionFragent.mWebview).pushEntryToHistory(SERVER + "/?device=android");
		shadowOf(TranscriptionFragent.mWebview).pushEntryToHistory(SERVER + "/recordings/0");
		app.get().onBackPressed();
		assertFalse(app.get().isFinishing());
		assertFalse(TranscriptionFragent.mWebview.canGoBack());
		app.get().onBackPressed();
		assertTrue(app.get().isFinishing());
	}
}
