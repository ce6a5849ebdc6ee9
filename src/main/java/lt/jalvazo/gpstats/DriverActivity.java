/*
 * Shows a driver's screen as tabs over a ViewPager: page 0 is a DriverFragment, and higher pages
 * are WebPageFragments whose link is set from the shared state when their tab is picked. Without
 * the ALL extra, DR_NAME is shortened to a "Surname I" key and two or three pages are built at
 * once. With ALL the adapter starts empty, and SurnameLoadTask reads every surname from the
 * drivers provider and then rebuilds the adapter. Videos play through the YouTube app or
 * standalone player; lastTab and videoLaunched are static state shared with MainActivity.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import base.BaseActivity;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

public class DriverActivity extends BaseActivity implements DriverFragment.DriverSelectListener, WebPageFragment.WebPageListener {

	 private class SurnameLoadTask extends AsyncTask<Void, Void, Boolean> {

		Context context;
		Cursor cursor;

		protected Boolean querySurnames(Void... args) {

			// Only the surname column and no selection, so every row of driversUri comes back; a
			// null cursor is the only failure reported.
			cursor = context.getContentResolver().query(DbContract.driversUri, new String[] { "surname" }, null, null, null);

			return cursor != null ? true : false;
		}

		protected void applySurnames(Boolean hasCursor) {
			// A null cursor turns all-drivers mode off but still builds an adapter, which keeps
			// the tabCount of 0 set in onCreate.
			if (hasCursor) {
                allDrivers = true;
                cursor.moveToFirst();
                surnames = new String[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    surnames[i] = cursor.getString(cursor.getColumnIndex("surname"));
                    cursor.moveToNext();
                }
                tabCount = surnames.length;
                cursor.close();
            }
            else
                allDrivers = false;

            pagerAdapter = new  DriverActivity.DriverPagerAdapter(getSupportFragmentManager());
            pager = (ViewPager) findViewById(R.id.drv_pager);
            pager.setAdapter(pagerAdapter);
            // Restores the page that onPause saved in MainActivity.lastTab.
            pager.setCurrentItem(MainActivity.lastTab);
		}

		public SurnameLoadTask(Context context) {
	        this.context = context;
	    }

		@Override
		protected Boolean doInBackground(Void... args) {
			return querySurnames(args);
		}

		@Override
	    protected void onPostExecute(Boolean hasCursor) {
			applySurnames(hasCursor);
	    }
	}

	/**
	 * Short key built in onCreate, e.g. "Lewis Hamilton" becomes "Hamilton L"; fullName keeps the
	 * extra as received.
	 */
	String driverName;
	String fullName;
	long driverId;
	/**
	 * From the FATAL extra; it titles page 0 "INFO" and is passed on to the DriverFragment.
	 */
	boolean fatal;
	String[] surnames;
	boolean allDrivers;
	String selectedVideoId = "";
    int tabCount = 1;

	DriverPagerAdapter pagerAdapter;
    ViewPager pager;
	TabLayout tabs;

    private AdView adView;
    private boolean adEnabled = true;

	final NewsUpdater sharedState = MainActivity.appState;
	
	/**
	 * True when at least one installed activity resolves the intent, so the launch below has a
	 * handler.
	 */
	private boolean isIntentHandled(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        return list != null && !list.isEmpty();
    }

	@Override
	public void openVideo(String videoId, boolean useCast) {
		if (videoId != null && videoId.length() > 0) {

			selectedVideoId = videoId;

			// useCast hands the id to the YouTube app's intent with fullscreen and finish-on-end
			// off; otherwise the standalone player gets the API key, a 0 ms start, autoplay and
			// lightbox mode.
			if (useCast) {

                startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this, videoId, false, false));
            }
			else {
	            Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getString(R.string.google_api_key), videoId, 0, true, true);

	            if (intent != null) {
	                if (isIntentHandled(intent)) {
                        // onResume clears this once page 0 shows again; request code 1 is the one
                        // onActivityResult checks.
                        MainActivity.videoLaunched = true;
	                    startActivityForResult(intent, 1);
	                } else {
                        YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 2).show();
	                }
	            }
			}
		}
	}

    public DriverFragment getResultsFragment() {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this returns the current page's fragment, or null before it is added; the cast holds
        // only while page 0 is current.
        Fragment result =  getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return (DriverFragment)result;
    }

    public WebPageFragment getInfoFragment() {
        // Same lookup, used only for pages above 0, which getItem fills with WebPageFragments.
        Fragment result =  getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return (WebPageFragment)result;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Handles only standalone-player failures: a user-recoverable one shows the library's
		// dialog, others show the result's name in a toast.
		if (requestCode == 1 && resultCode != RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(intent);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(this, 0).show();
            } else {
                String errorMessage = errorReason.toString();
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver);

		adEnabled = false;

		adView = (AdView)this.findViewById(R.id.adView);

		if (adEnabled) {
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			adView.loadAd(adRequestBuilder.build());
		}
		else
		{
			adView.setVisibility(View.GONE);
		}

		Bundle extras = getIntent().getExtras();

		// Without ALL, DR_NAME must be present, since the shortening and the two checks below read
		// it.
		allDrivers = extras.getBoolean("ALL", false);
		driverName = extras.getString("DR_NAME");

		fullName = driverName;
		driverId = extras.getLong("DR_ID", 0);
		fatal = extras.getBoolean("FATAL", false);

		String name = driverName;

		if (!allDrivers) {
	        if (name != null && name.length() > 0) {
	            // With a dot the second word and first initial are used; with a colon as well, the
	            // third word and second initial. So those forms need at least two and three words.
	            String[] values = driverName.split(" ");

	            // Shorten the name to "Surname I"
	            if (values.length > 0) {
	                if (driverName.contains(".")) {
	                    if (driverName.contains(":")) {
	                        driverName = values[2] + " " + values[1].substring(0, 1);
	                    } else
	                        driverName = values[1] + " " + values[0].substring(0, 1);
	                } else
	                    driverName = values[values.length - 1] + " " + values[0].substring(0, 1);
	            }
	        }

	        // Each of these two short keys fits two drivers; any full name other than the one
	        // listed is moved to a longer key.
	        if (driverName.equalsIgnoreCase("Palmer J") && !name.equalsIgnoreCase("Jonathan Palmer"))
	        	driverName = "Palmer Jo";
			else if (driverName.equalsIgnoreCase("Schumacher M") && !name.equalsIgnoreCase("Michael Schumacher"))
				driverName = "Schumacher Mick";
		}
		else {
			// No pages until the task has loaded the surnames; applySurnames counts them.
			surnames = new String[0];
			new SurnameLoadTask(this).execute();
		}

		if (!allDrivers) {
		     // A third page is built only when sharedState.matchesFilter accepts the full name.
		     if (sharedState.matchesFilter(fullName))
		         tabCount = 3;
		     else
		         tabCount = 2;
		}
		else
			tabCount = surnames.length;

		tabs = (TabLayout) findViewById(R.id.tabs);

		pagerAdapter = new DriverPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.drv_pager);
        // Keeps up to three pages on each side of the current one created.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);

        tabs.setupWithViewPager(pager);

        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int currentTab = tab.getPosition();

                        // A tap moves the pager; the page change listener added above moves the
                        // tab on swipes.
                        pager.setCurrentItem(currentTab);

                        // Pages above 0 are WebPageFragments. Page 1 loads sharedState.driverWebSiteUrl,
                        // page 2 loads sharedState.driverTwitterUrl.
                        if (currentTab > 0) {
                            WebPageFragment fragment = getInfoFragment();
                            if (fragment != null) {
                            switch (currentTab) {

                                case 1:
                                    fragment.webLink = sharedState.driverWebSiteUrl;
                                    break;

                                case 2:
                                    fragment.webLink = sharedState.driverTwitterUrl;
                                    break;
                            }

                            // Runs whether or not the switch changed webLink, so pages above 2
                            // reload the link they already hold.
                            fragment.loadPage();
                            }
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    
                    }
                    
            
        });
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adEnabled)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.action_refresh:
			Toast.makeText(this, getString(R.string.action_refresh),
					Toast.LENGTH_SHORT).show();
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

		if (adEnabled)
			adView.pause();
		super.onPause();
        // Saved for applySurnames, which restores it when the all-drivers adapter is rebuilt.
        MainActivity.lastTab = pager.getCurrentItem();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only page 0 reloads on return, which also covers coming back from a video; the fragment
		// is null until the pager creates it.
		if (pager.getCurrentItem() == 0) {
            MainActivity.videoLaunched = false;
            DriverFragment fragment = getResultsFragment();
            if (fragment != null)
                fragment.loadDriver();
        }

		if (adEnabled)
			adView.resume();
	}

    public class DriverPagerAdapter extends FragmentPagerAdapter {

        public DriverPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed in onCreate, or in applySurnames with all drivers; the number of pages never
            // changes after the adapter is built.
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    // Titles are uppercased in the default locale; positions past 2 get an empty
                    // title.
                    return (fatal ? "INFO" : getString(R.string.main_tab5).toUpperCase(locale));
                case 1:
                    return getString(R.string.tab_wiki).toUpperCase(locale);
                case 2:
                    return getString(R.string.tab_twitter).toUpperCase(locale);
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {

            // getItem is called to instantiate the fragment for the given page.
           android.os.Bundle args = new android.os.Bundle();

            Fragment result =  null;

            switch (position) {

                case 0:
                    result = new DriverFragment();
                    // Only position 0 reaches here, so all-drivers mode passes surnames[0] and
                    // single mode the short key.
                    args.putString("DR_NAME",  (!allDrivers ? driverName : surnames[position]));
                    args.putString("DR_NAME_FULL",  fullName);
                    args.putBoolean("FATAL",  fatal);
                    break;


                default:
                    result = new WebPageFragment();
                    args.putString("DR_NAME",  fullName);
                    // Each web page starts with this fixed link; onTabSelected overwrites webLink
                    // from the shared state before loading.
                    args.putString("WEB_LINK",  "https://en.m.wikipedia.org/wiki/Lewis_Hamilton");
                    break;
            }

            result.setArguments(args);

            return result;
        }

    }
	
}
