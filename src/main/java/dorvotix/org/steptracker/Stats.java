/*
 * Sums the steps, miles and kilometers of every row in the steps table, counts the rows as days,
 * and shows totals and per-day averages. One query is read start to end, then both cursor and
 * database are closed before any text is set. The distance rows show either kilometers or miles,
 * chosen by the "distunit" preference, which defaults to "mi".
 */
package dorvotix.org.steptracker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

public class Stats extends Activity
{

	@Override

	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);
		
		// This connection is local to onCreate and closed once the query is read, so the activity
		// holds no database afterwards.
		SQLiteDatabase myDB = new DBHelper(this).getWritableDatabase();

		float totSteps = 0;
		float totMiles = 0;
		float totKilometers = 0;
		float avgSteps = 0;
		float avgMiles = 0;
		float avgKilometers = 0;
		int count = 0;
		
		// get user prefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Stats.this);
		String stepPref = prefs.getString("distunit", "mi");
		
		TextView totDistLabel = (TextView) findViewById(R.id.tot_dist_label);
		TextView avgDistLabel = (TextView) findViewById(R.id.avg_dist_label);
		
		TextView totStepsText = (TextView) findViewById(R.id.tot_steps);
		TextView avgStepsText = (TextView) findViewById(R.id.avg_steps);
		TextView totDistText = (TextView) findViewById(R.id.tot_dist);
		TextView avgDistText = (TextView) findViewById(R.id.avg_dist);
		TextView daysText = (TextView) findViewById(R.id.days);
		
		// Each row counts as one day, so the days figure is simply the row count.
		Cursor dataRet = myDB.rawQuery("SELECT steps, miles, kilometers FROM steps", null);
				
						
	        // On an empty table the cursor is already after the last row, so the loop never runs
	        // and count stays 0.
	        dataRet.moveToFirst();
	        while(!dataRet.isAfterLast())
	        {
	        	float mySteps = dataRet.getFloat(0);
	        	totSteps += mySteps;
	        	float myMiles = dataRet.getFloat(1);
	        	totMiles += myMiles;
	        	float myKilometers = dataRet.getFloat(2);
	          	totKilometers += myKilometers;
	           count++;
	           dataRet.moveToNext();
	        }
	        dataRet.close();
	        myDB.close();
	          		        	       
	        // avoid divide-by-zero error
	        if(count<=0)
	        {
	           avgSteps = 0;
	           avgMiles = 0;
	           avgKilometers = 0;
	        }else
	        {
	           // For example, three rows with 1000, 2000 and 6000 steps give a total of 9000.0 and
	           // an average of 3000.0.
	           avgSteps = totSteps / count;
	           avgMiles = totMiles / count;
	           avgKilometers = totKilometers / count;
	        }
	        
	        daysText.setText(Integer.toString(count));
	        totStepsText.setText(Float.toString(totSteps));
	        avgStepsText.setText(Float.toString(avgSteps));
		        
	        // Any stored value other than exactly "km" falls through to the miles display.
	        if(stepPref.equals("km")){
	        	totDistLabel.setText("\nTotal KM:");
	        	avgDistLabel.setText("\nAverage KM:");
	            totDistText.setText(Float.toString(totKilometers));
	            avgDistText.setText(Float.toString(avgKilometers));
	        }
	        else // either miles selected or default of miles
	        {
	        	totDistLabel.setText("\nTotal Miles:");
	        	avgDistLabel.setText("\nAverage Miles:");
	            totDistText.setText(Float.toString(totMiles));
	            avgDistText.setText(Float.toString(avgMiles));
	        }
	        
	}// end public void onCreate(Bundle savedInstanceState)
}
