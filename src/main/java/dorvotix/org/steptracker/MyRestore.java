package dorvotix.org.steptracker;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Overwrites the app's database file with a file named stepTrackerDB from public Downloads, then
 * reopens the start screen.
 */
public class MyRestore extends Activity {
		
	SQLiteDatabase myDB;
	
	@Override
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrestore);
						
		// attach to our default database
		myDB = new DBHelper(this).getWritableDatabase();
		
		Button go_restore_but = (Button)findViewById(R.id.go_restore_but);
		go_restore_but.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
			      // if external storage is writeable then...
	      	      if(externalAccessWrite()){
			    	  try {
				    	    File sdRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				    	    String bakDBFileName = "stepTrackerDB";
				    	    // The app's own database file, as DBHelper opens it.
				    	    File curDB = getDatabasePath(DBHelper.DB_NAME);
				    	    File bakDB = new File(sdRoot, bakDBFileName);
				    	 	   
				    	    // The backup is copied beside the current file, which is only replaced
				    	    // once the whole copy is made, so a missing backup or a failed copy
				    	    // leaves existing data untouched.
				    	    if(bakDB.exists()){
				    	        File newDB = new File(curDB.getPath() + ".restore");
	                          
				    	        FileChannel inChannel = new FileInputStream(bakDB).getChannel();
					    	    FileChannel outChannel = new FileOutputStream(newDB).getChannel();
					    	    // Copies the whole backup, from byte 0 to its size.
					    	    inChannel.transferTo(0, inChannel.size(), outChannel);
					    	  		    	  	   
					    	    inChannel.close();
					    	    if(outChannel!=null)
				                   outChannel.close();
					    	    // This screen's connection is closed before its file is replaced.
					    	    myDB.close();
				    	        if(curDB.exists()){
				   	                curDB.delete();
				    	        }
					    	    newDB.renameTo(curDB);
					    	    if(curDB.exists())
		                       	  Toast.makeText(MyRestore.this, "Restore done.", Toast.LENGTH_LONG).show();

				               // return to the launch activity so the start screen is refreshed after the restore
				               Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
				               // CLEAR_TOP reuses the launch activity if it is already in the task
				               // and removes the activities above it, including this one.
				               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				               MyRestore.this.startActivity(i);				                  
					    	  		    	  			    	  		
					    }else{
					           Toast.makeText(MyRestore.this, "There is no backup file to restore from.", Toast.LENGTH_LONG).show();
			                }
					    }catch (IOException e) {
					    Toast.makeText(MyRestore.this, "File read/write error. Try again.", Toast.LENGTH_LONG).show();
					} 
      	        } else {
			         Toast.makeText(MyRestore.this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
			      }
      	                 	  
			}// end public void onClick(View v)
			 
		});// end go_restore_but.setOnClickListener
		
		
	}//end public void onCreate(Bundle savedInstanceState)

	@Override
	protected void onDestroy() {
		myDB.close();
		super.onDestroy();
	}
	
	/**
	 * True only when storage is mounted read-write.
	 */
	public boolean externalAccessWrite() {
    	boolean mExtStorageWriteable;
    	String state = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(state)){
            // we can read and write the media
            mExtStorageWriteable = true;
        } else{
            // read-only or any other state: we cannot write
            mExtStorageWriteable = false;
        }
       
        return mExtStorageWriteable;
    }

}
