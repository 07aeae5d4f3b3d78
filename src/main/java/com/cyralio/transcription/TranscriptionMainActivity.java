/*
 * Hosts the app's three action-bar tabs (recording, transcription and settings). Each tab is
 * backed by one fragment instance created along with the activity and handed to a TabListener. On
 * creation the activity copies a bundled database file from the assets into the app's databases
 * directory if it is not there yet, and starts the cookie sync manager. While the transcription
 * tab is showing, back presses go through its static WebView's history and keep its link counter
 * in step.
 */
package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TranscriptionMainActivity extends FragmentActivity {

	ActionBar.Tab recordingTab, transcriptionTab, settingsTab;

	TextView recTV, transTV, setTV;

	Fragment recordingTabFragment = new RecordingFragment();
	Fragment transcriptionTabFragment = new TranscriptionFragent();
	Fragment settingsTabFragment = new SettingsFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transcription_main);

		// The same path that getDatabasePath would give for this name.
		File databasesDir = new File(getApplicationInfo().dataDir, "databases");
		File dbFile = new File(databasesDir, "TRANSCRIPTION_DB.db");
		// copy the bundled database from the assets on first start, and again after a failed copy
		if (!dbFile.exists()) {
			// The result of mkdir is not checked; if the directory is missing, FileOutputStream
			// throws and the catch below handles it.
			databasesDir.mkdir();
			try (InputStream dbIn = getAssets().open("TRANSCRIPTION_DB.db");
				OutputStream dbOut = new FileOutputStream(dbFile)) {
				byte[] buffer = new byte[1024];
				int length;
			    while ((length = dbIn.read(buffer)) > 0) {
			    	dbOut.write(buffer, 0, length);
			    }
			} catch (Exception e) {
				e.printStackTrace();
				// A half-written file would pass the exists check and never be replaced, so it is
				// removed.
				dbFile.delete();
			}
		}

		CookieSyncManager.createInstance(this);

		final RelativeLayout custom = new RelativeLayout(
				getApplicationContext());
		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		custom.setLayoutParams(params);
		custom.setGravity(Gravity.CENTER);

		ActionBar actionBar = getActionBar();

		actionBar.show();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowCustomEnabled(true);
		recTV = findViewById(R.id.recordingTv);
		transTV = findViewById(R.id.transcriptionTv);
		setTV = findViewById(R.id.settingsTv);

		actionBar.setIcon(R.drawable.icon_replace);
		actionBar.setDisplayShowTitleEnabled(false);
		// Tab mode replaces the standard mode set above; the tabs use TextViews from the activity
		// layout as their custom views.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		recordingTab = actionBar
				.newTab()
				.setCustomView(
						recTV);
		transcriptionTab = actionBar
				.newTab()
				.setCustomView(
						transTV);
		settingsTab = actionBar
				.newTab()
				.setCustomView(
						setTV);

		recordingTab
				.setTabListener(new TabListener(recordingTabFragment));
		transcriptionTab.setTabListener(new TabListener(
				transcriptionTabFragment));

		settingsTab.setTabListener(new TabListener(settingsTabFragment));

		// The first tab added becomes the selected one, so the recording fragment is shown at
		// start.
		actionBar.addTab(recordingTab);
		actionBar.addTab(transcriptionTab);
		actionBar.addTab(settingsTab);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.transcription_main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		WebView web = TranscriptionFragent.mWebview;
		try {
			// only the Transcription tab's own page goes back
			if (transcriptionTabFragment.isAdded() && web.canGoBack() == true) {
				web.goBack();
				// Undoes one counted link, so the next tap can again bring showDoc to 2 and open a
				// document.
				TranscriptionFragent.showDoc--;
			} else {
				super.onBackPressed();
			}

		} catch (Exception e) {
			super.onBackPressed();

			e.printStackTrace();
		}
	}

}
