/*
 * Shows the live-timing web page in a full-screen WebView and keeps the screen on. onCreate loads
 * the ad only when MainActivity.firstRun is true and starts cookie syncing. It then enables
 * JavaScript, DOM storage and the database, and either restores the saved WebView state or loads
 * the page. onPause and onResume stop and restart the cookie sync, onSaveInstanceState stores the
 * WebView state for the next onCreate, and onDestroy releases the WebView.
 */
package lt.jalvazo.gpstats;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lt.jalvazo.f1results.R;

public class LiveActivity extends AppCompatActivity{

    private WebView webView;

    public static final NewsUpdater appState = MainActivity.appState;

    String liveUrl;

    private boolean adsEnabled = true;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature is requested before setContentView, as window features must
        // be.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Ads depend on MainActivity.firstRun; when it is false the ad view is hidden and its
        // lifecycle calls are skipped.
        adsEnabled = MainActivity.firstRun;
        adView = findViewById(R.id.adView);


        if(adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }else{
            adView.setVisibility(View.GONE);
        }

        liveUrl = "http://www.formula1.com/content/fom-website/en/f1-live.html";


        CookieSyncManager.createInstance(LiveActivity.this);
        CookieSyncManager.getInstance().startSync();

        webView = findViewById(R.id.nz_webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());

        // A saved state replaces the first load.
        if(savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else {
            webView.loadUrl(liveUrl);
        }
    }

    @Override
    protected void onDestroy() {
        if(adsEnabled)
            adView.destroy();


        // Any exception while tearing down the WebView is swallowed, so super.onDestroy still
        // runs.
        try {
            webView.loadUrl("");
            webView.stopLoading();
            webView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(adsEnabled)
            adView.pause();
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adsEnabled)
            adView.resume();
        CookieSyncManager.getInstance().startSync();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state that onCreate restores in place of a fresh load.
        webView.saveState(outState);
    }
}
