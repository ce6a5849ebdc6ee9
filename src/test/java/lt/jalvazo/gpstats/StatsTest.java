/*
 * Opens StatsActivity with a STAT_TYPE extra over stats rows inserted into the database and checks
 * each pager tab's list: row names and order, row texts, and which screen a tap starts. Tabs are
 * found by selecting a pager position, idling the main looper and looking the fragment up by its
 * pager tag. Two tests capture the async tasks with ShadowPausedAsyncTask.overrideExecutor, then
 * run them by hand to control when the results arrive. Tests that read MainActivity.appState lists
 * empty those static lists first.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.stats.StatsSummary;
import lt.jalvazo.f1results.R;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * STAT_TYPE picks which statistics set the screen shows; the tests here use 1, 5, 6, 9, 10 and
     * 11.
     */
    private StatsActivity open(int statType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class)
                .putExtra("STAT_TYPE", statType);
        return Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
    }

    /**
     * Pager fragments are tagged "android:switcher:<pager id>:<position>"; idling first lets the
     * selected page attach before the lookup, and the cast is unchecked, so a wrong F fails at the
     * caller.
     */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F tab(StatsActivity activity, int pos) {
        ((ViewPager) activity.findViewById(R.id.stats_pager)).setCurrentItem(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return (F) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.stats_pager + ":" + pos);
    }

    /**
     * Uses getListAdapter, so i counts the list's own rows without header views, unlike the list
     * view's adapter used for the header below.
     */
    private View row(ListFragment list, int i) {
        return list.getListAdapter().getView(i, null, list.getListView());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The name texts of the tab's rows, once it lists n rows. */
    private List<String> names(StatsActivity activity, int pos, int n) {
        ListFragment list = tab(activity, pos);
        TestData.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names.add(text(row(list, i), R.id.s_name_textView));
        }
        return names;
    }

    @Test
    public void championsListTitlesNewestFirstWithWinsPolesLapsPodiumsAndOpenSeasonOrDriver() {
        TestData.insert("Drs", "name", "Ayrton Senna", "nation", "Brazil");
        TestData.insert("Drs", "name", "Alain Prost", "nation", "France");
        // The note column splits on ';' into four labelled counts: "7;13;6;12" becomes "W7, P13,
        // L6, Pd12".
        TestData.insert("DStats", "type", 5, "name", "Ayrton Senna", "count", 1991, "country", "McLaren-Honda", "note", "7;8;2;12");
        TestData.insert("DStats", "type", 5, "name", "Alain Prost", "count", 1993, "country", "Williams-Renault", "note", "7;13;6;12");
        TestData.insert("CStats", "type", 5, "name", "McLaren", "count", 1991, "country", "Honda", "note", "8;10;4;13");
        StatsActivity activity = open(1);

        // Champions are listed newest title first, so the 1993 row comes before the 1991 row.
        assertEquals(Arrays.asList("Alain Prost", "Ayrton Senna"), names(activity, 0, 2));
        ListFragment drivers = tab(activity, 0);
        View prost = row(drivers, 0);
        assertEquals("W7, P13, L6, Pd12", text(prost, R.id.s_note_textView));
        // A champion row opens that season's screen with POS 2; its photo opens the driver's
        // screen.
        prost.performClick();
        Intent season = shadowOf(activity).getNextStartedActivity();
        assertEquals(OCalActivity.class.getName(), season.getComponent().getClassName());
        assertEquals("1993", season.getStringExtra("SEASON"));
        assertEquals(2, season.getIntExtra("POS", 0));
        prost.findViewById(R.id.s_foto_imageView).performClick();
        Intent driver = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("Alain Prost", driver.getStringExtra("DR_NAME"));

        // The team tab names its row from the name and country columns joined by a hyphen, and
        // shows the counts in the info text rather than the note text.
        assertEquals(Arrays.asList("McLaren-Honda"), names(activity, 1, 1));
        assertEquals("W8, P10, L4, Pd13", text(row(tab(activity, 1), 0), R.id.s_info_textView));
    }

    @Test
    public void winsPolesAndGpsTabsListTheirOwnKindInOrder() {
        TestData.insert("Drs", "name", "Lewis Hamilton", "nation", "United Kingdom", "s_poles", 3);
        TestData.insert("Drs", "name", "Michael Schumacher", "nation", "Germany");
        // The same rows go under types 1 and 2, so both the wins and the poles screen find them;
        // each tab ranks by count, highest first, so 249 is listed before 128.
        for (int type : new int[]{1, 2}) {
            TestData.insert("DStats", "type", type, "name", "Michael Schumacher", "count", 68);
            TestData.insert("DStats", "type", type, "name", "Lewis Hamilton", "count", 104);
            TestData.insert("CStats", "type", type, "name", "Williams", "count", 128);
            TestData.insert("CStats", "type", type, "name", "Ferrari", "count", 249);
            TestData.insert("EStats", "type", type, "name", "Renault", "count", 213);
        }
        // Only the type 6 row fills the first tab of STAT_TYPE 9, type 20 rows fill its second tab
        // (the same driver twice, 246 before 110), and the type 21 row fills the third.
        TestData.insert("DStats", "type", 6, "name", "Lewis Hamilton", "count", 356);
        TestData.insert("DStats", "type", 20, "name", "Lewis Hamilton", "count", 246, "note", "Mercedes");
        TestData.insert("DStats", "type", 20, "name", "Lewis Hamilton", "count", 110, "note", "McLaren");
        TestData.insert("DStats", "type", 21, "name", "Michael Schumacher", "count", 250, "note", "Ferrari");

        StatsActivity wins = open(5);
        assertEquals(Arrays.asList("1. Lewis Hamilton", "2. Michael Schumacher"), names(wins, 0, 2));
        assertEquals(Arrays.asList("1. Ferrari", "2. Williams"), names(wins, 1, 2));
        assertEquals(Arrays.asList("1. Renault"), names(wins, 2, 1));
        row(tab(wins, 0), 1).performClick();
        Intent driver = shadowOf(wins).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("Michael Schumacher", driver.getStringExtra("DR_NAME"));

        StatsActivity poles = open(6);
        assertEquals(Arrays.asList("1. Lewis Hamilton", "2. Michael Schumacher"), names(poles, 0, 2));
        // The leader's s_poles value of 3 shows as "+3" in the second count.
        assertEquals("+3", text(row(tab(poles, 0), 0), R.id.s_count2_textView));
        assertEquals(Arrays.asList("1. Ferrari", "2. Williams"), names(poles, 1, 2));
        assertEquals(Arrays.asList("1. Renault"), names(poles, 2, 1));

        StatsActivity gps = open(9);
        assertEquals(Arrays.asList("1. Lewis Hamilton"), names(gps, 0, 1));
        assertEquals(Arrays.asList("1. Lewis Hamilton", "2. Lewis Hamilton"), names(gps, 1, 2));
        assertEquals("Mercedes", text(row(tab(gps, 1), 0), R.id.s_info_textView));
        assertEquals(Arrays.asList("1. Michael Schumacher"), names(gps, 2, 1));
    }

    @Test
    public void pointsTabsShowTheSystemsTableInSectionsAndTheDriversWithTheirNote() {
        // Type 10 rows are points systems named by season range, count 1 for drivers and 2 for
        // constructors; the table then gets a heading, a "Seasons" line and the ranges per
        // section: 4 + 3 = 7 children.
        TestData.insert("DStats", "type", 10, "name", "2010-", "count", 1, "country", "25-18-15", "note", "");
        TestData.insert("DStats", "type", 10, "name", "1950-1959", "count", 1, "country", "8-6-4", "note", "");
        TestData.insert("DStats", "type", 10, "name", "2010-", "count", 2, "country", "43-33", "note", "");
        TestData.insert("Drs", "name", "Lewis Hamilton", "nation", "United Kingdom");
        TestData.insert("DStats", "type", 12, "name", "Lewis Hamilton", "count", 4639);
        StatsActivity activity = open(10);

        ViewGroup table = tab(activity, 0).getView().findViewById(R.id.p_s_main_ll);
        TestData.waitFor(() -> table.getChildCount() == 7);
        String[] texts = new String[7];
        for (int i = 0; i < 7; i++) {
            View v = table.getChildAt(i);
            // A child is either a TextView or a group whose first child holds the text.
            texts[i] = v instanceof TextView ? ((TextView) v).getText().toString()
                    : ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
        }
        assertEquals(Arrays.asList("Drivers' points system", "Seasons", "2010-", "1950-1959",
                "Constructors' points system", "Seasons", "2010-"), Arrays.asList(texts));

        assertEquals(Arrays.asList("1. Lewis Hamilton"), names(activity, 1, 1));
        ListFragment drivers = tab(activity, 1);
        // Position 0 of the list view's adapter is the header, which getListAdapter does not
        // count, so the one driver row still reads as count 1.
        View header = drivers.getListView().getAdapter().getView(0, null, drivers.getListView());
        assertTrue(text(header, R.id.header_textView)
                .startsWith(activity.getString(R.string.vv_points_note)));
    }

    @Test
    public void pointsSystemsLeftBeforeTheirQueryEndsDoNotCrash() {
        TestData.insert("DStats", "type", 10, "name", "2010-", "count", 1, "country", "25-18-15", "note", "");
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<StatsActivity> screen = Robolectric.buildActivity(StatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class).putExtra("STAT_TYPE", 10)).setup();
        screen.pause().stop().destroy();
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Three winners with 10, 2 and 1 wins in 2020, 2021 and 2022, each race with a teammate second. */
    private static void insertWinStreaks() {
        String[][] winners = {{"Max Verstappen", "Red Bull", "Honda"}, {"Lewis Hamilton", "Mercedes", "Mercedes"},
                {"Charles Leclerc", "Ferrari", "Ferrari"}};
        int[] wins = {10, 2, 1};
        for (int w = 0; w < 3; w++) {
            TestData.insert("Drs", "name", winners[w][0], "nation", "Monaco");
            for (int k = 0; k < wins[w]; k++) {
                for (int histType : new int[]{1, 4}) {
                    TestData.insert("History", "season", 2020 + w, "country", "race " + k, "hist_type", histType,
                            "driver", histType == 1 ? winners[w][0] : "Teammate", "team", winners[w][1], "engine", winners[w][2]);
                }
            }
        }
    }

    @Test
    public void inARowAndInASeasonTabsShowTheTaskListsOnceTheyFinishWithOneTwoSectionsRanked1To3() {
        insertWinStreaks();
        // These static lists outlive a test; emptied here, so calendarRows below holds only this
        // run's in-a-season rows.
        MainActivity.appState.standingRows = new ArrayList();
        MainActivity.appState.calendarRows = new ArrayList();
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are only collected, so both tabs exist with no adapter until the two queued tasks,
        // one per tab, are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        StatsActivity activity = open(5);
        ListFragment inARow = tab(activity, 3);
        ListFragment inASeason = tab(activity, 4);
        assertEquals(null, inARow.getListAdapter());

        assertEquals(2, tasks.size());
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // 12 rows with position 1 as the top driver at 10 wins, so position 0 is a section header.
        assertEquals(12, inARow.getListAdapter().getCount());
        assertEquals("1. Max Verstappen", text(row(inARow, 1), R.id.s_name_textView));
        assertEquals("10", text(row(inARow, 1), R.id.s_count_textView));
        ListAdapter seasons = inASeason.getListAdapter();
        // 20 rows, with the teams' one-two header at 12 and its first team at 13; getClicks on the
        // summaries at 13 to 15 and 17 to 19 holds each row's rank, 1 to 3 in two sections.
        assertEquals(20, seasons.getCount());
        assertEquals("Teams' 1-2 finish", text(row(inASeason, 12), R.id.s_name_textView));
        assertEquals("1. Red Bull", text(row(inASeason, 13), R.id.s_name_textView));
        int[] ranks = new int[6];
        for (int i = 0; i < 3; i++) {
            ranks[i] = ((StatsSummary) MainActivity.appState.calendarRows.get(13 + i)).getClicks();
            ranks[3 + i] = ((StatsSummary) MainActivity.appState.calendarRows.get(17 + i)).getClicks();
        }
        assertEquals("[1, 2, 3, 1, 2, 3]", Arrays.toString(ranks));
    }

    /**
     * Taps the tab's first driver row (1), then shows its first team row (5) in that row's view, as
     * the list does with a view scrolled off, and taps it: what the second tap starts.
     */
    private Intent tapTeamRowInTheDriverRowsView(int pos) {
        insertWinStreaks();
        MainActivity.appState.standingRows = new ArrayList();
        MainActivity.appState.calendarRows = new ArrayList();
        StatsActivity activity = open(5);
        ListFragment list = tab(activity, pos);
        // At least 12 rows, since position 5 must exist as a team row.
        TestData.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() >= 12);
        View driverRow = row(list, 1);
        driverRow.performClick();
        assertEquals("DriverActivity Max Verstappen", TestData.started(activity, "DR_NAME"));
        list.getListAdapter().getView(5, driverRow, list.getListView()).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inARowTeamRowInAViewThatShowedADriverOpensNoDriver() {
        assertEquals(null, tapTeamRowInTheDriverRowsView(3));
    }

    @Test
    public void inASeasonTeamRowInAViewThatShowedADriverOpensNoDriver() {
        assertEquals(null, tapTeamRowInTheDriverRowsView(4));
    }

    @Test
    public void oneTimeWinnerWithoutANoteStillShowsItsExpandIcon() {
        TestData.insert("Drs", "name", "Jo Bonnier", "nation", "Sweden");
        TestData.insert("DStats", "type", 18, "name", "Jo Bonnier", "count", 1959, "country", "Dutch GP:bonnier.jpg");
        StatsActivity activity = open(11);
        ListFragment list = tab(activity, 0);
        TestData.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.s_expand_imageView)).getDrawable());
    }

    @Test
    public void constructorCarTapOpensCarModelsAtTheSeasonIndex() {
        StatsActivity activity = open(1);
        int[][] yearToIndex = {{1960, 8}, {1976, 24}, {1977, 24}, {1980, 27}};
        for (int[] pair : yearToIndex) {
            activity.onIdSelected(pair[0]);
            assertEquals(pair[1], ModelActivity.seasonIndex);
            assertEquals(ModelsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
