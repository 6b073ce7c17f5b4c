/*
 * Tests for the file jobs, each one run from Main's menu. Backup and restore copy the whole
 * database to and from a file in the public Downloads folder. Export and import move days as lines
 * of a CSV file in the same folder. The file list shows the CSV files, imports one on a tap and
 * deletes one on a long press. Files are written and read directly in Downloads, and results are
 * checked through toasts, the raw table rows and the days Main shows.
 */
package dorvotix.org.steptracker;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.widget.ListView;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 to 14: Backup, Restore, Export, Import, deleting a CSV file and the file list. */
public class FilesTest extends AppTest {

    /**
     * One stored day as rows() prints it: 3 miles is kept as 4.83 km, since 3 × 1.609 = 4.827
     * rounds to 4.83.
     */
    static final String DAY1 = "03/15/12,12/03/15,5000,3,4.83";
    /**
     * 1 mile becomes 1.61 km the same way.
     */
    static final String DAY2 = "03/16/12,12/03/16,100,1,1.61";

    static void write(String name, String text) throws IOException {
        Files.write(downloads(name).toPath(), text.getBytes());
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(downloads(name).toPath()));
    }

    MyBackup backup() {
        // BACKUP is a menu item id read from the Main instance.
        BackRes backRes = menu(main.get().BACKUP, BackRes.class);
        MyBackup backup = click(backRes, R.id.backup_but, MyBackup.class);
        backup.findViewById(R.id.go_backup_but).performClick();
        return backup;
    }

    MyRestore restore() {
        BackRes backRes = menu(main.get().BACKUP, BackRes.class);
        MyRestore restore = click(backRes, R.id.restore_but, MyRestore.class);
        restore.findViewById(R.id.go_restore_but).performClick();
        return restore;
    }

    MyImport importScreen(String name) {
        InOut inOut = menu(main.get().EXPORT, InOut.class);
        MyImport myImport = click(inOut, R.id.import_but, MyImport.class);
        type(myImport, R.id.inFileName, name);
        return myImport;
    }

    @Test
    public void backupCopiesTheDatabaseToDownloads() {
        add(2012, 3, 15, "5000", "3");
        MyBackup backup = backup();
        assertEquals("Backup done.", toast());
        assertTrue(backup.isFinishing());
        // Opening the copy as a database proves it is a real database file holding the one day
        // added.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(downloads("stepTrackerDB").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(copy, "steps"));
        copy.close();
    }

    @Test
    public void restorePutsTheBackupBackAndRelaunchesMain() {
        add(2012, 3, 15, "5000", "3");
        backup();
        // Drops start requests left over from earlier steps, so the one read after restore can
        // only come from restore.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        add(2012, 3, 16, "100", "1");
        restore();
        assertEquals("Restore done.", toast());
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        Main relaunched = Robolectric.buildActivity(Main.class, launch).setup().get();
        // Only the first day comes back, since the backup was taken before the second day was
        // added.
        assertEquals(asList("03/15/12  5000    3"), shown(relaunched.findViewById(R.id.stepList)));
    }

    @Test
    public void restoreWithoutABackupOrFromAnUnreadableOneKeepsTheDays() {
        add(2012, 3, 15, "5000", "3");
        restore();
        assertEquals("There is no backup file to restore from.", toast());
        // No start request means Main was not relaunched after the failed restore.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(asList(DAY1), rows());

        // A folder with the backup's name exists but cannot be read as a file, so restore takes
        // its read/write error path.
        downloads("stepTrackerDB").mkdir();
        restore();
        assertEquals("File read/write error. Try again.", toast());
        assertEquals(asList(DAY1), rows());
    }

    @Test
    public void exportWritesALineADayAndOverwritesOnlyAfterYes() throws IOException {
        add(2012, 3, 15, "5000", "3");
        InOut inOut = menu(main.get().EXPORT, InOut.class);
        MyExport export = click(inOut, R.id.export_but, MyExport.class);
        export.findViewById(R.id.go_export_but).performClick();
        // An empty name stops the export before any file is written.
        assertEquals("The file name has not been filled in.", toast());

        type(export, R.id.outFileName, "walks");
        export.findViewById(R.id.go_export_but).performClick();
        assertEquals("Export done.", toast());
        // ".csv" is added to the typed name, and each day is one line ending in a newline.
        assertEquals(DAY1 + "\n", read("walks.csv"));

        add(2012, 3, 16, "100", "1");
        export = click(inOut, R.id.export_but, MyExport.class);
        type(export, R.id.outFileName, "walks");
        export.findViewById(R.id.go_export_but).performClick();
        // Saying no to the overwrite question leaves the old file as it was.
        answer(false);
        assertEquals(DAY1 + "\n", read("walks.csv"));
        export.findViewById(R.id.go_export_but).performClick();
        answer(true);
        assertEquals(DAY1 + "\n" + DAY2 + "\n", read("walks.csv"));
    }

    @Test
    public void importReplacesEveryDayWithTheFileLines() throws IOException {
        add(2012, 4, 1, "1", "1");
        // The blank line between the two days is skipped, and the April 1 day added before is
        // gone, so import replaces the table rather than adding to it.
        write("walks.csv", DAY1 + "\n\n" + DAY2 + "\n");
        MyImport myImport = importScreen("walks");
        myImport.findViewById(R.id.go_import_but).performClick();
        answer(true);
        assertEquals("Import done.", toast());
        assertEquals(asList(DAY1, DAY2), rows());
        assertEquals(asList("03/15/12  5000    3", "03/16/12  100     1"), lines());
    }

    @Test
    public void importOfAMissingFileKeepsTheDays() {
        add(2012, 3, 15, "5000", "3");
        MyImport myImport = importScreen("nothere");
        myImport.findViewById(R.id.go_import_but).performClick();
        answer(true);
        // The import is confirmed before the missing file is found, and the table is left as it
        // was.
        assertEquals("File open error. Try again.", toast());
        assertEquals(asList(DAY1), rows());
    }

    @Test
    public void deleteRemovesTheNamedFileAndAMissingOneOnlyToasts() throws IOException {
        write("walks.csv", DAY1 + "\n");
        MyImport myImport = importScreen("walks");
        myImport.findViewById(R.id.delete_but).performClick();
        answer(true);
        assertFalse(downloads("walks.csv").exists());

        type(myImport, R.id.inFileName, "walks");
        myImport.findViewById(R.id.delete_but).performClick();
        // The file is already gone, so only the toast shows and no confirm dialog is answered.
        assertEquals("File does not exist.  Not deleting.", toast());
    }

    @Test
    public void fileListImportsATappedFileAndDeletesALongPressedOne() throws IOException {
        write("walks.csv", DAY1 + "\n\n");
        write("runs.csv", DAY2 + "\n");
        // This file has no .csv ending and must not be listed.
        write("notes.txt", "not a day\n");
        MyImport myImport = importScreen("");
        MyImportList fileList = click(myImport, R.id.file_list_but, MyImportList.class);
        idle();
        ListView list = fileList.getListView();
        List<String> names = shown(list);
        // Sorted because the order in which the folder lists files is not fixed.
        Collections.sort(names);
        assertEquals(asList("runs", "walks"), names);

        int runs = shown(list).indexOf("runs");
        longPress(list, runs, "Delete");
        answer(true);
        assertFalse(downloads("runs.csv").exists());
        // The list drops the deleted file without being reopened.
        assertEquals(asList("walks"), shown(list));

        idle();
        // The one remaining line, walks, is tapped; its trailing blank line is skipped, so one day
        // is imported.
        list.performItemClick(list.getChildAt(0), 0, 0);
        answer(true);
        assertEquals("Import done.", toast());
        assertEquals(asList(DAY1), rows());
    }
}
