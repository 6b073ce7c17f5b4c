/*
 * Tests for Main's day list and the screens it opens: adding, modifying and deleting days,
 * clearing all, stats, the two settings, and help with about. Each test acts through the UI
 * helpers of AppTest and then checks the toast, the raw table rows and the lines Main lists. The
 * rows show that every day is stored with both date forms and with distance in miles and
 * kilometres, while the list and stats show the form chosen in the settings. setting writes a
 * preference before a screen is opened; choose goes through the Configure screen as a tap would.
 */
package dorvotix.org.steptracker;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 8: the list, Add, Modify, Delete, Clear All, Stats, Configure, Help and About. */
public class MainScreenTest extends AppTest {

    ListView list() {
        return main.get().findViewById(R.id.stepList);
    }

    @Test
    public void addStoresBothDateFormsAndUnitsAndMainListsIt() {
        add(2012, 3, 15, "5000", "3");
        assertEquals("Steps added.", toast());
        assertEquals(asList("03/15/12,12/03/15,5000,3,4.83"), rows());
        // List lines pad the date to 10 characters and the steps to 8, lining up under the header
        // "Date      Steps   Miles".
        assertEquals(asList("03/15/12  5000    3"), lines());
        assertEquals("Date      Steps   Miles", text(main.get(), R.id.lineText));
    }

    @Test
    public void addInKilometresWithYearFirstStoresMilesAndMonthFirstDate() {
        // Written before Add opens, so it reads kilometres and year-first.
        setting("distunit", "km");
        setting("dateformat", "first");
        Add add = add(2012, 3, 5, "800", "5");
        assertEquals("KM:", text(add, R.id.dist_label));
        // 5 km is stored as 3.11 miles (5 ÷ 1.609 = 3.107); date keeps month first and date_alt
        // year first, whatever the setting.
        assertEquals(asList("03/05/12,12/03/05,800,3.11,5"), rows());
        // With year first, the list shows the date_alt form.
        assertEquals(asList("12/03/05  800     5"), lines());
        assertEquals("Date      Steps   KM", text(main.get(), R.id.lineText));
    }

    @Test
    public void addRefusesABlankFieldABadDistanceAndADateAlreadyStored() {
        // A blank distance is refused before any number check.
        add(2012, 3, 15, "5000", "");
        assertEquals("One of the fields has not been filled in.", toast());
        // "." passes the blank check but is not a number.
        add(2012, 3, 15, "5000", ".");
        assertEquals("The distance is not a number.", toast());
        assertEquals(emptyList(), rows());

        add(2012, 3, 15, "5000", "3");
        // The date is already stored, so this day is refused and the 5000-step row stays.
        add(2012, 3, 15, "9000", "4");
        assertEquals("Steps already entered for that date.", toast());
        assertEquals(asList("03/15/12,12/03/15,5000,3,4.83"), rows());
    }

    @Test
    public void modifyOpensFilledAndReplacesThatDay() {
        add(2012, 3, 15, "5000", "3");
        add(2012, 3, 16, "100", "1");
        // Lists the days so the long press below finds rows.
        lines();
        longPress(list(), 0, "Modify");
        Modify modify = next(Modify.class);
        assertEquals("03/15/12", text(modify, R.id.step_date));
        assertEquals("5000", text(modify, R.id.steps));
        assertEquals("3", text(modify, R.id.dist));
        type(modify, R.id.steps, "7000");
        type(modify, R.id.dist, ".");
        modify.findViewById(R.id.modify_but).performClick();
        assertEquals("The distance is not a number.", toast());
        // The bad distance left the row unchanged.
        assertEquals("03/15/12,12/03/15,5000,3,4.83", rows().get(0));
        type(modify, R.id.dist, "2");
        modify.findViewById(R.id.modify_but).performClick();
        assertEquals("Steps modified.", toast());
        // The new distance of 2 miles gives 3.22 km (2 × 1.609 = 3.218).
        assertEquals(asList("03/15/12,12/03/15,7000,2,3.22", "03/16/12,12/03/16,100,1,1.61"), rows());
        assertEquals(asList("03/15/12  7000    2", "03/16/12  100     1"), lines());
    }

