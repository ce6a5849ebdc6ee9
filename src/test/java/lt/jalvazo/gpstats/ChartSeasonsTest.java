/*
 * Robolectric tests that insert rows through TestData, launch ChartActivity with TYPE, TYPE_DT,
 * TYPE_H and YEAR_H extras, and compare each plotted series as text. chart() waits in sequence.
 * The chart's AsyncTask runs on the serial executor, so a marker queued behind it proves the
 * background work has ended. Idling the main looper then delivers the result to the chart. The
 * last test drives OYearsActivity's seasons list and the Intent it starts.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lt.jalvazo.f1results.R;

@RunWith(RobolectricTestRunner.class)
public class ChartSeasonsTest {

    /** Starts the chart and returns its series as "label: x/y x/y ..." once the task has run. */
    private static List<String> chart(int type, int typeDt, int typeH, String year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("TYPE", type).putExtra("TYPE_DT", typeDt).putExtra("TYPE_H", typeH).putExtra("YEAR_H", year);
        LineChart chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get().findViewById(R.id.chart);
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // runs after the chart's task
        TestData.waitFor(done::get);
        // Idling the main looper runs the task's post-execute step, which sets the chart data.
        shadowOf(Looper.getMainLooper()).idle();
        // A chart left without data yields null, which the no-leader gap test expects.
        if (chart.getData() == null) {
            return null;
        }
        List<String> series = new ArrayList<>();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            StringBuilder s = new StringBuilder(((LineDataSet) set).getLabel() + ":");
            for (Entry e : ((LineDataSet) set).getValues()) {
                // x prints as an int race number and y as a float, so 25 points at race 1 appear
                // as 1/25.0.
                s.append(' ').append((int) e.getX()).append('/').append(e.getY());
            }
            series.add(s.toString());
        }
        return series;
    }

    private static void race(int nr, String winner) {
        TestData.insert("Races", "season", 2024, "nr", nr, "r_win", winner);
    }

    private static void result(int race, String driver, String team, double points) {
        TestData.insert("Results", "id_race", race, "res_type", 5, "driver", driver, "team_f", team, "points", points);
    }

    private static void pastResult(long ocalId, String driver, String team, double points) {
        // Past results tie to an OCal race by its id, and all belong to 1990.
        TestData.insert("ORes", "id_ocal", ocalId, "season", 1990, "driver", driver, "team_f", team, "points", points);
    }

    @Test
    public void currentSeasonChartsSumPointsRaceByRaceForDriversAndTeams() {
        TestData.insert("Drs", "name", "Charles Leclerc", "cur_season", 1, "points", 43.0, "best_pos", 1);
        TestData.insert("Drs", "name", "Oscar Piastri", "cur_season", 1, "points", 30.0, "best_pos", 2);
        TestData.insert("Teams", "name", "Ferrari", "points", 43.0);
        TestData.insert("Teams", "name", "McLaren-Mercedes", "points", 30.0);
        result(1, "Charles Leclerc", "Ferrari", 25.0);
        result(2, "Charles Leclerc", "Ferrari", 18.0);
        result(1, "Oscar Piastri", "McLaren-Mercedes", 12.0);
        result(2, "Oscar Piastri", "McLaren-Mercedes", 18.0);
        // Norris has no Drs row, so he gets no driver series, yet his 4.5 points raise
        // McLaren-Mercedes from 30 to 34.5 at race 2.
        result(2, "Lando Norris", "McLaren-Mercedes", 4.5);

        // Running sums from 0 at x=0: Leclerc 25 then 25+18=43, and Piastri 12 then 12+18=30.
        assertEquals(List.of("C. Leclerc: 0/0.0 1/25.0 2/43.0", "O. Piastri: 0/0.0 1/12.0 2/30.0"), chart(1, 1, 1, null));
        assertEquals(List.of("Ferrari: 0/0.0 1/25.0 2/43.0", "McLaren-Mercedes: 0/0.0 1/12.0 2/34.5"), chart(1, 2, 1, null));
    }

    @Test
    public void pastSeasonChartsSumPointsRaceByRaceForDriversAndTeams() {
        long r1 = TestData.insert("OCal", "season", 1990, "nr", 1, "driver", "Ayrton Senna");
        long r2 = TestData.insert("OCal", "season", 1990, "nr", 2, "driver", "Alain Prost");
        TestData.insert("OChamp", "season", 1990, "type", 1, "pos", 1, "driver", "Ayrton Senna");
        TestData.insert("OChamp", "season", 1990, "type", 1, "pos", 2, "driver", "Alain Prost");
        TestData.insert("OChamp", "season", 1990, "type", 2, "pos", 1, "team_f", "McLaren-Honda");
        pastResult(r1, "Ayrton Senna", "McLaren-Honda", 9.0);
        pastResult(r2, "Ayrton Senna", "McLaren-Honda", 6.0);
        pastResult(r1, "Gerhard Berger", "McLaren-Honda", 4.0);
        pastResult(r2, "Alain Prost", "Ferrari", 9.0);

        // Prost has no point at race 1 because he had no result there. McLaren-Honda sums Senna
        // and Berger, 9+4=13 then 13+6=19. Ferrari, with no team OChamp row, is not charted.
        assertEquals(List.of("A. Senna: 0/0.0 1/9.0 2/15.0", "A. Prost: 0/0.0 2/9.0"), chart(1, 1, 2, "1990"));
        assertEquals(List.of("McLaren-Honda: 0/0.0 1/13.0 2/19.0"), chart(1, 2, 2, "1990"));
    }

    @Test
    public void gapChartPlotsEachRacesPointsAndTheRunningGapFromBothSides() {
        TestData.insert("Drs", "name", "Max Verstappen", "cur_season", 1, "points", 53.0, "best_pos", 1);
        TestData.insert("Drs", "name", "Lando Norris", "cur_season", 1, "points", 43.5, "best_pos", 1);
        race(1, "Max Verstappen");
        race(2, "Lando Norris");
        race(3, "Max Verstappen");
        race(4, null); // not run yet: skipped
        // Totals after each race are Verstappen 25, 35, 53 and Norris 18, 35.5, 43.5, so the gaps
        // are 7, -0.5 and 9.5. The runner-up line negates them and shows 0.0 for the +0.5 at race
        // 2.
        result(1, "Max Verstappen", "Red Bull", 25.0);
        result(1, "Lando Norris", "McLaren", 18.0);
        result(2, "Max Verstappen", "Red Bull", 10.0);
        result(2, "Lando Norris", "McLaren", 17.5);
        result(3, "Max Verstappen", "Red Bull", 18.0);
        result(3, "Lando Norris", "McLaren", 8.0);

        // gap lines first: the leader's +gap, the runner-up's -gap (0 within +-0.5), then each one's race points
        assertEquals(List.of("M. Verstappen: 0/0.0 1/7.0 2/-0.5 3/9.5",
                "L. Norris: 0/0.0 1/-7.0 2/0.0 3/-9.5",
                "M. Verstappen pts.: 0/0.0 1/25.0 2/10.0 3/18.0",
                "L. Norris pts.: 0/0.0 1/18.0 2/17.5 3/8.0"), chart(2, 1, 1, null));
    }

    @Test
    public void gapChartDrawsNothingUnlessTheLeaderIsAheadAtSomeRace() {
        long r1 = TestData.insert("OCal", "season", 1990, "nr", 1, "driver", "Alain Prost");
        TestData.insert("OChamp", "season", 1990, "type", 2, "pos", 1, "team_f", "McLaren-Honda");
        TestData.insert("OChamp", "season", 1990, "type", 2, "pos", 2, "team_f", "Ferrari");
        pastResult(r1, "Ayrton Senna", "McLaren-Honda", 4.0);
        pastResult(r1, "Alain Prost", "Ferrari", 9.0);

        // There is only one race, and McLaren-Honda at pos 1 scores 4 against Ferrari's 9, so it
        // never leads and the chart gets no data.
        assertNull(chart(2, 2, 2, "1990"));
    }

    @Test
    public void seasonsListShowsEachSeasonsGpCountsAndOpensTheSeasonScreen() {
        TestData.insert("OSea", "season", 1990, "note_c", "c", "note_d", "d", "note_t", "t");
        // A season with no notes and no other rows, used to check an empty count text.
        TestData.insert("OSea", "season", 1950);
        long r1 = TestData.insert("OCal", "season", 1990, "nr", 1);
        TestData.insert("OCal", "season", 1990, "nr", 2);
        pastResult(r1, "Ayrton Senna", "McLaren-Honda", 9.0);
        TestData.insert("OChamp", "season", 1990, "type", 1, "pos", 1);
        TestData.insert("OChamp", "season", 1990, "type", 1, "pos", 2);
        TestData.insert("OChamp", "season", 1990, "type", 2, "pos", 1);

        OYearsActivity activity = Robolectric.buildActivity(OYearsActivity.class).setup().get();
        SeasonsFragment fragment = (SeasonsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = fragment.getListView();
        // The adapter fills asynchronously, so the test waits until both seasons are in it.
        TestData.waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // 1950 comes first although it was inserted second, so the list is not in insertion order.
        assertEquals("1950", ((TextView) first.findViewById(R.id.oy_season_textView)).getText().toString());
        assertEquals("", ((TextView) first.findViewById(R.id.oy_count_textView)).getText().toString());
        // The 1990 rows are two OCal races, one ORes result, and two type-1 and one type-2 OChamp
        // rows, giving "GP counts: 2, 1, 2, 1".
        assertEquals("GP counts: 2, 1, 2, 1", ((TextView) second.findViewById(R.id.oy_count_textView)).getText().toString());

        // The click goes to the row view itself rather than through the ListView, so the row must
        // handle its own clicks to start OCalActivity.
        second.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OCalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1990", started.getStringExtra("SEASON"));
        // GP_COUNT 2 equals the two 1990 OCal rows, and NOTE_D carries the note_d column.
        assertEquals(2, started.getIntExtra("GP_COUNT", -1));
        assertEquals("d", started.getStringExtra("NOTE_D"));
    }
}
