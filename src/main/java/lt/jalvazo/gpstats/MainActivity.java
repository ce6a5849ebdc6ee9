/*
 * Hosts the seven-page tabbed pager and turns each page's selection callback into an Intent for a
 * detail screen. onCreate first reads every driver row to fill driverPhotoKeys and
 * appState.filterKeywords. It then builds the pager and starts a background news fetch when
 * appState reports the news is stale. Static fields pass state between screens:
 * ModelActivity.historyMode is set before ModelActivity starts, and tabMode records where the
 * stats overview was left.
 */
package lt.jalvazo.gpstats;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.ImageUrls;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

/**
 * The main screen: the current season's calendar and standings, the news, the statistics overview,
 * the fatal accidents and the national wins, one page each. It holds the state the other screens share.
 */
public class MainActivity extends AppCompatActivity implements CalendarFragment.OnRaceSelectedListener,
        DriverStandingsFragment.DriverSelectionListener, TeamListFragment.TeamListListener,
        NewsFragment.OnNewsSelectedListener, StatsOverviewFragment.OnStatSelectedListener,
        FatalFragment.SelectionListener, NatWinFragment.NatWinListener {

    /** The shared state object, created when the class loads: other classes copy it into static finals. */
    public static NewsUpdater appState = new NewsUpdater();
    public static boolean debugMode = false;
    public static boolean firstRun = false;
    /** Driver keys that have a photo; null while none are known. */
    public static String[] driverPhotoKeys;
    public static int lastTab;
    public static boolean videoLaunched;
    public static int tabMode;
    public static boolean loaded;
    public static String raceWeekendCountry = "";
    public static String nextRaceCountdown = "";

    /**
     * Index of FatalFragment in MainPagerAdapter's order; the national wins page is the next one,
     * at 6.
     */
    static final int PAGE_FATAL = 5;

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every driver in the database has a photo, named by ImageUrls' key of his name; the
        // drivers with a Twitter link get the Twitter tab on their page.
        Cursor cursor = getContentResolver().query(DbContract.drsUri, new String[]{"name", "twitter"}, null,
                null, null);
        // The array is sized from the row count and filled in cursor order, so index i matches the
        // i-th row.
        driverPhotoKeys = new String[cursor.getCount()];
        List<String> twitterNames = new ArrayList<>();
        for (int i = 0; cursor.moveToNext(); i++) {
            driverPhotoKeys[i] = ImageUrls.driverPhotoKey(cursor.getString(0));
            // TextUtils.isEmpty treats null and "" alike, so drivers without a twitter value are
            // left out of filterKeywords.
            if (!TextUtils.isEmpty(cursor.getString(1))) {
                twitterNames.add(cursor.getString(0));
            }
        }
        cursor.close();
        // filterKeywords is replaced whole on each onCreate and holds full driver names as stored.
        appState.filterKeywords = twitterNames.toArray(new String[0]);

        pager = findViewById(R.id.main_pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);

        // The refresh menu item calls updateNews without this freshness check.
        if (!appState.isNewsFresh(this)) {
            updateNews();
        }
    }

    /** Fetches the three chosen feeds off the main thread; the provider tells the news list. */
    void updateNews() {
        // Each call runs on a new plain thread; the three feeds are fetched one after another,
        // each with the device's current language code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int feed = 1; feed <= 3; feed++) {
                    appState.updateNews(MainActivity.this, Locale.getDefault().getLanguage(), feed);
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            updateNews();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_live) {
            startActivity(new Intent(this, LiveActivity.class));
        } else if (id == R.id.action_seasons) {
            startActivity(new Intent(this, OYearsActivity.class));
        } else if (id == R.id.action_models || id == R.id.action_decades) {
            // Set before starting ModelActivity because it reads this static rather than an extra:
            // true for decades, false for models.
            ModelActivity.historyMode = id == R.id.action_decades;
            startActivity(new Intent(this, ModelActivity.class));
        } else if (id == R.id.action_birthdays) {
            startActivity(new Intent(this, AnniPopActivity.class));
        } else {
            // Ids not listed here fall back to the superclass and its result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRaceSelected(int position, long[] ids, int size) {
        // POS is the tapped position, COUNT the size passed in and ID the array of ids.
        startActivity(new Intent(this, GPInfoActivity.class).putExtra("POS", position).putExtra("COUNT", size)
                .putExtra("ID", ids));
    }

    @Override
    public void onPhotoClicked(String driver) {
        onDriverSelected(driver);
    }

    /** A driver from the standings, the fatal accidents or the national wins. */
    @Override
    public void onDriverSelected(String name) {
        // FATAL is true only when the pager shows the fatal accidents page at the moment of the
        // tap, so a standings or national wins tap passes false.
        startActivity(new Intent(this, DriverActivity.class).putExtra("DR_NAME", name)
                .putExtra("FATAL", pager.getCurrentItem() == PAGE_FATAL));
    }

    @Override
    public void onGraphTypeSelected(int type) {
        // As ChartSeasonsTest shows, TYPE_DT 1 charts drivers and TYPE_H 1 the current season;
        // onGraphSelected below differs only in TYPE_DT 2, the teams.
        startActivity(new Intent(this, ChartActivity.class).putExtra("TYPE", type).putExtra("TYPE_DT", 1)
                .putExtra("TYPE_H", 1));
    }

    @Override
    public void onDriverSelected(String drName1, String drName2, String teamName) {
        // The head-to-head screen always opens for NewsUpdater.SEASON_YEAR.
        startActivity(new Intent(this, H2HActivity.class).putExtra("DR_NAME1", drName1)
                .putExtra("DR_NAME2", drName2).putExtra("T_NAME", teamName).putExtra("YEAR", NewsUpdater.SEASON_YEAR));
    }

    @Override
    public void onGraphSelected(int graphNo) {
        startActivity(new Intent(this, ChartActivity.class).putExtra("TYPE", graphNo).putExtra("TYPE_DT", 2)
                .putExtra("TYPE_H", 1));
    }

    @Override
    public void onNewsSelected(long newsId, String date, String title, String imageUrl, String page, String text,
                               boolean longTap) {
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // The item is marked read through the provider before either kind of tap opens anything.
        getContentResolver().update(Uri.withAppendedPath(DbContract.newsUri, String.valueOf(newsId)), read, null, null);
        if (longTap) {
            // A long tap opens the article's page outside the app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        } else {
            startActivity(new Intent(this, NewsTextActivity.class).putExtra("NEWS_ID", newsId)
                    .putExtra("NEWS_DATE", date).putExtra("NEWS_HEADER", title).putExtra("NEWS_FOTO", imageUrl)
                    .putExtra("NEWS_LINK", page).putExtra("NEWS_TEXT", text));
        }
    }

    @Override
    public void onStatSelected(int index) {
        // The tiles from 11 on sit at the bottom of the overview: come back there.
        tabMode = index >= 11 ? 2 : 1;
        // tabMode is already set for every index below, so 12 gives 2 and 5 gives 1. Index 31
        // opens the models list, 32 and 33 switch this pager to the fatal and national wins pages,
        // and 34 opens the seasons list. Any other index goes to StatsActivity as STAT_TYPE.
        if (index == 31) {
            ModelActivity.historyMode = false;
            startActivity(new Intent(this, ModelActivity.class));
        } else if (index == 32 || index == 33) {
            pager.setCurrentItem(index == 32 ? PAGE_FATAL : PAGE_FATAL + 1);
        } else if (index == 34) {
            startActivity(new Intent(this, OYearsActivity.class));
        } else {
            startActivity(new Intent(this, StatsActivity.class).putExtra("STAT_TYPE", index));
        }
    }

    @Override
    public void onResultSelected(String year, int type) {
        // type is ignored; only the season string is passed.
        startActivity(new Intent(this, OCalActivity.class).putExtra("SEASON", year));
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order here must match getItem's cases, since getCount comes from this array: seven
         * titles for pages 0 to 6.
         */
        final int[] titles = {R.string.tab_calendar, R.string.tab_drivers, R.string.tab_teams, R.string.tab_news,
                R.string.tab_stats, R.string.tab_fatal, R.string.tab_nat_win};

        MainPagerAdapter(FragmentManager fm) {
            // Only the visible page reaches RESUMED, while the other created pages stay at
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CalendarFragment();
                case 1:
                    return new DriverStandingsFragment();
                case 2:
                    return new TeamListFragment();
                case 3:
                    return new NewsFragment();
                case 4:
                    return new StatsOverviewFragment();
                case PAGE_FATAL:
                    return new FatalFragment();
                // Position 6 and any other index land here.
                default:
                    return new NatWinFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
