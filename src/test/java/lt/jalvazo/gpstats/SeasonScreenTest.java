/*
 * Drives the season screen and the decade screen under Robolectric against rows written straight
 * into the app database, and checks which screen each tap starts and with which extras. The
 * helpers start an activity from an intent, wait until a list fragment holds an exact row count,
 * render one row, and take the next started intent while checking its target class. Both
 * activities keep their collapsed flag in a static field, and ModelActivity.seasonIndex is static
 * too, so tests reset the flags first and read the index right after the call that sets it.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import lt.jalvazo.f1results.R;

@RunWith(RobolectricTestRunner.class)
public class SeasonScreenTest {

    /**
     * collapsed is static on both activities, so a toggle in one test would carry into the next;
     * resetting it to true gives every test the collapsed start.
     */
    @Before
    public void resetFlags() {
        OCalActivity.collapsed = true;
        ODecActivity.collapsed = true;
    }

    /**
     * The component is set here, so callers can pass an intent holding only extras, or reuse one
     * captured from a tap, as the results screen does below; setup() takes the activity through
     * create, start and resume.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Lists load on a background thread, so this polls until the adapter exists and the list
     * view's adapter has exactly count rows; that count includes header views, and a wrong count
     * fails after the waitFor timeout instead of returning early.
     */
    private static ListAdapter rows(ListFragment f, int count) {
        TestData.waitFor(() -> f.getListAdapter() != null && f.getListView().getAdapter().getCount() == count);
        return f.getListView().getAdapter();
    }

    /**
     * Builds a fresh view for pos with no recycled view, so clicks on it go through the listeners
     * the adapter sets.
     */
    private static View row(ListFragment f, int count, int pos) {
        return rows(f, count).getView(pos, null, f.getListView());
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each tap needs exactly
     * one call here; if nothing was started, i is null and getComponent throws.
     */
    private static Intent next(android.app.Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * A hidden note reads as "", so asserting "" checks that the note view is not shown.
     */
    private static String note(android.app.Activity a) {
        TextView v = a.findViewById(R.id.oc_note_textView);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /**
     * Seeds season 2010 with one race, two type 1 standings rows (25 and 0 points) and one type 2
     * row whose driver column lists both drivers, plus a 2009 race for the year switch; returns
     * the 2010 race's row id, which the race list uses as the item id.
     */
    private long seasonRows() {
        TestData.insert("OSea", "season", 2010, "gp_count", 1, "note_d", "Drivers note", "note_t", "Teams note");
        TestData.insert("OCal", "season", 2009, "nr", 1, "country", "AUSTRALIA", "driver", "Jenson Button");
        TestData.insert("Drs", "name", "Fernando Alonso", "nation", "Spain");
        TestData.insert("OChamp", "season", 2010, "type", 1, "pos", 1, "driver", "Fernando Alonso", "team_f", "Ferrari", "points", 25.0);
        TestData.insert("OChamp", "season", 2010, "type", 1, "pos", 2, "driver", "Felipe Massa", "team_f", "Ferrari", "points", 0.0);
        TestData.insert("OChamp", "season", 2010, "type", 2, "pos", 1, "driver", "Fernando Alonso (25), Felipe Massa (0)",
                "team_f", "Ferrari", "points", 25.0);
        return TestData.insert("OCal", "season", 2010, "nr", 1, "country", "BAHRAIN", "driver", "Fernando Alonso", "note", "Rain");
    }

    @Test
    public void seasonScreenListsTheSeasonAndItsTapsOpenResultsDriverH2hChartsAndModels() {
        long race = seasonRows();
        TestData.startMain(); // the app knows the drivers with photos
        OCalActivity a = start(OCalActivity.class, new Intent().putExtra("SEASON", "2010"));

        CalendarFragment2 races = a.getWinnersFragment();
        ListView list = races.getListView();
        // The race row id goes in as the item id, and the results intent must carry it as the only
        // ID element, with COUNT 1 and the race's country as the first GP name.
        list.performItemClick(row(races, 1, 0), 0, race);
        Intent results = next(a, OResActivity.class);
        assertEquals("2010", results.getStringExtra("SEASON"));
        assertArrayEquals(new long[]{race}, results.getLongArrayExtra("ID"));
        assertEquals(1, results.getIntExtra("COUNT", 0));
        assertEquals("BAHRAIN", results.getStringArrayExtra("GP_NAMES")[0]);

        // Tab 1 is the drivers' standings; the note turns into the season's note_d text, which
        // arrives through the looper and so is waited for.
        a.tabLayout.getTabAt(1).select();
        TestData.waitFor(() -> note(a).equals("Drivers note"));
        DriverStandingsFragment2 drivers = a.getDriversFragment();
        // Two rows are listed while collapsed, the header at position 0 and the one scoring
        // driver; the header's graph area opens the chart with TYPE 1, TYPE_DT 1, TYPE_H 2 and the
        // year.
        rows(drivers, 2).getView(0, null, drivers.getListView()).findViewById(R.id.graph_head_ll1).performClick();
        Intent chart = next(a, ChartActivity.class);
        assertEquals(Arrays.asList(1, 1, 2, "2010"), Arrays.asList(chart.getIntExtra("TYPE", 0),
                chart.getIntExtra("TYPE_DT", 0), chart.getIntExtra("TYPE_H", 0), chart.getStringExtra("YEAR_H")));
        // Position 1 is the first standings row, so its driver area opens that driver's screen by
        // name.
        row(drivers, 2, 1).findViewById(R.id.drs_rl).performClick();
        assertEquals("Fernando Alonso", next(a, DriverActivity.class).getStringExtra("DR_NAME"));

        // Tab 2 is the constructors' table, whose note comes from note_t.
        a.tabLayout.getTabAt(2).select();
        TestData.waitFor(() -> note(a).equals("Teams note"));
        DriverStatsFragment teams = a.getConstructorsFragment();
        // The header here carries the team chart, so TYPE and TYPE_DT are both 2.
        rows(teams, 2).getView(0, null, teams.getListView()).findViewById(R.id.graph_head_ll2).performClick();
        chart = next(a, ChartActivity.class);
        assertEquals(Arrays.asList(2, 2, 2, "2010"), Arrays.asList(chart.getIntExtra("TYPE", 0),
                chart.getIntExtra("TYPE_DT", 0), chart.getIntExtra("TYPE_H", 0), chart.getStringExtra("YEAR_H")));
        // The team row opens head-to-head with the two names from its driver column, in their
        // order, plus the team and year; its photo instead opens the car models, and 2010 must
        // give seasonIndex 57.
        View teamRow = row(teams, 2, 1);
        teamRow.performClick();
        Intent h2h = next(a, H2HActivity.class);
        assertEquals(Arrays.asList("Fernando Alonso", "Felipe Massa", "Ferrari", "2010"), Arrays.asList(
                h2h.getStringExtra("DR_NAME1"), h2h.getStringExtra("DR_NAME2"), h2h.getStringExtra("T_NAME"), h2h.getStringExtra("YEAR")));
        teamRow.findViewById(R.id.drs_foto_imageView).performClick();
        next(a, ModelsActivity.class);
        assertEquals(2010 - 1953, ModelActivity.seasonIndex);

        // the year spinner, picked on the constructors tab, switches every tab to the chosen season
        int y2009 = Arrays.asList(getYears()).indexOf("2009");
        // The season field changes through the spinner's listener on the looper, so it is polled;
        // 2009 has no standings rows, so the drivers list then shows only its header position.
        a.yearSpinner.setSelection(y2009);
        TestData.waitFor(() -> a.season.equals("2009"));
        rows(drivers, 1);

        // back on the races tab the other tab's note is gone, and after Expand it lists the picked season
        a.tabLayout.getTabAt(0).select();
        assertEquals("", note(a));
        // Cleared so the wait below sees only the list rebuilt by Expand; the array left from 2010
        // would otherwise satisfy it at once.
        races.countries = null;
        shadowOf(a).clickMenuItem(R.id.action_expand);
        TestData.waitFor(() -> races.countries != null);
        // The 2009 race comes first, so Expand uses the spinner's season, not the SEASON extra.
        assertEquals("AUSTRALIA", races.countries[0]);

        // the race results screen shows the tapped GP's rows and note
        TestData.insert("ORes", "id_ocal", race, "season", 2010, "driver", "Fernando Alonso", "pos", "1", "pos_i", 1, "points", 25.0);
        TestData.insert("ORes", "id_ocal", race, "season", 2010, "driver", "Felipe Massa", "pos", "2", "pos_i", 2, "points", 18.0);
        // Reuses the intent from the first race tap, so the results screen gets the same SEASON,
        // ID, COUNT and GP_NAMES extras; the ORes rows are inserted before the start, so they are
        // present when it loads.
        OResActivity r = start(OResActivity.class, results);
        assertEquals("Rain", note(r));
        // The title is the season, a space, then the results title string.
        assertEquals("2010 " + r.getString(R.string.title_activity_gp_res), r.getSupportActionBar().getTitle().toString());
        // The list must show the two ORes rows inserted above for the tapped race.
        rows((ListFragment) r.getSupportFragmentManager().getFragments().get(0), 2);
    }

    /**
     * The spinner is expected to hold this nav_years array, so indexOf gives the spinner position
     * for "2009"; a missing year would give -1.
     */
    private static String[] getYears() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.nav_years);
    }

    @Test
    public void decadeTabListsItsSeasonsAndOpensTheSeasonScreen() {
        // Two seasons fall in the 1950s and one in the 1960s; champions come from type 5 stats
        // rows whose count column holds the year.
        TestData.insert("OSea", "season", 1955, "gp_count", 7, "win_d", "Juan Manuel Fangio", "note", "Le Mans year");
        TestData.insert("OSea", "season", 1958, "gp_count", 11, "win_d", "Stirling Moss");
        TestData.insert("OSea", "season", 1961, "gp_count", 8);
        TestData.insert("Dstats", "type", 5, "count", 1955, "name", "Juan Manuel Fangio");
        TestData.insert("Cstats", "type", 5, "count", 1958, "name", "Vanwall", "country", "");
        // POS 0 with two decade labels makes the first page the 1950s.
        ODecActivity a = start(ODecActivity.class, new Intent().putExtra("POS", 0).putExtra("COUNT", 2)
                .putExtra("YEARS", new String[]{"1950 - 1959", "1960 - 1969"}));

        OdecFragment fifties = a.getResultsFragment(0);
        View first = row(fifties, 2, 0);
        assertEquals("1955", ((TextView) first.findViewById(R.id.dec_season_textView)).getText().toString());
        assertEquals("Juan Manuel Fangio", ((TextView) first.findViewById(R.id.dec_chad_textView)).getText().toString());
        // 1955 has no constructors' champion row, so its team text is gone, while 1958 shows the
        // team name.
        assertEquals(View.GONE, first.findViewById(R.id.dec_chac_textView).getVisibility());
        assertEquals("Vanwall", ((TextView) row(fifties, 2, 1).findViewById(R.id.dec_chac_textView)).getText().toString());
        // A season row opens the season screen with its year as a string.
        first.performClick();
        assertEquals("1955", next(a, OCalActivity.class).getStringExtra("SEASON"));
    }

    @Test
    public void decadeRowWithoutAChampionTeamStillShowsItsLabelAndNote() {
        // Notes are shown only with collapsed false; the 1960 row has no champion team, yet the
        // label vv_cha2 and the note must still appear.
        ODecActivity.collapsed = false;
        TestData.insert("OSea", "season", 1960, "gp_count", 10, "note", "Last front-engined win");
        ODecActivity a = start(ODecActivity.class, new Intent().putExtra("COUNT", 1).putExtra("YEARS", new String[]{"1960 - 1969"}));
        View row = row(a.getResultsFragment(0), 1, 0);
        assertEquals(a.getString(R.string.vv_cha2), ((TextView) row.findViewById(R.id.dec_cha_l_textView)).getText().toString());
        assertEquals("Last front-engined win", ((TextView) row.findViewById(R.id.dec_note_textView)).getText().toString());
    }

    @Test
    public void expandCollapseFlagsAndTheSeasonIndexRule() {
        // decades: the notes are hidden while collapsed is set and shown after a toggle
        TestData.insert("OSea", "season", 1955, "gp_count", 7, "note", "Le Mans year");
        ODecActivity d = start(ODecActivity.class, new Intent().putExtra("COUNT", 1).putExtra("YEARS", new String[]{"1950 - 1959"}));
        // collapsed is true from resetFlags, so the note is hidden at first.
        assertEquals(View.GONE, row(d.getResultsFragment(0), 1, 0).findViewById(R.id.dec_note_textView).getVisibility());
        // The menu item flips the static flag, and the rows re-render through the looper, hence
        // the wait.
        shadowOf(d).clickMenuItem(R.id.action_collapse);
        assertFalse(ODecActivity.collapsed);
        TestData.waitFor(() -> row(d.getResultsFragment(0), 1, 0).findViewById(R.id.dec_note_textView).getVisibility() == View.VISIBLE);

        // season screen: collapsed lists only scoring drivers; the toggle shows all of them
        seasonRows();
        // POS 2 is passed with the season; the drivers list shows the header and the one scoring
        // driver while collapsed, then both drivers after Expand.
        OCalActivity a = start(OCalActivity.class, new Intent().putExtra("SEASON", "2010").putExtra("POS", 2));
        rows(a.getDriversFragment(), 2);
        shadowOf(a).clickMenuItem(R.id.action_expand);
        assertFalse(OCalActivity.collapsed);
        rows(a.getDriversFragment(), 3);
        // The fragment's points-only flag must follow the activity's static flag.
        assertTrue(a.getDriversFragment().showPointsOnly == OCalActivity.collapsed);

        // Each year passed to onSeasonSelected must set seasonIndex to the paired value; 1976 and
        // 1977 both give 24, so the mapping is not one index per year throughout.
        int[][] yearToIndex = {{1960, 8}, {1976, 24}, {1977, 24}, {1990, 37}};
        for (int[] yi : yearToIndex) {
            a.onSeasonSelected(yi[0]);
            assertEquals(yi[1], ModelActivity.seasonIndex);
        }
    }
}
