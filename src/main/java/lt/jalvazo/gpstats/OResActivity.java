/*
 * Shows a season's race results as swipeable tabs, one RaceResultsFragment per Grand Prix, built
 * from parallel arrays passed in the launching intent's extras. onCreate reads the extras, wires
 * the ViewPager to the TabLayout, opens the page given by POS and shows that race's note under the
 * pager. Selecting a tab switches the page and refreshes the note. Picking a driver in a fragment
 * calls back into onDriverSelected, which opens DriverActivity. The banner ad is loaded, paused,
 * resumed and destroyed only when adsEnabled is set in onCreate.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import lt.jalvazo.f1results.R;

public class OResActivity extends AppCompatActivity implements  RaceResultsFragment.OnSelectedListener {

	final NewsUpdater appGlobals = MainActivity.appState;
	
	/**
	 * Page count for the adapter, read from the COUNT extra, or 1 if absent. The ID, GP_NAMES and
	 * GP_LINKS arrays must hold at least this many entries because the adapter indexes them by
	 * page position.
	 */
	int gpCount;
	int initialPosition;
	ResultsPagerAdapter pagerAdapter;
	ViewPager viewPager;
	String currentNote;
	TabLayout tabLayout;
	String[] gpNames;
	String[] gpNotes;
	String season;
	long[] gpIds;
	String[] gpLinks;
	AQuery viewBuilder;
	private AdView adView;
	
	/**
	 * Overwritten in onCreate from MainActivity.debugMode. onPause, onResume and onDestroy touch
	 * adView only while it is true, which matches whether an ad was loaded.
	 */
	private boolean adsEnabled=true;


	/**
	 * Called by a results fragment when a driver is picked. A null or empty name is ignored;
	 * otherwise DriverActivity starts with the name in the DR_NAME extra.
	 */
	@Override
	public void onDriverSelected(String name){
		// check if name is not empty
		if (name != null && name.length() > 0){
		// Setting the intent
		Intent intent=new Intent(getBaseContext(),DriverActivity.class);
        Bundle b = new Bundle();
        b.putString("DR_NAME", name);
        intent.putExtras(b);	        
        startActivity(intent);
		}

	}
	
	public void RefOnClick(View view){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ores);

		this.adsEnabled = MainActivity.debugMode;

		// The ad view is always looked up so it can be hidden when ads are off.
		adView = (AdView) findViewById(R.id.adView);
		if (this.adsEnabled)
			adView.loadAd(new AdRequest.Builder().build());
		else
			adView.setVisibility(View.GONE);

	      viewBuilder = new AQuery(this);

		// The activity expects to be launched with these extras. The arrays are parallel, each
		// indexed by page position.
		Bundle b = getIntent().getExtras();
		initialPosition=b.getInt("POS",0);
		gpCount=b.getInt("COUNT",1);
		gpIds=b.getLongArray("ID");
		gpNames=b.getStringArray("GP_NAMES");
		gpLinks=b.getStringArray("GP_LINKS");
		gpNotes=b.getStringArray("GP_NOTES");
		season=b.getString("SEASON");
		pagerAdapter = new ResultsPagerAdapter(getSupportFragmentManager());

	    // Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.gpi_pager);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
	    tabLayout.setupWithViewPager(viewPager);

		// Set after setupWithViewPager so the tab strip also highlights the starting page.
		viewPager.setCurrentItem(initialPosition);

	    // The note is filled here for the starting page because the tab listener is added below
	    // and does not fire for it. gpNotes must have an entry at every page position.
	    currentNote=gpNotes[viewPager.getCurrentItem()];
	    if (currentNote != null && currentNote.length()>0) {
			viewBuilder.id(R.id.oc_note_textView).text(currentNote).visible();
	    	} else {
	    		viewBuilder.id(R.id.oc_note_textView).gone();
	    		}

		// ViewPager Listener  
	    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	    // Keeps the pager and the note view in step with the chosen tab. For example, choosing the
	    // third tab moves to page 2 and shows gpNotes[2], or hides the note view when that entry
	    // is null or empty.
	    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
		      
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
		      
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int pos = tab.getPosition();
				viewPager.setCurrentItem(pos);
				currentNote = gpNotes[pos];

				if (currentNote != null && currentNote.length() > 0) {
						viewBuilder.id(R.id.oc_note_textView).text(currentNote).visible();
						} else {
							viewBuilder.id(R.id.oc_note_textView).gone();
							}
			}
		});

		
		// Show the Up button in the action bar.
	    getSupportActionBar().setTitle(season + " " +
				getString(R.string.title_activity_gp_res));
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
	
	/**
	 * Up closes the activity and settings opens SettingsActivity. Any other item is also reported
	 * as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:	
			finish();
			return true;
		case R.id.action_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			return true;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		if (adsEnabled) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adsEnabled) {
			adView.resume();
		}
	}
	
	/**
	 * A PagerAdapter that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class ResultsPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * This is a FragmentStatePagerAdapter, so fragments for pages away from the current one
		 * may be destroyed and later rebuilt through getItem.
		 */
		public ResultsPagerAdapter(FragmentManager fm) {
			super(fm);
}

		@Override
		public int getCount() {
			// Show GPs count pages.
			return gpCount;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a FragmentClass.
			Fragment fragment = new RaceResultsFragment();
			Bundle args = new Bundle();
			// Each page gets its race id and a RES_TYPE equal to its position plus one, so page 0
			// passes 1 and page 4 passes 5.
			args.putLong("GP_ID", gpIds[position]);
			args.putInt("RES_TYPE", position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Tab labels join the link and the name at the same index, so a link entry of 3 and a name
		 * X give "3. X".
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// Show results for position.

			return gpLinks[position] + ". " + gpNames[position];
		}
	}
}
