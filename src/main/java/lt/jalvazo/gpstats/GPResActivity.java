/*
 * Shows the results of one grand prix in five tabs of GpResultsFragment pages, each given its
 * result type and the race id from the intent. onCreate reads the intent extras, shows the country
 * label and flag, links the pager and the tab strip, and opens the POS tab. Tab titles come from
 * string resources adjusted by FormatUtils.normalizeSessionName for the country and the sprint
 * value. Callbacks from the result pages open a driver screen or set the no-results flags.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

import app.util.FormatUtils;
import app.util.ImageUrls;
import lt.jalvazo.f1results.R;

public class GPResActivity extends AppCompatActivity 
	implements GpResultsFragment.OnSelectedListener {

	ViewPager pager;
	GPResPagerAdapter pagerAdapter;
	TabLayout tabs;
	
	/**
	 * Copied from the intent extras in onCreate; sprint also decides whether the note is shown on
	 * the third tab.
	 */
	int startPosition, gpNo, sprint;
	long gpId;
	String country;
	/**
	 * Reset to false in onCreate; the fragment callbacks set them to true.
	 */
	boolean noRaceResults, noSprintResults;
	
	private AdView adView;
	private boolean adsEnabled = true; 
	
	final NewsUpdater shared = MainActivity.appState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gp_res);
		
		// Ads load only in debug mode; otherwise the ad view is hidden and the lifecycle methods
		// skip it.
		adsEnabled = MainActivity.debugMode ? true : false;
		
		adView = findViewById(R.id.adView);
		if(adsEnabled) {
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adView.setVisibility(View.GONE);
		}		
		
		// The intent must carry extras including COUNTRY, because both are used below without a
		// fallback.
		Bundle extras = getIntent().getExtras();
		startPosition = extras.getInt("POS", 0);
		country = extras.getString("COUNTRY");
		gpId = extras.getLong("GP_ID", 0L);
		gpNo = extras.getInt("GP_NO", 0);
		sprint = extras.getInt("SPRINT", 0);
		Log.d("gpstats.gp_res_act", "GP sprint " + String.valueOf(sprint));
		
		final AQuery builder = new AQuery(this);

		noRaceResults = false;
		noSprintResults = false;
		
		builder.id(R.id.gpr_gp_textView).text(country);
		// Keeps the text before " (", so "Italy (Monza)" becomes "Italy". The label above shows
		// the full text, while the flag lookup and the tab titles use the trimmed value.
		country = country.split(" \\(")[0];
		builder.id(R.id.gpr_flag_imageView).image(
				ImageUrls.flagDrawable(country, getAssets(), this));
		
		
		
		pagerAdapter = new GPResPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.gpr_pager);
		pager.setAdapter(pagerAdapter);
		
		tabs = findViewById(R.id.tabs);
		// setupWithViewPager builds the tabs from the adapter's page titles and keeps tab and page
		// selection in step.
		tabs.setupWithViewPager(pager);
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int n = tab.getPosition();
                        pager.setCurrentItem(n);
                        // The note shows only when sprint is 1 and tab index 2 is selected; any
                        // other tab, or sprint 0, hides it.
                        if(sprint == 1 && n == 2){
                            builder.id(R.id.oc_note_textView).visible();
                        } else {
                            builder.id(R.id.oc_note_textView).gone();
                        }
                    }
		});

		pager.setCurrentItem(startPosition);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onDriverSelected(String name) {
		
		// A null or empty name is ignored, so no driver screen opens without a name.
		if(name == null || name.length()<=0)
			return;
		
		Intent intent = new Intent(getBaseContext(), DriverActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("DR_NAME", name);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onFastestLapSelected() {
		noSprintResults = true;
	}

	@Override
	public void onLeaderSelected() {
		noRaceResults = true;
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
	protected void onResume() {
		super.onResume();
		if(adsEnabled) {
			adView.resume();
		}
	}
	
	public class GPResPagerAdapter extends FragmentPagerAdapter {

		public GPResPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Five tabs, positions 0 to 4, matching the title cases below.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new GpResultsFragment();
			Bundle bundle = new Bundle();
			// RES_TYPE is one more than the tab position, so it runs from 1 to 5; for example, tab
			// 4 gets type 5.
			bundle.putInt("RES_TYPE", position+1);
			bundle.putLong("GP_ID", gpId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position picks a session string, which is then normalized for the trimmed
			// country with the value 3 and the sprint flag, and upper-cased in the default locale.
			// Positions outside the cases return null.
			String title = null;
			Locale locale = Locale.getDefault();

			switch(position){
			case 0:			
				title = getString(R.string.vv_p1);
				break;
			case 1:
				title = getString(R.string.vv_p2);
				break;
			case 2:
				title = getString(R.string.vv_p3);
				break;
			case 3:
				title = getString(R.string.vv_q);
				break;
			case 4:
				title = getString(R.string.vv_r);
				break;
			case 5:
				title = getString(R.string.vv_fs);
				break;
			default:
				return null;
			}
			
			return FormatUtils.normalizeSessionName(title, country, 3, sprint).toUpperCase(locale);

		}
		
	}
	

}
