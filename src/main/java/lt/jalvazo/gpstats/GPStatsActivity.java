/*
 * Shows one Grand Prix's or circuit's statistics or history as three swipeable tabs. onCreate
 * reads the launching intent's extras into fields, sets the heading, flag and title, and then
 * attaches GPStatsPagerAdapter. That inner adapter reads the same fields whenever it builds a
 * tab's fragment or title. statsMode decides whether every tab is a GpStatsFragment or a
 * GpHistoryFragment. A driver picked in either kind of fragment opens DriverActivity, and the ad
 * view follows the activity lifecycle only while adsEnabled is true.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import app.util.ImageUrls;
import lt.jalvazo.f1results.R;

/**
 * Implements both fragments' listener interfaces, so whichever fragment type the adapter creates
 * can report a chosen driver back to this activity.
 */
public class GPStatsActivity extends AppCompatActivity
        implements GpStatsFragment.OnStatSelectedListener, GpHistoryFragment.OnDriverSelectedListener{


    GPStatsPagerAdapter pagerAdapter;

    ViewPager viewPager;

    TabLayout tabLayout;

    /**
     * Index of the tab opened first, taken from the POS extra and used only by setCurrentItem in
     * onCreate.
     */
    int startPosition;
    String country;
    /**
     * In stats mode one of 1 to 4, as listed in onCreate's switch, and handed unchanged to every
     * tab; in history mode the adapter ignores it.
     */
    int histType;
    private boolean adsEnabled = true;
    private AdView adView;
    /**
     * gpCircuit picks the circuit name over the country for the heading and title, and statsMode
     * picks the fragment type and the tab titles.
     */
    boolean gpCircuit, statsMode;

    String circuit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gp_stats);
        Log.d("gpstats.gp_stats_act", "GP stats onCreate");

        // Ads depend on MainActivity.debugMode; when it is false the view is hidden, and onPause,
        // onResume and onDestroy skip their ad calls.
        adsEnabled = MainActivity.debugMode;
        adView = findViewById(R.id.adView);

        if(adsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else{
            adView.setVisibility(View.GONE);
        }



        // Missing keys fall back to their defaults: POS 0, HIST_TYPE 1 and GP_CIRC false, with
        // STAT false and COUNTRY or CIRCUIT null.
        Bundle extras = getIntent().getExtras();
        startPosition = extras.getInt("POS", 0);
        country = extras.getString("COUNTRY");
        histType = extras.getInt("HIST_TYPE", 1);
        statsMode = extras.getBoolean("STAT");
        circuit = extras.getString("CIRCUIT");
        gpCircuit = extras.getBoolean("GP_CIRC", false);


        Log.d("gpstats.gp_stats_act", "GP = " + country);


        AQuery builder = new AQuery(this);

        String heading;
        // A country heading also shows the flag that ImageUrls resolves for that country; a
        // circuit heading hides the flag view.
        if(!gpCircuit){
            heading = country;
            builder.id(R.id.gps_flag_imageView).image(
                    ImageUrls.flagDrawable(country, getAssets(),
                            this)
            ).visible();
        }else{
            heading = circuit;
            builder.id(R.id.gps_flag_imageView).invisible();

        }

        // For example, stats mode with histType 3 and country "Italy" shows "Italy: " followed by
        // the laps string; any value outside 1 to 4 leaves the label empty, so the text ends in ":
        // ".
        if(statsMode) {

            String statLabel;

            // 1 = wins, 2 = poles, 3 = laps, 4 = podiums
            switch (histType) {
                case 1:
                    statLabel = getString(R.string.vv_m_wins);
                    break;
                case 3:
                    statLabel = getString(R.string.vv_m_laps);
                    break;
                case 2:
                    statLabel = getString(R.string.vv_m_poles);
                    break;
                case 4:
                    statLabel = getString(R.string.vv_m_pods);
                    break;
                default:
                    statLabel = "";
                    break;
            }

            builder.id(R.id.gps_gp_textView).text(heading + ": " + statLabel);

        }else{
            builder.id(R.id.gps_gp_textView).text(heading + ": " + getString(R.string.vv_hist));
        }


        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new GPStatsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.gps_pager);
        // The adapter must be set before setupWithViewPager, so the tabs take their labels from
        // getPageTitle.
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Runs after the adapter is attached, so the pager has pages to move to.
        viewPager.setCurrentItem(startPosition);

        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(!gpCircuit)
            getSupportActionBar().setTitle(R.string.title_activity_gp_stats);
        else
            getSupportActionBar().setTitle(R.string.vv_circ_stats);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if(adsEnabled)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Returns true for every item, including unmatched ones; refresh only shows a toast.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh: {
                Toast.makeText(this, getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
                break;
            }

            case android.R.id.home:
                finish();
                break;
            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        if(adsEnabled)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adsEnabled)
            adView.resume();
    }

    /**
     * Null or empty names are ignored; otherwise DriverActivity gets the name under DR_NAME,
     * exactly as in onStatSelected.
     */
    @Override
    public void onDriverSelected(String driver) {
        if(driver != null && driver.length() > 0) {
            Intent intent = new Intent(getBaseContext(), DriverActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("DR_NAME", driver);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onStatSelected(String driver) {
        if(driver != null && driver.length() > 0){
            Intent intent = new Intent(getBaseContext(), DriverActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("DR_NAME", driver);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    /**
     * Not static, so each getItem and getPageTitle call reads the activity's current statsMode,
     * country, histType, circuit and gpCircuit.
     */
    public class GPStatsPagerAdapter extends FragmentPagerAdapter {

        public GPStatsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment toReturn;

            if(statsMode)
                toReturn = new GpStatsFragment();
            else
                toReturn = new GpHistoryFragment();

            Bundle args = new Bundle();

            // These argument keys mirror the extras this activity itself received, so each
            // fragment sees the same country, circuit and mode.
            args.putString("COUNTRY", country);

            // In history mode the position maps to HIST_TYPE as 0 to 1 (wins), 1 to 2 (poles) and
            // 2 to 3 (laps), matching the titles in getPageTitle. In stats mode every tab gets the activity's
            // histType and differs only by POS.
            int tabHistType = position + 1;

            if(statsMode)
                tabHistType = histType;

            args.putInt("HIST_TYPE", tabHistType);
            // POS is the tab's own position, not startPosition; in stats mode it is the only
            // argument that differs between the three tabs.
            args.putInt("POS", position);
            args.putString("CIRCUIT", circuit);
            args.putBoolean("GP_CIRC", gpCircuit);

            toReturn.setArguments(args);

            return toReturn;
        }

        @Override
        public int getCount() {
            // Must match the cases in getPageTitle, since a position above 2 gets a null title.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The default locale is used to uppercase each title.
            Locale l = Locale.getDefault();

            String text = null;

            int id;

            // Titles in stats mode are drivers, constructors and engines, and in history mode
            // wins, poles and laps, in that order for positions 0 to 2.
            switch (position) {

                case 0:
                    if(statsMode)
                        id = R.string.vv_drivers;
                    else
                        id = R.string.vv_wins;
                    text = getString(id).toUpperCase(l);
                    break;
                case 1:
                    if(statsMode)
                        id = R.string.vv_constr;
                    else
                        id = R.string.vv_poles;
                    text = getString(id).toUpperCase(l);
                    break;
                case 2:
                    if(statsMode)
                        id = R.string.vv_engines;
                    else
                        id = R.string.vv_laps;
                    text = getString(id).toUpperCase(l);
                    break;

            }

            return text;
        }
    }
}
