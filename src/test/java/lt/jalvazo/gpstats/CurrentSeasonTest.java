/*
 * Drives MainActivity's three list pages (calendar at page 0, driver standings at 1, team
 * standings at 2) and GPInfoActivity against rows inserted with TestData. It then reads the row
 * views each adapter builds and the intents that taps start. Every test seeds its tables first,
 * because rows() starts a fresh MainActivity and waits until the adapter holds the expected count.
 * MainActivity keeps the calendar's load flag and countdown strings in static fields that outlive
 * any one activity. They are therefore reset before each test, and again inside badge(), which
 * reloads the calendar several times within one test.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lt.jalvazo.f1results.R;

/** The current season's calendar, GP info and standings, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CurrentSeasonTest {

    /**
     * Winner with the full team label. The calendar row is expected to show the team only up to
     * its hyphen, while taps pass the string on whole.
     */
    static final String WINNER = "M. Verstappen (Red Bull-Honda RBPT)";

    @Before
    public void setUp() {
        // The calendar's once-per-process state starts anew.
        MainActivity.loaded = false;
        MainActivity.raceWeekendCountry = "";
        MainActivity.nextRaceCountdown = "";
    }

    /** "yyyy-MM-dd HH:mm" for today plus {@code days}. */
    static String day(int days) {
        // Calendar.getInstance uses the default time zone, so day(0) is today's date where the
        // tests run.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Only letters are pattern fields, so 13:00 is literal text and every generated time is
        // 13:00 whatever the current hour. For example, three days from a 10th, day(3) gives the
        // 13th at 13:00.
        return new SimpleDateFormat("yyyy-MM-dd 13:00", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Inserts a 2024 race whose first practice and race both start at p1Start, with fixed display
     * dates 5 Mar to 7 Mar, and returns the new row id. A null p1Win leaves first practice without
     * a winner.
     */
    static long race(int nr, String country, String circuit, String p1Start, String p1Win) {
        return TestData.insert("Races", "season", 2024, "nr", nr, "country", country, "circuit", circuit,
                "date_start", "5 Mar", "date_end", "7 Mar", "sprint", 0, "time_zone", "+02:00",
                "p1_start", p1Start, "r_start", p1Start, "p1_win", p1Win);
    }

    /** Starts MainActivity on {@code page} and returns that page's rows once {@code count} are loaded. */
    static View[] rows(MainActivity[] started, int page, int count) {
        // started is a one-slot out-parameter so the caller can later read the intents this
        // activity starts.
        MainActivity activity = TestData.startMain();
        started[0] = activity;
        ListFragment f = (ListFragment) TestData.page(activity, page);
        ListAdapter adapter = f.getListAdapter();
        // Loading is asynchronous, and the test relies on the adapter reaching exactly count rows.
        // The adapter reference is taken once, before the wait.
        TestData.waitFor(() -> adapter != null && adapter.getCount() == count);
        View[] rows = new View[count];
        // A null convertView asks the adapter for a fresh view per position, so the returned rows
        // never share a recycled view.
        for (int i = 0; i < count; i++) rows[i] = adapter.getView(i, null, f.getListView());
        return rows;
    }

    static String text(View root, int id) {
        TextView v = root.findViewById(id);
        // Hidden or gone views read as empty, so an expected empty string covers both a blank
        // field and an invisible one.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    @Test
    public void calendarListsTheSeasonAndARaceTapOpensGpInfo() {
        // Bahrain's first practice was 20 days ago and has a winner; Jeddah's is 20 days ahead
        // with none.
        long bahrain = race(1, "BAHRAIN", "Sakhir", day(-20), WINNER);
        long jeddah = race(2, "SAUDI ARABIA", "Jeddah", day(20), null);
        // A 2023 race that must not be listed, which is why the calendar is expected to hold 2
        // rows rather than 3.
        TestData.insert("Races", "season", 2023, "nr", 1, "country", "QATAR", "circuit", "Lusail");
        MainActivity[] main = new MainActivity[1];
        View[] rows = rows(main, 0, 2);

        assertEquals("1. BAHRAIN (Sakhir)", text(rows[0], R.id.cal_name_textView));
        // Only p1_win is set, so Practice 1 is the session shown, with the team part cut at its
        // hyphen.
        assertEquals("Practice 1: M. Verstappen (Red Bull)", text(rows[0], R.id.cal_rwin_textView));
        // Built from the fixed date_start and date_end values that race() writes.
        assertEquals("5 - 7 March", text(rows[0], R.id.cal_date_textView));
        assertEquals("2. SAUDI ARABIA (Jeddah)", text(rows[1], R.id.cal_name_textView));

        // The photo tap starts DriverActivity with the untrimmed winner string as DR_NAME.
        rows[0].findViewById(R.id.cal_foto_imageView).performClick();
        assertEquals("DriverActivity " + WINNER, TestData.started(main[0], "DR_NAME"));

        ListFragment f = (ListFragment) TestData.page(main[0], 0);
        // Jeddah's row id goes in as the item id. Position 1 becomes POS, and all ids go as ID in
        // calendar order.
        f.getListView().performItemClick(rows[1], 1, jeddah);
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(GPInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POS", -1));
        assertEquals(2, intent.getIntExtra("COUNT", -1));
        assertArrayEquals(new long[]{bahrain, jeddah}, intent.getLongArrayExtra("ID"));
    }

    @Test
    public void gpInfoShowsTheSessionsAndOpensResultsStatsAndTheCircuit() {
        // One race of a non-sprint weekend with every session start filled in; p2_win holds the
        // literal None.
        long id = TestData.insert("Races", "season", 2024, "nr", 14, "gp_no", 1100, "country", "BELGIUM",
                "country_en2", "Belgian", "circuit", "Spa-Francorchamps", "length", 7004, "laps", 44, "sprint", 0,
                "time_zone", "+02:00", "p1_start", "2024-07-26 13:30", "p2_start", "2024-07-26 17:00",
                "p3_start", "2024-07-27 12:30", "q_start", "2024-07-27 16:00", "r_start", "2024-07-28 15:00",
                "p1_win", WINNER, "p2_win", "None", "q_win", "C. Leclerc (Ferrari-Ferrari)", "r_win", WINNER);
        // A first-practice result (res_type 1, pos 1) tied to this race by id_race. The Practice 1
        // line is expected to show its time_ret instead of p1_win.
        TestData.insert("Results", "id_race", id, "res_type", 1, "pos", "1", "grid", 3, "time_ret", "1:44.701");
        // A 2023 history row at the same circuit with hist_type 1, which feeds the circuit line
        // asserted below.
        TestData.insert("History", "season", 2023, "country", "Belgium", "circuit", "Spa-Francorchamps",
                "hist_type", 1, "length", 7004);
        // The same extras the calendar sends: POS 0 of COUNT 1, in a one-element ID array.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GPInfoActivity.class)
                .putExtra("POS", 0).putExtra("COUNT", 1).putExtra("ID", new long[]{id});
        GPInfoActivity activity = Robolectric.buildActivity(GPInfoActivity.class, start).setup().get();
        // The page fills asynchronously; the test takes the scroll view turning visible as the
        // sign that data has been bound.
        TestData.waitFor(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null
                && activity.getCurrentFragment().getView().findViewById(R.id.gpi_scrollView).getVisibility() == View.VISIBLE);
        View page = activity.getCurrentFragment().getView();

        assertEquals("BELGIUM (Spa-Francorchamps)", text(page, R.id.gpi_gp_textView));
        assertEquals("Practice 1: 1:44.701", text(page, R.id.gpi_p1_textView));
        // The None winner of second practice is expected to read as Canceled.
        assertEquals("Practice 2: Canceled", text(page, R.id.gpi_p2_textView));
        assertEquals(WINNER, text(page, R.id.gpi_r_win_textView));
        assertEquals("1 at Spa-Francorchamps (2024)", text(page, R.id.gpi_circ1_textView));

        page.findViewById(R.id.gpi_q_rl).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPResActivity.class.getName(), results.getComponent().getClassName());
        // Qualifying on this non-sprint weekend is expected at results page 3. COUNTRY combines
        // country and circuit, like the page header.
        assertEquals(3, results.getIntExtra("POS", -1));
        assertEquals(id, results.getLongExtra("GP_ID", -1));
        assertEquals("BELGIUM (Spa-Francorchamps)", results.getStringExtra("COUNTRY"));

        page.findViewById(R.id.gpi_wins_ll).performClick();
        Intent stats = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPStatsActivity.class.getName(), stats.getComponent().getClassName());
        // The stats screen receives only the upper-case country, history type 1 and the STAT flag.
        assertEquals("BELGIUM", stats.getStringExtra("COUNTRY"));
        assertEquals(1, stats.getIntExtra("HIST_TYPE", -1));
        assertEquals(true, stats.getBooleanExtra("STAT", false));

        page.findViewById(R.id.gpi_gp_stat_circ_imageView).performClick();
        Intent circuit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircuitActivity.class.getName(), circuit.getComponent().getClassName());
        // CIRCUIT is the country in lower case, not the circuit name.
        assertEquals("belgium", circuit.getStringExtra("CIRCUIT"));
    }

    /**
     * Inserts a 2024 driver with one season win. surname is the name's second word, so name must
     * contain a space or the [1] index throws.
     */
    static void driver(String name, double points, double prev, int posPrev) {
        TestData.insert("Drs", "name", name, "surname", name.split(" ")[1], "nation", "Netherlands", "team", "Red Bull",
                "cur_season", 2024, "points", points, "points_prev", prev, "pos_prev", posPrev, "s_wins", 1);
    }

    /**
     * Inserts a team whose drivers are always Driver One (no 1, 10 points) and Driver Two (no 2, 5
     * points); only the team totals and previous place vary.
     */
    static void team(String name, double points, double prev, int posPrev) {
        TestData.insert("Teams", "name", name, "nation", "Italy", "dr1", "Driver One", "dr1_no", 1, "points1", 10,
                "dr2", "Driver Two", "dr2_no", 2, "points2", 5, "points", points, "points_prev", prev,
                "pos_prev", posPrev);
    }

    @Test
    public void driverStandingsListInOrderAndARowOpensTheDriver() {
        // Insertion order differs from points order: 43, 30 and 0 must list as the second, first
        // and third inserted.
        driver("Lando Norris", 30.0, 30.0, 1);
        driver("Max Verstappen", 43.0, 18.0, 3);
        driver("Logan Sargeant", 0.0, 0.0, 2);
        MainActivity[] main = new MainActivity[1];
        View[] rows = rows(main, 1, 3);

        assertEquals("Pos. 1", text(rows[0], R.id.drs_pos_textView));
        assertEquals("Max Verstappen", text(rows[0], R.id.drs_name_textView));
        assertEquals("Lando Norris", text(rows[1], R.id.drs_name_textView));
        assertEquals("Logan Sargeant", text(rows[2], R.id.drs_name_textView));

        // The click goes to the inner layout drs_rl, and DR_NAME carries the full name.
        rows[1].findViewById(R.id.drs_rl).performClick();
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lando Norris", intent.getStringExtra("DR_NAME"));
    }

    @Test
    public void teamStandingsListInOrderAndARowOpensHeadToHead() {
        // Ferrari is inserted first but has 15 points against 25, so it lists second.
        team("Ferrari", 15.0, 18.0, 1);
        team("McLaren", 25.0, 18.0, 2);
        MainActivity[] main = new MainActivity[1];
        View[] rows = rows(main, 2, 2);

        assertEquals("McLaren", text(rows[0], R.id.tea_name_textView));
        assertEquals("Ferrari", text(rows[1], R.id.tea_name_textView));
        // Built from dr1_no, dr1 and points1.
        assertEquals("(1) Driver One: 10", text(rows[1], R.id.tea_dr1_textView));

        // Here the row view itself takes the click. The intent names the team's two drivers and
        // the team.
        rows[0].performClick();
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(H2HActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Driver One", intent.getStringExtra("DR_NAME1"));
        assertEquals("Driver Two", intent.getStringExtra("DR_NAME2"));
        assertEquals("McLaren", intent.getStringExtra("T_NAME"));
    }

    /** The badge of the race after a finished one whose first practice is {@code days} away. */
    static String badge(int days) {
        // Clears Races so each call sees only the two races inserted below. Try-with-resources
        // closes this handle before the activity opens the database.
        try (android.database.sqlite.SQLiteDatabase db = TestData.open()) {
            db.delete("Races", null, null);
        }
        // Repeats setUp's reset, since badge runs several times in one test and each call must
        // load the calendar anew instead of reusing the static state.
        MainActivity.loaded = false;
        MainActivity.raceWeekendCountry = "";
        MainActivity.nextRaceCountdown = "";
        race(1, "BAHRAIN", "Sakhir", day(-20), WINNER);
        // The race after Bahrain: first practice days from today, race two days later.
        TestData.insert("Races", "season", 2024, "nr", 2, "country", "JAPAN", "circuit", "Suzuka",
                "p1_start", day(days), "r_start", day(days + 2));
        View[] rows = rows(new MainActivity[1], 0, 2);
        // The finished first race never carries a badge.
        assertEquals("", text(rows[0], R.id.cal_today_textView));
        return text(rows[1], R.id.cal_today_textView);
    }

    @Test
    public void countdownBadgeCountsDaysToTheNextRace() {
        // First practice 3 days away counts down, and 1 or 0 days get words. At -5, first practice
        // and race (-3) are both past, so no badge shows. Every text ends in a space.
        assertEquals("3 days left ", badge(3));
        assertEquals("Tomorrow ", badge(1));
        assertEquals("Today ", badge(0));
        assertEquals("", badge(-5));
    }

    @Test
    public void standingsShowPointGainsAndPlaceChanges() {
        driver("Lando Norris", 30.0, 30.0, 1);
        driver("Max Verstappen", 43.0, 18.0, 3);
        driver("Logan Sargeant", 0.0, 0.0, 2);
        View[] drs = rows(new MainActivity[1], 1, 3);
        // 43 minus points_prev 18 gives +25; pos_prev 3 against current place 1 gives (+2).
        assertEquals("43", text(drs[0], R.id.drs_points_textView));
        assertEquals("+25", text(drs[0], R.id.drs_points_prev_textView));
        assertEquals("(+2)", text(drs[0], R.id.drs_pos_prev_textView));
        // A gain of 30 minus 30, zero, is left blank, while pos_prev 1 against place 2 gives (-1).
        assertEquals("", text(drs[1], R.id.drs_points_prev_textView));
        assertEquals("(-1)", text(drs[1], R.id.drs_pos_prev_textView));
        assertEquals("", text(drs[2], R.id.drs_pos_prev_textView)); // no points, no change shown
        // W1 comes from s_wins 1.
        assertEquals("W1", text(drs[0], R.id.drs_stats_textView));

        team("Ferrari", 15.0, 18.0, 1);
        team("McLaren", 25.0, 18.0, 2);
        // A second MainActivity is started, and the driver rows inserted above do not touch the
        // team page.
        View[] teams = rows(new MainActivity[1], 2, 2);
        // 25 minus 18 gives +7; pos_prev 2 against place 1 gives (+1).
        assertEquals("+7", text(teams[0], R.id.tea_points_prev_textView));
        assertEquals("(+1)", text(teams[0], R.id.tea_pos_prev_textView));
        // 15 minus 18 is a loss of 3, expected with its decimal as -3.0 while gains show whole;
        // pos_prev 1 against place 2 gives (-1).
        assertEquals("-3.0", text(teams[1], R.id.tea_points_prev_textView));
        assertEquals("(-1)", text(teams[1], R.id.tea_pos_prev_textView));
    }
}
