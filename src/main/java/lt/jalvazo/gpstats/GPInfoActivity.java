/*
 * Shows a swipeable set of GpInfoFragment pages, one for each id in the launching intent's ID
 * array, and opens at the POS page. The pager adapter records each page it creates or restores in
 * the fragments array, and getCurrentFragment indexes that array by the pager's current item.
 * onPostResume reloads that page when the static needsRefresh flag is set. The fragment callbacks
 * open the statistics, results or driver screens, passing their parameters as intent extras.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.util.ErrorUtils;
import app.util.FormatUtils;
import lt.jalvazo.f1results.R;

public class GPInfoActivity extends AppCompatActivity
			implements GpInfoFragment.OnSelectedListener {

	private final static String TAG = "gpstats.gp_info_act";
	/**
	 * Static, so other screens can request a reload; the next onPostResume clears it and reloads
	 * only the visible page.
	 */
	public static boolean needsRefresh = false;
	
	/**
	 * Sized by COUNT; each index matches a pager position.
	 */
	private GpInfoFragment[] fragments;
	
	ViewPager pager;
	GPInfoPagerAdapter pagerAdapter;
	
	private AdView adView;
	/**
	 * Overwritten in onCreate; pause, resume and destroy check it as well, so they touch the ad
	 * view only when an ad was loaded.
	 */
	private boolean adsEnabled = true; 

	final NewsUpdater shared = MainActivity.appState;
	
	int startPosition;
	int count;
	long[] ids;
	
    /**
     * Returns null, after logging, when the lookup throws, for example when the pager position is
     * outside the array; a slot whose page has not been created is also null.
     */
    public GpInfoFragment getCurrentFragment() {
    	try {
    		return fragments[pager.getCurrentItem()];
    	} catch(Exception ex){
    		Log.e(TAG, ErrorUtils.stackTraceString(ex));
    	
    	}
    	return null;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gp_info);
		
		adsEnabled = false;
		
		adView = findViewById(R.id.adView);
		if(adsEnabled) {
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adView.setVisibility(View.GONE);
		}		
		
		Bundle extras = getIntent().getExtras();
		// COUNT defaults to 1 and sets the page count; positions with no matching entry in ID get
		// no page from getItem.
		startPosition = extras.getInt("POS", 0);
		count = extras.getInt("COUNT", 1);
		ids = extras.getLongArray("ID");
		
		// Allocated before the adapter is attached, because instantiateItem writes into it.
		fragments = new GpInfoFragment[count];
		
		pagerAdapter = new GPInfoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.gpi_pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new PageListener());
		pager.setCurrentItem(startPosition);
		

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if(adsEnabled) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		case android.R.id.home:
			finish();
			break;
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}
		
		return true;
	}

	@Override
	protected void onPause() {
		if(adsEnabled) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The flag is cleared before reloading, so one request causes one reload.
		if(needsRefresh) {
			needsRefresh = false;
			GpInfoFragment currentFragment = getCurrentFragment();
			if(currentFragment != null) 
				currentFragment.loadGpInfo();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adsEnabled) {
			adView.resume();
		}
	}

	@Override
	public void onHistorySelected(int position, String country, int histType, boolean stat, boolean circuit) {
		
		Intent intent = new Intent(getBaseContext(), GPStatsActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("POS", position);
		bundle.putString("COUNTRY", country);
		bundle.putInt("HIST_TYPE", histType);
		bundle.putBoolean("STAT", stat);
		// circuit adds GP_CIRC and a CIRCUIT value that FormatUtils.cityOf derives from the
		// country string.
		if(circuit) {
			bundle.putBoolean("GP_CIRC", true);
			bundle.putString("CIRCUIT", FormatUtils.cityOf(country));
		}
		
		intent.putExtras(bundle);

		startActivity(intent);
		
	}
	
	@Override
	public void onRaceSelected(int pos, String country, long id, int gpNo, int sprint) {
		
		Intent intent = new Intent(getBaseContext(), GPResActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("POS", pos);
		bundle.putString("COUNTRY", country);
		bundle.putLong("GP_ID", id);
		bundle.putInt("GP_NO", gpNo);
		bundle.putInt("SPRINT", sprint);
		
		intent.putExtras(bundle);

		startActivity(intent);
		
	}
	
	@Override
	public void onWinnerSelected(String winner) {
		
		// A null or empty name is ignored, so no driver screen opens without a name.
		if(winner == null || winner.length()<=0)
			return;
		
		Intent intent = new Intent(getBaseContext(), DriverActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("DR_NAME", winner);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
		}
		
	}
	
	public class GPInfoPagerAdapter extends FragmentStatePagerAdapter {

		public GPInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets only its race id, in the ID argument; null is returned when ids has
			// no entry for the position.
			Fragment fragment = null;
			if(ids != null && ids.length > position){
				fragment = new GpInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ID", ids[position]);
				
				fragment.setArguments(bundle);
				
				fragments[position] = (GpInfoFragment)fragment;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages restored after the activity is recreated skip getItem, so they are recorded here.
			Object fragment = super.instantiateItem(container, position);
			fragments[position] = (GpInfoFragment)fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// All page titles are empty.
			return "";
		}
		
	}
	


}
