/*
 * Opens or creates the SQLite database that holds the step rows, creating the steps table on first
 * use.
 */
package dorvotix.org.steptracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	static final String DB_NAME = "stepTrackerDB";
	private static final String DB_TABLE = "steps";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// date is the primary key, so SQLite refuses a second row with the same date string.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE +
				   " (date TEXT PRIMARY KEY, date_alt TEXT, steps INTEGER, miles REAL, kilometers REAL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, so raising DB_VERSION would leave the existing table unchanged.
		Log.w("steps", "Upgrading database.");
	}

}
