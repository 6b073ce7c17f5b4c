/*
 * Writes every row of the "steps" table to a CSV file in the public Downloads folder, named after
 * the typed text plus ".csv". The export button rejects a blank name and checks that external
 * storage is mounted writable. It then either exports at once or, when the file already exists,
 * shows a Yes/No dialog whose Yes runs the same export. Each path that exports then clears the
 * name and closes the screen. The five-column order written here is the order the import screen
 * reads back.
 */
package dorvotix.org.steptracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MyExport extends Activity {
    /**
     * Opened in onCreate, read by doTheExport, closed in onDestroy.
     */
    SQLiteDatabase myDB;
    private static final String DB_TABLE = "steps";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myexport);

        // Open DB
        myDB = new DBHelper(this).getWritableDatabase();

        Button go_export_but = (Button) findViewById(R.id.go_export_but);

        final TextView fileName = (TextView) findViewById(R.id.outFileName);

        // Get confirmation if necessary
        final AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);

        // Built once and reused: each click that finds an existing file creates a new dialog from
        // it. Since it is not cancelable, back does not dismiss it and the user must answer.
        alertBuild.setMessage("A file with that name already exists.  Overwrite?");
        alertBuild.setCancelable(false);
        alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Yes
        alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            // Reads the name again when Yes is pressed and repeats the storage check; the
            // blank-name check is not repeated because this dialog is only shown after the
            // button's own check passed.
            public void onClick(DialogInterface dialog, int id) {

                String inFileName = fileName.getText().toString();

                String myFileName = inFileName + ".csv";

                if (externalAccessWrite()) {

                    File sdRoot = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    sdRoot.mkdirs();
                    File extFileName = new File(sdRoot, myFileName);
                    // doTheExport opens the existing file for writing, which truncates it before
                    // the rows are written.
                    doTheExport(extFileName);
                    fileName.setText("");
                    // The screen closes even after a write error, because doTheExport shows its
                    // own message and returns normally.
                    finish();

                } else {

                    Toast.makeText(MyExport.this,
                            "External storage not usable" +
                                    " at present.  Please check it" +
                                    " and try again.",
                            Toast.LENGTH_LONG).show();

                }

            }  // End on click
        });  // End Yes

        go_export_but.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {

                        String inFileName = fileName.getText().toString();

                        if (inFileName.equals("")) {

                            // Toast
                            Toast.makeText(MyExport.this,
                                    "The file name has not been filled in.",
                                    Toast.LENGTH_LONG).show();

                        } else {

                            String myFileName = inFileName + ".csv";

                            if (externalAccessWrite()) {

                                File sdRoot = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS);
                                sdRoot.mkdirs();
                                File extFileName = new File(sdRoot, myFileName);

                                // An existing file is overwritten only through the Yes answer; a
                                // new name exports immediately.
                                if (extFileName.exists()) {

                                    AlertDialog confirm = alertBuild.create();
                                    confirm.setTitle("Confirm");
                                    confirm.setIcon(R.drawable.conf);
                                    confirm.show();

                                } else {

                                    doTheExport(extFileName);
                                    fileName.setText("");
                                    finish();

                                }


                            } else {

                                Toast.makeText(MyExport.this,
                                        "External storage not usable" +
                                                " at present.  Please check it" +
                                                " and try again.",
                                        Toast.LENGTH_LONG).show();

                            }  // End if external store


                        }  // End file name is not blank
                    }
                    // End onclick listener
                });  // End Export button

    }  // End onCreate

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the activity goes away.
        myDB.close();
        super.onDestroy();
    }

    // Check if external storage is available
    public boolean externalAccessWrite() {

        boolean extStorageAvailWrite;

        // Only MEDIA_MOUNTED, which means mounted with write access, returns true; any other state
        // returns false.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            extStorageAvailWrite = true;

        } else {

            extStorageAvailWrite = false;

        }

        return extStorageAvailWrite;
    }  // End External Storage Available

    // Do the export
    private void doTheExport(File outFileName) {

        try {

            // Create and open csv file
            FileOutputStream fOut = new FileOutputStream(outFileName);
            // Encodes with the platform's default character set.
            OutputStreamWriter out = new OutputStreamWriter(fOut);

            // Loop through phone database
            Cursor dataRet = myDB.rawQuery("SELECT date, date_alt," +
                            " steps, miles, kilometers FROM " + DB_TABLE,
                    null);

            // Walks the rows in whatever order the query returns them; an empty table ends the
            // loop at once and leaves an empty file.
            for (dataRet.moveToFirst(); !dataRet.isAfterLast();
                 dataRet.moveToNext()) {

                // Get our data
                String myDate = dataRet.getString(0);
                String myDateAlt = dataRet.getString(1);
                String mySteps = dataRet.getString(2);
                String myMiles = dataRet.getString(3);
                String myKilometers = dataRet.getString(4);

                // Write to file
                String outStr = myDate + "," + myDateAlt + "," + mySteps +
                        "," + myMiles + "," + myKilometers + "\n";
                // One line per row: five comma-joined values with no header or quoting, in the
                // order date, date_alt, steps, miles, kilometers, e.g.
                // "MM/DD/YY,YY/MM/DD,1200,0.50,0.80". A NULL column is written as the text null.
                out.write(outStr);

            }  // End cursor query

            // Close cursor
            dataRet.close();

            // Close file
            out.flush();
            // Closing the writer also closes the FileOutputStream beneath it.
            out.close();

            // Toast
            Toast.makeText(MyExport.this,
                    "Export done.", Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            // Covers failures opening, writing or closing the file; the database is only read
            // here, so it is unchanged.
            Toast.makeText(MyExport.this,
                    "File write error. Try again.", Toast.LENGTH_LONG).show();
        }

    }  // End do the export

}  // End Main Class
