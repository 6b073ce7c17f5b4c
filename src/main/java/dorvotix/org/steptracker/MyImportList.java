package dorvotix.org.steptracker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the .csv files in the public Downloads folder by name without the extension. Tapping a
 * name replaces every row of the steps table with that file's lines. A long press offers to delete
 * the file.
 */
public class MyImportList extends ListActivity {
	SQLiteDatabase myDB;
	private static final String DB_TABLE = "steps";
    ArrayList<String> fileArray;
    ArrayAdapter fileAdapter;
    String[] fileNames;
    final int DELETE_ID = 0;
	
	@Override
	
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);

		myDB = new DBHelper(this).getWritableDatabase();

        fileArray = new ArrayList<String>();
        
	      if(externalAccessWrite()){
              // storage is mounted so get the list of csv files in the download directory
   	        File sdRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
   	        // list() returns null when the folder is missing or cannot be read, so the loop below
   	        // is guarded. The filter means every entry ends in ".csv".
   	        String [] fileList = sdRoot.list(new csvFilter());
   	        if (fileList != null) {
   	        for (int i = 0; i < fileList.length; i++)
            {
                // at this point it still contains the .csv at the end. Remove it then add file name to array
          fileList[i]=fileList[i].substring(0,fileList[i].length()-4); 
          fileArray.add(fileList[i]);
            }
   	        }
           }else{
             Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
           }
	              
	   // Convert to String array for list view
        fileNames = fileArray.toArray(new String[fileArray.size()]);
        
        // Populate the list
        fileAdapter = new ArrayAdapter<String>(this,
				R.layout.import_list_item, fileNames);
		setListAdapter(fileAdapter);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
    	    	         
	// Set up an on click listener for list items that calls the confirming dialog
		
	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      // The row text is the bare name, so the extension is added back before opening the file.
	      public void onItemClick(AdapterView<?> parent, View view,
	          int position, long id) {
	        // get the incoming file name without .csv extension
	        String tmpOut = ((TextView) view).getText().toString();
	        // add the extension and call the import routine
	        tmpOut=tmpOut + ".csv";
	        clearAndRefill(tmpOut);	       
	      }
	    });
	  registerForContextMenu(lv); // to add long press delete feature
	}

	@Override
	protected void onDestroy() {
		myDB.close();
		super.onDestroy();
	}
 	
    /**
     * Runs nothing until the user confirms. On Yes, the whole table is replaced by the file's
     * lines, one row per line.
     */
    private void clearAndRefill(String myFileName)
    {
      // Set up a dialog box for input
       AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
       alertBuild.setMessage("This will replace all entered data.\nAre you sure you wish to do this?");
       // The dialog can only be closed with its buttons, not with Back or an outside touch.
       alertBuild.setCancelable(false);
       alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                return;
           }
       });
       alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface dialog, int id) {
    	      
    	       // if external storage is writeable and readable then...
      	      if(externalAccessWrite()){
      	    	  try {
              		File sdRootIn = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    	    	  	    File extFileNameIn = new File(sdRootIn, myFileName);
    	    	  	    
                    FileInputStream fIn = new FileInputStream(extFileNameIn);
                    InputStreamReader inStream = new InputStreamReader(fIn);
                    BufferedReader in = new BufferedReader(inStream);
                    
                    // One ContentValues is reused for every line. All five keys are set each time,
                    // so no value carries over from the previous line.
                    ContentValues dbValues = new ContentValues();
                    
                    // Rows are deleted before any line is read. An IOException after this point
                    // leaves the table empty, or holding only the lines read so far.
                    myDB.delete(DB_TABLE, null, null); // remove all records from the table prior to import
                    
                    String str;
                    // Every line, including the first, becomes a row if it has at least five
                    // comma-separated fields; shorter and blank lines are skipped and fields past
                    // the fifth are ignored. Values are stored as the text found in the file.
                    while ((str = in.readLine()) != null) {
                    	// each line: date, alternate date, steps, miles, kilometers
                    	String [] splitIn = str.split(",");
                    	if (splitIn.length < 5) {
                    		continue;
                    	}
                    	
                    	String myStepDate = splitIn[0];
                    	String myStepDateAlt = splitIn[1];
                    	String mySteps = splitIn[2];
                    	String myMiles = splitIn[3];
                    	String myKilometers = splitIn[4];
                    	                      	                
                    	dbValues.put("date", myStepDate);
		  				dbValues.put("date_alt", myStepDateAlt);
		  				dbValues.put("steps", mySteps);
		  				dbValues.put("miles", myMiles);
		  				dbValues.put("kilometers", myKilometers);
		  				
		  				// "date" is only used by insert when the values are empty, which never
		  				// happens here.
		  				myDB.insert(DB_TABLE, "date", dbValues);
                    }
                    in.close();
                    
               	    Toast.makeText(MyImportList.this, "Import done.", Toast.LENGTH_LONG).show();
               	    
               	    //clean up and leave
               	    finish();
               	    // Closes the list once the import is done.
               	    return;
 
	  	  	 } catch (IOException e) {
	  	 	    Toast.makeText(MyImportList.this, "File open error. Try again.", Toast.LENGTH_LONG).show();
	  	 	 }// end catch 	  	  	 
      	  	
      	      }else {
      	                Toast.makeText(MyImportList.this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
      	        }            
   	     }    	        
       });
       
       AlertDialog confirm = alertBuild.create();
       confirm.setTitle("Confirm");
       confirm.setIcon(R.drawable.conf);
       confirm.show();
    
   } // end clearAndRefill
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // fileNames must stay in the same order as the adapter's rows, so this index names the
      // pressed row. The delete path rebuilds both together.
      menu.setHeaderTitle(fileNames[info.position]);
      menu.add(0, DELETE_ID, 0, "Delete");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      boolean result;
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row text has no extension; deleteStepFile adds ".csv".
        String fileName = ((TextView) info.targetView).getText().toString();      
          	 switch (item.getItemId()) {
		      case DELETE_ID:
		    		deleteStepFile(fileName);
		            result = true;
		            break;
		          default:
		            result = super.onContextItemSelected(item);
		        }
             return result;    	      	        
     }
    
    public void deleteStepFile(final String fileName){

    	if(externalAccessWrite()){
        	// display a confirming dialog
  	        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
  	        alertBuild.setMessage("Are you sure you wish\nto delete this file?");
  	        alertBuild.setCancelable(false);
  	        alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
  	            public void onClick(DialogInterface dialog, int id) {
  	                dialog.cancel();
  	                return;
  	            }
  	        });
  	        alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
  	            public void onClick(DialogInterface dialog, int id) {
  	            	
  	            	File sdRootDel = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
  	   	    	  	String myFileName = fileName + ".csv";
  	   	    	  	File extFileNameDel = new File(sdRootDel, myFileName);
  	   	    	  	
  	            	extFileNameDel.delete();
  	            	
  	                // Removes by value rather than position, then rebuilds the array and adapter
  	                // so fileNames and the shown list stay aligned.
  	                fileArray.remove(fileName);
  	                fileNames = fileArray.toArray(new String[fileArray.size()]);
  	                fileAdapter = new ArrayAdapter<String>(MyImportList.this,
  		      				R.layout.import_list_item, fileNames);
  		      		setListAdapter(fileAdapter);

  	            }
  	        });
  	         	  	        
  	      AlertDialog confirm = alertBuild.create();
	      confirm.setTitle("Confirm");
	      confirm.setIcon(R.drawable.conf);
	      confirm.show();
  		
  	}else {
            Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
    }
    	
    }

    
    /**
     * True only for MEDIA_MOUNTED. A read-only mount returns false, which also blocks importing
     * even though that only reads.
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
    
    /**
     * The match is case-sensitive, so "x.CSV" is not listed.
     */
    class csvFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
          return (name.endsWith(".csv"));
        }
      }
    
}
