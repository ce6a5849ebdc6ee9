/*
 * Shows one circuit's image, named by the CIRCUIT extra, in a zoomable TouchImageView that fills
 * the window. onCreate builds the image URL, sets the starting zoom from the orientation and a
 * preference, and starts the load. onResume repeats that load each time the screen returns.
 * adEnabled is set to false in onCreate, so the banner is hidden and each ad call is skipped.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ortiz.touch.TouchImageView;

import app.ui2.SimpleViewBuilder;
import lt.jalvazo.f1results.R;

public class CircuitActivity extends Activity {

    private SimpleViewBuilder imageLoader;
    private AdView adView;
    private boolean adEnabled = true;
    public static final NewsUpdater sharedState = MainActivity.appState;

    String circuitUrl;
    ProgressBar progressBar;
    TouchImageView circuitImage;
    Boolean loaded = false;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circuit);

        this.getWindow().setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        adEnabled = false;

        adView = this.findViewById(R.id.adView);

        if (adEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        else
        {
            adView.setVisibility(View.GONE);
        }



        imageLoader = new SimpleViewBuilder(this);

        Bundle extras = getIntent().getExtras();
        // Requires extras carrying CIRCUIT, since getExtras returns null when there are none; the
        // name becomes the image's file name.
        circuitUrl = extras.getString("CIRCUIT");

        progressBar = findViewById(R.id.nz_pBar);
        circuitImage = findViewById(R.id.nz_circuit);

        // e.g. a CIRCUIT of "monza" ends as .../circuits/monza.png.
        circuitUrl = "https://files.example/F1/circuits/" + circuitUrl + ".png";

        // Only portrait sets a zoom: 1.8 while pref_circuit_zoom is on (its default), a reset when
        // off; landscape keeps the view's default.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (prefs.getBoolean("pref_circuit_zoom", true))
                circuitImage.setZoom(1.8f, 0, 0.5f);
            else
                circuitImage.resetZoom();
        }

        imageLoader.into(circuitImage)
                .load(circuitUrl, true, true, 0, 0, null, -2);
    }

    @Override
    protected void onDestroy() {
        if (adEnabled)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adEnabled)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adEnabled)
            adView.resume();

        // onResume also runs right after onCreate, so a fresh start issues this load twice.
        imageLoader.into(circuitImage)
                .load(circuitUrl, true, true, 0, 0, null, -2);



    }

}
