/*
 * A menu screen with two buttons, each starting another activity: one for backup and one for
 * restore. It keeps no state and passes no data to either.
 */
package dorvotix.org.steptracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class BackRes extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backres);

		// Both ids must exist in the backres layout, because findViewById returns null otherwise
		// and setting a listener below would throw.
		Button backup_but = (Button) findViewById(R.id.backup_but);
		Button restore_but = (Button) findViewById(R.id.restore_but);

		// Go to backup activity
		backup_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 MyBackup.class));
				}
			});

		// Go to restore activity
		restore_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 MyRestore.class));
				}
			});
	}

}
