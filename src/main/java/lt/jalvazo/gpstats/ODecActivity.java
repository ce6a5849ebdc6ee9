/*
 * Shows one tab for each entry of the YEARS extra. Each tab is an OdecFragment that gets its entry
 * and a 1-based RES_TYPE, and this activity opens OCalActivity for a season the fragment reports.
 * The tab count, starting tab and entries all come from the launching intent. A note view is shown
 * on the first two tabs and hidden on the rest. The expand/collapse action toggles a static
 * collapsed flag and pushes it into every fragment already created. The ad view is always hidden,
 * since adsEnabled is set false in onCreate.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import lt.jalvazo.f1results.R;

public class ODecActivity extends AppCompatActivity implements OdecFragment.OdecCallback {
    
    final NewsUpdater appState = MainActivity.appState;
    private boolean adsEnabled = true;
    
    // Adapter for the viewpager
    DecadePagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * Number of tabs, read from COUNT.
     */
    int yearCount;
    int initialPos;
    
    String[] years;
    
    private AdView adView;
    TabLayout tabLayout;
    
    /**
     * Static like the flag in OCalActivity but a separate field, so toggling here does not change
     * the season screen.
     */
    static boolean collapsed = true;

    AQuery noteHelper;


    @Override
    public void onYearSelected(String year, int gpCount, String noteC, String noteD, String noteT) {   
        // A null or empty year opens nothing.
        if (year == null || year.length() <= 0) {
            return;
        }
        // Open the results for the season
        Intent seasonIntent = new Intent(getBaseContext(), OCalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("SEASON", year);
        bundle.putInt("GP_COUNT", gpCount);
        bundle.putString("NOTE_C", noteC);
        bundle.putString("NOTE_D", noteD);
        bundle.putString("NOTE_T", noteT);
        seasonIntent.putExtras(bundle);
        startActivity(seasonIntent);
    }
    
    public class DecadePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        
        public DecadePagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * yearCount comes from COUNT (default 1) and must not exceed the length of years, since
         * getPageTitle and getItem index years by position.
         */
        @Override
        public int getCount() {
            return yearCount;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the raw entries of years, not upper-cased.
            return years[position];
        }

        /**
         * Create new fragment based on its selected position in the pager view
         */
        @Override
        public Fragment getItem(int position) {
            // Position 0 gets RES_TYPE 1, position 1 gets 2, and so on. The page's entry is passed
            // as a string under YEARS.
            Fragment fragment = new OdecFragment();
            Bundle bundle = new Bundle();
            bundle.putString("YEARS", years[position]);
            bundle.putInt("RES_TYPE", position + 1);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odec);

        // Fixed to false, so the ad view is hidden below and none of the guarded AdView calls run.
        adsEnabled = false;

        // Load ads
        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView);
        if (adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }

        noteHelper = new AQuery(this);
        Bundle b = getIntent().getExtras();
        initialPos = b.getInt("POS", 0);
        // A missing COUNT gives one tab, and a missing YEARS leaves years null.
        yearCount = b.getInt("COUNT", 1);
        years = b.getStringArray("YEARS");

        pagerAdapter = new DecadePagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.gpi_pager);
        pager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // The note view is set for the starting tab here because the tab listener only handles
        // later selections. Tabs 0 and 1 show it and higher tabs hide it; POS 2, for example,
        // opens the third tab with the note hidden.
        pager.setCurrentItem(initialPos);
        if (initialPos < 2) {
            noteHelper.id(R.id.oc_note_textView).visible();
        } else {
            noteHelper.id(R.id.oc_note_textView).gone();
        }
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
                int which = tab.getPosition();
                pager.setCurrentItem(which);
                // Same rule as at start-up: hidden for tab 2 and beyond, visible for tabs 0 and 1.
                if (which > 1) {
                    noteHelper.id(R.id.oc_note_textView).gone();
                } else {
                    noteHelper.id(R.id.oc_note_textView).visible();
                }
            }

        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns the OdecFragment tagged android:switcher:<pager id>:<pos>, or null if that page has
     * not been created yet.
     */
    public OdecFragment getResultsFragment(int pos) {
        return (OdecFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() +
                ":" + pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.expand, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        MenuItem expand = menu.findItem(R.id.action_expand);
        MenuItem collapse = menu.findItem(R.id.action_collapse);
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
                Intent settingsIntent = new Intent(ODecActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.action_expand:
            case R.id.action_collapse:
                collapsed = ! collapsed;
                OdecFragment fragment;
                // Visits every position below yearCount and skips pages not yet created. The
                // existing pages get hideNotes from the flag and are redrawn by forceRefresh.
                for (int i = 0; i < yearCount; i++) {
                    fragment = getResultsFragment(i);
                    if (fragment != null) {
                        fragment.hideNotes = collapsed;
                        fragment.forceRefresh();
                    }
                }
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
        // All ids except Home end here, unknown ones included, and are reported as handled.
        return true;
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }


    @Override
    protected void onDestroy() {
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
    protected void onPause() {
        if (adsEnabled) {
            adView.pause();
        }
        super.onPause();
    }

}