    @Test
    public void deleteRemovesThatDayOnlyAfterYes() {
        add(2012, 3, 15, "5000", "3");
        add(2012, 3, 16, "100", "1");
        lines();
        // Position 1 is the second line, March 16.
        longPress(list(), 1, "Delete");
        answer(false);
        assertEquals(2, rows().size());

        longPress(list(), 1, "Delete");
        answer(true);
        assertEquals(asList("03/15/12,12/03/15,5000,3,4.83"), rows());
        // The list is checked without resuming Main, so it updates itself after the delete.
        assertEquals(asList("03/15/12  5000    3"), shown(list()));
    }

    @Test
    public void modifyAndDeleteFindTheDayWithTheYearFirst() {
        // With year first the list shows yy/mm/dd, yet Modify and Delete must still reach the
        // stored row.
        setting("dateformat", "first");
        add(2012, 3, 15, "5000", "3");
        add(2012, 3, 16, "100", "1");
        assertEquals(asList("12/03/15  5000    3", "12/03/16  100     1"), lines());

        longPress(list(), 0, "Modify");
        Modify modify = next(Modify.class);
        assertEquals("12/03/15", text(modify, R.id.step_date));
        type(modify, R.id.steps, "7000");
        modify.findViewById(R.id.modify_but).performClick();
        // Only steps changed; distance 3 keeps 4.83 km.
        assertEquals(asList("03/15/12,12/03/15,7000,3,4.83", "03/16/12,12/03/16,100,1,1.61"), rows());

        lines();
        longPress(list(), 1, "Delete");
        answer(true);
        assertEquals(asList("12/03/15  7000    3"), shown(list()));
        assertEquals(1, rows().size());
    }

    @Test
    public void clearAllEmptiesTheList() {
        add(2012, 3, 15, "5000", "3");
        add(2012, 3, 16, "100", "1");
        lines();
        // Clear All starts no screen, only a confirm dialog.
        menu(main.get().CLEAR_ALL, null);
        answer(true);
        assertEquals(emptyList(), rows());
        assertEquals(emptyList(), shown(list()));
    }

    @Test
    public void statsCountsDaysWithTotalsAndAverages() {
        add(2012, 3, 15, "4000", "2");
        add(2012, 3, 16, "6000", "3");
        Stats stats = click(main.get(), R.id.stats_but, Stats.class);
        assertEquals("2", text(stats, R.id.days));
        // Totals and averages show as decimals: 4000 + 6000 = 10000 steps over 2 days gives
        // 5000.0.
        assertEquals("10000.0", text(stats, R.id.tot_steps));
        assertEquals("5000.0", text(stats, R.id.avg_steps));
        assertEquals("\nTotal Miles:", text(stats, R.id.tot_dist_label));
        // 2 + 3 = 5 miles in all, 2.5 a day.
        assertEquals("5.0", text(stats, R.id.tot_dist));
        assertEquals("2.5", text(stats, R.id.avg_dist));
    }

    /** Chooses an entry of a list preference on the Configure screen, as a tap would. */
    static void choose(Config config, String key, String entry) {
        ListView list = config.getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Finds the preference row by its key; clicking that row opens its choices dialog.
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The entry is found by its shown label; a label not in the dialog gives index -1.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
        idle();
    }

    @Test
    public void configureChoosesTheUnitAndDateFormatThatEveryScreenShows() {
        add(2012, 3, 15, "4000", "2");
        add(2012, 3, 16, "6000", "3");
        Config config = menu(main.get().CONFIGURE, Config.class);
        idle();
        choose(config, "distunit", "Kilometres");
        choose(config, "dateformat", "Year first (yy/mm/dd)");

        // Miles 2 and 3 now show as their stored kilometres, 3.22 and 4.83.
        assertEquals(asList("12/03/15  4000    3.22", "12/03/16  6000    4.83"), lines());
        assertEquals("Date      Steps   KM", text(main.get(), R.id.lineText));
        Stats stats = click(main.get(), R.id.stats_but, Stats.class);
        assertEquals("\nTotal KM:", text(stats, R.id.tot_dist_label));
        // The total in km is 3.22 + 4.83 = 8.05.
        assertEquals("8.05", text(stats, R.id.tot_dist));
    }

    @Test
    public void helpShowsItsTextAndAboutSearchesTheWebForTheApp() {
        Help help = click(main.get(), R.id.help_but, Help.class);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view on the help screen holds this phrase.
        help.getWindow().getDecorView().findViewsWithText(found, "long-press a day", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        About about = click(help, R.id.about_but, About.class);
        about.findViewById(R.id.web_but).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        // The query is the app's name, read from the app_name string.
        assertEquals("Step Tracker", web.getStringExtra(SearchManager.QUERY));
    }
}
