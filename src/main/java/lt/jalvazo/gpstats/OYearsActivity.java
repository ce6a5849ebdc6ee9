package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import lt.jalvazo.f1results.R;

/**
 * Hosts the season list. Choosing a season opens OCalActivity.
 */
public class OYearsActivity extends AppCompatActivity implements SeasonsFragment.OnSeasonSelectedListener {

	final NewsUpdater appGlobals = MainActivity.appState;
	
	YearsPagerAdapter pagerAdapter;
	ViewPager viewPager;
	private AdView adView;
	
	private boolean adsEnabled=true;


	@Override
	public void onSeasonSelected(String season,int gpCount,String noteC,String noteD, String noteT){
		// check if season is not empty
		if (season != null && season.length() > 0){
		// Setting the intent
		Intent intent=new Intent(getBaseContext(),OCalActivity.class);
        // These keys are the hand-off to OCalActivity, so renaming one on either side breaks it.
        Bundle b = new Bundle();
        b.putString("SEASON", season);
        b.putInt("GP_COUNT", Integer.valueOf(gpCount));
        b.putString("NOTE_C", noteC);
        b.putString("NOTE_D", noteD);
        b.putString("NOTE_T", noteT);
        intent.putExtras(b);	        
        startActivity(intent);
		}

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oyears);

		// Ads are always off in this activity. The ad view is hidden, and the ad calls in onPause,
		// onResume and onDestroy never run.
		this.adsEnabled = false;

		adView = (AdView) findViewById(R.id.adView);
		if (this.adsEnabled)
			adView.loadAd(new AdRequest.Builder().build());
		else
			adView.setVisibility(View.GONE);

		
		pagerAdapter = new YearsPagerAdapter(getSupportFragmentManager());

	    // Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.oy_pager);
		viewPager.setAdapter(pagerAdapter);


		// Show the Up button in the action bar.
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
		if (adsEnabled) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh only shows a toast and reloads nothing.
			Toast.makeText(this, getString(R.string.action_refresh),Toast.LENGTH_SHORT).show();
			return true;
		case R.id.action_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			return true;
		case android.R.id.home:	
			finish();
			return true;
		}
		// Unhandled items still return true and never reach the superclass.
		return true;
	}
	
	@Override
	public void onPause() {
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
	 * Pager adapter returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class YearsPagerAdapter extends FragmentPagerAdapter {

		public YearsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * There is exactly one page, holding a SeasonsFragment, and its title is empty.
		 */
		@Override
		public int getCount() {
			// Show 1 page.
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a FragmentClass.
			return new SeasonsFragment();
		}

		
		@Override
		public CharSequence getPageTitle(int position) {
			// Show results for position.

			return "";
		}
		
	}
}
