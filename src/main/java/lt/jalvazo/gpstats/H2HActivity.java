/*
 * Compares drivers head to head in a ViewPager of H2HFragment pages. With ALL unset, onCreate
 * shortens the two driver names from the extras to a "Surname F" form and builds a one-page
 * adapter at once. With ALL set, the adapter is built only after LoadDriversTask has queried every
 * surname, giving one page per surname. Names, team and year sit in static fields that
 * H2HPagerAdapter copies into each fragment's arguments. The current page index is kept in
 * MainActivity.lastTab on pause and reapplied once the all-drivers load finishes.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

/**
 * Implementing the fragment's listener lets each H2HFragment page open DriverActivity for a chosen
 * driver.
 */
public class H2HActivity extends AppCompatActivity
        implements H2HFragment.OnDriverSelectedListener{

    /**
     * These name, team and year fields are static, so every instance of this activity shares one
     * copy and each onCreate overwrites it.
     */
    static String driverOneSurname;
    static String driverOneFullName;
    static String driverTwoSurname;

    static String driverTwoFullName;

    H2HPagerAdapter pagerAdapter;

    ViewPager viewPager;
    static String teamName;

    static String year;

    boolean allDrivers;

    /**
     * Set only in LoadDriversTask.onPostExecute; getCount and getItem index into it, so in
     * all-drivers mode the adapter is created only after it is filled.
     */
    String[] surnames;
    long driverId;

    final NewsUpdater appState = MainActivity.appState;

    private boolean adsEnabled = true;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h2h);

        // Ads are switched off here unconditionally, so the view is hidden and every lifecycle ad
        // call is skipped.
        adsEnabled = false;
        adView = (AdView) findViewById(R.id.adView);

        if(adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }else{
            adView.setVisibility(View.GONE);
        }

        Bundle extras = getIntent().getExtras();
        allDrivers = extras.getBoolean("ALL", false);

        // The short and full name both start as the same extra; only the short form is rewritten
        // below.
        driverOneFullName =driverOneSurname = extras.getString("DR_NAME1");
        driverTwoFullName =driverTwoSurname = extras.getString("DR_NAME2");
        teamName = extras.getString("T_NAME");
        year = extras.getString("YEAR");
        driverId = extras.getLong("DR_ID", 0);



        if(!allDrivers) {

            if (driverOneSurname != null && driverOneSurname.length() > 0 ) {
                String[] nameWords = driverOneSurname.split(" ");

                if (nameWords.length > 0) {
                    // The last word plus the first letter of the first word, e.g. "Ann Lee Ray"
                    // splits into three words and becomes "Ray A", while a one-word "Ray" becomes
                    // "Ray R".
                    driverOneSurname = nameWords[nameWords.length - 1] + " " + nameWords[0].substring(0, 1);

                    // Two particular drivers get fixed longer short forms, matched
                    // case-insensitively on either the derived short form or the full name.
                    if(driverOneSurname.equalsIgnoreCase("Palmer J") || driverOneFullName.equalsIgnoreCase("Jolyon Palmer")){
                        driverOneSurname = "Palmer Jo";
                    }

                    if(driverOneSurname.equalsIgnoreCase("Schumacher M") || driverOneFullName.equalsIgnoreCase("Mick Schumacher")){
                        driverOneSurname = "Schumacher Mick";
                    }
                }
            }


            // Same shortening and special cases as for driver one, applied to the DR_NAME2 extra.
            if (driverTwoSurname != null && driverTwoSurname.length() > 0) {


                String[] nameWords = driverTwoSurname.split(" ");

                if (nameWords.length > 0) {
                    driverTwoSurname = nameWords[nameWords.length - 1] + " " + nameWords[0].substring(0, 1);
                    if(driverTwoSurname.equalsIgnoreCase("Palmer J") || driverTwoFullName.equalsIgnoreCase("Jolyon Palmer")){
                        driverTwoSurname = "Palmer Jo";
                    }

                    if(driverTwoSurname.equalsIgnoreCase("Schumacher M") || driverTwoFullName.equalsIgnoreCase("Mick Schumacher")){
                        driverTwoSurname = "Schumacher Mick";
                    }

                }

            }


            // Two-driver mode builds its single-page adapter straight away, since it needs no
            // query.
            pagerAdapter = new H2HPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            viewPager = findViewById(R.id.drv_pager);
            viewPager.setAdapter(pagerAdapter);
        }else{
            // Found now, so that a pause before the task ends can read its page.
            viewPager = findViewById(R.id.drv_pager);
            // In all-drivers mode the adapter is attached only in the task's onPostExecute, so
            // until then the pager has no pages.
            new LoadDriversTask(this).execute();
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
     * Returns true for every item; refresh only shows a toast, and home closes the activity.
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
    public void onPause() {
        if(adsEnabled)
            adView.pause();
        super.onPause();
        // Saves the page index to the static MainActivity.lastTab, which LoadDriversTask reads to
        // reopen the same page.
        MainActivity.lastTab = viewPager.getCurrentItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adsEnabled)
            adView.resume();

    }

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

    public class H2HPagerAdapter extends FragmentPagerAdapter {

        public H2HPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            fragment = new lt.jalvazo.gpstats.H2HFragment();



            Bundle args = new Bundle();

            // Two-driver mode passes both short and full names plus team and year; all-drivers
            // mode passes the surname at this position and the DR_NAME1 extra as the full name.
            if (!allDrivers) {
                args.putString("DR_NAME1", driverOneSurname);
                args.putString("DR_NAME1_FULL", driverOneFullName);
                args.putString("DR_NAME2", driverTwoSurname);
                args.putString("DR_NAME2_FULL", driverTwoFullName);
                args.putString("T_NAME", teamName);
                args.putString("YEAR", year);
            }else{
                args.putString("DR_NAME", surnames[position]);
                args.putString("DR_NAME_FULL", driverOneFullName);
            }

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {

            // One page per loaded surname in all-drivers mode, otherwise a single page.
            if(allDrivers){
                return surnames.length;
            }

            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty.
            return "";
        }
    }

    /**
     * Runs the surname query on a background thread; onPostExecute then runs on the main thread,
     * which is why it can build the adapter and touch the pager.
     */
    private class LoadDriversTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        Cursor cursor;

        public LoadDriversTask(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Requests only the surname column, with no filter and no sort order, so rows come in
            // the provider's default order.
            cursor = context.getContentResolver().query(DbContract.drsUri,
                            new String[]{"surname"},
                            null, null, null);
            if(cursor != null)
                return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null cursor clears allDrivers, so the adapter falls back to one page built from
            // the two-driver arguments.
            if(result){
                allDrivers = true;
                cursor.moveToFirst();
                // The array is sized from the row count, and the loop copies one surname per row
                // in cursor order before the cursor is closed.
                surnames = new String[cursor.getCount()];
                for(int i =0; i < cursor.getCount(); i++){
                    surnames[i] = cursor.getString(cursor.getColumnIndex("surname"));
                    cursor.moveToNext();
                }
                cursor.close();
            }else{
                allDrivers = false;
            }

            pagerAdapter = new H2HPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            viewPager = findViewById(R.id.drv_pager);
            viewPager.setAdapter(pagerAdapter);

            // Reopens the page saved by the last onPause, which may come from an earlier visit to
            // this activity.
            viewPager.setCurrentItem(MainActivity.lastTab);
        }
    }
}
