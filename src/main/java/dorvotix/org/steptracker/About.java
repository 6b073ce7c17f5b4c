package dorvotix.org.steptracker;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shows the about text. The app has no web address of its own, so its web button starts a web
 * search for the app's name.
 */
public class About extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		Button web_but = (Button) findViewById(R.id.web_but);

		web_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
					search.putExtra(SearchManager.QUERY, getString(R.string.app_name));
					startActivity(search);
				}
			});
	}

}
