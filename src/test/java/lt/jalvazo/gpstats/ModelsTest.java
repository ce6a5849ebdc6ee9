/*
 * Robolectric tests for the car model and history lists, the fatal-accidents page and the national
 * wins page of the main screen. ModelActivity.historyMode chooses between models and decades. It
 * is static, so it must be set before the activity is built, and it stays set for any later test
 * in the process. List rows are read through adapter.getView. Nested layouts are read through
 * texts, which flattens a view tree into its TextView texts so a whole page can be compared as one
 * list.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import lt.jalvazo.f1results.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Depth-first in child order. A ViewGroup adds only its TextView descendants, and an empty
     * TextView still adds an empty string, which keeps field positions fixed.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Assigned before building so the new activity sees the mode; the value remains after the test
     * ends.
     */
    private static ModelActivity modelList(boolean history) {
        ModelActivity.historyMode = history;
        return Robolectric.buildActivity(ModelActivity.class).setup().get();
    }

    private static ListView list(ModelActivity activity) {
        return ((ModelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.model_fragment)).getListView();
    }

    @Test
    public void modelYearOpensModelsAtItsSeasonPage() {
        // Seasons 1952 to 1954 with wins 5, 6 and 7, so the last model's page can be recognised by
        // a win count of 7.
        for (int i = 0; i < 3; i++)
            TestData.insert("Models", "_id", i + 1, "year", 1952 + i, "model", "Car " + i, "engine", "E" + i,
                    "foto", "car" + i, "gp", 9, "wins", 5 + i, "poles", 4, "laps", 3, "podiums", 8, "ot_fin", 2, "f_row", 1);
        ModelActivity activity = modelList(false);
        ListView list = list(activity);
        // The list has eight rows although only three models exist, so its rows do not come from
        // the Models table.
        assertEquals(8, list.getAdapter().getCount());
        list.getAdapter().getView(7, null, list).performClick(); // "1954": 1954 - 1952 = page 2
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModelsActivity.class.getName(), next.getComponent().getClassName());
        // seasonIndex is static and holds the chosen page.
        assertEquals(2, ModelActivity.seasonIndex);

        // The Intent recorded by the click is reused to build the next screen.
        ModelsActivity models = Robolectric.buildActivity(ModelsActivity.class, next).setup().get();
        // viewPager is assigned only once the models have loaded, so the test waits for it.
        TestData.waitFor(() -> models.viewPager != null);
        assertEquals(3, models.pagerAdapter.getCount());
        assertEquals("1954", models.pagerAdapter.getPageTitle(2));
        assertEquals(2, models.viewPager.getCurrentItem());
        // instantiateItem returns the fragment already made for position 2, or creates it.
        Fragment page = (Fragment) models.pagerAdapter.instantiateItem(models.viewPager, 2);
        // The page binds its data asynchronously; waiting on the head text avoids reading a page
        // that is not yet filled.
        TestData.waitFor(() -> page.getView() != null && "Car 2".contentEquals(
                ((TextView) page.getView().findViewById(R.id.drv_stat_head_textView)).getText()));
        // 7 is the wins of the 1954 model: 5 + 2.
        assertEquals("7", ((TextView) page.getView().findViewById(R.id.drv_wins_d_textView)).getText().toString());
    }

    @Test
    public void fatalListShowsDriversByYearAndReportsTaps() {
        // Two deaths in 1970 and one in 1955 give two year rows. The DStats type 17 row, whose
        // count is 1955, adds an event to the 1955 row.
        TestData.insert("Drs", "name", "Jochen Rindt", "surname", "Rindt J", "die_year", 1970);
        TestData.insert("Drs", "name", "Alberto Ascari", "surname", "Ascari A", "die_year", 1955);
        TestData.insert("Drs", "name", "Piers Courage", "surname", "Courage P", "die_year", 1970);
        TestData.insert("DStats", "type", 17, "count", 1955, "name", "Le Mans disaster");
        MainActivity host = TestData.startMain();
        FatalFragment fatal = (FatalFragment) TestData.page(host, 5);
        ListView list = fatal.getListView();
        TestData.waitFor(() -> list.getAdapter().getCount() == 3); // the header and two years
        List<String> header = new ArrayList<>();
        // The header is a layout, so its TextViews are flattened and the first is checked.
        texts(list.getAdapter().getView(0, null, list), header);
        assertEquals(host.getString(R.string.vv_fatal_head), header.get(0));

        View row = list.getAdapter().getView(2, null, list); // 1970, two drivers
        assertEquals("1970", ((TextView) row.findViewById(R.id.fat_year_textView)).getText().toString());
        // The name is split at the space onto two lines.
        assertEquals("Jochen\nRindt", ((TextView) row.findViewById(R.id.fat_name1_textView)).getText().toString());
        // With two drivers the second slot is shown and the third stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll3).getVisibility());
        // A driver slot opens that driver with FATAL true, while a tap elsewhere on the row opens
        // that season's calendar.
        row.findViewById(R.id.ll2).performClick();
        assertEquals("DriverActivity true", TestData.started(host, "FATAL"));
        row.performClick();
        assertEquals("OCalActivity 1970", TestData.started(host, "SEASON"));
        // Row 1 holds 1955, so years run oldest first.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Le Mans disaster", ((TextView) first.findViewById(R.id.fat_name4_textView)).getText().toString());
    }

    @Test
    public void nationalWinsGroupByCountryAndCircuit() {
        // For type 16, country holds country and circuit separated by a colon, and note holds
        // winning years separated by colons. count appears after the poles label unless it is 0.
        TestData.insert("DStats", "type", 16, "country", "Britain:Silverstone", "name", "Nigel Mansell",
                "note", "1986:1987", "count", 2, "id_reso", 1);
        TestData.insert("DStats", "type", 16, "country", "Britain:Silverstone", "name", "Lewis Hamilton",
                "note", "2008", "count", 0, "id_reso", 1);
        TestData.insert("DStats", "type", 16, "country", "Italy:Monza", "name", "Alberto Ascari",
                "note", "1951", "count", 1, "id_reso", 2);
        MainActivity host = TestData.startMain();
        NatWinFragment natWin = (NatWinFragment) TestData.page(host, 6);
        ViewGroup main = natWin.getView().findViewById(R.id.p_s_main_ll);
        // Seven children: each country and each circuit is its own child, followed by one child
        // per driver row.
        TestData.waitFor(() -> main.getChildCount() == 7);
        List<String> shown = new ArrayList<>();
        texts(main, shown);
        // Britain is shown as Great Britain and note years are joined with a comma and space. A
        // count of 0 leaves the poles field empty, and each row's last field here equals the
        // number of years in its note.
        assertEquals(List.of("Great Britain", "Silverstone",
                "Nigel Mansell", "1986, 1987", host.getString(R.string.vv_poles2) + " 2", "2",
                "Lewis Hamilton", "2008", "", "1",
                "Italy", "Monza", "Alberto Ascari", "1951", host.getString(R.string.vv_poles2) + " 1", "1"), shown);
        ((ViewGroup) main.getChildAt(6)).getChildAt(0).performClick(); // Ascari's photo
        assertEquals("DriverActivity Alberto Ascari", TestData.started(host, "DR_NAME"));
    }

    @Test
    public void nationalWinsRowWithoutNoteIsLeftOutAndTheNextRowFillsItsOwnViews() {
        // A null note leaves this row out completely, count included.
        TestData.insert("DStats", "type", 16, "country", "Britain:Silverstone", "name", "Nigel Mansell",
                "note", null, "count", 2, "id_reso", 1);
        TestData.insert("DStats", "type", 16, "country", "Britain:Silverstone", "name", "Lewis Hamilton",
                "note", "2008", "count", 0, "id_reso", 1);
        MainActivity host = TestData.startMain();
        ViewGroup main = TestData.page(host, 6).getView().findViewById(R.id.p_s_main_ll);
        TestData.waitFor(() -> main.getChildCount() >= 3);
        List<String> shown = new ArrayList<>();
        texts(main, shown);
        // The row that follows still shows its own note, an empty poles field and 1, so nothing
        // from the skipped row carries into its views.
        assertEquals(List.of("Great Britain", "Silverstone", "Lewis Hamilton", "2008", "", "1"), shown);
    }

    @Test
    public void nationalWinsLeftBeforeTheirLoadEndsDoNotCrash() {
        TestData.insert("DStats", "type", 16, "country", "Italy:Monza", "name", "Alberto Ascari",
                "note", "1951", "count", 1, "id_reso", 2);
        List<Runnable> tasks = new ArrayList<>();
        // overrideExecutor queues each AsyncTask's work instead of running it, which keeps the
        // load pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> main = TestData.mainScreen();
        TestData.page(main.get(), 6);
        // The screen is torn down while the load is pending. Running the queued tasks and draining
        // the looper then delivers results to a destroyed activity, and the test passes as long as
        // nothing throws.
        main.pause().stop().destroy();
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListOpensDecadesWithItsRanges() {
        ModelActivity activity = modelList(true);
        ListView list = list(activity);
        String[] ranges = list.getResources().getStringArray(R.array.hist_years);
        assertEquals(list.getResources().getStringArray(R.array.model_years).length, ranges.length);
        // Row 3 is passed on as POS, together with the whole hist_years array as YEARS and its
        // length as COUNT.
        list.getAdapter().getView(3, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ODecActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("POS", -1));
        assertEquals(ranges.length, next.getIntExtra("COUNT", -1));
        assertArrayEquals(ranges, next.getStringArrayExtra("YEARS"));
        assertTrue(ranges[3].contains("-"));
        // Reset because the static flag outlives this test and would otherwise leak into later
        // ones.
        ModelActivity.historyMode = false;
    }
}
