/*
 * Shows a tabbed statistics screen whose heading, page count, page titles, page fragments and
 * action-bar title all follow the STAT_TYPE integer passed in the launching intent. For stat types
 * 5 to 8, onCreate also starts two background tasks. Each reads the history content provider,
 * ranks the rows into top-three blocks for drivers, teams and engines, and stores the result in
 * one of this activity's list fields and in the shared appState object. Each task ends on the UI
 * thread by calling showTaskLists, which refreshes the list pages already on screen. Fragments
 * report taps through four listener interfaces, which this activity turns into launches of the
 * driver, season or model screens. The banner ad follows the activity's pause, resume and destroy
 * calls only while ads are on.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;
import app.stats.StatsSummary;
import app.ui2.SimpleViewBuilder;
import app.ui2.ViewBuilder;
import app.util.ErrorUtils;
import app.util.FormatUtils;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

/**
 * Implements the four fragment callbacks. All state here belongs to one activity instance except
 * appState, which is static and shared, so whatever a task publishes there outlives this activity.
 */
public class StatsActivity extends BaseActivity implements
        StatsFragment.OnSelectedListener,
        PointsSystemFragment.OnPointsSystemListener,
        RankingListFragment.OnItemSelectedListener,
        CategoryListFragment.OnCategorySelectedListener  {
    /**
     * Copied once when this class is initialized, so it keeps pointing at whatever object
     * MainActivity.appState held at that moment. The background tasks write their finished lists
     * into its standingRows and calendarRows fields.
     */
    public static final NewsUpdater appState = MainActivity.appState;

    /**
     * Looked up in onCreate. Its loadAd, pause, resume and destroy calls are all skipped while
     * adsEnabled is false.
     */
    private AdView adView;
    /**
     * Overwritten in onCreate with MainActivity.debugMode, so the true initial value only matters
     * before onCreate runs. When false, the ad view is hidden with GONE and never loaded.
     */
    private boolean adsEnabled = true;

    /**
     * Read once from the STAT_TYPE extra in onCreate, then read again by the pager adapter and by
     * the background tasks. Values 1, 2 and 5 to 11 have their own handling; any other value gets
     * the default heading layout and five StatsFragment pages.
     */
    int statType;
    /**
     * Created in onCreate only after statType is set, because every adapter method switches on it.
     * The view pager and the tab layout are bound to it there.
     */
    StatsPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Streak lists, built by SeasonRowsTask for types 5 to 7 and by PodsTask for type 8. A
     * finished list holds 12 StatsSummary entries: a header row with only its content set
     * (Drivers, Teams, Engines), each followed by the top three of that group, so the headers sit
     * at positions 0, 4 and 8.
     */
    List seasonWinsRows = null;
    List seasonPolesRows = null;
    List seasonLapsRows = null;
    List seasonPodsRows = null;

    /**
     * Single-season top lists, built by WinsTask, PolesTask or SummaryTask with the same
     * header-plus-three layout. WinsTask and PolesTask can append two more header-plus-three
     * sections, for at most 20 entries. A task swaps its field for a new empty list before
     * querying, so a query that fails or returns the wrong row count leaves the field empty rather
     * than null.
     */
    List winsSummaryRows = null;
    List polesSummaryRows = null;
    List lapsSummaryRows = null;
    List podsSummaryRows = null;

    /**
     * Opens DriverActivity for a tapped name, passing it under the DR_NAME extra. A null or empty
     * name is ignored and nothing starts.
     */
    @Override
    public void onNameSelected(String name) {
        if (name != null && name.length() > 0) {
            final String DR_NAME = "DR_NAME";

            // The intent is built from the base context, not from the activity. The new screen is
            // still started through this activity's startActivity.
            Intent driverIntent = new Intent(this.getBaseContext(), DriverActivity.class);
            Bundle extras = new Bundle();
            extras.putString(DR_NAME, name);
            driverIntent.putExtras(extras);

            startActivity(driverIntent);
        }
    }

    @Override
    public void onItemSelected(String name) {
        // Same launch as onNameSelected: the name is sent under the DR_NAME key.
        if (name != null && name.length() > 0) {
            final String DR_NAME = "DR_NAME";

            Intent driverIntent = new Intent(this.getBaseContext(), DriverActivity.class);
            Bundle extras = new Bundle();
            extras.putString(DR_NAME, name);
            driverIntent.putExtras(extras);

            startActivity(driverIntent);
        }
    }

    /**
     * Opens OCalActivity with the season under SEASON and the starting list position under POS.
     * When the season equals NewsUpdater.SEASON_YEAR, ignoring case, the tap does nothing. The
     * season must be non-null, because equalsIgnoreCase is called on it.
     */
    @Override
    public void onDetailsRequested(String season, int initialPos) {
        if (!season.equalsIgnoreCase(NewsUpdater.SEASON_YEAR)) {
            final String SEASON = "SEASON";
            final String POS = "POS";

            Intent seasonIntent = new Intent(this.getBaseContext(), OCalActivity.class);
            Bundle extras = new Bundle();
            extras.putString(SEASON, season);
            extras.putInt(POS, initialPos);
            seasonIntent.putExtras(extras);

            startActivity(seasonIntent);
        }
    }

    @Override
    public void onIdSelected(int year) {
        // Turns a year into a season index, with one less subtracted above 1976. Examples: 1960
        // gives 8 and 1980 gives 27; 1976 and 1977 both give 24.
        int index = 0;
        if (year > 1976) {
            index = year - 1953;
        } else {
            index = year - 1952;
        }

        // No extra is attached: the season index reaches the next screen only through the static
        // ModelActivity.seasonIndex field. For that reason it is written before startActivity, and
        // any later call overwrites it for every reader.
        Intent modelIntent = new Intent(this.getBaseContext(), ModelsActivity.class);

        ModelActivity.seasonIndex = index;

        startActivity(modelIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and before the view builder writes
        // into the heading views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        // Ads follow MainActivity.debugMode. The ad request is built and loaded only in the
        // enabled branch; otherwise the view is removed from the layout.
        adsEnabled = MainActivity.debugMode;

        adView = findViewById(R.id.adView);
        if (adsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        final String STAT_TYPE = "STAT_TYPE";

        // getExtras returns null for an intent that carries no extras, and getInt would then
        // throw. Callers must therefore attach a bundle, even an empty one.
        Bundle extras = getIntent().getExtras();
        // A bundle without STAT_TYPE yields type 1, the two-page layout with drivers and
        // constructors.
        statType = extras.getInt(STAT_TYPE, 1);

        // Sets the two heading views per type. Types 1 and 5 to 9 show a text heading and hide the
        // second line. Type 2 shows both lines, without setting a text on the second. Types 10 and
        // 11 clear and hide both. Any other type leaves both views exactly as the layout inflated
        // them.
        ViewBuilder vb = new SimpleViewBuilder(this);
        switch (statType) {
            case 1:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_wcs)).visible();
                vb.into(R.id.stats_head2_textView).gone();
                break;
            case 2:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_mcs)).visible();
                vb.into(R.id.stats_head2_textView).visible();
                break;
            // Types 5 to 8 each start one streak task and one single-season task: type 5
            // SeasonRowsTask and WinsTask, 6 SeasonRowsTask and PolesTask, 7 SeasonRowsTask and
            // SummaryTask, and 8 PodsTask and SummaryTask. The list fields are null on a newly
            // created activity, so both tasks run every time onCreate runs.
            case 5:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_m_wins)).visible();
                vb.into(R.id.stats_head2_textView).gone();
                if (seasonWinsRows == null) {
                    // execute queues the task on AsyncTask's default serial executor, so the two
                    // tasks of a type run one after the other in the order started. Each one
                    // refreshes the visible list pages when it finishes.
                    new SeasonRowsTask(this).execute();
                }
                if (winsSummaryRows == null) {
                    new WinsTask(this).execute();
                }
                break;
            case 6:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_m_poles)).visible();
                vb.into(R.id.stats_head2_textView).gone();
                if (seasonPolesRows == null) {
                    new SeasonRowsTask(this).execute();
                }
                if (polesSummaryRows == null) {
                    new PolesTask(this).execute();
                }
                break;
            case 7:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_m_laps)).visible();
                vb.into(R.id.stats_head2_textView).gone();
                if (seasonLapsRows == null) {
                    new SeasonRowsTask(this).execute();
                }
                if (lapsSummaryRows == null) {
                    new SummaryTask(this).execute();
                }
                break;
            case 8:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_m_pods)).visible();
                vb.into(R.id.stats_head2_textView).gone();
                if (seasonPodsRows == null) {
                    new PodsTask(this).execute();
                }
                if (podsSummaryRows == null) {
                    new SummaryTask(this).execute();
                }
                break;
            case 9:
                vb.into(R.id.stats_head_textView).text(getString(R.string.vv_m_gps)).visible();
                vb.into(R.id.stats_head2_textView).gone();
                break;
            // Types 10 and 11 show no heading at all. Their pages are set in the adapter: points
            // systems for type 10, drivers and constructors for type 11.
            case 10:
            case 11:
                vb.into(R.id.stats_head_textView).text("").gone();
                vb.into(R.id.stats_head2_textView).gone();
                break;
            default:
        }

        // Page count, titles and fragments are all taken from statType, which is already set at
        // this point.
        pagerAdapter = new StatsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.stats_pager);
        // Setting the adapter makes the pager ask it for the page count and for the fragments of
        // the first pages.
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and labels each with getPageTitle.
        // It therefore has to run after the pager has its adapter.
        tabLayout.setupWithViewPager(viewPager);

        // getSupportActionBar returns null when the theme provides no action bar. This code relies
        // on the activity having one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Type 11 gets its own title; every other type, including unknown ones, shares the general
        // statistics title.
        if (statType == 11) {
            getSupportActionBar().setTitle(R.string.title_activity_1_win);
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_gp_stats);
        }
    }

    /**
     * Inflates the menu resource named empty. Returning true makes whatever items it holds
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    /**
     * Releases the ad view before the superclass tears the activity down. The call is skipped when
     * ads are off, because the view was never loaded.
     */
    @Override
    protected void onDestroy() {
        if (adsEnabled) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns true for every item, including ids not listed, so no item is ever handed on to the
     * superclass. The refresh item only shows a toast and does not rerun any task. The home arrow
     * closes this screen with finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_refresh:
                Toast.makeText(this, getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Pauses the ad before the superclass pause; onResume resumes it only after the superclass
     * resume. The order is mirrored, and both steps are skipped when ads are off.
     */
    @Override
    protected void onPause() {
        if (adsEnabled) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsEnabled) {
            adView.resume();
        }
    }

    /**
     * Hands the lists the tasks published in appState on to the "in a row" / "in a season" tabs
     * already showing.
     */
    void showTaskLists() {
        // Only fragments whose view exists are refreshed, because a page whose view has not been
        // created, or has been destroyed, has no list to fill. This must run on the UI thread,
        // which holds because every task calls it from onPostExecute.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof RankingListFragment && f.getView() != null) ((RankingListFragment) f).populateList();
            if (f instanceof CategoryListFragment && f.getView() != null) ((CategoryListFragment) f).populateList();
        }
    }

    /**
     * Builds the pages for the current statType. getCount, getPageTitle and getItem each switch on
     * the same value, so adding a type needs matching cases in all three.
     */
    public class StatsPagerAdapter extends FragmentPagerAdapter {

        public StatsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Types 1, 10 and 11 have two pages, type 2 has four and type 9 has three. Types 5 to
            // 8, and any unlisted type, have five. The initial 5 is replaced by the default branch
            // in any case.
            int result = 5;
            switch (statType) {
                case 1:
                    result = 2;
                    break;
                case 2:
                    result = 4;
                    break;
                case 9:
                    result = 3;
                    break;
                case 10:
                case 11:
                    result = 2;
                    break;
                default:
                    result = 5;
            }
            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from string resources. For example, type 7 position 3 gives the in-a-row
            // string and position 4 the in-a-year string. A position outside the type's range
            // gives an empty title.
            Locale locale = Locale.getDefault();
            String result = "";
            switch (statType) {
                case 1:
                    if (position == 0) {
                        result = getString(R.string.vv_drivers);
                    } else if (position == 1) {
                        result = getString(R.string.vv_constr);
                    }
                    break;
                case 2:
                    if (position == 0) {
                        result = getString(R.string.vv_drivers);
                    } else if (position == 1) {
                        result = getString(R.string.vv_constr);
                    } else if (position == 2) {
                        result = getString(R.string.vv_c_dr_wc);
                    } else if (position == 3) {
                        result = getString(R.string.vv_engines);
                    }
                    break;
                case 9:
                    if (position == 0) {
                        result = getString(R.string.vv_tot_gp);
                    } else if (position == 1) {
                        result = getString(R.string.vv_gp_in_1);
                    } else if (position == 2) {
                        result = getString(R.string.vv_gp_in_1e);
                    }
                    break;
                case 10:
                    if (position == 0) {
                        result = getString(R.string.vv_points_s);
                    } else if (position == 1) {
                        result = getString(R.string.vv_points_d);
                    }
                    break;
                case 11:
                    if (position == 0) {
                        result = getString(R.string.vv_drivers);
                    } else if (position == 1) {
                        result = getString(R.string.vv_constr);
                    }
                    break;
                default:
                    if (position == 0) {
                        result = getString(R.string.vv_drivers);
                    } else if (position == 1) {
                        result = getString(R.string.vv_constr);
                    } else if (position == 2) {
                        result = getString(R.string.vv_engines);
                    } else if (position == 3) {
                        result = getString(R.string.vv_in_a_row);
                    } else if (position == 4) {
                        result = getString(R.string.vv_in_a_year);
                    }
            }
            // Upper-cased with the device's default locale, so the case mapping follows that
            // language's rules.
            return result.toUpperCase(locale);
        }

        @Override
        public Fragment getItem(int position) {
            // Picks the fragment class by type and position. Type 10 page 0 is a
            // PointsSystemFragment. Pages 3 and 4 of types 5 to 8 are the two list fragments,
            // which get no arguments. Every other page is a StatsFragment given STAT_TYPE and POS.
            // For example, type 9 page 2 gives STAT_TYPE 9 and POS 2, and type 10 page 1 gives
            // STAT_TYPE 10 and POS 1.
            Fragment fragment;
            if (statType == 10 && position == 0) {
                fragment = new PointsSystemFragment();
            } else if (position == 3 && statType >= 5 && statType <= 8) {
                fragment = new RankingListFragment();
            } else if (position == 4 && statType >= 5 && statType <= 8) {
                fragment = new CategoryListFragment();
            } else {
                fragment = new StatsFragment();
                Bundle args = new Bundle();

                final String STAT_TYPE = "STAT_TYPE";
                final String POS = "POS";

                args.putInt(STAT_TYPE, statType);
                args.putInt(POS, position);

                fragment.setArguments(args);
            }
            return fragment;
        }

    }

    /**
     * Builds the streak list for types 5 to 7. It takes runs of consecutive history rows that
     * share a driver, team or engine for one hist_type, merges them with fixed runs from earlier
     * seasons, ranks them, and keeps the top three per group. Types outside 5 to 7 get no target
     * list, so the header steps would throw on a null list.
     */
    private class SeasonRowsTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * The activity passed in from onCreate. It is used only for its content resolver.
         */
        Context context;
        public SeasonRowsTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the background thread. The result code is always 0; success shows only in the
         * filled list field and in appState.standingRows. Any exception, such as one from a cursor
         * with fewer than three rows, is logged and the cursor is closed, which leaves the type's
         * list partly built.
         */
        protected Integer loadSeasonRows(Void... params) {
            int resultCode = 0;
            List rows = new ArrayList<StatsSummary>();
            Cursor cursor = null;
            try {
                // The defaults are overridden per type: type 5 reads hist_type 1 from 2015, type 6
                // reads 2 from 2014, and type 7 reads 3 from 2015. The matching list field is
                // replaced by an empty list here, before any query runs.
                String histType = "1";
                String fromSeason = "2014";

                if (statType == 5) {
                    histType = "1";
                    fromSeason = "2015";
                    seasonWinsRows = new ArrayList<>();
                } else if (statType == 6) {
                    histType = "2";
                    seasonPolesRows = new ArrayList<>();
                } else if (statType == 7) {
                    histType = "3";
                    fromSeason = "2015";
                    seasonLapsRows = new ArrayList<>();
                }

                // The selection argument carries a whole SELECT statement with two ? placeholders,
                // bound to histType and fromSeason. Ordering by columns 1, 8 and 9 means season,
                // then race_no, then race_no_old, so the walks below meet the rows season by
                // season in race-number order.
                cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                                " select season, country, driver, team, engine, " +
                                        " (select nation from drs where name = history.driver) as nation, " +
                                        " _id, (select id_race from results where _id = history.id_res) as race_no, " +
                                        " (select id_ocal from ores where season = history.season and country = history.country and pos = 1) as race_no_old " +
                                        " from history where hist_type = ? and season >= ? " +
                                        " order by 1, 8, 9 ", new String[]{histType, fromSeason}, null);

                // Run state for the walks: the current name, its nation, the race texts that open
                // and close the current run, and the run's length.
                String driver = "";
                String nation = "";
                String firstGp = "";
                String lastGp = "";
                int wins = 0;

                // Clears a list that was created just above, so it starts empty.
                rows.clear();
                StatsSummary row;
                // An empty driver marks the first row. The same name, ignoring case, extends the
                // run and moves lastGp. Any other name writes the run out as a row and starts a
                // new run of 1. For example, drivers A, A, B, A give rows A with 2, B with 1 and A
                // with 1.
                while (cursor.moveToNext()) {
                    if (driver.length() == 0) {
                        wins = 1;
                        driver = cursor.getString(cursor.getColumnIndex("driver"));
                        nation = cursor.getString(cursor.getColumnIndex("nation"));
                        // A race text is the season, a space, then the country with capitalized
                        // words. A run's source joins its first and last race texts with " - ".
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                        firstGp = lastGp;
                    } else if (driver.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("driver")))) {
                        wins = wins + 1;
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                    } else {
                        row = new StatsSummary();
                        // clicks holds the insertion index for now. It is overwritten only for the
                        // three rows that end up on top after sorting.
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setLabel(nation);
                        row.setRank(wins);

                        row.setSource(firstGp + " - " + lastGp);
                        rows.add(row);

                        wins = 1;
                        driver = cursor.getString(cursor.getColumnIndex("driver"));
                        nation = cursor.getString(cursor.getColumnIndex("nation"));
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                        firstGp = lastGp;
                    }
                }

                // The loop writes a run only when the name changes, so the last run is written
                // here. On an empty cursor this adds a row with an empty name and a count of 0.
                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent(driver);
                row.setLabel(nation);
                row.setRank(wins);

                row.setSource(firstGp + " - " + lastGp);
                rows.add(row);

                // Streaks from before the queried seasons
                if (statType == 5) {
                    // These fixed rows are sorted together with the computed ones, so only their
                    // counts decide their places. Their clicks values are replaced only if they
                    // land in the top three.
                    row = new StatsSummary();
                    row.setClicks(1);
                    row.setContent("Sebastian Vettel");
                    row.setLabel("Germany");
                    row.setRank(9);

                    row.setSource("2013 Belgium - 2013 Brazil");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(2);
                    row.setContent("Alberto Ascari");
                    row.setLabel("Italy");
                    row.setRank(7);

                    row.setSource("1952 Belgium - 1953 Argentina");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Michael Schumacher");
                    row.setLabel("Germany");
                    row.setRank(7);

                    row.setSource("2004 Europe - 2004 Hungary");
                    rows.add(row);
                } else if (statType == 6) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ayrton Senna");
                    row.setLabel("Brazil");
                    row.setRank(8);

                    row.setSource("1988 Spain - 1989 USA");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ayrton Senna");
                    row.setLabel("Brazil");
                    row.setRank(7);

                    row.setSource("1990 Spain - 1991 Monaco");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Alain Prost");
                    row.setLabel("France");
                    row.setRank(7);

                    row.setSource("1993 South Africa - 1993 Canada");
                    rows.add(row);
                } else if (statType == 7) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Alberto Ascari");
                    row.setLabel("Italy");
                    row.setRank(7);

                    row.setSource("1952 Belgium\t- 1953 Argentina");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Kimi Raikkonen");
                    row.setLabel("Finland");
                    row.setRank(6);

                    row.setSource("2008 Spain - 2008 Britain");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Michael Schumacher");
                    row.setLabel("Germany");
                    row.setRank(5);

                    row.setSource("2004 Bahrain - 2004 Europe");
                    rows.add(row);
                }

                // Orders by count descending, then by source text ascending, as a plain string
                // compare. For two runs of 7, "1952 Belgium - 1953 Argentina" sorts before "2004
                // Europe - 2004 Hungary". Every row needs a non-null source for the tie step.
                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareRows((StatsSummary) first, (StatsSummary) second);
                    }
                    public int compareRows(StatsSummary first, StatsSummary second) {
                        if (first.getRank() > second.getRank()) {
                            return -1;
                        } else if (first.getRank() < second.getRank()) {
                            return 1;
                        } else {
                            return first.getSource().compareTo(second.getSource());
                        }
                    }
                });

                ((StatsSummary) rows.get(0)).setClicks(1);
                ((StatsSummary) rows.get(1)).setClicks(2);
                ((StatsSummary) rows.get(2)).setClicks(3);

                // Each header row gets the list's size as its clicks before it is added: 0 for
                // Drivers, 4 for Teams and 8 for Engines, since each block adds four entries. The
                // three ranked rows added with it are the ones just numbered 1 to 3.
                if (statType == 5) {
                    row = new StatsSummary();
                    row.setClicks(seasonWinsRows.size());
                    row.setContent("Drivers");
                    seasonWinsRows.add(row);
                    seasonWinsRows.add((StatsSummary) rows.get(0));
                    seasonWinsRows.add((StatsSummary) rows.get(1));
                    seasonWinsRows.add((StatsSummary) rows.get(2));
                } else if (statType == 6) {
                    row = new StatsSummary();
                    row.setClicks(seasonPolesRows.size());
                    row.setContent("Drivers");
                    seasonPolesRows.add(row);
                    seasonPolesRows.add((StatsSummary) rows.get(0));
                    seasonPolesRows.add((StatsSummary) rows.get(1));
                    seasonPolesRows.add((StatsSummary) rows.get(2));
                } else if (statType == 7) {
                    row = new StatsSummary();
                    row.setClicks(seasonLapsRows.size());
                    row.setContent("Drivers");
                    seasonLapsRows.add(row);
                    seasonLapsRows.add((StatsSummary) rows.get(0));
                    seasonLapsRows.add((StatsSummary) rows.get(1));
                    seasonLapsRows.add((StatsSummary) rows.get(2));
                }

                //=================TEAM
                rows.clear();
                // The team pass reuses the same cursor, rewound with moveToFirst, and seeds the
                // run from the first row so that the loop starts at the second. Clearing rows does
                // not touch the driver rows already added to the season list, because that list
                // holds its own references.
                cursor.moveToFirst();
                driver = cursor.getString(cursor.getColumnIndex("team"));
                lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                firstGp = lastGp;
                wins = 1;

                // Same run detection as the driver walk, on the team column. The variable named
                // driver now holds a team name.
                while (cursor.moveToNext()) {
                    if (driver.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("team")))) {
                        wins = wins + 1;
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                    } else {
                        // Team and engine rows get no label; only driver rows carry a nation.
                        row = new StatsSummary();
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setRank(wins);

                        row.setSource(firstGp + " - " + lastGp);
                        rows.add(row);

                        wins = 1;
                        driver = cursor.getString(cursor.getColumnIndex("team"));
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                        firstGp = lastGp;
                    }
                }

                // Writes the last open team run, as the driver pass does.
                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent(driver);
                row.setRank(wins);

                row.setSource(firstGp + " - " + lastGp);
                rows.add(row);

                // Fixed team runs per type, added before sorting so that they compete with the
                // computed runs.
                if (statType == 5) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("McLaren");
                    row.setRank(11);

                    row.setSource("1988 Brazil - 1988 Belgium");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ferrari");
                    row.setRank(10);

                    row.setSource("2002 Canada - 2002 Japan");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Red Bull");
                    row.setRank(9);

                    row.setSource("2013 Belgium - 2013 Brazil");
                    rows.add(row);
                } else if (statType == 6) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Williams");
                    row.setRank(24);

                    row.setSource("1992 France - 1993 Japan");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("McLaren");
                    row.setRank(17);

                    row.setSource("1988 Germany - 1989 Germany");
                    rows.add(row);
                } else if (statType == 7) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ferrari");
                    row.setRank(9);

                    row.setSource("2004 Bahrain - 2004 Britain");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ferrari");
                    row.setRank(8);

                    row.setSource("1970 Germany - 1971 Spain");
                    rows.add(row);
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ferrari");
                    row.setRank(7);

                    row.setSource("1952 Belgium - 1953 Argentina");
                    rows.add(row);
                }

                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareRows((StatsSummary) first, (StatsSummary) second);
                    }
                    public int compareRows(StatsSummary first, StatsSummary second) {
                        if (first.getRank() > second.getRank()) {
                            return -1;
                        } else if (first.getRank() < second.getRank()) {
                            return 1;
                        } else {
                            return first.getSource().compareTo(second.getSource());
                        }
                    }
                });

                ((StatsSummary) rows.get(0)).setClicks(1);
                ((StatsSummary) rows.get(1)).setClicks(2);
                ((StatsSummary) rows.get(2)).setClicks(3);

                // The team block is added after the driver block, so its header lands at position
                // 4.
                if (statType == 5) {
                    row = new StatsSummary();
                    row.setClicks(seasonWinsRows.size());
                    row.setContent("Teams");
                    seasonWinsRows.add(row);
                    seasonWinsRows.add((StatsSummary) rows.get(0));
                    seasonWinsRows.add((StatsSummary) rows.get(1));
                    seasonWinsRows.add((StatsSummary) rows.get(2));
                } else if (statType == 6) {
                    row = new StatsSummary();
                    row.setClicks(seasonPolesRows.size());
                    row.setContent("Teams");
                    seasonPolesRows.add(row);
                    seasonPolesRows.add((StatsSummary) rows.get(0));
                    seasonPolesRows.add((StatsSummary) rows.get(1));
                    seasonPolesRows.add((StatsSummary) rows.get(2));
                } else if (statType == 7) {
                    row = new StatsSummary();
                    row.setClicks(seasonLapsRows.size());
                    row.setContent("Teams");
                    seasonLapsRows.add(row);
                    seasonLapsRows.add((StatsSummary) rows.get(0));
                    seasonLapsRows.add((StatsSummary) rows.get(1));
                    seasonLapsRows.add((StatsSummary) rows.get(2));
                }

                //=================ENGINE
                rows.clear();
                // A third pass over the rewound cursor on the engine column. The engine name is
                // stored as the row's content.
                cursor.moveToFirst();
                driver = cursor.getString(cursor.getColumnIndex("engine"));
                lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                firstGp = lastGp;
                wins = 1;

                while (cursor.moveToNext()) {
                    if (driver.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("engine")))) {
                        wins = wins + 1;
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                    } else {
                        row = new StatsSummary();
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setRank(wins);

                        row.setSource(firstGp + " - " + lastGp);
                        rows.add(row);

                        wins = 1;
                        driver = cursor.getString(cursor.getColumnIndex("engine"));
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                        firstGp = lastGp;
                    }
                }

                // Writes the last open engine run.
                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent(driver);
                row.setRank(wins);

                row.setSource(firstGp + " - " + lastGp);
                rows.add(row);

                // Fixed engine runs per type, added before sorting like the others.
                if (statType == 5) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ford Cosworth");
                    row.setRank(22);

                    row.setSource("1972 Austria - 1974 South Africa");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ford Cosworth");
                    row.setRank(20);

                    row.setSource("1968 Britain - 1970 Monaco");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Renault");
                    row.setRank(16);
                    row.setSource("1995 France - 1996 San Marino");
                    rows.add(row);
                } else if (statType == 6) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Renault");
                    row.setRank(24);

                    row.setSource("1992 France - 1993 Japan");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ford Cosworth");
                    row.setRank(18);

                    row.setSource("1968 USA - 1970 Netherlands");
                    rows.add(row);
                } else if (statType == 7) {
                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ford Cosworth");
                    row.setRank(21);

                    row.setSource("1968 Britain - 1970 Belgium");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Ford Cosworth");
                    row.setRank(17);

                    row.setSource("1972 Canada - 1973 USA");
                    rows.add(row);

                    row = new StatsSummary();
                    row.setClicks(rows.size());
                    row.setContent("Renault");
                    row.setRank(11);

                    row.setSource("1995 Portugal - 1996 Monaco");
                    rows.add(row);
                }

                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareRows((StatsSummary) first, (StatsSummary) second);
                    }
                    public int compareRows(StatsSummary first, StatsSummary second) {
                        if (first.getRank() > second.getRank()) {
                            return -1;
                        } else if (first.getRank() < second.getRank()) {
                            return 1;
                        } else {
                            return first.getSource().compareTo(second.getSource());
                        }
                    }
                });

                ((StatsSummary) rows.get(0)).setClicks(1);
                ((StatsSummary) rows.get(1)).setClicks(2);
                ((StatsSummary) rows.get(2)).setClicks(3);

                // The engine block completes the list at 12 entries. Only after that is it
                // published to appState.standingRows, so an exception earlier leaves standingRows
                // as it was.
                if (statType == 5) {
                    row = new StatsSummary();
                    row.setClicks(seasonWinsRows.size());
                    row.setContent("Engines");
                    seasonWinsRows.add(row);
                    seasonWinsRows.add((StatsSummary) rows.get(0));
                    seasonWinsRows.add((StatsSummary) rows.get(1));
                    seasonWinsRows.add((StatsSummary) rows.get(2));
                    appState.standingRows = seasonWinsRows;
                } else if (statType == 6) {
                    row = new StatsSummary();
                    row.setClicks(seasonPolesRows.size());
                    row.setContent("Engines");
                    seasonPolesRows.add(row);
                    seasonPolesRows.add((StatsSummary) rows.get(0));
                    seasonPolesRows.add((StatsSummary) rows.get(1));
                    seasonPolesRows.add((StatsSummary) rows.get(2));
                    appState.standingRows = seasonPolesRows;
                } else if (statType == 7) {
                    row = new StatsSummary();
                    row.setClicks(seasonLapsRows.size());
                    row.setContent("Engines");
                    seasonLapsRows.add(row);
                    seasonLapsRows.add((StatsSummary) rows.get(0));
                    seasonLapsRows.add((StatsSummary) rows.get(1));
                    seasonLapsRows.add((StatsSummary) rows.get(2));
                    appState.standingRows = seasonLapsRows;
                }

                // The cursor is closed here on success and in the catch on failure.
                cursor.close();
            } catch (Exception e) {
                // The log tag is the same in every task in this class, so messages from all of
                // them can be filtered together.
                Log.d("gpstats.stats_act", ErrorUtils.stackTraceString(e));
                if (cursor != null) cursor.close();
            }
            return resultCode;
        }

        /**
         * Runs off the UI thread, so the work it hands to loadSeasonRows writes only fields and
         * appState and touches no views.
         */
        @Override
        protected Integer doInBackground(Void... params) {

            return loadSeasonRows(params);
        }

        /**
         * Called on the UI thread after doInBackground returns, even when it only logged an
         * exception. The visible list pages are then refreshed with whatever was published.
         */
        @Override
        protected void onPostExecute(Integer resultCode) {
            onRowsLoaded(resultCode);
        }

        /**
         * Runs on the UI thread after loading, with the result code; refreshes the list tabs.
         */
        protected void onRowsLoaded(Integer resultCode) {
            showTaskLists();
        }
    }

    /**
     * Builds the single-season list for hist_type 1. It takes the three best season counts for
     * drivers, teams and engines, then up to two extra sections. Those sections count, per season,
     * how often a team or an engine matches between hist_type 1 and hist_type 4 rows of the same
     * race.
     */
    private class WinsTask extends AsyncTask<Void, Integer, Integer> {
        Context context;
        public WinsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // resultCode is never changed, so onPostExecute always receives 0.
            int resultCode = 0;
            List rows = new ArrayList<StatsSummary>();
            try {
                Log.d("gpstats.stats_act", "Start updateINY_Wins");
                String firstGp;
                String driver;
                String lastGp;
                int wins;
                // Reset before the query, so a query that fails or has the wrong row count leaves
                // an empty list.
                winsSummaryRows = new ArrayList<>();
                StatsSummary row;

                // Each union part counts rows per season and per driver, team or engine. It keeps
                // the ten highest season counts, merges seasons that share a name and count into
                // one comma-joined row, and keeps the top three. The type column 1, 2 or 3 tells
                // the parts apart. For a driver with the same count in two seasons, season becomes
                // "Y1, Y2" and team "Y1 T1, Y2 T2".
                Cursor cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                        " select 1 as type, driver, season, team, n, t, nation " +
                                " from (" +
                                "  select driver, group_concat(season, ', ') as season, group_concat(season || ' ' || team, ', ') as team, n, t, (select nation from drs where name = sel.driver) as nation from (select driver, season, max(team) as team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, driver order by 4 desc, 2 limit 10) sel group by driver, n order by n desc, 2 limit 3) " +
                                "union select 2 as type, driver, season, team, n, t, nation from ( select driver, group_concat(season, ', ') as season, team, n, t, '' as nation from (select '' as driver, season, team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, team order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                                "union select 3 as type, driver, season, team, n, t, '' as nation from ( select driver, group_concat(season, ', ') as season, engine as team, n, t, '' as nation from (select '' as driver, season, engine, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, engine order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                                "order by 1, 5 desc, 3", new String[]{"1", "1", "1"}, null);

                // Nine rows mean each part returned three, so rows 0 to 2 are drivers, 3 to 5
                // teams and 6 to 8 engines. Any other count skips the whole build: winsSummaryRows
                // stays empty and appState.calendarRows is not touched.
                if (cursor != null && cursor.getCount() == 9) {
                    rows.clear();
                    int index = -1;
                    while (cursor.moveToNext()) {
                        index = index + 1;

                        // Driver rows show the capitalized season-and-team text, with one merged
                        // two-season case rewritten to a shorter form.
                        if (index < 3) {
                            driver = cursor.getString(cursor.getColumnIndex("driver"));

                            String team = cursor.getString(cursor.getColumnIndex("team"));

                            firstGp = FormatUtils.capitalizeWords(team);
                            if (firstGp.equalsIgnoreCase("1988 McLaren, 1989 McLaren")) {
                                firstGp = "1988, 1989 McLaren";
                            }
                        } else {
                            // Team and engine rows read their name from the team column, which the
                            // engine part aliases from engine, and show the joined seasons as the
                            // source.
                            driver = cursor.getString(cursor.getColumnIndex("team"));
                            firstGp = cursor.getString(cursor.getColumnIndex("season"));
                        }

                        wins = cursor.getInt(cursor.getColumnIndex("n"));
                        String label = cursor.getString(cursor.getColumnIndex("nation"));

                        // A fixed source text replaces the derived one for this one driver and
                        // count.
                        if (driver.equalsIgnoreCase("Sebastian Vettel") && wins == 13) {
                            firstGp = "2013 Red Bull-Renault";
                        }
                        row = new StatsSummary();
                        // clicks starts as the insertion index and is renumbered 1 to 3 inside
                        // each block below.
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setLabel(label);
                        row.setRank(wins);

                        row.setSource(firstGp);
                        rows.add(row);
                    }

                    ((StatsSummary) rows.get(0)).setClicks(1);
                    ((StatsSummary) rows.get(1)).setClicks(2);
                    ((StatsSummary) rows.get(2)).setClicks(3);

                    // The Drivers block comes first, with its header at position 0; Teams follows
                    // at 4 and Engines at 8.
                    row = new StatsSummary();
                    row.setClicks(winsSummaryRows.size());
                    row.setContent("Drivers");
                    winsSummaryRows.add(row);
                    winsSummaryRows.add((StatsSummary) rows.get(0));
                    winsSummaryRows.add((StatsSummary) rows.get(1));
                    winsSummaryRows.add((StatsSummary) rows.get(2));

                    ((StatsSummary) rows.get(3)).setClicks(1);
                    ((StatsSummary) rows.get(4)).setClicks(2);
                    ((StatsSummary) rows.get(5)).setClicks(3);

                    row= new StatsSummary();
                    row.setClicks(winsSummaryRows.size());
                    row.setContent("Teams");
                    winsSummaryRows.add(row);
                    winsSummaryRows.add((StatsSummary) rows.get(3));
                    winsSummaryRows.add((StatsSummary) rows.get(4));
                    winsSummaryRows.add((StatsSummary) rows.get(5));

                    ((StatsSummary) rows.get(6)).setClicks(1);
                    ((StatsSummary) rows.get(7)).setClicks(2);
                    ((StatsSummary) rows.get(8)).setClicks(3);

                    StatsSummary headerRow = new StatsSummary();
                    headerRow.setClicks(winsSummaryRows.size());
                    headerRow.setContent("Engines");
                    winsSummaryRows.add(headerRow);
                    winsSummaryRows.add((StatsSummary) rows.get(6));
                    winsSummaryRows.add((StatsSummary) rows.get(7));
                    winsSummaryRows.add((StatsSummary) rows.get(8));

                    // The first cursor is closed before the variable is reused for the team query.
                    cursor.close();

                    // Joins history with itself on season, country and team, so each pair is a
                    // hist_type 1 row and a hist_type 4 row for the same race and team. It counts
                    // pairs per season and team from 1988 on and keeps the three highest counts,
                    // with ties ordered by season.
                    cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                            " select count(h1._id) as count, h1.season, h1.team from history h1, history h2 " +
                                    " where h1.season = h2.season  and h1.country = h2.country  and h1.team = h2.team " +
                                    " and h1.hist_type = 1  and h2.hist_type = 4  and h1.season > 1987  and h2.season > 1987 " +
                                    " group by h1.season, h1.team  order by 1 desc, 2  limit 3 ", null, null);
                    // The section is added only when exactly three rows come back. After the 12
                    // top-three entries the header is at 12; its rows are numbered 1 to 3.
                    if (cursor != null && cursor.getCount() == 3) {
                        row = new StatsSummary();
                        row.setClicks(winsSummaryRows.size());
                        row.setContent("Teams' 1-2 finish");
                        winsSummaryRows.add(row);

                        // Unlike the earlier blocks, these rows are numbered directly from a
                        // counter and never get a size-based index.
                        index = 0;
                        while (cursor.moveToNext()) {
                            index = index + 1;
                            driver = cursor.getString(cursor.getColumnIndex("team"));
                            lastGp = cursor.getString(cursor.getColumnIndex("season"));
                            wins = cursor.getInt(cursor.getColumnIndex("count"));

                            row = new StatsSummary();
                            row.setClicks(index);
                            row.setContent(driver);
                            row.setRank(wins);
                            row.setSource(lastGp);
                            winsSummaryRows.add(row);
                        }
                    }

                    // Closes the team cursor, whatever its row count was, before the engine query
                    // reuses the variable.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Same pairing by engine instead of team, from season 1973 on. If the team
                    // section was added, the header lands at 16; its rows are numbered 1 to 3 too.
                    cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                            " select count(h1._id) as count, h1.season, h1.engine from history h1, history h2 " +
                                    " where h1.season = h2.season  and h1.country = h2.country  and h1.engine = h2.engine " +
                                    " and h1.hist_type = 1  and h2.hist_type = 4  and h1.season > 1972  and h2.season > 1972 " +
                                    " group by h1.season, h1.engine  order by 1 desc, 2  limit 3 ", null, null);
                    // Added only when exactly three rows come back, in the same way as the team
                    // section.
                    if (cursor != null && cursor.getCount() == 3) {
                        row = new StatsSummary();
                        row.setClicks(winsSummaryRows.size());
                        row.setContent("Engines' 1-2 finish");
                        winsSummaryRows.add(row);

                        index = 0;
                        while (cursor.moveToNext()) {
                            index = index + 1;
                            driver = cursor.getString(cursor.getColumnIndex("engine"));
                            lastGp = cursor.getString(cursor.getColumnIndex("season"));
                            wins = cursor.getInt(cursor.getColumnIndex("count"));

                            row = new StatsSummary();
                            row.setClicks(index);
                            row.setContent(driver);
                            row.setRank(wins);

                            row.setSource(lastGp);
                            winsSummaryRows.add(row);
                        }
                    }

                    // Published only on the nine-row path, with or without the optional sections.
                    appState.calendarRows = winsSummaryRows;
                }

                // Closes the last cursor held: the engine query's cursor on the nine-row path, or
                // the first query's cursor when that path was skipped.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Only logs; the task still finishes normally, and onPostExecute still refreshes
                // the pages.
                Log.d("gpstats.stats_act", ErrorUtils.stackTraceString(e));
            }
            return resultCode;
        }

        /**
         * Hands over to onWinsLoaded on the UI thread, which refreshes the visible list pages.
         */
        @Override
        protected void onPostExecute(Integer resultCode) {
            onWinsLoaded(resultCode);
        }

        protected void onWinsLoaded(Integer resultCode) {
            showTaskLists();
        }
    }

    /**
     * Builds the same single-season list for hist_type 2 into polesSummaryRows. Its two optional
     * sections come from the team and engine rivalry queries in DbContract.HeadToHeadQueries
     * rather than from inline SQL.
     */
    private class PolesTask extends AsyncTask<Void, Integer, Integer> {
        Context context;
        public PolesTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resultCode = 0;
            List rows = new ArrayList<StatsSummary>();
            try {
                String firstGp;
                String driver;
                String lastGp;
                int wins;
                // Reset before querying, so a failed or short result leaves an empty list.
                polesSummaryRows = new ArrayList<>();
                StatsSummary row;

                Cursor cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                        " select 1 as type, driver, season, team, n, t, nation " +
                                " from (" +
                                "  select driver, group_concat(season, ', ') as season, group_concat(season || ' ' || team, ', ') as team, n, t, (select nation from drs where name = sel.driver) as nation from (select driver, season, max(team) as team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, driver order by 4 desc, 2 limit 10) sel group by driver, n order by n desc, 2 limit 3) " +
                                "union select 2 as type, driver, season, team, n, t, nation from ( select driver, group_concat(season, ', ') as season, team, n, t, '' as nation from (select '' as driver, season, team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, team order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                                "union select 3 as type, driver, season, team, n, t, '' as nation from ( select driver, group_concat(season, ', ') as season, engine as team, n, t, '' as nation from (select '' as driver, season, engine, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, engine order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                                "order by 1, 5 desc, 3", new String[]{"2", "2", "2"}, null);

                // The nine-row check splits the cursor into driver, team and engine blocks of
                // three, as in WinsTask. Otherwise polesSummaryRows stays empty and calendarRows
                // keeps its old value.
                if (cursor != null && cursor.getCount() == 9) {
                    rows.clear();
                    int index = -1;
                    while (cursor.moveToNext()) {
                        index = index + 1;
                        if (index < 3) {
                            driver = cursor.getString(cursor.getColumnIndex("driver"));
                            String team = cursor.getString(cursor.getColumnIndex("team"));

                            firstGp = FormatUtils.capitalizeWords(team);
                            if (firstGp.equalsIgnoreCase("1988 McLaren, 1989 McLaren")) {
                                firstGp = "1988, 1989 McLaren";
                            }
                        } else {
                            // Team and engine names come from the team column, and their source is
                            // the joined season list.
                            driver = cursor.getString(cursor.getColumnIndex("team"));
                            firstGp = cursor.getString(cursor.getColumnIndex("season"));
                        }
                        wins = cursor.getInt(cursor.getColumnIndex("n"));
                        String label = cursor.getString(cursor.getColumnIndex("nation"));

                        row = new StatsSummary();
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setLabel(label);
                        row.setRank(wins);

                        row.setSource(firstGp);
                        rows.add(row);
                    }

                    ((StatsSummary) rows.get(0)).setClicks(1);
                    ((StatsSummary) rows.get(1)).setClicks(2);
                    ((StatsSummary) rows.get(2)).setClicks(3);

                    row = new StatsSummary();
                    row.setClicks(polesSummaryRows.size());
                    row.setContent("Drivers");
                    polesSummaryRows.add(row);
                    polesSummaryRows.add((StatsSummary) rows.get(0));
                    polesSummaryRows.add((StatsSummary) rows.get(1));
                    polesSummaryRows.add((StatsSummary) rows.get(2));

                    ((StatsSummary) rows.get(3)).setClicks(1);
                    ((StatsSummary) rows.get(4)).setClicks(2);
                    ((StatsSummary) rows.get(5)).setClicks(3);

                    row = new StatsSummary();
                    row.setClicks(polesSummaryRows.size());
                    row.setContent("Teams");
                    polesSummaryRows.add(row);
                    polesSummaryRows.add((StatsSummary) rows.get(3));
                    polesSummaryRows.add((StatsSummary) rows.get(4));
                    polesSummaryRows.add((StatsSummary) rows.get(5));

                    ((StatsSummary) rows.get(6)).setClicks(1);
                    ((StatsSummary) rows.get(7)).setClicks(2);
                    ((StatsSummary) rows.get(8)).setClicks(3);

                    row = new StatsSummary();
                    row.setClicks(polesSummaryRows.size());
                    row.setContent("Engines");
                    polesSummaryRows.add(row);
                    polesSummaryRows.add((StatsSummary) rows.get(6));
                    polesSummaryRows.add((StatsSummary) rows.get(7));
                    polesSummaryRows.add((StatsSummary) rows.get(8));

                    // Closed before the variable is reused for the rivalry queries.
                    cursor.close();

                    // The rivalry query takes no selection arguments, and its columns are read by
                    // position below.
                    cursor = context.getContentResolver().query(DbContract.historySumUri, null, DbContract.HeadToHeadQueries.teamRivalryQuery, null, null);

                    if (cursor != null && cursor.getCount() == 3) {
                        row = new StatsSummary();
                        row.setClicks(polesSummaryRows.size());
                        row.setContent("Teams' first row (1-2)");
                        polesSummaryRows.add(row);

                        // As in the 1-2 sections of the wins summary, these rows are numbered 1
                        // to 3.
                        index = 0;
                        while (cursor.moveToNext()) {
                            index = index + 1;

                            // Reads by position: column 0 is the count, 1 the season and 2 the
                            // name. The rivalry queries must keep that column order.
                            driver = cursor.getString(2);
                            lastGp = cursor.getString(1);
                            wins = cursor.getInt(0);

                            row = new StatsSummary();
                            row.setClicks(index);
                            row.setContent(driver);
                            row.setRank(wins);
                            row.setSource(lastGp);
                            polesSummaryRows.add(row);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Same handling for the engine rivalry query; its section is added only when
                    // it returns exactly three rows.
                    cursor = context.getContentResolver().query(DbContract.historySumUri, null, DbContract.HeadToHeadQueries.engineRivalryQuery, null, null);

                    if (cursor != null && cursor.getCount() == 3) {
                        row = new StatsSummary();
                        row.setClicks(polesSummaryRows.size());
                        row.setContent("Engines' first row (1-2)");
                        polesSummaryRows.add(row);

                        index = 0;
                        while (cursor.moveToNext()) {
                            index = index + 1;

                            driver = cursor.getString(2);
                            lastGp = cursor.getString(1);
                            wins = cursor.getInt(0);

                            row = new StatsSummary();
                            row.setClicks(index);
                            row.setContent(driver);
                            row.setRank(wins);
                            row.setSource(lastGp);
                            polesSummaryRows.add(row);
                        }
                    }

                    // Published only after the nine-row path has built at least the three main
                    // blocks.
                    appState.calendarRows = polesSummaryRows;
                }

                // Closes the engine rivalry cursor on the nine-row path, or the first cursor when
                // that path was skipped.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d("gpstats.stats_act", ErrorUtils.stackTraceString(e));
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            onPolesLoaded(resultCode);
        }

        protected void onPolesLoaded(Integer resultCode) {
            showTaskLists();
        }
    }

    /**
     * Builds the single-season list for whichever of types 5 to 8 is active, picking the SQL and
     * the target list by statType. onCreate starts it for types 7 and 8. It adds no 1-2 sections,
     * so a finished list has exactly 12 entries.
     */
    private class SummaryTask extends AsyncTask<Void, Integer, Integer> {
        Context context;
        public SummaryTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resultCode = 0;
            List rows = new ArrayList<StatsSummary>();
            try {
                Log.d("gpstats.stats_act", "Start updateINY");

                String sql = "";
                // Picks the result list and the query for the stat type, and resets that list to
                // empty before the query runs. For any other type sql stays empty and no list is
                // reset.
                if (statType == 5) {
                    winsSummaryRows = new ArrayList<>();
                    sql = " select 1 as type, driver, season, team, n, t, nation " +
                            " from (" +
                            "  select driver, group_concat(season, ', ') as season, group_concat(season || ' ' || team, ', ') as team, n, t, (select nation from drs where name = sel.driver) as nation from (select driver, season, max(team) as team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, driver order by 4 desc, 2 limit 10) sel group by driver, n order by n desc, 2 limit 3) " +
                            "union select 2 as type, driver, season, team, n, t, nation from ( select driver, group_concat(season, ', ') as season, team, n, t, '' as nation from (select '' as driver, season, team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, team order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "union select 3 as type, driver, season, team, n, t, '' as nation from ( select driver, group_concat(season, ', ') as season, engine as team, n, t, '' as nation from (select '' as driver, season, engine, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, engine order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "order by 1, 5 desc, 3";
                } else if (statType == 6) {
                    polesSummaryRows = new ArrayList<>();
                    sql = " select 1 as type, driver, season, team, n, t, nation " +
                            " from (" +
                            "  select driver, group_concat(season, ', ') as season, group_concat(season || ' ' || team, ', ') as team, n, t, (select nation from drs where name = sel.driver) as nation from (select driver, season, max(team) as team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, driver order by 4 desc, 2 limit 10) sel group by driver, n order by n desc, 2 limit 3) " +
                            "union select 2 as type, driver, season, team, n, t, nation from ( select driver, group_concat(season, ', ') as season, team, n, t, '' as nation from (select '' as driver, season, team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, team order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "union select 3 as type, driver, season, team, n, t, '' as nation from ( select driver, group_concat(season, ', ') as season, engine as team, n, t, '' as nation from (select '' as driver, season, engine, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, engine order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "order by 1, 5 desc, 3";
                } else if (statType == 7) {
                    lapsSummaryRows = new ArrayList<>();
                    sql = " select 1 as type, driver, season, team, n, t, nation " +
                            " from (" +
                            "  select driver, group_concat(season, ', ') as season, group_concat(season || ' ' || team, ', ') as team, n, t, (select nation from drs where name = sel.driver) as nation from (select driver, season, max(team) as team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, driver order by 4 desc, 2 limit 10) sel group by driver, n order by n desc, 2 limit 3) " +
                            "union select 2 as type, driver, season, team, n, t, nation from ( select driver, group_concat(season, ', ') as season, team, n, t, '' as nation from (select '' as driver, season, team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, team order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "union select 3 as type, driver, season, team, n, t, '' as nation from ( select driver, group_concat(season, ', ') as season, engine as team, n, t, '' as nation from (select '' as driver, season, engine, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type = ? group by season, engine order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "order by 1, 5 desc, 3";
                } else if (statType == 8) {
                    podsSummaryRows = new ArrayList<>();
                    // Type 8 counts rows of hist_type 1, 4 and 5 together, with the values written
                    // into the query. Its driver part takes the highest team_f per season where
                    // the other types use team.
                    sql = " select 1 as type, driver, season, team, n, t, nation " +
                            " from (" +
                            "  select driver, group_concat(season, ', ') as season, group_concat(season || ' ' || team, ', ') as team, n, t, (select nation from drs where name = sel.driver) as nation from (select driver, season, max(team_f) as team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type in (1, 4, 5) group by season, driver order by 4 desc, 2 limit 10) sel group by driver, n order by n desc, 2 limit 3) " +
                            "union select 2 as type, driver, season, team, n, t, nation from ( select driver, group_concat(season, ', ') as season, team, n, t, '' as nation from (select '' as driver, season, team, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type in (1, 4, 5) group by season, team order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "union select 3 as type, driver, season, team, n, t, '' as nation from ( select driver, group_concat(season, ', ') as season, engine as team, n, t, '' as nation from (select '' as driver, season, engine, count(_id) as n, (select gp_count from osea where season = history.season) as t from history where hist_type in (1, 4, 5) group by season, engine order by 4 desc, 2 limit 10) sel group by team, n order by n desc, 2 limit 3) " +
                            "order by 1, 5 desc, 3";
                }

                // Podiums query has no parameters
                String[] sqlArgs = null;
                // Each of the three union sections has one placeholder, so types 5 to 7 pass three
                // copies of their hist_type. sqlArgs stays null for type 8 because its query has
                // no placeholders.
                if (statType == 5) {
                    sqlArgs = new String[]{"1", "1", "1"};
                } else if (statType == 6) {
                    sqlArgs = new String[]{"2", "2", "2"};
                } else if (statType == 7) {
                    sqlArgs = new String[]{"3", "3", "3"};
                }

                // The same provider URI serves every type; only the SQL text and its arguments
                // differ.
                Cursor cursor = context.getContentResolver().query(DbContract.historySumUri, null, sql, sqlArgs, null);
                // Requires nine rows, as WinsTask does, and splits them with the same index into
                // driver, team and engine blocks.
                if (cursor != null && cursor.getCount() == 9) {
                    String firstGp;
                    rows.clear();
                    String driver;
                    int index = -1;
                    int wins;
                    StatsSummary row;

                    while (cursor.moveToNext()) {
                        index = index + 1;
                        // The first three rows are drivers and show their capitalized
                        // season-and-team text; later rows take the team column as the name and
                        // the seasons as the source.
                        if (index < 3) {
                            driver = cursor.getString(cursor.getColumnIndex("driver"));
                            String team = cursor.getString(cursor.getColumnIndex("team"));
                            firstGp = FormatUtils.capitalizeWords(team);
                            if (firstGp.equalsIgnoreCase("1988 McLaren, 1989 McLaren")) {
                                firstGp = "1988, 1989 McLaren";
                            }
                        } else {
                            driver = cursor.getString(cursor.getColumnIndex("team"));
                            firstGp = cursor.getString(cursor.getColumnIndex("season"));
                        }

                        wins = cursor.getInt(cursor.getColumnIndex("n"));
                        String label = cursor.getString(cursor.getColumnIndex("nation"));

                        // For type 8, two fixed source texts replace the derived one for this
                        // driver: one for a count of exactly 18, another for any higher count. A
                        // lower count keeps the derived text.
                        if (statType == 8 && driver.equalsIgnoreCase("Max Verstappen") && wins == 18) {
                            firstGp = "2021 Red Bull-Honda";
                        } else if (statType == 8 && driver.equalsIgnoreCase("Max Verstappen") && wins > 18) {
                            firstGp = "2023 Red Bull-Honda RBPT";
                        }

                        row = new StatsSummary();
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setLabel(label);
                        row.setRank(wins);

                        row.setSource(firstGp);
                        rows.add(row);
                    }

                    ((StatsSummary) rows.get(0)).setClicks(1);
                    ((StatsSummary) rows.get(1)).setClicks(2);
                    ((StatsSummary) rows.get(2)).setClicks(3);

                    // The four branches differ only in which list field receives the block. A type
                    // outside 5 to 8 never reaches here, because its empty SQL cannot return nine
                    // rows.
                    if (statType == 5) {
                        row = new StatsSummary();
                        row.setClicks(winsSummaryRows.size());
                        row.setContent("Drivers");
                        winsSummaryRows.add(row);
                        winsSummaryRows.add((StatsSummary) rows.get(0));
                        winsSummaryRows.add((StatsSummary) rows.get(1));
                        winsSummaryRows.add((StatsSummary) rows.get(2));
                    } else if (statType == 6) {
                        row = new StatsSummary();
                        row.setClicks(polesSummaryRows.size());
                        row.setContent("Drivers");
                        polesSummaryRows.add(row);
                        polesSummaryRows.add((StatsSummary) rows.get(0));
                        polesSummaryRows.add((StatsSummary) rows.get(1));
                        polesSummaryRows.add((StatsSummary) rows.get(2));
                    } else if (statType == 7) {
                        row = new StatsSummary();
                        row.setClicks(lapsSummaryRows.size());
                        row.setContent("Drivers");
                        lapsSummaryRows.add(row);
                        lapsSummaryRows.add((StatsSummary) rows.get(0));
                        lapsSummaryRows.add((StatsSummary) rows.get(1));
                        lapsSummaryRows.add((StatsSummary) rows.get(2));
                    } else if (statType == 8) {
                        row = new StatsSummary();
                        row.setClicks(podsSummaryRows.size());
                        row.setContent("Drivers");
                        podsSummaryRows.add(row);
                        podsSummaryRows.add((StatsSummary) rows.get(0));
                        podsSummaryRows.add((StatsSummary) rows.get(1));
                        podsSummaryRows.add((StatsSummary) rows.get(2));
                    }

                    ((StatsSummary) rows.get(3)).setClicks(1);
                    ((StatsSummary) rows.get(4)).setClicks(2);
                    ((StatsSummary) rows.get(5)).setClicks(3);

                    if (statType == 5) {
                        row = new StatsSummary();
                        row.setClicks(winsSummaryRows.size());
                        row.setContent("Teams");
                        winsSummaryRows.add(row);
                        winsSummaryRows.add((StatsSummary) rows.get(3));
                        winsSummaryRows.add((StatsSummary) rows.get(4));
                        winsSummaryRows.add((StatsSummary) rows.get(5));
                    } else if (statType == 6) {
                        row = new StatsSummary();
                        row.setClicks(polesSummaryRows.size());
                        row.setContent("Teams");
                        polesSummaryRows.add(row);
                        polesSummaryRows.add((StatsSummary) rows.get(3));
                        polesSummaryRows.add((StatsSummary) rows.get(4));
                        polesSummaryRows.add((StatsSummary) rows.get(5));
                    } else if (statType == 7) {
                        row = new StatsSummary();
                        row.setClicks(lapsSummaryRows.size());
                        row.setContent("Teams");
                        lapsSummaryRows.add(row);
                        lapsSummaryRows.add((StatsSummary) rows.get(3));
                        lapsSummaryRows.add((StatsSummary) rows.get(4));
                        lapsSummaryRows.add((StatsSummary) rows.get(5));
                    } else if (statType == 8) {
                        row = new StatsSummary();
                        row.setClicks(podsSummaryRows.size());
                        row.setContent("Teams");
                        podsSummaryRows.add(row);
                        podsSummaryRows.add((StatsSummary) rows.get(3));
                        podsSummaryRows.add((StatsSummary) rows.get(4));
                        podsSummaryRows.add((StatsSummary) rows.get(5));
                    }

                    ((StatsSummary) rows.get(6)).setClicks(1);
                    ((StatsSummary) rows.get(7)).setClicks(2);
                    ((StatsSummary) rows.get(8)).setClicks(3);

                    if (statType == 5) {
                        row = new StatsSummary();
                        row.setClicks(winsSummaryRows.size());
                        row.setContent("Engines");
                        winsSummaryRows.add(row);
                        winsSummaryRows.add((StatsSummary) rows.get(6));
                        winsSummaryRows.add((StatsSummary) rows.get(7));
                        winsSummaryRows.add((StatsSummary) rows.get(8));

                        // Each branch publishes its list to appState.calendarRows only after all
                        // three blocks are in.
                        appState.calendarRows = winsSummaryRows;
                    } else if (statType == 6) {
                        row = new StatsSummary();
                        row.setClicks(polesSummaryRows.size());
                        row.setContent("Engines");
                        polesSummaryRows.add(row);
                        polesSummaryRows.add((StatsSummary) rows.get(6));
                        polesSummaryRows.add((StatsSummary) rows.get(7));
                        polesSummaryRows.add((StatsSummary) rows.get(8));

                        appState.calendarRows = polesSummaryRows;
                    } else if (statType == 7) {
                        row = new StatsSummary();
                        row.setClicks(lapsSummaryRows.size());
                        row.setContent("Engines");
                        lapsSummaryRows.add(row);
                        lapsSummaryRows.add((StatsSummary) rows.get(6));
                        lapsSummaryRows.add((StatsSummary) rows.get(7));
                        lapsSummaryRows.add((StatsSummary) rows.get(8));

                        appState.calendarRows = lapsSummaryRows;
                    } else if (statType == 8) {
                        row = new StatsSummary();
                        row.setClicks(podsSummaryRows.size());
                        row.setContent("Engines");
                        podsSummaryRows.add(row);
                        podsSummaryRows.add((StatsSummary) rows.get(6));
                        podsSummaryRows.add((StatsSummary) rows.get(7));
                        podsSummaryRows.add((StatsSummary) rows.get(8));

                        appState.calendarRows = podsSummaryRows;
                    }
                }

                // The single cursor is closed on both the nine-row path and the skipped path.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d("gpstats.stats_act", ErrorUtils.stackTraceString(e));
            }
            return resultCode;
        }

        /**
         * Hands over to onSummaryLoaded on the UI thread to refresh the visible list pages.
         */
        @Override
        protected void onPostExecute(Integer resultCode) {
            onSummaryLoaded(resultCode);
        }

        protected void onSummaryLoaded(Integer resultCode) {
            showTaskLists();
        }
    }

    /**
     * Builds the streak list for type 8 from three cursors over the same query for hist_type 1, 4
     * and 5 from 2014, stepped in lockstep. A run continues while the current name appears in any
     * of the three rows at the same position. The engine block uses only fixed rows.
     */
    private class PodsTask extends AsyncTask<Void, Integer, Integer> {
        Context context;

        public PodsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resultCode = 0;
            List rows = new ArrayList<StatsSummary>();
            // All three cursors are declared outside the try so the catch can close whichever ones
            // were opened.
            Cursor cursor = null, secondCursor = null, thirdCursor = null;
            try {
                String histType = "1";
                // histType stays 1 and fromSeason 2014 for the first cursor. The other two queries
                // pass hist_type 4 and 5 directly, with the same season bound.
                String fromSeason = "2014";

                // Reset before querying, so a failure leaves a partly built or empty list rather
                // than null.
                seasonPodsRows = new ArrayList<>();

                cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                                " select season, country, driver, team, engine, " +
                                        " (select nation from drs where name = history.driver) as nation, " +
                                        " _id, (select id_race from results where _id = history.id_res) as race_no, " +
                                        " (select id_ocal from ores where season = history.season and country = history.country and pos = 1) as race_no_old " +
                                        " from history where hist_type = ? and season >= ? " +
                                        " order by 1, 8, 9 ", new String[]{histType, fromSeason}, null);

                // Same statement as the first cursor, bound to hist_type 4.
                secondCursor = context.getContentResolver().query(DbContract.historySumUri, null,
                                " select season, country, driver, team, engine, " +
                                        " (select nation from drs where name = history.driver) as nation, " +
                                        " _id, (select id_race from results where _id = history.id_res) as race_no, " +
                                        " (select id_ocal from ores where season = history.season and country = history.country and pos = 1) as race_no_old " +
                                        " from history where hist_type = ? and season >= ? " +
                                        " order by 1, 8, 9 ", new String[]{"4", fromSeason}, null);

                thirdCursor = context.getContentResolver().query(DbContract.historySumUri, null,
                                " select season, country, driver, team, engine, " +
                                        " (select nation from drs where name = history.driver) as nation, " +
                                        " _id, (select id_race from results where _id = history.id_res) as race_no, " +
                                        " (select id_ocal from ores where season = history.season and country = history.country and pos = 1) as race_no_old " +
                                        " from history where hist_type = ? and season >= ? " +
                                        " order by 1, 8, 9 ", new String[]{"5", fromSeason}, null);

                String driver = "";
                String nation = "";
                String firstGp = "";
                String lastGp = "";
                int wins = 0;

                rows.clear();
                StatsSummary row;

                // All three cursors are rewound together, and the run is seeded from the first
                // cursor's first row, so the loop starts at the second row of each. An empty first
                // cursor makes these reads throw into the catch.
                cursor.moveToFirst();
                secondCursor.moveToFirst();
                thirdCursor.moveToFirst();

                driver = cursor.getString(cursor.getColumnIndex("driver"));
                nation = cursor.getString(cursor.getColumnIndex("nation"));
                wins = 1;
                lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                firstGp = lastGp;

                // The && stops at the first cursor that runs out, so the walk covers only as many
                // rows as the shortest cursor. For example, if A leads and at the next race cursor
                // has B but secondCursor has A, the run grows to 2 and stays with A.
                while (cursor.moveToNext() && secondCursor.moveToNext() && thirdCursor.moveToNext()) {
                    // The column indexes come from cursor but are also used on secondCursor and
                    // thirdCursor. That works only because all three queries select the same columns
                    // in the same order. The streak continues when the current driver matches the
                    // row of any of the three cursors for this race. lastGp is always taken from
                    // cursor.
                    if (driver.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("driver"))) || driver.equalsIgnoreCase(secondCursor.getString(cursor.getColumnIndex("driver"))) || driver.equalsIgnoreCase(thirdCursor.getString(cursor.getColumnIndex("driver")))) {
                        wins = wins + 1;
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                    } else {
                        row = new StatsSummary();
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setLabel(nation);
                        row.setRank(wins);

                        row.setSource(firstGp + " - " + lastGp);
                        rows.add(row);

                        wins = 1;
                        // A new run always takes its name and nation from the first cursor's row,
                        // never from the other two.
                        driver = cursor.getString(cursor.getColumnIndex("driver"));
                        nation = cursor.getString(cursor.getColumnIndex("nation"));
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                        firstGp = lastGp;
                    }
                }
                // Writes the last open driver run, which the loop leaves unwritten.
                row = new StatsSummary();
                row.setClicks(rows.size());

                row.setContent(driver);
                row.setLabel(nation);
                row.setRank(wins);

                row.setSource(firstGp + " - " + lastGp);
                rows.add(row);

                // Streaks from before the queried seasons
                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent("Michael Schumacher");
                row.setLabel("Germany");
                row.setRank(19);

                row.setSource("2001 USA - 2002 Japan");
                rows.add(row);

                // Fixed earlier runs, added before sorting so that they compete with the computed
                // runs by count.
                row = new StatsSummary();
                row.setClicks(1);
                row.setContent("Fernando Alonso");
                row.setLabel("Spain");
                row.setRank(15);

                row.setSource("2005 Turkey - 2006 Canada");
                rows.add(row);

                // Same ranking as in SeasonRowsTask: count descending, then source text ascending.
                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareRows((StatsSummary) first, (StatsSummary) second);
                    }
                    public int compareRows(StatsSummary first, StatsSummary second) {
                        if (first.getRank() > second.getRank()) {
                            return -1;
                        } else if (first.getRank() < second.getRank()) {
                            return 1;
                        } else {
                            return first.getSource().compareTo(second.getSource());
                        }
                    }
                });

                ((StatsSummary) rows.get(0)).setClicks(1);
                ((StatsSummary) rows.get(1)).setClicks(2);
                ((StatsSummary) rows.get(2)).setClicks(3);

                // The Drivers header lands at position 0, followed by the three ranked rows.
                row = new StatsSummary();
                row.setClicks(seasonPodsRows.size());
                row.setContent("Drivers");
                seasonPodsRows.add(row);
                seasonPodsRows.add((StatsSummary) rows.get(0));
                seasonPodsRows.add((StatsSummary) rows.get(1));
                seasonPodsRows.add((StatsSummary) rows.get(2));

                //=================TEAM
                rows.clear();
                // The team pass rewinds all three cursors and seeds its run from the first
                // cursor's first row.
                cursor.moveToFirst();
                secondCursor.moveToFirst();
                thirdCursor.moveToFirst();

                driver = cursor.getString(cursor.getColumnIndex("team"));
                lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                firstGp = lastGp;
                wins = 1;

                while (cursor.moveToNext() && secondCursor.moveToNext() && thirdCursor.moveToNext()) {
                    // The same any-of-three test on the team column. The first cursor supplies the
                    // next team name when a run breaks.
                    if (driver.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("team"))) || driver.equalsIgnoreCase(secondCursor.getString(cursor.getColumnIndex("team"))) || driver.equalsIgnoreCase(thirdCursor.getString(cursor.getColumnIndex("team")))) {
                        wins = wins + 1;
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                    } else {
                        row = new StatsSummary();
                        row.setClicks(rows.size());
                        row.setContent(driver);
                        row.setRank(wins);

                        row.setSource(firstGp + " - " + lastGp);
                        rows.add(row);

                        wins = 1;
                        driver = cursor.getString(cursor.getColumnIndex("team"));
                        lastGp = cursor.getString(cursor.getColumnIndex("season")) + " " + FormatUtils.capitalizeWords(cursor.getString(cursor.getColumnIndex("country")));
                        firstGp = lastGp;
                    }
                }

                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent(driver);
                row.setRank(wins);

                row.setSource(firstGp + " - " + lastGp);
                rows.add(row);

                // Two fixed team runs are added to the computed ones before sorting.
                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent("Ferrari");
                row.setRank(53);

                row.setSource("1999 Malaysia - 2002 Japan");
                rows.add(row);

                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent("Ferrari");
                row.setRank(22);

                row.setSource("2003 Italy - 2005 Australia");
                rows.add(row);
                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareRows((StatsSummary) first, (StatsSummary) second);
                    }
                    public int compareRows(StatsSummary first, StatsSummary second) {
                        if (first.getRank() > second.getRank()) {
                            return -1;
                        } else if (first.getRank() < second.getRank()) {
                            return 1;
                        } else {
                            return first.getSource().compareTo(second.getSource());
                        }
                    }
                });

                ((StatsSummary) rows.get(0)).setClicks(1);
                ((StatsSummary) rows.get(1)).setClicks(2);
                ((StatsSummary) rows.get(2)).setClicks(3);

                // The Teams header lands at position 4.
                StatsSummary headerRow = new StatsSummary();
                headerRow.setClicks(seasonPodsRows.size());
                headerRow.setContent("Teams");
                seasonPodsRows.add(headerRow);
                seasonPodsRows.add((StatsSummary) rows.get(0));
                seasonPodsRows.add((StatsSummary) rows.get(1));
                seasonPodsRows.add((StatsSummary) rows.get(2));

                //=================ENGINE
                rows.clear();

                // The engine block uses only these three fixed rows, so no cursor is read for
                // engines. After sorting the counts come out as 67, 53 and 46.
                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent("Ford Cosworth");
                row.setRank(67);

                row.setSource("1971 France - 1976 Spain");
                rows.add(row);

                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent("Ferrari");
                row.setRank(53);

                row.setSource("1999 Malaysia - 2002 Japan");
                rows.add(row);

                row = new StatsSummary();
                row.setClicks(rows.size());
                row.setContent("Ford Cosworth");
                row.setRank(46);

                row.setSource("1979 Britain - 1982 Britain");
                rows.add(row);
                // Sorts the fixed engine rows so that they are ordered and numbered the same way
                // as the other blocks.
                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareRows((StatsSummary) first, (StatsSummary) second);
                    }
                    public int compareRows(StatsSummary first, StatsSummary second) {
                        if (first.getRank() > second.getRank()) {
                            return -1;
                        } else if (first.getRank() < second.getRank()) {
                            return 1;
                        } else {
                            return first.getSource().compareTo(second.getSource());
                        }
                    }
                });

                ((StatsSummary) rows.get(0)).setClicks(1);
                ((StatsSummary) rows.get(1)).setClicks(2);
                ((StatsSummary) rows.get(2)).setClicks(3);

                // The Engines header lands at position 8, completing 12 entries.
                row = new StatsSummary();
                row.setClicks(seasonPodsRows.size());
                row.setContent("Engines");
                seasonPodsRows.add(row);
                seasonPodsRows.add((StatsSummary) rows.get(0));
                seasonPodsRows.add((StatsSummary) rows.get(1));
                seasonPodsRows.add((StatsSummary) rows.get(2));

                // The list is published to appState.standingRows only after all three blocks are
                // in.
                appState.standingRows = seasonPodsRows;

                // On success all three cursors are closed here; the catch closes them on failure.
                cursor.close();
                secondCursor.close();
                thirdCursor.close();
            } catch (Exception e) {
                Log.d("gpstats.stats_act", ErrorUtils.stackTraceString(e));
                // The reads above throw on an empty cursor, before the closes.
                if (cursor != null) cursor.close();
                if (secondCursor != null) secondCursor.close();
                if (thirdCursor != null) thirdCursor.close();
            }
            return resultCode;
        }

        /**
         * Hands over to onPodsLoaded on the UI thread, which refreshes the visible list pages.
         */
        @Override
        protected void onPostExecute(Integer resultCode) {
            onPodsLoaded(resultCode);
        }

        protected void onPodsLoaded(Integer resultCode) {
            showTaskLists();
        }
    }
}
