/*
 * Edits one saved step entry. The screen is prefilled from the "Steps" shared preferences, and
 * that Date value also picks the database row to rewrite. The date picker writes a formatted date
 * into the date field. The modify button checks the three fields, derives the other distance unit
 * and the other date layout, updates the "steps" table and closes the screen. The distance unit
 * and date layout come from the default shared preferences, and the same layout governs what the
 * picker writes and how the button reads the field back.
 */
package dorvotix.org.steptracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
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

public class Modify extends Activity {
    /**
     * Writable database opened in onCreate, used by the modify handler's update and closed in
     * onDestroy.
     */
    SQLiteDatabase myDB;
    /**
     * Reused across clicks; the update path puts all five columns each time, so no value from an
     * earlier click survives into the next update.
     */
    ContentValues dbValues = new ContentValues();
    private static final String DB_TABLE = "steps";
    /**
     * Id passed to showDialog; onCreateDialog maps it to stepDateDialog.
     */
    static final int STEP_DATE_DIALOG_ID = 0;
    /**
     * Built once in onCreate and handed out by onCreateDialog, so the dialog keeps the listener
     * that writes into this screen's date field.
     */
    DatePickerDialog stepDateDialog;

    // On Create
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify);

        // Open DB
        myDB = new DBHelper(this).getWritableDatabase();

        // Preferences
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults apply when the preference was never set: miles and month-first dates.
        final String stepPref = prefs.getString("distunit", "mi");
        final String datePref = prefs.getString("dateformat", "last");

        // Define widget variables
        Button step_pick_but = (Button) findViewById(R.id.step_pick_but);

        // Gives the picker its starting day; only its year, month and day are read.
        Calendar currDate = Calendar.getInstance();

        Button modify_but = (Button) findViewById(R.id.modify_but);

        final TextView step_date = (TextView) findViewById(R.id.step_date);
        final TextView dist_label = (TextView) findViewById(R.id.dist_label);
        final TextView steps = (TextView) findViewById(R.id.steps);
        final TextView dist = (TextView) findViewById(R.id.dist);

        // Check preferences here and set accordingly
        if (stepPref.equals("km")) {
            // Only "km" shows the kilometre label; every other value shows Miles.
            dist_label.setText("KM:");
        } else {
            dist_label.setText("Miles:");
        }

        // Restore preferences
        SharedPreferences settings = getSharedPreferences("Steps", Context.MODE_PRIVATE);

        // Grab preferences from settings
        final String tmpDate = settings.getString("Date", "");
        // Steps and distance are shown as stored text; nothing here checks their form.
        String tmpSteps = settings.getString("Steps", "");
        String tmpDist = settings.getString("Dist", "");

        // Populate widgets with preferences
        step_date.setText(tmpDate);
        steps.setText(tmpSteps);
        dist.setText(tmpDist);

        // Do our Date Picker stuff
        stepDateDialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            // Turns the picked day into a slash-separated text that getAltDate and getRegDate can
            // split. The picker's month is zero-based, hence the plus one.
            public void onDateSet(
                    DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {

                // Variables
                String tmpMonth =
                        Integer.toString(monthOfYear + 1);

                String tmpDay =
                        Integer.toString(dayOfMonth);

                String tmpYear =
                        Integer.toString(year);

                // Prepend 0 if necessary
                if (tmpMonth.length() < 2) {

                    // Padding keeps month and day two digits wide, e.g. a month index of 0 becomes
                    // "1" and then "01".
                    tmpMonth = "0" + tmpMonth;

                }

                if (tmpDay.length() < 2) {

                    tmpDay = "0" + tmpDay;

                }

                if (tmpYear.length() == 4) {

                    // A four-digit year keeps only its last two digits, giving the two-digit year
                    // used in both layouts.
                    tmpYear = tmpYear.substring(2, 4);

                }

                String tmpOut;

                // Month-first layout MM/DD/YY for "last"; every other value gives year-first
                // YY/MM/DD.
                if (datePref.equals("last")) {

                    tmpOut = tmpMonth + "/" + tmpDay + "/" + tmpYear;

                } else {

                    tmpOut = tmpYear + "/" + tmpMonth + "/" + tmpDay;

                }

                step_date.setText(tmpOut);

            }
        },
                // Set initial date
                currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH),
                currDate.get(Calendar.DAY_OF_MONTH)
        );

        // Date picker button
        step_pick_but.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // The first call builds the dialog through onCreateDialog; later calls
                        // reuse the same dialog.
                        showDialog(STEP_DATE_DIALOG_ID);
                    }
                }
        );  // End Date Picker Button

        // Modify button
        modify_but.setOnClickListener(
                new Button.OnClickListener() {
                    // Reads the fields at click time, so edits made after the screen opened are
                    // what gets saved.
                    public void onClick(View v) {

                        // Read the entered values
                        String myStepDate = step_date.getText().toString();
                        String mySteps = steps.getText().toString();
                        String myDist = dist.getText().toString();

                        // Make sure all fields are filled in
                        if (myStepDate.equals("") || mySteps.equals("") ||
                                myDist.equals("")) {

                            // Toast
                            Toast.makeText(Modify.this,
                                    "One of the fields" +
                                            " has not been filled in.",
                                    Toast.LENGTH_LONG).show();

                        } else {

                            // Compare and convert km to miles if necessary
                            String myMiles;
                            String myKilometers;
                            String myStepDateAlt;

                            // Check units for conversion
                            try {
                                // Only "mi" takes the entered number as miles and derives
                                // kilometres; any other value takes it as kilometres and derives
                                // miles. The entered side is kept as typed and the derived side is
                                // rounded to two places: 3 miles gives 4.828032 km, stored as
                                // "4.83"; 5 km gives 3.1068... miles, stored as "3.11".
                                if (stepPref.equals("mi")) {

                                    myMiles = myDist;
                                    myKilometers = roundIt(convertToKilometers(myDist),
                                            2);

                                } else {

                                    myKilometers = myDist;
                                    myMiles = roundIt(convertToMiles(myDist), 2);

                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(Modify.this, "The distance is not a number.",
                                        Toast.LENGTH_LONG).show();
                                // Leaves the screen open with the fields unchanged and nothing
                                // written.
                                return;
                            }

                            // Check format to fill alternate date
                            if (datePref.equals("last")) {

                                // With month-first input the field already holds the regular date
                                // and getAltDate derives the year-first one; the other branch
                                // reads the year-first field and derives the regular date. Either
                                // way date gets month-first and date_alt year-first, and a text
                                // with fewer than three "/" parts throws from the split indexing.
                                myStepDateAlt = getAltDate(myStepDate);

                            } else {

                                myStepDateAlt = step_date.getText().toString();
                                myStepDate = getRegDate(myStepDateAlt);

                            }

                            // Update values in phone database
                            // Always store in regular date format
                            dbValues.put("date", myStepDate);
                            dbValues.put("date_alt", myStepDateAlt);
                            dbValues.put("steps", mySteps);
                            dbValues.put("miles", myMiles);
                            dbValues.put("kilometers", myKilometers);
                            // Rows are matched on the date saved in the "Steps" preferences when
                            // this screen opened, not on the date now in the field. Editing the
                            // date therefore rewrites that same row under the new date. That date
                            // is in the shown format, so year first is turned back to MM/DD/YY.
                            myDB.update(DB_TABLE, dbValues, "date=?",
                                    new String[]{datePref.equals("last") ? tmpDate
                                            : getRegDate(tmpDate)});

                            // Tell user
                            Toast.makeText(Modify.this, "Steps modified.",
                                    Toast.LENGTH_LONG).show();

                            // Clear widgets
                            step_date.setText("");
                            steps.setText("");
                            dist.setText("");

                            // Finish activity
                            finish();
                        }

                    }
                }
        );  // End modify button

    }  // End onCreate

    /**
     * Closes the database opened in onCreate before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        myDB.close();
        super.onDestroy();
    }

    // Show our date picker
    @Override
    protected Dialog onCreateDialog(int id) {

        // Any id other than STEP_DATE_DIALOG_ID falls through and returns null.
        Dialog dialog = null;

        switch (id) {

            case STEP_DATE_DIALOG_ID:

                dialog = stepDateDialog;

        }

        return dialog;
    }

    // Distance conversion methods
    private String convertToKilometers(String inMiles) {

        // 1.609344 km per international mile. Text that is not a number throws
        // NumberFormatException, which the modify handler reports.
        float outKM = Float.parseFloat(inMiles) * 1.609344f;

        // Float.toString keeps only float precision; roundIt then trims the text to two places.
        return Float.toString(outKM);
    }

    private String convertToMiles(String inKilometers) {

        // Same factor as convertToKilometers, divided instead of multiplied; non-numeric text
        // throws NumberFormatException to the modify handler.
        float outMI = Float.parseFloat(inKilometers) / 1.609344f;

        return Float.toString(outMI);
    }

    // Round our numbers
    public String roundIt(String rnd, int toDecimal) {

        // Parses the decimal text directly and rounds half up at the given scale: "4.828032" gives
        // "4.83", "4.825" gives "4.83" and "4" gives "4.00". Non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(rnd).setScale(toDecimal,
                BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Moves the third part to the front, so MM/DD/YY becomes YY/MM/DD.
     */
    private String getAltDate(String inDate) {

        String[] tmpSplit = inDate.split("/");

        return tmpSplit[2] + "/" + tmpSplit[0] + "/" +
                tmpSplit[1];
    }

    /**
     * Inverse of getAltDate, turning YY/MM/DD back into MM/DD/YY; for any three-part text d,
     * getRegDate(getAltDate(d)) returns d.
     */
    private String getRegDate(String inAltDate) {

        String[] tmpSplit = inAltDate.split("/");

        return tmpSplit[1] + "/" + tmpSplit[2] + "/" +
                tmpSplit[0];
    }

}  // End Main Class
