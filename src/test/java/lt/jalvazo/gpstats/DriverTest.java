/*
 * Covers the driver screens: DriverActivity in normal, FATAL and ALL modes; H2HActivity for a
 * named pair, for all drivers and for a past season; and the birthdays popup opened from
 * MainActivity's menu. It also checks two pure rules: the name-to-key mapping behind driverName,
 * and DateUtils.ageBetweenDates. Activities are built with Robolectric from intents whose extras
 * mirror those the app's screens send, with data from TestData rows. Asynchronous loads are
 * awaited by polling a field until it holds the expected value.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;
import lt.jalvazo.f1results.R;

@RunWith(RobolectricTestRunner.class)
public class DriverTest {

    /**
     * Unlike CurrentSeasonTest's helper, this ignores visibility and returns the text of hidden
     * views too.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * extras are key, value pairs in order. A Boolean is put as a boolean, and anything else is
     * cast to String, so other types throw ClassCastException and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup() takes the activity from creation through resume, so its loads have started on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Inserts a 2024 driver of the shared team with given season wins and points; best grid and
     * best finish are both 1.
     */
    private static void h2hDriver(String name, String surname, int wins, double points) {
        TestData.insert("Drs", "name", name, "surname", surname, "nation", "Great Britain", "team", "Mercedes",
                "cur_season", 2024, "s_wins", wins, "points", points, "s_best_grid", 1, "best_pos_dr", 1);
    }

    @Test
    public void driverPageShowsProfileStatsAndLoadsTheWikiTab() {
        // surname holds the key form, surname then initial, that DriverActivity derives from a
        // full name.
        TestData.insert("Drs", "name", "Lewis Hamilton", "surname", "Hamilton L", "nation", "Great Britain",
                "national", "British", "born_date", "1985-01-07", "gp_no", "356", "wins", 105, "poles", 104,
                "laps", 67, "podiums", 201, "champ_pos", "1;7; titles", "web_site", "https://wiki.test/Hamilton", "twitter", "https://twitter.com/LH");
        MainActivity main = TestData.startMain();
        // Selecting a driver only starts an intent; the test builds DriverActivity from that
        // intent.
        main.onDriverSelected("Lewis Hamilton");
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        TestData.waitFor(() -> text(activity, R.id.drv_wins_d_textView).equals("105"));
        assertEquals("Lewis Hamilton", text(activity, R.id.drv_name_textView));
        // Computed from today, so the assertion holds whenever it runs; Period counts only full
        // years.
        int age = Period.between(LocalDate.of(1985, 1, 7), LocalDate.now()).getYears();
        assertEquals("Age " + age, text(activity, R.id.drv_age_textView));
        // champ_pos holds 1;7; titles, and only 7 titles is expected on screen.
        assertEquals("7 titles", text(activity, R.id.drv_wc_d_textView));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting the second tab loads the web_site value into the WebView.
        assertEquals("https://wiki.test/Hamilton", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        // Scoping the lookup to getInfoFragment's view picks that fragment's WebView rather than
        // whichever R.id.webView the activity finds first.
        WebView twitter = activity.getInfoFragment().getView().findViewById(R.id.webView);
        // The twitter value is expected to load with its host switched to the mobile one.
        assertEquals("https://mobile.twitter.com/LH", shadowOf(twitter).getLastLoadedUrl());
    }

    @Test
    public void fatalModeShowsTheDeathRowsAndAVideoTapStartsThePlayer() {
        TestData.insert("Drs", "name", "Ayrton Senna", "surname", "Senna A", "nation", "Brazil",
                "born_date", "1960-03-21", "die_date", "1994-05-01", "die_event", "San Marino GP",
                "die_place", "Imola", "die_car", "Williams FW16", "die_video", "https://youtu.be/abcdefghijk");
        // FATAL true switches the page to the death details.
        DriverActivity activity = start(DriverActivity.class, "DR_NAME", "Ayrton Senna", "FATAL", true);

        TestData.waitFor(() -> text(activity, R.id.drv_de_d_textView).equals("San Marino GP"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drv_dc_tableRow).getVisibility());
        assertEquals("Williams FW16", text(activity, R.id.drv_dc_d_textView));
        // From 1960-03-21 to 1994-05-01 is 34 full years, the March birthday having passed.
        assertEquals("Died aged 34 in 1994", text(activity, R.id.drv_age_textView));

        // The short link in die_video is expected to open as the long watch-page form with the
        // same video id.
        Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=abcdefghijk"));
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "player.test";
        player.activityInfo.name = "Player";
        // Registering a resolve entry for exactly this intent lets the shadow package manager
        // report a handler for it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(video, player);
        activity.findViewById(R.id.youtube_imageView).performClick();
        assertEquals(video.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void h2hShowsBothDriversAndASpinnerChangeReloads() {
        h2hDriver("Max Verstappen", "Verstappen M", 9, 400);
        h2hDriver("Lewis Hamilton", "Hamilton L", 2, 200);
        h2hDriver("George Russell", "Russell G", 1, 150);
        H2HActivity activity = start(H2HActivity.class, "DR_NAME1", "Lewis Hamilton", "DR_NAME2", "George Russell",
                "T_NAME", "Mercedes", "YEAR", "2024");

        // The second driver has 1 season win and the first has 2.
        TestData.waitFor(() -> text(activity, R.id.drv2_wins_d_textView).equals("1"));
        assertEquals("2", text(activity, R.id.drv1_wins_d_textView));
        // The name is split onto two lines at the space.
        assertEquals("Lewis\nHamilton", text(activity, R.id.drv1_name_textView));

        ((Spinner) activity.findViewById(R.id.drv2_spinner)).setSelection(0); // Verstappen leads on points
        // The spinner change reloads the second column asynchronously.
        TestData.waitFor(() -> text(activity, R.id.drv2_wins_d_textView).equals("9"));
        assertEquals("Max\nVerstappen", text(activity, R.id.drv2_name_textView));
    }

    @Test
    public void driverPageOfAllDriversOpensWithAPagePerDriver() {
        // ALL mode reads the Drivers table, not Drs; two rows must give two pages.
        TestData.insert("Drivers", "surname", "Hamilton L");
        TestData.insert("Drivers", "surname", "Russell G");
        DriverActivity activity = start(DriverActivity.class, "ALL", true);

        TestData.waitFor(() -> ((ViewPager) activity.findViewById(R.id.drv_pager)).getAdapter().getCount() == 2);
    }

    @Test
    public void h2hOfAllDriversPausedBeforeTheDriversLoadShowsThemOnReturn() {
        h2hDriver("Lewis Hamilton", "Hamilton L", 2, 200);
        h2hDriver("George Russell", "Russell G", 1, 150);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is queued into tasks instead of running, so it can be held until after
        // the pause.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<H2HActivity> controller = Robolectric.buildActivity(H2HActivity.class,
                new Intent().putExtra("ALL", true)).setup();

        // The held work runs and the main looper drains while the activity is paused; after
        // resume, both drivers must still be paged.
        controller.pause();
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.drv_pager)).getAdapter().getCount());
    }

    @Test
    public void h2hPageWithoutTwoDriversTakesAnotherSeason() {
        h2hDriver("Lewis Hamilton", "Hamilton L", 2, 200);
        H2HActivity activity = start(H2HActivity.class, "ALL", true);
        // Waits until the season spinner is in the layout.
        TestData.waitFor(() -> activity.findViewById(R.id.drv_sea_spinner) != null);

        Spinner seasons = activity.findViewById(R.id.drv_sea_spinner);
        // Picks 3 when 2 is already selected, so the selection always changes and the spinner's
        // listener is notified.
        seasons.setSelection(seasons.getSelectedItemPosition() == 2 ? 3 : 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The static H2HActivity.year follows the chosen season.
        assertEquals(seasons.getSelectedItem(), H2HActivity.year);
    }

    @Test
    public void birthdaysPopupListsTheDriversWithPhotosBornTodayAndOpensHisPage() {
        // Today's month and day in 1960, so this driver's birthday is today. The second driver's
        // is tomorrow and must be left out.
        LocalDate born = LocalDate.now().withYear(1960);
        TestData.insert("Drs", "name", "Damon Hill", "surname", "Hill D", "nation", "Great Britain",
                "born_date", born.toString());
        TestData.insert("Drs", "name", "Other Driver", "surname", "Driver O", "nation", "Italy",
                "born_date", born.plusDays(1).toString());
        MainActivity main = TestData.startMain();
        // The menu action starts the popup through an intent, which the test then builds.
        shadowOf(main).clickMenuItem(R.id.action_birthdays);
        AnniPopActivity activity = Robolectric.buildActivity(AnniPopActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        TestData.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Damon Hill", ((TextView) row.findViewById(R.id.anni_name_textView)).getText().toString());

        // A tap on position 0 opens DriverActivity with the full name.
        list.performItemClick(row, 0, 0);
        assertEquals("DriverActivity Damon Hill", TestData.started(activity, "DR_NAME"));
    }

    @Test
    public void driverNameBecomesTheDrsKey() {
        // Key is surname then first initial. Same-surname drivers differ by prefix length, Jo
        // against J, and one keeps his whole first name while the other two get initials. A dotted
        // initial or a leading number with a colon gives the same key as the full name.
        String[][] cases = {{"Lewis Hamilton", "Hamilton L"}, {"Jolyon Palmer", "Palmer Jo"},
                {"Jonathan Palmer", "Palmer J"}, {"Mick Schumacher", "Schumacher Mick"},
                {"Michael Schumacher", "Schumacher M"}, {"Ralf Schumacher", "Schumacher R"},
                {"L. Hamilton", "Hamilton L"}, {"44: L. Hamilton", "Hamilton L"}};
        for (String[] c : cases) {
            Intent intent = new Intent().putExtra("DR_NAME", c[0]);
            // create() alone is enough to read driverName here; the first argument labels which
            // case failed.
            assertEquals(c[0], c[1], Robolectric.buildActivity(DriverActivity.class, intent).create().get().driverName);
        }
    }

    @Test
    public void ageAtDeathCountsOnlyBirthdaysReached() {
        assertEquals("34", DateUtils.ageBetweenDates(1960, 3, 21, 1994, 5, 1));
        // A birthday falling on the end date counts, giving 34.
        assertEquals("34", DateUtils.ageBetweenDates(1960, 3, 21, 1994, 3, 21));
        // One day short of the birthday gives 33.
        assertEquals("33", DateUtils.ageBetweenDates(1960, 3, 21, 1994, 3, 20));
    }

    @Test
    public void h2hScoresOnePointPerRowWonInAPastSeason() {
        // Final 2010 standings: the first driver 35 points, the second 18.
        TestData.insert("OChamp", "season", 2010, "type", 1, "driver", "Alan Able", "teams", "A", "nation", "Italy", "points", 35);
        TestData.insert("OChamp", "season", 2010, "type", 1, "driver", "Bob Baker", "teams", "B", "nation", "Italy", "points", 18);
        // race 1: Able wins from 2nd with the fastest lap, Baker 2nd from pole; race 2: Able 3rd, Baker out
        TestData.insert("ores", "id_ocal", 1, "season", 2010, "driver", "Alan Able", "pos", "1", "grid", 2, "f_time2", "1:20.0");
        TestData.insert("ores", "id_ocal", 1, "season", 2010, "driver", "Bob Baker", "pos", "2", "grid", 1, "f_time2", "");
        TestData.insert("ores", "id_ocal", 2, "season", 2010, "driver", "Alan Able", "pos", "3", "grid", 2, "f_time2", "");
        TestData.insert("ores", "id_ocal", 2, "season", 2010, "driver", "Bob Baker", "pos", "Ret", "grid", 3, "f_time2", "");
        H2HActivity activity = start(H2HActivity.class, "DR_NAME1", "Alan Able", "DR_NAME2", "Bob Baker",
                "T_NAME", "A", "YEAR", "2010");

        TestData.waitFor(() -> !text(activity, R.id.drv1_over_d_textView).isEmpty());
        // Able: points, wins, race h2h, podiums, best finish, fastest laps; Baker: poles, best grid;
        // tied: qualifying h2h 1-1 and average grid 2.0
        assertEquals("6", text(activity, R.id.drv1_over_d_textView));
        // Race head-to-head is 2-0: race 1 is 1 against 2, race 2 is 3 against Ret. Grids 2
        // against 1, then 2 against 3, split qualifying 1-1 and average both at 2.0.
        assertEquals("2", text(activity, R.id.drv2_over_d_textView));
        // The second driver's one better grid.
        assertEquals("1", text(activity, R.id.drv2_gc_d_textView));
        // The first driver's two better finishes.
        assertEquals("2", text(activity, R.id.drv1_rc_d_textView));
    }
}
