/*
 * Shows one news article in a WebView, taking its link and the other details from the launching
 * intent's extras. onCreate starts cookie syncing, sets a WebViewClient that sends video links to
 * an outside viewer, and sets a WebChromeClient that drives the progress bar. It then either
 * restores the saved page state or loads the link. onPause and onResume stop and restart cookie
 * syncing, onSaveInstanceState stores the WebView state that the next onCreate restores, and
 * onDestroy tears the WebView down.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lt.jalvazo.f1results.R;

public class NewsTextActivity extends AppCompatActivity
{
    private AdView adView;
    String newsLink;
    String date;
    String headline;
    String photoUrl;
    long newsId;
    public static final NewsUpdater appState=MainActivity.appState;
    private WebView webView;
    ProgressBar progBar;
    private boolean adsEnabled=true;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_text);

        // With the flag false here, the ad view is hidden and the later ad calls are skipped.
        adsEnabled=false;
        adView=findViewById(R.id.adView);
        if(adsEnabled) adView.loadAd(new AdRequest.Builder().build());
        else adView.setVisibility(View.GONE);

        // The activity must be started with extras, since getExtras returns null otherwise.
        // Missing keys give 0 for the id and null for the strings.
        Bundle extras=getIntent().getExtras();
        newsId=extras.getLong("NEWS_ID", 0);
        date=extras.getString("NEWS_DATE");
        headline=extras.getString("NEWS_HEADER");
        photoUrl=extras.getString("NEWS_FOTO");
        newsLink=extras.getString("NEWS_LINK");
        text=extras.getString("NEWS_TEXT");

        progBar=findViewById(R.id.nz_pBar);

        // The sync manager has to be created before getInstance is used here and in onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        webView=findViewById(R.id.nz_webView);

        // JavaScript is turned on for every page this WebView loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Any URL containing either string is handed to an ACTION_VIEW intent, and
                // returning true keeps it out of the WebView.
                if(url!=null&&(url.contains("youtube")||url.contains("youtu.be")))
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // URLs with this scheme are swallowed: returning true without starting anything
                // means nothing loads.
                if(url.startsWith("foo://"))
                {
                    return true;
                }

                // Returning false lets the WebView load every other link itself.
                return false;
            }
        });

        // On recreation the page history comes from the saved bundle instead of loading the link
        // again.
        if(savedInstanceState!=null)
        {
            webView.restoreState(savedInstanceState);
            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    // A new load after the bar was hidden shows the bar again and hides the ad
                    // view. For example, progress 30 after a finished page brings the bar back at
                    // 30. At 100 the bar hides, and the ad view returns only when ads are enabled.
                    if((progress<100)&&(progBar.getVisibility()==ProgressBar.GONE))
                    {
                        progBar.setVisibility(ProgressBar.VISIBLE);
                        adView.setVisibility(View.GONE);
                    }

                    progBar.setProgress(progress);
                    if(progress==100)
                    {
                        progBar.setVisibility(ProgressBar.GONE);
                        if(adsEnabled) adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else
        {
            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    if((progress<100)&&(progBar.getVisibility()==ProgressBar.GONE))
                    {
                        progBar.setVisibility(ProgressBar.VISIBLE);
                        adView.setVisibility(View.GONE);
                    }

                    progBar.setProgress(progress);
                    if(progress==100)
                    {
                        progBar.setVisibility(ProgressBar.GONE);
                        if(adsEnabled) adView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The link is loaded only on a fresh start, because a restored state already holds the
            // page history.
            webView.loadUrl(newsLink);
        }

        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        if(adsEnabled) adView.destroy();
    	// Any exception from these calls is caught, so super.onDestroy still runs.
    	try
    	{
    		webView.loadUrl("");
    		webView.stopLoading();
    		webView.destroy();
    	}
    	catch(Exception ex){}

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_refresh:
                Toast.makeText(this, getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause()
    {
        if(adsEnabled) adView.pause();
        // Cookie syncing is paused while the activity is in the background and restarted in
        // onResume.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(adsEnabled) adView.resume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes the WebView state into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }
}
