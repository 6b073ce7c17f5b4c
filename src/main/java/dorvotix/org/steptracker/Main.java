package dorvotix.org.steptracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists each row as one padded text line. The Modify and Delete actions parse that displayed line
 * back into parts, so the line layout and getParts must stay in step.
 */
public class Main extends Activity {

	SQLiteDatabase myDB;

	String steps[];

	/**
	 * Options-menu ids and context-menu ids live in separate menus, so reusing 0 and 1 does not
	 * clash.
	 */
	final int CONFIGURE = 0;
	final int BACKUP = 1;
	final int EXPORT = 2;
	final int CLEAR_ALL = 3;

	final int MODIFY_ID = 0;
	final int DELETE_ID = 1;

	ArrayList<String> stepArray = new ArrayList<String>();
	private static final String DB_TABLE = "steps";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Get Help button
		Button help_but = (Button) findViewById(R.id.help_but);

		// Get Add button
		Button add_but = (Button) findViewById(R.id.add_but);

		// Get Stats button
		Button stats_but = (Button) findViewById(R.id.stats_but);

		// Set listener for the Help button
		// and start the Help activity when pressed
		help_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 Help.class));
				}
			});

		// Set listener for the Add button
		// and start the Add activity when pressed
		add_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 Add.class));
				}
			});

		// Set listener for the Stats button
		// and start the Stats activity when pressed
		stats_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 Stats.class));
				}
			});

		// Open or create database
		myDB = new DBHelper(this).getWritableDatabase();

		fillList();
	}

	// Create the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, CONFIGURE, 0, "Configure");
		menu.add(0, BACKUP, 0, "Backup/Restore");
		menu.add(0, EXPORT, 0, "Import/Export");
		menu.add(0, CLEAR_ALL, 0, "Clear All");

		return true;
	}

	// Options menu selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONFIGURE:
				startActivity(new Intent(getApplicationContext(),
										 Config.class));
				return true;

		case BACKUP:
				startActivity(new Intent(getApplicationContext(),
										 BackRes.class));
				return true;

		case EXPORT:
				startActivity(new Intent(getApplicationContext(),
										 InOut.class));
				return true;

		case CLEAR_ALL:
				clearAll();
				return true;

		default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Initialize list view upon return from other activity
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list so rows added, changed or deleted in other screens show on return.
		fillList();
	}

	// Fill the list with steps
	public void fillList() {
		String addLine = "";
		String spaces = "";
		Cursor dataRet;

		// Get configuration
		SharedPreferences prefs = PreferenceManager
								  .getDefaultSharedPreferences(this);
		String stepPref = prefs.getString("distunit", "mi");
		String datePref = prefs.getString("dateformat", "last");

		// Get the header line above the list
		TextView lineText = (TextView) findViewById(R.id.lineText);

		// Change based on whatever the config says
		if (stepPref.equals("km")) {
			lineText.setText("Date      Steps   KM");
		} else {
			lineText.setText("Date      Steps   Miles");
		}

		// Clear the ArrayList before (re)loading
		stepArray.clear();

		// Retrieve all
		dataRet = myDB.rawQuery("SELECT date, date_alt, steps, miles, kilometers FROM " +
								DB_TABLE, null);

		// Move the cursor to the first one
		dataRet.moveToFirst();

		// While not at the end
		while (!dataRet.isAfterLast()) {
			String myDate = dataRet.getString(0);
			String myDateAlt = dataRet.getString(1);
			String mySteps = dataRet.getString(2);
			String myMiles = dataRet.getString(3);
			String myKilometers = dataRet.getString(4);

			// Figure out the number of spaces to use between the
			// columns, based on the number of steps
			if (mySteps.length() == 6) {
				spaces = "  ";
			} else if (mySteps.length() == 5) {
				spaces = "   ";
			} else if (mySteps.length() == 4) {
				spaces = "    ";
			} else if (mySteps.length() == 3) {
				spaces = "     ";
			} else if (mySteps.length() == 2) {
				spaces = "      ";
			} else if (mySteps.length() == 1) {
				spaces = "       ";
			}

			// Put them together
			if (stepPref.equals("mi") && datePref.equals("last")) {
				addLine = myDate + "  " + mySteps + spaces + myMiles;
			} else if (stepPref.equals("mi") && datePref.equals("first")) {
				addLine = myDateAlt + "  " + mySteps + spaces + myMiles;
			} else if (stepPref.equals("km") && datePref.equals("last")) {
				addLine = myDate + "  " + mySteps + spaces + myKilometers;
			} else if (stepPref.equals("km") && datePref.equals("first")) {
				addLine = myDateAlt + "  " + mySteps + spaces + myKilometers;
			}

			// Add to the ArrayList
			stepArray.add(addLine);

			// Move to the next one
			dataRet.moveToNext();
		}

		// Close the cursor
		dataRet.close();

		// Put the ArrayList into an array for the adapter
		steps = stepArray.toArray(new String[stepArray.size()]);

		// Find the list view
		ListView lv = (ListView) findViewById(R.id.stepList);

		// Filter set to on initially
		lv.setTextFilterEnabled(true);

		// Declare the set of data to the adapter
		ArrayAdapter<String> stepAdapter = new ArrayAdapter<String>(
			this, R.layout.list_item, steps);

		// Set the adapter to the list
		lv.setAdapter(stepAdapter);

		// Give it the context menu
		registerForContextMenu(lv);
	}

	// Context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
												  menuInfo;

		// steps is built in the same order as the adapter, so the list position indexes it
		// directly.
		menu.setHeaderTitle(steps[info.position]);

		menu.add(0, MODIFY_ID, 0, "Modify");
		menu.add(0, DELETE_ID, 0, "Delete");

	}

	// Context menu item selected action
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Works from the displayed text, not from the database row.
		String stepInfo = ((TextView) info.targetView).getText().toString();

		switch (item.getItemId()) {
		case MODIFY_ID:
				modifyStep(stepInfo);
				return true;

		case DELETE_ID:
				deleteStep(stepInfo);
				return true;

		default:
				return super.onContextItemSelected(item);
		}
	}

	// Start the Modify activity
	public void modifyStep(String stepInfo) {
		String[] stepPart = getParts(stepInfo);

		// Set shared preferences... (date, steps, distance)
		SharedPreferences stepPrefs = getSharedPreferences("Steps",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor stepPrefEditor = stepPrefs.edit();

		// Send the date as shown; Modify turns a year-first date back for db modification
		stepPrefEditor.putString("Date", stepPart[0]);
		stepPrefEditor.putString("Steps", stepPart[1]);

		// Send miles or kilometers depending on what was entered for user conf.
		stepPrefEditor.putString("Dist", stepPart[stepPart.length - 1].trim());
		// commit writes synchronously, so the values are stored before Modify starts.
		stepPrefEditor.commit();

		// Start the Modify activity
		startActivity(new Intent(getApplicationContext(), Modify.class));
	}

	// Delete the selected entry
	private void deleteStep(final String stepInfo) {
		// Declare the AlertDialog builder
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);

		// Set it to be not cancelable
		alertBuild.setMessage(
			"Are you sure you wish\nto delete this entry?");
		// Not cancelable: only Yes or No closes the dialog.
		alertBuild.setCancelable(false);

		// Set the No button action
		alertBuild.setNegativeButton("No",
									 new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int id) {
											 dialog.cancel();
										 }
									 });

		// Set the Yes button action
		alertBuild.setPositiveButton("Yes",
									 new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int id) {
											 // Break the line apart
											 String[] stepPart = getParts(stepInfo);

											 // The line shows "date" (mm/dd/yy) or, with the year
											 // first, "date_alt" (yy/mm/dd)
											 String dateColumn = PreferenceManager
												 .getDefaultSharedPreferences(Main.this)
												 .getString("dateformat", "last").equals("last")
												 ? "date" : "date_alt";

											 // Delete from db and refresh
											 myDB.delete(DB_TABLE, dateColumn + "=?", new String[] {
													 stepPart[0]
												 });
											 // onResume is called directly to reload the list.
											 onResume();
										 }
									 });

		// Create the alert
		AlertDialog confirm = alertBuild.create();

		// Set the title and icon
		confirm.setTitle("Confirm");
		confirm.setIcon(R.drawable.conf);

		// Display the Confirm dialog
		confirm.show();
	}

	// Return an array of pieces
	private String[] getParts(String inStr) {
		// Two spaces are the separator fillList places after the date and steps. Longer padding
		// yields extra empty pieces.
		return inStr.split("  ");
	}

	// Clear All entries
	private void clearAll() {
		// Declare the AlertDialog builder
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);

		// Set it to be not cancelable
		alertBuild.setMessage("This will erase all entered data.\n" +
							  "Are you sure you wish to do this?");
		alertBuild.setCancelable(false);

		// Set the No button action
		alertBuild.setNegativeButton("No",
									 new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int id) {
											 dialog.cancel();
										 }
									 });

		// Set the Yes button action
		alertBuild.setPositiveButton("Yes",
									 new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int id) {
											 // Delete and refresh
											 myDB.delete(DB_TABLE, null, null);
											 onResume();
										 }
									 });

		// Create the alert
		AlertDialog confirm = alertBuild.create();

		// Set the title and icon
		confirm.setTitle("Confirm");
		confirm.setIcon(R.drawable.conf);

		// Display the Confirm dialog
		confirm.show();
	}

}
