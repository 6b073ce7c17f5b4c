/*
 * Replaces the contents of the "steps" table with the rows of a CSV file from the public Downloads
 * folder, and can also delete such a file. The typed name gets ".csv" appended. Import and delete
 * each reject a blank name and then ask for confirmation in a Yes/No dialog that cannot be
 * cancelled; only its Yes handler touches the file or the table. Import expects the five-column
 * order that the export screen writes. A third button starts the MyImportList activity.
 */
package dorvotix.org.steptracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyImport extends Activity {
    /**
     * Writable handle from DBHelper, emptied and refilled by clearAndRefill and closed in
     * onDestroy.
     */
    SQLiteDatabase myDB;
    private static final String DB_TABLE = "steps";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myimport);

        // Open DB
        myDB = new DBHelper(this).getWritableDatabase();

        // Set widgets
        Button go_import_but = (Button) findViewById(R.id.go_import_but);
        Button file_list_but = (Button) findViewById(R.id.file_list_but);
        Button delete_but = (Button) findViewById(R.id.delete_but);

        final TextView fileName = (TextView) findViewById(R.id.inFileName);

        go_import_but.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {

                        String inFileName = fileName.getText().toString();

                        if (inFileName.equals("")) {

                            // Toast
                            Toast.makeText(MyImport.this,
                                    "The file name has not been filled in.",
                                    Toast.LENGTH_LONG).show();

                        } else {

                            // The ".csv" suffix is always added, so the field holds the name
                            // without it.
                            String myFileName = inFileName + ".csv";

                            // Nothing is read or cleared yet; clearAndRefill only shows the
                            // confirmation, and its Yes does the work.
                            clearAndRefill(fileName, myFileName);

                        }  // End file name is not blank
                    }
                    // End onclick listener
                });  // End Import button

        file_list_but.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {

                        // Started with the application context and without asking for a result.
                        Intent myIntent = new Intent(
                                getApplicationContext(),
                                MyImportList.class
                        );
                        startActivity(myIntent);

                    }
                }
        );  // End File List

        delete_but.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {

                        String inFileName = fileName.getText().toString();

                        if (inFileName.equals("")) {

                            // Toast
                            Toast.makeText(MyImport.this,
                                    "The file name has not been filled in.",
                                    Toast.LENGTH_LONG).show();

                        } else {

                            String myFileName = inFileName + ".csv";

                            // Existence is checked inside deleteStepFile, which decides whether to
                            // ask at all.
                            deleteStepFile(fileName, myFileName);

                        }  // End file name is not blank

                    }
                }
        );  // End Delete

    }  // End Create

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the activity goes away.
        myDB.close();
        super.onDestroy();
    }

    // Delete a step file
    public void deleteStepFile(final TextView fileName, final String myFileName) {

        // The storage check and the existence test run when the button is pressed, not when Yes is
        // answered.
        if (externalAccessWrite()) {

            File sdRootCheck = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File extFileNameCheck = new File(sdRootCheck, myFileName);
            // Captured before the dialog is built; it decides whether the dialog is shown at all.
            final boolean exists = extFileNameCheck.exists();

            AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);

            alertBuild.setMessage("Are you sure you wish\nto delete this file?");
            alertBuild.setCancelable(false);
            alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // Yes
            alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Rebuilds the same Downloads path inside the listener and deletes that file,
                    // then clears the name; no message follows either way.
                    File sdRootDel = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    File extFileNameDel = new File(sdRootDel, myFileName);
                    extFileNameDel.delete();
                    fileName.setText("");

                }  // End on click
            });  // End Yes

            // A missing file shows a message and no dialog.
            if (exists) {

                AlertDialog confirm = alertBuild.create();
                confirm.setTitle("Confirm");
                confirm.setIcon(R.drawable.conf);
                confirm.show();

            } else {

                Toast.makeText(MyImport.this, "File does not exist.  Not deleting.",
                        Toast.LENGTH_LONG).show();

            }  // End exists check

        } else {

            Toast.makeText(MyImport.this,
                    "External storage not usable" +
                            " at present.  Please check it" +
                            " and try again.",
                    Toast.LENGTH_LONG).show();

        }  // End if sd card

    }  // End delete file

    // Check if external storage is available
    public boolean externalAccessWrite() {

        boolean extStorageAvailWrite;

        // Only MEDIA_MOUNTED, mounted with write access, gives true; any other state gives false.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            extStorageAvailWrite = true;

        } else {

            extStorageAvailWrite = false;

        }

        return extStorageAvailWrite;
    }  // End External Storage Available

    // Confirm, clear database and do the import
    private void clearAndRefill(final TextView fileName, final String myFileName) {

        // Get confirmation
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);

        // Always asks first, before checking storage or the file; No only closes the dialog and
        // leaves the table and screen untouched.
        alertBuild.setMessage("This will replace all" +
                " entered data.\nAre you sure you wish to do this?");
        alertBuild.setCancelable(false);
        alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Yes
        alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Storage is checked only after Yes, so a No answer never reaches external
                // storage.
                if (externalAccessWrite()) {

                    try {

                        File sdRootIn = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS);
                        File extFileNameIn = new File(sdRootIn, myFileName);
                        // The file is opened before the table is emptied: a missing file throws
                        // FileNotFoundException, the catch below shows a message, and the existing
                        // rows stay.
                        FileInputStream fIn = new FileInputStream(extFileNameIn);
                        InputStreamReader inStream = new InputStreamReader(fIn);
                        BufferedReader in = new BufferedReader(inStream);

                        // Values for each imported row
                        ContentValues dbValues = new ContentValues();

                        // Delete everything from our steps table
                        myDB.delete(DB_TABLE, null, null);

                        // From here the table is empty, and each usable line read below becomes
                        // one new row.
                        String str;
                        while ((str = in.readLine()) != null) {

                            // Split string; a blank line or one of fewer than five fields is
                            // skipped
                            String[] splitIn = str.split(",");
                            // String.split drops trailing empty fields, so "a,b,c,d," counts 4 and
                            // is skipped; a line with six or more fields keeps only its first
                            // five.
                            if (splitIn.length < 5) {
                                continue;
                            }

                            // Values are stored as the text found in the file; no date, number or
                            // unit check is made.
                            String myStepDate = splitIn[0];
                            String myStepDateAlt = splitIn[1];
                            String mySteps = splitIn[2];
                            String myMiles = splitIn[3];
                            String myKilometers = splitIn[4];

                            // Insert values into phone database
                            dbValues.put("date", myStepDate);
                            dbValues.put("date_alt", myStepDateAlt);
                            dbValues.put("steps", mySteps);
                            dbValues.put("miles", myMiles);
                            dbValues.put("kilometers", myKilometers);
                            // The same ContentValues is reused, but all five keys are put for
                            // every line, so nothing carries over from the previous line. "date"
                            // is the column insert uses when the values are empty, which cannot
                            // happen here.
                            myDB.insert(DB_TABLE, "date", dbValues);

                        }  // End while
                        // Closing the BufferedReader closes the reader and stream beneath it.
                        in.close();

                        // Toast
                        Toast.makeText(MyImport.this, "Import done.",
                                Toast.LENGTH_LONG).show();

                        // Clear widgets
                        fileName.setText("");

                        // Finish activity
                        finish();

                    } catch (IOException e) {

                        // An error while reading, after the delete, leaves the table holding only
                        // the rows inserted before it.
                        Toast.makeText(MyImport.this, "File open error. Try again.",
                                Toast.LENGTH_LONG).show();

                    }  // End IO Except

                } else {

                    Toast.makeText(MyImport.this,
                            "External storage not usable" +
                                    " at present.  Please check it" +
                                    " and try again.",
                            Toast.LENGTH_LONG).show();

                }  // End if external store

            }  // End on Click
        }  // End Yes On Click

        );  // End Yes

        // A new dialog is created and shown on every import click.
        AlertDialog confirm = alertBuild.create();
        confirm.setTitle("Confirm");
        confirm.setIcon(R.drawable.conf);
        confirm.show();

    }  // End clear and refill

}  // End Main Class
