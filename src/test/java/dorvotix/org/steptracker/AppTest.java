/*
 * Base for the app tests: before each test it marks external storage as mounted and starts Main
 * from the package's launch intent. The helpers then act as a user would: a click or menu choice
 * that should open a screen is followed by next, which takes the start request that the click
 * queued, checks its target class and builds that activity. Other helpers pick dates, type text,
 * long-press list lines, answer dialogs and read the last toast. rows reads the steps table
 * straight from the database so tests can check what was stored. Many helpers run the main looper
 * with idle, so that dialogs and list updates posted by a click exist before the next step reads
 * them.
 */
package dorvotix.org.steptracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a person does: from the launch intent, through its buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Application context; rows and setting use it to reach the same database and default
     * preferences as the app.
     */
    Context app;
    /**
     * Controller for the Main built in startMain; lines and menu act on this one instance.
     */
    ActivityController<Main> main;

    @Before
    public void startMain() {
        // Storage is set to mounted before Main starts, so code that checks the storage state
        // finds it usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so Main is showing when the test body begins.
        main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** Starts the activity that the last click asked for. */
    <T extends Activity> T next(Class<T> type) {
        // Takes the oldest queued start request; if the click started nothing it is null and the
        // next line fails the test with an exception.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric records start requests without running them, so the activity is built here
        // from that same intent and gets its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T click(Activity from, int buttonId, Class<T> opens) {
        from.findViewById(buttonId).performClick();
        return next(opens);
    }

    <T extends Activity> T menu(int itemId, Class<T> opens) {
        shadowOf(main.get()).clickMenuItem(itemId);
        // Pass null for items that open a dialog rather than a screen, as Clear All does in
        // MainScreenTest.
        return opens == null ? null : next(opens);
    }

    /** Back on Main: it resumes and lists the days again. */
    List<String> lines() {
        main.pause().resume();
        // Lets work posted during resume finish before the adapter is read.
        idle();
        return shown(main.get().findViewById(R.id.stepList));
    }

    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each line is the adapter item's toString, so the result is exactly the text the list
            // shows.
            out.add(list.getAdapter().getItem(i).toString());
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Picks a date with the screen's date picker. */
    static void pick(Activity a, int year, int month, int day) {
        a.findViewById(R.id.step_pick_but).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0, so March, given as 3, is passed as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds a day through Main's Add button. */
    Add add(int year, int month, int day, String steps, String dist) {
        Add add = click(main.get(), R.id.add_but, Add.class);
        pick(add, year, month, day);
        type(add, R.id.steps, steps);
        type(add, R.id.dist, dist);
        // The Add screen is returned so callers can read its labels; whether it saved is shown
        // only by the toast and by rows.
        add.findViewById(R.id.add_but).performClick();
        return add;
    }

    void setting(String key, String value) {
        // commit writes at once, so a screen built after this call reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** Long-presses a line of a list and chooses a context menu item by its title. */
    static void longPress(ListView list, int position, String item) {
        // getChildAt counts visible rows, which matches the list position only while the list is
        // not scrolled.
        list.getChildAt(position).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no item title equals the one asked for.
        throw new AssertionError("no " + item + " in the menu");
    }

    /** Answers the confirm dialog now showing. */
    static void answer(boolean yes) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Only the newest toast is seen; earlier ones in the same step are not checked.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows of the steps table, one "date,date_alt,steps,miles,kilometers" string each. */
    List<String> rows() {
        List<String> out = new ArrayList<>();
        DBHelper db = new DBHelper(app);
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT date, date_alt, steps, miles, kilometers FROM steps ORDER BY date", null);
        while (c.moveToNext()) {
            out.add(c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + ","
                    + c.getString(3) + "," + c.getString(4));
        }
        c.close();
        db.close();
        return out;
    }

    static File downloads(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created here so tests can write files there before any app code has made the folder.
        dir.mkdirs();
        return new File(dir, name);
    }
}
