/*
 * Shows one season's results in three swipeable tabs: a CalendarFragment2, a
 * DriverStandingsFragment2 and a DriverStatsFragment. Each fragment receives the season in its
 * arguments when the pager first builds it. The season and starting tab come from the launching
 * intent. A background task then reads the season's driver and team notes from the content
 * provider, and a single note view under the tabs shows the note belonging to whichever tab is
 * current. The year spinner and the expand/collapse action push a new season, or the shared
 * collapsed flag, straight into fragments already created, found through the pager's fragment
 * tags. The fragments call back into the listener methods here, which open result, driver,
 * head-to-head, chart and model screens.
 */
package lt.jalvazo.gpstats;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import app.util.FormatUtils;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

public class OCalActivity extends AppCompatActivity implements
        CalendarFragment2.OnCalendarSelectedListener, 
        DriverStandingsFragment2.StandingsListener,
        DriverStatsFragment.StatsListener {
    
    final NewsUpdater appState = MainActivity.appState;
    /**
     * Replaced in onCreate by MainActivity.debugMode. Every AdView call in the lifecycle methods
     * is guarded by it, and when it is false the ad view is hidden and never loaded.
     */
    private boolean adsEnabled = true;
    Spinner yearSpinner;

    // Adapter for the viewpager
    SeasonPagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * The season string every tab works on. It is put into fragment arguments by getItem, pushed
     * into live fragments by selectYear, used as the query argument by LoadNotesTask, and
     * forwarded in the intents opened from here.
     */
    String season;
    /**
     * Tab request taken from the POS extra. onCreate maps 2 to tab 1, 3 to tab 2 and any other
     * value to tab 0.
     */
    int initialPos;

    /**
     * Entries of R.array.nav_years. Index 0 is never taken as a season by the spinner code, so
     * real years start at index 1.
     */
    private String[] years;
    
    private AdView adView;
    TabLayout tabLayout;
    
    /**
     * Static, so the expanded or collapsed choice outlives this activity and carries over to the
     * next instance in the same process. It starts true, which shows the expand action, and is
     * applied to fragments in selectYear and onOptionsItemSelected.
     */
    static boolean collapsed = true;
    
    /**
     * Notes for tab 2, tab 1 and tab 0 in that order. They are set in LoadNotesTask.onPostExecute
     * and stay null until it runs, which the null checks before showing them allow for.
     */
    String constructorsNote;
    String driversNote;
    String winnersNote;
    /**
     * Wraps this activity's views and is used here to set the text and visibility of the one note
     * view, oc_note_textView, that all three tabs share.
     */
    AQuery noteHelper;

    @Override
    public void onNoRaces(int loaderId) {
    }

    @Override
    public void onRowSelected(int pos, long[] ids, int gpCount, String[] names, String[] links, String[] notes) {
        // Forwards the tapped row position and the id, name, link and note arrays from the
        // fragment, unchanged, under POS, ID, COUNT, GP_NAMES, GP_LINKS and GP_NOTES, together
        // with this activity's current season.
        Intent oRes = new Intent(getBaseContext(), OResActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("POS", pos);     
        bundle.putLongArray("ID", ids);
        bundle.putInt("COUNT", gpCount);
        bundle.putStringArray("GP_NAMES", names);
        bundle.putStringArray("GP_LINKS", links);
        bundle.putStringArray("GP_NOTES", notes);
        bundle.putString("SEASON", season);
        oRes.putExtras(bundle);
        startActivity(oRes);
    }


    @Override
    public void onEmptyResults(int loaderId) {
    }

    @Override
    public void onEmptyList(int loaderId) {
    }

    /**
     * Adapter for the pagerview.
     *
     */
    public class SeasonPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SeasonPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Must match the cases in getPageTitle and getItem. A position without a case gets an empty title and no
         * fragment.
         */
        @Override
        public int getCount() {
            return 3;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale, so the case rules follow the device
            // language.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.vv_ocal_win).toUpperCase(l);
                case 1:
                    return getString(R.string.vv_ocal_drs).toUpperCase(l);
                case 2:
                    return getString(R.string.vv_ocal_con).toUpperCase(l);
            }
            return "";
        }

        /**
         * Create new fragment based on its selected position in the pager view
         */
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with that position's tag
            // exists yet. A fragment built here keeps the season it was given, so later season
            // changes have to be pushed in by selectYear.
            Fragment fragment = null;
            Bundle args = null;
            switch (position) {
                case 0:
                    fragment = new CalendarFragment2();
                    args = new Bundle();
                    break;
                case 1:
                    fragment = new DriverStandingsFragment2();
                    args = new Bundle();
                    break;
                case 2:
                    fragment = new DriverStatsFragment();
                    args = new Bundle();
                    break;
            }
            // Positions outside 0 to 2 get no fragment.
            if (args == null || fragment == null) {
                return null;
            }
            // The season is fixed into the arguments at creation time, using whatever the season
            // field holds when the pager first asks for the page.
            args.putString("SEASON", season);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Listening for a pair of drivers selection event, opens head-to-head
     */
    @Override
    public void onDriverPairSelected(String driver, String season, String team) {
        if (driver == null || driver.length() <= 0) {
            return;
        }
        String driverOne = "";
        String driverTwo = "";
        // Any exception while parsing the names or starting the activity is caught and dropped, so
        // the tap simply does nothing.
        try {
            // Takes two comma-separated names and cuts each at its first opening parenthesis. For
            // "Alpha (X), Beta (Y)" this yields "Alpha" and "Beta". A string with no comma leaves
            // both names empty, and no activity is opened.
            String[] dr = driver.split(",");
            if (dr.length > 1) {
                driverOne = dr[0].split("\\(")[0].trim();
                driverTwo = dr[1].split("\\(")[0].trim();
            }
            // Start h2h
            if (driverOne != null && driverOne.length() > 0 &&
                    driverTwo != null && driverTwo.length() > 0) {
                Intent h2hIntent = new Intent(getBaseContext(), H2HActivity.class);
                Bundle b = new Bundle();
                b.putString("DR_NAME1", driverOne);
                b.putString("DR_NAME2", driverTwo);
                b.putString("T_NAME", team);
                // The season parameter shadows the field, so the year sent is the one the fragment
                // passed in, not this.season.
                b.putString("YEAR", season);
                h2hIntent.putExtras(b);
                startActivity(h2hIntent);
            }
        } catch (Exception e) {}
    }

    /**
     * Listening for driver selection event
     */
    @Override
    public void onDriverNameSelected(String driver) {
        // Same as onDriverSelected. A null or empty name is ignored; otherwise DriverActivity
        // opens with the name under DR_NAME.
        if (driver == null || driver.length() <= 0) {
            return;
        }
        // Start driver activity class
        Intent driverActivity = new Intent(getBaseContext(), DriverActivity.class);
        Bundle b = new Bundle();
        b.putString("DR_NAME", driver);
        driverActivity.putExtras(b);
        startActivity(driverActivity);
    }

    @Override
    public void onDriverSelected(String driver) {
        if (driver == null || driver.length() <= 0) {
            return;
        }
        // Start driver activity class
        Intent driverActivity = new Intent(getBaseContext(), DriverActivity.class);
        Bundle b = new Bundle();
        b.putString("DR_NAME", driver);
        driverActivity.putExtras(b);
        startActivity(driverActivity);
    }

    @Override
    public void onGraphTypeSelected(int graphType) {
        
        // Both chart callbacks open ChartActivity with the chosen type and this season under
        // YEAR_H. They differ only in TYPE_DT, which is 2 here and 1 in onChartTypeSelected.
        Intent chartIntent = new Intent(getBaseContext(), ChartActivity.class);
        Bundle bc = new Bundle();
        bc.putInt("TYPE", graphType);
        bc.putInt("TYPE_DT", 2);
        bc.putInt("TYPE_H", 2);
        bc.putString("YEAR_H", season);
        chartIntent.putExtras(bc);
        startActivity(chartIntent);
    }
    
    @Override
    public void onChartTypeSelected(int chartType) {
        Intent chartIntent = new Intent(getBaseContext(), ChartActivity.class);
        Bundle bc = new Bundle();
        bc.putInt("TYPE", chartType);
        bc.putInt("TYPE_DT", 1);
        bc.putInt("TYPE_H", 2);
        bc.putString("YEAR_H", season);
        chartIntent.putExtras(bc);
        startActivity(chartIntent);
    }
    
    @Override
    public void onSeasonSelected(int year) {

        // Turns the year into an index by subtracting 1953 for years after 1976 and 1952
        // otherwise. For example, 1980 gives 27 and 1970 gives 18.
        if (year > 1976) {
            year = year - 1953;
        } else {
            year = year - 1952;
        }
        
        // Start models activity class
        Intent modelsIntent = new Intent(getBaseContext(), ModelsActivity.class);
        // The index travels through the static ModelActivity.seasonIndex and not through the
        // intent, so it has to be set before startActivity.
        ModelActivity.seasonIndex = year;
        startActivity(modelsIntent);
    }
    
    /**
     * Reads the current season's notes off the main thread. Back on the main thread, it stores
     * them and updates the note view for the visible tab.
     */
    private class LoadNotesTask extends AsyncTask<Void, Void, Boolean> {

        Context context;

        public LoadNotesTask(Context context) {
            this.context = context;
        }

        /**
         * Filled in doInBackground, then read and closed in onPostExecute, so each task instance
         * serves one query.
         */
        Cursor cursor;

        protected Boolean doInBackground(Void... params) {
            ContentResolver resolver = context.getContentResolver();
            // Asks the seasons table for rows whose season column equals the season field as it
            // stands when the background work runs. Only the first matching row is used.
            cursor = resolver.query(DbContract.seasonsUri, new String[]{"*"},
                    "season=?", new String[]{season}, null);
            // False when no row matches, in which case onPostExecute blanks both notes.
            return cursor.moveToFirst();
        }

        protected void onPostExecute(Boolean res) {
            if (res) {
                driversNote = cursor.getString(cursor.getColumnIndex("note_d"));
                constructorsNote = cursor.getString(cursor.getColumnIndex("note_t"));

            } else {
                driversNote = "";
                constructorsNote = "";
            }
            cursor.close();

            int year = FormatUtils.toIntOrZero(season);
            // The winners note depends only on the year. It is the vv_indianapolis text when
            // FormatUtils.toIntOrZero returns 1960 or less, and empty after that.
            winnersNote = year > 1960 ? "" : getString(R.string.vv_indianapolis);
            // Only the note for the tab on screen is shown now. The tab listener set up in
            // onCreate shows the right note when another tab is selected later.
            if (pager.getCurrentItem() == 0) {
                if (winnersNote != null && winnersNote.length() > 0) {
                    noteHelper.id(R.id.oc_note_textView).text(winnersNote).visible();
                } else {
                    noteHelper.id(R.id.oc_note_textView).gone();
                }
            }
            if (pager.getCurrentItem() == 1) {
                if (driversNote != null && driversNote.length() > 0) {
                    noteHelper.id(R.id.oc_note_textView).text(driversNote).visible();
                } else {
                    noteHelper.id(R.id.oc_note_textView).gone();
                }
            }
            if (pager.getCurrentItem() == 2) {
                if (constructorsNote != null && constructorsNote.length() > 0) {
                    noteHelper.id(R.id.oc_note_textView).text(constructorsNote).visible();
                } else {
                    noteHelper.id(R.id.oc_note_textView).gone();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocal);

        years = getResources().getStringArray(R.array.nav_years);

        adsEnabled = MainActivity.debugMode;
        
        // Load ads
        // Look up the AdView as a resource and load a request.
        adView = this.findViewById(R.id.adView);
        if (adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
        
        Bundle b = getIntent().getExtras();
        season = b.getString("SEASON");
        initialPos = b.getInt("POS", 0);

        // execute is called before noteHelper and pager are assigned. This works because
        // onPostExecute is posted to the main thread and cannot run until onCreate has returned.
        LoadNotesTask notesTask = new LoadNotesTask(this);
        notesTask.execute();

        noteHelper = new AQuery(this);

        noteHelper.id(R.id.oc_head_textView).text(getString(R.string.vv_res));

        // The tab strip takes its titles from getPageTitle through setupWithViewPager.
        pagerAdapter = new SeasonPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.oc_pager);
        pager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // Map the requested position to a tab
        if (initialPos == 2) {
            pager.setCurrentItem(1);
        } else if (initialPos == 3) {
            pager.setCurrentItem(2);
        } else {
            pager.setCurrentItem(0);
        }
        // The page listener keeps the tab strip in step with swipes, and the tab listener below
        // moves the pager on taps and swaps in the note for the new tab.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows winnersNote, tab 1 driversNote and tab 2 constructorsNote. A null or
                // empty note hides the view instead of leaving the previous tab's text on screen.
                int position = tab.getPosition();
                pager.setCurrentItem(position);
                    if (position == 0) {
                        CalendarFragment2 fragment = (CalendarFragment2) getSupportFragmentManager().findFragmentByTag(
                                "android:switcher:" + pager.getId() +
                                ":" + pager.getCurrentItem());
                        if (winnersNote != null && winnersNote.length() > 0) {
                            noteHelper.id(R.id.oc_note_textView).text(
                                    winnersNote).visible();
                        } else {
                            noteHelper.id(R.id.oc_note_textView).gone();
                        }
                    } else
                        if (position == 1) {
                            DriverStandingsFragment2 fragment = (DriverStandingsFragment2) getSupportFragmentManager().findFragmentByTag(
                                                                        "android:switcher:" + pager.getId() +
                                                                        ":" + pager.getCurrentItem());
                            if (driversNote != null && driversNote.length() > 0) {
                                noteHelper.id(R.id.oc_note_textView).text(
                                        driversNote).visible();
                            } else {
                                noteHelper.id(R.id.oc_note_textView).gone();
                            }
                        } else
                            if (position == 2) {
                                DriverStatsFragment fragment = (DriverStatsFragment) getSupportFragmentManager().findFragmentByTag(
                                                                        "android:switcher:" + pager.getId() +
                                                                        ":" + pager.getCurrentItem());
                                if (constructorsNote != null && constructorsNote.length() > 0) {
                                    noteHelper.id(R.id.oc_note_textView).text(
                                            constructorsNote).visible();
                                } else {
                                    noteHelper.id(R.id.oc_note_textView).gone();

                                }
                            } else {
                            }
            }
        });

        getSupportActionBar().setTitle(getString(R.string.vv_res));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Finds the fragment that FragmentPagerAdapter tagged android:switcher:<pager id>:0, and
     * returns null until the pager has created that page. The two getters below do the same for
     * positions 1 and 2.
     */
    public CalendarFragment2 getWinnersFragment() {
        return (CalendarFragment2) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() +
                ":" + 0);
    }

    public DriverStandingsFragment2 getDriversFragment() {
        return (DriverStandingsFragment2) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() +
                ":" + 1);
    }

    public DriverStatsFragment getConstructorsFragment() {
        return (DriverStatsFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() +
                ":" + 2);
    }

    /**
     * Index 0 of the years list is never taken as a season, and picking the current season again
     * does nothing. Otherwise the notes are reloaded, and the new season and the collapsed flag are
     * pushed into each page that exists. Pages not yet built get the season from getItem. Always returns
     * false.
     */
    public boolean selectYear(int which) {
        if (which != 0 && !season.equalsIgnoreCase(years[which])) {
            season = years[which];

            // A fresh task is needed because an AsyncTask instance can only be executed once.
            new LoadNotesTask(this).execute();

            CalendarFragment2 fragment1 = getWinnersFragment();
            if (fragment1 != null) {
                fragment1.season = season;
                fragment1.compact = collapsed;
                // Tab 0 refreshes through reloadRows and tabs 1 and 2 through reload, each after
                // its season and its own collapsed setting have been assigned.
                fragment1.reloadRows();
            }

            DriverStandingsFragment2 fragment2 = getDriversFragment();
            if (fragment2 != null) {
                fragment2.season = season;
                fragment2.showPointsOnly = collapsed;
                fragment2.reload();
            }

            DriverStatsFragment fragment3 = getConstructorsFragment();
            if (fragment3 != null) {
                fragment3.season = season;
                fragment3.pointsOnly = collapsed;
                fragment3.reload();
            }

        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.expand_h, menu);
        // The spinner is the action view of the action_year item in the expand_h menu, and it
        // lists the same years array that selectYear indexes.
        yearSpinner = (Spinner) menu.findItem(R.id.action_year)
                .getActionView();
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_main, years);
        yearSpinner.setAdapter(listAdapter);
        if (yearSpinner != null) {
            // The search starts at 1 because index 0 is never a season. If the season sits at
            // index 5, the spinner opens on entry 5.
            int i = 1;
            for (; i < years.length; i++) {
                if (season.equalsIgnoreCase(years[i])) {
                    break;
                }
            }
            // Fall back to the first year entry when the season is not listed
            if (i >= years.length) {
                i = 1;
            }
            // The selection is set before the listener is attached. If the listener is still
            // called for this entry when the season was found, selectYear sees the same season and
            // does nothing.
            yearSpinner.setSelection(i);
            yearSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                View view, int which, long id) {
                            // Ignore the first entry
                            if (which != 0) {
                                selectYear(which);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        MenuItem expand = menu.findItem(R.id.action_expand);
        MenuItem collapse = menu.findItem(R.id.action_collapse);
        // Exactly one of expand and collapse is visible and enabled, whichever matches the static
        // collapsed flag.
        if (collapsed) {
            expand.setEnabled(true).setVisible(true);
            collapse.setEnabled(false).setVisible(false);
        } else {
            expand.setEnabled(false).setVisible(false);
            collapse.setEnabled(true).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(OCalActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.action_expand:
            case R.id.action_collapse:
                // Flipping the static flag affects every OCalActivity in the process, but only the
                // fragments already created here are told. invalidateOptionsMenu makes
                // onPrepareOptionsMenu swap the expand and collapse items.
                collapsed = !collapsed;

                CalendarFragment2 fragment1 = getWinnersFragment();
                if (fragment1 != null) {
                    fragment1.compact = collapsed;
                    fragment1.reloadRows();
                }

                DriverStandingsFragment2 fragment2 = getDriversFragment();
                if (fragment2 != null) {
                    fragment2.showPointsOnly = collapsed;
                    fragment2.reload();
                }

                DriverStatsFragment fragment3 = getConstructorsFragment();
                if (fragment3 != null) {
                    fragment3.pointsOnly = collapsed;
                    fragment3.reload();
                }

                invalidateOptionsMenu();
                break;
            case R.id.action_help:
                Dialog d = new Dialog(this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.dial_help);
                d.setCanceledOnTouchOutside(true);
                d.show();
                break;
            default:
                break;
        }
        // Every path except Home reaches this line, unknown ids included, so the super
        // implementation is never consulted.
        return true;
    }
    

    @Override
    protected void onDestroy() {
        // Destroy, resume and pause are called only when adsEnabled is true, which is the same
        // condition under which onCreate loaded the ad.
        if (adsEnabled) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adsEnabled) {
            adView.resume();
        }
    }
    

    @Override
    public void onPause() {
        if (adsEnabled) {
            adView.pause();
        }
        super.onPause();
    }


}
