package dorvotix.org.steptracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Records one day's steps and distance. Each row keeps its date as mm/dd/yy in "date" and as
 * yy/mm/dd in "date_alt", and stores the distance in both miles and kilometres.
 */
public class Add extends Activity {

	SQLiteDatabase myDB;
	ContentValues dbValues = new ContentValues();

	private static final String DB_TABLE = "steps";

	DatePickerDialog stepDateDialog;

	static final int STEP_DATE_DIALOG_ID = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);

		// Create or open database
		myDB = new DBHelper(this).getWritableDatabase();

		// Get the configuration info
		SharedPreferences prefs = PreferenceManager
								  .getDefaultSharedPreferences(this);
		final String stepPref = prefs.getString("distunit", "mi");
		final String datePref = prefs.getString("dateformat", "last");

		// Get the Pick a Date button
		Button step_pick_but = (Button) findViewById(R.id.step_pick_but);

		// Get a calendar
		Calendar currDate = Calendar.getInstance();

		// Get the Add button
		Button add_but = (Button) findViewById(R.id.add_but);

		// Get the date text view
		final TextView step_date = (TextView) findViewById(R.id.step_date);

		// Get the label for the distance
		TextView dist_label = (TextView) findViewById(R.id.dist_label);
		// Change based on whatever the config says
		if (stepPref.equals("km")) {
			dist_label.setText("KM:");
		} else {
			dist_label.setText("Miles:");
		}

		// Set the dialogue up
		stepDateDialog = new DatePickerDialog(this,
											  new DatePickerDialog.OnDateSetListener() {
											  public void onDateSet(DatePicker view,
																	int year, int monthOfYear, int dayOfMonth) {
												  // DatePicker months are zero-based, so January
												  // arrives as 0 and is shown as 01.
												  String tmpMonth = Integer.toString(monthOfYear + 1);
												  String tmpDay = Integer.toString(dayOfMonth);
												  String tmpYear = Integer.toString(year);
												  String tmpOut;

												  // Check the format of the date before displaying
												  if (tmpMonth.length() < 2) {
													  tmpMonth = "0" + tmpMonth;
												  }

												  if (tmpDay.length() < 2) {
													  tmpDay = "0" + tmpDay;
												  }

												  // A four-digit year keeps only its last two digits,
												  // e.g. 2012 -> "12". Any other length passes through
												  // unchanged.
												  if (tmpYear.length() == 4) {
													  tmpYear = tmpYear.substring(2, 4);
												  }

												  // "last" puts the year last (mm/dd/yy). Any other
												  // setting puts it first (yy/mm/dd).
												  if (datePref.equals("last")) {
													  tmpOut = tmpMonth + "/" + tmpDay + "/" + tmpYear;
												  } else {
													  tmpOut = tmpYear + "/" + tmpMonth + "/" + tmpDay;
												  }

												  step_date.setText(tmpOut);
											  }
											  }, currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH),
											  	 currDate.get(Calendar.DATE));


		step_pick_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(STEP_DATE_DIALOG_ID);
				}
			});

		add_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Get the steps and distance
					TextView steps = (TextView) findViewById(R.id.steps);
					TextView dist = (TextView) findViewById(R.id.dist);

					String myStepDate = step_date.getText().toString();
					String mySteps = steps.getText().toString();
					String myDist = dist.getText().toString();

					String myMiles;
					String myKilometers;

					String myStepDateAlt;

					boolean exists = false;

					Cursor dataRet;

					// Make sure none of them are blank.
					if (myStepDate.equals("") || mySteps.equals("")
						|| myDist.equals("")) {
						Toast.makeText(Add.this,
									   "One of the fields has not been filled in.",
									   Toast.LENGTH_LONG).show();
					} else {
						// Check to see if there is already a date
						// in the database with the same date
						// If so, show toast and don't enter it
						// Else, add
						dataRet = myDB.rawQuery("SELECT date FROM " + DB_TABLE,
												null);

						// The date column is stored as mm/dd/yy
						String checkDate = datePref.equals("last") ? myStepDate
										   : getRegDate(myStepDate);

						dataRet.moveToFirst();

						// Every row is scanned. An empty table leaves exists false.
						while (!dataRet.isAfterLast()) {
							String tmpDate = dataRet.getString(0);

							if (tmpDate.equals(checkDate)) {
								exists = true;
							}

							dataRet.moveToNext();
						}

						dataRet.close();

						if (exists) {
							Toast.makeText(Add.this,
										   "Steps already entered for that date.",
										   Toast.LENGTH_LONG).show();
						} else {
							// The unit entered is stored as typed and the other is converted and
							// rounded to two places, e.g. 3 miles -> "4.83" km. Any setting other
							// than "mi" is treated as kilometres. Non-numeric text, such as a lone
							// ".", is refused with a message.
							try {
								if (stepPref.equals("mi")) {
									myMiles = myDist;
									myKilometers = roundIt(convertToKilometers(myDist), 2);
								} else {
									myKilometers = myDist;
									myMiles = roundIt(convertToMiles(myDist), 2);
								}
							} catch (NumberFormatException e) {
								Toast.makeText(Add.this, "The distance is not a number.",
											   Toast.LENGTH_LONG).show();
								return;
							}

							if (datePref.equals("last")) {
								myStepDateAlt = getAltDate(myStepDate);
							} else {
								// This is the displayed yy/mm/dd text. The "date" column gets the
								// mm/dd/yy form.
								myStepDateAlt = step_date.getText().toString();
								myStepDate = getRegDate(myStepDateAlt);
							}

							// Write the date and steps to database
							dbValues.put("date", myStepDate);
							// dbValues is a field shared across clicks. Each click overwrites the
							// same five keys, so no values from an earlier entry remain.
							dbValues.put("date_alt", myStepDateAlt);
							dbValues.put("steps", mySteps);
							dbValues.put("miles", myMiles);
							dbValues.put("kilometers", myKilometers);

							// "date" is the primary key. insert returns -1 rather than throwing on
							// a conflict, so the scan above is what rejects repeated dates.
							myDB.insert("steps", "date", dbValues);

							Toast.makeText(Add.this, "Steps added.",
										   Toast.LENGTH_LONG).show();

							step_date.setText("");
							steps.setText("");
							dist.setText("");
						}
					}
				}
			});
	}

	@Override
	protected void onDestroy() {
		myDB.close();
		super.onDestroy();
	}

	// Callback when the pick button is pressed
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case STEP_DATE_DIALOG_ID:
				// Only the dialog built in onCreate is handed out. Any other id returns null.
				dialog = stepDateDialog;
				break;
		}

		return dialog;
	}

	// Converts Miles to Kilometers
	private String convertToKilometers(String inMiles) {
		// 1 mile = 1.609344 km, e.g. "3" -> 4.828032 as a float.
		float outKM = Float.parseFloat(inMiles) * 1.609344f;
		return Float.toString(outKM);
	}

	// Converts Kilometers to Miles
	private String convertToMiles(String inKilometers) {
		float outMI = Float.parseFloat(inKilometers) / 1.609344f;
		return Float.toString(outMI);
	}

	// Rounds the number returned
	public String roundIt(String rnd, int toDecimal) {
		// Float.toString may give exponent form such as "1.0E-4", which BigDecimal still parses.
		// Half-up rounding to 2 places: "4.828032" -> "4.83", "1.865" -> "1.87".
		return new BigDecimal(rnd).setScale(toDecimal, BigDecimal.ROUND_HALF_UP)
			   .toString();
	}

	// Changes from mm/dd/yy to yy/mm/dd
	private String getAltDate(String inDate) {
		// Needs three slash-separated parts. Fewer throws ArrayIndexOutOfBoundsException.
		// "03/15/12" -> "12/03/15".
		String[] tmpSplit = inDate.split("/");
		return tmpSplit[2] + "/" + tmpSplit[0] + "/" +
			   tmpSplit[1];
	}

	// Changes from yy/mm/dd to mm/dd/yy
	private String getRegDate(String inAltDate) {
		String[] tmpSplit = inAltDate.split("/");
		// "12/03/15" -> "03/15/12". Needs three parts, like getAltDate.
		return tmpSplit[1] + "/" + tmpSplit[2] + "/" + tmpSplit[0];
	}

}
