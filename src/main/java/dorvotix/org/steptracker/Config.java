package dorvotix.org.steptracker;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Configure screen: the distance unit ("distunit") and the date format ("dateformat"), kept in
 * the default shared preferences that the other screens read.
 */
public class Config extends PreferenceActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
	}

}
