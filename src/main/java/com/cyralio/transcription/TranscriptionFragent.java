/*
 * Shows the transcription web app inside a tab. Each time the fragment resumes, it reads the
 * stored user name and password from the "prefs" preferences and records them in the session. It
 * then checks those credentials against the server on a background task. When the static response
 * code from that check is HTTP 200, the static WebView is set up and loaded with the server page.
 * Otherwise a dialog says whether the email, the password or the login is at fault. Link taps in
 * the page are counted in the static showDoc, which onPause resets and the activity lowers on back
 * navigation, so the second link opens a downloaded document rendered as HTML.
 */
package com.cyralio.transcription;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.fenrerio.http.ESAbsHttp;
import com.fenrerio.utility.TranscripionConstraints;

import java.io.BufferedReader;
import java.net.HttpURLConnection;

public class TranscriptionFragent extends Fragment {

	BufferedReader in = null;
	String UserName = null;
	String Password = null;
	String BaseUrl;
	public static final String TAG = "X";

	/**
	 * Static so the hosting activity can reach it for back navigation; it is null until
	 * onCreateView runs and again once onDestroyView has run.
	 */
	public static WebView mWebview;
	/**
	 * Counts links followed since the last pause; a value of exactly 2 marks the link that is
	 * downloaded and shown as a document.
	 */
	public static int showDoc = 0;
	String mresult;

	SessionManager manager;
	SettingsFragment settingsObj = new SettingsFragment();

	View rootView;

	Button popupCancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CookieManager.getInstance().setAcceptCookie(true);

		rootView = inflater.inflate(R.layout.transcription_fragment, container,
				false);

		// instantiating the session Manager
		manager = new SessionManager(getActivity());

		BaseUrl = TranscripionConstraints.server_url + "/transcriptions.iphone?device=iphone";

