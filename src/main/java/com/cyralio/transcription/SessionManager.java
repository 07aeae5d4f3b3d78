package com.cyralio.transcription;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login (email and password) that the settings and transcription screens hand it.
 */
public class SessionManager {
	private static final String PREF_NAME = "TranscriptionSession";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PASSWORD = "password";

	SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes before returning, so the values are on disk when this call ends. A null
	 * value removes that key.
	 */
	public void createLoginSession(String email, String password) {
		pref.edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).commit();
	}
}
