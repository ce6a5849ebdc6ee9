/*
 * Classic preference screen that loads its entries from an XML resource and keeps several
 * summaries current: app version, cache size, notification hint and the selected news feeds.
 * updateSummaries recomputes them on resume, after a DialExPref dialog is dismissed, and when a
 * watched key changes. The change listener is registered in onResume and removed in onPause, so it
 * runs only while the screen is in the foreground. onPostCreate inserts a toolbar above the list,
 * and its navigation button closes the activity.
 */
package lt.jalvazo.gpstats;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.util.ErrorUtils;
import app.util.FileUtils;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.utils.DialExPref;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,DialExPref.DialogCallback {

    /**
     * Dialog-backed preferences can change values the summaries show, so the summaries are
     * recomputed when the dialog closes.
     */
    @Override
    public void onPrefDialogDismissed() {
    	updateSummaries();
    }

	/**
	 * Looks up each preference by key, so every key used here must exist in R.xml.preferences. A
	 * missing key throws; the exception is caught below, and any summaries after that point stay
	 * unchanged.
	 */
	public void updateSummaries() {
		// version
		try {
			Preference version = findPreference("pref_version");
			// Shows the version name from the package manager, followed by the click hint text.
			version.setSummary(getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + " " + getString(R.string.pref_click));
			Preference cache = findPreference("pref_cache");
			// Appends the cache directory size as formatted by FileUtils.
			cache.setSummary(getResources().getString(R.string.pref_cache_summaty) + " " + FileUtils.formatSize(getCacheDir()));

			Preference note = findPreference("pref_notif_instr");
			note.setSummary(getString(R.string.pref_notif_click));
			
			//Secondary feed
			ListPreference listPref2 = (ListPreference) findPreference("pref_news_feed2");
			listPref2.getSharedPreferences().getString(
					"pref_news_feed2",
					getResources().getString(R.string.pref_news_feed2_default));
			// getEntry gives the display label of the stored value, not the raw value.
			listPref2.setSummary(listPref2.getEntry());

			ListPreference listPref3 = (ListPreference) findPreference("pref_news_feed3");
			listPref3.getSharedPreferences().getString(
					"pref_news_feed3",
					getResources().getString(R.string.pref_news_feed3_default));
			listPref3.setSummary(listPref3.getEntry());

			ListPreference listPref = (ListPreference) findPreference("pref_news_feed");
			// Get the value to determine if the custom feed is enabled
			String feedValue = listPref.getSharedPreferences().getString(
					"pref_news_feed",
					getResources().getString(R.string.pref_news_feed_default));
			listPref.setSummary(listPref.getEntry());
			Preference prefCustom = findPreference("pref_news_feed_custom");
			prefCustom.setSummary(prefCustom.getSharedPreferences()
					.getString("pref_news_feed_custom", ""));
			// The value 999 selects the custom feed, so only then can the custom feed preference
			// be edited. Any other feed value disables it.
			if (feedValue.equalsIgnoreCase("999")) {
				prefCustom.setEnabled(true);
			} else {
				prefCustom.setEnabled(false);
			}
		} catch (Exception e) {
			// Any failure is only logged with its stack trace, so the screen still opens with
			// partial summaries.
			Log.d("gpstats.setacivity", ErrorUtils.stackTraceString(e));
			
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the listener is not left attached after the
		// screen leaves the foreground.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		@SuppressWarnings("deprecation")
		LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
		root.addView(bar, 0); // insert at top
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		updateSummaries();
		// Registered after updateSummaries, so the summaries are current before any change
		// callback arrives.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}


	@SuppressWarnings("deprecation")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
			// Theme changes are ignored. The feed keys and the circuit size refresh the summaries,
			// and pref_circuit_size also raises GPInfoActivity.needsRefresh. Because the flag is
			// combined with OR, an earlier true value is never cleared here.
			if (!key.equals("pref_theme")) {
	            if (key.equals("pref_news_feed_custom") || key.equals("pref_news_feed") || 
			key.equals("pref_news_feed2") || 
			key.equals("pref_news_feed3") || 
	                key.equals("pref_circuit_size")) { 
	                // A new circuit map size shows once GP info is back on screen.
	                GPInfoActivity.needsRefresh |= key.equals("pref_circuit_size");
	                updateSummaries(); 
	                } 
			}
	}


}
