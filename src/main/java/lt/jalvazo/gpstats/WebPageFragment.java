/*
 * Shows the page named by the WEB_LINK argument in a WebView, and does so only when loadPage is
 * called. onCreateView reads the DR_NAME and WEB_LINK arguments and replaces missing values with
 * empty strings. loadPage loads the page at most once, and only when appState.sanitizer allows it
 * for the host activity. Links tapped inside the page are loaded in the same WebView when they
 * contain "http".
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import lt.jalvazo.f1results.R;

public class WebPageFragment extends Fragment {

    /**
     * Read from MainActivity's static field when the fragment is constructed, so
     * MainActivity.appState must already be set by then.
     */
    final NewsUpdater appState = MainActivity.appState;

    public String driverName;
    public String webLink;
    private WebView webView;
    WebPageListener listener;
    /**
     * Set before the first load begins, so later loadPage calls do nothing even if that load
     * fails.
     */
    private boolean pageLoaded = false;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface WebPageListener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement WebPageListener fails here at attach time.
            listener = (WebPageListener) activity; //assigns actual object to a variable
        }
        catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectedListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        webView = v.findViewById(R.id.webView);

        // Requires arguments set before the fragment is shown; getArguments() returning null would
        // throw here.
        driverName = getArguments().getString("DR_NAME");
        webLink = getArguments().getString("WEB_LINK");

        if (driverName == null) {
            driverName = "";
        }

        if (webLink == null) {
            webLink = "";
        }

        return v;
    }

    @Override
    public void onDestroy() {
        try {
            // Loads an empty URL, then stops loading. Any failure here is ignored so that onDestroy still
            // reaches super.
            webView.loadUrl("");
            webView.stopLoading();
        }
        catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs webView from onCreateView, so it must not be called before the view exists.
     */
    public void loadPage() {
        if (webLink == null) {
            webLink = "";
        }
        // When the sanitizer refuses, nothing is loaded and pageLoaded stays false, so a later
        // call can still load the page.
        if (!appState.sanitizer.isAllowed(getActivity(), false)) {
            return;
        }
        // Needs a non-empty link; an empty link leaves the WebView blank.
        if (webLink.length() > 0 && !pageLoaded) {
            pageLoaded = true;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // YouTube links are not loaded here
                    if( url.contains( "http" ) && !url.contains( "youtube" ) && !url.contains( "youtu.be" )) {
                        view.loadUrl(url);
                    }
                    // Returning true in every case means the WebView never navigates on its own;
                    // links without "http" are dropped.
                    return true;
                }
            });

            // Starts the page load with JavaScript enabled and the link handling above already
            // installed.
            webView.loadUrl(webLink);
        }
    }

}
