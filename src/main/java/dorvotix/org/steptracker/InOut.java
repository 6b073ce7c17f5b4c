/*
 * A menu screen whose two buttons each open another activity, one for export and one for import.
 * It keeps no state and passes no extras.
 */
package dorvotix.org.steptracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InOut extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inout);

		// Both ids must exist in the inout layout, because a null button would throw when its
		// listener is set below.
		Button export_but = (Button) findViewById(R.id.export_but);
		Button import_but = (Button) findViewById(R.id.import_but);

		export_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 MyExport.class));
				}
			});

		import_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
											 MyImport.class));
				}
			});
	}

}
