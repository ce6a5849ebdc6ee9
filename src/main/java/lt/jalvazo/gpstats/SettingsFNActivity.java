/*
 * Header-based settings screen on the compat preference activity. onBuildHeaders loads the header
 * list from XML, and each header opens one of the nested PreferenceFragmentCompat classes, which
 * isValidFragment accepts by class name. Two panes are used only on extra-large screens. The
 * feeds, maps and about fragments attach the shared updateSummaryValue listener through
 * bindSummary, so a summary shows its preference's value when the fragment is built and again
 * after each change. In every fragment, Up starts a new SettingsFNActivity instead of returning
 * through the back stack.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.ui.CompatPreferenceActivity;
import java.util.ArrayList;
import java.util.List;
import lt.jalvazo.f1results.R;

public class SettingsFNActivity extends CompatPreferenceActivity {
	/**
	 * Fragment class names of the loaded headers, rebuilt on every onBuildHeaders call. Being
	 * static, it is shared by all instances of the activity.
	 */
	@SuppressWarnings("rawtypes")
	private static List headerFragments = new ArrayList<>();


    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener updateSummaryValue = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The new value is used as text; for list preferences it is mapped below to its
            // display label.
            String stringValue = value.toString(); 
            CharSequence summary = stringValue;
            
            preference.getContext(); 
            
            if (preference instanceof ListPreference) { 
                
                ListPreference listPreference = (ListPreference) preference; 
                int index = listPreference.findIndexOfValue(stringValue); 
                // A value missing from the list gives index -1 and a null summary. With entry
                // values A, B and C, the value B gives index 1 and the second entry label.
                summary = index >= 0 ? listPreference.getEntries()[index] : null; 
            } 
            preference.setSummary(summary); 
            // Returning true lets the new value be stored.
            return true; 
        } 
    }; 


    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #updateSummaryValue
     */
    private static void bindSummary(Preference preference) { 
        // Set the listener to watch for value changes. 
        preference.setOnPreferenceChangeListener(updateSummaryValue);
        
        // Trigger the listener immediately with the preference's
        // current value.
        
        updateSummaryValue.onPreferenceChange(
                preference, 
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), "")); 

    } 

    /** {@inheritDoc} */
    @Override
    public boolean onIsMultiPane() {
        // Two panes are shown only when isExtraLargeScreen holds.
        return isExtraLargeScreen(this);
    }

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isExtraLargeScreen(Context context) {
		// Masks out the screen size bits and compares them with the extra-large constant. The size
		// constants grow with size, so >= also accepts any larger size class.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

    /** {@inheritDoc} */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these five fragment classes may be opened from headers, and any other name is
        // rejected. A new settings fragment must be listed here to be reachable.
        return PreferenceFragmentCompat.class.getName().equals(fragmentName) ||
        		GeneralPrefsFragment.class.getName().equals(fragmentName) ||
        		FeedsPrefsFragment.class.getName().equals(fragmentName) ||
        		AboutPrefsFragment.class.getName().equals(fragmentName) ||
        		MapsPrefsFragment.class.getName().equals(fragmentName);

    }

    @SuppressWarnings("unchecked")
	@Override
    public void onBuildHeaders(List target) {
        // Reloads the headers into target, then refills headerFragments from them. Clearing first
        // keeps repeated calls from collecting duplicate names.
        loadHeadersFromResource(R.xml.pref_headers, target);
        
        // Clear the list.
        headerFragments.clear();
        
        // Collect the fragment class names of the headers.
        for (PreferenceActivity.Header header : (List<PreferenceActivity.Header>)target) {
            // header.fragment is the class name given in the header XML, and it is null for
            // headers that name no fragment.
            headerFragments.add(header.fragment);
        }        
    }
	  
	/**
	 * getSupportActionBar can return null when there is no action bar, hence the check.
	 */
	private void setupActionBar() {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// Show the Up button in the action bar.
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	

	    /**
	     * Its preferences come from R.xml.pref_gen through onCreatePreferences, and no summaries
	     * are bound, so they show what the XML defines.
	     */
	    public static class GeneralPrefsFragment extends PreferenceFragmentCompat {

	        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	            setPreferencesFromResource(R.xml.pref_gen, rootKey);
	            setHasOptionsMenu(true);

	        }

	    	@Override
	    	public boolean onOptionsItemSelected(MenuItem item) {
	    		// Handle item selection
	    		switch (item.getItemId()) {
	    		case android.R.id.home:
	    			startActivity(new Intent(getActivity(), SettingsFNActivity.class));
	    			return true;
	    		}
	    		return super.onOptionsItemSelected(item);
	    	}

	    }

	    /**
	     * Preferences are added in onCreate after super.onCreate has already run the empty
	     * onCreatePreferences. They are added here, so onCreatePreferences contributes nothing.
	     */
	    public static class MapsPrefsFragment extends PreferenceFragmentCompat {
	        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	        }

	        @Override
	    	public void onCreate(Bundle savedInstanceState) {
	    		super.onCreate(savedInstanceState);
	            addPreferencesFromResource(R.xml.pref_maps);
	            setHasOptionsMenu(true);
	            // pref_circuit_size must exist in R.xml.pref_maps, and its stored value must be a
	            // string because bindSummary reads it with getString.
	            bindSummary(findPreference("pref_circuit_size"));
	    	}
	    	
	    	@Override
	    	public boolean onOptionsItemSelected(MenuItem item) {
	    		// Handle item selection
	    		switch (item.getItemId()) {
	    		case android.R.id.home:
	    			startActivity(new Intent(getActivity(), SettingsFNActivity.class));
	    			return true;
	    		}
	    		return super.onOptionsItemSelected(item);
	    	}

	    }
	    
	    
	    public static class FeedsPrefsFragment extends PreferenceFragmentCompat {

	        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

	        	
	        }
	        @Override
	    	public void onCreate(Bundle savedInstanceState) {
	    		super.onCreate(savedInstanceState);
	    		addPreferencesFromResource(R.xml.pref_feeds);

	            setHasOptionsMenu(true);

	            // Binds all four feed keys to the same listener. A list preference shows its entry
	            // label, and any other type shows its raw stored text.
	            bindSummary(findPreference("pref_news_feed"));
	            bindSummary(findPreference("pref_news_feed2"));
	            bindSummary(findPreference("pref_news_feed3"));
	            bindSummary(findPreference("pref_news_feed_custom"));
	    	}

	    	
	    	@Override
	    	public boolean onOptionsItemSelected(MenuItem item) {
	    		// Handle item selection
	    		switch (item.getItemId()) {
	    		case android.R.id.home:
	    			startActivity(new Intent(getActivity(), SettingsFNActivity.class));
	    			return true;
	    		}
	    		return super.onOptionsItemSelected(item);
	    	}
	    }


	    public static class AboutPrefsFragment extends PreferenceFragmentCompat {
	        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	            setPreferencesFromResource(R.xml.pref_about, rootKey);
	            setHasOptionsMenu(true);

	            // The version summary comes from the value stored under pref_version, or empty
	            // text if nothing is stored.
	            bindSummary(findPreference("pref_version"));

	        }


	    	@Override
	    	public boolean onOptionsItemSelected(MenuItem item) {
	    		// Handle item selection
	    		switch (item.getItemId()) {
	    		case android.R.id.home:
	    			startActivity(new Intent(getActivity(), SettingsFNActivity.class));
	    			return true;
	    		}
	    		return super.onOptionsItemSelected(item);
	    	}

	    }

	    @Override 
	    protected void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);
			// The action bar is set up after super.onCreate, once the compat activity can provide
			// it.
			setupActionBar();
	    } 

}
