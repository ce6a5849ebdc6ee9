/*
 * Hosts a pager with one page per model year, with its tab titles loaded from the models table.
 * onCreate checks the orientation first: landscape goes fullscreen and hides the action bar and
 * tabs, and portrait shows them. It then starts LoadYearsTask, which queries the year column off
 * the main thread. Back on the main thread, the task fills the shared years array, builds
 * YearsPagerAdapter over it and moves to the saved season. The adapter reads years for its page
 * count and titles, so it is created only after the array is filled.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

public class ModelsActivity extends AppCompatActivity implements ModelPageFragment.ModelListener
{
    private AdView adView;
    final NewsUpdater appState=MainActivity.appState;
    private boolean adsEnabled=true;
    boolean landscape=false;

    String[] years;
    ViewPager viewPager;
    YearsPagerAdapter pagerAdapter;
    TabLayout tabLayout;

    /**
     * The query runs in doInBackground, while onPostExecute, which runs on the main thread, is the
     * only part that touches views and the years field.
     */
    private class LoadYearsTask extends AsyncTask<Void, Integer, Boolean>
    {
        Cursor c;
        Context context;

        public LoadYearsTask(Context context)
        {
            this.context=context;
        }

        protected Boolean doInBackground(Void... params)
        {
            c=context.getContentResolver()
                    .query(DbContract.modelsUri,
                            new String[]{"year"},
                            null, null, null);

            // A null cursor makes onPostExecute fall back to an empty array.
            if(c!=null) return true; else return false;
        }

        protected void onPostExecute(Boolean result)
        {
            if(result)
            {
                // Rows are read in the order the provider returns them, which sets the page order.
                // For example, a cursor of 3 rows gives a years array of length 3 and three pages.
                c.moveToFirst();
                years=new String[c.getCount()];
                for(int i=0; i<c.getCount(); i++)
                {
                    years[i]=c.getString(c.getColumnIndex("year"));
                    c.moveToNext();
                }
                c.close();
            }
            else
            {
                // Without a cursor there are no years, and the pager shows no pages.
                years=new String[0];
            }

            // Created only here, after years is filled, because getCount and getPageTitle read
            // that array.
            pagerAdapter=new YearsPagerAdapter(getSupportFragmentManager());
            viewPager=findViewById(R.id.mod_pager);
            viewPager.setAdapter(pagerAdapter);

            // In landscape the tab bar is hidden, so it is not linked to the pager.
            if(!landscape)
                tabLayout.setupWithViewPager(viewPager);

            // The starting page comes from the shared ModelActivity.seasonIndex.
            viewPager.setCurrentItem(ModelActivity.seasonIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Read before super.onCreate so the fullscreen flag is added before the content view is
        // set.
        landscape=(getResources()
                .getConfiguration().orientation==
                Configuration.ORIENTATION_LANDSCAPE);

        if(landscape) getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_models);

        tabLayout=findViewById(R.id.tabs);

        // With the flag false here, the ad view is hidden and the ad calls in onDestroy, onPause
        // and onResume are all skipped.
        adsEnabled=false;
        adView=findViewById(R.id.adView);
        if(adsEnabled) adView.loadAd(new AdRequest.Builder().build());
        else adView.setVisibility(View.GONE);

        if(!landscape)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            tabLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            getSupportActionBar().hide();
            tabLayout.setVisibility(View.GONE);
        }

        LoadYearsTask task=new LoadYearsTask(this);
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // In landscape no menu items are inflated, but true is still returned.
        if(!landscape)
            getMenuInflater().inflate(R.menu.empty, menu);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        if(adsEnabled) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, including ids that are not listed.
        switch(item.getItemId())
        {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_refresh:
                // The refresh item only shows a toast with its own title.
                Toast.makeText(this, getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause()
    {
        if(adsEnabled) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(adsEnabled) adView.resume();
    }

    /**
     * FragmentStatePagerAdapter creates a fresh page fragment through getItem whenever a page is
     * needed, and it keeps only the saved state of pages that are off screen.
     */
    public class YearsPagerAdapter extends FragmentStatePagerAdapter
    {
        public YearsPagerAdapter(FragmentManager m)
        {
            super(m);
        }

        @Override
        public Fragment getItem(int position)
        {
            Bundle args = new Bundle();
            // Page ids start at 1: position 0 gives MOD_ID 1, and position 4 gives MOD_ID 5.
            args.putLong("MOD_ID", (position+1));
            Fragment fragment = new ModelPageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return years.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return years[position];
        }
    }

}
