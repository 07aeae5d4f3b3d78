package com.cyralio.transcription;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick the date of service. The pick goes into theDte in the "Month D, YYYY " form
 * that NewRecordingActivity builds for today; leaving without a pick changes nothing.
 */
public class DateAndTimeActivity extends Activity {

	/**
	 * Stays null until a date is set. A cancelled or dismissed dialog leaves the previous value as
	 * it was.
	 */
	public static StringBuilder theDte = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_and_time);

		final Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// month is 0-based, like the index into getMonths(). Month 2, day 7, year
						// 2025 gives "March 7, 2025 ", trailing space included.
						theDte = new StringBuilder()
								.append(new DateFormatSymbols(Locale.ENGLISH).getMonths()[month])
								.append(" ").append(day).append(", ").append(year).append(" ");
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Setting a date, cancelling and pressing back all dismiss the dialog, so each of them
		// also ends this activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
