/*
 * Copies the app's database file into the public Downloads folder as "stepTrackerDB" when the
 * backup button is pressed. It first checks that external storage is mounted for writing. It then
 * removes any earlier copy, streams the file across with file channels, and closes the screen once
 * the copy is found on disk. Read or write failures only show a message and leave the screen open.
 */
package dorvotix.org.steptracker;

import android.app.Activity;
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

public class MyBackup extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybackup);

        Button go_backup_but = (Button) findViewById(R.id.go_backup_but);

        go_backup_but.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {

                        // Without a writable mount nothing is touched and the screen stays open.
                        if (externalAccessWrite()) {

                            try {

                                File sdRoot = Environment
                                        .getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DOWNLOADS);
                                // Creates Downloads when missing; a folder that still cannot be
                                // made shows up as the IOException from the output stream below.
                                sdRoot.mkdirs();

                                String bakDBFileName = "stepTrackerDB";

                                // The app's own database file, as DBHelper opens it.
                                File curDB = getDatabasePath(DBHelper.DB_NAME);
                                File bakDB = new File(sdRoot, bakDBFileName);

                                // Any earlier backup is replaced, never kept alongside the new
                                // one.
                                if (bakDB.exists()) {

                                    bakDB.delete();

                                } // End if backup exists

                                FileChannel inChannel = new FileInputStream(curDB).getChannel();
                                FileChannel outChannel = new FileOutputStream(bakDB).getChannel();
                                // Copies from byte 0 through the database file's size at this
                                // moment into the backup file.
                                inChannel.transferTo(0, inChannel.size(), outChannel);
                                inChannel.close();

                                if (outChannel != null) {
                                    outChannel.close();
                                }

                                // The screen finishes only when the backup file exists after the
                                // copy.
                                if (bakDB.exists()) {

                                    Toast.makeText(
                                            MyBackup.this,
                                            "Backup done.",
                                            Toast.LENGTH_LONG
                                    ).show();

                                    // Finish activity
                                    finish();

                                }

                            } catch (IOException e) {

                                // Also covers a missing database file, since FileInputStream then
                                // throws FileNotFoundException, which is an IOException.
                                Toast.makeText(
                                        MyBackup.this,
                                        "File read/write error. Try again.",
                                        Toast.LENGTH_LONG
                                ).show();

                            }

                        } else {

                            Toast.makeText(
                                    MyBackup.this,
                                    "External storage not usable at present.  Please check" +
                                            " it and try again.",
                                    Toast.LENGTH_LONG
                            ).show();

                        } // end if External Storage Available

                    }
                }
        );

    }  // End On Create

    // Check if external storage is available
    public boolean externalAccessWrite() {

        boolean extStorageAvailWrite;

        // True only for MEDIA_MOUNTED, the state with read and write access; read-only, removed or
        // unmounted storage gives false.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            extStorageAvailWrite = true;

        } else {

            extStorageAvailWrite = false;

        }

        return extStorageAvailWrite;
    }  // End External Storage Available

}  // End Main Class