		mWebview = rootView.findViewById(R.id.transcriptionWebView);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the view is gone; keeping its WebView would keep the activity too
		mWebview = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Check User login Data
		getActivity().getActionBar().setHomeButtonEnabled(true);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"prefs", Context.MODE_PRIVATE);
		// A missing key yields an empty string, which onPostExecute uses to pick the "Email is
		// Required" or "Password is Required" dialog.
		UserName = preferences.getString("UserPrefe", "");
		Password = preferences.getString("passPrefe", "");
		getActivity().getActionBar().setCustomView(
				R.layout.layout_transcription_actionbar);

		manager.createLoginSession(UserName, Password);

		// doInBackground ignores the URL passed here and checks UserName and Password, read just
		// above, instead.
		new DownloadFilesTask().execute(TranscripionConstraints.login_url);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A return to the tab starts counting links from zero again.
		showDoc = 0;
	}

	/**
	 * Checks the credentials off the UI thread while a non-cancelable progress dialog blocks the
	 * screen, then either loads the page or shows a login error dialog.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, String> {

		/**
		 * Captured when onResume constructs the task, so the dialog and the destroyed check both
		 * refer to that activity even if the fragment is later detached.
		 */
		Activity activity = getActivity();
		ProgressDialog pdLoading = new ProgressDialog(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading.setMessage("\tLoading...");
			pdLoading.show();
			pdLoading.setCancelable(false);

		}

		@Override
		protected String doInBackground(final String... params) {
			String response = null;
			try {
				// An exception leaves response null; onPostExecute decides by the static
				// ESAbsHttp.responseCode rather than by this return value.
				response = ESAbsHttp.checkDBwithJson(UserName, Password);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// A closed screen took the dialog's window with it; a tab that was left shows nothing.
			if (!activity.isDestroyed()) {
				pdLoading.dismiss();
			}
			if (!isAdded()) {
				return;
			}
			// Success is judged by the status code that the check left in ESAbsHttp, not by the
			// returned body.
			if (ESAbsHttp.responseCode == HttpURLConnection.HTTP_OK) {
				mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
						true);
				mWebview.getSettings().setSupportMultipleWindows(true);
				mWebview.getSettings().setSupportZoom(true);
				mWebview.getSettings().setRenderPriority(
						WebSettings.RenderPriority.HIGH);
				mWebview.getSettings().setSavePassword(true);
				mWebview.setVerticalScrollBarEnabled(true);
				mWebview.setHorizontalScrollBarEnabled(true);
				mWebview.getSettings().setAppCacheEnabled(true);
				mWebview.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				mWebview.getSettings().setAppCacheMaxSize(200);
				// for HTML5 loc db
				mWebview.getSettings().setDatabaseEnabled(true);

				// Clearing the cache, together with LOAD_NO_CACHE, makes the page come fresh from
				// the server.
				mWebview.clearCache(true);
				mWebview.loadUrl(TranscripionConstraints.server_url + "/?device=android");
				// The client is installed right after loadUrl; it lets the WebView follow every
				// link except the one that brings showDoc to 2.
				mWebview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						++showDoc;
						// the second link followed is a document: download and show it as HTML
						if (showDoc == 2) {
							// Taken on the UI thread before the worker starts, so the worker posts
							// its result to the activity that was current when the link was
							// tapped.
							final Activity ctx = getActivity();
							Thread thr = new Thread(new Runnable() {
								@Override
								public void run() {
									final String result = ESAbsHttp
											.downloadMicrosoftDocumentAndParse(url);
									// An empty result from the download-and-parse call counts as
									// failure and shows a toast; anything else is rendered in the
									// tapped WebView.
									if ("".equals(result)) {
										Runnable showUnableToPreviewDialog = new Runnable() {
											@Override
											public void run() {
												Toast.makeText(ctx,
														"Unable to load document",
														Toast.LENGTH_SHORT)
														.show();
											}
										};
										// Both outcomes go back through runOnUiThread because
										// toasts and WebView calls belong on the UI thread, not on
										// this worker.
										ctx.runOnUiThread(showUnableToPreviewDialog);
									} else {
										Runnable showHtml = new Runnable() {
											@Override
											public void run() {
												view.loadDataWithBaseURL(null, result,
														"text/html", "UTF-8", null);
											}
										};
										ctx.runOnUiThread(showHtml);
									}
								}
							});
							thr.start();
							// True keeps the WebView from loading the document URL itself; false
							// lets it navigate normally.
							return true;
						} else {
							return false;
						}
					}
				});

			} else if (UserName.equalsIgnoreCase("")) {
				// The user name is tested before the password, so with both fields empty only the
				// email dialog appears.
				final Dialog TranscriptionDialog = new Dialog(getActivity());
				TranscriptionDialog.setTitle("\t \t \t \t Email is Required");
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View loginDialogView = inflater.inflate(
						R.layout.login_notification_popup, null, false);
				TranscriptionDialog.setContentView(loginDialogView);

				// Set up the dismiss button
				popupCancelButton = loginDialogView
						.findViewById(R.id.cancelPopupButton);
				popupCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TranscriptionDialog.dismiss();
					}
				});

				TranscriptionDialog.show();
			} else if (Password.equalsIgnoreCase("")) {
				// Reached only with a non-empty user name and an empty password.
				final Dialog TranscriptionDialog = new Dialog(getActivity());
				TranscriptionDialog.setTitle("\t \t Password is Required");
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View loginDialogView = inflater.inflate(
						R.layout.login_notification_popup, null, false);
				TranscriptionDialog.setContentView(loginDialogView);

				// Set up the dismiss button
				popupCancelButton = loginDialogView
						.findViewById(R.id.cancelPopupButton);
				popupCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TranscriptionDialog.dismiss();
					}
				});

				TranscriptionDialog.show();
			} else {
				// Any non-200 code with both fields non-empty lands here.
				final Dialog TranscriptionDialog = new Dialog(getActivity());
				TranscriptionDialog.setTitle("\t \t \t \t \t \t Login Invalid");
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View loginDialogView = inflater.inflate(
						R.layout.login_notification_popup, null, false);
				TranscriptionDialog.setContentView(loginDialogView);

				// Set up the dismiss button
				popupCancelButton = loginDialogView
						.findViewById(R.id.cancelPopupButton);
				popupCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TranscriptionDialog.dismiss();
					}
				});

				TranscriptionDialog.show();

			}
		}
	}

}
