/*
 * Robolectric tests for the screen that lists one Grand Prix's session results, the per-GP win
 * statistics and history screen, the circuit image and a past season's race results. Each test
 * seeds the database through TestData.insert and builds the activity from an Intent carrying the
 * extras its caller sends. It then reads list rows straight from the page fragment's adapter once
 * the data has arrived. The helpers are shared: result writes one Results row, results opens
 * GPResActivity on a chosen tab, rows fetches a page's bound row views and text reads a field the
 * way the user sees it.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.ortiz.touch.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lt.jalvazo.f1results.R;

@RunWith(RobolectricTestRunner.class)
public class GpResultsTest {

    /** One Results row as the current season's tables hold it. */
    private static void result(long race, int type, String driver, String pos, int posI, int grid, String time) {
        // Points are 12.5 only when res_type is 5 and pos_i is 1, and 0 otherwise, so the points
        // field can be checked on exactly one row. Every row shares the same team, engine and 44
        // laps.
        TestData.insert("Results", "id_race", race, "res_type", type, "driver", driver, "team", "Red Bull",
                "engine", "Honda RBPT", "pos", pos, "pos_i", posI, "grid", grid, "time_ret", time, "laps", 44,
                "points", type == 5 && posI == 1 ? 12.5 : 0.0);
    }

    /**
     * POS picks the tab to open and SPRINT 1 or 0 picks the tab set. GP_ID carries the id returned
     * when the Races row was inserted, the same id the Results rows hold in id_race.
     */
    private static GPResActivity results(long race, int pos, int sprint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPResActivity.class)
                .putExtra("POS", pos).putExtra("COUNTRY", "BELGIUM (Spa-Francorchamps)")
                .putExtra("GP_ID", race).putExtra("GP_NO", 14).putExtra("SPRINT", sprint);
        // setup() takes the activity through create, start and resume, so tabs and pager exist on
        // return, though list data may still be loading.
        return Robolectric.buildActivity(GPResActivity.class, intent).setup().get();
    }

    /** The rows of pager page {@code page}, bound once the loader has delivered {@code count} rows. */
    private static View[] rows(AppCompatActivity activity, int pagerId, int page, int count) {
        // Pages are found by the tag FragmentPagerAdapter gives each page fragment, so a page that
        // was never instantiated gives null here.
        ListFragment f = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pagerId + ":" + page);
        ListAdapter adapter = f.getListAdapter();
        // The adapter is attached before its rows arrive, so rows are read only once the count
        // reaches the expected value.
        TestData.waitFor(() -> adapter.getCount() == count);
        View[] rows = new View[count];
        // A null convertView makes the adapter inflate a fresh row for each position, so the
        // returned views never share one recycled layout.
        for (int i = 0; i < count; i++) rows[i] = adapter.getView(i, null, f.getListView());
        return rows;
    }

    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        // Hidden fields read as empty, so a GONE view and a visible empty one look the same; the
        // gain assertions rely on this for rows that show no change.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    @Test
    public void resultsTabsListTheSessionAndADriverTapOpensTheDriver() {
        TestData.insert("Drs", "name", "Max Verstappen", "surname", "Verstappen M", "nation", "Netherlands");
        TestData.startMain(); // learns which drivers have a photo
        // sprint 1 marks a sprint weekend, which gives the five-tab layout checked below.
        long race = TestData.insert("Races", "season", 2024, "nr", 14, "country", "BELGIUM",
                "circuit", "Spa-Francorchamps", "sprint", 1);
        // res_type 3 rows appear on page 2 of a sprint weekend, the SPRINT tab; the single
        // res_type 4 row must stay off that page, and rows() expects exactly two.
        result(race, 3, "Max Verstappen", "1", 1, 1, "30:05.123");
        result(race, 3, "Lando Norris", "2", 2, 2, "+1.5");
        result(race, 4, "Lando Norris", "1", 1, 1, "1:45.000");

        // POS 2 opens the SPRINT tab directly, so its page fragment exists when rows() looks it
        // up.
        GPResActivity activity = results(race, 2, 1);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) titles[i] = tabs.getTabAt(i).getText().toString();
        // On a sprint weekend the second and third tabs are sprint qualifying and the sprint
        // instead of two more practice sessions.
        assertEquals("[PRACTICE 1, SPRINT Q., SPRINT, QUALIFYING, RACE]", java.util.Arrays.toString(titles));

        View[] rows = rows(activity, R.id.gpr_pager, 2, 2);
        assertEquals("Max Verstappen", text(rows[0], R.id.gpr_name_textView));
        assertEquals("Lando Norris", text(rows[1], R.id.gpr_name_textView));
        // Team and engine are joined with a hyphen.
        assertEquals("Red Bull-Honda RBPT", text(rows[0], R.id.gpr_team_textView));

        // The click listener sits on the row itself and passes the row's driver name as DR_NAME.
        rows[0].performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Max Verstappen", started.getStringExtra("DR_NAME"));
    }

    @Test
    public void gpStatsCountWinsByDriverAndHistoryListsTheWins() {
        // Two wins for one driver and one for another at the same GP, so the stats page must group
        // by driver and count.
        String[][] wins = {{"2020", "Lewis Hamilton"}, {"2021", "Max Verstappen"}, {"2022", "Max Verstappen"}};
        for (String[] w : wins) {
            TestData.insert("History", "season", w[0], "country", "Belgium", "circuit", "Spa-Francorchamps",
                    "hist_type", 1, "driver", w[1], "team", "Red Bull", "engine", "Honda", "shared", 0,
                    "shared_e", 0, "time", "1:30:00", "length", 7004);
        }
        // This hist_type 2 row must be filtered out: the second stats row still counts 1, and the
        // history below holds three rows, not four.
        TestData.insert("History", "season", 2023, "country", "Belgium", "hist_type", 2, "driver", "Lewis Hamilton",
                "team", "Mercedes", "engine", "Mercedes", "shared", 0, "shared_e", 0, "time", "1:46.168");

        // As GPInfoActivity sends them from the wins tile (stats) and the history tile
        Intent stats = new Intent(RuntimeEnvironment.getApplication(), GPStatsActivity.class)
                .putExtra("POS", 0).putExtra("COUNTRY", "BELGIUM").putExtra("HIST_TYPE", 1).putExtra("STAT", true);
        GPStatsActivity activity = Robolectric.buildActivity(GPStatsActivity.class, stats).setup().get();
        assertEquals("BELGIUM: Most wins", ((TextView) activity.findViewById(R.id.gps_gp_textView)).getText().toString());
        View[] rows = rows(activity, R.id.gps_pager, 0, 2);
        // Rows are ordered by win count, highest first, and the info field lists that driver's
        // winning seasons separated by commas.
        assertEquals("Max Verstappen 2 2021, 2022", text(rows[0], R.id.gps_name_textView) + " "
                + text(rows[0], R.id.gps_count_textView) + " " + text(rows[0], R.id.gps_info_textView));
        assertEquals("Lewis Hamilton 1", text(rows[1], R.id.gps_name_textView) + " " + text(rows[1], R.id.gps_count_textView));

        // The same extras with STAT false switch the screen from counts to the plain history list
        // for hist_type 1.
        Intent history = new Intent(stats).putExtra("STAT", false);
        activity = Robolectric.buildActivity(GPStatsActivity.class, history).setup().get();
        rows = rows(activity, R.id.gps_pager, 0, 3);
        // History runs newest season first, so 2022 comes before 2021 and 2020.
        assertEquals("2022 Max Verstappen", text(rows[0], R.id.gph_season_textView) + " " + text(rows[0], R.id.gph_name_textView));
        assertEquals("Red Bull-Honda", text(rows[0], R.id.gph_team_textView));
    }

    @Test
    public void circuitActivityShowsTheCircuitImage() {
        // CIRCUIT names the circuit image; the check only needs the zoomable view to be present
        // and visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircuitActivity.class).putExtra("CIRCUIT", "spa");
        CircuitActivity activity = Robolectric.buildActivity(CircuitActivity.class, intent).setup().get();
        View image = activity.findViewById(R.id.nz_circuit);
        assertTrue(image instanceof TouchImageView && image.getVisibility() == View.VISIBLE);
    }

    @Test
    public void raceResultsListAGpsRowsWithPlacesGained() {
        // OCal and ORes hold older seasons, and each ORes row points at its race through id_ocal.
        long gp = TestData.insert("OCal", "season", 1998, "nr", 13, "country", "BELGIUM", "driver", "Damon Hill");
        // Rows are inserted out of finishing order, so the list order shown must come from pos_i,
        // not from insertion.
        TestData.insert("ORes", "id_ocal", gp, "season", 1998, "driver", "Ralf Schumacher", "team_f", "Jordan-Mugen Honda",
                "pos", "2", "pos_i", 2, "grid", 8, "time", "+0.932", "laps", 44, "points", 6.0);
        TestData.insert("ORes", "id_ocal", gp, "season", 1998, "driver", "Damon Hill", "team_f", "Jordan-Mugen Honda",
                "pos", "1", "pos_i", 1, "grid", 3, "time", "1:43:47.407", "laps", 44, "points", 10.0);
        // pos_i 30 sorts the retirement after every finisher.
        TestData.insert("ORes", "id_ocal", gp, "season", 1998, "driver", "Jacques Villeneuve", "team_f", "Williams-Mecachrome",
                "pos", "Ret", "pos_i", 30, "grid", 2, "time", "Accident", "laps", 10, "points", 0.0);
        // OResActivity takes parallel arrays of race ids, names, links and notes, with COUNT
        // entries and POS choosing which to show; here there is a single race.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OResActivity.class)
                .putExtra("POS", 0).putExtra("COUNT", 1).putExtra("ID", new long[]{gp})
                .putExtra("GP_NAMES", new String[]{"BELGIUM"}).putExtra("GP_LINKS", new String[]{""})
                .putExtra("GP_NOTES", new String[]{""}).putExtra("SEASON", "1998");
        OResActivity activity = Robolectric.buildActivity(OResActivity.class, intent).setup().get();
        // The list fragment is taken as the first fragment the manager holds, not by pager tag.
        ListFragment f = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TestData.waitFor(() -> f.getListAdapter().getCount() == 3);
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) rows[i] = f.getListAdapter().getView(i, null, f.getListView());
        // Places gained are grid minus finishing position: 3 − 1 gives (+2) and 8 − 2 gives (+6).
        assertEquals("Damon Hill (+2)", text(rows[0], R.id.gpr_name_textView) + " " + text(rows[0], R.id.gpr_prog_textView));
        assertEquals("Ralf Schumacher (+6)", text(rows[1], R.id.gpr_name_textView) + " " + text(rows[1], R.id.gpr_prog_textView));
        // A retirement shows no gain, so the empty middle field leaves two spaces between Ret and
        // Accident.
        assertEquals("Ret  Accident", text(rows[2], R.id.gpr_pos_textView) + " "
                + text(rows[2], R.id.gpr_prog_textView) + " " + text(rows[2], R.id.gpr_time_textView));
    }

    @Test
    public void sprintNamesAndNoteOnlyOnSprintWeekendsAndRaceGainsAgainstGrid() {
        long race = TestData.insert("Races", "season", 2024, "nr", 7, "country", "ITALY", "sprint", 0);
        // All four rows are res_type 5, so result() gives 12.5 points only to the winner.
        result(race, 5, "Charles Leclerc", "1", 1, 4, "1:14:40.727");
        result(race, 5, "Oscar Piastri", "2", 2, 2, "+2.664");
        result(race, 5, "Lando Norris", "3", 3, 1, "+6.153");
        result(race, 5, "Sergio Perez", "DNF", 20, 8, "Brakes");

        // POS 4 opens the RACE tab, the last of a normal weekend's five.
        GPResActivity plain = results(race, 4, 0);
        View[] rows = rows(plain, R.id.gpr_pager, 4, 4);
        String[] gains = new String[4];
        for (int i = 0; i < 4; i++) gains[i] = text(rows[i], R.id.gpr_prog_textView);
        // Grid minus position: 4 − 1 shows (+3), 2 − 2 shows nothing and 1 − 3 shows (-2). The DNF
        // row shows nothing, although pos_i 20 against grid 8 would give −12.
        assertEquals("[(+3), , (-2), ]", java.util.Arrays.toString(gains));
        assertEquals("Points: 12.5", text(rows[0], R.id.gpr_points_textView));

        TabLayout tabs = plain.findViewById(R.id.tabs);
        // Without a sprint, tabs 1 and 2 are the second and third practice sessions.
        assertEquals("PRACTICE 2 PRACTICE 3", tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, plain.findViewById(R.id.oc_note_textView).getVisibility());

        // The same race reopened as a sprint weekend. The note follows the selected tab: shown on
        // tab 2, the sprint, and hidden again on tab 3, qualifying.
        GPResActivity sprint = results(race, 0, 1);
        tabs = sprint.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, sprint.findViewById(R.id.oc_note_textView).getVisibility());
        tabs.getTabAt(3).select();
        assertEquals(View.GONE, sprint.findViewById(R.id.oc_note_textView).getVisibility());
    }
}
