/*
 * Shows, in a popup-sized window, the drivers born on today's month and day, and opens a driver's
 * screen when one is picked. On resume it either redraws from the shared list or runs
 * BirthdayTask. That task queries the history provider on a worker thread and refills
 * MainActivity.appState's newsItems with drivers that have a photo. Back on the main thread it
 * stores today's date and redraws unless the activity is paused.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import java.util.Calendar;

import base.BaseActivity;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.stats.StatsRecord;
import app.util.DateUtils;
import app.util.ImageUrls;

public class AnniPopActivity  extends BaseActivity implements AnniFragment.OnDriverSelectedListener {

    /**
     * Same object as MainActivity.appState; its newsItems list is where BirthdayTask puts the
     * birthday records.
     */
    public static final NewsUpdater sharedState = MainActivity.appState;
    private AnniFragment fragment;
    /**
     * True from onPause or onStop until the next onPostResume; finishUpdate reads it to skip
     * redrawing a list that is not on screen.
     */
    private Boolean paused = false;

    /**
     * Ignores a null or empty name; otherwise passes only DR_NAME, so DriverActivity treats it as
     * one driver and shortens the name itself.
     */
    @Override
    public void onDriverSelected(String name) {
        if (name == null || name.length() == 0)
            return;

        Intent driverIntent = new Intent(getBaseContext(), DriverActivity.class);
        driverIntent.putExtra("DR_NAME", name);
        startActivity(driverIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anni_pop);

        this.getWindow().setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        // The fragment is declared in the layout, so it exists once setContentView has run;
        // popupLayout is set before onPostResume loads any list.
        fragment = (AnniFragment) getSupportFragmentManager().findFragmentById(R.id.anni_fragment);
        fragment.popupLayout = true;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    /**
     * Refresh only shows a toast and home closes the popup; every path, unknown items included,
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_refresh:
                Toast.makeText(this, getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }

        return true;
    }

    @Override
   	public void onPause() {
   		super.onPause();
        paused = true;
   	}

    @Override
     protected void onPostResume() {
         super.onPostResume();
         paused = false;

        // Reload the birthdays unless they are already loaded for today
        if (sharedState.newsItems.isEmpty() || !isUpdatedToday()) {
            // The list stays hidden until the task finishes and calls reloadList.
            fragment.setListShown(false);
            new BirthdayTask(this).execute();
        } else
            fragment.reloadList();
     }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    private class BirthdayTask extends AsyncTask<Void, Void, Integer> {

        Context context;

        /**
         * Runs on the worker thread and returns 0 on success or 1 if anything throws, a null
         * cursor included; records added before a failure stay in the list.
         */
        protected Integer loadBirthdays(Void... args) {
            AssetManager assetManager = getResources().getAssets();
            try {

                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, hence the +1; DAY_OF_MONTH is already 1-based.
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                String sDay = String.valueOf(day);
                String sMonth = String.valueOf(month);

                // Both parts are padded to two digits to match strftime's %m and %d, e.g. 7 March
                // gives sMonth "03" and sDay "07".
                if (sDay.length() == 1)
                    sDay = "0" + sDay;

                if (sMonth.length() == 1)
                    sMonth = "0" + sMonth;

                String query = " select name, born_date, die_date, nation, " +
                            " strftime('%m', born_date) as month, " +
                            " strftime('%d', born_date) as day" +
                            " from drs " +
                            " where month = ? and " +
                            " day = ? and nation <> 'Russia' order by surname ";


                // The whole select text goes in as the selection, with month and day as its two
                // arguments.
                Cursor drivers = context.getContentResolver().query(DbContract.historySumUri, null, query, new String[] { sMonth, sDay }, null);

                // Rows whose photo URL comes back null are left out of the refilled list.
                sharedState.newsItems.clear();
                while (drivers.moveToNext()) {

                    String name = drivers.getString(drivers.getColumnIndex("name"));

                    String url = ImageUrls.driverPhotoUrl(name, assetManager, context, true);

                    if (url != null) {
                        StatsRecord record = new StatsRecord();

                        // version is the position in the list, so kept records are numbered 0, 1,
                        // 2 in surname order.
                        record.setVersion(sharedState.newsItems.size());
                        record.setLabel(name);
                        // The fields are reused: url holds the birth date, packageName the death
                        // date, summary the nation and key the screen title.
                        record.setUrl(drivers.getString(drivers.getColumnIndex("born_date")));

                        record.setPackageName(drivers.getString(drivers.getColumnIndex("die_date")));
                        record.setSummary(drivers.getString(drivers.getColumnIndex("nation")));
                        record.setKey(getString(R.string.title_activity_anni_pop));

                        sharedState.newsItems.add(record);
                    }
                }

                drivers.close();
            } catch (Exception ex) { return 1; }

            return 0;
        }

        protected void finishUpdate(Integer done) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = defaultPrefs.edit();

            // Stored in the same yyyy-MM-dd form that isUpdatedToday compares. It is written even
            // when no driver matched, so no second query runs that day.
            // After a failed query (done 1) it is not, so the next start queries again.
            if (done == 0) {
                prefEditor.putString("ANNI_POP_LAST_UPDATE", DateUtils.formatNow("yyyy-MM-dd", null, null));
                prefEditor.commit();
            }

            // While paused the list is left alone; the next onPostResume decides again whether to
            // reload or query.
            if (!paused)
                fragment.reloadList();
        }

        public BirthdayTask(Context context) {
            this.context = context;
        }

        @Override
    	protected Integer doInBackground(Void... args) {
    		return loadBirthdays(args);
    	}

        @Override
        protected void onPostExecute(Integer done) {
            finishUpdate(done);
        }
    }

    /**
     * True when the date finishUpdate last stored equals today's, both yyyy-MM-dd, compared
     * ignoring case.
     */
    private boolean isUpdatedToday() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String lastUpdate = defaultPrefs.getString("ANNI_POP_LAST_UPDATE", "");
        String now = DateUtils.formatNow("yyyy-MM-dd", null, null);

        return lastUpdate.equalsIgnoreCase(now);
    }
}
