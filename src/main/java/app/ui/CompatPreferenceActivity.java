/*
 * Gives a framework PreferenceActivity the AppCompat action bar by routing creation, the content
 * view and the action bar through one AppCompatDelegate made on first use. The delegate installs
 * its view factory and gets onCreate before super.onCreate, and gets onPostCreate after super's.
 * Subclasses should keep calling through these overrides so that order holds.
 */
package app.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity with the AppCompat action bar, through an AppCompatDelegate.
 */
public abstract class CompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    /** PreferenceActivity sets its list layout here: through the delegate, so the list is found. */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * Made on first use, since any of the overrides above may be the first caller; no
     * AppCompatCallback is passed.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
