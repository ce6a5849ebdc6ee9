/*
 * Robolectric tests for the main screen: its seven-tab pager, driver photo lookup after startup,
 * the news page fed from a local HTTP server, the menu and overview tiles that start other
 * screens, and the overview's scroll position when it is rebuilt. Judging by the assertions,
 * TestData.started reports the started activity's simple name, followed by the value of the named
 * extra when one is given. Static fields of MainActivity and ModelActivity change with each tap,
 * so the order of the taps within a test matters.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.util.ImageUrls;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * A one-item RSS feed whose description is HTML-escaped and whose image comes only from the
     * enclosure, which the stored news row must pick up.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
            + "<item><title>Pole for Leclerc</title><link>https://news.test/pole</link>"
            + "<pubDate>Sat, 2 Mar 2024 15:00:00 GMT</pubDate><description>&lt;p&gt;Fastest in Q3&lt;/p&gt;</description>"
            + "<enclosure url=\"https://img.test/pole.jpg\"/></item></channel></rss>";


    @Test
    public void startShowsEveryPageAndKnowsTheDriversWithPhotos() {
        for (String name : new String[]{"Lewis Hamilton", "Damon Hill", "Mick Schumacher", "Jolyon Palmer", "Kevin Magnussen"}) {
            // surname is set to the second word of the name.
            TestData.insert("Drs", "name", name, "surname", name.split(" ")[1]);
        }
        MainActivity main = TestData.startMain();
        // appState is static and is set during startup.
        assertNotNull(MainActivity.appState);
        assertEquals(7, ((TabLayout) main.findViewById(R.id.main_tabs)).getTabCount());

        // With true as the last argument, only drivers inserted above get a photo URL. Some get a
        // suffix after the surname, and drivers absent from Drs give null even when their surname
        // matches an inserted one.
        String photos = "https://files.example/app/F1/f1_fotos/drivers/";
        // An abbreviated first name and text in parentheses still resolve to the inserted driver.
        assertEquals(photos + "hamilton.jpg", ImageUrls.driverPhotoUrl("L. Hamilton (Mercedes-Mercedes)", null, null, true));
        assertEquals(photos + "hill_d.jpg", ImageUrls.driverPhotoUrl("Damon Hill", null, null, true));
        assertEquals(photos + "schumacher_mi.jpg", ImageUrls.driverPhotoUrl("Mick Schumacher", null, null, true));
        assertEquals(photos + "palmer_jolyon.jpg", ImageUrls.driverPhotoUrl("Jolyon Palmer (GB)", null, null, true));
        assertNull(ImageUrls.driverPhotoUrl("Michael Schumacher", null, null, true));
        assertNull(ImageUrls.driverPhotoUrl("Jan Magnussen", null, null, true));
        // With false as the last argument, an unknown driver gets the no-photo file instead of
        // null.
        assertEquals(photos + "no_photo.jpg", ImageUrls.driverPhotoUrl("Graham Hill", null, null, false));
    }

    @Test
    public void newsIsFetchedAtStartAndOnRefreshAndATapOpensTheArticle() throws Exception {
        // Port 0 lets the system choose a free port, read back below. The handler sends FEED with
        // its exact byte length so the client receives a complete body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // Feed id 999 makes the app fetch the URL in pref_news_feed_custom, which points at
            // this server.
            prefs.edit().putString("pref_news_feed", "999").putString("pref_news_feed_custom",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/feed").commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Page 3 of the main pager is the news list.
            ListView list = ((ListFragment) TestData.page(main, 3)).getListView();
            // The first fetch runs on start, and the adapter shows the item only after it
            // completes.
            TestData.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.nws_head_textView);
            assertEquals("Pole for Leclerc", header.getText().toString());

            // Removing the timestamp and waiting for it to reappear is how the test knows the
            // refresh finished writing.
            prefs.edit().remove("NEWS_LAST_UPDATE").commit();
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            TestData.waitFor(() -> prefs.contains("NEWS_LAST_UPDATE"));
            try (Cursor c = main.getContentResolver().query(DbContract.newsUri, null, null, null, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                // The stored image comes from the enclosure and the text loses its HTML tags;
                // endsWith allows for anything placed before the body text.
                assertEquals("https://img.test/pole.jpg", c.getString(c.getColumnIndex("foto")));
                assertTrue(c.getString(c.getColumnIndex("text")).endsWith("Fastest in Q3"));
            }

            // The tap target is the row's nws_rl layout. It opens the article link and sets the
            // row's read flag to 1.
            list.getAdapter().getView(0, null, list).findViewById(R.id.nws_rl).performClick();
            assertEquals("NewsTextActivity https://news.test/pole", TestData.started(main, "NEWS_LINK"));
            try (Cursor c = main.getContentResolver().query(DbContract.newsUri, new String[]{"read"}, null, null, null)) {
                c.moveToFirst();
                assertEquals(1, c.getInt(0));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theMenuAndTheOverviewTilesReachEveryOtherScreen() {
        MainActivity main = TestData.startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals("SettingsActivity", TestData.started(main, null));
        shadowOf(main).clickMenuItem(R.id.action_live);
        assertEquals("LiveActivity", TestData.started(main, null));
        shadowOf(main).clickMenuItem(R.id.action_seasons);
        assertEquals("OYearsActivity", TestData.started(main, null));
        shadowOf(main).clickMenuItem(R.id.action_birthdays);
        assertEquals("AnniPopActivity", TestData.started(main, null));
        shadowOf(main).clickMenuItem(R.id.action_decades);
        assertEquals("ModelActivity", TestData.started(main, null));
        // The decades menu item sets the static ModelActivity.historyMode, which the models tile
        // below clears again, so these steps must stay in this order.
        assertTrue(ModelActivity.historyMode);

        ViewPager pager = main.findViewById(R.id.main_pager);
        View overview = TestData.page(main, 4).getView();
        overview.findViewById(R.id.sta_bm_ll).performClick();
        assertEquals("ModelActivity", TestData.started(main, null));
        assertEquals(false, ModelActivity.historyMode);
        overview.findViewById(R.id.sta_ml_ll).performClick();
        // Each tile also sets MainActivity.tabMode, 1 for this one and 2 for the next.
        assertEquals("StatsActivity 7", TestData.started(main, "STAT_TYPE"));
        assertEquals(1, MainActivity.tabMode);
        overview.findViewById(R.id.sta_ores_ll).performClick();
        assertEquals("OYearsActivity", TestData.started(main, null));
        assertEquals(2, MainActivity.tabMode);
        // The news and fatal tiles switch the main pager instead of starting a screen. The
        // onDriverSelected call after each one then sends FATAL according to the page showing:
        // false on page 6 and true on page 5.
        overview.findViewById(R.id.sta_nw_ll).performClick();
        assertEquals(6, pager.getCurrentItem());
        main.onDriverSelected("Nigel Mansell");
        assertEquals("DriverActivity false", TestData.started(main, "FATAL"));
        overview.findViewById(R.id.sta_df_ll).performClick();
        assertEquals(5, pager.getCurrentItem());
        main.onDriverSelected("Jochen Rindt");
        assertEquals("DriverActivity true", TestData.started(main, "FATAL"));
        // The season string is passed on as SEASON.
        main.onResultSelected("1970", 1);
        assertEquals("OCalActivity 1970", TestData.started(main, "SEASON"));
    }

    @Test
    public void overviewBuiltAgainAfterABottomTileOpensAtItsBottom() {
        MainActivity main = TestData.startMain();
        // Tapping a bottom tile, then moving to page 0 and back to page 4, makes the overview
        // build again.
        TestData.page(main, 4).getView().findViewById(R.id.sta_ores_ll).performClick();
        TestData.page(main, 0);

        ScrollView overview = TestData.page(main, 4).getView().findViewById(R.id.sta_scrollView);
        // Layout and scrolling run as posted work, so the main looper is drained before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // Content over twice the viewport keeps the bottom clearly apart from the top. The final
        // check expects the largest possible scrollY, content height minus viewport height.
        assertTrue(overview.getChildAt(0).getHeight() > 2 * overview.getHeight());
        assertEquals(overview.getChildAt(0).getHeight() - overview.getHeight(), overview.getScrollY());
    }
}
